/*
 * Models a RequestParameters element holding Parameter objects, but parse never reads any children
 * and always throws through throwException.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper for <RequestParameters>.
 *
 * Parsing is not supported; parse() always reports an unsupported element.
 */
@SuppressWarnings("WeakerAccess")
public class RequestParameters extends XppBase {
    private List<Parameter> parameterList = new ArrayList<>();

    @SuppressWarnings("JavaDoc")
    public RequestParameters(XmlPullParser xpp) {
        super(xpp);
    }

    // Getters
    public List<Parameter> getParameterList() {
        return parameterList;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        // The message names whichever element the parser is positioned on when parse is called.
        throwException(String.format("Unsupported <Extensions> element: <%s>.", xpp.getName()), null);
    }
}
