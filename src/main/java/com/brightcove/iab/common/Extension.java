package com.brightcove.iab.common;

import android.util.Log;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the Extension common element.
 */
public class Extension extends XppBase {

    /**
     * The expected values of the "type" attribute.
     */
    public enum Type {

        UNSUPPORTED, ;
    }

    private static final String TAG = Extension.class.getSimpleName();

    private String text;
    private String type;

    /**
     * @param parser A pull parser instance.
     */
    public Extension(final XmlPullParser parser) {
        super(parser);
    }

    /**
     * Getter for the extension object matching the "type" attribute.
     * 
     * @return The extension object, or null if the type is not supported.
     */
    public Object getExtension() {
        Type type = getTypeAsEnum();
        switch (type) {
            default:
                break;
        }
        return null;
    }

    /**
     * Getter for the text section of the element.
     * 
     * @return See above.
     */
    public String getText() {
        return text;
    }

    /**
     * Getter for the "type" attribute
     * 
     * @return See above.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the "type" attribute as an enum value.
     * 
     * @return See above.
     */
    public Type getTypeAsEnum() {
        Type returnValue;
        try {
            // Enum.valueOf throws NullPointerException when the attribute is absent and
            // IllegalArgumentException for an unknown name. Both become UNSUPPORTED, so this never
            // returns null.
            returnValue = Type.valueOf(Type.class, type);
        } catch (Exception e) {
            returnValue = Type.UNSUPPORTED;
        }
        return returnValue;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        try {
            type = xpp.getAttributeValue(null, "type");
            int eventType = xpp.nextToken();
            // We stash the junk no matter what the format is, log an error if
            // the spec is violated.
            //
            text = "";
            // Reads raw tokens up to the closing Extension tag, or the end of the document, which
            // finish rejects. Only TEXT and CDATA pieces are joined, in order, so child markup is
            // dropped but the text inside it is kept.
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.END_TAG && xpp.getName().equals("Extension"))) {
                if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
                    text += xpp.getText();
                }
                eventType = xpp.nextToken();
            }

            validateType("Extension", getTypeAsEnum(), type);
            finish(eventType, "Extension");
        } catch (Exception e) {
            Log.w(TAG, "Invalid Extension element.", e);
            // In lenient mode the failure is only logged, and any text collected so far stays
            // available.
            if (XppBase.strict) {
                throwException("Invalid Extension element.", e);
            }
        }
    }
}
