package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a ClickTracking element of a VAST document.
 */
public class ClickTracking extends BaseClick {

    public ClickTracking(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "ClickTracking";
    }
}
