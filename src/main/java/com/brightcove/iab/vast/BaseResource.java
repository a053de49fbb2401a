package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the base type of the resources ({@link StaticResource}, {@link IFrameResource},
 * {@link HTMLResource}) that have a common structure.
 */
public abstract class BaseResource extends XppBase {
    private String text;
    private URI textAsUri;

    /**
     * Construct a BaseResource element.
     *
     * @param parser Parser
     */
    public BaseResource(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Return the resource text.
     *
     * @return Text.
     */
    public String getText() {
        return text;
    }

    /**
     * If the resource text is a valid URI, it is parsed and returned.
     *
     * @return the text as a URI if it was able to be parsed, null otherwise.
     */
    public URI getTextAsUri() {
        return textAsUri;
    }

    /**
     * Parse the resource text.
     * <p>
     * Note that this is <b>NOT</b> final so subclasses can continue.
     *
     * @throws XmlPullParserException Parsing error
     */
    @Override
    protected void parse() throws XmlPullParserException {
        int event = getNextTextEvent();
        text = getXppText();
        // Empty text leaves textAsUri null without calling validateUri. Otherwise the element's
        // own name is passed for validation.
        textAsUri = text.isEmpty() ? null : validateUri(getElementName(), text);

        finish(event, getElementName());
    }
}
