package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.player.util.functional.Function2;

import java.util.List;

/**
 * Static factory for Creative instances; not instantiable.
 */
class Creatives {

    private Creatives() {
    }

    /**
     * Creates a Creative model by applying a mapping function to a payload.
     *
     * @param absoluteStartPosition the position of payload from beginning of timeline
     * @param iabCreatives a payload of type <T> that is mapped into the Creative
     * @param map a function transforming the payload and start position into a Creative
     * @return the mapped Creative
     */
    @NonNull
    static <T> Creative create(long absoluteStartPosition,
                               @NonNull List<T> iabCreatives,
                               @NonNull Function2<List<T>, Long, Creative> map)
            throws Exception {
        // Any exception thrown by the mapping function reaches the caller unchanged.
        return map.apply(iabCreatives, absoluteStartPosition);
    }

    /**
     * Pairs a linear creative, which may be UNSUPPORTED, with its companion list. The list is
     * passed on as given.
     */
    static Creative<?> create(@NonNull CreativeType<?> creativeLinear,
                              @NonNull List<CreativeType<?>> creativeCompanions) {
        return new CreativeBase<>(creativeLinear, creativeCompanions);
    }
}
