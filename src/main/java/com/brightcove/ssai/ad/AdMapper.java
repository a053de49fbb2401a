/*
 * Turns one VAST ad into an Ad positioned at a given start on the stream. Ad-level impression and
 * error URIs become tracking events, and the creatives are turned into one Creative through
 * Creatives and CreativeMapper. The result is a BaseAd when the main creative is linear; otherwise
 * it is the shared invalid ad that AdBreakMapper skips.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.iab.vast.Impression;
import com.brightcove.iab.vast.InLine;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class AdMapper implements Function2<com.brightcove.iab.vast.Ad, Long, Ad> {

    private final CreativeMapper mCreativeMapper;

    AdMapper(long streamLength) {
        mCreativeMapper = new CreativeMapper(streamLength);
    }

    @NonNull
    private Multimap<Ad.TrackingType, TrackingEvent> mapTrackingEvents(@NonNull InLine inLine) {

        List<Impression> impressions = inLine.getImpressionList();
        Multimap<Ad.TrackingType, TrackingEvent> adTrackingMap = new Multimap<>();
        for (Impression impression : impressions) {
            if (impression.getTextAsUri() != null) {
                adTrackingMap.put(
                        Ad.TrackingType.IMPRESSION,
                        TrackingEvent.create(impression.getTextAsUri(), impression));
            }
        }
        URI errorUri = inLine.getErrorAsUri();
        if (errorUri != null) {
            adTrackingMap.put(Ad.TrackingType.ERROR,
                    TrackingEvent.create(errorUri, inLine.getError()));
        }
        return adTrackingMap;
    }

    @Override
    @NonNull
    public Ad apply(@NonNull com.brightcove.iab.vast.Ad vastAd,
            @NonNull Long adStartPosition) throws Exception {

        // Any other ad type throws, and because AdBreakMapper does not catch it, the whole break
        // fails.
        if (vastAd.getType() != com.brightcove.iab.vast.Ad.Type.IN_LINE) {
            throw new InvalidVMAPException("non-InLine adType is not supported");
        }
        InLine inLine = vastAd.getInLine();
        // Missing id and title become empty strings so the NonNull getters on the resulting ad
        // hold.
        String id = vastAd.getId() == null ? "" : vastAd.getId();
        String adTitle = inLine.getAdTitle() == null ? "" : inLine.getAdTitle();
        Multimap<Ad.TrackingType, TrackingEvent> adTrackingMap = mapTrackingEvents(inLine);
        List creatives = inLine.getCreatives();
        // An ad without creatives, or whose main creative is not linear, yields the invalid ad
        // instead of failing.
        if (creatives != null) {
            Creative creative = Creatives.create(adStartPosition, creatives, mCreativeMapper);
            if (creative.isLinear()) {
                return Ads.create(id, adTitle, creative, adTrackingMap, vastAd);
            }
        }
        return Ads.invalid();
    }
}
