/*
 * Holds one user message parsed from JSON. It serves as a list row and as the payload for the
 * screen opened when that row is tapped. As with BusinessActivity, the JSON travels through a
 * Parcel as a single string by way of toString. Here, though, a string that fails to parse gives a
 * message built from an empty object rather than null. toBundle passes the nested MessageData
 * object to launchers after tagging it with a bus type.
 */
package com.fenvetix.dongsheng.activity.business.marketing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessMessage implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            try {
                return new BusinessMessage(new JSONObject(parcel.readString()));
            } catch (JSONException e) {
                // With an empty object every field takes its opt default, so state is "1" and
                // messageType is 0.
                return new BusinessMessage(new JSONObject());
            }
        }

        public final Object[] newArray(int size) {
            return new BusinessMessage[size];
        }
    };
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeSix = 6;
    private final int typeSeven = 7;
    private final int typeEight = 8;
    JSONObject json;

    private String subTitle;
    /**
     * This is null when the record has no MessageData object, because optJSONObject returns null
     * in that case.
     */
    JSONObject messageData;
    String state;
    String messageId;
    public String title;
    int messageType;
    public String content;
    long publishTime;

    public BusinessMessage(JSONObject jsonObject) {
        this.json = jsonObject;
        this.messageId = jsonObject.optString("MessageId");
        this.title = jsonObject.optString("Title");
        this.subTitle = jsonObject.optString("SubTitle");
        this.messageType = jsonObject.optInt("MessageType");
        this.publishTime = jsonObject.optLong("PublishTime");
        this.messageData = jsonObject.optJSONObject("MessageData");
        this.content = jsonObject.optString("MessageContent");
        // Defaults to "1" when the key is absent. MarketingAdapter shows the unread icon for "1",
        // and a successful hide response sets the state to "0".
        this.state = jsonObject.optString("State", "1");
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        try {
            // put changes messageData itself, so "_BusType" stays in it for any later call. If
            // messageData is null, the exception is caught and the returned bundle is empty.
            this.messageData.put("_BusType", "1");
            bundle.putString("data", this.messageData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public String toString() {
        // writeToParcel relies on this to write the whole record.
        return this.json != null ? this.json.toString() : "{}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(toString());
    }
}
