/*
 * Robolectric tests that drive the settings list and the GPX import and export paths, checking
 * both the screens and the archive behind HMPJniInterface. Helpers open the settings from the map
 * menu, find a row by its property code, press the row's button and report which activity that
 * started, or null when only an alert appeared. Archive content comes from the prova.gpx fixture,
 * copied into the temporary or public documents folder and imported. Results are read back as note
 * titles and as tracks looked up by name. A restart is simulated by clearing the static engine and
 * init flag before calling initMapView again, so saved settings and data must come back from
 * storage.
 */
package it.gm.hotmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;
import it.gm.sentierire.SplashActivity;
import it.gm.server.ServerStandIn;
import it.gm.tm.TMLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static it.gm.hotmap.HMPJniInterface.TPathFolder.pathPublicDocuments;
import static it.gm.hotmap.HMPJniInterface.TPathFolder.pathTemporary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImpostazioniGpxTest {

    /**
     * Linear search over the adapter for the row whose property code matches. An absent code fails
     * the test with an AssertionError carrying that code, instead of returning -1.
     */
    static int riga(ListAdapter ad, String codice) {
        for (int i = 0; i < ad.getCount(); i++)
            if (((HMPConfigItem) ad.getItem(i)).getCodProp().equals(codice))
                return i;
        throw new AssertionError(codice);
    }

    static String apertaDalPulsante(HMPConfigActivity conf, ListView lista, String codice) {
        // A fresh row view is built, with no recycled view, so its button is wired for this row.
        // Clicking it either starts an activity or only shows an alert.
        View r = lista.getAdapter().getView(riga(lista.getAdapter(), codice), null, lista);
        ((ImageButton) r.findViewById(R.id.config_item_btn)).performClick();
        // Takes the next started activity from the shadow. Null means the button started nothing,
        // as with export on an empty archive.
        Intent i = shadowOf(conf).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static HMPConfigActivity impostazioni(SAMainActivity mappa) {
        // The settings screen is reached as a user would, from the map's menu, and the activity
        // that the menu starts is returned.
        mappa.onMenuConfig(null);
        return AppDiProva.seguente(mappa);
    }

    static List<String> nomiNote() {
        List<String> l = new ArrayList<String>();
        // Titles come back in the order the archive lists the annotations, which the list
        // comparisons in the tests rely on.
        for (JTHMP_SP_RecAnnotazioni an : HMPJniInterface.AnnotazioniGetRegistrazioni())
            l.add(an.an_Titolo);
        return l;
    }

    static JTHMP_SP_RecTrkRte percorso(String nome) {
        // Searches every kind of track and route by exact name and returns null when none matches,
        // so callers that read tr_IdDb assume the name exists.
        for (JTHMP_SP_RecTrkRte tr : HMPJniInterface.TrkRteGetRegistrazioni(JTHMP_SP_RecTrkRte.RT_TUTTE))
            if (nome.equals(tr.tr_Nome))
                return tr;
        return null;
    }

    static void importaProva() {
        File f = AppDiProva.copia("prova.gpx", AppDiProva.cartella(pathTemporary));
        // The file is imported straight through the native interface, skipping the screens, and
        // the import must report success.
        assertTrue(HMPJniInterface.ImportaGPX(f.getPath(), false));
    }

    @Test
    public void leImpostazioniSonoElencateSalvateEApplicate() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        HMPConfigActivity conf = impostazioni(mappa);
        ListView lista = (ListView) conf.findViewById(R.id.listViewConfig);
        ListAdapter ad = lista.getAdapter();
        List<String> righe = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            HMPConfigItem it = (HMPConfigItem) ad.getItem(i);
            // Section headers are marked with a leading # and their title, other rows by property
            // code, so one list checks both grouping and order.
            righe.add(it.isSection() ? "#" + it.titolo : it.getCodProp());
        }
        assertEquals(Arrays.asList("#archivi", "ARC_NOTE", "ARC_TRK", "TRK_NAME", "GPX_EXP", "GPX_IMP", "#mappa",
                "COORDINATE_ON", "SCALA_ON", "#gps", "GPS_SEGNALA", "#account", "TM_LOGIN"), righe);

        View coordinate = ad.getView(riga(ad, "COORDINATE_ON"), null, lista);
        assertEquals("Coordinate", ((TextView) coordinate.findViewById(R.id.config_item_title)).getText().toString());
        // The checkbox starts checked because COORDINATE_ON is on by default. Clicking it writes
        // the setting at once, with no separate save step.
        CheckBox check = (CheckBox) coordinate.findViewById(R.id.config_item_check);
        assertTrue(check.isChecked());
        check.performClick();
        assertFalse(HMPJniInterface.ConfigParameterIsOn("COORDINATE_ON"));
        // The map hides the coordinate label only after its interface is refreshed.
        mappa.aggiornaInterfaccia();
        assertEquals(View.INVISIBLE, mappa.findViewById(R.id.tx_coordinate).getVisibility());

        EditText nome = (EditText) ad.getView(riga(ad, "TRK_NAME"), null, lista).findViewById(R.id.config_item_text);
        assertEquals("Traccia", nome.getText().toString());
        nome.setText("Giro");
        // The name is saved when the field loses focus, so the listener is called by hand with
        // hasFocus false. setText alone would leave the stored value as Traccia.
        nome.getOnFocusChangeListener().onFocusChange(nome, false);

        assertEquals(HMPViewListNoteActivity.class.getName(), apertaDalPulsante(conf, lista, "ARC_NOTE"));
        assertEquals(HMPViewListTracceActivity.class.getName(), apertaDalPulsante(conf, lista, "ARC_TRK"));
        assertEquals(TMLoginActivity.class.getName(), apertaDalPulsante(conf, lista, "TM_LOGIN"));
        // With nothing in the archive, export starts no activity and only shows an alert, whose
        // text is checked when its positive button is pressed.
        assertNull(apertaDalPulsante(conf, lista, "GPX_EXP"));
        assertEquals("Nessuna traccia o annotazione da esportare", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        // Import first shows an alert, and only pressing its positive button starts the file list.
        assertNull(apertaDalPulsante(conf, lista, "GPX_IMP"));
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HMPListFilesActivity.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());

        // after a restart the engine reads the settings back
        MotoreMappa.corrente = null;
        // Resetting the init flag together with the cleared engine makes initMapView rebuild from
        // storage rather than reuse the running state.
        HMPAppInit.bAppInizializzata = false;
        HMPAppInit.initMapView(mappa);
        // Index 2 assumes the parameter order. The next assert confirms the entry really is
        // TRK_NAME before its value is checked.
        JTHMP_SP_ConfigParameter trkName = HMPJniInterface.GetConfigParameters().get(2);
        assertEquals("TRK_NAME", trkName.codProprieta);
        assertEquals("Giro", trkName.valoreStringa);
        assertFalse(HMPJniInterface.ConfigParameterIsOn("COORDINATE_ON"));
        // SCALA_ON was never touched, so it keeps its default on value after the restart.
        assertTrue(HMPJniInterface.ConfigParameterIsOn("SCALA_ON"));
    }

    @Test
    public void lEsportazioneScriveNeiDocumentiOCondivide() throws Exception {
        SAMainActivity mappa = AppDiProva.apriMappa();
        // The archive must hold data; otherwise export would stop at the nothing-to-export alert.
        importaProva();
        HMPConfigActivity conf = impostazioni(mappa);
        ListView lista = (ListView) conf.findViewById(R.id.listViewConfig);
        apertaDalPulsante(conf, lista, "GPX_EXP");
        // The file list activity is started directly with an intent from the settings screen, and
        // the choice dialog it shows is answered below.
        HMPListFilesActivity salva = AppDiProva.apri(new Intent(conf, HMPListFilesActivity.class));
        // Item 0 of the dialog writes the whole archive into the public documents folder as
        // archivio.gpx, shows the success alert and finishes the list screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(salva.getString(R.string.msg_export_ok), AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        assertTrue(salva.isFinishing());
        String scritto = new String(Files.readAllBytes(new File(AppDiProva.cartella(pathPublicDocuments), "archivio.gpx").toPath()),
                StandardCharsets.UTF_8);
        // An annotation, a track and the route from the fixture must all appear, so the whole
        // archive was written.
        assertTrue(scritto.contains("<name>Bismantova</name>") && scritto.contains("<name>Anello</name>")
                && scritto.contains("<name>Verso il lago</name>"));

        // a track's sheet exports just that track, shared through the FileProvider
        HMPTrkRteActivity scheda = AppDiProva.apri(new Intent(mappa, HMPTrkRteActivity.class)
                .putExtra("TrkRteIdDb", percorso("Anello").tr_IdDb));
        // Export from a track's sheet limits the file to that track and names the file after it.
        scheda.onGpx(null);
        HMPListFilesActivity condividi = AppDiProva.seguente(scheda);
        // Item 1 shares instead of saving: the file is written to the temporary folder and offered
        // through a chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent scelta = shadowOf(condividi).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, and that inner intent holds
        // the content URI in EXTRA_STREAM.
        Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        Uri uri = invio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI maps the temporary folder to the provider's temp path, so the receiving app
        // reads the file through the provider rather than through a file URI.
        assertEquals("content://it.gm.sentierire.provider/temp/Anello.gpx", uri.toString());
        String traccia = new String(Files.readAllBytes(new File(AppDiProva.cartella(pathTemporary), "Anello.gpx").toPath()),
                StandardCharsets.UTF_8);
        // Only track points are present, with no waypoints and no route, so the single-track
        // export leaves the rest of the archive out.
        assertTrue(traccia.contains("<trkpt") && !traccia.contains("<wpt") && !traccia.contains("<rte>"));
    }

    @Test
    public void lImportazioneElencaIGpxDeiDocumenti() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        // The fixture is placed in public documents, the folder that the import list reads.
        AppDiProva.copia("prova.gpx", AppDiProva.cartella(pathPublicDocuments));
        HMPConfigActivity conf = impostazioni(mappa);
        apertaDalPulsante(conf, (ListView) conf.findViewById(R.id.listViewConfig), "GPX_IMP");
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        HMPListFilesActivity carica = AppDiProva.seguente(conf);
        ListView files = (ListView) carica.findViewById(R.id.listFiles);
        // Exactly one file is listed, and prova.gpx is the only file placed in that folder.
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("prova.gpx", files.getAdapter().getItem(0));
        // Clicking the file imports it and shows the success alert.
        shadowOf(files).performItemClick(0);
        assertEquals(carica.getString(R.string.msg_import_ok), AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Bismantova", "Calamone"), nomiNote());
        // The two tracks come in as imported and none as recorded, while the route keeps its route
        // kind.
        assertEquals(0, HMPJniInterface.TrkRteGetRegistrazioni(JTHMP_SP_RecTrkRte.RT_TRACCIA_REG).size());
        assertEquals(2, HMPJniInterface.TrkRteGetRegistrazioni(JTHMP_SP_RecTrkRte.RT_TRACCIA_IMP).size());
        assertEquals(JTHMP_SP_RecTrkRte.RT_ROTTA, percorso("Verso il lago").tr_RegImpRte);
    }

    @Test
    public void unGpxDaUnAltraAppVieneImportatoAllAvvio() throws Exception {
        // The app state is reset first, so this import happens with the app not yet running.
        AppDiProva.azzera();
        File f = AppDiProva.copia("prova.gpx", AppDiProva.app().getCacheDir().getPath());
        HMPImportActivity importa = Robolectric.buildActivity(HMPImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        // With the app not started, OK launches the splash screen, shows the result alert and
        // finishes the import screen.
        importa.onOk(null);
        Intent avvio = shadowOf(importa).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), avvio.getComponent().getClassName());
        String avviso = AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        assertTrue(avviso, avviso.startsWith("GPX Importato"));
        assertTrue(importa.isFinishing());

        AppDiProva.lancia();
        // Once the app has started, the file's two notes are in the archive.
        assertEquals(Arrays.asList("Bismantova", "Calamone"), nomiNote());
        // Clears the started-activity queue, so the next check sees only what the second import
        // starts.
        shadowOf(AppDiProva.app()).clearNextStartedActivities();

        // with the app open, a file from a content URI is imported at once
        Uri contenuto = Uri.parse("content://altra.app/percorso.gpx");
        try {
            // Robolectric's content resolver returns the fixture's bytes for this URI.
            shadowOf(AppDiProva.app().getContentResolver()).registerInputStream(contenuto, new FileInputStream(f));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        HMPImportActivity seconda = Robolectric.buildActivity(HMPImportActivity.class,
                new Intent(Intent.ACTION_VIEW, contenuto)).setup().get();
        seconda.onOk(null);
        // Now that the app is running, no activity is started because the import is done in place.
        assertNull(shadowOf(seconda).getNextStartedActivity());
        // The same file imported twice gives four notes, so a repeated import adds its annotations
        // again rather than merging them.
        assertEquals(4, nomiNote().size());

        // and one from a web address
        ServerStandIn server = ServerStandIn.avvia(f.getParentFile());
        try {
            HMPImportActivity dalWeb = Robolectric.buildActivity(HMPImportActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "prova.gpx"))).setup().get();
            dalWeb.onOk(null);
        } finally {
            server.ferma();
        }
        // A third copy of the file brings the note count to six.
        assertEquals(6, nomiNote().size());
    }

    @Test
    public void gpxLettoEScrittoConNomiQuoteETempi() throws Exception {
        AppDiProva.apriMappa();
        importaProva();
        // The first note is Bismantova, and its text comes back with the ampersand intact.
        JTHMP_SP_RecAnnotazioni an = HMPJniInterface.AnnotazioniGetRegistrazioni().get(0);
        assertEquals("La pietra & il sentiero", an.an_Testo);
        assertEquals(10.4195, an.an_Position_x, 1e-9);
        assertEquals(1777622400, an.an_DateTime);
        JTHMP_SP_TrackAnalisi a = new JTHMP_SP_TrackAnalisi();
        // The analysis fills a and returns an int array. That array is compared whole after the
        // round trip.
        int[] grafo = HMPJniInterface.TrkGetAnalisi(percorso("Anello").tr_IdDb, a);
        assertEquals(6, grafo.length);
        // The duration of 1200 s and the altitude range of 900 to 950 m come from the track's
        // stored times and elevations.
        assertEquals(1200, a.ta_durata_s);
        assertEquals(900, a.ta_qmin_m);
        assertEquals(950, a.ta_qmax_m);
        assertEquals("Giro breve", percorso("Anello").tr_Note);

        // written and read again, the archive comes back the same
        String cartella = AppDiProva.cartella(pathTemporary);
        // GPX_ARC_TOTALE with id 0 exports the whole archive and returns the name of the file
        // written in the folder.
        String nome = HMPJniInterface.EsportaGPX(HMPJniInterface.GPX_ARC_TOTALE, 0, cartella);
        // Everything is deleted before reimporting, so whatever is read back can only come from
        // the exported file.
        for (JTHMP_SP_RecAnnotazioni n : HMPJniInterface.AnnotazioniGetRegistrazioni())
            HMPJniInterface.CancellaAnnotazione(n.an_Id);
        for (JTHMP_SP_RecTrkRte tr : HMPJniInterface.TrkRteGetRegistrazioni(JTHMP_SP_RecTrkRte.RT_TUTTE))
            HMPJniInterface.CancellaTrkRte(tr.tr_IdDb);
        assertTrue(HMPJniInterface.ImportaGPX(cartella + "/" + nome, false));
        assertEquals(Arrays.asList("Bismantova", "Calamone"), nomiNote());
        assertEquals(1777622400, HMPJniInterface.AnnotazioniGetRegistrazioni().get(0).an_DateTime);
        JTHMP_SP_TrackAnalisi b = new JTHMP_SP_TrackAnalisi();
        // The arrays are compared as strings, so a mismatch shows both contents.
        assertEquals(Arrays.toString(grafo), Arrays.toString(HMPJniInterface.TrkGetAnalisi(percorso("Anello").tr_IdDb, b)));
        assertEquals(a.ta_dataInizio, b.ta_dataInizio);
        // The route's array has 4 entries, halved here to 2. Its top altitude of 1398 m is left in
        // b by this same call.
        assertEquals(2, HMPJniInterface.TrkGetAnalisi(percorso("Verso il lago").tr_IdDb, b).length / 2);
        assertEquals(1398, b.ta_qmax_m);

        // one annotation alone
        int id = HMPJniInterface.AnnotazioniGetRegistrazioni().get(1).an_Id;
        String solo = new String(Files.readAllBytes(new File(cartella,
                HMPJniInterface.EsportaGPX(HMPJniInterface.GPX_ARC_ANNOTAZIONI, id, cartella)).toPath()), StandardCharsets.UTF_8);
        // An annotations-only export for one id holds only that note and no track.
        assertTrue(solo.contains("<name>Calamone</name>") && !solo.contains("Bismantova") && !solo.contains("<trk>"));
        // An id with no matching track gives null instead of a file name.
        assertNull(HMPJniInterface.EsportaGPX(HMPJniInterface.GPX_ARC_TRACCE, 9999, cartella));
    }

    @Test
    public void unFileMancanteORottoNonVieneImportato() throws Exception {
        SAMainActivity mappa = AppDiProva.apriMappa();
        String cartella = AppDiProva.cartella(pathTemporary);
        // A missing file, an HTML page and a file cut off mid-element are each refused.
        assertFalse(HMPJniInterface.ImportaGPX(cartella + "/manca.gpx", false));
        File rotto = new File(cartella, "rotto.gpx");
        FileOutputStream out = new FileOutputStream(rotto);
        out.write("<html><body>non un gpx</body></html>".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertFalse(HMPJniInterface.ImportaGPX(rotto.getPath(), false));
        File troncato = new File(cartella, "troncato.gpx");
        out = new FileOutputStream(troncato);
        out.write("<gpx><wpt lat=\"44\" lon=\"10\"><name>A".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertFalse(HMPJniInterface.ImportaGPX(troncato.getPath(), false));
        // None of the refused files left anything behind, not even a partial waypoint.
        assertTrue(nomiNote().isEmpty());

        // a point without lon, from the import list: nothing is read and the list says so
        out = new FileOutputStream(new File(AppDiProva.cartella(pathPublicDocuments), "senzalon.gpx"));
        // The first waypoint is complete and the second has no lon. The whole file is refused, so
        // A is not kept either.
        out.write("<gpx><wpt lat=\"44\" lon=\"10\"><name>A</name></wpt><wpt lat=\"44\"><name>B</name></wpt></gpx>"
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        HMPConfigActivity conf = impostazioni(mappa);
        apertaDalPulsante(conf, (ListView) conf.findViewById(R.id.listViewConfig), "GPX_IMP");
        // The import alert is confirmed before the file list opens.
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        HMPListFilesActivity carica = AppDiProva.seguente(conf);
        shadowOf((ListView) carica.findViewById(R.id.listFiles)).performItemClick(0);
        // The list reports failure with msg_import_no, and the archive stays empty.
        assertEquals(carica.getString(R.string.msg_import_no), AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        assertTrue(nomiNote().isEmpty());
    }
}
