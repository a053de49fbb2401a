package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models a Tracking element of a VAST TrackingEvents list: the event name, the optional progress
 * offset and the tracking URI.
 */
public class Tracking extends XppBase {
    private String event;
    private String offset;
    private long offsetUs = -1;
    private String text;
    private URI textAsUri;

    /**
     * VAST tracking event types, each the event name in upper snake case.
     */
    public enum Type {
        UNSUPPORTED,
        CREATIVE_VIEW,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        MUTE,
        UNMUTE,
        PAUSE,
        REWIND,
        RESUME,
        FULLSCREEN,
        EXIT_FULLSCREEN,
        EXPAND,
        COLLAPSE,
        ACCEPT_INVITATION,
        ACCEPT_INVITATION_LINEAR,
        CLOSE_LINEAR,
        CLOSE,
        SKIP,
        PROGRESS
    }

    public Tracking(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the event as an enum, e.g. "firstQuartile" gives FIRST_QUARTILE; unknown names give
     * UNSUPPORTED.
     *
     * @return Type.
     */
    public Type getEventAsEnum() {
        Type type = Type.UNSUPPORTED;

        try {
            type = Type.valueOf(Type.class, event.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US));
        } catch (Exception ex) {
            // No processing.
        }

        return type;
    }

    /**
     * Get the progress offset in microseconds.
     *
     * @return Offset, or -1 when there is no time offset.
     */
    public long getOffsetUs() {
        return offsetUs;
    }

    /**
     * Get the tracking URI.
     *
     * @return URI, or null when the text is empty or invalid.
     */
    public URI getTextAsUri() {
        return textAsUri;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("event")) {
                event = attrValue;
            } else if (attrName.equals("offset")) {
                offset = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }
        if (event == null) {
            throwRequiredAttributeException("event");
        }
        validateType("Tracking", getEventAsEnum(), event);
        // A percent offset would come back as the bare number, so only time offsets are read.
        if (offset != null && !offset.endsWith("%")) {
            offsetUs = validateDurationUs("Tracking", "offset", offset);
        }

        int eventType = getNextTextEvent();
        text = getXppText();
        textAsUri = text.isEmpty() ? null : validateUri("Tracking", text);

        finish(eventType, "Tracking");
    }
}
