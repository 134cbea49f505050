/*
 * Scans every start tag of an SVG raw resource with a pull parser. The svg tag's viewBox is kept,
 * and the d attribute of each path tag is appended into one path string. All other tags and
 * attributes are ignored, including groups, shapes and transforms.
 */
package com.elrebex.base.svg;

import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the view box and the path data of an SVG file from the raw resources.
 */
public class SvgLoader {
    /**
     * Stays empty until an svg tag with a viewBox is seen; if more than one svg tag has one, the
     * last one wins.
     */
    private String viewBox = "";
    private final StringBuilder pathData = new StringBuilder();

    public static SvgLoader loadSvg(Resources resources, int rawId) {
        SvgLoader loader = new SvgLoader();
        try (InputStream in = resources.openRawResource(rawId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, "viewBox");
                    if (value != null) {
                        loader.viewBox = value.trim();
                    }
                } else if ("path".equals(parser.getName())) {
                    String d = parser.getAttributeValue(null, "d");
                    if (d != null) {
                        // A space goes between paths only after the first, so "M0 0z" and "M1 1z"
                        // become "M0 0z M1 1z".
                        loader.pathData.append(loader.pathData.length() > 0 ? " " : "").append(d.trim());
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // A read or parse error is printed and the loader is still returned, holding whatever
            // was collected before the error, possibly nothing.
            e.printStackTrace();
        }
        return loader;
    }

    /**
     * "view box\npath data", the text SvgPathParser.parsePath reads.
     */
    public String getPathString() {
        // Without a viewBox no newline is added, so SvgPathParser.parsePath measures the path's
        // own bounds instead.
        return viewBox.isEmpty() ? pathData.toString() : viewBox + "\n" + pathData;
    }
}
