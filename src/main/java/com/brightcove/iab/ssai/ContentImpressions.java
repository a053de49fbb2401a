/*
 * Collects the Impression children of a ContentImpressions element into a list of
 * UnicornImpression objects, each parsed through processInlineElementList, and sends any other
 * child name to processUnexpectedElement.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper for <ContentImpressions>.
 */
public class ContentImpressions extends XppBase {
    private List<UnicornImpression> impressionList = new ArrayList<>();

    public ContentImpressions(XmlPullParser xpp) {
        super(xpp);
    }

    // Getters
    public List<UnicornImpression> getImpressionList() {
        return impressionList;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        // The loop stops at the first event that is not a start tag and passes that event to
        // finish. An element with no children leaves the list empty.
        int eventType;
        for (eventType = getNextElementEvent(); eventType == XmlPullParser.START_TAG;
             eventType = getNextElementEvent()) {

            String name = xpp.getName();
            if (name.equals("Impression")) {
                processInlineElementList(name, UnicornImpression.class, impressionList);
            } else {
                // Check for unexpected element.
                processUnexpectedElement(name);
            }
        }

        finish(eventType,"contentImpressions");
    }
}
