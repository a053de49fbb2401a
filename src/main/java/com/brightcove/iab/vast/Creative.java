package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models a Creative XML element from a VAST document.
 * <p>
 * Note that:
 * <ul>
 * <li>The Linear element type is intended for video related ad units.
 * <li>The CompanionAds and NonLinearAds elements are intended for banner/static ad units that appear
 * adjacent to the video (even though the NonLinearAds may overlay on top of the content in some cases).
 * <li>The child element of Creative must be <b>exactly one</b>.
 * </ul>
 */
public class Creative extends XppBase {
    private String       adId;
    private String       apiFramework;
    private CompanionAds companionAds;
    private String       id;
    private Linear       linear;
    private NonLinearAds nonLinearAds;
    private String       sequence;

    /**
     * This is not part of the VAST spec; it tells which of Linear, CompanionAds or NonLinearAds
     * is set for the creative, or UNSUPPORTED if none is.
     */
    public enum Type {
        UNSUPPORTED,
        LINEAR,
        COMPANION_ADS,
        NONLINEAR_ADS
    }

    /**
     * Construct a Creative element.
     *
     * @param parser Parser.
     */
    public Creative(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the adId of the Creative.
     *
     * @return String.
     */
    public String getAdId() {
        return adId;
    }

    /**
     * Get the apiFramework of the Creative.
     *
     * @return String.
     */
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * Get the CompanionAds of the Creative.
     *
     * @return CompanionAds
     */
    public CompanionAds getCompanionAds() {
        return companionAds;
    }

    /**
     * Get the id of the Creative.
     *
     * @return Id.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the Linear child element of the Creative.
     *
     * @return Linear.
     */
    public Linear getLinear() {
        return linear;
    }

    /**
     * Get the NonLinearAds of the Creative.
     *
     * @return NonLinearAds
     */
    public NonLinearAds getNonLinearAds() {
        return nonLinearAds;
    }

    /**
     * Get the sequence of the Creative.
     *
     * @return Sequence.
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * The checks run in order Linear, CompanionAds, NonLinearAds, so the first non-null child
     * decides the type. UNSUPPORTED means none was parsed.
     */
    public Type getType() {
        Type type = Type.UNSUPPORTED;

        if (null != linear) {
            type = Type.LINEAR;
        } else if (null != companionAds) {
            type = Type.COMPANION_ADS;
        } else if (null != nonLinearAds) {
            type = Type.NONLINEAR_ADS;
        }

        return type;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Handle attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("id")) {
                id = attrValue;
            } else if (attrName.equals("sequence")) {
                sequence = attrValue;
            } else if (attrName.equals("AdID")) {
                adId = attrValue;
            } else if (attrName.equals("apiFramework")) {
                apiFramework = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }

        // This must be registered before the loop, and under the same "ad" key that each
        // getElementUnion call below uses.
        registerUnionElements("ad", "Linear", "CompanionAds", "NonLinearAds");

        // Now handle elements.
        int event = getNextElementEvent();

        // Children are read until the next event is not a start tag, and that event is then handed
        // to finish.
        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("Linear")) {
                linear = getElementUnion("ad", elementName, Linear.class);
            } else if (elementName.equals("CompanionAds")) {
                companionAds = getElementUnion("ad", elementName, CompanionAds.class);
            } else if (elementName.equals("NonLinearAds")) {
                nonLinearAds = getElementUnion("ad", elementName, NonLinearAds.class);
            } else {
                // An unknown child aborts parsing of the Creative instead of being skipped.
                throwException(String.format("Unexpected element enountered: <%s>", elementName));
            }

            event = getNextElementEvent();
        }

        finish(event, "Creative");
    }
}
