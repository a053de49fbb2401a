/*
 * Builds a Timeline from a VMAP file and checks both directions of its position mapping: content
 * playhead to stitched playhead, stitched playhead back to content and ad-relative positions, and
 * which ad lies under a stitched position. All positions are milliseconds.
 */
package com.brightcove.ssai.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.data.model.SSAIWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The sample VMAP: pre-roll 0-20 s, content 20-35 s, mid-roll 35-45 s, content 45-60 s (stitched). */
@RunWith(RobolectricTestRunner.class)
public class StaticTimelineTest {
    private Timeline timeline;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the test run's working directory, and the bytes are decoded as
        // UTF-8.
        VMAP vmap = new VMAP(new String(Files.readAllBytes(Paths.get("stubs/data/ssai/vmap.xml")), "UTF-8"));
        timeline = TimelineFactory.create(SSAIWrapper.createWithStaticTimeline(vmap,
                Video.createVideo("http://localhost:8089/ssai/stream.m3u8")));
    }

    @Test
    public void contentPositions_mapToStitchedPositions() {
        // Content 0 lands after the 20 s pre-roll: 0 + 20000 = 20000. Content 14999 is still
        // before the mid-roll and gives 34999.
        assertEquals(20000, timeline.getAbsolutePlayheadPosition(0));
        assertEquals(34999, timeline.getAbsolutePlayheadPosition(14999));
        // the content offset of the mid-roll maps to the mid-roll's start
        assertEquals(35000, timeline.getAbsolutePlayheadPosition(15000));
        // Past the mid-roll its 10 s are added as well: 15001 + 20000 + 10000 = 45001, and the
        // content end 30000 gives 60000.
        assertEquals(45001, timeline.getAbsolutePlayheadPosition(15001));
        assertEquals(60000, timeline.getAbsolutePlayheadPosition(30000));
        // Input out of range is clamped: -5 maps to the content start 20000, and 40000, past the
        // 30000 content end, maps to 60000.
        assertEquals(20000, timeline.getAbsolutePlayheadPosition(-5));
        assertEquals(60000, timeline.getAbsolutePlayheadPosition(40000));
    }

    @Test
    public void stitchedPositions_mapToContentAndAdPositions() {
        // Inside the pre-roll the content position is 0. At 25000 it is 25000 - 20000 = 5000.
        // Inside the mid-roll at 40000 it holds at the break's content offset, 15000. At 50000 it
        // is 50000 - 30000 = 20000.
        assertEquals(0, timeline.getContentPlayheadPosition(5000));
        assertEquals(5000, timeline.getContentPlayheadPosition(25000));
        assertEquals(15000, timeline.getContentPlayheadPosition(40000));
        assertEquals(20000, timeline.getContentPlayheadPosition(50000));
        // Inside an ad the relative position counts from the ad's start: 40000 - 35000 = 5000.
        // Outside ads it equals the content position.
        assertEquals(5000, timeline.getRelativePlayheadPosition(40000));
        assertEquals(20000, timeline.getRelativePlayheadPosition(50000));

        // Ad spans are half-open: 19999 is pre-roll and 20000 is content, 35000 starts the
        // mid-roll and 45000 is content again.
        assertTrue(timeline.isPlayingAd(19999));
        assertFalse(timeline.isPlayingAd(20000));
        assertTrue(timeline.isPlayingAd(35000));
        assertFalse(timeline.isPlayingAd(45000));
        // at the boundary of two ads the later one is found
        assertEquals("pre-2", timeline.getAdPodAt(10000).getAdAt(10000).getId());
    }
}
