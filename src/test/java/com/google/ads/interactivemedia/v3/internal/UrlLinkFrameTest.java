/*
 * Writes a UrlLinkFrame to an Android Parcel and reads it back through CREATOR. It then checks
 * that equals, hashCode and toString survive the trip, and that equality depends on each field in
 * its own place, including a null value.
 */
package com.google.ads.interactivemedia.v3.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlLinkFrameTest {

    /**
     * setDataPosition(0) rewinds the parcel so reading starts at the written bytes. The finally
     * block recycles the parcel even when reading throws.
     */
    private static UrlLinkFrame roundTrip(UrlLinkFrame frame) {
        Parcel parcel = Parcel.obtain();
        try {
            frame.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return UrlLinkFrame.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void roundTripKeepsEachFieldInItsPlaceAndNullValueCompares() {
        UrlLinkFrame frame = new UrlLinkFrame("WXXX", "desc", "http://localhost:8089/x");
        UrlLinkFrame back = roundTrip(frame);
        assertEquals(frame, back);
        assertEquals(frame.hashCode(), back.hashCode());
        // toString shows the id and url but not the value.
        assertEquals("WXXX: url=http://localhost:8089/x", back.toString());
        // value and url are not interchangeable
        assertNotEquals(frame, new UrlLinkFrame("WXXX", "http://localhost:8089/x", "desc"));
        // Changing only the value breaks equality, so the value takes part in equals.
        assertNotEquals(frame, new UrlLinkFrame("WXXX", "other", "http://localhost:8089/x"));

        // a null value travels and compares equal to null only
        UrlLinkFrame noValue = new UrlLinkFrame("WXXX", null, "u");
        UrlLinkFrame noValueBack = roundTrip(noValue);
        assertEquals(noValue, noValueBack);
        assertEquals(noValue.hashCode(), noValueBack.hashCode());
        assertNotEquals(noValue, new UrlLinkFrame("WXXX", "v", "u"));
        assertNotEquals(new UrlLinkFrame("WXXX", "v", "u"), noValue);
    }
}
