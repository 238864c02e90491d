/*
 * Rebuilds an AddPlaceRequest from a Parcel by reading tagged fields in a loop until the read
 * position reaches the end bound. The low 16 bits of each header pick the field: ids 1 to 6 fill
 * name, latLng, address, place types, phone number and uri, and any other id goes to the default
 * branch. A field that never appears stays null.
 */
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbek;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class zzb
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    String phoneNumber = null;
    int end = zzbek.zzd(parcel);
    Uri uri = null;
    String address = null;
    ArrayList<Integer> placeTypes = null;
    LatLng latLng = null;
    String name = null;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      // Only the low 16 bits choose the case; for example, header 0x00080003 gives 3 and fills
      // address.
      switch (0xFFFF & header)
      {
      default:
        zzbek.zzb(parcel, header);
        break;
      case 1:
        name = zzbek.zzq(parcel, header);
        break;
      case 2:
        latLng = (LatLng)zzbek.zza(parcel, header, LatLng.CREATOR);
        break;
      case 3:
        address = zzbek.zzq(parcel, header);
        break;
      case 4:
        placeTypes = zzbek.zzab(parcel, header);
        break;
      case 5:
        phoneNumber = zzbek.zzq(parcel, header);
        break;
      case 6:
        uri = (Uri)zzbek.zza(parcel, header, Uri.CREATOR);
      }
    }
    zzbek.zzaf(parcel, end);
    // The argument order follows field ids 1 to 6, so any id absent from the parcel passes null.
    return new AddPlaceRequest(name, latLng, address, placeTypes, phoneNumber, uri);
  }

  public final Object[] newArray(int size)
  {
    // The typed array starts with every slot null.
    return new AddPlaceRequest[size];
  }
}
