/*
 * Chooses the timeline implementation from the wrapper's timeline type. Exceptions from the
 * StaticTimeline constructor, which builds its blocks at construction, propagate to the caller.
 */
package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.model.SSAIWrapper;

public final class TimelineFactory {
    // empty constructor to avoid instantiations
    private TimelineFactory() {}

    @NonNull
    public static Timeline create(@NonNull SSAIWrapper ssaiWrapper) throws Exception {
        Timeline.Type type = ssaiWrapper.getTimelineType();
        AbstractTimeline timeline;

        switch (type) {

            case DYNAMIC:
                timeline = new DynamicTimeline(ssaiWrapper);
                break;
            // Any type other than DYNAMIC, including STATIC, builds a StaticTimeline.
            default:
                timeline = new StaticTimeline(ssaiWrapper);
                break;
        }

        return timeline;
    }
}
