package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a CustomClick element of a VAST document.
 */
public class CustomClick extends BaseClick {

    public CustomClick(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "CustomClick";
    }
}
