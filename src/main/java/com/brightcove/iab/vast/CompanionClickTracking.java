package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a CompanionClickTracking element of a VAST document.
 */
public class CompanionClickTracking extends BaseClick {

    public CompanionClickTracking(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "CompanionClickTracking";
    }
}
