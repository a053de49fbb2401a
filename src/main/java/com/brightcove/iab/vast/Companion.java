/*
 * Reads one Companion element into fields in a fixed order. Its attributes come first, with each
 * size kept both as the raw string and as an int. Width and height are then checked as required. A
 * loop then reads the child elements one at a time and stores each one by its name. The three
 * resource kinds share one union key, and click-tracking and tracking children fill lists. Any
 * other child name goes to throwException. Fields for absent attributes or children keep their
 * Java defaults, null or 0.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Companion extends XppBase
{
    private AdParameters                adParameters;
    private String                      adSlotId;
    private String                      altText;
    private String                      apiFramework;
    /**
     * Each size is stored twice, as the raw text and as the result of validateInt. When the
     * attribute is absent, the string stays null and the int stays 0, so the int alone can't tell
     * an absent size from a parsed 0.
     */
    private String                      assetHeight;
    private int                         assetHeightAsInt;
    private String                      assetWidth;
    private int                         assetWidthAsInt;
    private String                      companionClickThrough;
    private URI                         companionClickThroughAsUri;
    private List<CompanionClickTracking> companionClickTrackingList;
    private CreativeExtensions          creativeExtensions;
    private String                      expandedHeight;
    private int                         expandedHeightAsInt;
    private String                      expandedWidth;
    private int                         expandedWidthAsInt;
    private String                      height;
    private int                         heightAsInt;
    private HTMLResource                htmlResource;
    private IFrameResource              iFrameResource;
    private String                      id;
    private StaticResource              staticResource;
    private List<Tracking>              trackingEvents;
    private String                      width;
    private int                         widthAsInt;
    
    public Companion(XmlPullParser parser)
    {
        super(parser);
        // Both lists are created here rather than in parse. Their getters therefore return an
        // empty list, not null, for a Companion with no TrackingEvents or CompanionClickTracking
        // children.
        trackingEvents = new ArrayList<>();
        companionClickTrackingList = new ArrayList<>();
    }
    
    /**
     * Must run while the parser still sits on the Companion start tag, because XmlPullParser gives
     * access to attributes only at START_TAG. Unknown names go to processUnexpectedAttribute, and
     * the loop goes on.
     */
    private void processAttributes(String elementName) throws XmlPullParserException
    {
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("id")) {
                id = attrValue;
            } else if (attrName.equals("width")) {
                width = attrValue;
                // Width and height pass true as the fourth argument of validateInt, while the
                // other four sizes pass false. Width and height are also the two attributes that
                // parse checks as required.
                widthAsInt = validateInt(elementName, attrName, attrValue, true);
            } else if (attrName.equals("height")) {
                height = attrValue;
                heightAsInt = validateInt(elementName, attrName, attrValue, true);
            } else if (attrName.equals("assetWidth")) {
                assetWidth = attrValue;
                assetWidthAsInt = validateInt(elementName, attrName, attrValue, false);
            } else if (attrName.equals("assetHeight")) {
                assetHeight = attrValue;
                assetHeightAsInt = validateInt(elementName, attrName, attrValue, false);
            } else if (attrName.equals("expandedWidth")) {
                expandedWidth = attrValue;
                expandedWidthAsInt = validateInt(elementName, attrName, attrValue, false);
            } else if (attrName.equals("expandedHeight")) {
                expandedHeight = attrValue;
                expandedHeightAsInt = validateInt(elementName, attrName, attrValue, false);
            } else if (attrName.equals("adSlotId")) {
                adSlotId = attrValue;
            } else if (attrName.equals("apiFramework")) {
                apiFramework = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }
    }

    public AdParameters getAdParameters()
    {
        return adParameters;
    }

    public String getAdSlotId()
    {
        return adSlotId;
    }

    public String getAltText()
    {
        return altText;
    }

    public String getApiFramework()
    {
        return apiFramework;
    }

    public String getAssetHeight()
    {
        return assetHeight;
    }

    public int getAssetHeightAsInt()
    {
        return assetHeightAsInt;
    }

    public String getAssetWidth()
    {
        return assetWidth;
    }

    public int getAssetWidthAsInt()
    {
        return assetWidthAsInt;
    }

    public String getCompanionClickThrough()
    {
        return companionClickThrough;
    }

    public URI getCompanionClickThroughAsUri()
    {
        return companionClickThroughAsUri;
    }

    public List<CompanionClickTracking> getCompanionClickTrackingList()
    {
        return companionClickTrackingList;
    }

    public CreativeExtensions getCreativeExtensions()
    {
        return creativeExtensions;
    }

    public String getExpandedHeight()
    {
        return expandedHeight;
    }

    public int getExpandedHeightAsInt()
    {
        return expandedHeightAsInt;
    }

    public String getExpandedWidth()
    {
        return expandedWidth;
    }

    public int getExpandedWidthAsInt()
    {
        return expandedWidthAsInt;
    }

    public String getHeight()
    {
        return height;
    }

    public int getHeightAsInt()
    {
        return heightAsInt;
    }

    public HTMLResource getHtmlResource()
    {
        return htmlResource;
    }

    public IFrameResource getIFrameResource()
    {
        return iFrameResource;
    }

    public String getId()
    {
        return id;
    }

    public StaticResource getStaticResource()
    {
        return staticResource;
    }

    public List<Tracking> getTrackingEvents()
    {
        return trackingEvents;
    }

    public String getWidth()
    {
        return width;
    }

    public int getWidthAsInt()
    {
        return widthAsInt;
    }

    /**
     * Attributes are read and checked before getNextElementEvent moves the parser off the start
     * tag. Children may come in any order. If a resource name repeats and getElementUnion returns,
     * the later result replaces the field.
     */
    @Override
    final protected void parse() throws XmlPullParserException
    {
        final String elementName = "Companion";

        processAttributes(elementName);
        
        // The map is built after processAttributes, so an absent width or height goes in as a null
        // value, which HashMap allows.
        Map<String, String> requiredAttributeMap = new HashMap<>();

        requiredAttributeMap.put("width", width);
        requiredAttributeMap.put("height", height);
        checkRequiredAttributes(requiredAttributeMap);

        // The key "resource" is registered before the loop, and it is the same key that each
        // resource getElementUnion call below passes.
        registerUnionElements("resource", "StaticResource", "IFrameResource", "HTMLResource");

        // Now deal with elements.
        int event = getNextElementEvent();

        // Each pass handles one child, and then getNextElementEvent fetches the next event. The
        // first event that is not START_TAG ends the loop and is handed to finish.
        while (event == XmlPullParser.START_TAG) {
            String parsedElementName = xpp.getName();

            if (parsedElementName.equals("StaticResource")) {
                staticResource = getElementUnion("resource", parsedElementName, StaticResource.class);
            } else if (parsedElementName.equals("IFrameResource")) {
                iFrameResource = getElementUnion("resource", parsedElementName, IFrameResource.class);
            } else if (parsedElementName.equals("HTMLResource")) {
                htmlResource = getElementUnion("resource", parsedElementName, HTMLResource.class);
            } else if (parsedElementName.equals("CreativeExtensions")) {
                creativeExtensions = getElement(parsedElementName, CreativeExtensions.class, creativeExtensions);
            } else if (parsedElementName.equals("CompanionClickThrough")) {
                companionClickThrough = getElement(parsedElementName, companionClickThrough);
                // The click-through is validated under the outer name "Companion", not
                // "CompanionClickThrough".
                companionClickThroughAsUri = validateUri(elementName, companionClickThrough);
            } else if (parsedElementName.equals("CompanionClickTracking")) {
                // Each CompanionClickTracking child reaches this branch on its own and is handed
                // the same list. TrackingEvents, in contrast, is a single wrapper whose Tracking
                // children are read by processWrappedElementList.
                processInlineElementList(parsedElementName, CompanionClickTracking.class, companionClickTrackingList);
            } else if (parsedElementName.equals("AltText")) {
                altText = getElement(parsedElementName, altText);
            } else if (parsedElementName.equals("AdParameters")) {
                adParameters = getElement(parsedElementName, AdParameters.class, adParameters);
            } else if (parsedElementName.equals("TrackingEvents")) {
                processWrappedElementList(parsedElementName, "Tracking", Tracking.class, trackingEvents);
            } else {
                throwException(String.format("Unexpected element enountered: <%s>", parsedElementName));
            }

            event = getNextElementEvent();
        }

        finish(event, elementName);
    }
}
