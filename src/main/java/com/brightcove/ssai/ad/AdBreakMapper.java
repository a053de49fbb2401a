/*
 * Converts one parsed VMAP ad break into an AdBreak placed on the stitched stream's timeline. It
 * turns the break's offset and duration into absolute positions, clamps the end to the payload
 * length, then pulls the VAST document from the break's ad source. The VAST ads are sorted by
 * sequence and mapped one by one through AdMapper, each valid ad starting where the previous valid
 * one ended. Missing ad sources or VAST data raise InvalidVMAPException, and so does any exception
 * from AdMapper, which aborts the whole break.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vmap.AdSource;
import com.brightcove.iab.vmap.VASTAdData;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public class AdBreakMapper implements Function2<com.brightcove.iab.vmap.AdBreak, Long, AdBreak> {
    /**
     * Length of the content alone, used as the position of a break whose offset is Long.MAX_VALUE.
     */
    private final long mContentLength;
    /**
     * Length of the whole stream with ads included; no break end or ad may pass it.
     */
    private final long mPayloadLength;

    public AdBreakMapper(long contentLength, long payloadLength) {
        mContentLength = contentLength;
        mPayloadLength = payloadLength;
    }

    @Override
    @NonNull
    public AdBreak apply(@NonNull com.brightcove.iab.vmap.AdBreak vmapAdBreak, @NonNull Long timelineOffset)
            throws Exception {
        // The VMAP values are in microseconds and are divided by Timeline.MILLISECONDS_IN_MICROS
        // before use.
        long duration = vmapAdBreak.getDurationUs() / Timeline.MILLISECONDS_IN_MICROS;
        // An offset of Long.MAX_VALUE places the break at the end of the content.
        long position = vmapAdBreak.getTimeOffsetUs() == Long.MAX_VALUE ?
                                mContentLength : vmapAdBreak.getTimeOffsetUs() / Timeline.MILLISECONDS_IN_MICROS;
        // Example: position 30000 plus timeline offset 5000 gives start 35000; with duration 15000
        // the end is 50000, and with a payload of 45000 the check below clamps it to 45000.
        long absoluteStartPosition = position + timelineOffset;
        long absoluteEndPosition = absoluteStartPosition + duration;

        // Replace end position with end of in-stream if end position > in-stream length
        if (absoluteEndPosition > mPayloadLength) {
            absoluteEndPosition = mPayloadLength;
        }
        Deque<Ad> ads = new ArrayDeque<>();
        AdSource adSource = vmapAdBreak.getAdSource();
        AdMapper adMapper = new AdMapper(mPayloadLength);
        if (adSource == null) {
            throw new InvalidVMAPException("AdBreak does not contain AdSource");
        }
        VASTData vastData = adSource.getVASTData();
        VASTAdData vastAdData = adSource.getVASTAdData();
        if (vastData == null && vastAdData == null) {
            throw new InvalidVMAPException("AdSource does not contain VASTData nor VASTAdData");
        }
        // When both are present, VASTData is used and VASTAdData is ignored.
        VAST vast = vastData != null ? vastData.getVAST() : vastAdData.getVAST();
        if (vast == null) {
            throw new InvalidVMAPException("VASTData does not contain VAST");
        }
        List<com.brightcove.iab.vast.Ad> adList = vast.getAdList();
        // Sorting puts the ads in ascending sequence order so their start positions chain
        // correctly; Collections.sort is stable, so ads with equal sequence keep their document
        // order.
        Collections.sort(adList, new SortBySequenceId());
        // Example: with the break starting at 35000, a first ad of duration 10000 starts at 35000
        // and the next at 45000. Invalid ads are skipped and add no time.
        long adStartPosition = absoluteStartPosition;
        for (com.brightcove.iab.vast.Ad vastAd : adList) {
            Ad ad = adMapper.apply(vastAd, adStartPosition);
            if (Ads.isValid(ad)) {
                ads.add(ad);
                adStartPosition += ad.getDuration();
            }
        }
        return AdBreak.create(absoluteStartPosition, absoluteEndPosition, ads);
    }

    /**
     * Orders VAST ads by ascending getSequenceAsInt.
     */
    private class SortBySequenceId implements Comparator<com.brightcove.iab.vast.Ad> {

        @Override
        public int compare(com.brightcove.iab.vast.Ad o1, com.brightcove.iab.vast.Ad o2) {
            int compare = 0;
            if (o1.getSequenceAsInt() < o2.getSequenceAsInt()) {
                compare = -1;
            } else if (o1.getSequenceAsInt() > o2.getSequenceAsInt()) {
                compare = 1;
            }
            return compare;
        }
    }
}
