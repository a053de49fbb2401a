/*
 * Runs SSAIComponent against a real BrightcoveExoPlayerVideoView under Robolectric, with
 * StandInServer serving the VMAP, the stitched playlist and the tracking endpoint. setUp records
 * each emitted event of interest as a string tagged with its position, and keeps the last event of
 * each type. Tests load a VMAP, advance the main looper as playback time, and compare the recorded
 * sequence and the beacon requests the server logged. The timings follow one layout: a 20 s
 * pre-roll of two 10 s ads, then 30 s of content with a 10 s mid-roll at content 15 s, for 60 s
 * stitched in all.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SSAIComponentTest {
    static final String VMAP_URL = "http://localhost:8089/ssai/vmap.xml";
    /**
     * The only event types recorded; other player events are ignored.
     */
    private static final String[] EVENTS = {"adDataReady", "error", "startAdBreak", "endAdBreak",
            "startAd", "endAd", "startLinear", "endLinear", "adBreakStarted", "adBreakCompleted",
            "renderedCompanion", "didSeekTo"};

    /**
     * Events in arrival order, as "type" or "type@position", so that tests can compare whole
     * sequences.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The latest event of each type, used to read properties and to wait for a type to arrive.
     */
    private final Map<String, Event> lastEvents = new HashMap<>();
    private BrightcoveExoPlayerVideoView videoView;
    private SSAIComponent component;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test and its request log is cleared, so beacon counts
        // cover only the current test.
        StandInServer.start();
        StandInServer.clearRequests();
        Context context = RuntimeEnvironment.getApplication();
        videoView = new BrightcoveExoPlayerVideoView(context);
        component = new SSAIComponent(context, videoView);
        for (String type : EVENTS) {
            videoView.getEventEmitter().on(type, event -> {
                // didSeekTo carries its position as playheadPosition and the others as
                // stitchedPosition; an event with neither is recorded by name alone.
                Object at = event.properties.get(type.equals("didSeekTo") ? "playheadPosition" : "stitchedPosition");
                events.add(at == null ? type : type + "@" + at);
                lastEvents.put(type, event);
            });
        }
    }

    /**
     * Polls every 5 ms for up to 10 s, idling the main looper between polls so that callbacks
     * posted to the main thread run; it fails with "timed out" once the deadline passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task due within that span; the
     * tests treat this as elapsed playback time.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The beacons the server saw, as "ad=...&event=...", once all expected ones arrived. */
    static List<String> beacons(int expected) throws InterruptedException {
        List<String> beacons = new ArrayList<>();
        waitFor(() -> {
            // The list is rebuilt on every poll because the request log only grows; lines outside
            // the track path are skipped.
            beacons.clear();
            for (String line : StandInServer.requests()) {
                if (line.startsWith("GET /ssai/track?")) {
                    beacons.add(line.substring("GET /ssai/track?".length()));
                }
            }
            // The wait needs at least the expected count, not exactly that count, and ends as soon
            // as that many beacons have arrived.
            return beacons.size() >= expected;
        });
        // Sorting in natural order keeps the assertions independent of the order in which beacons
        // were sent.
        beacons.sort(null);
        return beacons;
    }

    /**
     * Requests the VMAP and waits for adDataReady or error, then for the player to report a
     * duration. Clearing the events afterwards leaves only what playback records.
     */
    private Timeline load(String vmapUrl) throws InterruptedException {
        component.processVideo(vmapUrl);
        waitFor(() -> lastEvents.containsKey("adDataReady") || lastEvents.containsKey("error"));
        // the player learns the stream's length from its playlist
        waitFor(() -> videoView.getDuration() > 0);
        events.clear();
        return (Timeline) lastEvents.get("adDataReady").properties.get("vmapTimeline");
    }

    @Test
    public void processVideoUrl_givesAdDataReadyWithTheTimeline() throws Exception {
        List<Source> setSources = new ArrayList<>();
        videoView.getEventEmitter().on("didSetVideo", event -> setSources.add((Source) event.properties.get("source")));
        Timeline timeline = load(VMAP_URL);

        // Content is 30 s; the 60 s total adds the 20 s pre-roll and the 10 s mid-roll.
        assertEquals(30000, timeline.getContentLength());
        assertEquals(60000, timeline.getTotalLength());
        // Markers are in content time: the mid-roll at content 15 s starts at stitched 35 s (15 s
        // plus the 20 s pre-roll) and ends at 45 s.
        assertEquals(Arrays.asList(15000L), timeline.getAdMarkerPositions());
        List<AdPod> pods = timeline.getAdPods();
        assertEquals(2, pods.size());
        assertEquals(0, pods.get(0).getAbsoluteStartPosition());
        assertEquals(20000, pods.get(0).getAbsoluteEndPosition());
        assertEquals(35000, pods.get(1).getAbsoluteStartPosition());
        assertEquals(45000, pods.get(1).getAbsoluteEndPosition());
        // The pre-roll's first break holds both pre-roll ads.
        assertEquals(2, pods.get(0).getAdBreakList().iterator().next().getAds().size());
        // the player got the stitched stream, with the VMAP on its source
        assertEquals(1, setSources.size());
        // The source URL is the VMAP's stream, its "vmap" property still holds the VMAP URL, and
        // the duration is the stitched 60 s.
        assertEquals("http://localhost:8089/ssai/stream.m3u8", setSources.get(0).getUrl());
        assertEquals(VMAP_URL, setSources.get(0).getProperties().get("vmap"));
        assertEquals(60000, videoView.getDuration());
    }

    @Test
    public void processVideo_withVmapSource_playsTheContentUriOfTheVmap() throws Exception {
        // A video whose HLS source names the VMAP in its "vmap" property.
        Map<String, Object> properties = new HashMap<>();
        properties.put("url", "http://localhost:8089/ssai/original.m3u8");
        properties.put("vmap", VMAP_URL);
        Source source = new Source(properties, DeliveryType.HLS);
        Video video = new Video(new HashMap<>());
        video.addSource(source);
        List<Object> setVideos = new ArrayList<>();
        videoView.getEventEmitter().on("didSetVideo", event -> setVideos.add(event.properties.get("video")));

        component.processVideo(video);
        waitFor(() -> lastEvents.containsKey("adDataReady"));

        // The component rewrites the url of this same Source object to the VMAP's content URI,
        // then sets this same Video once.
        assertEquals("http://localhost:8089/ssai/stream.m3u8", source.getUrl());
        assertEquals(Arrays.asList((Object) video), setVideos);
        Timeline timeline = (Timeline) lastEvents.get("adDataReady").properties.get("vmapTimeline");
        assertEquals(60000, timeline.getTotalLength());
    }

    @Test
    public void errorEvent_forVmapWithoutContentUri_andForSourceWithoutVmap() throws Exception {
        component.processVideo("http://localhost:8089/ssai/vmap-no-content-uri.xml");
        waitFor(() -> lastEvents.containsKey("error"));
        // A VMAP without a content URI yields an error event carrying exactly this message.
        assertEquals("Error processing video Invalid Brightcove SSAI VMAP.Unable to find the content URI",
                lastEvents.get("error").properties.get("errorMessage"));

        lastEvents.clear();
        Map<String, Object> properties = new HashMap<>();
        properties.put("url", "http://localhost:8089/ssai/stream.m3u8");
        Video video = new Video(new HashMap<>());
        video.addSource(new Source(properties, DeliveryType.HLS));
        // A source without a "vmap" property fails at once, with no wait, and the error event
        // carries a NoSourceFoundException.
        component.processVideo(video);
        assertTrue(lastEvents.get("error").properties.get("error") instanceof NoSourceFoundException);
        // Only the two errors were recorded, with no adDataReady from either call.
        assertEquals(Arrays.asList("error", "error"), events);
    }

    @Test
    public void playingThroughTheStream_emitsTheAdEventsAndSendsEachBeaconOnce() throws Exception {
        FrameLayout companionContainer = new FrameLayout(RuntimeEnvironment.getApplication());
        component.addCompanionContainer(companionContainer);
        load(VMAP_URL);

        videoView.start();
        // 61 s runs past the 60 s stitched end, so both breaks play.
        play(61000);

        // Only the first ad renders a companion. Positions are stitched: the pre-roll ads run 0–10
        // s and 10–20 s, and the mid-roll runs 35–45 s.
        assertEquals(Arrays.asList(
                "startAdBreak", "startAd", "renderedCompanion", "startLinear@0", "adBreakStarted@0",
                "endLinear@10000", "endAd", "startAd", "startLinear@10000",
                "endLinear@20000", "endAd", "endAdBreak", "adBreakCompleted@20000",
                "startAdBreak", "startAd", "startLinear@35000", "adBreakStarted@35000",
                "endLinear@45000", "endAd", "endAdBreak", "adBreakCompleted@45000"), events);
        // Each of the 22 beacons arrives once: seven for mid-1, nine for pre-1 (including its
        // companion, creative-view and 5 s progress beacons), and six for pre-2.
        assertEquals(Arrays.asList(
                "ad=mid-1&event=complete", "ad=mid-1&event=firstQuartile", "ad=mid-1&event=impression",
                "ad=mid-1&event=midpoint", "ad=mid-1&event=progress-3s", "ad=mid-1&event=start",
                "ad=mid-1&event=thirdQuartile",
                "ad=pre-1&event=companionView", "ad=pre-1&event=complete", "ad=pre-1&event=creativeView",
                "ad=pre-1&event=firstQuartile", "ad=pre-1&event=impression", "ad=pre-1&event=midpoint",
                "ad=pre-1&event=progress-5s", "ad=pre-1&event=start", "ad=pre-1&event=thirdQuartile",
                "ad=pre-2&event=complete", "ad=pre-2&event=firstQuartile", "ad=pre-2&event=impression",
                "ad=pre-2&event=midpoint", "ad=pre-2&event=start", "ad=pre-2&event=thirdQuartile"),
                beacons(22));
        // Exactly one companion view was added to the container.
        assertEquals(1, companionContainer.getChildCount());
    }

    @Test
    public void adDataReadyAgain_keepsTheCountdown() throws Exception {
        load(VMAP_URL);
        // Re-emitting the same adDataReady four times must still leave a single countdown running.
        for (int i = 0; i < 4; i++) {
            videoView.getEventEmitter().emit("adDataReady", lastEvents.get("adDataReady").properties);
        }
        videoView.start();
        play(3000);
        // At 3 s into the 20 s pre-roll, 20 − 3 leaves 17 s before content resumes.
        assertEquals("Your video will resume in 17 seconds",
                videoView.<TextView>findViewById(R.id.text_ad_countdown).getText().toString());
    }

    @Test
    public void seekOverAnUnplayedBreak_playsTheBreakFirstThenGoesOn() throws Exception {
        load(VMAP_URL);
        videoView.start();
        // 25 s of stitched playback lies past the pre-roll, at content 5 s.
        play(25000);
        events.clear();

        // content 25 s lies past the mid-roll (content 15 s, stitched 35 s)
        videoView.seekTo(25000);
        // The seek is redirected to the start of the unplayed mid-roll, at stitched 35 s.
        assertEquals(Arrays.asList("didSeekTo@35000"), events);
        play(10100);
        // After the 10 s break, playback jumps to the seek target: content 25 s plus the 20 s
        // pre-roll plus the 10 s mid-roll gives stitched 55 s.
        assertEquals(Arrays.asList("didSeekTo@35000", "startAdBreak", "startAd", "startLinear@35000",
                "adBreakStarted@35000", "endLinear@45000", "endAd", "endAdBreak", "adBreakCompleted@45000",
                "didSeekTo@55000"), events);

        // back to content 10 s: no break left unplayed on the way
        events.clear();
        videoView.seekTo(10000);
        // Content 10 s maps to stitched 30 s (10 + 20), which comes before the mid-roll, so the
        // seek goes straight there.
        assertEquals(Arrays.asList("didSeekTo@30000"), events);
    }

    @Test
    public void skip_sendsTheSkipBeaconAndEndsTheAd() throws Exception {
        load(VMAP_URL);
        videoView.start();
        // 12 s is 2 s into the second pre-roll ad, which starts at 10 s; the text shows 3 s left,
        // so skipping opens 5 s into that ad.
        play(12000);
        TextView skip = videoView.findViewById(R.id.text_ad_skip);
        assertEquals("You can skip this ad in 3 seconds", skip.getText().toString());
        // pause, resume and learn more on the same ad send their beacons too
        videoView.pause();
        videoView.start();
        videoView.<TextView>findViewById(R.id.text_ad_learn_more).performClick();
        play(4000);
        // After 4 s more, at stitched 16 s, skipping is allowed.
        assertEquals("Skip ad", skip.getText().toString());
        events.clear();

        skip.performClick();
        play(100);

        // The skip seeks to 19999 ms, 1 ms before the break's end, and the ad and break end events
        // follow at 20000.
        assertEquals(Arrays.asList("didSeekTo@19999", "endLinear@20000", "endAd", "endAdBreak",
                "adBreakCompleted@20000"), events);
        // The skip control is removed once the ad ends.
        assertNull(videoView.findViewById(R.id.text_ad_skip));
        // on to the mid-roll: the skipped ad sent no completion
        play(15100);
        List<String> beacons = beacons(18);
        assertTrue(beacons.containsAll(Arrays.asList("ad=pre-2&event=click", "ad=pre-2&event=pause",
                "ad=pre-2&event=resume", "ad=pre-2&event=skip", "ad=mid-1&event=start")));
        // Skipping sends a skip beacon but no complete beacon for the skipped ad.
        assertFalse(beacons.contains("ad=pre-2&event=complete"));
    }
}
