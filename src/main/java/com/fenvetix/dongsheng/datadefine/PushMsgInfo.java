/*
 * Carries a push's id, title and text between components as a Parcelable. writeToParcel writes the
 * three strings in a fixed order, and CREATOR reads them back in that same order into a new
 * instance. A field added to one method must be added at the same position in the other.
 */
package com.fenvetix.dongsheng.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A received push: its id, title and text. Travels in the notification's intent.
 */
public class PushMsgInfo implements Parcelable {
    public String id;
    public String title;
    public String alert;

    public PushMsgInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(alert);
    }

    /**
     * Android looks up this field by name to rebuild instances from a parcel.
     */
    public static final Creator<PushMsgInfo> CREATOR = new Creator<PushMsgInfo>() {
        @Override
        public PushMsgInfo createFromParcel(Parcel in) {
            PushMsgInfo info = new PushMsgInfo();
            info.id = in.readString();
            info.title = in.readString();
            info.alert = in.readString();
            return info;
        }

        @Override
        public PushMsgInfo[] newArray(int size) {
            return new PushMsgInfo[size];
        }
    };
}
