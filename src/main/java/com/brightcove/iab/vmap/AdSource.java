package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the AdSource element of an AdBreak. Of its choice of children, only the inline VAST ones
 * are kept; AdTagURI and CustomAdData are skipped.
 */
public class AdSource extends XppBase {
    /**
     * The VMAP attributes, which no caller reads.
     */
    private static final List<String> ATTRIBUTE_NAMES = Arrays.asList("id", "allowMultipleAds", "followRedirects");

    private VASTAdData vastAdData;
    private VASTData vastData;

    public AdSource(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the VASTAdData element.
     *
     * @return VASTAdData, possibly null.
     */
    public VASTAdData getVASTAdData() {
        return vastAdData;
    }

    /**
     * Get the VASTData element.
     *
     * @return VASTData, possibly null.
     */
    public VASTData getVASTData() {
        return vastData;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);

            if (!ATTRIBUTE_NAMES.contains(attrName)) {
                processUnexpectedAttribute(attrName);
            }
        }

        registerUnionElements("adSource", "VASTAdData", "VASTData");

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("VASTAdData")) {
                vastAdData = getElementUnion("adSource", elementName, VASTAdData.class);
            } else if (elementName.equals("VASTData")) {
                vastData = getElementUnion("adSource", elementName, VASTData.class);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        finish(event, "AdSource");
    }
}
