// Map engine stand-in (stubs/hotmap): the guide (web app) folder, its points of
// interest and its pack, and the packs of the packs server's catalogue with the download queue.
package it.gm.hotmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class GuidaMappa {

    static class PuntoInteresse {
        int id;
        String tipo, titolo, sottotitolo, pagina;
        double x, y;
    }

    static class Pacchetto {
        String codice, nome, file;
        int versione, byteFile;
        double minX, minY, maxX, maxY;
    }

    final String pathBundle, pathPrivati, pathTemp;
    List<PuntoInteresse> punti = new ArrayList<PuntoInteresse>();
    List<Pacchetto> catalogo = new ArrayList<Pacchetto>();
    List<Pacchetto> coda = new ArrayList<Pacchetto>();

    GuidaMappa(String pathBundle, String pathPrivati, String pathTemp) {
        this.pathBundle = pathBundle;
        this.pathPrivati = pathPrivati;
        this.pathTemp = pathTemp;
    }

    /** privateDocs/webapp when a downloaded pack is there, else the bundle's webapp. */
    File cartella() {
        File locale = new File(pathPrivati, "webapp");
        return new File(locale, "index.htm").exists() ? locale : new File(pathBundle, "webapp");
    }

    String indice() {
        File f = new File(cartella(), "index.htm");
        return f.exists() ? f.getAbsolutePath() : "";
    }

    static List<String> righe(File f) {
        List<String> l = new ArrayList<String>();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String s;
            while ((s = r.readLine()) != null)
                if (!s.trim().isEmpty())
                    l.add(s.trim());
            r.close();
        } catch (Exception e) {
            // a guide with no such file
        }
        return l;
    }

    void leggiPunti() {
        punti = new ArrayList<PuntoInteresse>();
        for (String riga : righe(new File(cartella(), "poi.txt"))) {
            String[] c = riga.split(";", -1);
            if (c.length < 7)
                continue;
            PuntoInteresse p = new PuntoInteresse();
            p.id = Integer.parseInt(c[0].trim());
            p.tipo = c[1];
            p.titolo = c[2];
            p.sottotitolo = c[3];
            p.x = Double.parseDouble(c[4]);
            p.y = Double.parseDouble(c[5]);
            p.pagina = new File(cartella(), c[6]).getAbsolutePath();
            punti.add(p);
        }
    }

    /** pack.txt of a guide folder: {code, version}, null when it has none. */
    static String[] pacchetto(File cartella) {
        List<String> l = righe(new File(cartella, "pack.txt"));
        return l.isEmpty() ? null : l.get(0).split(";");
    }

    int versioneInstallata(String codice) {
        int versione = 0;
        for (File c : new File[] { new File(pathBundle, "webapp"), new File(pathPrivati, "webapp") }) {
            String[] p = pacchetto(c);
            if (p != null && p.length > 1 && p[0].equals(codice))
                versione = Math.max(versione, Integer.parseInt(p[1].trim()));
        }
        String salvata = HMPJniInterface.LoadPref("PACK_VER_" + codice);
        return salvata.isEmpty() ? versione : Math.max(versione, Integer.parseInt(salvata));
    }

    boolean installato(String prefisso) {
        for (File c : new File[] { new File(pathBundle, "webapp"), new File(pathPrivati, "webapp") }) {
            String[] p = pacchetto(c);
            if (p != null && p[0].startsWith(prefisso))
                return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- catalogo
    /**
     * Reads catalogo.txt of the packs server: one pack a line, code;version;name;minLon;minLat;
     * maxLon;maxLat;file;bytes; each line ends with ';', since CallServer joins the lines.
     */
    boolean leggiCatalogo() {
        String testo = HMPJniInterface.CallServer(MotoreMappa.urlServer("catalogo.txt"));
        if (testo == null || testo.isEmpty())
            return false;
        String[] c = testo.split(";");
        List<Pacchetto> l = new ArrayList<Pacchetto>();
        try {
            for (int i = 0; i + 8 < c.length; i += 9) {
                Pacchetto p = new Pacchetto();
                p.codice = c[i].trim();
                p.versione = Integer.parseInt(c[i + 1].trim());
                p.nome = c[i + 2];
                p.minX = Double.parseDouble(c[i + 3]);
                p.minY = Double.parseDouble(c[i + 4]);
                p.maxX = Double.parseDouble(c[i + 5]);
                p.maxY = Double.parseDouble(c[i + 6]);
                p.file = c[i + 7].trim();
                p.byteFile = Integer.parseInt(c[i + 8].trim());
                l.add(p);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        catalogo = l;
        return true;
    }

    Pacchetto nelCatalogo(String codice) {
        for (Pacchetto p : catalogo)
            if (p.codice.equals(codice))
                return p;
        return null;
    }

    boolean verificaAggiornamenti() {
        String[] proprio = pacchetto(cartella());
        if (proprio == null || !leggiCatalogo())
            return false;
        Pacchetto p = nelCatalogo(proprio[0]);
        if (p != null && p.versione > versioneInstallata(p.codice) && !coda.contains(p))
            coda.add(p);
        return !coda.isEmpty();
    }

    boolean accoda(String codice) {
        if (catalogo.isEmpty())
            leggiCatalogo();
        Pacchetto p = nelCatalogo(codice);
        if (p != null && !coda.contains(p))
            coda.add(p);
        return p != null;
    }

    boolean fileDaScaricare(HMPDownloadFilesArray files) {
        for (Pacchetto p : coda)
            files.addFile(MotoreMappa.urlServer(p.file), pathTemp + "/" + p.file, "guida", p.byteFile, p.versione);
        return !coda.isEmpty();
    }

    boolean processaDopoIlDownload(HMPDownloadFilesArray files) {
        if (files == null)
            return false;
        boolean fatto = false;
        File destinazione = new File(pathPrivati, "webapp");
        destinazione.mkdirs();
        for (HMPDownloadFile df : files) {
            if (!df.df_Scaricato || !HMPJniInterface.UnzipFileAtPath(df.df_PathLocalFile, destinazione.getAbsolutePath()))
                continue;
            for (Pacchetto p : coda)
                if (df.df_PathLocalFile.endsWith("/" + p.file))
                    HMPJniInterface.SavePref("PACK_VER_" + p.codice, String.valueOf(p.versione));
            fatto = true;
        }
        coda.clear();
        leggiPunti();
        return fatto;
    }

    /** The catalogue's packs whose box holds the point and that are not installed. */
    List<Pacchetto> inZona(double x, double y) {
        List<Pacchetto> l = new ArrayList<Pacchetto>();
        for (Pacchetto p : catalogo)
            if (x >= p.minX && x <= p.maxX && y >= p.minY && y <= p.maxY && !installato(p.codice))
                l.add(p);
        return l;
    }

    // ---------------------------------------------------------------- url della guida
    /** The value of "cod=" in a guide command, up to the next ',' or '#'. */
    static String codice(String url) {
        int pos = url.indexOf("cod=");
        if (pos < 0)
            return "";
        String cod = url.substring(pos + 4);
        for (char fine : new char[] { ',', '#', '&' }) {
            int f = cod.indexOf(fine);
            if (f >= 0)
                cod = cod.substring(0, f);
        }
        return cod;
    }

    boolean urlGuida(JTHMP_SP_WebAppUrlGuida g) {
        String url = g.wg_SrcUrl.replace("%24", "$");
        g.wg_bBack = 0;
        if (url.contains("$guida$page")) {
            File pagina = new File(cartella(), codice(url) + ".htm");
            if (!pagina.exists())
                return false;
            g.wg_NewUrl = pagina.getAbsolutePath();
            return true;
        }
        if (url.contains("$guida$scarica")) {
            accoda(codice(url));
            g.wg_NewUrl = "";
            return true;
        }
        return false;
    }
}
