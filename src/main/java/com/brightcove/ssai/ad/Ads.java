/*
 * Factory for ads that also supplies one shared invalid ad as a sentinel. AdMapper returns the
 * sentinel for ads it cannot use, and AdBreakMapper tests each result with isValid before adding
 * it to a break. Valid ads are BaseAd instances built from an id, a title, a creative, ad-level
 * tracking events and the raw ad.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

public class Ads {

    /**
     * Single sentinel instance; isValid compares by identity, so only this object counts as
     * invalid.
     */
    private static final Ad INVALID_AD = new InvalidAd();

    private Ads() {
        // do not allow instantiation
    }

    /**
     * T is the raw ad type and T2 the creative's raw type; they are not tied together here.
     */
    public static <T, T2> Ad create(@NonNull String id, @NonNull String title,
            @NonNull Creative<? extends T2> creative,
            @NonNull Multimap<Ad.TrackingType, TrackingEvent> adTrackingMultimap,
            @NonNull T rawAd) {

        return new BaseAd<>(id, title, creative, adTrackingMultimap, rawAd);
    }

    public static Ad invalid() {
        return INVALID_AD;
    }

    /**
     * A null ad counts as valid, since only the sentinel fails the check.
     */
    public static boolean isValid(Ad ad) {
        return ad != INVALID_AD;
    }

    /**
     * Position, duration, id, title, raw ad and raw creative getters throw
     * UnsupportedOperationException, so callers must check isValid before using them. The other
     * getters return harmless values: empty lists, null, zero companions, false, and a skip offset
     * of -1.
     */
    private static final class InvalidAd implements Ad {

        @Override
        public long getAbsoluteEndPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getAbsoluteStartPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getCompanionCount() {
            return 0;
        }

        @Nullable
        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @NonNull
        @Override
        public List<TrackingEvent> getCreativeTrackingEvents(
                @NonNull com.brightcove.ssai.ad.TrackingType creativeTrackingType, @NonNull Ad.Type adType) {
            return Collections.emptyList();
        }

        @Override
        public long getDuration() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public String getId() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public Object getRawAd() {
            throw new UnsupportedOperationException();
        }

        @Nullable
        @Override
        public Object getRawCompanion() {
            return null;
        }

        @NonNull
        @Override
        public Object getRawCreative() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getSkipOffset() {
            return -1;
        }

        @NonNull
        @Override
        public String getTitle() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public List<TrackingEvent> getTrackingEvents(TrackingType type) {
            return Collections.emptyList();
        }

        @Override
        public boolean hasCompanions() {
            return false;
        }

        @Override
        public boolean isLinear() {
            return false;
        }
    }
}
