package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the ClickThrough and ClickTracking elements which have a common structure.
 */
public abstract class BaseClick extends XppBase {
    protected String id;
    protected String text;
    protected URI textAsUri;

    public BaseClick(XmlPullParser parser) {
        super(parser);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Get the text as a URI if it is a valid one.
     *
     * @return URI.
     */
    public URI getTextAsUri() {
        return textAsUri;
    }

    /**
     * Parse the id attribute and the text of the element.
     *
     * @throws XmlPullParserException Parsing error
     */
    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("id")) {
                id = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }

        int event = getNextTextEvent();
        text = getXppText();
        // Empty text leaves textAsUri null without calling validateUri, so an empty element yields
        // no URI.
        textAsUri = text.isEmpty() ? null : validateUri(getElementName(), text);

        finish(event, getElementName());
    }
}
