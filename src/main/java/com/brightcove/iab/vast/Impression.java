package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models an Impression element of a VAST document: an optional id and a tracking URI, which is
 * null when the element is empty.
 */
public class Impression extends BaseClick {

    public Impression(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "Impression";
    }
}
