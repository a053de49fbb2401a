package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models a Linear element of a Creative: its duration, skip offset, tracking events and clicks.
 * MediaFiles and Icons are skipped.
 */
public class Linear extends XppBase {
    private AdParameters adParameters;
    private String duration;
    private long durationUs = -1;
    private String skipoffset;
    private long skipoffsetAsPosition = -1;
    private List<Tracking> trackingEvents = new ArrayList<>();
    private VideoClicks videoClicks;

    public Linear(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the duration in microseconds.
     *
     * @return Duration, or -1 when absent or unreadable.
     */
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Get the skip offset from the start of the ad, in milliseconds; a percent offset is taken of
     * the duration.
     *
     * @return Offset, or -1 when the ad cannot be skipped.
     */
    public long getSkipoffsetAsPosition() {
        return skipoffsetAsPosition;
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * Get the VideoClicks element.
     *
     * @return VideoClicks, possibly null.
     */
    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("skipoffset")) {
                skipoffset = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("Duration")) {
                duration = getElement(elementName, duration);
            } else if (elementName.equals("TrackingEvents")) {
                processWrappedElementList(elementName, "Tracking", Tracking.class, trackingEvents);
            } else if (elementName.equals("VideoClicks")) {
                videoClicks = getElement(elementName, VideoClicks.class, videoClicks);
            } else if (elementName.equals("AdParameters")) {
                adParameters = getElement(elementName, AdParameters.class, adParameters);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        if (duration != null) {
            durationUs = validateDurationUs("Linear", "Duration", duration);
        }
        // The skip offset needs the duration when it is a percentage, which validateDurationUs
        // returns as the bare number.
        if (skipoffset != null) {
            long offsetUs = validateDurationUs("Linear", "skipoffset", skipoffset);
            if (skipoffset.endsWith("%")) {
                offsetUs = offsetUs < 0 || durationUs < 0 ? -1 : durationUs * offsetUs / 100;
            }
            skipoffsetAsPosition = offsetUs < 0 ? -1 : offsetUs / MILLIS_IN_MICROSECONDS;
        }

        finish(event, "Linear");
    }
}
