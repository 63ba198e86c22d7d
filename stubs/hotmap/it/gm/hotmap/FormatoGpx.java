// Map engine stand-in (stubs/hotmap): GPX 1.1 export and import of annotations
// (wpt), tracks (trk) and routes (rte), with names, descriptions, elevation and time.
package it.gm.hotmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

class FormatoGpx {

    static SimpleDateFormat formatoTempo() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    // ---------------------------------------------------------------- scrittura
    /** Writes the GPX file; false when the file could not be written. */
    static boolean scrivi(File file, List<JTHMP_SP_RecAnnotazioni> annotazioni, List<JTHMP_SP_RecTrkRte> percorsi,
                          ArchivioMappa archivio) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<gpx version=\"1.1\" creator=\"hotmap\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        for (JTHMP_SP_RecAnnotazioni an : annotazioni) {
            sb.append("<wpt lat=\"").append(an.an_Position_y).append("\" lon=\"").append(an.an_Position_x).append("\">");
            if (an.an_DateTime > 0)
                sb.append("<time>").append(formatoTempo().format(new Date(an.an_DateTime * 1000L))).append("</time>");
            testo(sb, "name", an.an_Titolo);
            testo(sb, "desc", an.an_Testo);
            sb.append("</wpt>\n");
        }
        // GPX 1.1 puts the routes before the tracks
        for (int giro = 0; giro < 2; giro++) {
            for (JTHMP_SP_RecTrkRte tr : percorsi) {
                boolean rotta = tr.tr_RegImpRte == JTHMP_SP_RecTrkRte.RT_ROTTA;
                if (rotta != (giro == 0))
                    continue;
                sb.append(rotta ? "<rte>" : "<trk>");
                testo(sb, "name", tr.tr_Nome);
                testo(sb, "desc", tr.tr_Note);
                if (!rotta)
                    sb.append("<trkseg>");
                for (double[] p : archivio.punti(tr.tr_IdDb)) {
                    String tag = rotta ? "rtept" : "trkpt";
                    sb.append('<').append(tag).append(" lat=\"").append(p[1]).append("\" lon=\"").append(p[0]).append("\">");
                    sb.append("<ele>").append(p[2]).append("</ele>");
                    if (p[3] > 0)
                        sb.append("<time>").append(formatoTempo().format(new Date((long) p[3] * 1000L))).append("</time>");
                    sb.append("</").append(tag).append(">\n");
                }
                sb.append(rotta ? "</rte>\n" : "</trkseg></trk>\n");
            }
        }
        sb.append("</gpx>\n");
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            w.write(sb.toString());
            w.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void testo(StringBuilder sb, String tag, String valore) {
        if (valore == null || valore.isEmpty())
            return;
        String v = valore.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        sb.append('<').append(tag).append('>').append(v).append("</").append(tag).append('>');
    }

    // ---------------------------------------------------------------- lettura
    /** Reads the file into the archive; the number of objects read, -1 for a file that is not GPX or not readable. */
    static int leggi(File file, ArchivioMappa archivio, int adesso) {
        Document doc;
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            doc = db.parse(file);
        } catch (Exception e) {
            return -1;
        }
        if (!"gpx".equals(doc.getDocumentElement().getNodeName()))
            return -1;
        // a point without lat/lon or with values that are not numbers makes the file unreadable
        for (String tag : new String[] { "wpt", "trkpt", "rtept" }) {
            NodeList l = doc.getElementsByTagName(tag);
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                String ele = figlio(e, "ele");
                try {
                    Double.parseDouble(e.getAttribute("lon"));
                    Double.parseDouble(e.getAttribute("lat"));
                    if (!ele.isEmpty())
                        Double.parseDouble(ele);
                } catch (NumberFormatException ex) {
                    return -1;
                }
            }
        }
        int letti = 0;
        NodeList wpt = doc.getElementsByTagName("wpt");
        for (int i = 0; i < wpt.getLength(); i++) {
            Element e = (Element) wpt.item(i);
            JTHMP_SP_RecAnnotazioni an = new JTHMP_SP_RecAnnotazioni();
            an.an_Tipo = "wpt";
            an.an_Titolo = figlio(e, "name");
            an.an_Testo = figlio(e, "desc");
            an.an_Position_x = Double.parseDouble(e.getAttribute("lon"));
            an.an_Position_y = Double.parseDouble(e.getAttribute("lat"));
            int t = tempo(figlio(e, "time"));
            an.an_DateTime = t > 0 ? t : adesso;
            if (archivio.salvaAnnotazione(an))
                letti++;
        }
        letti += percorsi(doc, "trk", "trkpt", JTHMP_SP_RecTrkRte.RT_TRACCIA_IMP, archivio, adesso);
        letti += percorsi(doc, "rte", "rtept", JTHMP_SP_RecTrkRte.RT_ROTTA, archivio, adesso);
        return letti;
    }

    static int percorsi(Document doc, String tag, String tagPunto, int regImpRte, ArchivioMappa archivio, int adesso) {
        NodeList l = doc.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            List<double[]> punti = new ArrayList<double[]>();
            NodeList pt = e.getElementsByTagName(tagPunto);
            for (int j = 0; j < pt.getLength(); j++) {
                Element p = (Element) pt.item(j);
                String ele = figlio(p, "ele");
                punti.add(new double[] { Double.parseDouble(p.getAttribute("lon")), Double.parseDouble(p.getAttribute("lat")),
                        ele.isEmpty() ? 0 : Double.parseDouble(ele), tempo(figlio(p, "time")) });
            }
            int data = (!punti.isEmpty() && punti.get(0)[3] > 0) ? (int) punti.get(0)[3] : adesso;
            archivio.inserisciTrkRte(figlio(e, "name"), figlio(e, "desc"), regImpRte, data, punti);
        }
        return l.getLength();
    }

    /** The text of the first direct child with that tag, "" when there is none. */
    static String figlio(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (tag.equals(n.getNodeName()))
                return n.getTextContent().trim();
        return "";
    }

    /** Seconds since 1970 of a GPX time (fractions of a second dropped), 0 when there is none. */
    static int tempo(String s) {
        if (s.length() < 19)
            return 0;
        try {
            return (int) (formatoTempo().parse(s.substring(0, 19) + "Z").getTime() / 1000L);
        } catch (ParseException e) {
            return 0;
        }
    }
}
