package com.brightcove.iab.vast;

import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models an InLine element of a VAST Ad: the BaseAd children plus the ad title.
 */
public class InLine extends BaseAd {
    /**
     * InLine-only children that no caller reads; they are skipped.
     */
    private static final List<String> SKIPPED_ELEMENTS = Arrays.asList("Description", "Advertiser",
            "Pricing", "Survey", "AdServingId", "Category", "ViewableImpression", "AdVerifications", "Expires");

    private String adTitle;

    public InLine(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the ad title.
     *
     * @return Title, possibly null.
     */
    public String getAdTitle() {
        return adTitle;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // VAST defines no attributes for InLine.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            processUnexpectedAttribute(xpp.getAttributeName(index));
        }

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("AdTitle")) {
                adTitle = getElement(elementName, adTitle);
            } else if (SKIPPED_ELEMENTS.contains(elementName)) {
                processUnexpectedElement(elementName);
            } else {
                parse("InLine");
            }

            event = getNextElementEvent();
        }

        finish(event, "InLine");
    }
}
