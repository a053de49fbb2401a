package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models a IFrameResource element of a Companion.
 */
public class IFrameResource extends BaseResource {

    public IFrameResource(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "IFrameResource";
    }
}
