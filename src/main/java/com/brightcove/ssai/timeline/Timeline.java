package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.List;

/**
 * Absolute positions count ads and content. Content positions skip ads. Relative positions are
 * within the current ad, or equal the content position.
 */
public interface Timeline {

    /**
     * Divisor that converts microsecond values to milliseconds.
     */
    long MILLISECONDS_IN_MICROS = 1000;

    /**
     * Timeline types.
     */
    enum Type {
        /**
         * Static timeline.
         */
        STATIC,

        /**
         * Dynamic timeline.
         */
        DYNAMIC
    }

    /**
     * Return the absolute playhead position that corresponds with the content playhead position specified.
     *
     * @param contentPlayheadPosition The content playhead position that we need the absolute playhead from.
     *
     * @return The absolute playhead.
     */
    long getAbsolutePlayheadPosition(long contentPlayheadPosition);

    /**
     * Provides a {@code List} of the ad marker locations in the timeline.
     *
     * @return The {@code List}.
     */
    @NonNull
    List<Long> getAdMarkerPositions();

    /**
     * Gets the currently playing {@link AdPod} or null if no {@link AdPod} is being played.
     *
     * @param playheadPosition The playhead position.
     *
     * @return The AdPod.
     */
    @Nullable
    AdPod getAdPodAt(long playheadPosition);

    /**
     * Creates and returns a {@code List} containing each {@link AdPod} in the timline.
     *
     * @return The {@code List}.
     */
    List<AdPod> getAdPods();

    /**
     * Get the content length associated with this timeline.
     *
     * @return The content length.
     */
    long getContentLength();

    /**
     * Return the content playhead position that corresponds with the absolute playhead position specified.
     *
     * @param playheadPositionMs The absolute playhead position that we need the content position from.
     *
     * @return The content playhead.
     */
    long getContentPlayheadPosition(long playheadPositionMs);

    /**
     * Return the playhead position that corresponds with the absolute playhead position specified.
     *
     * @param playheadPositionMs The absolute playhead position that we need the relative from.
     *
     * @return The relative playhead.
     */
    long getRelativePlayheadPosition(long playheadPositionMs);

    /**
     * Returns the {@link TimelineBlock} located at the specified playhead position.
     *
     * @param playheadPosition The playhead position.
     *
     * @return The TimelineBlock located at the playhead position.
     */
    @Nullable
    TimelineBlock getTimelineBlockAt(long playheadPosition);

    /**
     * Get the total length (content + ads) in milliseconds.
     *
     * @return The total length.
     */
    long getTotalLength();

    /**
     * Get the {@link Type} of this {@code Timeline}.
     *
     * @return The {@code Type}.
     */
    Type getType();

    /**
     * Returns true if the specified position is an ad playing position, false otherwise
     *
     * @param playheadPositionMs The position to checl if it is playing ad or not
     *
     * @return true if the specified position is an ad playing position, false otherwise
     */
    boolean isPlayingAd(long playheadPositionMs);
}
