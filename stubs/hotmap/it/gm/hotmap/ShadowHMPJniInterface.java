// Map engine stand-in (stubs/hotmap): the natives of HMPJniInterface that the Java
// calls, as a Robolectric shadow joined through src/test/resources/robolectric.properties. Each one
// hands on to MotoreMappa, which does the engine's data work and draws nothing.
package it.gm.hotmap;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Implements(HMPJniInterface.class)
public class ShadowHMPJniInterface {

    static MotoreMappa m() {
        return MotoreMappa.get();
    }

    // ---------------------------------------------------------------- vista
    @Implementation
    public static void ViewInit(int width, int height, float density, String country, String vuoto, String bundle,
                                String privati, String pubblici, String archivio, String temp, String cache,
                                AssetManager assets) {
        m().viewInit(width, height, density, bundle, privati, pubblici, archivio, temp, cache);
    }

    @Implementation
    public static void ViewCarica() { m().carica(); }

    @Implementation
    public static String ViewGetPath(int tipoPath) { return m().path(tipoPath); }

    @Implementation
    public static void SetArchiveMaps(String filePath) { m().pathArchivio = filePath; }

    @Implementation
    public static int ZomPiuOMeno(int step) { return m().zoom(step); }

    @Implementation
    public static int GetScalaDinamica() { return m().scala; }

    @Implementation
    public static int mmDec2Pix(int decimiMm) { return m().mmDec2Pix(decimiMm); }

    @Implementation
    public static JTHMP_GeoPoint GetCentroVideo() {
        JTHMP_GeoPoint g = new JTHMP_GeoPoint();
        g.x = m().centroX;
        g.y = m().centroY;
        return g;
    }

    @Implementation
    public static void ViewDeviceSave() { m().salvaVista(); }

    @Implementation
    public static void ViewDeviceRestore() { m().ripristinaVista(); }

    @Implementation
    public static void ViewVideoSetDeviceSize(int width, int height) {
        m().larghezza = width;
        m().altezza = height;
    }

    @Implementation
    public static void SetMappaVisibile(boolean visibile) { }

    @Implementation
    public static void OnSurfaceCreated() { }

    @Implementation
    public static void OnDrawFrame() { }

    @Implementation
    public static int Touch(int fase, int[] coordinate) { return m().tocco(fase, coordinate); }

    @Implementation
    public static int Tap(int posx, int posy) { return m().tap(posx, posy); }

    // ---------------------------------------------------------------- impostazioni
    @Implementation
    public static ArrayList<JTHMP_SP_ConfigParameter> GetConfigParameters() { return MotoreMappa.parametri(); }

    @Implementation
    public static void SetConfigParameterI(String id, int valore) {
        HMPJniInterface.SavePref("CFG_" + id, String.valueOf(valore));
    }

    @Implementation
    public static void SetConfigParameterS(String id, String valore) {
        HMPJniInterface.SavePref("CFGS_" + id, valore);
    }

    @Implementation
    public static boolean ConfigParameterIsOn(String id) { return MotoreMappa.valoreIntero(id) > 0; }

    // ---------------------------------------------------------------- GPS e tracciamento
    @Implementation
    public static void GPSSetAttivo(boolean attivo) { m().gpsAttivo = attivo; }

    @Implementation
    public static boolean GPSIsAttivo() { return m().gpsAttivo; }

    @Implementation
    public static void GPSSetCentrato(boolean centra) {
        m().gpsCentrato = centra;
        if (centra && m().gpsAttivo && m().fix != null)
            m().centra(m().fix[0], m().fix[1]);
    }

    @Implementation
    public static boolean GPSIsCentrato() { return m().gpsCentrato; }

    @Implementation
    public static boolean GPSNewPosition(double lon, double lat, double quota, int tempo, double velocita, double errore) {
        return m().nuovaPosizione(lon, lat, quota, tempo, velocita, errore);
    }

    @Implementation
    public static double GPSGetValue(int qualeValore) { return m().valoreGps(qualeValore); }

    @Implementation
    public static boolean GPSIsTargetRaggiunto(JTHMP_SP_Target target) { return m().targetRaggiunto(target); }

