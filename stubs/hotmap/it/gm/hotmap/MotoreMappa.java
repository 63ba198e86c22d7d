// Map engine stand-in (stubs/hotmap): the state of the native engine hotmap, which
// is not rebuilt. It does the data work that the Java screens call for, computed from their input,
// and draws nothing. One instance per application, so no state passes from one test to the next.
package it.gm.hotmap;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MotoreMappa {
    static MotoreMappa corrente;

    static synchronized MotoreMappa get() {
        Context contesto = HMPApp.GetAppContext();
        if (corrente == null || corrente.contesto != contesto) {
            if (corrente != null && corrente.archivio != null)
                corrente.archivio.chiudi();
            corrente = new MotoreMappa(contesto);
        }
        return corrente;
    }

    /** Every server URL is built on the system property hotmap.server, the servers' base URL. */
    static String urlServer(String path) {
        String base = System.getProperty("hotmap.server", "http://127.0.0.1:9");
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    static int adesso() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    final Context contesto;

    MotoreMappa(Context contesto) {
        this.contesto = contesto;
    }

    // ---------------------------------------------------------------- cartelle e vista
    String pathBundle, pathPrivati, pathPubblici, pathArchivio, pathTemp, pathCache;
    ArchivioMappa archivio;
    GuidaMappa guida;

    double centroX, centroY;
    boolean centroImpostato = false;
    int scala = 25000, larghezza, altezza;
    float dpi = 160;
    double[] vistaSalvata;

    void viewInit(int w, int h, float density, String bundle, String privati, String pubblici, String archivioMappe,
                  String temp, String cache) {
        larghezza = w;
        altezza = h;
        dpi = 160 * density;
        pathBundle = bundle;
        pathPrivati = privati;
        pathPubblici = pubblici;
        pathArchivio = archivioMappe;
        pathTemp = temp;
        pathCache = cache;
        guida = new GuidaMappa(bundle, privati, temp);
    }

    String path(int tipo) {
        String p;
        switch (HMPJniInterface.TPathFolder.values()[tipo]) {
            case pathBundle:
            case pathBundleLocal: p = pathBundle; break;
            case pathMaps: p = pathArchivio + "/" + HMPJniInterface.getDirNameArcMappe(); break;
            case pathTracce: p = pathPrivati + "/tracce"; break;
            case pathPublicDocuments: p = pathPubblici; break;
            case pathPrivateDocuments: p = pathPrivati; break;
            case pathArchiveMaps: p = pathArchivio; break;
            case pathTemporary: p = pathTemp; break;
            case pathCache: p = pathCache; break;
            case pathWebApp: p = pathBundle + "/webapp"; break;
            default: p = pathPrivati + "/webapp"; break;
        }
        new File(p).mkdirs();
        return p;
    }

    /** Opens the archive and reads the guide's points; the first centre is their middle. */
    void carica() {
        if (archivio == null)
            archivio = new ArchivioMappa(pathPrivati + "/hotmap.db");
        guida.leggiPunti();
        if (!centroImpostato && !guida.punti.isEmpty()) {
            double sx = 0, sy = 0;
            for (GuidaMappa.PuntoInteresse p : guida.punti) {
                sx += p.x;
                sy += p.y;
            }
            centra(sx / guida.punti.size(), sy / guida.punti.size());
        }
    }

    void centra(double x, double y) {
        centroX = x;
        centroY = y;
        centroImpostato = true;
    }

    double gradiLatPerPixel() {
        return scala * 0.0254 / dpi / GeoCalcoli.METRI_GRADO_LAT;
    }

    double gradiLonPerPixel() {
        return gradiLatPerPixel() / Math.cos(Math.toRadians(centroY));
    }

    /** Screen position in pixels of a point: {x, y}. */
    double[] schermo(double x, double y) {
        return new double[] { larghezza / 2.0 + (x - centroX) / gradiLonPerPixel(),
                altezza / 2.0 - (y - centroY) / gradiLatPerPixel() };
    }

    boolean inVista(double x, double y) {
        double[] s = schermo(x, y);
        return s[0] >= 0 && s[0] <= larghezza && s[1] >= 0 && s[1] <= altezza;
    }

    int zoom(int verso) {
        scala = (verso == 0) ? Math.max(1000, scala / 2) : Math.min(1000000, scala * 2);
        return scala;
    }

    int mmDec2Pix(int decimiMm) {
        return (int) Math.round(decimiMm / 10.0 / 25.4 * dpi);
    }

    void salvaVista() {
        vistaSalvata = new double[] { centroX, centroY, scala, larghezza, altezza };
    }

    void ripristinaVista() {
        if (vistaSalvata == null)
            return;
        centra(vistaSalvata[0], vistaSalvata[1]);
        scala = (int) vistaSalvata[2];
        larghezza = (int) vistaSalvata[3];
        altezza = (int) vistaSalvata[4];
    }

    // ---------------------------------------------------------------- tocco
    int[] toccoInizio, toccoUltimo;
    boolean toccoZoom;

    int tocco(int fase, int[] xy) {
        HMPJniInterface.Touch_Result r = HMPJniInterface.Touch_Result.rtouchNone;
        switch (HMPJniInterface.Touch_Fase.values()[fase]) {
            case ftouchStart:
                toccoInizio = xy.clone();
                toccoUltimo = xy.clone();
                toccoZoom = false;
                break;
            case ftouchMove:
                if (toccoUltimo == null || toccoUltimo.length != xy.length || xy.length > 4) {
                    toccoUltimo = xy.clone();
                    break;
                }
                if (xy.length == 2) {
                    centroX -= (xy[0] - toccoUltimo[0]) * gradiLonPerPixel();
                    centroY += (xy[1] - toccoUltimo[1]) * gradiLatPerPixel();
                    r = HMPJniInterface.Touch_Result.rtouchPan;
                } else {
                    double prima = Math.hypot(toccoUltimo[2] - toccoUltimo[0], toccoUltimo[3] - toccoUltimo[1]);
                    double ora = Math.hypot(xy[2] - xy[0], xy[3] - xy[1]);
                    if (prima > 0 && ora > 0)
                        scala = (int) Math.max(1000, Math.min(1000000, scala * prima / ora));
                    toccoZoom = true;
                    r = HMPJniInterface.Touch_Result.rtouchZoom;
                }
                toccoUltimo = xy.clone();
                break;
            case ftouchEnd:
                if (toccoInizio == null)
                    break;
                // the end gives the gesture that it closes, so the map refreshes its indicators
                if (toccoZoom)
                    r = HMPJniInterface.Touch_Result.rtouchZoom;
                else if (Math.hypot(xy[0] - toccoInizio[0], xy[1] - toccoInizio[1]) < 10)
                    r = HMPJniInterface.Touch_Result.rtouchTap;
                else
                    r = HMPJniInterface.Touch_Result.rtouchPan;
                toccoInizio = toccoUltimo = null;
                break;
            default:
                break;
        }
        return r.ordinal();
    }

    // ---------------------------------------------------------------- impostazioni
    static final Object[][] PARAMETRI = {
            { "archivi", "ARC_NOTE", HMPJniInterface.HMP_SP_CPTIPO_BTN, null },
            { "archivi", "ARC_TRK", HMPJniInterface.HMP_SP_CPTIPO_BTN, null },
            { "archivi", "TRK_NAME", HMPJniInterface.HMP_SP_CPTIPO_STRING, "Traccia" },
            { "archivi", "GPX_EXP", HMPJniInterface.HMP_SP_CPTIPO_BTN, null },
            { "archivi", "GPX_IMP", HMPJniInterface.HMP_SP_CPTIPO_BTN, null },
            { "mappa", "COORDINATE_ON", HMPJniInterface.HMP_SP_CPTIPO_CHECK, 1 },
            { "mappa", "SCALA_ON", HMPJniInterface.HMP_SP_CPTIPO_CHECK, 1 },
            { "mappa", "SDCARD", HMPJniInterface.HMP_SP_CPTIPO_BTN, 0 },
            { "gps", "GPS_SEGNALA", HMPJniInterface.HMP_SP_CPTIPO_CHECK, 0 },
            { "account", "TM_LOGIN", HMPJniInterface.HMP_SP_CPTIPO_BTN, null } };

    static Object[] parametro(String codice) {
        for (Object[] p : PARAMETRI)
            if (p[1].equals(codice))
                return p;
        return null;
    }

    static int valoreIntero(String codice) {
        String v = HMPJniInterface.LoadPref("CFG_" + codice);
        if (!v.isEmpty())
            return Integer.parseInt(v);
        Object[] p = parametro(codice);
        return (p != null && p[3] instanceof Integer) ? (Integer) p[3] : 0;
    }

    static String valoreStringa(String codice) {
        String v = HMPJniInterface.LoadPref("CFGS_" + codice);
        Object[] p = parametro(codice);
        return (v.isEmpty() && p != null && p[3] instanceof String) ? (String) p[3] : v;
    }

    static ArrayList<JTHMP_SP_ConfigParameter> parametri() {
        ArrayList<JTHMP_SP_ConfigParameter> l = new ArrayList<JTHMP_SP_ConfigParameter>();
        List<String> categorie = new ArrayList<String>();
        for (Object[] p : PARAMETRI) {
            if (!categorie.contains(p[0]))
                categorie.add((String) p[0]);
            JTHMP_SP_ConfigParameter c = new JTHMP_SP_ConfigParameter();
            c.idCategoria = categorie.indexOf(p[0]);
            c.nomeCategoria = (String) p[0];
            c.codProprieta = c.nomeProprieta = (String) p[1];
            c.tipoProprieta = (Integer) p[2];
            c.valoreIntero = valoreIntero(c.codProprieta);
            c.valoreStringa = valoreStringa(c.codProprieta);
            l.add(c);
        }
        return l;
    }

    // ---------------------------------------------------------------- GPS e tracciamento
    boolean gpsAttivo, gpsCentrato;
    double[] fix; // lon, lat, quota, tempo s, velocita m/s, errore m
    boolean tracciaAperta, tracciaInPausa;
    List<double[]> tracciaCorrente = new ArrayList<double[]>();
    Map<Integer, THMP_TARGET_TIPO> statoTarget = new HashMap<Integer, THMP_TARGET_TIPO>();

    boolean nuovaPosizione(double x, double y, double quota, double tempo, double velocita, double errore) {
        if (!gpsAttivo)
            return false;
        fix = new double[] { x, y, quota, tempo, velocita, errore };
        if (gpsCentrato)
            centra(x, y);
        if (tracciaAperta && !tracciaInPausa)
            tracciaCorrente.add(new double[] { x, y, quota, tempo });
        return true;
    }

    double valoreGps(int quale) {
        if (fix == null)
            return 0;
        switch (HMPJniInterface.TGPSQualeValore.values()[quale]) {
            case posx: return fix[0];
            case posy: return fix[1];
            case quota: return fix[2];
            case velocita: return fix[4] * 3.6;
            case utmx: return GeoCalcoli.utm(fix[0], fix[1])[0];
            case utmy: return GeoCalcoli.utm(fix[0], fix[1])[1];
            case utmfuso: return GeoCalcoli.utm(fix[0], fix[1])[2];
            default: return fix[5];
        }
    }

    int chiudiTraccia() {
        tracciaAperta = tracciaInPausa = false;
        if (tracciaCorrente.isEmpty())
            return -1;
        String nome = valoreStringa("TRK_NAME") + " "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN).format(new Date((long) tracciaCorrente.get(0)[3] * 1000L));
        int id = archivio.inserisciTrkRte(nome, "", JTHMP_SP_RecTrkRte.RT_TRACCIA_REG, (int) tracciaCorrente.get(0)[3],
                tracciaCorrente);
        tracciaCorrente = new ArrayList<double[]>();
        return id;
    }

    static int[] analisi(List<double[]> punti, JTHMP_SP_TrackAnalisi a) {
        if (punti.isEmpty())
            return null;
        int[] valori = new int[punti.size() * 2];
        double lunghezza = 0, qmin = Double.MAX_VALUE, qmax = -Double.MAX_VALUE, salite = 0, discese = 0;
        for (int i = 0; i < punti.size(); i++) {
            double[] p = punti.get(i);
            if (i > 0) {
                double[] q = punti.get(i - 1);
                lunghezza += GeoCalcoli.distanza(q[0], q[1], p[0], p[1]);
                if (p[2] > q[2]) salite += p[2] - q[2];
                else discese += q[2] - p[2];
            }
            qmin = Math.min(qmin, p[2]);
            qmax = Math.max(qmax, p[2]);
            valori[i * 2] = (int) Math.round(lunghezza);
            valori[i * 2 + 1] = (int) Math.round(p[2]);
        }
        a.ta_dataInizio = (int) punti.get(0)[3];
        a.ta_durata_s = (int) (punti.get(punti.size() - 1)[3] - punti.get(0)[3]);
        a.ta_lunghezza_m = (int) Math.round(lunghezza);
        a.ta_qmin_m = (int) Math.round(qmin);
        a.ta_qmax_m = (int) Math.round(qmax);
        a.ta_dislivello_m = a.ta_qmax_m - a.ta_qmin_m;
        a.ta_salite_m = (int) Math.round(salite);
        a.ta_discese_m = (int) Math.round(discese);
        return valori;
    }

    /**
     * Proximity to the annotations with an alert: true when one became reached, or near coming from far,
     * since the last call. One change a call; the others stay pending for the next calls.
     */
    boolean targetRaggiunto(JTHMP_SP_Target t) {
        if (fix == null || valoreIntero("GPS_SEGNALA") <= 0)
            return false;
        boolean cambiato = false;
        for (JTHMP_SP_RecAnnotazioni an : archivio.annotazioni("segnala > ?", new String[] { "0" })) {
            double d = GeoCalcoli.distanza(fix[0], fix[1], an.an_Position_x, an.an_Position_y);
            THMP_TARGET_TIPO stato = d <= 50 ? THMP_TARGET_TIPO.targetRaggiunto
                    : d <= 200 ? THMP_TARGET_TIPO.targetVicino : THMP_TARGET_TIPO.targetLontano;
            THMP_TARGET_TIPO prima = statoTarget.get(an.an_Id);
            if (stato == THMP_TARGET_TIPO.targetLontano)
                statoTarget.put(an.an_Id, stato);
            else if (!cambiato && stato != prima && (stato == THMP_TARGET_TIPO.targetRaggiunto || prima != THMP_TARGET_TIPO.targetRaggiunto)) {
                statoTarget.put(an.an_Id, stato);
                t.tg_Tipo = stato.ordinal();
                t.tg_Distanza = (int) Math.round(d);
                t.tg_NomeOggetto = an.an_Titolo;
                t.tg_Msg = "";
                cambiato = true;
            }
        }
        return cambiato;
    }

    // ---------------------------------------------------------------- Mostra
    List<String> righeMostra(int sezione) {
        List<String> l = new ArrayList<String>();
        if (sezione == 0) {
            l.add("annotazioni");
            l.add("tracce");
        } else if (sezione == 1) {
            for (GuidaMappa.PuntoInteresse p : guida.punti)
                if (!l.contains(p.tipo))
                    l.add(p.tipo);
        }
        return l;
    }

    static boolean mostraAcceso(int sezione, String riga) {
        return !"0".equals(HMPJniInterface.LoadPref("MOSTRA_" + sezione + "_" + riga));
    }

    boolean mostraRiga(int sezione, int riga) {
        List<String> l = righeMostra(sezione);
        return riga >= 0 && riga < l.size() && mostraAcceso(sezione, l.get(riga));
    }

    boolean mostraInverti(int sezione, int riga) {
        List<String> l = righeMostra(sezione);
        if (riga < 0 || riga >= l.size())
            return false;
        boolean acceso = !mostraAcceso(sezione, l.get(riga));
        HMPJniInterface.SavePref("MOSTRA_" + sezione + "_" + l.get(riga), acceso ? "1" : "0");
        return acceso;
    }

    // ---------------------------------------------------------------- oggetti trovati, cliccati, selezione
    ArrayList<JTHMP_SP_OggettoTrovato> trovati = new ArrayList<JTHMP_SP_OggettoTrovato>();
    ArrayList<JTHMP_SP_OggettoTrovato> cliccati = new ArrayList<JTHMP_SP_OggettoTrovato>();
    /** The selected object: its DMId, its id, and the point the map centres on. */
    int selDM = -1, selId = -1;
    double selX, selY;

    static void sezione(List<JTHMP_SP_OggettoTrovato> l, String titolo) {
        JTHMP_SP_OggettoTrovato o = new JTHMP_SP_OggettoTrovato();
        o.ot_Section = true;
        o.ot_Titolo = titolo;
        o.ot_Tipologia = o.ot_Sottotitolo = "";
        o.ot_IdTrovOClic = -1;
        l.add(o);
    }

    static void oggetto(List<JTHMP_SP_OggettoTrovato> l, int id, int dm, String tipo, String titolo, String sottotitolo) {
        int n = 0;
        for (JTHMP_SP_OggettoTrovato o : l)
            if (!o.ot_Section)
                n++;
        JTHMP_SP_OggettoTrovato o = new JTHMP_SP_OggettoTrovato();
        o.ot_IdTrovOClic = n;
        o.ot_ObjId = id;
        o.ot_DMId = dm;
        o.ot_Tipologia = tipo == null ? "" : tipo;
        o.ot_Titolo = titolo == null ? "" : titolo;
        o.ot_Sottotitolo = sottotitolo == null ? "" : sottotitolo;
        l.add(o);
    }

    static int dmDi(JTHMP_SP_RecTrkRte tr) {
        return tr.tr_RegImpRte == JTHMP_SP_RecTrkRte.RT_ROTTA ? JTHMP_SP_OggettoTrovato.DM_ROTTE_ID
                : tr.tr_RegImpRte == JTHMP_SP_RecTrkRte.RT_TRACCIA_IMP ? JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID
                : JTHMP_SP_OggettoTrovato.DM_TRACCE_REG_ID;
    }

    static String nomeDm(int dm) {
        switch (dm) {
            case JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID: return JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_NOME;
            case JTHMP_SP_OggettoTrovato.DM_ROTTE_ID: return JTHMP_SP_OggettoTrovato.DM_ROTTE_NOME;
            case JTHMP_SP_OggettoTrovato.DM_TRACCE_REG_ID: return JTHMP_SP_OggettoTrovato.DM_TRACCE_REG_NOME;
            case JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID: return JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_NOME;
            default: return "Punti di interesse";
        }
    }

    /** Builds a list with a section row before each group, from the objects in the order given. */
    static ArrayList<JTHMP_SP_OggettoTrovato> lista(List<Object> oggetti) {
        ArrayList<JTHMP_SP_OggettoTrovato> l = new ArrayList<JTHMP_SP_OggettoTrovato>();
        int dmPrima = -1;
        for (Object o : oggetti) {
            int dm;
            if (o instanceof JTHMP_SP_RecAnnotazioni) {
                JTHMP_SP_RecAnnotazioni an = (JTHMP_SP_RecAnnotazioni) o;
                dm = JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID;
                if (dm != dmPrima) sezione(l, nomeDm(dm));
                oggetto(l, an.an_Id, dm, "", an.an_Titolo, an.an_Testo);
            } else if (o instanceof JTHMP_SP_RecTrkRte) {
                JTHMP_SP_RecTrkRte tr = (JTHMP_SP_RecTrkRte) o;
                dm = dmDi(tr);
                if (dm != dmPrima) sezione(l, nomeDm(dm));
                oggetto(l, tr.tr_IdDb, dm, "", tr.tr_Nome, tr.tr_Note);
            } else {
                GuidaMappa.PuntoInteresse p = (GuidaMappa.PuntoInteresse) o;
                dm = 0;
                if (dm != dmPrima) sezione(l, nomeDm(dm));
                oggetto(l, p.id, p.id, p.tipo, p.titolo, p.sottotitolo);
            }
            dmPrima = dm;
        }
        return l;
    }

    static boolean contiene(String testo, String cerca) {
        return testo != null && testo.toLowerCase(Locale.ITALIAN).contains(cerca);
    }

    List<Object> ordina(List<JTHMP_SP_RecAnnotazioni> an, List<JTHMP_SP_RecTrkRte> tr, List<GuidaMappa.PuntoInteresse> pi) {
        List<Object> l = new ArrayList<Object>(an);
        for (int dm : new int[] { JTHMP_SP_OggettoTrovato.DM_TRACCE_REG_ID, JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID,
                JTHMP_SP_OggettoTrovato.DM_ROTTE_ID })
            for (JTHMP_SP_RecTrkRte t : tr)
                if (dmDi(t) == dm)
                    l.add(t);
        l.addAll(pi);
        return l;
    }

    ArrayList<JTHMP_SP_OggettoTrovato> ricerca(String testo) {
        String cerca = testo.toLowerCase(Locale.ITALIAN);
        List<JTHMP_SP_RecAnnotazioni> an = new ArrayList<JTHMP_SP_RecAnnotazioni>();
        for (JTHMP_SP_RecAnnotazioni a : archivio.annotazioni(null, null))
            if (contiene(a.an_Titolo, cerca) || contiene(a.an_Testo, cerca))
                an.add(a);
        List<JTHMP_SP_RecTrkRte> tr = new ArrayList<JTHMP_SP_RecTrkRte>();
        for (JTHMP_SP_RecTrkRte t : archivio.trkRte(null, null))
            if (contiene(t.tr_Nome, cerca) || contiene(t.tr_Note, cerca))
                tr.add(t);
        List<GuidaMappa.PuntoInteresse> pi = new ArrayList<GuidaMappa.PuntoInteresse>();
        for (GuidaMappa.PuntoInteresse p : guida.punti)
            if (contiene(p.titolo, cerca) || contiene(p.sottotitolo, cerca) || contiene(p.tipo, cerca))
                pi.add(p);
        trovati = lista(ordina(an, tr, pi));
        return new ArrayList<JTHMP_SP_OggettoTrovato>(trovati);
    }

    /** The shown objects within 30 px of the point become the clicked list: 0 none, 1 one, 2 several. */
    int tap(int px, int py) {
        List<JTHMP_SP_RecAnnotazioni> an = new ArrayList<JTHMP_SP_RecAnnotazioni>();
        if (mostraAcceso(0, "annotazioni"))
            for (JTHMP_SP_RecAnnotazioni a : archivio.annotazioni(null, null))
                if (vicino(px, py, a.an_Position_x, a.an_Position_y))
                    an.add(a);
        List<JTHMP_SP_RecTrkRte> tr = new ArrayList<JTHMP_SP_RecTrkRte>();
        if (mostraAcceso(0, "tracce"))
            for (JTHMP_SP_RecTrkRte t : archivio.trkRte("caricata > ?", new String[] { "0" }))
                for (double[] p : archivio.punti(t.tr_IdDb))
                    if (vicino(px, py, p[0], p[1])) {
                        tr.add(t);
                        break;
                    }
        List<GuidaMappa.PuntoInteresse> pi = new ArrayList<GuidaMappa.PuntoInteresse>();
        for (GuidaMappa.PuntoInteresse p : guida.punti)
            if (mostraAcceso(1, p.tipo) && vicino(px, py, p.x, p.y))
                pi.add(p);
        int n = an.size() + tr.size() + pi.size();
        cliccati = lista(ordina(an, tr, pi));
        return (n == 0 ? HMPJniInterface.Tap_Result.tapr_Nessuno : n == 1 ? HMPJniInterface.Tap_Result.tapr_SingoloOggettoTrovato
                : HMPJniInterface.Tap_Result.tapr_ElencoOggettiTrovati).ordinal();
    }

    boolean vicino(int px, int py, double x, double y) {
        double[] s = schermo(x, y);
        return Math.hypot(s[0] - px, s[1] - py) <= 30;
    }

    JTHMP_SP_OggettoTrovato elemento(int quale, int indice) {
        for (JTHMP_SP_OggettoTrovato o : (quale == HMPJniInterface.HMP_OGGETTI_CERCATI ? trovati : cliccati))
            if (!o.ot_Section && o.ot_IdTrovOClic == indice)
                return o;
        return null;
    }

    GuidaMappa.PuntoInteresse punto(int id) {
        for (GuidaMappa.PuntoInteresse p : guida.punti)
            if (p.id == id)
                return p;
        return null;
    }

    /** Selects the object and centres the map on it; a track on its first point, loading it. */
    boolean mostraOggetto(int id, int dm) {
        double[] pos = null;
        if (dm == JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID) {
            JTHMP_SP_RecAnnotazioni an = archivio.annotazione(id);
            if (an != null)
                pos = new double[] { an.an_Position_x, an.an_Position_y };
        } else if (dm >= JTHMP_SP_OggettoTrovato.DM_ROTTE_ID && dm <= JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID) {
            List<double[]> punti = archivio.punti(id);
            if (archivio.trkRte(id) != null && !punti.isEmpty()) {
                pos = punti.get(0);
                archivio.caricaScarica(id, 1);
            }
        } else {
            GuidaMappa.PuntoInteresse p = punto(id);
            if (p != null)
                pos = new double[] { p.x, p.y };
        }
        if (pos == null)
            return false;
        selDM = dm;
        selId = id;
        selX = pos[0];
        selY = pos[1];
        centra(selX, selY);
        return true;
    }

    boolean selezioneVisibile() {
        if (selDM < 0)
            return false;
        boolean strato = selDM == JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID ? mostraAcceso(0, "annotazioni")
                : selDM >= JTHMP_SP_OggettoTrovato.DM_ROTTE_ID ? mostraAcceso(0, "tracce")
                : punto(selId) == null || mostraAcceso(1, punto(selId).tipo);
        return strato && inVista(selX, selY);
    }
}
