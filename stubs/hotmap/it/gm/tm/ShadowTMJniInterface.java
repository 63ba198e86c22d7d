// Map engine stand-in (stubs/hotmap, see ENGINE.md): the natives of TMJniInterface that the Java
// calls, as a Robolectric shadow. It keeps the account values, compares the subscription's expiry
// with today and builds the licence server's URLs on the system property hotmap.server; it makes
// no key and lets no check pass on its own.
package it.gm.tm;

import android.content.Context;

import it.gm.hotmap.HMPApp;
import it.gm.hotmap.HMPJniInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The account from a() is rebuilt empty whenever HMPApp.GetAppContext() returns a different
 * context, so values set under one application context are not seen under the next. Expiry days
 * are compared as integers in the yyyyMMdd form that oggi builds, so a scadenza of 0 is never
 * valid and is never counted as expired. Each status getter parses tmstato.xml in the engine's
 * temporary folder on every call and takes the first element with the given tag. It gives "" or 0
 * when the file, the tag or the number is missing.
 */
@Implements(TMJniInterface.class)
public class ShadowTMJniInterface {

    /** The account handed in by TMSetDownloadInterface, one per application. */
    static class Account {
        Context contesto;
        String email = "", utente = "", password = "", dispositivo = "";
        int scadenza, scadenzaDemo;
        Map<String, Boolean> prodotti = new HashMap<String, Boolean>();
    }

    static Account account;

    static synchronized Account a() {
        if (account == null || account.contesto != HMPApp.GetAppContext()) {
            account = new Account();
            account.contesto = HMPApp.GetAppContext();
        }
        return account;
    }

    static int oggi(int giorniInPiu) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, giorniInPiu);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
    }

    static String url(String comando, String... nomiValori) {
        StringBuilder sb = new StringBuilder(System.getProperty("hotmap.server", "http://127.0.0.1:9"));
        if (sb.charAt(sb.length() - 1) != '/')
            sb.append('/');
        sb.append("tm/").append(comando);
        try {
            for (int i = 0; i + 1 < nomiValori.length; i += 2)
                sb.append(i == 0 ? '?' : '&').append(nomiValori[i]).append('=')
                        .append(URLEncoder.encode(nomiValori[i + 1] == null ? "" : nomiValori[i + 1], "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Implementation
    public static boolean TMSetDownloadInterface(String email, String utente, String password, String dispositivo,
                                                 int megaBytesDaOperare, int scadenza, int scadenzaDemo) {
        Account a = a();
        a.email = email;
        a.utente = utente;
        a.password = password;
        a.dispositivo = dispositivo;
        a.scadenza = scadenza;
        a.scadenzaDemo = scadenzaDemo;
        return true;
    }

    @Implementation
    public static boolean TMIsAbbonamentoValido(boolean onlySetting) { return a().scadenza >= oggi(0); }

    @Implementation
    public static boolean TMIsAbbonamentoScaduto() { return a().scadenza > 0 && a().scadenza < oggi(0); }

    @Implementation
    public static int TMGetScadenzaDemoEstesa(int giorni) { return oggi(giorni); }

    @Implementation
    public static void TMSetStatoProdotto(String codice, boolean stato) { a().prodotti.put(codice, stato); }

    // ---------------------------------------------------------------- URL del server delle licenze
    @Implementation
    public static String TMGetRegistrazioneUtenteCheckUrl(String app, String email, String password) {
        return url("verifica", "app", app, "email", email, "password", password, "dispositivo", a().dispositivo);
    }

    @Implementation
    public static String TMGetRegistrazioneUtenteSendPasswordUrl(String email) {
        return url("inviapassword", "email", email);
    }

    @Implementation
    public static String TMGetRegistrazioneProdottoUrl(String codice, String cifre, boolean verifica) {
        return url("prodotto", "codice", codice, "cifre", cifre, "verifica", verifica ? "1" : "0", "email", a().email,
                "dispositivo", a().dispositivo);
    }

    @Implementation
    public static String TMGetRemoteStatusPreparedUrl2(String utente, String password, boolean fromActivity,
                                                       boolean forzaSitoCorrente) {
        return url("stato", "utente", utente, "password", password, "dispositivo", a().dispositivo);
    }

    @Implementation
    public static String TMGetRegistrazioneUtenteUrl() { return url("registrazione", "dispositivo", a().dispositivo); }

    // ---------------------------------------------------------------- stato scaricato dal server
    @Implementation
    public static String TMGetTmpRemoteStatusFileNameXML() {
        return HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemporary.ordinal()) + "/tmstato.xml";
    }

    /** A value of the downloaded status file, "" when the file or the value is missing. */
    static String stato(String tag) {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(TMGetTmpRemoteStatusFileNameXML()));
            NodeList l = d.getElementsByTagName(tag);
            return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    static int statoIntero(String tag) {
        try {
            return Integer.parseInt(stato(tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Implementation
    public static boolean TMGetStatusAbbFromRemoteXML() { return statoIntero("abbonamento") > 0; }

    @Implementation
    public static String TMGetStatusRemoteXMLMsg() { return stato("messaggio"); }

    @Implementation
    public static boolean TMGetStatusRemoteXMLDevUpd() { return statoIntero("devupd") > 0; }

    @Implementation
    public static int TMGetStatusRemoteXMLAbbScad() { return statoIntero("scadenza"); }
}
