package com.google.ads.interactivemedia.v3.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class llTest {

    private static ll roundTrip(ll frame) {
        Parcel parcel = Parcel.obtain();
        try {
            frame.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return ll.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void roundTripKeepsEachFieldInItsPlaceAndNullValueCompares() {
        ll frame = new ll("WXXX", "desc", "http://localhost:8089/x");
        ll back = roundTrip(frame);
        assertEquals(frame, back);
        assertEquals(frame.hashCode(), back.hashCode());
        assertEquals("WXXX: url=http://localhost:8089/x", back.toString());
        // value and url are not interchangeable
        assertNotEquals(frame, new ll("WXXX", "http://localhost:8089/x", "desc"));
        assertNotEquals(frame, new ll("WXXX", "other", "http://localhost:8089/x"));

        // a null value travels and compares equal to null only
        ll noValue = new ll("WXXX", null, "u");
        ll noValueBack = roundTrip(noValue);
        assertEquals(noValue, noValueBack);
        assertEquals(noValue.hashCode(), noValueBack.hashCode());
        assertNotEquals(noValue, new ll("WXXX", "v", "u"));
        assertNotEquals(new ll("WXXX", "v", "u"), noValue);
    }
}
