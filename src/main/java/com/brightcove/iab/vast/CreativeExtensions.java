/*
 * Collects each CreativeExtension child into a list that starts empty. Children with any other
 * name go to processUnexpectedElement, and the loop continues. The loop ends at the first event
 * that is not START_TAG, and that event is passed to finish.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreativeExtensions extends XppBase
{
    List<CreativeExtension> creativeExtensions = new ArrayList<>();

    public CreativeExtensions(XmlPullParser parser)
    {
        super(parser);
    }

    public List<CreativeExtension> getCreativeExtensions()
    {
        return creativeExtensions;
    }

    @Override
    protected void parse() throws XmlPullParserException
    {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String parsedElementName = xpp.getName();

            if (parsedElementName.equals("CreativeExtension")) {
                processInlineElementList("CreativeExtension", CreativeExtension.class, creativeExtensions);
            } else {
                processUnexpectedElement(parsedElementName);
            }

            event = getNextElementEvent();
        }

        finish(event, "CreativeExtensions");
    }
}
