/*
 * Opens BCOVLivePlayerActivity with the extras of a live channel card. Through the server's
 * request log it checks the order of the player's fetches, the uuid the player sends and the
 * timing of its live time pings. await, playTo, count and SN come from PlayerTest, so waits and
 * clock moves work as they do there. setUp clears the log and sets the device number and an
 * advertising id before each test.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.PlayerTest.SN;
import static com.talterio.encore.tv.PlayerTest.await;
import static com.talterio.encore.tv.PlayerTest.count;
import static com.talterio.encore.tv.PlayerTest.playTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.brightcove.player.view.BaseVideoView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The live player as a live-channel card opens it, against the stand-in server: the channel
 * document, the catalogue request with the channel's ad config, the stream with the advertising
 * id, and a live time ping per 60 s of playhead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LivePlayerTest {
    /**
     * Assigned in setUp. Each test writes limit_ad_tracking through it before the player opens.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clearRequests();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Build.SERIAL is the same value SN quotes into the expected ping bodies.
        app.setNumber(Build.SERIAL);
        resolver = app.getContentResolver();
        // The advertising id is written to Settings.Secure, and this value is expected as the
        // stream's uuid when tracking is not limited.
        Settings.Secure.putString(resolver, "advertising_id", "ad-id-42");
    }

    /** The extras MainFragment sends for the first live channel of the sample catalogue. */
    private static BCOVLivePlayerActivity openChannel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCOVLivePlayerActivity.class)
                .putExtra("name", "新聞台")
                .putExtra("img", "http://localhost:8089/img/ch1_logo.png")
                .putExtra("url", "http://localhost:8089/live/ch1");
        return Robolectric.buildActivity(BCOVLivePlayerActivity.class, intent).setup().get();
    }

    @Test
    public void channelPlaysItsStreamWithTheAdvertisingIdAndPingsEveryMinute() {
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        BCOVLivePlayerActivity player = openChannel();
        BaseVideoView view = player.findViewById(R.id.brightcove_video_view);

        await("stream", () -> StandInServer.requests().contains("GET /hls/live1.m3u8?uuid=ad-id-42"));
        // the channel document, then the catalogue with its ad config, then the stream
        List<String> requests = StandInServer.requests();
        int channel = requests.indexOf("GET /live/ch1");
        int video = requests.indexOf("GET /playback/v1/accounts/1234567890001/videos/live1?ad_config_id=live-ads-1");
        // indexOf returns -1 for a missing entry, so 0 <= channel also proves the channel document
        // was fetched. The whole request list is the failure message.
        assertTrue(requests.toString(), 0 <= channel && channel < video && video < requests.indexOf("GET /hls/live1.m3u8?uuid=ad-id-42"));
        assertTrue(view.isPlaying());

        String livePing = "POST /fireTvLiveTimePing {\"p\":\"live\",\"sn\":" + SN + ",\"t\":60}";
        // One ping per 60 s of playhead crossed: none at 59.5 s, one with t 60 at 60.5 s, still
        // one at 119.5 s, and a second at 120.5 s.
        playTo(view, 59500);
        assertEquals(0, count("POST /fireTvLiveTimePing"));
        playTo(view, 60500);
        assertEquals(1, count(livePing));
        playTo(view, 119500);
        assertEquals(1, count("POST /fireTvLiveTimePing"));
        playTo(view, 120500);
        assertEquals(2, count(livePing));

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must finish the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void limitedAdTrackingSendsAnEmptyUuid() {
        // With limit_ad_tracking set to 1, the uuid parameter is present but empty.
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        openChannel();
        // The wait matches any stream url, so a different uuid fails the assertion below instead
        // of timing out.
        await("stream", () -> StandInServer.requests().stream().anyMatch(r -> r.startsWith("GET /hls/live1.m3u8")));
        assertTrue(StandInServer.requests().contains("GET /hls/live1.m3u8?uuid="));
    }
}
