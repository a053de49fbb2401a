/*
 * Reads a TimedTextURL element's languageCode and type attributes and takes its text content as
 * the url. It sends any other attribute name to processUnexpectedAttribute and ends by calling
 * finish under the name "timedTextURL".
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper for <TimedTextURL>.
 */
public class TimedTextURL extends XppBase {
    private String languageCode;
    private String type;
    /**
     * Null until parse runs; after that it holds the text that getXppText returns.
     */
    private String url;

    public TimedTextURL(XmlPullParser xpp) {
        super(xpp);

        // Only languageCode is registered here, although parse below also stores a type attribute.
        attributeNameList.addAll(Arrays.asList("languageCode"));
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
        int nextEvent = getNextTextEvent();
        // The attributes are read before the text scan, since XmlPullParser exposes them only
        // while it is positioned on the start tag.
        url = getXppText();

        finish(nextEvent,"timedTextURL");
    }
}
