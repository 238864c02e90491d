// Stand-in for the Play services parcel reader com.google.android.gms.internal.zzbek (not shipped).
// Written from how com.google.android.gms.location.places.zzb calls it. Layout read:
//  object header: int, low 16 bits = 20293, then the object size as the next int;
//  field header:  int, low 16 bits = field id, high 16 bits = field size, or 0xffff there and the
//                 size as the next int.
package com.google.android.gms.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class zzbek {
	private static final int OBJECT_HEADER_ID = 20293;

	private zzbek() {}

	/** Size of the field whose header was just read. */
	private static int readSize(Parcel parcel, int header) {
		if ((header & 0xffff0000) != 0xffff0000) {
			return (header >>> 16) & 0xffff;
		}
		return parcel.readInt();
	}

	/** Reads the object header; returns the position where the object ends. */
	public static int zzd(Parcel parcel) {
		int header = parcel.readInt();
		if ((header & 0xffff) != OBJECT_HEADER_ID) {
			throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
		}
		int size = parcel.readInt();
		int start = parcel.dataPosition();
		int end = start + size;
		if (size < 0 || end > parcel.dataSize()) {
			throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
		}
		return end;
	}

	/** Skips a field. */
	public static void zzb(Parcel parcel, int header) {
		int size = readSize(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	/** Reads a String field; null when the field is empty. */
	public static String zzq(Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int pos = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		String value = parcel.readString();
		parcel.setDataPosition(pos + size);
		return value;
	}

	/** Reads a Parcelable field through its creator; null when the field is empty. */
	public static <T extends Parcelable> T zza(Parcel parcel, int header, Parcelable.Creator<T> creator) {
		int size = readSize(parcel, header);
		int pos = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		T value = creator.createFromParcel(parcel);
		parcel.setDataPosition(pos + size);
		return value;
	}

	/** Reads an int list field (count, then the values); null when the field is empty. */
	public static ArrayList<Integer> zzab(Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int pos = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		int count = parcel.readInt();
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			list.add(parcel.readInt());
		}
		parcel.setDataPosition(pos + size);
		return list;
	}

	/** Checks that the object was read exactly to its end. */
	public static void zzaf(Parcel parcel, int end) {
		if (parcel.dataPosition() != end) {
			throw new BadParcelableException("Overread allowed size end=" + end + " position=" + parcel.dataPosition());
		}
	}
}
