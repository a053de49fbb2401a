/*
 * Reads a TimedText element's languageCode and type attributes and takes its text content as the
 * url. Any other attribute name goes to processUnexpectedAttribute.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper for <TimedText>.
 */

public class TimedText extends XppBase {
    private String languageCode;
    private String type;
    private String url;

    public TimedText(XmlPullParser xpp) {
        super(xpp);

        // Registers the two attribute names that parse accepts.
        attributeNameList.addAll(Arrays.asList("languageCode", "type"));
    }

    // Getters
    public String getLanguageCode() {
        return languageCode;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if (name.equals("languageCode")) {
                languageCode = value;
            } else if (name.equals("type")) {
                type = value;
            } else {
                // Check for an unexpected attribute name.
                processUnexpectedAttribute(name);
            }
        }

        // Look for element content, i.e. the URL.
        int eventType = getNextTextEvent();
        // The attribute loop has to run before this, because XmlPullParser exposes attributes only
        // while it is positioned on the start tag.
        url = getXppText();

        // The event from getNextTextEvent is passed to finish together with the name "item", not
        // the element's own name.
        finish(eventType,"item");
    }
}
