package it.gm.hotmap;

import android.content.ContextWrapper;
import android.text.TextUtils;

import it.gm.common.CSTXmlParser;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Package descriptor read from XML: code, version, guide URL and a list of map URLs.
 */
public class HMPPackXml
{
    final static String KEY_CODE = "cod";
    final static String KEY_VER = "ver";
    final static String KEY_GUIDA_URL = "guida";

    final static String KEY_MAP = "map";
    final static String KEY_MAP_URL = "url";


    String codice;
    int versione;
    String urlGuida;
    ArrayList<String> urlMaps = new ArrayList<String>();

    // --------------------------------------------------------------------
    public boolean Load(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            CSTXmlParser parser = new CSTXmlParser();
            String xml = parser.getXmlFromUrl(url);

            Document doc = parser.getDomElement(xml);

            // Elements are looked up by id, which only works if the parsed document declares those
            // id attributes.
            codice = parser.getElementValue(doc.getElementById(KEY_CODE));
            versione = parser.getElementValueInt(doc.getElementById(KEY_VER));
            urlGuida = parser.getElementValue(doc.getElementById(KEY_GUIDA_URL));

            NodeList orders = doc.getElementsByTagName(KEY_MAP);
            for(int i = 0; i < orders.getLength();i++){
                Element _order = (Element)orders.item(i);
                String value = parser.getValue(_order, KEY_MAP_URL);
                // Map URLs are appended, so calling Load twice accumulates duplicates.
                urlMaps.add(value);
            }
        }

        // Always returns false, even after a successful read.
        return false;
    }

    // --------------------------------------------------------------------
    public boolean IsDaAggiornare(ContextWrapper context)
    {
        boolean bResult = false;

        try
        {
            // A stored value that is missing or not a number counts as not outdated, so nothing is
            // updated.
            int nVer = Integer.parseInt(HMPUserDefault.GetString(context, codice));
            bResult = nVer < versione;
        }
        catch (NumberFormatException e)
        {
        }

        return(bResult);
    }
}
