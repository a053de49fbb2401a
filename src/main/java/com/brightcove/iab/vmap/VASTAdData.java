package com.brightcove.iab.vmap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Models the VASTAdData element of an AdSource.
 */
public class VASTAdData extends BaseVASTData {

    public VASTAdData(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected String getElementName() {
        return "VASTAdData";
    }
}
