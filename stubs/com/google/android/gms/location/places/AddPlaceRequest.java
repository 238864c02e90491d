// Stand-in for the Play services class com.google.android.gms.location.places.AddPlaceRequest
// (not shipped). Holds what zzb builds; CREATOR is zzb, and writeToParcel writes the layout that
// zzb reads through zzbek (object header 20293 + size; fields 1-6 with header 0xffff<id> + size;
// null fields are left out).
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class AddPlaceRequest implements Parcelable {
	public static final zzb CREATOR = new zzb();

	private static final int OBJECT_HEADER_ID = 20293;

	private final String mName;
	private final LatLng mLatLng;
	private final String mAddress;
	private final List<Integer> mPlaceTypes;
	private final String mPhoneNumber;
	private final Uri mUri;

	public AddPlaceRequest(String name, LatLng latLng, String address, List<Integer> placeTypes,
			String phoneNumber, Uri uri) {
		mName = name;
		mLatLng = latLng;
		mAddress = address;
		mPlaceTypes = placeTypes;
		mPhoneNumber = phoneNumber;
		mUri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int object = begin(dest, OBJECT_HEADER_ID);
		writeString(dest, 1, mName);
		if (mLatLng != null) {
			int field = begin(dest, 2);
			mLatLng.writeToParcel(dest, flags);
			end(dest, field);
		}
		writeString(dest, 3, mAddress);
		if (mPlaceTypes != null) {
			int field = begin(dest, 4);
			dest.writeInt(mPlaceTypes.size());
			for (Integer type : mPlaceTypes) {
				dest.writeInt(type);
			}
			end(dest, field);
		}
		writeString(dest, 5, mPhoneNumber);
		if (mUri != null) {
			int field = begin(dest, 6);
			mUri.writeToParcel(dest, flags);
			end(dest, field);
		}
		end(dest, object);
	}

	private static void writeString(Parcel dest, int id, String value) {
		if (value != null) {
			int field = begin(dest, id);
			dest.writeString(value);
			end(dest, field);
		}
	}

	/** Writes a header with the size to follow; returns where the content starts. */
	private static int begin(Parcel dest, int id) {
		dest.writeInt(0xffff0000 | id);
		dest.writeInt(0);
		return dest.dataPosition();
	}

	/** Fills in the size of the content started at start. */
	private static void end(Parcel dest, int start) {
		int end = dest.dataPosition();
		dest.setDataPosition(start - 4);
		dest.writeInt(end - start);
		dest.setDataPosition(end);
	}
}
