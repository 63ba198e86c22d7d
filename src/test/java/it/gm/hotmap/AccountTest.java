/*
 * Exercises account flows against a local HTTP server that each test starts in its own temporary
 * folder and stops afterwards: the subscription login, the screens for e-mail login and map codes,
 * the registration web page, and the expiry rules. Each flow checks two things: the dialog that a
 * refusal or a lost connection brings, and that nothing is stored in user defaults. Background
 * requests are awaited by polling, sleeping for real while advancing the main looper, so the
 * worker thread and its posted callbacks both run.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import it.gm.sentierire.R;
import it.gm.server.ServerStandIn;
import it.gm.tm.TMJniInterface;
import it.gm.tm.TMLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    ServerStandIn server;

    @Before
    public void avvia() throws Exception {
        // A fresh temporary folder each time, so no file served in one test is seen by another.
        server = ServerStandIn.avvia(Files.createTempDirectory("pacchetti").toFile());
        // Clears the statics left by an earlier test in the sandbox, then runs the launcher's
        // start before any screen is built.
        AppDiProva.avvia();
    }

    @After
    public void ferma() {
        server.ferma();
    }

    static int data(int giorni) {
        // Calendar.add rolls over month and year ends, so a shift of 30 days from late in a month
        // still lands on a valid date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, giorni);
        // Returns the date as an eight-digit year-month-day integer, so later days compare as
        // larger numbers; Locale.US keeps the digits ASCII for parseInt.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
    }

    /** The message of the first dialog that the background request brings. */
    static String avvisoAtteso() throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s; the loop stops as soon as any dialog
        // exists, so a stale dialog must be reset first.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            AppDiProva.attendi(10);
        }
        // Clicks the positive button, so the dialog does not stay the latest one; returns null if
        // the wait ran out with no dialog.
        return AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
    }

    static TMLoginActivity tmLogin() {
        return Robolectric.buildActivity(TMLoginActivity.class).setup().get();
    }

    @Test
    public void ilLoginTrailMapRifiutatoMostraIlMessaggioENonSalvaNulla() throws Exception {
        HMPUserDefault.SaveUsrPsw(AppDiProva.app(), "mario", "segreta");
        TMLoginActivity login = tmLogin();
        // The user id saved beforehand prefills the field.
        assertEquals("mario", ((EditText) login.findViewById(R.id.campo_UserId)).getText().toString());
        ((EditText) login.findViewById(R.id.campo_UserId)).setText("luigi");
        // The login is refused because it is sent as a different user than the stored one.
        login.onOk(null);
        assertEquals("Abbonamento non valido per questo utente", avvisoAtteso());
        // A refusal leaves the screen open, keeps the stored user id, and leaves the expiry at 0;
        // the status file is still written.
        assertFalse(login.isFinishing());
        assertEquals("mario", HMPUserDefault.GetUserId(AppDiProva.app()));
        assertEquals(0, HMPUserDefault.GetScadenza(AppDiProva.app()));
        assertTrue(new File(TMJniInterface.TMGetTmpRemoteStatusFileNameXML()).exists());

        server.ferma();
        TMLoginActivity senzaRete = tmLogin();
        // Without this reset, avvisoAtteso would stop at once on the previous dialog.
        ShadowAlertDialog.reset();
        senzaRete.onOk(null);
        assertEquals(senzaRete.getString(R.string.er_connessione), avvisoAtteso());
    }

    @Test
    public void lStatoScaricatoSenzaMessaggioDaError12() throws Exception {
        TMLoginActivity login = tmLogin();
        // A status with subscription 0 and no message element: no valid subscription, an empty
        // message and expiry 0.
        Files.write(new File(TMJniInterface.TMGetTmpRemoteStatusFileNameXML()).toPath(),
                "<stato><abbonamento>0</abbonamento><devupd>0</devupd></stato>".getBytes("UTF-8"));
        assertFalse(TMJniInterface.TMGetStatusAbbFromRemoteXML());
        assertEquals("", TMJniInterface.TMGetStatusRemoteXMLMsg());
        assertEquals(0, TMJniInterface.TMGetStatusRemoteXMLAbbScad());
        // Completion with that status and no message falls back to the fixed text checked next.
        login.urlGetCompletata("TEST_LOGIN", "");
        assertEquals("Error 12", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void loginERegistrazioneSonoRifiutatiDalServer() {
        Activity chi = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened from a plain activity; the started intent is then built with seguente.
        HMPViewLoginRegActivity.presentView(chi, HMPConst.LOGIN_RESULT);
        HMPViewLoginRegActivity login = AppDiProva.seguente(chi);
        // Empty fields are caught locally, before any request.
        login.OnLogin(null);
        assertEquals("Inserire email e password", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        ((EditText) login.findViewById(R.id.campo_carta1)).setText("mario@esempio.invalid");
        ((EditText) login.findViewById(R.id.campo_Password)).setText("segreta");
        ShadowAlertDialog.reset();
        login.OnLogin(null);
        // The server's refusal of the login brings no dialog and stores no e-mail.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", HMPUserDefault.GetEmail(AppDiProva.app()));
        login.OnSendPassword(null); // the server's "no": nothing is sent, nothing to show
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // From here every request fails to connect, and both login and password sending show the
        // same failure text.
        server.ferma(); // no connection: each button says so
        String fallito = login.getString(R.string.msg_collegamento_fallito);
        login.OnLogin(null);
        assertEquals(fallito, AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        // Lets the next check see the password button's own dialog rather than the login's.
        ShadowAlertDialog.reset();
        login.OnSendPassword(null);
        assertEquals(fallito, AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        login.OnAnnulla(null);
        // Cancel finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void iCodiciMappaSonoRifiutatiELaPaginaDiRegistrazioneRisponde() throws Exception {
        // The guide that follows the splash; its regmappe link opens the map-codes screen.
        HMPViewWebAppActivity guida = AppDiProva.seguente(AppDiProva.avvia().get());
        GuidaTest.link(guida, "$com$regmappe");
        HMPViewMapCodiciActivity codici = AppDiProva.seguente(guida);
        codici.OnOk(null);
        assertEquals("Almeno un codice deve essere presente", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        ((EditText) codici.findViewById(R.id.campo_carta2)).setText("1234");
        codici.OnOk(null);
        // A code rejected by the server: its reply text is shown, ERE02 stays empty and the screen
        // stays open.
        assertEquals("no", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", HMPUserDefault.GetString(codici, "ERE02"));
        assertFalse(codici.isFinishing());
        server.ferma();
        codici.OnOk(null);
        assertEquals(codici.getString(R.string.msg_collegamento_fallito), AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        // A new server, so the registration part below can reach it.
        server = ServerStandIn.avvia(Files.createTempDirectory("pacchetti").toFile());

        // a code already stored and no e-mail: the registration page opens, and what it returns comes back
        HMPUserDefault.SaveString(AppDiProva.app(), "ERE01", "9999");
        // With ERE01 already stored, the first code field opens disabled.
        HMPViewMapCodiciActivity.presentView(guida, 1);
        HMPViewMapCodiciActivity conCodice = AppDiProva.seguente(guida);
        assertFalse(((EditText) conCodice.findViewById(R.id.campo_carta1)).isEnabled());
        // With no e-mail stored, OK opens the registration page for a result instead of sending
        // the codes.
        conCodice.OnOk(null);
        Intent pagina = shadowOf(conCodice).getNextStartedActivityForResult().intent;
        HMPViewWebActivity web = Robolectric.buildActivity(HMPViewWebActivity.class, pagina).setup().get();
        WebView vista = (WebView) web.findViewById(R.id.web);
        assertEquals(TMJniInterface.TMGetRegistrazioneUtenteUrl(), shadowOf(vista).getLastLoadedUrl());
        // an image of the page that fails keeps the page; the page failing shows the offline one
        WebResourceError errore = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failure of a request that is not for the main frame keeps the loaded page.
        shadowOf(vista).getWebViewClient().onReceivedError(vista, richiesta(false), errore);
        assertEquals(TMJniInterface.TMGetRegistrazioneUtenteUrl(), shadowOf(vista).getLastLoadedUrl());
        shadowOf(vista).getWebViewClient().onReceivedError(vista, richiesta(true), errore);
        assertEquals("file:///android_asset/no_page.html", shadowOf(vista).getLastLoadedUrl());
        // The exit page makes the client run a script that logs a line starting with MAGIC.
        shadowOf(vista).getWebViewClient().onPageFinished(vista, server.url() + "tm/exit_page");
        assertTrue(shadowOf(vista).getLastLoadedUrl().startsWith("javascript:console.log('MAGIC'"));
        // An expiry 30 days ahead, so the saved subscription is in force.
        int scadenza = data(30);
        shadowOf(vista).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("MAGICOK_REG,mario@esempio.invalid," + scadenza, "", 1, ConsoleMessage.MessageLevel.LOG));
        // The console message is parsed as an e-mail and an expiry, and the page closes with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Robolectric does not deliver results by itself; the empty intent shows that the checks
        // below do not use extras from the result.
        shadowOf(conCodice).receiveResult(pagina, Activity.RESULT_OK, new Intent());
        assertEquals("mario@esempio.invalid", HMPUserDefault.GetEmail(conCodice));
        assertEquals(scadenza, HMPUserDefault.GetScadenza(conCodice));
        // After a successful registration, the download screen is started for a result.
        Intent mappe = shadowOf(conCodice).getNextStartedActivityForResult().intent;
        assertEquals(HMPDownloadActivity.class.getName(), mappe.getComponent().getClassName());
    }

    /** A request of the registration page, for the page itself or for an image in it. */
    static WebResourceRequest richiesta(final boolean pagina) {
        // getUrl returns the page URL or an image URL; every other call returns pagina, which is
        // what isForMainFrame answers.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] { WebResourceRequest.class },
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(pagina ? TMJniInterface.TMGetRegistrazioneUtenteUrl() : "http://127.0.0.1/logo.png") : pagina);
    }

    @Test
    public void laScadenzaSiConfrontaConOggiEIlRinnovoRifiutatoLaTiene() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With no expiry saved in this test, the subscription counts as neither valid nor expired.
        assertFalse(TMJniInterface.TMIsAbbonamentoValido(false));
        assertFalse(TMJniInterface.TMIsAbbonamentoScaduto());
        // An expiry equal to today still counts as valid; yesterday's counts as expired.
        HMPUserDefault.SaveScadenza(a, data(0));
        assertTrue(TMJniInterface.TMIsAbbonamentoValido(false));
        assertFalse(TMJniInterface.TMIsAbbonamentoScaduto());
        HMPUserDefault.SaveScadenza(a, data(-1));
        assertFalse(TMJniInterface.TMIsAbbonamentoValido(false));
        assertTrue(TMJniInterface.TMIsAbbonamentoScaduto());
        assertEquals(data(10), TMJniInterface.TMGetScadenzaDemoEstesa(10));

        // not logged in: nothing is asked; logged in and expired: refused, the old expiry stays
        assertFalse(HMPUserDefault.aggiornaScadenzaAbbonamento(a));
        HMPUserDefault.SaveEmail(a, "mario@esempio.invalid");
        HMPUserDefault.SavePassword(a, "segreta");
        // The server refuses the logged-in user, and the expired value stays stored.
        assertFalse(HMPUserDefault.aggiornaScadenzaAbbonamento(a));
        assertEquals(data(-1), HMPUserDefault.GetScadenza(a));
        assertTrue(HMPUserDefault.isLoggato(a));
        // The e-mail is URL-encoded in the check URL, so the at sign becomes %40.
        assertTrue(TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(null, "mario@esempio.invalid", "segreta")
                .startsWith(server.url() + "tm/verifica?app=&email=mario%40esempio.invalid&password=segreta&dispositivo=A"));
    }
}
