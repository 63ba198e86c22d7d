/*
 * Robolectric tests for notes, search, touches on the map view, layer switches, point pages and
 * the selection button. Notes are made through the same screen a user fills in, opened from the
 * map menu, so each helper call also checks that saving closes it. Touches are fed to
 * HMPSurfaceView as MotionEvents built from coordinate pairs, with one pointer per pair. Taps aim
 * at the screen centre, which is where new notes are placed. Result lists from search and map taps
 * are flattened into strings, with section headers marked by #, so grouping, numbering and order
 * are checked in one comparison.
 */
package it.gm.hotmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.gm.common.HMPUtility;
import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteRicercaTest {

    /** A note made as the user does: map menu, title, OK. */
    static JTHMP_SP_RecAnnotazioni nuovaNota(SAMainActivity mappa, String titolo, String testo, boolean allarme) {
        // The note screen is the activity that the map menu starts. Its fields are filled and then
        // saved with OK.
        mappa.onMenuAnnotazioni(null);
        HMPNoteActivity nota = AppDiProva.seguente(mappa);
        ((EditText) nota.findViewById(R.id.campo_titolo)).setText(titolo);
        ((EditText) nota.findViewById(R.id.campo_testo)).setText(testo);
        ((ToggleButton) nota.findViewById(R.id.allarme)).setChecked(allarme);
        nota.onOk(null);
        // A saved note closes its screen, while a rejected one would leave it open.
        assertTrue(nota.isFinishing());
        // Returns the record the screen holds after saving, including its database id.
        return nota.annotazione;
    }

    static List<String> righe(ListAdapter ad) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            JTHMP_SP_OggettoTrovato o = (JTHMP_SP_OggettoTrovato) ad.getItem(i);
            // Each row carries the result's id before the title, so numbering across sections is
            // checked too. For example, 0 and 1 fall under annotations and 2 under points of
            // interest.
            l.add(o.ot_Section ? "#" + o.ot_Titolo : o.ot_IdTrovOClic + " " + o.ot_Titolo);
        }
        return l;
    }

    static MotionEvent evento(int azione, float... xy) {
        // Coordinates come as x,y pairs, and an odd trailing value is dropped by the integer
        // division. For example, evento(MOVE, 100, 100, 200, 100) gives two pointers with ids 0
        // and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[i * 2];
            pc[i].y = xy[i * 2 + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. Meta state, buttons, device, edge flags,
        // source and flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(t, t, azione, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger's tap on the map view. */
    static void tocca(HMPSurfaceView vista, int[] c) {
        // Down and up happen at the same point with no move between, which the view treats as a
        // tap.
        vista.onTouchEvent(evento(MotionEvent.ACTION_DOWN, c[0], c[1]));
        vista.onTouchEvent(evento(MotionEvent.ACTION_UP, c[0], c[1]));
    }

    static int[] centroSchermo() {
        MotoreMappa m = MotoreMappa.get();
        // Integer halves of the engine's width and height, where new notes land because they take
        // the screen centre.
        return new int[] { m.larghezza / 2, m.altezza / 2 };
    }

    @Test
    public void unaNotaVieneSalvataElencataModificataECancellata() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        // New notes are placed at the map centre, which is read here for the later comparison.
        JTHMP_GeoPoint centro = HMPJniInterface.GetCentroVideo();
        mappa.onMenuAnnotazioni(null);
        HMPNoteActivity vuota = AppDiProva.seguente(mappa);
        // A new note has no visible trash button.
        assertEquals(View.INVISIBLE, vuota.findViewById(R.id.cestino).getVisibility());
        // OK with no title shows the no-name alert and keeps the screen open.
        vuota.onOk(null);
        assertEquals(vuota.getString(R.string.tx_inserimento_nessun_nome), AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        assertFalse(vuota.isFinishing());

        JTHMP_SP_RecAnnotazioni an = nuovaNota(mappa, "Fonte", "acqua fresca", false);
        assertEquals(centro.x, an.an_Position_x, 1e-9);
        assertEquals(centro.y, an.an_Position_y, 1e-9);

        HMPViewListNoteActivity.presentActivity(mappa);
        HMPViewListNoteActivity elenco = AppDiProva.seguente(mappa);
        ListView lista = (ListView) elenco.findViewById(R.id.listNote);
        // Row 0 is the only note, and clicking the row opens its edit screen.
        View riga = lista.getAdapter().getView(0, null, lista);
        assertEquals("Fonte", ((TextView) riga.findViewById(R.id.note_nome)).getText().toString());
        riga.performClick();
        HMPNoteActivity modifica = AppDiProva.seguente(elenco);
        assertEquals("acqua fresca", ((EditText) modifica.findViewById(R.id.campo_testo)).getText().toString());
        ((EditText) modifica.findViewById(R.id.campo_titolo)).setText("Fonte del Cerreto");
        ((ToggleButton) modifica.findViewById(R.id.allarme)).setChecked(true);
        // Saving the edit updates the same record: there is still one note with the same id, a new
        // title and the alarm flag stored as 1.
        modifica.onOk(null);
        JCHMP_SP_AnnotazioniArray tutte = HMPJniInterface.AnnotazioniGetRegistrazioni();
        assertEquals(1, tutte.size());
        assertEquals(an.an_Id, tutte.get(0).an_Id);
        assertEquals("Fonte del Cerreto", tutte.get(0).an_Titolo);
        assertEquals(1, tutte.get(0).an_Segnala);

        // Two screens are open on the same note: one deletes it and the other then tries to save.
        HMPNoteActivity aperta = AppDiProva.apri(new Intent(mappa, HMPNoteActivity.class).putExtra("IdOggetto", an.an_Id));
        HMPNoteActivity cancella = AppDiProva.apri(new Intent(mappa, HMPNoteActivity.class).putExtra("IdOggetto", an.an_Id));
        // The alarm saved above is shown when the note is reopened.
        assertTrue(((ToggleButton) cancella.findViewById(R.id.allarme)).isChecked());
        cancella.onCestina(null);
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE); // "No"
        assertEquals(1, HMPJniInterface.AnnotazioniGetRegistrazioni().size());
        // Only the second answer removes the note, and the screen then closes.
        cancella.onCestina(null);
        AppDiProva.avviso(DialogInterface.BUTTON_NEGATIVE); // "Ok"
        assertTrue(HMPJniInterface.AnnotazioniGetRegistrazioni().isEmpty());
        assertTrue(cancella.isFinishing());
        // saving on a screen still open on the deleted note: the alert shows and the screen stays
        aperta.onOk(null);
        assertEquals(aperta.getString(R.string.msg_registrazione_non_possibile), AppDiProva.avviso(0));
        assertFalse(aperta.isFinishing());
    }

    @Test
    public void leNoteRestanoDopoUnRiavvio() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        int id = nuovaNota(mappa, "Rifugio", "", false).an_Id;
        // The archive is closed before the engine is dropped, so the note must come back from
        // storage when initMapView rebuilds it.
        MotoreMappa.corrente.archivio.chiudi();
        MotoreMappa.corrente = null;
        HMPAppInit.bAppInizializzata = false;
        HMPAppInit.initMapView(mappa);
        // The note is fetched by its database id, which survives the restart.
        assertEquals("Rifugio", HMPJniInterface.GetAnnotazione(HMPJniInterface.TGetCome.conIdDb, id).an_Titolo);
    }

    @Test
    public void laRicercaDaRisultatiInSezioniCheApronoLaScheda() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        nuovaNota(mappa, "Lago Santo", "", false);
        nuovaNota(mappa, "Sorgente", "vicino al lago", false);
        mappa.onMenuCerca(null);
        HMPSearchActivity cerca = AppDiProva.seguente(mappa);
        EditText testo = (EditText) cerca.findViewById(R.id.searchInput);
        testo.setText("LAGO");
        // The DONE keyboard action runs the search.
        testo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView lista = (ListView) cerca.findViewById(R.id.listViewSearchResult);
        // Uppercase LAGO matches Lago Santo by its title and Sorgente by its text, so matching
        // ignores case and also covers the note text. The point of interest comes under its own
        // section.
        assertEquals(Arrays.asList("#Annotazioni", "0 Lago Santo", "1 Sorgente", "#Punti di interesse", "2 Lago Calamone"),
                righe(lista.getAdapter()));

        // an empty text keeps the results
        testo.setText("");
        cerca.search(null);
        // The five rows are two section headers and three results, unchanged from before.
        assertEquals(5, lista.getAdapter().getCount());

        // Position 2 is Sorgente, with the header at 0 and Lago Santo at 1.
        View sorgente = lista.getAdapter().getView(2, null, lista);
        // Clicking a note result's title opens the note screen.
        sorgente.findViewById(R.id.oggettotrovato_title).performClick();
        HMPNoteActivity nota = AppDiProva.seguente(cerca);
        assertEquals("Sorgente", ((EditText) nota.findViewById(R.id.campo_titolo)).getText().toString());

        View lago = lista.getAdapter().getView(4, null, lista);
        // Row 4 is the point of interest, and its type label reads Lago.
        assertEquals("Lago", ((TextView) lago.findViewById(R.id.oggettotrovato_tipo)).getText().toString());
        lago.findViewById(R.id.oggettotrovato_title).performClick();
        HMPInfoActivity info = AppDiProva.seguente(cerca);
        String pagina = shadowOf((WebView) info.findViewById(R.id.webInfo)).getLastLoadedUrl();
        // A point's title opens its page, which is loaded from a local file in the webapp folder.
        assertTrue(pagina, pagina.startsWith("file:///") && pagina.endsWith("/webapp/poi_2.htm"));

        ((ImageButton) lago.findViewById(R.id.oggettotrovato_btn)).performClick();
        // The row's button closes the search, centres the map on the point's latitude and leaves
        // the point selected.
        assertTrue(cerca.isFinishing());
        assertEquals(44.3142, HMPJniInterface.GetCentroVideo().y, 1e-9);
        assertTrue(HMPJniInterface.IsOggettoSelezionato());
    }

    @Test
    public void sullaMappaUnDitoSpostaDueZoomanoEIlTapApreLaScheda() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        HMPSurfaceView vista = (HMPSurfaceView) mappa.findViewById(R.id.glsurfaceview);
        JTHMP_GeoPoint prima = HMPJniInterface.GetCentroVideo();
        // Centring on GPS is turned on so the drag below can show that it gets cleared.
        HMPJniInterface.GPSSetCentrato(true);
        vista.onTouchEvent(evento(MotionEvent.ACTION_DOWN, 100, 100));
        vista.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 150, 100));
        vista.onTouchEvent(evento(MotionEvent.ACTION_UP, 150, 100));
        // Dragging 50 pixels to the right moves the centre west: x falls while y stays the same,
        // and GPS centring turns off.
        assertTrue(HMPJniInterface.GetCentroVideo().x < prima.x);
        assertEquals(prima.y, HMPJniInterface.GetCentroVideo().y, 1e-9);
        assertFalse(HMPJniInterface.GPSIsCentrato());

        vista.onTouchEvent(evento(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger joins 100 pixels away, then the two spread to 200 pixels apart. Doubling
        // the spread brings the scale to 12500.
        vista.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        vista.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        vista.onTouchEvent(evento(MotionEvent.ACTION_UP, 50, 100));
        assertEquals(12500, HMPJniInterface.GetScalaDinamica());

        // one note at the centre: a tap on it opens its sheet; a second note there: the list
        nuovaNota(mappa, "Qui", "", false);
        int[] c = centroSchermo();
        vista.onTouchEvent(evento(MotionEvent.ACTION_DOWN, c[0], c[1]));
        // A release 3 pixels away from the press still counts as a tap.
        vista.onTouchEvent(evento(MotionEvent.ACTION_UP, c[0] + 3, c[1]));
        HMPNoteActivity scheda = AppDiProva.seguente(mappa);
        assertEquals("Qui", ((EditText) scheda.findViewById(R.id.campo_titolo)).getText().toString());

        nuovaNota(mappa, "Anche qui", "", false);
        // With two notes under the finger, the tap opens a list of them rather than a single
        // sheet.
        tocca(vista, c);
        HMPClickListActivity cliccati = AppDiProva.seguente(mappa);
        ListView lista = (ListView) cliccati.findViewById(R.id.listViewClicked);
        assertEquals(Arrays.asList("#Annotazioni", "0 Qui", "1 Anche qui"), righe(lista.getAdapter()));
        // Position 2 is Anche qui, after the header and Qui.
        lista.getAdapter().getView(2, null, lista).findViewById(R.id.oggettotrovato_title).performClick();
        HMPNoteActivity seconda = AppDiProva.seguente(cliccati);
        assertEquals("Anche qui", ((EditText) seconda.findViewById(R.id.campo_titolo)).getText().toString());
    }

    @Test
    public void ilTapTrovaSoloGliStratiAccesi() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        HMPSurfaceView vista = (HMPSurfaceView) mappa.findViewById(R.id.glsurfaceview);
        nuovaNota(mappa, "Centro", "", false);
        int[] c = centroSchermo();
        tocca(vista, c);
        // With all layers on, a tap on the note opens its sheet.
        assertTrue(AppDiProva.seguente(mappa) instanceof HMPNoteActivity);

        mappa.onMenuMostra(null);
        HMPMostraActivity mostra = AppDiProva.seguente(mappa);
        ListView lista = (ListView) mostra.findViewById(R.id.listMostra);
        List<String> titoli = new ArrayList<String>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            TextView t = (TextView) lista.getAdapter().getView(i, null, lista)
                    .findViewById(((THMPMostraMenu) lista.getAdapter().getItem(i)).row < 0 ? R.id.list_section_title : R.id.mostra_nome);
            titoli.add(t.getText().toString());
        }
        assertEquals(Arrays.asList("Archivi", "Annotazioni", "Tracce", "Punti di interesse", "Panorama", "Lago", "Rifugio"), titoli);
        View annotazioni = lista.getAdapter().getView(1, null, lista);
        // Clicking the Annotazioni row turns that layer off, and a tap on the note then starts
        // nothing.
        annotazioni.performClick();
        assertFalse(((android.widget.CheckBox) annotazioni.findViewById(R.id.mostra_check)).isChecked());
        tocca(vista, c);
        assertNull(shadowOf(mappa).getNextStartedActivity());

        // a point of interest whose type is off is not found either
        HMPJniInterface.WebAppUrlMap("$hmp$mappa,lon=10.3640,lat=44.2647");
        tocca(vista, c);
        assertTrue(AppDiProva.seguente(mappa) instanceof HMPInfoActivity);
        // Row 6 is Rifugio, and turning that type off hides the point from taps.
        View rifugio = lista.getAdapter().getView(6, null, lista);
        rifugio.findViewById(R.id.mostra_check).performClick();
        tocca(vista, c);
        assertNull(shadowOf(mappa).getNextStartedActivity());
    }

    @Test
    public void laSchedaDelPuntoCaricaLaPaginaEIlinkEsterniEsconoDallApp() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        HMPJniInterface.EseguiRicerca("rifugio");
        // Index 1 skips the section header at the top of the found list, as in the search screen.
        JTHMP_SP_OggettoTrovato rifugio = HMPJniInterface.GetTrovatiOCliccati(0).get(1);
        HMPInfoActivity.apriScheda(mappa, rifugio.ot_IdTrovOClic, rifugio, 0);
        HMPInfoActivity info = AppDiProva.seguente(mappa);
        WebView web = (WebView) info.findViewById(R.id.webInfo);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webapp/poi_3.htm"));
        // Links are intercepted, and a tel: link starts a dial intent instead of loading in the
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0522000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(info).getNextStartedActivity().getAction());
        // A link with an e prefix opens outside the app as a VIEW intent on the address, with the
        // prefix removed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ehttps://esempio.invalid/"));
        Intent esterno = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, esterno.getAction());
        assertEquals("https://esempio.invalid/", esterno.getDataString());
    }

    @Test
    public void ilPulsanteSelezioneMostraEPoiTogliLaSelezione() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        JTHMP_SP_RecAnnotazioni an = nuovaNota(mappa, "Vetta", "", false);
        // The map is moved away before the note's Mostra button is used.
        HMPJniInterface.WebAppUrlMap("$hmp$mappa,lon=11.0,lat=45.0");
        HMPNoteActivity nota = AppDiProva.apri(new Intent(mappa, HMPNoteActivity.class).putExtra("IdOggetto", an.an_Id));
        // Mostra closes the note screen and marks the main screen to be resumed.
        nota.onMostra(null);
        assertTrue(nota.isFinishing());
        assertTrue(HMPMainActivity.isResumeMain());
        // The map is moved off the note again, so the first press of the selection button has to
        // recentre it.
        HMPJniInterface.WebAppUrlMap("$hmp$mappa,lon=11.0,lat=45.0");
        mappa.aggiornaInterfaccia();
        ImageButton selezione = (ImageButton) mappa.findViewById(R.id.btn_selezione);
        // With a selection set, the refreshed map shows the selection button.
        assertEquals(View.VISIBLE, selezione.getVisibility());
        selezione.performClick();
        assertEquals(an.an_Position_x, HMPJniInterface.GetCentroVideo().x, 1e-9);
        // The coordinate label begins with two spaces, then the formatted latitude, then N.
        assertTrue(((TextView) mappa.findViewById(R.id.tx_coordinate)).getText().toString()
                .startsWith("  " + HMPUtility.formatGeoCoord(an.an_Position_y) + " N"));
        // A second press clears the selection and hides the button.
        selezione.performClick();
        assertFalse(HMPJniInterface.IsOggettoSelezionato());
        assertEquals(View.INVISIBLE, selezione.getVisibility());
    }
}
