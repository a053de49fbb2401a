// Example of the server-side ad insertion plugin: a host activity with the player's video view and a
// companion container, an SSAIComponent on it, the sample VMAP processed and its stitched stream played
// to the end on the main looper's clock. It prints the ad data, the ad events with their stitched
// positions, the companion, the skip overlay's text as it changes and the beacons the stand-in server
// saw; then a VMAP without a content URI gives the "error" event.
// Run: examples/ssai-example
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.ssai.R;
import com.brightcove.ssai.SSAIComponent;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SsaiExample {
    /**
     * Both VMAP documents are requested by appending their file names to this prefix, so
     * StandInServer.start() must run before processVideo is called.
     */
    private static final String BASE = "http://localhost:8089/ssai/";
    /**
     * Holds the last event of each kind that the waits poll on, keyed by event name ("adDataReady"
     * and "error"); a later event of the same kind replaces the earlier one.
     */
    private final Map<String, Event> seen = new HashMap<>();
    private BrightcoveExoPlayerVideoView videoView;

    /**
     * Prefixes each line with the player position in seconds, e.g. 12340 ms prints "[ 12.34 s]";
     * it reads videoView, so it may only run after run() has built the view.
     */
    private void print(String text) {
        System.out.printf("[%6.2f s] %s%n", videoView.getVideoDisplay().getPlayerCurrentPosition() / 1000.0, text);
    }

    /**
     * Polls up to 2000 times, sleeping 5 ms and draining the paused main looper on each pass so
     * that work posted to the main thread can run; after about 10 s it returns silently, so the
     * condition may still be false on return.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        StandInServer.start();
        // setup() takes the activity through create, start and resume, so the content view set
        // below is attached to a visible window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        videoView = new BrightcoveExoPlayerVideoView(activity);
        FrameLayout companionContainer = new FrameLayout(activity);
        // Zero widths with weights 3 and 1 split the row: three quarters for the video and one
        // quarter for the companion container.
        root.addView(videoView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3));
        root.addView(companionContainer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        activity.setContentView(root);

        // The plugin is bound to the view before the listeners are added, and the companion
        // container is registered so companion ads have a place to render.
        SSAIComponent plugin = new SSAIComponent(activity, videoView);
        plugin.addCompanionContainer(companionContainer);
        EventEmitter emitter = videoView.getEventEmitter();
        emitter.on("adDataReady", event -> {
            Timeline timeline = (Timeline) event.properties.get("vmapTimeline");
            print("adDataReady: content " + timeline.getContentLength() + " ms, stitched stream "
                    + timeline.getTotalLength() + " ms, ad markers (content ms) " + timeline.getAdMarkerPositions());
            // Relative start is a content position; absolute start and end are stitched stream
            // positions, which include the durations of earlier breaks.
            for (AdPod pod : timeline.getAdPods()) {
                print("  ad break at content " + pod.getRelativeStartPosition() + " ms: stitched "
                        + pod.getAbsoluteStartPosition() + "-" + pod.getAbsoluteEndPosition() + " ms");
            }
        });
        // One listener per ad lifecycle event type; each lambda captures its own type string for
        // the printout.
        for (String type : new String[]{"startAdBreak", "endAdBreak", "adBreakStarted", "adBreakCompleted",
                "startAd", "endAd", "startLinear", "endLinear"}) {
            emitter.on(type, event -> {
                Object vastAd = event.properties.get("vastAd");
                // Each optional part (VAST ad id, ad title, stitched position) is appended only
                // when the event carries that property.
                print(type + (vastAd != null ? " " + ((com.brightcove.iab.vast.Ad) vastAd).getId() : "")
                        + (event.properties.containsKey("adTitle") ? " \"" + event.properties.get("adTitle") + "\"" : "")
                        + (event.properties.containsKey("stitchedPosition")
                        ? " at stitched " + event.properties.get("stitchedPosition") + " ms" : ""));
            });
        }
        emitter.on("renderedCompanion", event -> print("renderedCompanion of "
                + event.getProperty("ssaiAd", Ad.class).getId() + " into the companion container"));
        // The error event is recorded as well as printed, because the final wait polls the map for
        // it.
        emitter.on("error", event -> {
            seen.put("error", event);
            print("error: " + event.properties.get("errorMessage"));
        });
        // A second adDataReady listener records the event; the first wait polls this map entry,
        // not the printing listener.
        emitter.on("adDataReady", event -> seen.put("adDataReady", event));

        System.out.println("processVideo(" + BASE + "vmap.xml)");
        plugin.processVideo(BASE + "vmap.xml");
        // Starting needs both the ad data and a known duration; if either is late, waitFor gives
        // up without failing and playback starts anyway.
        waitFor(() -> seen.containsKey("adDataReady") && videoView.getDuration() > 0);
        videoView.start();
        String skipText = null;
        boolean companionShown = false;
        // Each pass advances the main looper clock by 250 ms, so playback moves on simulated time;
        // the skip overlay and companion state are sampled at that step and printed only when they
        // change.
        while (videoView.isPlaying()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            TextView skip = videoView.findViewById(R.id.text_ad_skip);
            // A missing or hidden skip view counts as null, which prints "(hidden)".
            String text = skip != null && skip.isShown() ? skip.getText().toString() : null;
            if (!Objects.equals(text, skipText)) {
                print("skip overlay: " + (text == null ? "(hidden)" : text));
                skipText = text;
            }
            ImageView banner = companionContainer.getChildCount() > 0 ? (ImageView) companionContainer.getChildAt(0) : null;
            // The banner counts as shown only when the container has a first child holding a
            // drawable and the container itself is visible.
            boolean shown = banner != null && banner.getDrawable() != null && companionContainer.isShown();
            if (shown != companionShown) {
                print(shown ? "companion container shows a " + banner.getDrawable().getIntrinsicWidth() + "x"
                        + banner.getDrawable().getIntrinsicHeight() + " banner" : "companion container hidden");
                companionShown = shown;
            }
        }
        print("completed");

        // the beacons go out on background threads; wait until the server has seen them all
        int count = -1;
        // The loop ends when two reads 300 ms apart see the same request count; count starts at
        // -1, so at least one sleep always happens.
        while (count != StandInServer.requests().size()) {
            count = StandInServer.requests().size();
            Thread.sleep(300);
        }
        System.out.println("Beacons the server saw:");
        for (String request : StandInServer.requests()) {
            // Only tracking beacon requests are listed; the VMAP and media fetches are filtered
            // out.
            if (request.startsWith("GET /ssai/track?")) {
                System.out.println("  " + request);
            }
        }

        System.out.println("processVideo(" + BASE + "vmap-no-content-uri.xml)");
        // The same plugin is reused with a VMAP that lacks a content URI, and the run ends once
        // the "error" event has been recorded.
        plugin.processVideo(BASE + "vmap-no-content-uri.xml");
        waitFor(() -> seen.containsKey("error"));
    }
}
