/*
 * Groups ads that play back to back within one break and records the break's absolute start and
 * end on the stream timeline. Instances come either from a ready collection of ads or from a
 * mapper function such as AdBreakMapper, which turns a parsed VMAP break plus a timeline offset
 * into an AdBreak. Lookups by offset scan the ads in insertion order.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.functional.Function2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

public class AdBreak {

    private long mEndPosition;
    @NonNull
    private Deque<Ad> mAds;
    private long mStartPosition;

    private AdBreak(long startPosition, long endPosition, @NonNull Deque<Ad> ads) {
        mStartPosition = startPosition;
        mEndPosition = endPosition;
        mAds = ads;
    }

    public static AdBreak create(long startPosition, long endPosition, @NonNull Collection<Ad> ads) {
        return new AdBreak(startPosition, endPosition, new ArrayDeque<Ad>(ads));
    }

    /**
     * Lets the caller hand in the conversion, so the mapper decides positions and content; any
     * exception the mapper throws passes straight through.
     */
    public static <T> AdBreak create(Long offset, @NonNull T type,
            @NonNull Function2<T, Long, AdBreak> mapper) throws Exception {
        return mapper.apply(type, offset);
    }

    public long getAbsoluteEndPosition() {
        return mEndPosition;
    }

    public long getAbsoluteStartPosition() {
        return mStartPosition;
    }

    /**
     * Bounds are inclusive and the loop keeps the last match, so on a shared boundary the later ad
     * wins: with ads at 0–10 and 10–20, offset 10 returns the second. Returns null when no ad
     * covers the offset.
     */
    @Nullable
    public Ad<?> getAdAt(long offset) {
        Ad<?> foundAd = null;
        for (Ad<?> ad : mAds) {
            if (offset >= ad.getAbsoluteStartPosition() && offset <= ad.getAbsoluteEndPosition()) {
                foundAd = ad;
            }
        }
        return foundAd;
    }

    @NonNull
    public Collection<Ad> getAds() {
        return Collections.unmodifiableCollection(mAds);
    }

    /**
     * For example, a break from 35000 to 50000 gives 15000.
     */
    public long getDuration() {
        return mEndPosition - mStartPosition;
    }
}
