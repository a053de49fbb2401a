/*
 * Converts the VAST creatives of one ad payload into a single Creative, given the payload's start
 * position on the timeline. apply finds the linear creative first and maps it, clipping its end to
 * the payload length fixed at construction. Only after that does it map the companions, which copy
 * the linear's start, end and skip offset. Along the way, tracking events and clicks are converted
 * into this package's models. A payload without a linear creative yields the UNSUPPORTED
 * placeholder and no companions.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iab.vast.BaseClick;
import com.brightcove.iab.vast.ClickTracking;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.CompanionAds;
import com.brightcove.iab.vast.CompanionClickTracking;
import com.brightcove.iab.vast.CustomClick;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used as a Function2 whose first argument is the payload's VAST creatives and whose second is the
 * payload's absolute start position, in the same units as the mapped durations.
 */
class CreativeMapper implements Function2<List<com.brightcove.iab.vast.Creative>, Long, Creative> {

    private final static String TAG = CreativeMapper.class.getSimpleName();
    /**
     * Upper bound for a linear creative's absolute end position. An ad whose declared duration
     * runs past the payload is cut at this value.
     */
    private final long mPayloadLength;

    CreativeMapper(long payloadLength) {
        mPayloadLength = payloadLength;
    }

    @Nullable
    private CompanionAds findCompanionAds(@NonNull List<com.brightcove.iab.vast.Creative> creatives) {
        // The loop never breaks, so if several COMPANION_ADS creatives are present the last one
        // wins. The result is null when there are none.
        CompanionAds companionAds = null;
        for (com.brightcove.iab.vast.Creative creative : creatives) {
            if (creative.getType() == com.brightcove.iab.vast.Creative.Type.COMPANION_ADS) {
                companionAds = creative.getCompanionAds();
            }
        }
        return companionAds;
    }

    @Nullable
    private Linear findLinearCreative(@NonNull List<com.brightcove.iab.vast.Creative> creatives) {
        // As with companions, the last LINEAR creative in the list wins, and null means the
        // payload has no linear ad.
        Linear linear = null;
        for (com.brightcove.iab.vast.Creative creative : creatives) {
            if (creative.getType() == com.brightcove.iab.vast.Creative.Type.LINEAR) {
                linear = creative.getLinear();
            }
        }
        return linear;
    }

    @NonNull
    private Click mapClick(@NonNull Click.Type clickType, @NonNull BaseClick iabClick) {
        // Keeps the VAST click's id and URI and tags it with the given click role.
        return new ClickBase(clickType, iabClick.getId(), iabClick.getTextAsUri());
    }

    /**
     * Precondition: the companion has a static resource, because its URI is read unguarded.
     * mapCompanionAds only calls this for companions that pass that check.
     */
    private CreativeType mapCompanion(@NonNull Companion iabCompanion,
                                              long payloadSkipOffset,
                                              long absoluteStartPosition,
                                              long absoluteEndPosition) {

        // companions take their skip offset from the linear creative of the payload
        return CreativeTypes.createCompanion(absoluteStartPosition,
                absoluteEndPosition,
                payloadSkipOffset,
                iabCompanion.getStaticResource().getTextAsUri(),
                mapTrackingEvents(iabCompanion.getTrackingEvents()),
                mapCompanionClicks(iabCompanion),
                iabCompanion);
    }

    @NonNull
    private List<CreativeType<?>> mapCompanionAds(@NonNull CompanionAds companionAds,
                                                      @NonNull CreativeType ssaiLinearCreative) {
        List<Companion> companionList = companionAds.getCompanionList();
        // The shared immutable empty list is returned when the VAST companion list is null or
        // empty, so callers must not add to the result.
        List<CreativeType<?>> creativeCompanionList = Collections.emptyList();
        if (companionList != null && !companionList.isEmpty()) {
            creativeCompanionList = new ArrayList<>();

            for (Companion iabCompanion : companionList) {
                // Companions without a static resource are skipped, so the result can be shorter
                // than the input or even an empty ArrayList.
                if (iabCompanion.getStaticResource() != null) {
                    creativeCompanionList.add(mapCompanion(iabCompanion,
                            ssaiLinearCreative.getSkipOffset(),
                            ssaiLinearCreative.getAbsoluteStartPosition(),
                            ssaiLinearCreative.getAbsoluteEndPosition()));
                }
            }
        }
        return creativeCompanionList;
    }

