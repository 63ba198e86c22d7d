/*
 * A static bridge between the app and a native library. Most members are native declarations whose
 * bodies are outside Java. The rest are plain Java helpers for preferences, assets, string
 * resources, server calls, unzipping and alerts, and they all reach the application context
 * through HMPApp.GetAppContext. Int constants and enums name values used alongside those native
 * calls. Calling any native method before its library is loaded throws UnsatisfiedLinkError.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import it.gm.common.CSTUtility;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.io.IOException;
import java.util.ArrayList;

public class HMPJniInterface {
    static final int WEBAPPURLMAP_NO = 0;
    static final int WEBAPPURLMAP_OK = 1;
    static final int WEBAPPURLMAP_OK_ALLAMAPPA = 2;

    public static String getDirNameArcMappe() { return "maparc"; }

    /**
     * Same as TrkGetAnalisi, with -1 as the temporary-track id.
     */
    public static int[] TrkCorrenteGetAnalisi(JTHMP_SP_TrackAnalisi track) { return TrkGetAnalisi(-1, track); }

    /**
     * Shared by SavePref and LoadPref. setPrefFile must run before them to redirect both, and
     * changing it later makes values saved under the old name unreachable through LoadPref.
     */
    static String PrefFileName = "it.gm.hotmap";

    public static void setPrefFile(String prefFile) { PrefFileName = prefFile; }

    public static void SavePref(String parametro, String dati) {
        SharedPreferences preferences = HMPApp.GetAppContext().getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(parametro, dati);
        // commit writes to disk synchronously before returning, so the value has been persisted by
        // the time SavePref ends.
        editor.commit();
        Trace.d("CST", "SavePref: " + parametro);
    }

    public static String LoadPref(String parametro) {
        SharedPreferences preferences = HMPApp.GetAppContext().getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);
        // A missing key returns the empty string, so callers cannot tell it apart from a stored
        // empty value.
        return preferences.getString(parametro, "");
    }

    /**
     * Thin pass-throughs: the result, and the timeout state read by IsCallServerTimeout, come from
     * HMPUtility.
     */
    public static String CallServer(String parametro) {
        return HMPUtility.callServer(parametro);
    }

    public static boolean IsCallServerTimeout() { return HMPUtility.isCallServerTimeout(); }

    public static boolean UnzipFileAtPath(String zipFilePath, String destDirectory) { return CSTUtility.unzipFileAtPath(zipFilePath, destDirectory); }

    /**
     * Tests for the asset by opening it and closing it at once; only an IOException counts as
     * absent. AssetManager paths are relative, so leading slashes are removed first, e.g.
     * "//web/a.html" becomes "web/a.html".
     */
    public static boolean AssetFileExist(String path) {
        try {
            while(path.startsWith("/")) path = path.substring(1);
            Trace.d("AssetFileExist?: " + path);
            HMPApp.GetAppContext().getResources().getAssets().open(path).close();
            return true;
        } catch(IOException e) {
            Trace.d("AssetFileExist?: NO");
        }
        return false;
    }

    public static void Alert(final String msg, String titolo, String apri, String nuoviPacchetti, boolean campiNonConsentiti) {
        // Passes a null context and null as the sixth argument; the other values are forwarded
        // unchanged to HMPUtility.Alert.
        HMPUtility.Alert(null, msg, titolo, apri, nuoviPacchetti, null, campiNonConsentiti);
    }

    /**
     * Looks up a string resource by name in the app package and falls back to the name itself, so
     * a name with no such resource, e.g. "titolo", comes back as "titolo". Because this is an
     * instance method, callers need an HMPJniInterface object.
     */
    public String getStringResourceByName(String aString) {
        String packageName = HMPApp.GetAppContext().getPackageName();
        int resId = HMPApp.GetAppContext().getResources().getIdentifier(aString, "string", packageName);
        return (resId > 0)? HMPApp.GetAppContext().getString(resId) : aString;
    }

    static public enum Tap_Result {
        tapr_Nessuno,
        tapr_SingoloOggettoTrovato,
        tapr_ElencoOggettiTrovati
    }

    /**
     * Every native declaration must match its native implementation's name and signature,
     * including the JTHMP and JCHMP classes it passes or returns; otherwise the call fails at link
     * time with UnsatisfiedLinkError.
     */
    static public native boolean IsTracciamentoInCorso(boolean all);
    static public native boolean IsTracciamentoInPausa();
    static public native void TracciamentoSetInPausa(boolean pausa);
    static public native void GPSSetAttivo(boolean attivo);
    static public native boolean GPSIsAttivo();
    static public native void GPSSetCentrato(boolean centra);
    static public native boolean GPSIsCentrato();
    static public native boolean GPSIsTargetRaggiunto(JTHMP_SP_Target target);
    static public native boolean GPSNewPosition(final double longitude, final double latitude, final double altitude, final int tempo, final double velocita, final double error);
    static public native double GPSGetValue(final int qualeValore);

    static public native void GPSTracciaOpen(boolean ricreaFileVuoto);
    static public native int GPSTracciaClose();

    static public native String ViewGetPath(int tipoPath);
    static public native int ZomPiuOMeno(int step);
    static public native void SetArchiveMaps(String filePath);
    static public native int mmDec2Pix(int metri);
    static public native int GetScalaDinamica();
    static public native JTHMP_GeoPoint GetCentroVideo();
    static public native void SetMappaVisibile(boolean nuovoValore);
    static public native int Tap(int posx, int posy);
    static public native String EsportaGPX(int ref, int id, String path);
    static public native boolean ExistAlmenoUnPackInLista(final String prefisso);
    static public native boolean ImportaGPX(final String path, final boolean daArchivioAnnotazioni);

    /**
     * The eight path arguments follow the same order as the first eight TPathFolder constants.
     */
    static public native void ViewInit(final int width, final int height, final float density,
                                       final String pathBundle, final String pathBundleLocal, final String pathMaps, final String pathTracce,
                                       final String pathPublicDocuments, final String pathPrivateDocuments,
                                       final String pathArchiveMaps, final String pathTemporary,
                                       final AssetManager aasset_manager);

    static public native void ViewDeviceSave();

    static public native void ViewDeviceRestore();

    static public native void ViewVideoSetDeviceSize(final int width, final int height);

    static public native void ViewCarica();

    static public native int WebAppUrlMap(final String url);
    static public native boolean WebAppUrlGuida(JTHMP_SP_WebAppUrlGuida guida);
    static public native void WebAppGuidaSetAcquistata(String file, boolean acquistata);
    static public native void WebAppGuidaSetAcquisti(ArrayList<String> listaAcquisti);
    static public native String WebAppGuidaGetGuideDisponibiliInZona();
    static public native int WebAppGuidaGetGuideDisponibiliInZonaNum();
    static public native boolean WebAppGuidaIsGuideDisponibiliInZona();
    static public native boolean WebAppGuidaGetFilesDaScaricare(HMPDownloadFilesArray fileDaScaricare);
    static public native boolean WebAppGuidaProcessaDopoIlDownload(HMPDownloadFilesArray fileScaricati);
    static public native boolean WebAppGuidaScaricamentoAnnullato();
    static public native boolean WebAppGuidaVerificaAggiornamenti();
    static public native void WebAppGuidaAperta();
    static public native boolean CheckPacksForUpdate();
    static public native String WebAppGetIndex();
    static public native void OnDrawFrame();
    static public native void OnSurfaceCreated();

    static public native void SetConfigParameterS(String id, String valore);
    static public native void SetConfigParameterI(String id, int valore);
    static public native boolean ConfigParameterIsOn(String id);
    static public native ArrayList<JTHMP_SP_ConfigParameter> GetConfigParameters();

    static public native boolean IsOggettoSelezionatoVisibile();
    static public native boolean IsOggettoSelezionato();
    static public native void OggettoSelezionatoReset();
    static public native void MostraOggettoSelezionato();

    static public native boolean CancellaAnnotazione(final int id);
    static public native boolean CancellaTrkRte(final int id);
    static public native boolean SaveAnnotazione(final JTHMP_SP_RecAnnotazioni annotazione);
    static public native boolean SaveTrkRte(final JTHMP_SP_RecTrkRte trkrte);
    static public native JTHMP_SP_RecAnnotazioni GetAnnotazioneNuova();
    static public native JTHMP_SP_RecAnnotazioni GetAnnotazione(final TGetCome tipoId, final int id);
    static public native JTHMP_SP_RecTrkRte GetTrkRte(final TGetCome tipoId, final int id);
    static public native int[] TrkGetAnalisi(final int idTrkTemporaneo, JTHMP_SP_TrackAnalisi analisi);
    static public native String GetOggettoUrlScheda(final int tipo, final int id);
    static public native ArrayList<JTHMP_SP_OggettoTrovato> GetTrovatiOCliccati(final int tipo);
    static public native JCHMP_SP_TrkRteArray TrkRteGetRegistrazioni(final int tipo);
    static public native JCHMP_SP_AnnotazioniArray AnnotazioniGetRegistrazioni();
    /**
     * Passed to GetAnnotazione and GetTrkRte as an enum object, so the native side receives these
     * constants themselves; renaming or reordering them changes what it sees.
     */
    @SuppressWarnings("WeakerAccess")
    public static enum TGetCome {
        conIdDb,
        conIndiceTrovati,
        conIndiceCliccati
    }
    static public native boolean MostraOggetto(final int idDb, final int quale);
    static public native boolean MostraOggettoTrovatoOCliccato(final int quale, final int indice);
    static public native boolean TrkRteCaricaScarica(final int idDb, final int quale);
    static public native ArrayList<JTHMP_SP_OggettoTrovato> EseguiRicerca(final String parametri);
    static public final int HMP_OGGETTI_CERCATI = 0;
    static public final int HMP_OGGETTI_CLICCATI = 1;
    static public final int GPX_ARC_TOTALE = -1;
    static public final int GPX_ARC_TRACCE = 0;
    static public final int GPX_ARC_ANNOTAZIONI = 1;

    static public native boolean MostraSetMenuCheck(int section, int riga);
    static public native boolean MostraGetMenuCheck(int section, int riga);
    static public native String MostraGetMenuTitolo(int section, int riga);
    static public native int MostraGetNumMenuSezione(int section);
    static public native int MostraGetNumSezioni();
    static public native JCHMP_SP_ProdottiInAppArray AcquistiInAppGetProdotti();

    /**
     * The first eight entries match the path arguments of ViewInit, in the same order; the last
     * three have no ViewInit counterpart.
     */
    @SuppressWarnings("WeakerAccess")
    public static enum TPathFolder {
        pathBundle,
        pathBundleLocal,
        pathMaps,
        pathTracce,
        pathPublicDocuments,
        pathPrivateDocuments,
        pathArchiveMaps,
        pathTemporary,
        pathCache,
        pathWebApp,
        pathWebAppLocal
    }

    /**
     * Marked unused; GPSGetValue takes a plain int rather than this enum.
     */
    @SuppressWarnings("unused")
    public static enum TGPSQualeValore { posx, posy, quota, velocita, utmx, utmy, utmfuso, posError }

    /**
     * The suppression applies only to this first field; the four CPTIPO values run from 0 to 3.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int HMP_SP_CPTIPO_SWITCH = 0;
    public static final int HMP_SP_CPTIPO_CHECK = 1;
    public static final int HMP_SP_CPTIPO_STRING = 2;
    public static final int HMP_SP_CPTIPO_BTN = 3;

    /**
     * String ids, typed like the String id parameter of SetConfigParameterS, SetConfigParameterI
     * and ConfigParameterIsOn.
     */
    public static final String HMP_SP_CPS_ARC_NOTE = "ARC_NOTE";
    public static final String HMP_SP_CPS_ARC_TRK = "ARC_TRK";
    public static final String HMP_SP_CPS_TRK_NAME = "TRK_NAME";
    public static final String HMP_SP_CPS_TRAILMAP_LOGIN = "TM_LOGIN";
    public static final String HMP_SP_CPS_GPX_EXP = "GPX_EXP";
    public static final String HMP_SP_CPS_GPX_IMP = "GPX_IMP";
    public static final String HMP_SP_CPS_COORDINATE_ON = "COORDINATE_ON";
    public static final String HMP_SP_CPS_GPS_SEGNALA = "GPS_SEGNALA";
    public static final String HMP_SP_CPS_SCALA_ON = "SCALA_ON";
    public static final String HMP_SP_CPS_SDCARD = "SDCARD";
    public static final String HMP_SP_CPS_HELP = "HELP";

    /**
     * Touch takes the phase as an int, not as a Touch_Fase value; the phases and the results each
     * have ordinals 0 to 3.
     */
    static public enum Touch_Fase { ftouchNone, ftouchStart, ftouchMove, ftouchEnd }
    static public enum Touch_Result { rtouchNone, rtouchPan, rtouchZoom, rtouchTap }

    /**
     * coordinate is a plain int array whose layout is fixed by the native side.
     */
    static public native int Touch(int fase, int coordinate[]);
}
