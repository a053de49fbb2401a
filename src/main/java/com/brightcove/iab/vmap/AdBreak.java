package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.VAST;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models an AdBreak element of a VMAP document: where the break sits in the content and its ads.
 * TrackingEvents and Extensions are skipped.
 */
public class AdBreak extends XppBase {
    private AdSource adSource;
    private String breakType;
    private long durationUs;
    private String timeOffset;
    private long timeOffsetUs;

    public AdBreak(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the AdSource element.
     *
     * @return AdSource, possibly null.
     */
    public AdSource getAdSource() {
        return adSource;
    }

    /**
     * Get the duration in microseconds: VMAP gives none, so it is the sum of the durations of the
     * linear creatives of the break's inline ads.
     *
     * @return Duration.
     */
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Get the time offset in microseconds: 0 for "start", Long.MAX_VALUE for "end", and -1 for the
     * percent and position forms, which are not supported.
     *
     * @return Time offset.
     */
    public long getTimeOffsetUs() {
        return timeOffsetUs;
    }

    private long calculateDurationUs() {
        long sumUs = 0;
        BaseVASTData data = adSource == null ? null
                : adSource.getVASTData() != null ? adSource.getVASTData() : adSource.getVASTAdData();
        VAST vast = data == null ? null : data.getVAST();

        if (vast != null) {
            for (Ad ad : vast.getAdList()) {
                if (ad.getInLine() != null) {
                    for (Creative creative : ad.getInLine().getCreatives()) {
                        if (creative.getLinear() != null && creative.getLinear().getDurationUs() > 0) {
                            sumUs += creative.getLinear().getDurationUs();
                        }
                    }
                }
            }
        }
        return sumUs;
    }

    private long calculateTimeOffsetUs() throws XmlPullParserException {
        if (timeOffset.equals("start")) {
            return 0;
        } else if (timeOffset.equals("end")) {
            return Long.MAX_VALUE;
        }
        // validateDurationUs would return a percentage as the bare number.
        return timeOffset.endsWith("%") ? -1 : validateDurationUs("AdBreak", "timeOffset", timeOffset);
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("timeOffset")) {
                timeOffset = attrValue;
            } else if (attrName.equals("breakType")) {
                breakType = attrValue;
            } else if (!attrName.equals("breakId") && !attrName.equals("repeatAfter")) {
                processUnexpectedAttribute(attrName);
            }
        }

        Map<String, String> requiredAttributeMap = new HashMap<>();
        requiredAttributeMap.put("timeOffset", timeOffset);
        requiredAttributeMap.put("breakType", breakType);
        checkRequiredAttributes(requiredAttributeMap);
        timeOffsetUs = calculateTimeOffsetUs();

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("AdSource")) {
                adSource = getElement(elementName, AdSource.class, adSource);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        durationUs = calculateDurationUs();

        finish(event, "AdBreak");
    }
}
