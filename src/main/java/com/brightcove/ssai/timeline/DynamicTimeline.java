/*
 * Reports zero content and total length, no ad markers and an empty block list, so the inherited
 * queries find no block: positions map to 0, no position counts as an ad, and
 * getAbsolutePlayheadPosition returns -1.
 */
package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

class DynamicTimeline extends AbstractTimeline {

    /**
     * Class Contructor
     */
    DynamicTimeline(@NonNull SSAIWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @NonNull
    @Override
    public List<Long> getAdMarkerPositions() {
        return new ArrayList<>();
    }

    @Override
    List<TimelineBlock> getBlockList() {
        return new ArrayList<>();
    }

    @Override
    public long getTotalLength() {
        return 0L;
    }
}
