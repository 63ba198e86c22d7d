/*
 * Parses XML text into a DOM Document and reads text values from it. getDomElement turns a string
 * into a Document. getValue finds the first descendant element with a given tag, and
 * getElementValue returns that element's first text child. The Int variants convert the same text
 * to numbers, using 0 when it does not parse.
 */
package it.gm.common;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CSTXmlParser 
{
    // constructor
    public CSTXmlParser() {

    }
 
    /**
     * Getting XML from URL making HTTP request
     * @param url string
     * */
    public String getXmlFromUrl(String url) {
        // Returns whatever HMPUtility.callServer gives for the url, unchanged.
        return HMPUtility.callServer(url);
    }
 
    /**
     * Getting XML DOM element
     * @param xml string
     * */
    public Document getDomElement(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //Blocco le entità esterne, se il parser lo supporta
        try {
            // External entity resolution is switched off before the parser is built; a factory
            // that does not know these features keeps its defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {}
 
            try {
 
                DocumentBuilder db = dbf.newDocumentBuilder();

                InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(xml));
                    // Any configuration, parse or read error is logged and gives null, so callers
                    // must check for null before walking the document.
                    doc = db.parse(is); 
 
                } catch (ParserConfigurationException e) {
                    Trace.e("Error: ", e.getMessage());
                    return null;
                } catch (SAXException e) {
                    Trace.e("Error: ", e.getMessage());
                    return null;
            } catch (IOException e) {
                Trace.e("Error: ", e.getMessage());
                return null;
            }
                // return DOM
            return doc;
    }
 
    /** Getting node value
      * @param item element
      */
    
    public String getValue(Element item, String str) 
    {      
        NodeList n = item.getElementsByTagName(str);        
        // Only the first matching element among all descendants is read; with no match item(0) is
        // null and the result is "".
        return this.getElementValue(n.item(0));
    }
 
    
    public int getValueInt(Element item, String str) 
    {      
    	String res = getValue(item, str);
    	try {
    		// An empty or non-numeric value, such as "" for a missing tag or "12a", gives 0.
    		return Integer.parseInt(res);
    	}
    	catch(NumberFormatException e){}

    	return 0; 
    	
    }
    
    
    public final String getElementValue( Node elem ) {
        Node child;
        if( elem != null){
            if (elem.hasChildNodes()){
                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
                    // Only direct text children count: text inside nested elements or CDATA
                    // sections is skipped, and only the first text child is returned.
                    if( child.getNodeType() == Node.TEXT_NODE  ){
                        return child.getNodeValue();
                    }
                }
            }
        }
        // A null node, or one with no text child, gives the empty string rather than null.
        return "";
    }
    
    
    public int getElementValueInt( Node elem ) 
    {
    	String res = getElementValue(elem);

    	try {
    		return Integer.parseInt(res);
    	}
    	catch(NumberFormatException e){}

    	return 0; 
    }    
    
}
