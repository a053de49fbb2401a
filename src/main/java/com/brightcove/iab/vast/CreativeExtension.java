/*
 * Parses a CreativeExtension element whose children can be any XML. Each child becomes a
 * VASTElement holding its name, its attribute map and its content. That content is either a text
 * string or a list of nested VASTElements. processNestedElement and getContent call each other
 * once per level of nesting. After the direct children are collected, findLegacyProperties scans
 * them for two known names and copies their content as strings.
 */
package com.brightcove.iab.vast;

import android.util.Log;

import androidx.annotation.NonNull;

import com.brightcove.iab.impl.XppBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models a CreativeExtension element from a VAST document.
 * <p>
 * The content of the element can be anything, so its child elements are parsed defensively,
 * including nested ones, into {@link VASTElement} instances.
 * </p>
 */
public class CreativeExtension extends XppBase
{
    private static final String TAG = CreativeExtension.class.getSimpleName();

    // Legacy properties taken from known child elements.
    String BrightcoveForeignKey;
    String WrapperIDs;

    List<VASTElement> vastElementList = new ArrayList<>();

    public CreativeExtension(XmlPullParser parser)
    {
        super(parser);
    }

    /**
     * Runs only after vastElementList holds every direct child. If a known name appears more than
     * once, the last one wins. Any other name only logs a warning.
     */
    private void findLegacyProperties() {
        for (VASTElement element : vastElementList) {
            String elementName = element.getName();

            switch (elementName) {
                case "BrightcoveForeignKey":
                    BrightcoveForeignKey = element.getContent().toString();
                    break;
                case "WrapperIDs":
                    WrapperIDs = element.getContent().toString();
                    break;
                default:
                    Log.w(TAG, "Did not recognize element name:" + elementName);
                    break;
            }
        }
    }

    /**
     * Starts on a child's START_TAG. An empty or whitespace-only element yields "". For example,
     * <A>x</A> yields "x", and <A><B>y</B></A> yields a one-item list. When text is followed by
     * child elements, the list replaces the text.
     */
    @NonNull
    private Object getContent() throws XmlPullParserException
    {
        Object content = "";

        int eventType = -1;
        try {
            // An IOException ends the parse, as it does in getNextElementEvent.
            eventType = xpp.next();   // Move past START_TAG
        } catch (IOException e) {
            throwException("Encountered an IO error when trying to obtain the next parsing event.", e);
        }
        if (eventType == XmlPullParser.TEXT) {
            if (!xpp.isWhitespace()) {
                content = xpp.getText();
            }

            eventType = getNextElementEvent();
        }

        if (eventType == XmlPullParser.START_TAG) {
            // Now we continue to process nested elements.
            List<Object> nestedElements = new ArrayList<>();

            while (eventType == XmlPullParser.START_TAG) {
                nestedElements.add(processNestedElement());
                eventType = getNextElementEvent();
            }

            content = nestedElements;
        }
        else if (eventType == XmlPullParser.END_TAG) {
            // An element with no child elements ends here, and its END_TAG goes to finish under
            // that element's own name.
            finish(eventType, xpp.getName());
        } else {
            Log.w(TAG, String.format("Unexpected values received. Event type = %s , Name = %s", eventType, xpp.getName()));
        }

        return content;
    }

    @NonNull
    private VASTElement processNestedElement() throws XmlPullParserException {
        // The name and attributes are read before getContent is called, because getContent moves
        // the parser off this START_TAG.
        String elementName = xpp.getName();
        Map<String, String> attributes = new HashMap<>();
        for (int ii = 0; ii < xpp.getAttributeCount(); ++ii) {
            attributes.put(xpp.getAttributeName(ii), xpp.getAttributeValue(ii));
        }
        // Recursion handles elements nested more than one level deep
        Object content = getContent();

        return new VASTElement(elementName, attributes, content);
    }

    public String getBrightcoveForeignKey()
    {
        return BrightcoveForeignKey;
    }

    public List<VASTElement> getVastElementList()
    {
        return vastElementList;
    }

    public String getWrapperIDs()
    {
        return WrapperIDs;
    }

    @Override
    protected void parse() throws XmlPullParserException
    {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            vastElementList.add(processNestedElement());
            event = getNextElementEvent();
        }

        findLegacyProperties();

        finish(event, "CreativeExtension");
    }
}