    @Implementation
    public static void GPSTracciaOpen(boolean ricreaFileVuoto) {
        m().tracciaAperta = true;
        m().tracciaInPausa = false;
        if (ricreaFileVuoto)
            m().tracciaCorrente = new ArrayList<double[]>();
    }

    @Implementation
    public static int GPSTracciaClose() { return m().chiudiTraccia(); }

    @Implementation
    public static boolean IsTracciamentoInCorso(boolean all) {
        return m().tracciaAperta && (all || !m().tracciaInPausa);
    }

    @Implementation
    public static boolean IsTracciamentoInPausa() { return m().tracciaAperta && m().tracciaInPausa; }

    @Implementation
    public static void TracciamentoSetInPausa(boolean pausa) { m().tracciaInPausa = pausa; }

    // ---------------------------------------------------------------- annotazioni
    @Implementation
    public static JTHMP_SP_RecAnnotazioni GetAnnotazioneNuova() {
        JTHMP_SP_RecAnnotazioni an = new JTHMP_SP_RecAnnotazioni();
        boolean daGps = m().gpsAttivo && m().fix != null;
        an.an_Position_x = daGps ? m().fix[0] : m().centroX;
        an.an_Position_y = daGps ? m().fix[1] : m().centroY;
        an.an_DateTime = MotoreMappa.adesso();
        an.an_Tipo = "";
        an.an_Titolo = an.an_Testo = "";
        return an;
    }

    @Implementation
    public static boolean SaveAnnotazione(JTHMP_SP_RecAnnotazioni annotazione) {
        return m().archivio.salvaAnnotazione(annotazione);
    }

    @Implementation
    public static boolean CancellaAnnotazione(int id) { return m().archivio.cancellaAnnotazione(id); }

    static int idDa(HMPJniInterface.TGetCome come, int id, int dmCercato) {
        if (come == HMPJniInterface.TGetCome.conIdDb)
            return id;
        JTHMP_SP_OggettoTrovato o = m().elemento(come == HMPJniInterface.TGetCome.conIndiceTrovati ? HMPJniInterface.HMP_OGGETTI_CERCATI
                : HMPJniInterface.HMP_OGGETTI_CLICCATI, id);
        boolean giusto = o != null && (dmCercato == JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID ? o.IsAnnotazione() : o.IsTrkRte());
        return giusto ? o.ot_ObjId : -1;
    }

    @Implementation
    public static JTHMP_SP_RecAnnotazioni GetAnnotazione(HMPJniInterface.TGetCome tipoId, int id) {
        return m().archivio.annotazione(idDa(tipoId, id, JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID));
    }

    @Implementation
    public static JCHMP_SP_AnnotazioniArray AnnotazioniGetRegistrazioni() {
        JCHMP_SP_AnnotazioniArray a = new JCHMP_SP_AnnotazioniArray();
        a.addAll(m().archivio.annotazioni(null, null));
        return a;
    }

    // ---------------------------------------------------------------- tracce e rotte
    @Implementation
    public static JTHMP_SP_RecTrkRte GetTrkRte(HMPJniInterface.TGetCome tipoId, int id) {
        return m().archivio.trkRte(idDa(tipoId, id, JTHMP_SP_OggettoTrovato.DM_TRACCE_REG_ID));
    }

    @Implementation
    public static boolean SaveTrkRte(JTHMP_SP_RecTrkRte trkrte) { return m().archivio.salvaTrkRte(trkrte); }

    @Implementation
    public static boolean CancellaTrkRte(int id) { return m().archivio.cancellaTrkRte(id); }

    @Implementation
    public static JCHMP_SP_TrkRteArray TrkRteGetRegistrazioni(int tipo) {
        JCHMP_SP_TrkRteArray a = new JCHMP_SP_TrkRteArray();
        if (tipo == JTHMP_SP_RecTrkRte.RT_TUTTE)
            a.addAll(m().archivio.trkRte(null, null));
        else if (tipo == JTHMP_SP_RecTrkRte.RT_TRACCIA_REG)
            a.addAll(m().archivio.trkRte("regimprte = ?", new String[] { "0" }));
        else
            a.addAll(m().archivio.trkRte("regimprte > ?", new String[] { "0" }));
        return a;
    }

