/*
 * Reads a package descriptor XML from a URL into a code, a version number, a guide URL and a list
 * of map URLs. It then compares that version with the one stored in user defaults under the same
 * code. Load must run first, because IsDaAggiornare reads codice and versione.
 */
package it.gm.hotmap;

import android.content.ContextWrapper;
import android.text.TextUtils;

import it.gm.common.CSTXmlParser;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
            // A missing or unreadable descriptor gives no document.
            if (doc == null) return false;

            // Elements are looked up by tag name, the first of each.
            codice = parser.getElementValue(doc.getElementsByTagName(KEY_CODE).item(0));
            versione = parser.getElementValueInt(doc.getElementsByTagName(KEY_VER).item(0));
            urlGuida = parser.getElementValue(doc.getElementsByTagName(KEY_GUIDA_URL).item(0));

            NodeList mappe = doc.getElementsByTagName(KEY_MAP);
            // The url child of each map element is appended; a second Load adds to the list
            // without clearing it.
            for(int i = 0; i < mappe.getLength();i++){
                Element mappa = (Element)mappe.item(i);
                String value = parser.getValue(mappa, KEY_MAP_URL);
                urlMaps.add(value);
            }
            return true;
        }

        // An empty URL reads nothing.
        return false;
    }

    // --------------------------------------------------------------------
    public boolean IsDaAggiornare(ContextWrapper context)
    {
        boolean bResult = false;

        try
        {
            // Example: stored value "3" with versione 4 gives true, while "4" gives false. A
            // stored value that does not parse as an integer leaves the result false.
            int nVer = Integer.parseInt(HMPUserDefault.GetString(context, codice));
            bResult = nVer < versione;
        }
        catch (NumberFormatException e)
        {
        }

        return(bResult);
    }
}
