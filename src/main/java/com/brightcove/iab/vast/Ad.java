package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Models an Ad XML element from a VAST document.
 * <p>
 * Note that there should be exactly one instance of either the InLine or Wrapper elements present and not both.
 */
public class Ad extends XppBase {
    /**
     * Raw attribute strings are kept. sequenceAsInt is derived from sequence only after all
     * attributes are read.
     */
    private String id;
    private InLine inLine;
    private String sequence;
    private int    sequenceAsInt;
    private Wrapper wrapper;

    public enum Type {
        UNSUPPORTED,
        IN_LINE,
        WRAPPER
    }

    /**
     * Construct an Ad element.
     *
     * @param parser Parser.
     */
    public Ad(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Get the id of the Ad.
     *
     * @return Id.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the InLine element.
     *
     * @return InLine.
     */
    public InLine getInLine() {
        return inLine;
    }

    /**
     * Get the sequence of the Ad.
     *
     * @return Sequence.
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * Get the sequence of the Ad.
     *
     * @return Sequence.
     */
    public int getSequenceAsInt() { return sequenceAsInt;  }

    /**
     * Get Ad type.
     *
     * @return Type.
     */
    public Type getType() {
        // InLine is checked first, so IN_LINE wins if both children are set. UNSUPPORTED means
        // neither child was parsed.
        Type type = Type.UNSUPPORTED;

        if (null != inLine) {
            type = Type.IN_LINE;
        } else if (null != wrapper) {
            type = Type.WRAPPER;
        }

        return type;
    }

    /**
     * Get the Wrapper element.
     *
     * @return Wrapper.
     */
    public Wrapper getWrapper() {
        return wrapper;
    }

    /**
     * Attributes must be read before advancing, because the parser's attribute accessors only
     * refer to the current start tag.
     */
    @Override
    final protected void parse() throws XmlPullParserException {
        // Process attributes first.
        for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            String attrValue = xpp.getAttributeValue(index);

            if (attrName.equals("id")) {
                id = attrValue;
            } else if (attrName.equals("sequence")) {
                sequence = attrValue;
            } else {
                processUnexpectedAttribute(attrName);
            }
        }

        // Only a single child start tag is examined here. Any name other than InLine or Wrapper
        // aborts parsing.
        if (getNextElementEvent() == XmlPullParser.START_TAG) {
            // Process elements.
            String elementName = xpp.getName();

            if (elementName.equals("InLine")) {
                inLine = getElement("InLine", InLine.class, inLine);
            } else if (elementName.equals("Wrapper")) {
                wrapper = getElement("Wrapper", Wrapper.class, wrapper);
            } else {
                throwException(String.format("Unexpected element: <%s>", elementName));
            }
        }

        // This runs after the child is read, so getType reflects it. An absent sequence reaches
        // validateInt as null.
        validateType("Ad", getType());
        sequenceAsInt = validateInt("Ad", "sequence", sequence, false, -1);

        finish("Ad");
    }
}