    @Nullable
    private CreativeClicks mapCompanionClicks(@NonNull Companion iabCompanion) {
        CreativeClicks creativeClicks = null;
        // The click-through URI gates the whole result: without it, tracking clicks are ignored
        // too and the companion gets null clicks.
        URI uri = iabCompanion.getCompanionClickThroughAsUri();

        if (uri != null) {
            // The click-through is built with a null id, because only the URI is read from the
            // companion here.
            com.brightcove.ssai.ad.Click creativeClickThrough = new ClickBase(Click.Type.CLICK_THROUGH, null, uri);

            List<com.brightcove.ssai.ad.Click> creativeClickTrackingList = new ArrayList<>();

            for (CompanionClickTracking companionClickTracking : iabCompanion.getCompanionClickTrackingList()) {
                // Null entries in the tracking list are skipped rather than mapped.
                if (companionClickTracking != null) {

                    creativeClickTrackingList.add(mapClick(Click.Type.CLICK_TRACKING, companionClickTracking));
                }
            }
            creativeClicks = CreativeClicks.createCompanionClicks(creativeClickThrough, creativeClickTrackingList);
        }
        return creativeClicks;
    }

    private CreativeType mapLinear(Linear iabLinear, long absoluteStartPosition) {
        // The VAST duration is held in microseconds, and integer division by
        // Timeline.MILLISECONDS_IN_MICROS truncates any fraction.
        long duration = iabLinear.getDurationUs() / Timeline.MILLISECONDS_IN_MICROS;
        // The skip offset is taken as given and is not clipped to the payload.
        long skipOffset = iabLinear.getSkipoffsetAsPosition();
        CreativeClicks creativeClicks = mapVideoClicks(iabLinear.getVideoClicks());
        long endPosition = absoluteStartPosition + duration;
        // Example: start 20000, duration 15000 and payload length 30000 give endPosition 35000,
        // which is above the limit, so the absolute end becomes 30000.
        long absoluteEndPosition = endPosition > mPayloadLength ? mPayloadLength : endPosition;
        return CreativeTypes.createLinear(absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                mapTrackingEvents(iabLinear.getTrackingEvents()),
                creativeClicks,
                iabLinear);
    }

    @NonNull
    private Multimap<TrackingType, TrackingEvent> mapTrackingEvents(@NonNull List<Tracking> iabTrackingEvents) {
        // A multimap lets several events share one tracking type, such as multiple START URLs.
        Multimap<TrackingType, TrackingEvent> eventMap = new Multimap<>();

        for (Tracking iabTrackingEvent : iabTrackingEvents) {
            TrackingType creativeTrackingType = mapTrackingType(iabTrackingEvent.getEventAsEnum());

            // Events without a URI are dropped whatever their type.
            if (iabTrackingEvent.getTextAsUri() != null) {
                if (creativeTrackingType == TrackingType.PROGRESS) {
                    // only time offsets are mapped; progress events without one are dropped
                    if (iabTrackingEvent.getOffsetUs() != -1) {
                        eventMap.put(creativeTrackingType,
                                TrackingEvent.create(iabTrackingEvent.getTextAsUri(),
                                        iabTrackingEvent.getOffsetUs() / Timeline.MILLISECONDS_IN_MICROS,
                                        iabTrackingEvent));
                    }
                } else {
                    // Non-progress events are stored without an offset.
                    eventMap.put(creativeTrackingType,
                            TrackingEvent.create(iabTrackingEvent.getTextAsUri(),
                                    iabTrackingEvent));
                }
            }
        }
        return eventMap;
    }

