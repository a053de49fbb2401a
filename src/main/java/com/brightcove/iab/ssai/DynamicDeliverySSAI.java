/*
 * Handles the SSAI extension element named "Brightcove" by reusing BrightcoveSSAI, with only the
 * extension name overridden.
 */
package com.brightcove.iab.ssai;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;Brightcove&gt; SSAI extension element.
 */
public class DynamicDeliverySSAI extends BrightcoveSSAI {

    public DynamicDeliverySSAI(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getExtensionName() {
        return "Brightcove";
    }
}
