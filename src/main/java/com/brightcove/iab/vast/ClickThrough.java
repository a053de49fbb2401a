package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a ClickThrough element of a VAST document.
 */
public class ClickThrough extends BaseClick {

    public ClickThrough(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "ClickThrough";
    }
}