    private TrackingType mapTrackingType(Tracking.Type iabTrackingType) {
        // Each VAST type listed maps to the same-named TrackingType. Any other constant falls to
        // UNSUPPORTED, and mapTrackingEvents still stores such events under UNSUPPORTED when they
        // carry a URI.
        switch (iabTrackingType) {
            case UNSUPPORTED:
                return TrackingType.UNSUPPORTED;
            case CREATIVE_VIEW:
                return TrackingType.CREATIVE_VIEW;
            case START:
                return TrackingType.START;
            case FIRST_QUARTILE:
                return TrackingType.FIRST_QUARTILE;
            case MIDPOINT:
                return TrackingType.MIDPOINT;
            case THIRD_QUARTILE:
                return TrackingType.THIRD_QUARTILE;
            case COMPLETE:
                return TrackingType.COMPLETE;
            case PROGRESS:
                return TrackingType.PROGRESS;
            case PAUSE:
                return TrackingType.PAUSE;
            case RESUME:
                return TrackingType.RESUME;
            case SKIP:
                return TrackingType.SKIP;
            default:
                return TrackingType.UNSUPPORTED;
        }
    }

    @Nullable
    private CreativeClicks mapVideoClicks(@Nullable VideoClicks iabVideoClicks) {
        CreativeClicks creativeClicks = null;
        // Both a VideoClicks block and a click-through are required. Without either, tracking and
        // custom clicks are discarded and null is returned.
        if (iabVideoClicks != null && iabVideoClicks.getClickThrough() != null) {
            com.brightcove.ssai.ad.Click creativeClickThrough = mapClick(Click.Type.CLICK_THROUGH, iabVideoClicks.getClickThrough());

            List<com.brightcove.ssai.ad.Click> creativeClickTracking = new ArrayList<>();
            for (ClickTracking iabClickTracking : iabVideoClicks.getClickTrackingList()) {
                if (iabClickTracking != null) {
                    creativeClickTracking.add(mapClick(Click.Type.CLICK_TRACKING, iabClickTracking));
                }
            }
            // Custom clicks are collected like tracking clicks, skipping null entries, and the
            // list can end up empty.
            List<com.brightcove.ssai.ad.Click> creativeCustomClick = new ArrayList<>();
            for (CustomClick iabCustomClick : iabVideoClicks.getCustomClick()) {
                if (iabCustomClick != null) {
                    creativeCustomClick.add(mapClick(Click.Type.CUSTOM_CLICK, iabCustomClick));
                }
            }
            creativeClicks = CreativeClicks.createVideoClicks(creativeClickThrough, creativeClickTracking, creativeCustomClick);
        }
        return creativeClicks;
    }

    @Override
    @NonNull
    public Creative apply(@NonNull List<com.brightcove.iab.vast.Creative> iabCreatives,
                          @NonNull Long absoluteStartPosition) {

        com.brightcove.iab.vast.Linear iabLinear = findLinearCreative(iabCreatives);
        CreativeType creativeLinear;
        // A payload with no linear creative maps to the shared UNSUPPORTED placeholder rather than
        // null.
        if (iabLinear == null) {
            creativeLinear = CreativeType.UNSUPPORTED;
        } else {
            creativeLinear = mapLinear(iabLinear, absoluteStartPosition);
        }

        List<CreativeType<?>> creativeCompanionList = Collections.emptyList();
        // Identity comparison with the placeholder works because it is a single shared instance.
        // Companions need a real linear creative, since they copy its positions and skip offset.
        if (creativeLinear != CreativeType.UNSUPPORTED) {
            CompanionAds iabCompanionAds = findCompanionAds(iabCreatives);
            if (iabCompanionAds != null) {
                creativeCompanionList = mapCompanionAds(iabCompanionAds, creativeLinear);
            }
        }

        // The companion list is the immutable empty list unless companions were mapped.
        return Creatives.create(creativeLinear, creativeCompanionList);
    }
}