    @Implementation
    public static boolean TrkRteCaricaScarica(int idDb, int quale) { return m().archivio.caricaScarica(idDb, quale); }

    @Implementation
    public static int[] TrkGetAnalisi(int idTrk, JTHMP_SP_TrackAnalisi analisi) {
        List<double[]> punti = idTrk < 0 ? m().tracciaCorrente : m().archivio.punti(idTrk);
        return MotoreMappa.analisi(punti, analisi);
    }

    // ---------------------------------------------------------------- ricerca, liste, selezione, Mostra
    @Implementation
    public static ArrayList<JTHMP_SP_OggettoTrovato> EseguiRicerca(String testo) { return m().ricerca(testo); }

    @Implementation
    public static ArrayList<JTHMP_SP_OggettoTrovato> GetTrovatiOCliccati(int tipo) {
        return new ArrayList<JTHMP_SP_OggettoTrovato>(tipo == HMPJniInterface.HMP_OGGETTI_CERCATI ? m().trovati : m().cliccati);
    }

    @Implementation
    public static String GetOggettoUrlScheda(int tipo, int indice) {
        JTHMP_SP_OggettoTrovato o = m().elemento(tipo, indice);
        GuidaMappa.PuntoInteresse p = (o == null || o.IsAppDM()) ? null : m().punto(o.ot_ObjId);
        return p == null ? null : p.pagina;
    }

    @Implementation
    public static boolean MostraOggetto(int idDb, int quale) { return m().mostraOggetto(idDb, quale); }

    @Implementation
    public static boolean MostraOggettoTrovatoOCliccato(int lista, int indice) {
        JTHMP_SP_OggettoTrovato o = m().elemento(lista, indice);
        return o != null && m().mostraOggetto(o.ot_ObjId, o.ot_DMId);
    }

    @Implementation
    public static boolean IsOggettoSelezionato() { return m().selDM >= 0; }

    @Implementation
    public static boolean IsOggettoSelezionatoVisibile() { return m().selezioneVisibile(); }

    @Implementation
    public static void OggettoSelezionatoReset() { m().selDM = m().selId = -1; }

    @Implementation
    public static void MostraOggettoSelezionato() {
        if (m().selDM >= 0)
            m().centra(m().selX, m().selY);
    }

    @Implementation
    public static int MostraGetNumSezioni() { return 2; }

    @Implementation
    public static int MostraGetNumMenuSezione(int sezione) { return m().righeMostra(sezione).size(); }

    @Implementation
    public static String MostraGetMenuTitolo(int sezione, int riga) {
        if (riga < 0)
            return sezione == 0 ? "archivi" : "punti_interesse";
        List<String> l = m().righeMostra(sezione);
        return riga < l.size() ? l.get(riga) : "";
    }

    @Implementation
    public static boolean MostraGetMenuCheck(int sezione, int riga) { return m().mostraRiga(sezione, riga); }

    @Implementation
    public static boolean MostraSetMenuCheck(int sezione, int riga) { return m().mostraInverti(sezione, riga); }

    // ---------------------------------------------------------------- GPX
    @Implementation
    public static String EsportaGPX(int ref, int id, String path) {
        ArchivioMappa a = m().archivio;
        List<JTHMP_SP_RecAnnotazioni> an = new ArrayList<JTHMP_SP_RecAnnotazioni>();
        List<JTHMP_SP_RecTrkRte> tr = new ArrayList<JTHMP_SP_RecTrkRte>();
        String nome = "archivio";
        if (ref == HMPJniInterface.GPX_ARC_TOTALE) {
            an = a.annotazioni(null, null);
            tr = a.trkRte(null, null);
        } else if (ref == HMPJniInterface.GPX_ARC_ANNOTAZIONI && a.annotazione(id) != null) {
            an.add(a.annotazione(id));
            nome = an.get(0).an_Titolo;
        } else if (ref == HMPJniInterface.GPX_ARC_TRACCE && a.trkRte(id) != null) {
            tr.add(a.trkRte(id));
            nome = tr.get(0).tr_Nome;
        }
        if (an.isEmpty() && tr.isEmpty())
            return null;
        nome = (nome == null ? "" : nome.replaceAll("[^A-Za-z0-9_-]+", "_")) + ".gpx";
        return FormatoGpx.scrivi(new File(path, nome), an, tr, a) ? nome : null;
    }

