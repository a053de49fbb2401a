package com.brightcove.iab.vmap;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the VMAP root element: its ad breaks and extensions.
 */
public class VMAP extends XppBase {
    private List<AdBreak> adBreakList = new ArrayList<>();
    private Extensions extensions;
    private String version;

    public VMAP(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Parses a whole VMAP document.
     *
     * @param xml The document text.
     * @throws XmlPullParserException If the document is not well formed or is not a valid VMAP.
     */
    public VMAP(String xml) throws XmlPullParserException {
        super(getParser(xml));
        if (getNextElementEvent() != XmlPullParser.START_TAG || !xpp.getName().equals("VMAP")) {
            throwRequiredElementException("VMAP");
        }
        parse();
    }

    /**
     * Get the ad breaks in document order. The list is never null and may be sorted in place.
     *
     * @return Ad breaks.
     */
    public List<AdBreak> getAdBreakList() {
        return adBreakList;
    }

    /**
     * Get the Extensions element.
     *
     * @return Extensions, possibly null.
     */
    public Extensions getExtensions() {
        return extensions;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("version")) {
                version = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }
        if (version == null) {
            throwRequiredAttributeException("version");
        }

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("AdBreak")) {
                processInlineElementList(elementName, AdBreak.class, adBreakList);
            } else if (elementName.equals("Extensions")) {
                extensions = getElement(elementName, Extensions.class, extensions);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        finish(event, "VMAP");
    }
}
