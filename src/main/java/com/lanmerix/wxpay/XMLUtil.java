/*
 * Parses an XML text on a background thread into a map of six fields and hands the map to a
 * PostSuccess.XMLback. doXMLParseM starts an XMLRunnable, whose run() calls doxml and turns any
 * checked parse exception into a null callback. doxml builds a DOM, finds the first "xml" element
 * and copies the text of six known direct children into the map.
 */
package com.lanmerix.wxpay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtil {
    /**
     * Parsing runs on a new thread, so the callback fires off the caller's thread; on a parse
     * failure it is called with null.
     */
    public static void doXMLParseM(String strxml, final PostSuccess.XMLback back){
        // Each call starts its own thread with no pool or join, so the caller returns at once,
        // before the callback has run.
        new Thread(new XMLRunnable(strxml,back)).start();
    }

    static void doxml(String xmlstr,PostSuccess.XMLback xmLback) throws ParserConfigurationException, IOException, SAXException {
        // When the "xml" element exists, the map always holds all six keys, with unset ones mapped
        // to empty strings.
        Map map = new HashMap<String,Object>();
        // getBytes() encodes with the platform default charset, so the bytes fed to the parser
        // depend on that default.
        InputStream in = new ByteArrayInputStream(xmlstr.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部實體注入；解析器不支援此特性時照常解析
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(in);
        // Only the first element named "xml" is read; with none, the callback gets null.
        NodeList root = doc.getElementsByTagName("xml");
        Node xml = root.item(0);
        // These empty defaults are what a field gets when the element lacks that child.
        String appid = "",mch_id="",prepay_id="",trade_type="",nonce_str="",sign="";
        if(null != xml) {
            NodeList xmllist = xml.getChildNodes();
            // Only direct children are examined, and a repeated tag overwrites the earlier one.
            // For example, "<xml><appid>a</appid><appid>b</appid></xml>" yields appid "b", and the
            // other five keys stay "".
            for(int i = 0 ; i < xmllist.getLength();i ++){
                Node child = xmllist.item(i);
                if("appid".equals(child.getNodeName())){
                    appid = child.getTextContent();
                }else if("mch_id".equals(child.getNodeName())){
                    mch_id = child.getTextContent();
                } else if("prepay_id".equals(child.getNodeName())){
                    prepay_id = child.getTextContent();
                }else if("trade_type".equals(child.getNodeName())){
                    trade_type=child.getTextContent();
                }else if("nonce_str".equals(child.getNodeName())){
                    nonce_str = child.getTextContent();
                }else if("sign".equals(child.getNodeName())){
                    sign=child.getTextContent();
                }
            }
            map.put("appid",appid);
            map.put("mch_id",mch_id);
            map.put("prepay_id",prepay_id);
            map.put("trade_type",trade_type);
            map.put("nonce_str",nonce_str);
            map.put("sign",sign);
            xmLback.xmlSuccess(map);
        } else {
            xmLback.xmlSuccess(null);
        }

    }

    static class XMLRunnable implements Runnable{

        private String strxml;
        private PostSuccess.XMLback xmLback;

        XMLRunnable(String strxml, PostSuccess.XMLback xmLback) {
            this.strxml = strxml;
            this.xmLback = xmLback;
        }

        @Override
        public void run() {
            // IOException, SAXException and ParserConfigurationException all end in
            // xmlSuccess(null), so the callback fires even on failure.
            try {
                doxml(strxml, xmLback);
            } catch (IOException e) {
                e.printStackTrace();
                xmLback.xmlSuccess(null);
            } catch (SAXException e) {
                e.printStackTrace();
                xmLback.xmlSuccess(null);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                xmLback.xmlSuccess(null);
            }
        }
    }
}
