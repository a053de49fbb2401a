/*
 * Converts between absolute playhead positions on the full stream (content plus ads) and
 * content-only positions, using the ordered block list each subclass supplies through
 * getBlockList. Most queries go through findTimelineBlock, which finds the block covering an
 * absolute position. The reverse mapping uses findContentTimelineBlock, which scans only content
 * blocks by their relative offsets. The wrapper is kept so getType and subclasses can read it.
 */
package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractTimeline implements Timeline {

    private final SSAIWrapper mSSAIWrapper;

    AbstractTimeline(@NonNull SSAIWrapper wrapper) {
        mSSAIWrapper = wrapper;
    }

    /**
     * For an ad block the content position stays at the ad's relative offset. For a content block
     * it advances with the playhead: if the block has absolute offset 30000 and relative offset
     * 10000, then playhead 35000 gives 10000 + (35000 - 30000) = 15000. If no block is found, the
     * result is 0.
     */
    private long findContentPlayheadPositionMs(long playheadMs) {
        TimelineBlock timelineBlock = findTimelineBlock(playheadMs);
        long contentPositionMs = 0;

        if (timelineBlock != null) {
            if (timelineBlock.isAd()) {
                contentPositionMs = timelineBlock.getRelativeOffset();
            } else {
                contentPositionMs = timelineBlock.getRelativeOffset() +
                        (playheadMs - timelineBlock.getAbsoluteOffset());
            }
        }

        return contentPositionMs;
    }

    @Nullable
    private TimelineBlock findContentTimelineBlock(long contentPlayheadMs) {
        TimelineBlock result = null;
        // Both ends are inclusive here, so a content position on a block boundary matches the
        // earlier content block in list order.
        if (contentPlayheadMs >= 0 && contentPlayheadMs <= getContentLength()) {
            for (TimelineBlock block : getBlockList()) {
                if (block.isAd()) continue;
                long relativeStart = block.getRelativeOffset();
                long relativeEnd = relativeStart + block.getDuration();
                if (contentPlayheadMs >= relativeStart && contentPlayheadMs <= relativeEnd) {
                    result = block;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Inside an ad, the result is the time elapsed since the ad block started. Inside content, it
     * is the content position. If no block is found, the result is 0.
     */
    private long findRelativePosition(long playheadMs) {
        TimelineBlock timelineBlock = findTimelineBlock(playheadMs);

        if (timelineBlock != null) {
            if (timelineBlock.isAd()) {
                return playheadMs - timelineBlock.getAbsoluteOffset();
            }

            return getContentPlayheadPosition(playheadMs);
        }

        return 0;
    }

    @Nullable
    private TimelineBlock findTimelineBlock(long playheadMs) {
        // A negative position is never in a block, so it returns null without scanning the list.
        if (playheadMs < 0) return null;

        TimelineBlock result = null;

        // This is a linear scan that returns the first matching block. A position on a shared
        // boundary falls in the later block: with content [0,10000) followed by an ad
        // [10000,25000), position 10000 returns the ad.
        for (TimelineBlock block : getBlockList()) {
            long start = block.getAbsoluteOffset();
            long end = start + block.getDuration();

            // Use start inclusive, end exclusive but make exception for the exact end
            if ((playheadMs >= start && playheadMs < end) || (playheadMs == end && end == getTotalLength())) {
                result = block;
                break;
            }
        }

        return result;
    }

    private long findTimelineBlockDuration(long playheadPositionMs) {
        TimelineBlock timelineBlock = findTimelineBlock(playheadPositionMs);

        if (timelineBlock != null) {
            if (timelineBlock.isAd()) {
                return timelineBlock.getDuration();
            }
        }

        return 0;
    }

    /**
     * This method verifies if the position passed in is contained on a block and
     * that the block contains and ad.
     *
     * @param playheadPositionMs The playhead position.
     */
    private boolean verifyPlayheadPositionBelongsToAdBlock(long playheadPositionMs) {
        boolean result = false;
        TimelineBlock block = findTimelineBlock(playheadPositionMs);

        if (block != null && block.isAd()) {
            result = true;
        }

        return result;
    }

    @Override
    public long getAbsolutePlayheadPosition(long contentPlayheadPosition) {
        // Assume invalid value first
        long result = -1;
        // The position is clamped to the range 0 to getContentLength, so out-of-range input maps
        // to the first or last content position.
        if (contentPlayheadPosition < 0) {
            contentPlayheadPosition = 0;
        } else if (contentPlayheadPosition > getContentLength()) {
            contentPlayheadPosition = getContentLength();
        }

        TimelineBlock block = findContentTimelineBlock(contentPlayheadPosition);
        // Only accept position when inside valid block
        if (block != null) {
            // This is the inverse of findContentPlayheadPositionMs: content 15000 in a block with
            // absolute offset 30000 and relative offset 10000 gives 35000.
            result = block.getAbsoluteOffset() +
                    (contentPlayheadPosition - block.getRelativeOffset());
        }

        return result;
    }

    @Override
    public AdPod getAdPodAt(long playheadPosition) {
        AdPod adPod = null;
        TimelineBlock timelineBlock = findTimelineBlock(playheadPosition);

        if (timelineBlock != null && timelineBlock.isAd()) {
            adPod = timelineBlock.getAdPod();
        }

        return adPod;
    }

    @Override
    public List<AdPod> getAdPods() {
        // The list is built fresh on each call, holding one pod per ad block in block-list order.
        List<AdPod> adPodList = new ArrayList<>();

        for (TimelineBlock block : getBlockList()) {
            if (block.isAd()) {
                adPodList.add(block.getAdPod());
            }
        }

        return adPodList;
    }

    abstract List<TimelineBlock> getBlockList();

    @Override
    public long getContentPlayheadPosition(long playheadPosition) {
        return findContentPlayheadPositionMs(playheadPosition);
    }

    @Override
    public long getRelativePlayheadPosition(long playheadPositionMs) {
        return findRelativePosition(playheadPositionMs);
    }

    SSAIWrapper getSSAIWrapper() {
        return mSSAIWrapper;
    }

    @Override
    @Nullable
    public TimelineBlock getTimelineBlockAt(long playheadPosition) {
        return findTimelineBlock(playheadPosition);
    }

    @Override
    public Type getType() {
        return mSSAIWrapper.getTimelineType();
    }

    @Override
    public boolean isPlayingAd(long playheadPositionMs) {
        return verifyPlayheadPositionBelongsToAdBlock(playheadPositionMs);
    }
}