    @Implementation
    public static boolean ImportaGPX(String path, boolean daAltraApp) {
        File f = new File(path);
        return f.isFile() && FormatoGpx.leggi(f, m().archivio, MotoreMappa.adesso()) > 0;
    }

    // ---------------------------------------------------------------- guida e pacchetti
    @Implementation
    public static String WebAppGetIndex() { return m().guida == null ? "" : m().guida.indice(); }

    @Implementation
    public static boolean WebAppUrlGuida(JTHMP_SP_WebAppUrlGuida guida) { return m().guida.urlGuida(guida); }

    @Implementation
    public static int WebAppUrlMap(String url) {
        String u = url.replace("%24", "$");
        int pos = u.indexOf("$hmp$mappa");
        if (pos < 0)
            return u.contains("$hmp$") ? HMPJniInterface.WEBAPPURLMAP_OK : HMPJniInterface.WEBAPPURLMAP_NO;
        String[] parti = u.substring(pos).split(",");
        Double lon = null, lat = null;
        for (String p : parti) {
            if (p.startsWith("lon=")) lon = Double.valueOf(p.substring(4));
            if (p.startsWith("lat=")) lat = Double.valueOf(p.substring(4));
        }
        if (lon != null && lat != null)
            m().centra(lon, lat);
        return HMPJniInterface.WEBAPPURLMAP_OK_ALLAMAPPA;
    }

    @Implementation
    public static void WebAppGuidaAperta() { }

    @Implementation
    public static boolean WebAppGuidaVerificaAggiornamenti() { return m().guida.verificaAggiornamenti(); }

    @Implementation
    public static boolean WebAppGuidaGetFilesDaScaricare(HMPDownloadFilesArray files) {
        return m().guida.fileDaScaricare(files);
    }

    @Implementation
    public static boolean WebAppGuidaProcessaDopoIlDownload(HMPDownloadFilesArray files) {
        return m().guida.processaDopoIlDownload(files);
    }

    @Implementation
    public static boolean WebAppGuidaScaricamentoAnnullato() {
        m().guida.coda.clear();
        return true;
    }

    @Implementation
    public static boolean WebAppGuidaIsGuideDisponibiliInZona() {
        return !m().guida.inZona(m().centroX, m().centroY).isEmpty();
    }

    @Implementation
    public static int WebAppGuidaGetGuideDisponibiliInZonaNum() {
        return m().guida.inZona(m().centroX, m().centroY).size();
    }

    @Implementation
    public static String WebAppGuidaGetGuideDisponibiliInZona() {
        StringBuilder sb = new StringBuilder();
        for (GuidaMappa.Pacchetto p : m().guida.inZona(m().centroX, m().centroY))
            sb.append(sb.length() > 0 ? "\n" : "").append(p.nome);
        return sb.toString();
    }

    @Implementation
    public static boolean ExistAlmenoUnPackInLista(String prefisso) {
        return m().guida != null && m().guida.installato(prefisso);
    }

    @Implementation
    public static JCHMP_SP_ProdottiInAppArray AcquistiInAppGetProdotti() {
        JCHMP_SP_ProdottiInAppArray a = new JCHMP_SP_ProdottiInAppArray();
        if (m().guida.catalogo.isEmpty())
            m().guida.leggiCatalogo();
        for (GuidaMappa.Pacchetto p : m().guida.catalogo) {
            JCHMP_SP_ProdottoInApp pr = new JCHMP_SP_ProdottoInApp();
            pr.pia_Codice = p.codice;
            pr.pia_Nome = p.nome;
            pr.pia_Sottotitolo = "versione " + p.versione;
            pr.pia_IdDb = a.size();
            pr.pia_Acquistato = 0;
            a.add(pr);
        }
        return a;
    }
}
