package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models the CompanionAds element of the VAST document.
 */
public class CompanionAds extends XppBase {
    private List<Companion> companionList; // <Companion>
    private String          required;      // CompanionAdsRequiredType

    /**
     * VAST required attribute types.  Allows an enumerated return type instead of a string.
     */
    public enum Type {
        UNSUPPORTED,
        ALL,
        ANY,
        NONE
    }

    public CompanionAds(XmlPullParser parser) {
        super(parser);
        companionList = new ArrayList<>();
    }

    public List<Companion> getCompanionList() {
        return companionList;
    }

    /**
     * Return the required attribute.
     *
     * @return the required attribute
     */
    public String getRequired() {
        return required;
    }

    /**
     * If the required attribute is one of the VAST values, it is returned.  Otherwise, return UNSUPPORTED.
     *
     * @return Required as an enum.
     */
    public Type getRequiredAsEnum() {
        // required may be null or any string. Both a null (toUpperCase throws) and an unknown name
        // (valueOf throws) fall back to UNSUPPORTED. For example, "any" gives ANY and "some" gives
        // UNSUPPORTED.
        Type type = Type.UNSUPPORTED;

        try {
            // Locale.US keeps the case mapping independent of the device locale, so "none" still
            // maps to NONE where the default locale maps i differently.
            type = Type.valueOf(Type.class, required.toUpperCase(Locale.US));
        } catch (Exception ex) {
            // No processing.
        }

        return type;
    }

    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("required")) {
                required = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }

        int event = getNextElementEvent();

        if (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("Companion")) {
                // Companion entries repeat directly under CompanionAds, so each is appended to
                // companionList.
                processInlineElementList(elementName, Companion.class, companionList);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        // The required attribute is optional, so it is validated only when present.
        if (null != required) {
            validateType("CompanionAds", getRequiredAsEnum(), required);
        }

        finish(event, "CompanionAds");
    }
}
