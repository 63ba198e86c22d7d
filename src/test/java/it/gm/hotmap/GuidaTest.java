/*
 * Robolectric tests of the downloadable guide packs and the links of the guide web view. Before
 * each test a ServerStandIn serves a temporary folder holding two pack zips and a catalog. The
 * catalog lists four guides, one pointing at a zip that does not exist. The tests cover download
 * at start-up and from a link, update checks, a failed and a cancelled download, and each kind of
 * link or JavaScript command. They also cover the guide pages opened from the map menu and the
 * guides nearby and products lists built from the catalog.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.gm.common.CSTStorage;
import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;
import it.gm.sentierire.SplashActivity;
import it.gm.server.ServerStandIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static it.gm.hotmap.HMPJniInterface.TPathFolder.pathPrivateDocuments;
import static it.gm.hotmap.HMPJniInterface.TPathFolder.pathTemporary;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidaTest {
    File cartellaServer;
    ServerStandIn server;

    /**
     * Creates any missing parent folders, then writes the text as UTF-8, replacing an existing
     * file.
     */
    static void scrivi(File f, String testo) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), testo.getBytes(StandardCharsets.UTF_8));
    }

    /** A pack zip: its index, pack.txt with the version, poi.txt, a page and 20 KB of data. */
    static int pacchetto(File zip, String codice, int versione) throws Exception {
        // pack.txt carries code;version and poi.txt one point with its page, nuovo.htm. The tests
        // use these to check the install, the search and the new page.
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        String[][] voci = { { "index.htm", "<html><body>Guida " + versione + "</body></html>" },
                { "pack.txt", codice + ";" + versione + "\n" },
                { "poi.txt", "7;Rifugio;Rifugio Nuovo;Ventasso;10.30;44.30;nuovo.htm\n" },
                { "nuovo.htm", "<html><body>Rifugio Nuovo</body></html>" } };
        for (String[] v : voci) {
            z.putNextEntry(new ZipEntry(v[0]));
            z.write(v[1].getBytes(StandardCharsets.UTF_8));
        }
        byte[] dati = new byte[20000];
        // Random bytes seeded with 1 hardly compress, so the zip is always the same size, about 20
        // KB; this is what the download screen reports.
        new Random(1).nextBytes(dati);
        z.putNextEntry(new ZipEntry("mappa.bin"));
        z.write(dati);
        z.close();
        // The byte size returned goes into the catalog entry for the pack.
        return (int) zip.length();
    }

    void catalogo(int versioneGuida) throws Exception {
        // The sentierire zip always says version 2 inside, while its catalog entry takes
        // versioneGuida, so a test can offer the same file as an older or newer version.
        int byteGuida = pacchetto(new File(cartellaServer, "sentierire_v2.zip"), "sentierire", 2);
        pacchetto(new File(cartellaServer, "appennino.zip"), "appennino", 1);
        scrivi(new File(cartellaServer, "catalogo.txt"),
                "sentierire;" + versioneGuida + ";Sentieri RE;10.0;44.0;11.0;45.0;sentierire_v2.zip;" + byteGuida + ";\n"
                + "appennino;1;Alto Appennino;10.0;44.0;11.0;45.0;appennino.zip;100;\n"
                + "collina;1;Collina Reggiana;10.0;44.0;11.0;45.0;manca.zip;100;\n"
                + "pianura;1;Pianura;11.0;45.0;12.0;46.0;pianura.zip;100;\n");
    }

    @Before
    public void avviaServer() throws Exception {
        // A new temporary folder and server for each test, so catalog changes made by one test do
        // not reach the next.
        cartellaServer = Files.createTempDirectory("pacchetti").toFile();
        catalogo(2);
        server = ServerStandIn.avvia(cartellaServer);
    }

    @After
    public void fermaServer() {
        server.ferma();
        // Undoes the AsyncTask executor override that versioniPagine404EScaricamentoAnnullato
        // installs, so later tests run tasks normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    static void link(Activity guida, String comando) {
        // Commands are appended to the guide's start-page path, which is how the web view receives
        // them.
        AppDiProva.link(guida, R.id.webapp, HMPViewWebAppActivity.getPathPageStart() + comando);
    }

    static String caricata(Activity a, int idWeb) {
        return shadowOf((WebView) a.findViewById(idWeb)).getLastLoadedUrl();
    }

    @Test
    public void allAvvioLaGuidaNuovaVieneScaricataEInstallata() throws Exception {
        AppDiProva.wifi();
        ActivityController<SplashActivity> splash = AppDiProva.avvia();
        Intent richiesta = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        assertEquals(HMPDownloadActivity.class.getName(), richiesta.getComponent().getClassName());
        String privati = AppDiProva.cartella(pathPrivateDocuments);
        // Registering storage figures for the device path lets the download screen report free
        // space instead of failing to read it.
        ShadowStatFs.registerStats(CSTStorage.getDeviceStorage(), 100000, 50000, 50000);
        HMPDownloadActivity scarica = Robolectric.buildActivity(HMPDownloadActivity.class, richiesta).setup().get();
        String info = ((TextView) scarica.findViewById(R.id.downloadInfo)).getText().toString();
        assertTrue(info, info.startsWith("Stai per scaricare 20Kb di dati\nVerranno salvati nel dispositivo\nche dispone di"));
        assertEquals(View.VISIBLE, scarica.findViewById(R.id.btnAvvio).getVisibility());

        scarica.onAvvio(null);
        AppDiProva.attendiFine(scarica);
        assertEquals(Activity.RESULT_OK, shadowOf(scarica).getResultCode());
        // The bar ends at 1000, its full value, once the pack is in.
        assertEquals(1000, ((android.widget.ProgressBar) scarica.findViewById(R.id.progressBar)).getProgress());
        assertEquals("<html><body>Guida 2</body></html>",
                new String(Files.readAllBytes(new File(privati, "webapp/index.htm").toPath()), StandardCharsets.UTF_8));
        String[] temp = new File(AppDiProva.cartella(pathTemporary)).list();
        // Only the downloaded zip stays in the temporary folder; what was unpacked is in the
        // private documents.
        assertArrayEquals(new String[] { "sentierire_v2.zip" }, temp);

        // The download result must reach the splash screen before it opens the guide, now from the
        // private folder.
        shadowOf(splash.get()).receiveResult(richiesta, Activity.RESULT_OK, new Intent());
        HMPViewWebAppActivity guida = AppDiProva.seguente(splash.get());
        assertEquals("file://" + privati + "/webapp/index.htm", caricata(guida, R.id.webapp));
        assertFalse(HMPJniInterface.WebAppGuidaVerificaAggiornamenti());
        HMPJniInterface.EseguiRicerca("nuovo");
        // Entry 1 of the search results must be the point from the new pack's poi.txt.
        assertEquals("Rifugio Nuovo", HMPJniInterface.GetTrovatiOCliccati(0).get(1).ot_Titolo);
    }

    @Test
    public void versioniPagine404EScaricamentoAnnullato() throws Exception {
        AppDiProva.avvia();
        catalogo(1);
        // With the catalog at version 1 no update is reported; at version 2 one is, and
        // WebAppGuidaScaricamentoAnnullato records that the offer was declined.
        assertFalse(HMPJniInterface.WebAppGuidaVerificaAggiornamenti());
        catalogo(2);
        assertTrue(HMPJniInterface.WebAppGuidaVerificaAggiornamenti());
        HMPJniInterface.WebAppGuidaScaricamentoAnnullato();
        // A guide page command counts as existing only if its page is present: mostra_servizi is,
        // non_ce is not.
        assertTrue(HMPMostraHtmlActivity.isUrlEsistente(HMPViewWebAppActivity.getPathPageStart() + "$guida$page,cod=mostra_servizi"));
        assertFalse(HMPMostraHtmlActivity.isUrlEsistente(HMPViewWebAppActivity.getPathPageStart() + "$guida$page,cod=non_ce"));

        // a pack missing on the server: the 404 is reported and nothing is kept
        JTHMP_SP_WebAppUrlGuida g = new JTHMP_SP_WebAppUrlGuida("$guida$scarica,cod=collina", 0);
        assertTrue(HMPJniInterface.WebAppUrlGuida(g));
        HMPDownloadFilesArray files = new HMPDownloadFilesArray();
        assertTrue(HMPJniInterface.WebAppGuidaGetFilesDaScaricare(files));
        Activity chi = Robolectric.buildActivity(SAMainActivity.class).get();
        assertTrue(HMPDownloadActivity.presentView(chi, 106, files, false, false, false));
        HMPDownloadActivity scarica = AppDiProva.apri(new Intent(chi, HMPDownloadActivity.class));
        // The download runs on a real thread against the local server. The loop waits up to 300
        // rounds of 10 ms real time plus looper time for downloadProc to clear.
        for (int i = 0; i < 300 && scarica.downloadProc != null; i++) {
            Thread.sleep(10);
            AppDiProva.attendi(10);
        }
        // After the 404 the screen stays open with the failure message and leaves no partial file
        // in the temporary folder.
        assertEquals("Non ho potuto scaricare alcuni files", ((TextView) scarica.findViewById(R.id.downloadInfo)).getText().toString());
        assertFalse(scarica.isFinishing());
        assertEquals(0, new File(AppDiProva.cartella(pathTemporary)).list().length);
        scarica.onAnnulla(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scarica).getResultCode());

        // Annulla while the download waits to run
        final List<Runnable> inAttesa = new ArrayList<Runnable>();
        // The executor only queues tasks, so onAnnulla runs before the download starts; running
        // them afterwards must still end cancelled with nothing written.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) { inAttesa.add(r); }
        });
        HMPDownloadFilesArray guida = new HMPDownloadFilesArray();
        HMPJniInterface.WebAppUrlGuida(new JTHMP_SP_WebAppUrlGuida("$guida$scarica,cod=appennino", 0));
        HMPJniInterface.WebAppGuidaGetFilesDaScaricare(guida);
        HMPDownloadActivity.presentView(chi, 106, guida, false, true, true);
        HMPDownloadActivity annulla = AppDiProva.apri(new Intent(chi, HMPDownloadActivity.class));
        annulla.onAnnulla(null);
        for (Runnable r : inAttesa)
            r.run();
        AppDiProva.attendi(0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(annulla).getResultCode());
        assertEquals(0, new File(AppDiProva.cartella(pathTemporary)).list().length);
    }

    @Test
    public void iLinkDellaGuida() throws Exception {
        HMPViewWebAppActivity guida = AppDiProva.seguente(AppDiProva.avvia().get());
        // the wheel shows until the first page has loaded
        ViewGroup contenuto = (ViewGroup) guida.findViewById(android.R.id.content);
        // While the first page loads, a ProgressBar is the second child of the content view;
        // onPageFinished must remove it.
        assertTrue(contenuto.getChildAt(1) instanceof ProgressBar);
        WebView web = (WebView) guida.findViewById(R.id.webapp);
        shadowOf(web).getWebViewClient().onPageFinished(web, caricata(guida, R.id.webapp));
        assertEquals(1, contenuto.getChildCount());
        link(guida, "$guida$page,cod=mostra_daved");
        assertTrue(caricata(guida, R.id.webapp).endsWith("/webapp/mostra_daved.htm"));
        // Each engine command must start its own screen: the map, the track list and the map
        // codes.
        String[][] attesi = { { "$hmp$mappa", SAMainActivity.class.getName() },
                { "$hmp$tracce,list", HMPViewListTracceActivity.class.getName() },
                { "$com$regmappe", HMPViewMapCodiciActivity.class.getName() } };
        for (String[] a : attesi) {
            link(guida, a[0]);
            assertEquals(a[0], a[1], shadowOf(guida).getNextStartedActivity().getComponent().getClassName());
        }
        // A leading i opens the address in the app's own page screen, passed without the prefix. A
        // leading e, mailto: and tel: hand off to VIEW, SENDTO and DIAL.
        AppDiProva.link(guida, R.id.webapp, "ihttp://127.0.0.1/pagina.htm");
        Intent interna = shadowOf(guida).getNextStartedActivity();
        assertEquals("http://127.0.0.1/pagina.htm", interna.getStringExtra("url"));
        String[][] esterni = { { "ehttp://127.0.0.1/", Intent.ACTION_VIEW }, { "mailto:info@esempio.invalid", Intent.ACTION_SENDTO },
                { "tel:0522000000", Intent.ACTION_DIAL } };
        for (String[] e : esterni) {
            AppDiProva.link(guida, R.id.webapp, e[0]);
            assertEquals(e[1], shadowOf(guida).getNextStartedActivity().getAction());
        }
        // GPX import first asks for confirmation; only the positive button opens the file list.
        link(guida, "$hmp$gpx,import");
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HMPListFilesActivity.class.getName(), shadowOf(guida).getNextStartedActivity().getComponent().getClassName());
        link(guida, "$guida$acquista,cod=appennino");
        // The purchase link must start no activity.
        assertNull(shadowOf(guida).getNextStartedActivity());

        // a confirm box of the page closed with Back: the page gets "cancel"
        JsResult risposta = new JsResult(null);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, caricata(guida, R.id.webapp), "Scaricare la guida?", risposta);
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the confirm dialog with Back calls its cancel listener, which must answer the
        // page with cancel rather than leave it waiting.
        shadowOf(conferma).getOnCancelListener().onCancel(conferma);
        assertTrue(shadowOf(risposta).wasCancelled());

        // the map command with a position centres the map there
        link(guida, "$hmp$mappa,lon=10.5,lat=44.5");
        assertEquals(44.5, HMPJniInterface.GetCentroVideo().y, 1e-9);

        // the page's JavaScript reaches the engine
        shadowOf(web).getWebViewClient().onPageStarted(web, HMPViewWebAppActivity.lastPageWebApp, null);
        HMPViewWebAppActivity.JavaScriptInterface js = (HMPViewWebAppActivity.JavaScriptInterface)
                shadowOf(web).getJavascriptInterface("JSInterface");
        // A download command from JavaScript must queue the appennino pack in the engine, like the
        // same link would.
        js.guidaCom("$guida$scarica,cod=appennino");
        HMPDownloadFilesArray coda = new HMPDownloadFilesArray();
        assertTrue(HMPJniInterface.WebAppGuidaGetFilesDaScaricare(coda));
        assertTrue(coda.get(0).df_UrlGetFile.endsWith("/appennino.zip"));

        // exit: every activity of the app finishes, then the process ends (kept here from ending the tests)
        SecurityManager prima = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the test process
        // keeps running. checkPermission allows everything else, including putting the old manager
        // back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int stato) { throw new SecurityException("exit " + stato); }
            @Override public void checkPermission(java.security.Permission p) { }
        });
        try {
            link(guida, "_exitapp");
            // Reached only if _exitapp never calls exit.
            throw new AssertionError("exit non chiamato");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(prima);
        }
        assertTrue(guida.isFinishing());
    }

    @Test
    public void unLinkScaricaUnPacchettoERicaricaLaGuida() throws Exception {
        HMPViewWebAppActivity guida = AppDiProva.seguente(AppDiProva.avvia().get());
        link(guida, "$guida$scarica,cod=sentierire");
        Intent richiesta = shadowOf(guida).getNextStartedActivityForResult().intent;
        HMPDownloadActivity scarica = Robolectric.buildActivity(HMPDownloadActivity.class, richiesta).setup().get();
        scarica.onAvvio(null);
        AppDiProva.attendiFine(scarica);
        assertEquals(Activity.RESULT_OK, shadowOf(scarica).getResultCode());
        // The download result is delivered back to the guide and a resume follows; only then must
        // nuovo.htm be installed and nothing else be queued.
        shadowOf(guida).receiveResult(richiesta, Activity.RESULT_OK, new Intent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(guida);
        assertTrue(new File(AppDiProva.cartella(pathPrivateDocuments), "webapp/nuovo.htm").exists());
        assertTrue(HMPMostraHtmlActivity.isUrlEsistente("$guida$page,cod=nuovo"));
        HMPDownloadFilesArray coda = new HMPDownloadFilesArray();
        assertFalse(HMPJniInterface.WebAppGuidaGetFilesDaScaricare(coda));
    }

    @Test
    public void lePagineDellaGuidaDalMenuDellaMappa() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        // The services menu item opens the page screen with a guide page command as its URL. Once
        // that page finishes loading, the view must switch to the real .htm file.
        mappa.onMenuMostraServizi(null);
        HMPMostraHtmlActivity pagina = AppDiProva.seguente(mappa);
        WebView web = (WebView) pagina.findViewById(R.id.webapp);
        String inizio = shadowOf(web).getLastLoadedUrl();
        assertTrue(inizio.endsWith("$guida$page,cod=mostra_servizi"));
        shadowOf(web).getWebViewClient().onPageFinished(web, inizio);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webapp/mostra_servizi.htm"));
        // the other menu item while the page screen is open: the same screen shows the new page
        mappa.onMenuMostraDaVedere(null);
        // The second menu item's Intent is delivered as a new intent to the open page screen, so
        // that same screen loads the other page.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(pagina, shadowOf(mappa).getNextStartedActivity());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("$guida$page,cod=mostra_daved"));
        pagina.onBackPressed();
        assertTrue(pagina.isFinishing());
    }

    @Test
    public void leGuideInZonaDopoUnToccoEIProdotti() throws Exception {
        AppDiProva.wifi();
        catalogo(1);
        SAMainActivity mappa = AppDiProva.apriMappa();
        View pulsante = mappa.findViewById(R.id.btn_guidedisp);
        assertEquals(View.INVISIBLE, pulsante.getVisibility());
        HMPSurfaceView vista = (HMPSurfaceView) mappa.findViewById(R.id.glsurfaceview);
        // A drag on the map with a wifi connection and catalog version 1 shows the nearby guides
        // button. It counts 2, and its list holds Alto Appennino and Collina Reggiana.
        vista.onTouchEvent(NoteRicercaTest.evento(android.view.MotionEvent.ACTION_DOWN, 100, 100));
        vista.onTouchEvent(NoteRicercaTest.evento(android.view.MotionEvent.ACTION_MOVE, 120, 100));
        vista.onTouchEvent(NoteRicercaTest.evento(android.view.MotionEvent.ACTION_UP, 120, 100));
        assertEquals(View.VISIBLE, pulsante.getVisibility());
        assertEquals("2", ((TextView) mappa.findViewById(R.id.count_guidedisp)).getText().toString());
        pulsante.performClick();
        assertEquals("Alto Appennino\nCollina Reggiana", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));

        HMPViewListProdottiActivity prodotti = Robolectric.buildActivity(HMPViewListProdottiActivity.class).setup().get();
        ListView lista = (ListView) prodotti.findViewById(R.id.prd_list);
        // The product list has one row per catalog entry (4), in catalog order, and none is marked
        // as purchased.
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("Alto Appennino", ((TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.prd_nome)).getText().toString());
        for (int i = 0; i < 4; i++)
            assertEquals(0, ((JCHMP_SP_ProdottoInApp) lista.getAdapter().getItem(i)).pia_Acquistato);
    }
}
