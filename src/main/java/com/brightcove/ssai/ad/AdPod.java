/*
 * Holds an ordered run of ad breaks together with a start position relative to the content. Breaks
 * are appended at the end. The pod's absolute start, end and duration are read from the first and
 * last break, so breaks must be added in timeline order. Lookups by offset find the covering break
 * and then the covering ad inside it.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

public class AdPod {
    /**
     * Insertion order stands for timeline order; start and end are taken from its two ends.
     */
    private final Deque<AdBreak> mAdBreakList;
    private long mRelativeStartPosition;

    private AdPod(long relativeStartPosition, Deque<AdBreak> adBreakStack) {
        mRelativeStartPosition = relativeStartPosition;
        mAdBreakList = adBreakStack;
    }

    public static AdPod create(long relativeStartPosition) {
        return new AdPod(relativeStartPosition, new ArrayDeque<AdBreak>());
    }

    public static AdPod create(long relativeStartPosition,
            @NonNull Deque<AdBreak> adBreakList) {
        // Copies the given deque, so later changes to it do not affect the pod.
        return new AdPod(relativeStartPosition, new ArrayDeque<AdBreak>(adBreakList));
    }

    public void addAdBreak(AdBreak adBreak) {
        mAdBreakList.addLast(adBreak);
    }

    /**
     * Returns absolute end position.
     *
     * @return absolute end position.
     */
    public long getAbsoluteEndPosition() {
        // Returns -1 when no break has been added.
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition();
    }

    /**
     * Returns absolute start position.
     *
     * @return absolute start position.
     */
    public long getAbsoluteStartPosition() {
        // Returns -1 when no break has been added.
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    @Nullable
    public Ad<?> getAdAt(long offset) {
        // Returns null when no break covers the offset, or when the covering break has no ad at
        // it.
        AdBreak adBreak = getAdBreakAt(offset);
        return adBreak != null ? adBreak.getAdAt(offset) : null;
    }

    @Nullable
    public AdBreak getAdBreakAt(long offset) {
        AdBreak adBreak = null;
        // Bounds are inclusive and the last matching break wins, matching AdBreak.getAdAt.
        for (AdBreak b : mAdBreakList) {
            if (offset >= b.getAbsoluteStartPosition() && offset <= b.getAbsoluteEndPosition()) {
                adBreak = b;
            }
        }
        return adBreak;
    }

    public Collection<AdBreak> getAdBreakList() {
        return Collections.unmodifiableCollection(mAdBreakList);
    }

    /**
     * Spans from the first start to the last end, so any gaps between breaks count: breaks at 0–30
     * and 100–130 give 130, not 60. Returns -1 when empty.
     */
    public long getDuration() {
        return mAdBreakList.isEmpty() ? -1 :
                       mAdBreakList.peekLast().getAbsoluteEndPosition() -
                               mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    /**
     * Stored as given and not derived from the breaks.
     */
    public long getRelativeStartPosition() {
        return mRelativeStartPosition;
    }
}
