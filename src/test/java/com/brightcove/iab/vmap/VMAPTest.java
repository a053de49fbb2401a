/*
 * Checks that VMAP parses a VMAP document with embedded VAST into its object tree, and that values
 * come out in the units callers use: time offsets and durations in microseconds, skip offsets and
 * content length as millisecond positions, and missing values as -1 or null. The SSAI_VMAP fixture
 * feeds the first two tests, and the others build small documents from HEAD. Robolectric runs the
 * tests, and the last test parses each malformed input on its own thread, so a parse stuck on a
 * truncated document fails by timeout instead of hanging the suite.
 */
package com.brightcove.iab.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VAST;

import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

/** Parsing runs without the app, so the plain Application stands in for the manifest's one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VMAPTest {
    /**
     * Prefix of every tracking and impression URL in the fixtures; the assertions append the same
     * tag, so an expected URI is P plus "imp", "start" and so on.
     */
    private static final String P = "http://localhost:8089/ping?e=";
    /**
     * Opening shared by every document here: the XML declaration and a VMAP root with version 1.0.
     * Tests append AdBreaks, Extensions and the closing tag.
     */
    private static final String HEAD = "<?xml version=\"1.0\"?>"
            + "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">";

    /** A pre-roll of two ads in VASTAdData and a mid-roll in VASTData, with the SSAI extension. */
    private static final String SSAI_VMAP = HEAD
            + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"pre\">"
            + "<vmap:AdSource id=\"s1\" followRedirects=\"true\"><vmap:VASTAdData>"
            + "<VAST version=\"3.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:noNamespaceSchemaLocation=\"vast.xsd\">"
            + "<Ad id=\"a2\" sequence=\"2\"><InLine><AdSystem>SSAI</AdSystem><AdTitle>Second</AdTitle>"
            + "<Creatives><Creative><Linear><Duration>00:00:10</Duration></Linear></Creative></Creatives>"
            + "</InLine></Ad>"
            + "<Ad id=\"a1\" sequence=\"1\"><InLine><AdSystem>SSAI</AdSystem><AdTitle><![CDATA[First]]></AdTitle>"
            + "<Description>d</Description>"
            + "<Impression id=\"i\"><![CDATA[" + P + "imp]]></Impression><Impression/>"
            + "<Creatives><Creative id=\"c1\"><Linear skipoffset=\"00:00:05.000\">"
            + "<Duration>00:00:15.000</Duration><TrackingEvents>"
            + "<Tracking event=\"start\"><![CDATA[" + P + "start]]></Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:10.500\">" + P + "p</Tracking>"
            + "<Tracking event=\"thirdQuartile\">" + P + "q3</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough id=\"ct\">http://localhost:8089/click</ClickThrough>"
            + "<ClickTracking>" + P + "click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\">"
            + "<![CDATA[http://localhost:8089/hls/ad.m3u8]]></MediaFile></MediaFiles></Linear></Creative>"
            + "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
            + "<StaticResource creativeType=\"image/png\">http://localhost:8089/img/c.png</StaticResource>"
            + "</Companion><Companion width=\"728\" height=\"90\"><HTMLResource><![CDATA[<b>ad</b>]]></HTMLResource>"
            + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"
            + "</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>"
            + "<vmap:AdBreak timeOffset=\"00:00:30.000\" breakType=\"linear\">"
            + "<vmap:AdSource><vmap:VASTData><VAST version=\"3.0\"><Ad id=\"m1\"><InLine>"
            + "<AdSystem>SSAI</AdSystem><Creatives><Creative><Linear skipoffset=\"25%\">"
            + "<Duration>00:00:20.000</Duration><TrackingEvents>"
            + "<Tracking event=\"progress\" offset=\"50%\">" + P + "half</Tracking>"
            + "<Tracking event=\"bogusEvent\">" + P + "x</Tracking></TrackingEvents><VideoClicks/>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTData></vmap:AdSource>"
            + "<vmap:TrackingEvents><vmap:Tracking event=\"breakStart\">" + P + "bs</vmap:Tracking>"
            + "</vmap:TrackingEvents></vmap:AdBreak>"
            + "<vmap:Extensions><vmap:Extension type=\"x\">t</vmap:Extension><Brightcove contenturi=\"http://localhost:8089/hls/content.m3u8\""
            + " contentlength=\"60.000\" payloadlength=\"95.000\"/></vmap:Extensions></vmap:VMAP>";

    /**
     * Linear of an ad's first creative. It is used only on inline ads whose first creative is
     * linear, because getInLine() is dereferenced directly.
     */
    private static Linear linearOf(Ad ad) {
        return ad.getInLine().getCreatives().get(0).getLinear();
    }

    @Test
    public void parsesSsaiVmapIntoBreaksAdsAndContent() throws Exception {
        // Parsing happens in the constructor, which throws on malformed input, as the last test
        // shows.
        VMAP vmap = new VMAP(SSAI_VMAP);

        BrightcoveSSAI ssai = vmap.getExtensions().getBrightcoveSSAI();
        assertEquals("http://localhost:8089/hls/content.m3u8", ssai.getContentUri());
        // contentlength "60.000" is in seconds: 60 s is 60 000 000 µs, and payloadlength 95 s is
        // likewise 95 000 000 µs.
        assertEquals(60000000L, ssai.getContentLengthUs());
        assertEquals(95000000L, ssai.getPayloadLengthUs());
        // The same content length as a millisecond position: 60 000 ms.
        assertEquals(60000, ssai.getContentlengthAsPosition());
        // The plain vmap:Extension keeps its type attribute alongside the Brightcove element.
        assertEquals("x", vmap.getExtensions().getExtensionList().get(0).getType());

        List<AdBreak> breaks = vmap.getAdBreakList();
        assertEquals(2, breaks.size());
        AdBreak pre = breaks.get(0);
        AdBreak mid = breaks.get(1);
        // timeOffset "start" maps to 0 µs, and "00:00:30.000" maps to 30 000 000 µs.
        assertEquals(0L, pre.getTimeOffsetUs());
        assertEquals(30000000L, mid.getTimeOffsetUs());
        // A break lasts as long as its linear creatives together.
        assertEquals(25000000L, pre.getDurationUs());
        // The pre-roll's 25 s is a2's 10 s plus a1's 15 s; the mid-roll holds only m1's 20 s.
        assertEquals(20000000L, mid.getDurationUs());
        // An AdSource holds exactly one of VASTData and VASTAdData, so the other getter returns
        // null.
        assertNull(pre.getAdSource().getVASTData());
        assertNull(mid.getAdSource().getVASTAdData());

        List<Ad> ads = pre.getAdSource().getVASTAdData().getVAST().getAdList();
        assertEquals(2, ads.size());
        // Ads stay in document order: a1, with sequence 1, is second in the list because it
        // follows a2 in the XML.
        Ad ad = ads.get(1);
        assertEquals(1, ad.getSequenceAsInt());
        InLine inLine = ad.getInLine();
        assertEquals("First", inLine.getAdTitle());
        // CDATA-wrapped text becomes the URI unchanged, while the empty Impression element gives a
        // null URI rather than an error.
        assertEquals(URI.create(P + "imp"), inLine.getImpressionList().get(0).getTextAsUri());
        assertNull(inLine.getImpressionList().get(1).getTextAsUri());

        Linear linear = linearOf(ad);
        assertEquals(15000000L, linear.getDurationUs());
        // skipoffset "00:00:05.000" becomes a 5000 ms position; a2 has no skipoffset, which gives
        // -1.
        assertEquals(5000L, linear.getSkipoffsetAsPosition());
        assertEquals(-1L, linearOf(ads.get(0)).getSkipoffsetAsPosition());
        List<Tracking> tracking = linear.getTrackingEvents();
        assertEquals(3, tracking.size());
        assertEquals(Tracking.Type.START, tracking.get(0).getEventAsEnum());
        assertEquals(URI.create(P + "start"), tracking.get(0).getTextAsUri());
        // A tracking event without an offset attribute reports -1, and the progress event's
        // "00:00:10.500" becomes 10 500 000 µs.
        assertEquals(-1L, tracking.get(0).getOffsetUs());
        assertEquals(Tracking.Type.PROGRESS, tracking.get(1).getEventAsEnum());
        assertEquals(10500000L, tracking.get(1).getOffsetUs());
        assertEquals(Tracking.Type.THIRD_QUARTILE, tracking.get(2).getEventAsEnum());
        // The ClickThrough keeps its id attribute and exposes its text as a URI.
        assertEquals("ct", linear.getVideoClicks().getClickThrough().getId());
        assertEquals(URI.create("http://localhost:8089/click"),
                linear.getVideoClicks().getClickThrough().getTextAsUri());
        assertEquals(URI.create(P + "click"),
                linear.getVideoClicks().getClickTrackingList().get(0).getTextAsUri());

        Creative companionCreative = inLine.getCreatives().get(1);
        // The second creative carries CompanionAds instead of a Linear, and its type reports that.
        assertEquals(Creative.Type.COMPANION_ADS, companionCreative.getType());
        List<Companion> companions = companionCreative.getCompanionAds().getCompanionList();
        assertEquals(URI.create("http://localhost:8089/img/c.png"), companions.get(0).getStaticResource().getTextAsUri());
        // Static resources parse as URIs, while HTML resources keep their CDATA markup as plain
        // text.
        assertEquals("<b>ad</b>", companions.get(1).getHtmlResource().getText());
    }

    @Test
    public void percentOffsetsAndUnknownEventsFollowTheCallersRules() throws Exception {
        // The mid-roll break, whose VAST sits inline in VASTData rather than in VASTAdData.
        AdBreak mid = new VMAP(SSAI_VMAP).getAdBreakList().get(1);
        Linear linear = linearOf(mid.getAdSource().getVASTData().getVAST().getAdList().get(0));

        // 25% of 20 s.
        assertEquals(5000L, linear.getSkipoffsetAsPosition());
        // An empty VideoClicks element parses with no ClickThrough.
        assertNull(linear.getVideoClicks().getClickThrough());
        Tracking halfway = linear.getTrackingEvents().get(0);
        assertEquals(Tracking.Type.PROGRESS, halfway.getEventAsEnum());
        // A percentage progress offset such as "50%" is not converted and reports -1, unlike the
        // percentage skipoffset above, which is resolved against the 20 s duration.
        assertEquals(-1L, halfway.getOffsetUs());
        // An event name the enum does not know maps to UNSUPPORTED instead of failing the parse.
        assertEquals(Tracking.Type.UNSUPPORTED, linear.getTrackingEvents().get(1).getEventAsEnum());
    }

    @Test
    public void postRollAndWrapperAds() throws Exception {
        // A single post-roll break holding a Wrapper ad that points to another ad tag and has a 7
        // s linear creative.
        VMAP vmap = new VMAP(HEAD + "<vmap:AdBreak timeOffset=\"end\" breakType=\"linear\"><vmap:AdSource>"
                + "<vmap:VASTData><VAST version=\"3.0\"><Ad><Wrapper><AdSystem>w</AdSystem>"
                + "<VASTAdTagURI><![CDATA[http://localhost:8089/ads/adrules.xml]]></VASTAdTagURI>"
                + "<Creatives><Creative><Linear><Duration>00:00:07</Duration></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST></vmap:VASTData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>");

        AdBreak post = vmap.getAdBreakList().get(0);
        // timeOffset "end" maps to Long.MAX_VALUE, which places a post-roll after any content
        // position.
        assertEquals(Long.MAX_VALUE, post.getTimeOffsetUs());
        assertEquals(Ad.Type.WRAPPER, post.getAdSource().getVASTData().getVAST().getAdList().get(0).getType());
        // Only inline ads count towards the break's duration.
        assertEquals(0L, post.getDurationUs());
        // A VMAP with no Extensions element returns null from getExtensions.
        assertNull(vmap.getExtensions());
        // No contentlength: the position is unknown.
        assertEquals(-1, new VMAP(HEAD + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"><vmap:AdSource>"
                + "<vmap:VASTData/></vmap:AdSource></vmap:AdBreak><vmap:Extensions><Brightcove contenturi=\"c\"/>"
                + "</vmap:Extensions></vmap:VMAP>").getExtensions().getBrightcoveSSAI().getContentlengthAsPosition());
    }

    @Test
    public void malformedDocumentsFail() throws Exception {
        // Opening and closing of an inline Linear, so that a bad case can put invalid content
        // inside a Linear.
        String vast = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>";
        String end = "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        // Every entry must fail. The missing attributes are timeOffset on an AdBreak, version on
        // the root and event on a Tracking. A Description and a plain Extension are the elements
        // cut off while being skipped.
        String[] bad = {
                // An element that does not end.
                HEAD + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"></vmap:VMAP>",
                HEAD + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"/>",
                // Missing required attributes.
                HEAD + "<vmap:AdBreak breakType=\"linear\"/></vmap:VMAP>",
                "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\"></vmap:VMAP>",
                HEAD + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"><vmap:AdSource><vmap:VASTData>"
                        + vast + "<TrackingEvents><Tracking>" + P + "s</Tracking></TrackingEvents>" + end
                        + "</vmap:VASTData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>",
                // Both choices of an AdSource.
                HEAD + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"><vmap:AdSource>"
                        + "<vmap:VASTData/><vmap:VASTAdData/></vmap:AdSource></vmap:AdBreak></vmap:VMAP>",
                // A skipped element that the document never ends.
                HEAD + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"><vmap:AdSource><vmap:VASTData>"
                        + "<VAST version=\"3.0\"><Ad><InLine><Description>d",
                HEAD + "<vmap:Extensions><vmap:Extension type=\"x\">t",
                // Not a VMAP.
                vast + end,
                "",
        };
        for (String xml : bad) {
            // On a thread of its own, so that a parse that never ends fails here instead of hanging.
            FutureTask<VMAP> parse = new FutureTask<>(() -> new VMAP(xml));
            Thread thread = new Thread(parse);
            // A daemon thread does not keep the test JVM alive if a parse is still stuck after the
            // timeout.
            thread.setDaemon(true);
            thread.start();
            // get rethrows the parse's exception wrapped in an ExecutionException; a parse still
            // running after 10 s throws TimeoutException instead, which fails assertThrows as the
            // wrong type. The xml string labels any failure.
            ExecutionException failure = assertThrows(xml, ExecutionException.class, () -> parse.get(10, TimeUnit.SECONDS));
            // Only parser errors count: a NullPointerException or any other crash on a bad
            // document fails this check.
            assertTrue(xml, failure.getCause() instanceof XmlPullParserException);
        }
    }
}
