package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a StaticResource element of a Companion.
 */
public class StaticResource extends BaseResource {

    public StaticResource(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "StaticResource";
    }
}
