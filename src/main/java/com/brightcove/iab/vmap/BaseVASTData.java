package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.VAST;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the VASTData and VASTAdData elements of an AdSource, which both hold one VAST document.
 */
public abstract class BaseVASTData extends XppBase {
    private VAST vast;

    public BaseVASTData(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the VAST document.
     *
     * @return VAST, possibly null.
     */
    public VAST getVAST() {
        return vast;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("VAST")) {
                vast = getElement(elementName, VAST.class, vast);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        finish(event, getElementName());
    }
}
