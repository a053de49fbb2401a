/*
 * Reads the children of a VideoClicks element in one pass. ClickThrough is kept in a single field,
 * while ClickTracking and CustomClick elements are appended to their lists in document order. Any
 * other child goes to processUnexpectedElement.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the VideoClicks element of a Linear creative.
 */
public class VideoClicks extends XppBase {
    private ClickThrough clickThrough;
    /**
     * Both lists start empty, so their getters never return null, even when no such children
     * appear.
     */
    private List<ClickTracking> clickTrackingList = new ArrayList<>();
    private List<CustomClick> customClickList = new ArrayList<>();

    public VideoClicks(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the click-through.
     *
     * @return ClickThrough, or null when absent.
     */
    public ClickThrough getClickThrough() {
        return clickThrough;
    }

    public List<ClickTracking> getClickTrackingList() {
        return clickTrackingList;
    }

    public List<CustomClick> getCustomClick() {
        return customClickList;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Children are read while the next element event is a start tag; the first event that is
        // not a start tag ends the loop and is handed to finish with the element name.
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("ClickThrough")) {
                clickThrough = getElement(elementName, ClickThrough.class, clickThrough);
            } else if (elementName.equals("ClickTracking")) {
                processInlineElementList(elementName, ClickTracking.class, clickTrackingList);
            } else if (elementName.equals("CustomClick")) {
                processInlineElementList(elementName, CustomClick.class, customClickList);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        finish(event, "VideoClicks");
    }
}
