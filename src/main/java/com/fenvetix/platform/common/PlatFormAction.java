/*
 * A Parcelable pair of an action name and a string payload, so it can travel as an Intent extra in
 * the platform broadcast.
 */
package com.fenvetix.platform.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action sent to the app's screens with the broadcast com.fenvetix.mobilebank.PLATFORM_ACTION
 * (extra "action_key"): its name and a text argument.
 */
public class PlatFormAction implements Parcelable {

	public String actionName;
	public String data;

	public PlatFormAction(String actionName, String data) {
		this.actionName = actionName;
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The name is written before the data. createFromParcel must read them in that same order,
		// and it does, because Java evaluates the constructor arguments from left to right.
		dest.writeString(actionName);
		dest.writeString(data);
	}

	public static final Parcelable.Creator<PlatFormAction> CREATOR = new Parcelable.Creator<PlatFormAction>() {
		@Override
		public PlatFormAction createFromParcel(Parcel source) {
			return new PlatFormAction(source.readString(), source.readString());
		}

		@Override
		public PlatFormAction[] newArray(int size) {
			return new PlatFormAction[size];
		}
	};
}
