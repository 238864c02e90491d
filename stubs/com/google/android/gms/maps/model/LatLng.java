// Stand-in for the Play services class com.google.android.gms.maps.model.LatLng (not shipped).
// Holds a latitude/longitude pair and parcels it as two doubles.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps latitude and longitude as given, while Play services' LatLng clamps latitude to ±90 and
 * wraps longitude.
 */
public final class LatLng implements Parcelable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel source) {
			double latitude = source.readDouble();
			double longitude = source.readDouble();
			return new LatLng(latitude, longitude);
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
