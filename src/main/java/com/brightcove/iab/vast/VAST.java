package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the VAST root element: its ads and, when there are none, an error URI.
 */
public class VAST extends XppBase {
    private List<Ad> adList = new ArrayList<>();
    private String error;
    private String version;

    public VAST(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the ads in document order. The list is never null and may be sorted in place.
     *
     * @return Ads.
     */
    public List<Ad> getAdList() {
        return adList;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("version")) {
                version = attrValue;
            } else if (!attrName.equals("noNamespaceSchemaLocation")) {
                processUnexpectedAttribute(attrName);
            }
        }
        if (version == null) {
            throwRequiredAttributeException("version");
        }

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("Ad")) {
                processInlineElementList(elementName, Ad.class, adList);
            } else if (elementName.equals("Error")) {
                error = getElement(elementName, error);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        finish(event, "VAST");
    }
}
