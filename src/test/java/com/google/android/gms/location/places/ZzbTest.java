/*
 * Writes AddPlaceRequest parcels by hand, field by field, each with a header and a size. begin and
 * end must be called in pairs, and nested pairs close in reverse order. rewrite reads the parcel
 * through CREATOR and writes the result to a new parcel, and each test compares the bytes.
 */
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;

/**
 * zzb reads a parcel written by hand in the layout zzbek reads; the request it builds, written
 * back, must give the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class ZzbTest {

    /** Header with the size to follow; returns where the content starts. */
    static int begin(Parcel p, int id) {
        // The field id goes in the low 16 bits with every high bit set. It is followed by a
        // placeholder size of 0, so the returned position is 8 bytes past where begin started.
        p.writeInt(0xffff0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    static void end(Parcel p, int start) {
        int end = p.dataPosition();
        // start - 4 is the placeholder int, which is overwritten with the content length. For
        // example, content written from position 8 to 24 gives a size of 16.
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    static void string(Parcel p, int id, String value) {
        int f = begin(p, id);
        p.writeString(value);
        end(p, f);
    }

    static byte[] rewrite(Parcel p) {
        p.setDataPosition(0);
        // Reading starts from position 0, so the test's parcel must have been closed with end
        // first.
        AddPlaceRequest request = (AddPlaceRequest) AddPlaceRequest.CREATOR.createFromParcel(p);
        Parcel q = Parcel.obtain();
        request.writeToParcel(q, 0);
        return q.marshall();
    }

    @Test
    public void rebuildsEveryField() {
        Parcel p = Parcel.obtain();
        int obj = begin(p, 20293);
        string(p, 1, "Cafe");
        int f = begin(p, 2);
        p.writeDouble(35.5);
        p.writeDouble(139.7);
        end(p, f);
        string(p, 3, "1 Main St");
        f = begin(p, 4);
        p.writeInt(2);
        p.writeInt(15);
        p.writeInt(38);
        end(p, f);
        string(p, 5, "+81 3 0000");
        f = begin(p, 6);
        Uri.parse("http://cafe.example/").writeToParcel(p, 0);
        end(p, f);
        // Closing the outer header last makes its size span all six fields.
        end(p, obj);

        assertArrayEquals(p.marshall(), rewrite(p));
    }

    @Test
    public void skipsAFieldOfUnknownId() {
        Parcel p = Parcel.obtain();
        int obj = begin(p, 20293);
        // Field id 9 is not among the ids 1-6 written above. The expected bytes hold only field 1,
        // so this field must be skipped and dropped from the rewritten request.
        int f = begin(p, 9);
        p.writeInt(7);
        end(p, f);
        string(p, 1, "Cafe");
        end(p, obj);
        Parcel expected = Parcel.obtain();
        obj = begin(expected, 20293);
        string(expected, 1, "Cafe");
        end(expected, obj);

        assertArrayEquals(expected.marshall(), rewrite(p));
    }
}
