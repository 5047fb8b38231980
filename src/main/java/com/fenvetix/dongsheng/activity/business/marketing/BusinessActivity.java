package com.fenvetix.dongsheng.activity.business.marketing;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelled as the JSON text it was built from, so fields come back only through the constructor.
 * Anything assigned after construction is lost on parcelling.
 */
public class BusinessActivity implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Returns null when the parcelled text is not valid JSON. Readers of the extra then get
        // null.
        public final Object createFromParcel(Parcel parcel) {
            BusinessActivity businessActivity = null;
            try {
                businessActivity = new BusinessActivity(new JSONObject(parcel.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return businessActivity;
        }

        public final Object[] newArray(int i) {
            return new BusinessActivity[i];
        }
    };
    private JSONObject json;

    @Deprecated
    String description;
    public String para;
    public String title;
    @Deprecated
    private String activityUrl;
    @Deprecated
    private String content;
    @Deprecated
    private String processId;
    @Deprecated
    private long endDate;
    private String adId;
    long publishTime;
    int type;
    String imgUrl;

    /**
     * Keys that are absent become "" for strings and 0 for numbers. A type of 0 makes a click do
     * nothing.
     */
    public BusinessActivity(JSONObject jSONObject) {
        this.json = jSONObject;
        this.activityUrl = jSONObject.optString("ActivityURL");
        this.content = jSONObject.optString("Content");
        this.processId = jSONObject.optString("ProcessId");
        this.description = jSONObject.optString("Description");
        this.endDate = jSONObject.optLong("EndDate");
        this.adId = jSONObject.optString("AdId");
        this.title = jSONObject.optString("Title");
        this.publishTime = jSONObject.optLong("PublishTime");
        this.type = jSONObject.optInt("Type");
        this.imgUrl = jSONObject.optString("ImgUrl");
        this.para = jSONObject.optString("Para");
    }

    public final String getActivityUrl() {
        return this.activityUrl;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Must stay the same format that createFromParcel reads back.
        parcel.writeString(this.json.toString());
    }
}
