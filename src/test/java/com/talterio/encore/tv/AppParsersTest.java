/*
 * Feeds hand-built JSON to MainFragment, CategoryFragment and SeriesActivity and checks the
 * adapter or views each leaves behind. show hosts a fragment in a bare FragmentActivity with json
 * and key arguments and commits it synchronously, so the test can read getAdapter at once. The
 * constants make a complete series, the row layouts and one channel, which each test copies and
 * then damages in one place.
 */
package com.talterio.encore.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The catalogue and series-document parsers on broken input: a missing field, or an empty array
 * other than the live channels, stops the parse and leaves the screen without rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppParsersTest {

    /**
     * One series object with every field; tests remove a field from it or leave its array empty.
     */
    static final String SERIES = "{\"chinese\":\"甲\",\"english\":\"A\",\"pid\":\"s1\",\"thumb\":\"t\",\"banner\":\"b\",\"year\":\"2020\",\"genre\":\"G\"}";
    static final String LAYOUT = "\"HomeFragment\":[{\"title\":\"Hot\",\"key\":\"hot\"},{\"title\":\"New\",\"key\":\"new\"}],"
            + "\"CategoryFragment\":[{\"title\":\"A\",\"key\":\"hot\"},{\"title\":\"B\",\"key\":\"new\"},{\"title\":\"C\",\"key\":\"c\"}]";
    static final String CHANNEL = "{\"name\":\"C\",\"img\":\"i\",\"feed\":\"f\",\"banner\":\"b\"}";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    static <T extends Fragment> T show(T fragment, String json, String key) {
        // The Leanback theme is set before the fragment is added, so it is in place when the
        // fragment's views are inflated during the commit.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
        host.setTheme(R.style.Theme_Leanback);
        Bundle args = new Bundle();
        args.putString("json", json);
        args.putString("key", key);
        fragment.setArguments(args);
        // commitNow runs the transaction synchronously, so the fragment is attached and has moved
        // through its lifecycle when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void homeRowsNeedEveryFieldButNoChannel() {
        String good = "{\"hot\":[" + SERIES + "],\"new\":[" + SERIES + "]," + LAYOUT + ",\"LiveChannel\":[" + CHANNEL + "]}";
        // The complete document gives five rows.
        assertEquals(5, show(new MainFragment(), good, null).getAdapter().size());

        // replaceFirst removes the banner of the first series only. That one missing field is
        // enough to leave the adapter null.
        String noBanner = good.replaceFirst(",\"banner\":\"b\"", "");
        assertNull(show(new MainFragment(), noBanner, null).getAdapter());

        // with no channel the live row is empty, and the other rows stay
        String noChannel = good.replace("\"LiveChannel\":[" + CHANNEL + "]", "\"LiveChannel\":[]");
        // Emptying LiveChannel still gives five rows, so an empty live array does not stop the
        // parse.
        assertEquals(5, show(new MainFragment(), noChannel, null).getAdapter().size());
    }

    @Test
    public void categoryGridStaysEmptyForAnEmptyArray() {
        // A one-series array gives one grid item, while an empty array leaves the adapter null.
        assertEquals(1, show(new CategoryFragment(), "{\"a\":[" + SERIES + "]}", "a").getAdapter().size());
        assertNull(show(new CategoryFragment(), "{\"a\":[]}", "a").getAdapter());
    }

    @Test
    public void seriesDocumentWithAMissingFieldShowsNothing() {
        // The id none makes the page request GET /series/none itself. The test waits for that
        // request before pushing its own document, so the page's own load does not interfere.
        Intent intent = new Intent().putExtra("id", "none");
        SeriesActivity page = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        AppScreensTest.waitFor("series request", () -> StandInServer.requests().contains("GET /series/none"));

        // Every field except chinese and bcov_id is an empty object without a stringValue, so the
        // parse stops: the title stays empty, the loading frame stays visible and the play button
        // stays hidden.
        page.requestContent("{\"fields\":{\"isUpdating\":{},\"isAvailable\":{},\"legacy_id\":{},\"drama_id\":{},"
                + "\"genre\":{},\"status\":{},\"chinese\":{\"stringValue\":\"甲\"},\"english\":{},\"description\":{},"
                + "\"large\":{},\"bcov_id\":{\"stringValue\":\"pl_s1\"}}}");
        assertEquals("", ((TextView) page.findViewById(R.id.dramaTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.loadingFrame).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.playBtn).getVisibility());
    }
}
