/*
 * Drives the real activities through Robolectric while a local server answers their requests, and
 * checks each screen's rows, texts and the intents it starts. The helpers chain together. home
 * builds MainActivity and waits until its browse fragment has an adapter. headers and item find a
 * card by row header text. click invokes the fragment's click listener and returns the intent it
 * started. seriesPage builds the series activity and waits for its episodes. Fetches run off the
 * main thread, so every wait goes through waitFor, which alternates real sleeps with advancing the
 * main looper.
 */
package com.talterio.encore.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The screens as the program joins them, against the sample catalogue served by the stand-in
 * server: home, category grid, series page, info page and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once per class, before any activity issues a request.
        StandInServer.start();
    }

    /** Lets background fetches finish and the main looper run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, not looper time, so a condition that never holds
        // fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of continuing
                // to loop.
                throw new AssertionError(e);
            }
            // Each pass sleeps 20 ms so worker threads can progress, then runs 50 ms of
            // main-looper time so results they posted are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static MainFragment home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is found under the tag BrowseFragment. A non-null adapter means the
        // catalogue has been turned into rows.
        waitFor("home rows", () -> activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment") != null
                && ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment")).getAdapter() != null);
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
    }

    static List<String> headers(ObjectAdapter rows) {
        List<String> names = new ArrayList<>();
        // Every row is cast to ListRow. The list keeps adapter order, so a name's index is that
        // row's position.
        for (int i = 0; i < rows.size(); i++) names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        return names;
    }

    static Object item(MainFragment home, String header, int index) {
        ObjectAdapter rows = home.getAdapter();
        return ((ListRow) rows.get(headers(rows).indexOf(header))).getAdapter().get(index);
    }

    static Intent click(MainFragment home, Object item) {
        // Only the item is passed; the view holders and row are null. The shadow then returns the
        // next intent given to startActivity, or null if there was none.
        home.getOnItemViewClickedListener().onItemClicked(null, item, null, null);
        return shadowOf(home.getActivity()).getNextStartedActivity();
    }

    static SeriesActivity seriesPage(Intent intent) {
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        // The page counts as ready when the play button shows and the loading frame is gone.
        waitFor("episodes", () -> series.findViewById(R.id.playBtn).getVisibility() == View.VISIBLE
                && series.findViewById(R.id.loadingFrame).getVisibility() == View.GONE);
        return series;
    }

    @Test
    public void homeShowsEveryRowAndSelectionFillsTheTitle() {
        MainFragment home = home();
        MainApplication app = (MainApplication) home.getActivity().getApplicationContext();

        // The sample catalogue gives six rows in this order. The first live channel's name fills
        // the channel title.
        assertEquals(List.of("直播頻道", "熱門節目", "節目分類", "最新上架", "經典重溫", "更多選項"), headers(home.getAdapter()));
        assertEquals("新聞台", ((TextView) home.getActivity().findViewById(R.id.channel_title)).getText().toString());
        // The fourth card of the last row is the search setting, which the search test also
        // clicks.
        assertEquals("search", ((Setting) item(home, "更多選項", 3)).getKey());
        // After home loads, the application object holds the pod size, the ad rule url and a
        // device number.
        assertEquals(Integer.valueOf(3), app.getNumOfAdsInPod());
        assertEquals("http://localhost:8089/ads/adrules.xml", app.getVideoAdRule());
        assertNotNull(app.getNumber());

        // Selects card 0 of row 1 without animation. The title area then shows that series' name,
        // with year and genre joined by " | ".
        home.getRowsSupportFragment().setSelectedPosition(1, false, new ListRowPresenter.SelectItemViewHolderTask(0));
        waitFor("series selected", () -> "星夜奇緣".equals(
                ((TextView) home.getActivity().findViewById(R.id.title_content_name)).getText().toString()));
        assertEquals("2019 | 愛情",
                ((TextView) home.getActivity().findViewById(R.id.title_content_description)).getText().toString());
    }

    @Test
    public void homeComesBackWithItsRowsAfterARestart() {
        // setup brings the activity to resumed. recreate rebuilds it as after a configuration
        // change, and the new fragment under the same tag must have all six rows and a click
        // listener with no further wait.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("home rows", () -> main.get().getSupportFragmentManager().findFragmentByTag("BrowseFragment") != null);
        main.recreate();
        MainFragment home = (MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("BrowseFragment");
        assertEquals(6, home.getAdapter().size());
        assertNotNull(home.getOnItemViewClickedListener());
    }

    @Test
    public void categoryGridOpensTheSeriesPage() {
        MainFragment home = home();
        // The first card of the category row is a Category, and clicking it must start
        // CategoryActivity.
        Category drama = (Category) item(home, "節目分類", 0);
        Intent intent = click(home, drama);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        // The intent from the click builds the grid activity, whose fragment sits under the same
        // tag.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        CategoryFragment grid = (CategoryFragment) category.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
        ObjectAdapter series = grid.getAdapter();
        // The sample category holds four series. Selecting index 1 fills the title area from that
        // series.
        assertEquals(4, series.size());
        grid.setSelectedPosition(1);
        waitFor("series selected", () -> "刑警本色".equals(
                ((TextView) category.findViewById(R.id.title_content_name)).getText().toString()));
        assertEquals("2020 | 警匪", ((TextView) category.findViewById(R.id.title_content_description)).getText().toString());

        // Clicking the same card starts the series page, with the series id as the id extra.
        grid.getOnItemViewClickedListener().onItemClicked(null, series.get(1), null, null);
        Intent open = shadowOf(category).getNextStartedActivity();
        assertEquals("s2", open.getStringExtra("id"));

        SeriesActivity page = seriesPage(open);
        assertEquals("刑警本色", ((TextView) page.findViewById(R.id.dramaTitle)).getText().toString());
        assertEquals("Detective Code", ((TextView) page.findViewById(R.id.dramaSecondTitle)).getText().toString());
        // The info line joins genre, episode count and cast with " | ".
        assertEquals("警匪 | 全3集 | 黃志強, 周美玲", ((TextView) page.findViewById(R.id.dramaInfo)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.dramaDescription)).getText().length() > 0);
        EpisodeFragment episodes = (EpisodeFragment) page.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
        // Episodes are the first row of the episode fragment, one card each; this series has
        // three.
        ObjectAdapter row = ((ListRow) episodes.getAdapter().get(0)).getAdapter();
        assertEquals(3, row.size());
        assertEquals("第1集", ((Episode) row.get(0)).getName());
        assertEquals("s2e1", ((Episode) row.get(0)).getId());
    }

    @Test
    public void seriesPageLeftEarlyNeitherCrashesNorKeepsRetrying() throws Exception {
        // The request log is cleared so the final count sees only this test's playlist requests.
        StandInServer.clearRequests();
        // The page is paused and stopped right after setup, so its episode load completes while it
        // is not in front.
        ActivityController<SeriesActivity> page = Robolectric.buildActivity(SeriesActivity.class,
                new Intent().putExtra("id", "s1")).setup().pause().stop();
        waitFor("episodes", () -> page.get().episodeList.size() == 3);

        // a failed playlist request is retried, but not once the page is gone
        String playlists = "GET /playback/v1/accounts/1234567890001/playlists/";
        // The id none makes the playlist request fail. The test waits for that first attempt
        // before destroying the page.
        page.get().requestBCOV("none");
        waitFor("playlist request", () -> StandInServer.requests().contains(playlists + "none?limit=100"));
        page.destroy();
        // Thirty rounds of a 20 ms sleep and 200 ms of looper time move the clock 6 s past
        // destroy.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Two playlist requests are expected: one made while loading the page and the single one
        // for none. A retry after destroy would raise the count.
        assertEquals(2, StandInServer.requests().stream().filter(r -> r.startsWith(playlists)).count());
    }

    @Test
    public void settingOpensTheInfoPage() {
        MainFragment home = home();
        MainApplication app = (MainApplication) home.getActivity().getApplicationContext();
        // The first card of the last row opens InfoActivity, which shows the device number held by
        // the application.
        Intent intent = click(home, item(home, "更多選項", 0));
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals("機身編號", ((TextView) info.findViewById(R.id.info_title)).getText().toString());
        assertEquals(app.getNumber(), ((TextView) info.findViewById(R.id.info_text)).getText().toString());
    }

    @Test
    public void searchListsEachMatchOnceAndOpensItsPage() {
        MainFragment home = home();
        Intent intent = click(home, item(home, "更多選項", 3));
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // A search before the catalogue is indexed would find nothing, so the test waits for
        // seriesList to fill.
        waitFor("catalogue indexed", () -> !search.seriesList.isEmpty());
        ((EditText) search.findViewById(R.id.searchInput)).setText("STARRY");
        // The same query is submitted twice, yet the container must hold one child, so a repeated
        // search does not stack result views.
        search.findViewById(R.id.searchBtn).performClick();
        search.findViewById(R.id.searchBtn).performClick();
        // idle runs every task already due on the main looper before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, search.<ViewGroup>findViewById(R.id.fragment_container).getChildCount());

        SearchFragment results = (SearchFragment) search.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
        ObjectAdapter row = ((ListRow) results.getAdapter().get(0)).getAdapter();
        // The query STARRY yields exactly one card, series s1.
        assertEquals(1, row.size());
        assertEquals("s1", ((SearchSeries) row.get(0)).getId());

        // Clicking the result opens the series page for s1, whose title must then load.
        results.getOnItemViewClickedListener().onItemClicked(null, row.get(0), null, null);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("s1", open.getStringExtra("id"));
        assertEquals("星夜奇緣", ((TextView) seriesPage(open).findViewById(R.id.dramaTitle)).getText().toString());
    }
}
