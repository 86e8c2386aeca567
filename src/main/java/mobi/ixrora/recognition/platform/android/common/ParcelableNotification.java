/*
 * Carries a timestamp, one of the ACTION_CONFIGURATION constants and a list of configuration names
 * across an Android Parcel. writeToParcel writes the time, the name list and the action, in that
 * order. readFromParcel reads them back in the same order, so reordering either side alone
 * corrupts the values read.
 */
package mobi.ixrora.recognition.platform.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class ParcelableNotification implements Parcelable {

	public static final Parcelable.Creator<ParcelableNotification> CREATOR = new Parcelable.Creator<ParcelableNotification>() {
		@Override
		public ParcelableNotification createFromParcel(Parcel parcel) {
	        return new ParcelableNotification(parcel);
		}

		@Override
		public ParcelableNotification[] newArray(int size) {
			return new ParcelableNotification[size];
		}
	};
	
	/**
	 * Action codes; the constructor does not check that action is one of them.
	 */
	public static final int ACTION_CONFIGURATION_ADDED = 0;
	public static final int ACTION_CONFIGURATION_REMOVED = 1;
	public static final int ACTION_CONFIGURATION_STARTED = 2;
	public static final int ACTION_CONFIGURATION_STOPPED = 3;
	private long time;
	private int action;
	private List<String> configurations;
	
	private ParcelableNotification(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public ParcelableNotification(long time, int action, List<String> configurations) {
		this.time = time;
		this.action = action;
		// The list is kept by reference, not copied.
		this.configurations = configurations;
	}

	public long getTime() {
		return time;
	}

	public int getAction() {
		return action;
	}

	public List<String> getConfigurations() {
		return configurations;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(this.time);
		parcel.writeStringList(this.configurations);
		parcel.writeInt(this.action);
	}

	private void readFromParcel(Parcel parcel) {
		this.time = parcel.readLong();
		// readStringList fills a list passed in, so an empty one must exist first.
		this.configurations = new LinkedList<String>();
		parcel.readStringList(this.configurations);
		this.action = parcel.readInt();
	}
}
