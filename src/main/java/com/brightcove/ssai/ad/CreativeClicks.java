/*
 * Groups the click data of one creative: a click-through, a list of click-tracking entries, and a
 * list of custom clicks. The two factories fix the ad type, LINEAR for video clicks and COMPANION
 * for companion clicks. Companion clicks never carry custom clicks.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreativeClicks {
    private final Ad.Type mAdType;
    private final Click mClickThrough;
    private final List<Click> mClickTrackingList;
    private final List<Click> mCustomClickList;

    private CreativeClicks(@NonNull Ad.Type adType, @NonNull Click clickThrough,
            @NonNull List<Click> clickTrackingList,
            @NonNull List<Click> customClickList) {
        this.mAdType = adType;
        this.mClickThrough = clickThrough;
        // Both lists are copied at construction, so later changes to the caller's lists do not
        // show here.
        this.mClickTrackingList = new ArrayList<>(clickTrackingList);
        this.mCustomClickList = new ArrayList<>(customClickList);
    }

    /**
     * Custom clicks are always empty for companions.
     */
    static CreativeClicks createCompanionClicks(@NonNull Click companionClickThrough,
            @NonNull List<Click> clickTrackingList) {
        return new CreativeClicks(Ad.Type.COMPANION, companionClickThrough, clickTrackingList,
                Collections.<Click>emptyList());
    }

    static CreativeClicks createVideoClicks(@NonNull Click videoClick,
            @NonNull List<Click> clickTrackingList,
            @NonNull List<Click> customClicks) {
        return new CreativeClicks(Ad.Type.LINEAR, videoClick, clickTrackingList, customClicks);
    }

    @NonNull
    public Ad.Type getAdType() {
        return mAdType;
    }

    @NonNull
    public Click getClickThrough() {
        return mClickThrough;
    }

    @NonNull
    public List<Click> getClickTrackingList() {
        // Returns a read-only view of the internal copy; attempts to modify it throw.
        return Collections.unmodifiableList(mClickTrackingList);
    }

    @NonNull
    public List<Click> getCustomClickList() {
        return Collections.unmodifiableList(mCustomClickList);
    }
}
