/*
 * Robolectric tests of the GPS screen, recorded and imported tracks, proximity alerts and the
 * compass. Fixes reach the running HMPGPSService through the shadowed LocationManager. They are
 * then checked in the GPS screen, the track sheet, the engine's recordings and the spoken text.
 * gpsAcceso is the shared setup: it turns GPS on from the map and starts the service by hand, and
 * ricevi and the screen checks rely on it having run. Some tests skip the screens and call
 * HMPJniInterface directly to feed positions and read UTM values and track analysis.
 */
package it.gm.hotmap;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTracceTest {

    static final long T0 = 1777622400000L; // 2026-05-01 08:00:00 UTC

    /**
     * Builds a GPS-provider fix with a fixed speed of 1.5 m/s; errore is the accuracy in metres,
     * which the GPS screen tests use to tell precise fixes from dropped ones.
     */
    static Location fix(double lat, double lon, double quota, long ms, float errore) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(quota);
        l.setTime(ms);
        l.setSpeed(1.5f);
        l.setAccuracy(errore);
        return l;
    }

    /** A fix as the running HMPGPSService receives it from the LocationManager. */
    static void ricevi(Location l) {
        // Waiting first keeps successive fixes more than a second apart on the paused looper
        // clock.
        AppDiProva.attendi(1100); // the service asks for a fix a second at most
        // A Location built by hand has no elapsed-realtime stamp, so it is given the current clock
        // before delivery.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) AppDiProva.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // attendi(0) runs the callbacks the delivery queued, so the screens are updated when this
        // method returns.
        AppDiProva.attendi(0);
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The map's GPS button, the GPS screen, GPS on and its service running. */
    static HMPViewGpsActivity gpsAcceso(SAMainActivity mappa) {
        // btnGpsTap on the map opens the GPS screen, which starts with GPS off ("GPS Accendi").
        mappa.btnGpsTap(null);
        HMPViewGpsActivity gps = AppDiProva.seguente(mappa);
        assertEquals("GPS Accendi", testo(gps, R.id.labGpsStartStop));
        gps.onGps(null);
        assertTrue(HMPJniInterface.GPSIsAttivo());
        Intent servizio = shadowOf(AppDiProva.app()).getNextStartedService();
        assertEquals(HMPGPSService.class.getName(), servizio.getComponent().getClassName());
        // Robolectric only records the service start request, so the test builds the service from
        // that same Intent and runs onCreate and onStartCommand itself. Without this no listener
        // is registered and ricevi would reach nobody.
        Robolectric.buildService(HMPGPSService.class, servizio).create().startCommand(0, 1);
        return gps;
    }

    @Test
    public void loSchermoGpsMostraLaPosizioneInGradiEUtm() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        HMPViewGpsActivity gps = gpsAcceso(mappa);
        assertEquals("GPS Spegni", testo(gps, R.id.labGpsStartStop));
        assertEquals("ATTENDO", testo(gps, R.id.fldLat));
        assertEquals("POSIZIONE", testo(gps, R.id.fldLon));

        // With 150 m accuracy the fix is ignored and the fields keep their waiting text.
        ricevi(fix(44.6, 10.25, 700, T0 - 5000, 150)); // too imprecise: dropped
        assertEquals("ATTENDO", testo(gps, R.id.fldLat));
        LocationManager lm = (LocationManager) AppDiProva.app().getSystemService(Context.LOCATION_SERVICE);
        // The NMEA sentence is sent before the precise fix; the altitude expected below, 712, is
        // not the fix's own 700, so that check depends on this sentence.
        shadowOf(lm).simulateNmeaMessage("$GPGGA,080000,4430.000,N,01015.000,E,1,08,0.9,712.5,M,46.9,M,,*47", T0);
        AppDiProva.attendi(0);
        ricevi(fix(44.5, 10.25, 700, T0, 8));
        // Latitude and longitude are shown as degrees and decimal minutes: 44.5 becomes 44°
        // 30.000' and 10.25 becomes 10° 15.000'.
        assertEquals("44\u00b0 30.000'", testo(gps, R.id.fldLat));
        assertEquals("10\u00b0 15.000'", testo(gps, R.id.fldLon));
        assertEquals("712", testo(gps, R.id.fldQuota));
        // 5 matches the fix's 1.5 m/s times 3.6 (5.4) with the fraction dropped.
        assertEquals("5", testo(gps, R.id.fldVelocita));
        assertEquals("8", testo(gps, R.id.fldPrecisione));
        assertEquals(View.VISIBLE, gps.findViewById(R.id.btn_trk_avvia).getVisibility());

        // Switching to UTM relabels the latitude field as Y. The values are formatted with the
        // default locale's grouping, so the expected strings are built with NumberFormat too.
        gps.onCoordUtm(null);
        assertEquals("UTM: Fuso: 32, Datum WGS84", testo(gps, R.id.textCoordInfo));
        assertEquals("Y", testo(gps, R.id.labLat));
        assertEquals(java.text.NumberFormat.getInstance().format(4928169) + " N", testo(gps, R.id.fldLat));
        assertEquals(java.text.NumberFormat.getInstance().format(599372) + " E", testo(gps, R.id.fldLon));

        // A second onGps turns GPS off and restores the "GPS Accendi" label.
        gps.onGps(null);
        assertFalse(HMPJniInterface.GPSIsAttivo());
        assertEquals("GPS Accendi", testo(gps, R.id.labGpsStartStop));
    }

    @Test
    public void senzaIlPermessoDiPosizioneLoChiedePrima() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        // Both location permissions are denied after the map opens, so only the GPS screen's own
        // request path is exercised.
        shadowOf(AppDiProva.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mappa.btnGpsTap(null);
        HMPViewGpsActivity gps = AppDiProva.seguente(mappa);
        gps.onGps(null);
        // Before asking, the screen shows a dialog with msg_gps_background_q; its positive button
        // leads to a request that includes ACCESS_FINE_LOCATION, and GPS must stay off.
        assertEquals(gps.getString(R.string.msg_gps_background_q), AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Arrays.asList(shadowOf(gps).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(HMPJniInterface.GPSIsAttivo());
    }

    @Test
    public void unaTracciaRegistrataConPausaSiSalvaEAnnullandoSiCancella() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        HMPViewGpsActivity gps = gpsAcceso(mappa);
        // One fix is received before recording starts, so the start button is visible and the
        // track begins from a known position.
        ricevi(fix(44.4200, 10.4100, 900, T0, 5));
        gps.onAvviaPausaRiprendi(gps.findViewById(R.id.btn_trk_avvia));
        assertTrue(HMPJniInterface.IsTracciamentoInCorso(false));
        assertEquals(View.VISIBLE, gps.findViewById(R.id.tableTrackInfo).getVisibility());
        ricevi(fix(44.4201, 10.4100, 900, T0 + 1000, 5));
        ricevi(fix(44.4210, 10.4110, 950, T0 + 96000, 5));
        // The duration counts from the first fix recorded after the start (T0+1000) to the one at
        // T0+96000: 95 s, shown as 0h 1m 35s.
        assertEquals("0h 1m 35s", testo(gps, R.id.fldDurata));
        assertEquals("0.12", testo(gps, R.id.fldDistanza));

        gps.onAvviaPausaRiprendi(null);
        assertEquals("Riprendi", testo(gps, R.id.btn_trk_pausariprendi));
        // While paused the fix far away at 100 m is not recorded. If it were, the descent of 30
        // checked on the sheet below would be far larger.
        ricevi(fix(45.0, 11.0, 100, T0 + 200000, 5)); // paused: not recorded
        gps.onAvviaPausaRiprendi(null);
        assertEquals("Pausa", testo(gps, R.id.btn_trk_pausariprendi));
        ricevi(fix(44.4220, 10.4120, 920, T0 + 300000, 5));
        // GPS stopped while its screen is paused: the service stops and the track stays open
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(gps);
        HMPSensori.get(gps).gpsStop();
        assertEquals(HMPGPSService.class.getName(), shadowOf(AppDiProva.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(HMPJniInterface.IsTracciamentoInCorso(true));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(gps);

        // onTermina closes the track and opens its sheet with TrkDestroyOnCancel set, so
        // cancelling that sheet discards the recording.
        gps.onTermina(null);
        assertFalse(HMPJniInterface.IsTracciamentoInCorso(true));
        Intent i = shadowOf(gps).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("TrkDestroyOnCancel", false));
        HMPTrkRteActivity scheda = AppDiProva.apri(i);
        assertTrue(testo(scheda, R.id.campo_titolo).startsWith("Traccia 01/05/2026"));
        // Recorded altitudes 900, 900, 950 and 920 give one descent of 30 m, from 950 to 920.
        assertEquals("30", testo(scheda, R.id.fldDiscese));
        assertEquals(1, HMPJniInterface.TrkRteGetRegistrazioni(JTHMP_SP_RecTrkRte.RT_TRACCIA_REG).size());
        // onMostra on the sheet returns to the map, and the GPS screen under it must finish at its
        // next resume.
        scheda.onMostra(null); // back to the map: the GPS screen under the sheet closes too
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(gps);
        assertTrue(gps.isFinishing());
        // The sheet is opened again from the same Intent and cancelled; because of
        // TrkDestroyOnCancel the recorded track is deleted.
        AppDiProva.<HMPTrkRteActivity>apri(i).onCancel(null);
        assertTrue(HMPJniInterface.TrkRteGetRegistrazioni(JTHMP_SP_RecTrkRte.RT_TRACCIA_REG).isEmpty());
    }

    @Test
    public void laSchedaDellaTracciaMostraLAnalisiESalva() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        ImpostazioniGpxTest.importaProva();
        JTHMP_SP_RecTrkRte anello = ImpostazioniGpxTest.percorso("Anello");
        HMPViewGpsActivity gps = gpsAcceso(mappa);
        // GPS is turned off right after this fix, so when the map resumes the check shows it
        // centred on the track rather than on this position.
        ricevi(fix(44.43, 10.41, 900, T0, 5)); // 1 km from the track, centred
        gps.onGps(null);
        Instrumentation strumenti = InstrumentationRegistry.getInstrumentation();
        strumenti.callActivityOnPause(mappa);
        HMPTrkRteActivity scheda = AppDiProva.apri(new Intent(mappa, HMPTrkRteActivity.class).putExtra("TrkRteIdDb", anello.tr_IdDb));
        assertEquals(scheda.getString(R.string.tx_traccia_imp), testo(scheda, R.id.titolo_scheda));
        assertEquals("01/05/26", testo(scheda, R.id.fldData));
        // The imported track's figures come from the GPX test data: 0.27 km in 20 minutes is about
        // 0.8 km/h, and 950 minus 900 gives the 50 m difference in height.
        assertEquals("20m ", testo(scheda, R.id.fldDurata));
        assertEquals("0.27", testo(scheda, R.id.fldDistanza));
        assertEquals("0.8", testo(scheda, R.id.fldVelocitaMedia));
        assertEquals("900", testo(scheda, R.id.fldQMin));
        assertEquals("950", testo(scheda, R.id.fldQMax));
        assertEquals("50", testo(scheda, R.id.fldDislivello));
        assertEquals("50", testo(scheda, R.id.fldSalite));
        assertEquals("30", testo(scheda, R.id.fldDiscese));
        // The altitude graph holds one value per point of the imported track, six in all.
        assertEquals(6, ((HMPViewGrafo) scheda.findViewById(R.id.viewGrafo)).arrayVals.length);

        ((EditText) scheda.findViewById(R.id.campo_titolo)).setText("Anello di Bismantova");
        ((EditText) scheda.findViewById(R.id.campo_testo)).setText("con la figlia");
        // onOk writes the edited title and notes back to the engine, which the record read by its
        // database id then shows.
        scheda.onOk(null);
        JTHMP_SP_RecTrkRte salvato = HMPJniInterface.GetTrkRte(HMPJniInterface.TGetCome.conIdDb, anello.tr_IdDb);
        assertEquals("Anello di Bismantova", salvato.tr_Nome);
        assertEquals("con la figlia", salvato.tr_Note);

        HMPTrkRteActivity ancora = AppDiProva.apri(new Intent(mappa, HMPTrkRteActivity.class).putExtra("TrkRteIdDb", anello.tr_IdDb));
        ancora.onCondividi(null);
        // onCondividi opens the share screen, and onMostra closes the sheet to show the track on
        // the map.
        assertEquals(HMPCondivisioneActivity.class.getName(), shadowOf(ancora).getNextStartedActivity().getComponent().getClassName());
        ancora.onMostra(null);
        assertTrue(ancora.isFinishing());
        // On resume the map centres on the track at latitude 44.42 rather than on the last GPS
        // fix.
        strumenti.callActivityOnResume(mappa); // centring back on, GPS off: the track stays in view
        assertEquals(44.42, HMPJniInterface.GetCentroVideo().y, 1e-9);
        // A second sheet is opened on the same track before deleting, so saving on a sheet whose
        // track is gone can be checked.
        HMPTrkRteActivity aperta = AppDiProva.apri(new Intent(mappa, HMPTrkRteActivity.class).putExtra("TrkRteIdDb", anello.tr_IdDb));
        ancora.onCestina(null);
        // The negative button of the delete prompt is the one that confirms here; after it the
        // record is gone from the engine.
        AppDiProva.avviso(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, HMPJniInterface.GetTrkRte(HMPJniInterface.TGetCome.conIdDb, anello.tr_IdDb));
        // saving on a sheet still open on the deleted track: the alert shows and the sheet stays
        aperta.onOk(null);
        // Saving the stale sheet shows msg_registrazione_non_possibile and keeps the sheet open
        // instead of finishing.
        assertEquals(aperta.getString(R.string.msg_registrazione_non_possibile), AppDiProva.avviso(0));
        assertFalse(aperta.isFinishing());
    }

    @Test
    public void lElencoTracceSeparaRegistrateEImportateECarica() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        ImpostazioniGpxTest.importaProva();
        HMPJniInterface.GPSSetAttivo(true);
        HMPJniInterface.GPSTracciaOpen(true);
        // GPSNewPosition takes longitude first, then latitude, altitude and time in seconds; this
        // one-point recording becomes the only personal track.
        HMPJniInterface.GPSNewPosition(10.41, 44.42, 900, 1777622400, 1, 5);
        int registrata = HMPJniInterface.GPSTracciaClose();
        HMPViewListTracceActivity.presentActivity(mappa, 0);
        HMPViewListTracceActivity elenco = AppDiProva.seguente(mappa);
        ListView lista = (ListView) elenco.findViewById(R.id.listTrk);
        // The list starts on recorded tracks (one entry); onTrkImportate switches it to the two
        // imported ones.
        assertEquals(1, lista.getAdapter().getCount());
        elenco.onTrkImportate(null);
        assertEquals(2, lista.getAdapter().getCount());
        View riga = lista.getAdapter().getView(0, null, lista);
        assertEquals("Anello", ((TextView) riga.findViewById(R.id.trk_nome)).getText().toString());
        CheckBox carica = (CheckBox) riga.findViewById(R.id.trk_check);
        assertTrue(carica.isChecked());
        // Unticking the box on the first imported row marks that track as not loaded (tr_Caricata
        // 0) straight away in the engine.
        carica.performClick();
        assertEquals(0, HMPJniInterface.GetTrkRte(HMPJniInterface.TGetCome.conIdDb,
                ImpostazioniGpxTest.percorso("Anello").tr_IdDb).tr_Caricata);
        elenco.onTrkPersonali(null);
        // Tapping a recorded row opens its sheet with the id that GPSTracciaClose returned.
        lista.getAdapter().getView(0, null, lista).performClick();
        assertEquals(registrata, shadowOf(elenco).getNextStartedActivity().getIntExtra("TrkRteIdDb", -1));
    }

    @Test
    public void gliAvvisiDiVicinanzaParlanoUnaVoltaCiascuno() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        JTHMP_SP_RecAnnotazioni an = NoteRicercaTest.nuovaNota(mappa, "Fonte", "", true);
        double lat = an.an_Position_y, lon = an.an_Position_x;
        // The map is centred 0.00054° south of Fonte (about 60 m), so the next note, Masso, is
        // created there.
        HMPJniInterface.WebAppUrlMap("$hmp$mappa,lon=" + lon + ",lat=" + (lat - 0.00054));
        NoteRicercaTest.nuovaNota(mappa, "Masso", "", true); // 60 m south
        HMPJniInterface.SetConfigParameterI("GPS_SEGNALA", 1);
        org.robolectric.android.controller.ActivityController<SAMainActivity> c =
                Robolectric.buildActivity(SAMainActivity.class).setup();
        // The first map's voice-data check is answered as passed before the recreate.
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent,
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // After recreate the new activity must start its own TTS data check; passing it creates
        // the TextToSpeech instance whose spoken text is read.
        SAMainActivity nuova = c.recreate().get(); // a rotation: a new voice for the new screen
        Intent verifica = shadowOf(nuova).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, verifica.getAction());
        shadowOf(nuova).receiveResult(verifica, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech voce = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNotNull(voce);

        gpsAcceso(nuova);
        ricevi(fix(lat + 0.0030, lon, 500, T0, 5));       // 334 m
        ricevi(fix(lat + 0.0015, lon, 500, T0 + 1000, 5)); // 167 m
        ricevi(fix(lat + 0.0013, lon, 500, T0 + 2000, 5)); // 145 m
        ricevi(fix(lat + 0.0003, lon, 500, T0 + 3000, 5)); // 33 m, Masso 93 m
        // At 11 m Fonte has already been reported as reached, so this fix must add nothing to the
        // spoken list.
        ricevi(fix(lat + 0.0001, lon, 500, T0 + 4000, 5));
        ricevi(fix(lat - 0.0005, lon, 500, T0 + 5000, 5)); // Fonte 56 m behind, Masso 4 m
        // Each note is spoken once when near and once when reached, in the order approached.
        // Moving past Fonte towards Masso never repeats Fonte's alerts.
        assertEquals(Arrays.asList("Sei vicino a Fonte", "Hai raggiunto Fonte", "Sei vicino a Masso", "Hai raggiunto Masso"),
                voce.getSpokenTextList());
    }

    @Test
    public void laBussolaSiMostraGiraESiNasconde() {
        SensorManager sm = (SensorManager) AppDiProva.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before the map opens, so the compass button is shown.
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        SAMainActivity mappa = AppDiProva.apriMappa();
        View pulsante = mappa.findViewById(R.id.btn_bussola);
        HMPViewBussola bussola = (HMPViewBussola) mappa.findViewById(R.id.areaBussola);
        assertEquals(View.VISIBLE, pulsante.getVisibility());
        assertEquals(View.INVISIBLE, bussola.getVisibility());
        pulsante.performClick();
        // A tap shows the compass and registers HMPSensori as a listener on the magnetic sensor.
        assertEquals(View.VISIBLE, bussola.getVisibility());
        assertEquals(R.drawable.btn_bussola, AvvioTest.sfondo(pulsante));
        assertTrue(shadowOf(sm).hasListener(HMPSensori.get(mappa), mag));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.81f }).build());
        // Gravity straight down on z and a field with +x and -z parts give a heading of about -90
        // degrees, within 1.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { 20, 0, -40 }).build());
        assertEquals(-90, bussola.valBussola, 1);
        pulsante.performClick();
        assertEquals(View.INVISIBLE, bussola.getVisibility());
        // A second tap hides the compass and removes every listener registration of HMPSensori.
        assertFalse(shadowOf(sm).hasListener(HMPSensori.get(mappa)));
    }

    @Test
    public void lUtmDiUnPuntoNotoEdIlGpsInPausaNonAggiungePunti() {
        AppDiProva.apriMappa();
        HMPJniInterface.GPSSetAttivo(true);
        // Arguments are longitude, latitude, altitude, time and accuracy. 10°E falls in UTM zone
        // 32, since floor((10+180)/6)+1 = 32.
        HMPJniInterface.GPSNewPosition(10.0, 45.0, 0, 1, 0, 5);
        int x = (int) HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.utmx.ordinal());
        int y = (int) HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.utmy.ordinal());
        assertEquals(578815, x);
        assertEquals(4983436, y);
        assertEquals(32, (int) HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.utmfuso.ordinal()));

        HMPJniInterface.GPSTracciaOpen(true);
        HMPJniInterface.GPSNewPosition(10.0, 45.0, 100, 10, 0, 5);
        HMPJniInterface.TracciamentoSetInPausa(true);
        // While paused, IsTracciamentoInCorso(true) still counts the track as open, but
        // IsTracciamentoInCorso(false) does not.
        assertTrue(HMPJniInterface.IsTracciamentoInCorso(true));
        assertFalse(HMPJniInterface.IsTracciamentoInCorso(false));
        // This point, sent during the pause, is dropped; otherwise the 300 m altitude would add a
        // climb and change the length.
        HMPJniInterface.GPSNewPosition(10.1, 45.0, 300, 20, 0, 5);
        HMPJniInterface.TracciamentoSetInPausa(false);
        HMPJniInterface.GPSNewPosition(10.0, 45.001, 50, 30, 0, 5);
        JTHMP_SP_TrackAnalisi a = new JTHMP_SP_TrackAnalisi();
        assertEquals(4, HMPJniInterface.TrkCorrenteGetAnalisi(a).length);
        // Only the points at t=10 and t=30 count: 0.001° of latitude is about 111 m, 20 s pass,
        // and the altitude falls from 100 to 50 with no climb.
        assertEquals(111, a.ta_lunghezza_m);
        assertEquals(20, a.ta_durata_s);
        assertEquals(0, a.ta_salite_m);
        assertEquals(50, a.ta_discese_m);
    }
}
