/*
 * Declares the static native entry points for the trail-map catalog, subscription, device and user
 * registration logic. The class keeps no Java state, and every method runs in native code. The
 * native library must be loaded before any call, or the JVM throws UnsatisfiedLinkError. Some
 * calls work in sequence: TMLoginActivity downloads from the URL given by
 * TMGetRemoteStatusPreparedUrl2 into the file named by TMGetTmpRemoteStatusFileNameXML. It then
 * reads the result through TMGetStatusAbbFromRemoteXML, TMGetStatusRemoteXMLMsg,
 * TMGetStatusRemoteXMLDevUpd and TMGetStatusRemoteXMLAbbScad.
 */
package it.gm.tm;

/**
 * Every method name, parameter list and return type here has to match the native implementation,
 * since JNI binds by name and signature. TMGetRegistrazioneUtenteSendPasswordUrl has two overloads
 * that differ only in their parameters. TMCatalogSave and the TMGetStatusFrom methods pass
 * JTHMP_SP_TrailMap and JCHMP_SP_TrailMapStatus objects across the boundary, so the field names
 * and types of those classes are part of the same contract.
 */
public class TMJniInterface {

    // ****************************************
    // Gestione del catalogo delle carte

    // TMCatalogRicarica
    static public native void TMCatalogRicarica();
    // TMCatalogSave
    static public native boolean TMCatalogSave( JTHMP_SP_TrailMap cca );
    // TMSetStatoProdotto
    static public native void TMSetStatoProdotto( String sProdottoID, boolean Stato );
    // TMIsAbbonamentoValido
    static public native boolean TMIsAbbonamentoValido(boolean onlySetting);
    // TMGetRegistrazioneProdottoUrl
    static public native String TMGetRegistrazioneProdottoUrl(String sUserId, String sPassword, boolean guestmode);

    // TMIsCatalogoPieno
    static public native boolean TMIsCatalogoPieno();

    // TMGetStatusFromTextString
    static public native JCHMP_SP_TrailMapStatus TMGetStatusFromTextString(String szBuffer);
    // TMGetStatusFromRemoteXML
    static public native JCHMP_SP_TrailMapStatus TMGetStatusFromRemoteXML();
    // TMGetUserID
    static public native String TMGetUserID();
    // TMGetPassword
    static public native String TMGetPassword();

    // TMIsAbbonamentoScaduto
    static public native boolean TMIsAbbonamentoScaduto();

    // TMGetTmpRemoteStatusFileNameXML
    static public native String TMGetTmpRemoteStatusFileNameXML();

    // TMGetRemoteStatusPreparedUrl
    static public native String TMGetRemoteStatusPreparedUrl(boolean fromActivity, boolean forzasitocorrente);
    // TMGetRemoteStatusPreparedUrl2
    static public native String TMGetRemoteStatusPreparedUrl2(String codiceutente, String password,
                                                             boolean fromActivity, boolean forzasitocorrente);

    // TMGetRegistrazioneUtenteSendPasswordUrl
    static public native String TMGetRegistrazioneUtenteSendPasswordUrl(String userid);
    // TMGetRegistrazioneUtenteCheckUrl
    static public native String TMGetRegistrazioneUtenteCheckUrl(String verificacode, String userid, String newpsw);
    // TMGetRegistrazioneUtenteUrl
    static public native String TMGetRegistrazioneUtenteUrl();

    // TMGetRegistrazioneUtenteSendPasswordUrl
    static public native String TMGetRegistrazioneUtenteSendPasswordUrl(String userid, String newpsw, boolean forzasitocorrente);

    // TMGetRemoteCatalogdUrl
    static public native String TMGetRemoteCatalogdUrl();

    // TMGetScadenza
    static public native int TMGetScadenza();
    // TMGetScadenzaDemoEstesa
    static public native int TMGetScadenzaDemoEstesa(int giorni);

    // TMGetStatusRemoteXMLAbbScad
    static public native int TMGetStatusRemoteXMLAbbScad();
    // TMGetStatusRemoteXMLDevUpd
    static public native boolean TMGetStatusRemoteXMLDevUpd();
    // TMGetStatusRemoteXMLMsg
    static public native String TMGetStatusRemoteXMLMsg();

    // TMAprireIntro
    static public native boolean TMAprireIntro(); // Nota: Ritorna un boolean

    // TMSetDownloadInterface
    static public native boolean TMSetDownloadInterface(
            String hotmapUrl, String elencoCodici, String elencoPassword,
            String sIDDevice, int megaBytesDaOperare, int contaTimeOutInSecondi, int waitStepInSecondi);
    // TMGetDemoMapUrl
    static public native String TMGetDemoMapUrl(boolean preparedUrl);

    // TMGetIDDevice
    static public native String TMGetIDDevice();
    // TMGetStatusAbbFromRemoteXML
    static public native boolean TMGetStatusAbbFromRemoteXML();

    // TMGetScadenzaDemoMancanoGiorni
    static public native int TMGetScadenzaDemoMancanoGiorni();

}
