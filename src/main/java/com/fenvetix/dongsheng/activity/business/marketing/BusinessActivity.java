/*
 * Wraps one marketing activity record parsed from JSON, copying its keys into fields with opt
 * getters so that a missing key gives an empty string or zero. The whole JSON object is kept and
 * is the only thing written to a Parcel, as one string. Reading it back parses that string and
 * rebuilds every field through the same constructor.
 */
package com.fenvetix.dongsheng.activity.business.marketing;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessActivity implements Parcelable {
    /**
     * If the parceled string is not valid JSON, the stack trace is printed and createFromParcel
     * returns null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            BusinessActivity businessActivity = null;
            try {
                businessActivity = new BusinessActivity(new JSONObject(parcel.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return businessActivity;
        }

        public final Object[] newArray(int size) {
            return new BusinessActivity[size];
        }
    };
    /**
     * Kept so that writeToParcel can send the full record, including keys that are not copied into
     * fields.
     */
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
     * A missing key gives "" from optString and 0 from optLong or optInt. For example, a record
     * without "Type" gets type 0, which the item click in ZuiXinHuoDongActivity ignores.
     */
    public BusinessActivity(JSONObject jsonObject) {
        this.json = jsonObject;
        this.activityUrl = jsonObject.optString("ActivityURL");
        this.content = jsonObject.optString("Content");
        this.processId = jsonObject.optString("ProcessId");
        this.description = jsonObject.optString("Description");
        this.endDate = jsonObject.optLong("EndDate");
        this.adId = jsonObject.optString("AdId");
        this.title = jsonObject.optString("Title");
        this.publishTime = jsonObject.optLong("PublishTime");
        this.type = jsonObject.optInt("Type");
        this.imgUrl = jsonObject.optString("ImgUrl");
        this.para = jsonObject.optString("Para");
    }

    public final String getActivityUrl() {
        return this.activityUrl;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Only this one string is written, so createFromParcel must read exactly one string back.
        parcel.writeString(this.json.toString());
    }
}
