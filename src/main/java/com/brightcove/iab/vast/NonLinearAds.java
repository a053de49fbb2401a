package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the NonLinearAds element of a Creative. Only its presence is used, so its NonLinear and
 * TrackingEvents children are skipped.
 */
public class NonLinearAds extends XppBase {

    public NonLinearAds(XmlPullParser parser) {
        super(parser);
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            processUnexpectedElement(xpp.getName());
            event = getNextElementEvent();
        }

        finish(event, "NonLinearAds");
    }
}
