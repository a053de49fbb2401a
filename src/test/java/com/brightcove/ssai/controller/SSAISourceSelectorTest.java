/*
 * Checks which source SSAISourceSelector picks from a Video. add builds each Source from a
 * property map and appends it to the video, and each test grows one video and asserts by identity
 * which instance selectSource returns. Only sources with a vmap property count: DASH is expected
 * first, then HLS with ext_x_version 5, then 4, then any HLS, and an https url ahead of http.
 */
package com.brightcove.ssai.controller;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SSAISourceSelectorTest {
    private final SSAISourceSelector selector = new SSAISourceSelector();

    /**
     * The map always has url, has ext_x_version only when extXVersion is non-null, and has a vmap
     * url only when vmap is true; the source is returned so tests can compare it with assertSame.
     */
    private static Source add(Video video, DeliveryType type, String url, String extXVersion, boolean vmap) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("url", url);
        if (extXVersion != null) {
            properties.put("ext_x_version", extXVersion);
        }
        if (vmap) {
            properties.put("vmap", "http://localhost:8089/ssai/vmap.xml");
        }
        Source source = new Source(properties, type);
        video.addSource(source);
        return source;
    }

    @Test
    public void prefersDash_thenHlsVersion5_then4_thenAnyHls_amongSourcesWithVmap() throws Exception {
        Video video = new Video(new HashMap<>());
        add(video, DeliveryType.HLS, "http://a/any.m3u8", null, true);
        Source v4 = add(video, DeliveryType.HLS, "http://a/v4.m3u8", "4", true);
        add(video, DeliveryType.HLS, "http://a/v5-novmap.m3u8", "5", false);
        // The version 5 source lacks a vmap and is passed over, so v4 outranks the unversioned HLS
        // source.
        assertSame(v4, selector.selectSource(video));

        Source v5 = add(video, DeliveryType.HLS, "http://a/v5.m3u8", "5", true);
        // A version 5 source with a vmap now outranks v4.
        assertSame(v5, selector.selectSource(video));

        add(video, DeliveryType.DASH, "http://a/novmap.mpd", null, false);
        Source dash = add(video, DeliveryType.DASH, "http://a/v.mpd", null, true);
        // Only the DASH source with a vmap qualifies, and it outranks every HLS source.
        assertSame(dash, selector.selectSource(video));
    }

    @Test
    public void prefersHttps_andFindsNothingWithoutVmap() throws Exception {
        Video video = new Video(new HashMap<>());
        add(video, DeliveryType.HLS, "http://a/1.m3u8", null, true);
        Source secure = add(video, DeliveryType.HLS, "https://a/2.m3u8", null, true);
        add(video, DeliveryType.HLS, "https://a/3.m3u8", null, true);
        // With three unversioned HLS sources, the first https one wins: http loses, and between
        // equal https sources the earlier one added is chosen.
        assertSame(secure, selector.selectSource(video));

        Video noVmap = new Video(new HashMap<>());
        add(noVmap, DeliveryType.HLS, "https://a/1.m3u8", "5", false);
        // A lone version 5 source without a vmap leaves no candidate, so selectSource must throw
        // NoSourceFoundException; fail() runs only if it returns.
        try {
            selector.selectSource(noVmap);
            fail();
        } catch (NoSourceFoundException expected) {
        }
    }
}
