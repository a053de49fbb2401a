package com.brightcove.iab.vast;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models a BaseAd VAST element type which is composed of the InLine and Wrapper element types as
 * they have a common structure.
 */
public abstract class BaseAd extends XppBase
{
    private String           adSystem;
    private List<Creative>   creatives;
    private String           error;
    private URI              errorAsUri;
    private Extensions       extensions;
    /**
     * Created eagerly, like creatives in the constructor, so the getters return empty lists
     * instead of null when no such children appear.
     */
    private List<Impression> impressionList = new ArrayList<>();
    
    /**
     * Construct a BaseAd element.
     *
     * @param parser Parser.
     */
    public BaseAd(XmlPullParser parser)
    {
        super(parser);
        creatives = new ArrayList<>();
    }

    /**
     * Get the ad system responsible.
     *
     * @return Ad system.
     */
    public String getAdSystem()
    {
        return adSystem;
    }

    /**
     * Get the collection of Creative VAST elements.
     *
     * @return Creatives.
     */
    public List<Creative> getCreatives()
    {
        return creatives;
    }

    /**
     * Return the error URI string.  It could be malformed.
     *
     * @return the error string.
     */
    public String getError()
    {
        return error;
    }

    /**
     * Get the error URI if it is properly formatted.
     *
     * @return the error URI, possibly null.
     */
    public URI getErrorAsUri()
    {
        return errorAsUri;
    }

    /**
     * Get the Extensions element.
     *
     * @return extensions
     */
    public Extensions getExtensions()
    {
        return extensions;
    }

    /**
     * Get a list of all impressions (tracking calls) that can happen at any time during the video asset flow.
     *
     * @return Impressions.
     */
    public List<Impression> getImpressionList()
    {
        return impressionList;
    }

    /**
     * Parse the current child element of the BaseAd element.
     *
     * @param wrapperName Name of the element type containing this BaseAd element.
     *
     * @throws XmlPullParserException Parsing error.
     */
    protected void parse(String wrapperName) throws XmlPullParserException
    {
        // Process elements.
        String elementName = xpp.getName();

        if (elementName.equals("AdSystem")) {
            adSystem = getElement(elementName, adSystem);
        } else if (elementName.equals("Error")) {
            // error keeps the raw text even if the URI form fails. The URI is validated under the
            // owning element's name, InLine or Wrapper.
            error = getElement(elementName, error);
            errorAsUri = validateUri(wrapperName, error);
        } else if (elementName.equals("Impression")) {
            // Impression repeats without an enclosing element, so each occurrence is appended to
            // impressionList. Creative items instead sit inside a Creatives element.
            processInlineElementList("Impression", Impression.class, impressionList);
        } else if (elementName.equals("Creatives")) {
            processWrappedElementList(elementName, "Creative", Creative.class, creatives);
        } else if (elementName.equals("Extensions")) {
            extensions = getElement(elementName, Extensions.class, extensions);
        } else {
            // An unknown child aborts parsing of the whole element instead of being skipped.
            throwException(String.format("Unexpected element enountered: <%s>", elementName));
        }
    }
}
