/*
 * Plays episodes in BCOVPlayerActivity as the series page launches it, and checks ad handling,
 * pings, moving to the next episode and the saved resume point, using the server's request log and
 * the activity's fields. The static helpers are shared with LivePlayerTest: await alternates 10 ms
 * sleeps with 10 ms of looper time, playTo advances looper time until the playhead passes a
 * target, and count pauses 300 ms before counting logged requests. setUp clears the log and fills
 * the application object before any activity starts.
 */
package com.talterio.encore.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.brightcove.player.view.BaseVideoView;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The VOD player as the series page opens it, against the stand-in server: the ad break with its
 * ad-request pings, skipping, the 30 s watch-time pings, the next episode and the end, and the
 * 3-minute resume point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerTest {
    /**
     * The serial quoted as a JSON string literal, as it appears inside request bodies.
     */
    static final String SN = JSONObject.quote(Build.SERIAL);

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clearRequests();
        // as MainActivity fills them
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.setNumber(Build.SERIAL);
        // The ad rule url and pod size come from the app's own resources, so the tests run with
        // the configured values.
        app.setVideoAdRule(app.getString(R.string.ad_rules_url));
        app.setNumOfAdsInPod(app.getResources().getInteger(R.integer.num_of_ads_in_pod));
    }

    /** Lets background requests land while the main looper's clock moves on a little. */
    static void await(String what, BooleanSupplier condition) {
        // A 20 s wall-clock limit. The failure message includes the whole request log to show what
        // did arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; requests " + StandInServer.requests());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the clock until the playhead reaches ms. */
    static void playTo(BaseVideoView view, int ms) {
        // Each pass runs 50 ms of looper time. The counter caps the loop at 20000 passes, or 1000
        // s of looper time, and the assertion reports where the playhead stopped.
        for (int i = 0; view.getCurrentPosition() < ms; i++) {
            assertTrue("playhead stuck at " + view.getCurrentPosition(), i < 20000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Logged requests starting with prefix, once nothing more arrives for a moment. */
    static long count(String prefix) {
        try {
            // The fixed 300 ms real-time pause lets requests already sent reach the log. Counting
            // is by prefix, so a path with no body counts every ping to that path.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return StandInServer.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    static SeriesActivity seriesPage(String pid) {
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("id", pid)).setup().get();
        // A visible play button shows that the episodes have loaded.
        await("episodes of " + pid, () -> series.playButton.getVisibility() == View.VISIBLE);
        return series;
    }

    /** The extras EpisodeFragment sends when an episode card is clicked. */
    static Intent episodeClick(SeriesActivity series, int index) {
        List<Episode> episodes = series.episodeList;
        // The full episode list and the selected index are sent together. hasHistory false and
        // historyTime 0 describe a start from the beginning.
        return new Intent(series, BCOVPlayerActivity.class)
                .putExtra("id", episodes.get(index).getId())
                .putExtra("episodes", (Serializable) episodes)
                .putExtra("selectedIndex", index)
                .putExtra("parent", series.title)
                .putExtra("pid", series.pid)
                .putExtra("hasHistory", false)
                .putExtra("historyTime", 0);
    }

    static BCOVPlayerActivity open(Intent intent) {
        return Robolectric.buildActivity(BCOVPlayerActivity.class, intent).setup().get();
    }

    static BaseVideoView view(BCOVPlayerActivity player) {
        return player.findViewById(R.id.brightcove_video_view);
    }

    static void press(BCOVPlayerActivity player, int keyCode) {
        // Only a key-down event is dispatched, with no key-up.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Waits for the ad break to start, then lets the whole ad play. */
    static void sitThroughAd(BCOVPlayerActivity player) {
        await("ad break", () -> player.mIsAdDisplayed);
        // Sixteen seconds of looper time must cover the whole ad, after which mIsAdDisplayed must
        // be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(player.mIsAdDisplayed);
    }

    @Test
    public void playButtonPlaysFirstEpisodeWithSkippablePrerollAndTimePings() {
        SeriesActivity series = seriesPage("s1");
        series.playButton.performClick();
        Intent intent = shadowOf(series).getNextStartedActivity();
        BCOVPlayerActivity player = open(intent);
        BaseVideoView view = view(player);

        // During the pre-roll the content view is not playing.
        await("preroll", () -> player.mIsAdDisplayed);
        assertFalse(view.isPlaying());
        assertTrue(StandInServer.requests().contains("GET /playback/v1/accounts/1234567890001/videos/s1e1"));
        assertTrue(StandInServer.requests().contains("GET /ads/adrules.xml"));
        // One views ping for the episode being opened.
        assertEquals(1, count("POST /ping {\"sn\":" + SN + ",\"t\":\"views\"}"));
        // a break before 10 s is one ad request, also while the length is not yet known
        assertEquals(1, count("POST /ping {\"sn\":" + SN + ",\"t\":\"AR\"}"));
        // Calling recordAR(0, 0) directly is one more break before 10 s with length 0, so it adds
        // exactly one AR ping: 1 + 1 = 2.
        player.recordAR(0, 0);
        assertEquals(2, count("POST /ping {\"sn\":" + SN + ",\"t\":\"AR\"}"));
        // The selected audio track is seen only in ExoPlayerVideoDisplay's log output, which
        // ShadowLog captures.
        await("yue track", () -> ShadowLog.getLogsForTag("ExoPlayerVideoDisplay").stream()
                .anyMatch(l -> l.msg.equals("Audio track selected: yue")));

        // ok does nothing until the ad may be skipped, then skips it and content resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // At 4 s into the ad it cannot yet be skipped, so ok leaves it showing. Two seconds later
        // mIsAdSkippable is set, and ok ends the ad.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.mIsAdDisplayed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.mIsAdSkippable);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.mIsAdDisplayed);
        assertTrue(view.isPlaying());

        // one timePing per 30 s of playhead
        String timePing = "POST /timePing {\"p\":" + JSONObject.quote(series.title) + ",\"sn\":" + SN + ",\"t\":30}";
        // Pings follow a 30 s crossing rule: none at 29.5 s, one with t 30 at 30.5 s, still one at
        // 59.5 s, and a second at 60.5 s. The p field is the series title quoted as JSON.
        playTo(view, 29500);
        assertEquals(0, count("POST /timePing"));
        playTo(view, 30500);
        assertEquals(1, count(timePing));
        playTo(view, 59500);
        assertEquals(1, count("POST /timePing"));
        playTo(view, 60500);
        assertEquals(2, count(timePing));

        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
    }

    @Test
    public void endOfEpisodePlaysTheNextAfterOneAndAHalfSecondsAndPastTheLastCloses() {
        SeriesActivity series = seriesPage("s3");
        // The log is cleared after the series page loads, so later counts start with the player's
        // own requests.
        StandInServer.clearRequests();
        // Starting at index 1 of s3 makes the next episode s3e3, and playback closes after that
        // one ends.
        BCOVPlayerActivity player = open(episodeClick(series, 1));
        BaseVideoView view = view(player);
        sitThroughAd(player);

        // Seeks to 1 s before the end and plays through it.
        view.seekTo(view.getDuration() - 1000);
        playTo(view, view.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // At 1.4 s after the end the next episode has not been requested yet; the wait below then
        // shows that it follows.
        assertFalse(StandInServer.requests().contains("GET /playback/v1/accounts/1234567890001/videos/s3e3"));
        await("next episode", () -> StandInServer.requests().contains("GET /playback/v1/accounts/1234567890001/videos/s3e3"));
        sitThroughAd(player);
        // Two views pings, one for each episode played.
        assertEquals(2, count("POST /ping {\"sn\":" + SN + ",\"t\":\"views\"}"));

        view.seekTo(view.getDuration() - 1000);
        playTo(view, view.getDuration());
        // Two seconds after the last episode ends the player is finishing. No further views ping
        // or playback request has been made, so each count stays at two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(player.isFinishing());
        assertEquals(2, count("POST /ping {\"sn\":" + SN + ",\"t\":\"views\"}"));
        assertEquals(2, count("GET /playback/"));
    }

    @Test
    public void pastThreeMinutesTheSeriesPageResumesThatEpisodeWithAMidrollPod() {
        SeriesActivity series = seriesPage("s2");
        // s2 has no saved history yet, so the resume button is not visible.
        assertFalse(series.historyButton.getVisibility() == View.VISIBLE);
        Episode second = series.episodeList.get(1);
        BCOVPlayerActivity player = open(episodeClick(series, 1));
        BaseVideoView view = view(player);
        sitThroughAd(player);

        // nothing is saved before 3 minutes, the episode and second at 3 minutes
        view.seekTo(170000);
        playTo(view, 179000);
        assertFalse(FirebaseFirestore.getInstance().collection("user").document(Build.SERIAL)
                .collection("history").document("s2").get().getResult().exists());
        // Passing 180 s saves the episode and the time, and back then closes the player.
        playTo(view, 181000);
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());

        SeriesActivity again = seriesPage("s2");
        await("history button", () -> again.historyButton.getVisibility() == View.VISIBLE);
        // The button text is a fixed prefix followed by the saved episode's name.
        assertEquals("繼續觀看至" + second.getName(), again.historyButton.getText().toString());
        again.historyButton.performClick();
        Intent resume = shadowOf(again).getNextStartedActivity();
        // The resume intent carries index 1 and 180. historyTime is in seconds, while the playhead
        // below is in milliseconds.
        assertEquals(1, resume.getIntExtra("selectedIndex", -1));
        assertEquals(180, resume.getIntExtra("historyTime", -1));

        StandInServer.clearRequests();
        BCOVPlayerActivity resumed = open(resume);
        await("mid-roll", () -> resumed.mIsAdDisplayed);
        assertTrue(StandInServer.requests().contains("GET /playback/v1/accounts/1234567890001/videos/" + second.getId()));
        // The resumed playhead is at or past 180000 ms, and a mid-roll break plays there.
        assertTrue(view(resumed).getCurrentPosition() >= 180000);
        // a break after 10 s counts the whole pod
        assertEquals(3, count("POST /ping {\"sn\":" + SN + ",\"t\":\"AR\"}"));
    }
}
