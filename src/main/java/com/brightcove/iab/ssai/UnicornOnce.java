/*
 * Handles the SSAI extension element named "unicornOnce" by reusing BrightcoveSSAI, with only the
 * extension name overridden.
 */
package com.brightcove.iab.ssai;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;unicornOnce&gt; SSAI extension element.
 */
public class UnicornOnce extends BrightcoveSSAI {

    public UnicornOnce(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getExtensionName() {
        return "unicornOnce";
    }
}
