package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a HTMLResource element of a Companion.
 */
public class HTMLResource extends BaseResource {

    public HTMLResource(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "HTMLResource";
    }
}
