package com.brightcove.iab.vmap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models the VASTData element of an AdSource.
 */
public class VASTData extends BaseVASTData {

    public VASTData(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "VASTData";
    }
}
