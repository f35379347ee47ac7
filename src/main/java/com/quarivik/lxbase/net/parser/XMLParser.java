/*
 * Flattens an XML reply into a map from element name to text by walking it with a pull parser,
 * while remembering only the name of the element whose start tag came last.
 */
package com.quarivik.lxbase.net.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：XML解析。每个只含文本的元素按 元素名 -> 文本 放进Map，例如 <a><b>1</b></a> 得到 {b=1}。
 */
public class XMLParser extends ParserBase {

    @Override
    public Map<String, Object> netParamToData(String netParam) {
        Map<String, Object> xmlMap = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(netParam));
            // Name of the element whose start tag was the last event seen; it becomes null right
            // after any end tag.
            String name = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (eventType == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    xmlMap.put(name, parser.getText());
                } else if (eventType == XmlPullParser.END_TAG) {
                    name = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Like JSONParser, a malformed reply throws so that NetTaskManagerBase keeps it as
            // "originData".
            throw new RuntimeException(e);
        }
        return xmlMap;
    }
}
