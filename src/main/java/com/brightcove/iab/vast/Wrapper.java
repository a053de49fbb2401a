package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models a Wrapper element of a VAST Ad: the BaseAd children plus the URI of the wrapped VAST.
 */
public class Wrapper extends BaseAd {
    private String vastAdTagUri;

    public Wrapper(XmlPullParser parser) {
        super(parser);
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // The VAST 4 attributes (followAdditionalWrappers, allowMultipleAds, fallbackOnNoAd) are
        // not used.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            processUnexpectedAttribute(xpp.getAttributeName(index));
        }

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("VASTAdTagURI")) {
                vastAdTagUri = getElement(elementName, vastAdTagUri);
            } else if (elementName.equals("AdSystem") || elementName.equals("Error")
                    || elementName.equals("Impression") || elementName.equals("Creatives")
                    || elementName.equals("Extensions")) {
                parse("Wrapper");
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        finish(event, "Wrapper");
    }
}
