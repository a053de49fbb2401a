package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdBreakMapper;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Built once, at construction, from the wrapper's VMAP. Blocks alternate content and ad in
 * absolute order, and every content block ends where the next ad begins.
 */
class StaticTimeline extends AbstractTimeline {

    private long mContentLength;

    private long mPayloadLength;

    /**
     * A deque, so addAdBreak can peek at the last block added.
     */
    private Deque<TimelineBlock> mBlockList = new ArrayDeque<>();

    /**
     * Class Contructor
     *
     * @throws Exception
     */
    StaticTimeline(@NonNull SSAIWrapper wrapper) throws Exception {
        super(wrapper);
        createTimeline();
    }

    /**
     * Add an {@link AdBreak} to the timeline
     *
     * @param adBreak    The AdBreak.
     * @param offsetMs   The offset where the start of the AdBreak should be added.
     */
    private void addAdBreak(AdBreak adBreak, long offsetMs) {
        boolean addedToPreviousPod = false;
        TimelineBlock previousTimelineBlock = mBlockList.peekLast();

        // there is a previous block
        if (previousTimelineBlock != null) {

            // Is the new ad the same position on the timeline as previous ad?
            if (previousTimelineBlock.isAd() && previousTimelineBlock.getRelativeOffset() == offsetMs) {
                addedToPreviousPod = true;
                AdPod adPod = previousTimelineBlock.getAdPod();
                adPod.addAdBreak(adBreak);
            }
        }

        // create a new AdPod
        if (!addedToPreviousPod) {
            // offsetMs is the content offset of the break, not its absolute position.
            AdPod adPod = AdPod.create(offsetMs);
            adPod.addAdBreak(adBreak);

            // Create an ad block
            AdBlock adBlock = new AdBlock(adPod);

            // add ad block to the timeline
            mBlockList.add(adBlock);
        }
    }

    /**
     * Add a {@link ContentBlock} to the timeline.
     *
     * @param durationMs       The duration of the content block.
     * @param offsetMs         The offset that indicates where the content block should be added.
     * @param relativeOffsetMs The relative offset representing the payload based offset.
     */
    private void addContentBlock(long durationMs, long offsetMs, long relativeOffsetMs) {
        ContentBlock contentBlock = ContentBlock.create(durationMs, offsetMs,
                relativeOffsetMs);
        mBlockList.addLast(contentBlock);
    }

    /**
     * This method calculates which {@link AdBlock}s do not start at offset zero
     * of the content. These are the markers that will be used to indicate the ad
     * thumbs on the content timeline of the UI.
     *
     * @return The list of offsets that need to be marked on the content timeline.
     */
    private List<Long> calculateAdMarkers() {
        // TreeSet removes duplicate offsets and keeps them ascending. Offset 0 and offsets at or
        // past the content length are left out, so breaks at the very start or end get no marker.
        Set<Long> set = new TreeSet<>();
        for (TimelineBlock block : mBlockList) {
            if (block.isAd()) {
                long relativeOffset = block.getRelativeOffset();
                if (relativeOffset != 0 && relativeOffset < getContentLength()) {
                    set.add(block.getRelativeOffset());
                }
            }
        }

        return new ArrayList<>(set);
    }

    /**
     * Creates the timeline based on the VMAP of the SSAI wrapper.
     *
     * @throws Exception
     */
    private void createTimeline() throws Exception {
        VMAP vmap = getSSAIWrapper().getVMAP();

        // first get the content length
        BrightcoveSSAI brightcoveSSAI = vmap.getExtensions().getBrightcoveSSAI();
        // Integer division truncates, e.g. 1500999 us becomes 1500 ms.
        mContentLength = brightcoveSSAI.getContentLengthUs() / MILLISECONDS_IN_MICROS;
        mPayloadLength = brightcoveSSAI.getPayloadLengthUs() / MILLISECONDS_IN_MICROS;

        // Get the list AdBreaks and sort them by absolute offset
        List<com.brightcove.iab.vmap.AdBreak> adBreakList = vmap.getAdBreakList();
        // Sorts the VMAP's own list in place. Collections.sort is stable, so breaks with equal
        // offsets keep their VMAP order.
        Collections.sort(adBreakList, new SortByAbsoluteOffset());

        long relativeOffset = 0;
        long timelineOffset = 0;
        for (com.brightcove.iab.vmap.AdBreak vmapAdBreak : adBreakList) {

            AdBreakMapper adBreakMapper = new AdBreakMapper(mContentLength, mPayloadLength);
            AdBreak adBreak = AdBreak.create(timelineOffset, vmapAdBreak, adBreakMapper);

            // Is there a content segment slice to add?
            long offsetDifference = adBreak.getAbsoluteStartPosition() - timelineOffset;
            // Back-to-back breaks leave no gap, so no empty content block is added.
            if (offsetDifference > relativeOffset) {
                long durationMs = offsetDifference - relativeOffset;

                addContentBlock(durationMs, timelineOffset + relativeOffset, relativeOffset);
                relativeOffset += durationMs;
            }

            // Now add the AdBreak to the timeline
            addAdBreak(adBreak, offsetDifference);

            // timelineOffset is the total ad time so far. It shifts every later content block and
            // is passed to AdBreak.create.
            timelineOffset += adBreak.getDuration();
        }

        // add last block content if needed
        if (relativeOffset < mContentLength ) {
            addContentBlock(mContentLength - relativeOffset, timelineOffset + relativeOffset, relativeOffset);
        }
    }

    @NonNull
    @Override
    public List<Long> getAdMarkerPositions() {
        return calculateAdMarkers();
    }

    /**
     * Returns a copy, so callers cannot alter the timeline.
     */
    @Override
    List<TimelineBlock> getBlockList() {
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        // The total length is the payload length from the VMAP extension, not a sum of the blocks.
        return mPayloadLength;
    }

    @Override
    public boolean isPlayingAd(long playheadPositionMs) {
        return super.isPlayingAd(playheadPositionMs);
    }

    /**
     * Orders by microsecond time offset. It compares rather than subtracts, so large longs cannot
     * overflow the int result.
     */
    private class SortByAbsoluteOffset implements Comparator<com.brightcove.iab.vmap.AdBreak> {

        @Override
        public int compare(com.brightcove.iab.vmap.AdBreak first, com.brightcove.iab.vmap.AdBreak second) {
            int result = 0;

            if (first.getTimeOffsetUs() < second.getTimeOffsetUs()) {
                result = -1;
            } else if (first.getTimeOffsetUs() > second.getTimeOffsetUs()) {
                result = 1;
            }

            return result;
        }
    }


}
