package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models an AdParameters XML element from a VAST document.
 */
public class AdParameters extends XppBase {
    private String text;
    private String xmlEncoded;

    /**
     * Construct an AdParameters element.
     *
     * @param parser Parser.
     */
    public AdParameters(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the AdParameters text.
     *
     * @return The text.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the xmlEncoded attribute.  It does not have to be an actual boolean value, so return it as a string.
     *
     * @return The boolean encoded string.
     */
    public String getXmlEncoded() {
        return xmlEncoded;
    }

    /**
     * The xmlEncoded attribute comes first, because moving on to the text leaves the start tag and
     * its attributes behind.
     */
    @Override
    final protected void parse() throws XmlPullParserException {
        // Handle attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("xmlEncoded")) {
                xmlEncoded = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }

        // Next, handle text.
        int event = getNextTextEvent();
        // The event that follows the text is handed to finish rather than read again.
        text = getXppText();

        finish(event, "AdParameters");
    }
}
