/*
 * Covers two map-screen tasks. First, moving the map archive between device storage and an SD
 * card: the card is added through CSTStorage's private AddStorage, and both media get free space
 * set through ShadowStatFs. Second, sharing from a note: the share screen sizes the map engine to
 * its own view, saves a captured GL frame for a share chooser, and restores the engine's size and
 * centre when it pauses.
 */
package it.gm.hotmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import it.gm.common.CSTStorage;
import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchivioCondivisioneTest {

    /** A device with an SD card: its root beside the device storage. */
    static File schedaSD() throws Exception {
        // Clears the statics first, so storage is loaded again rather than taken from an earlier
        // test.
        AppDiProva.azzera();
        CSTStorage.LoadDeviceStorage(AppDiProva.app());
        File sd = Files.createTempDirectory("sdcard1").toFile();
        Method aggiungi = CSTStorage.class.getDeclaredMethod("AddStorage", String.class, String.class);
        aggiungi.setAccessible(true);
        aggiungi.invoke(null, CSTStorage.EXTERNAL_SD_CARD, sd.getPath());
        // With Robolectric's 4096-byte blocks, 500 free blocks give 2048000 bytes, shown as 2.0Mb,
        // and 100 free blocks give 409600 bytes, shown as 400Kb.
        ShadowStatFs.registerStats(CSTStorage.getDeviceStorage(), 1000, 500, 500);
        ShadowStatFs.registerStats(sd, 1000, 100, 100);
        return sd;
    }

    @Test
    public void lArchivioMappeSiSpostaSullaSchedaSD() throws Exception {
        File sd = schedaSD();
        SAMainActivity mappa = AppDiProva.lanciaMappa();
        File mappaSulDispositivo = new File(HMPAppInit.pathFolderLocalMaps, "03A01001A.rss"); // where the engine reads it
        mappaSulDispositivo.getParentFile().mkdirs();
        Files.write(mappaSulDispositivo.toPath(), new byte[] { 1, 2, 3 });

        HMPConfigActivity conf = ImpostazioniGpxTest.impostazioni(mappa);
        ListView lista = (ListView) conf.findViewById(R.id.listViewConfig);
        // Finds the SDCARD row of the settings list; its button opens the archive screen.
        View riga = lista.getAdapter().getView(ImpostazioniGpxTest.riga(lista.getAdapter(), "SDCARD"), null, lista);
        ((ImageButton) riga.findViewById(R.id.config_item_btn)).performClick();
        HMPArchivioMappeActivity archivio = AppDiProva.seguente(conf);
        assertEquals("Memoria interna\n(Libera 2.0Mb)", ((RadioButton) archivio.findViewById(R.id.rbDispositivo)).getText().toString());
        assertEquals("SD Card\n(Libera 400Kb)", ((RadioButton) archivio.findViewById(R.id.rbSD)).getText().toString());
        // The device is selected while SDCARD is off.
        assertTrue(((RadioButton) archivio.findViewById(R.id.rbDispositivo)).isChecked());

        ((RadioButton) archivio.findViewById(R.id.rbSD)).setChecked(true);
        archivio.onOk(null);
        // Confirms the move; the copy runs before the screen finishes.
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        assertTrue(archivio.isFinishing());
        assertEquals("100%", ((TextView) archivio.findViewById(R.id.progressMsg)).getText().toString());
        // One file was moved, so the bar ends at 1 and the message reads 100%.
        assertEquals(1, ((ProgressBar) archivio.findViewById(R.id.progressBar)).getProgress());
        String pacchettoSD = CSTStorage.getExternalStoragePackagePath();
        assertTrue(pacchettoSD.startsWith(sd.getPath()));
        assertTrue(new File(pacchettoSD, "maparc/03A01001A.rss").exists());
        // A move, not a copy: the map leaves device storage and the SDCARD setting turns on.
        assertFalse(mappaSulDispositivo.exists());
        assertTrue(HMPJniInterface.ConfigParameterIsOn("SDCARD"));
        assertEquals(pacchettoSD, HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathArchiveMaps.ordinal()));
        // A cleared flag forces the full start again, which reads the new archive path.
        HMPAppInit.bAppInizializzata = false; // a restart with the maps on the card
        mappa = AppDiProva.lanciaMappa();
        // Paths stored under the private docs maparc folder are rewritten to the card's package.
        assertEquals(pacchettoSD + "/maparc/x.rss", HMPAppInit.CorreggiPathMappe(HMPAppInit.pathPrivateDocs + "/maparc/x.rss"));

        // the medium already in use: the screen just closes
        HMPArchivioMappeActivity ancora = AppDiProva.apri(new Intent(mappa, HMPArchivioMappeActivity.class));
        assertTrue(((RadioButton) ancora.findViewById(R.id.rbSD)).isChecked());
        // Choosing the medium already in use just closes the screen.
        ancora.onOk(null);
        assertTrue(ancora.isFinishing());

        // back to the device, then a restart: the engine finds the map where it left it
        HMPArchivioMappeActivity indietro = AppDiProva.apri(new Intent(mappa, HMPArchivioMappeActivity.class));
        ((RadioButton) indietro.findViewById(R.id.rbDispositivo)).setChecked(true);
        indietro.onOk(null);
        AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE);
        assertTrue(indietro.isFinishing());
        HMPAppInit.bAppInizializzata = false;
        AppDiProva.lanciaMappa();
        // After the move back and a restart, SDCARD is off and the map is in the device's archive
        // folder.
        assertFalse(HMPJniInterface.ConfigParameterIsOn("SDCARD"));
        assertTrue(new File(AppDiProva.cartella(HMPJniInterface.TPathFolder.pathArchiveMaps), "maparc/03A01001A.rss").exists());
    }

    @Test
    public void laCondivisioneDimensionaMostraERipristinaLaVista() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        JTHMP_SP_RecAnnotazioni an = NoteRicercaTest.nuovaNota(mappa, "Panorama", "", false);
        // Centres the map at lon 10, lat 44, so the restore after pausing can be checked.
        HMPJniInterface.WebAppUrlMap("$hmp$mappa,lon=10.0,lat=44.0");
        // The engine width before sharing, compared after the share screen pauses.
        int larghezza = MotoreMappa.get().larghezza;
        HMPNoteActivity nota = AppDiProva.apri(new Intent(mappa, HMPNoteActivity.class).putExtra("IdOggetto", an.an_Id));
        nota.onCondividi(null);
        org.robolectric.android.controller.ActivityController<HMPCondivisioneActivity> c =
                org.robolectric.Robolectric.buildActivity(HMPCondivisioneActivity.class,
                        shadowOf(nota).getNextStartedActivity()).setup().windowFocusChanged(true);
        HMPCondivisioneActivity condividi = c.get();
        HMPSurfaceView vista = (HMPSurfaceView) condividi.findViewById(R.id.glsurfaceview);
        assertEquals(vista.getWidth(), MotoreMappa.get().larghezza);
        assertEquals(vista.getHeight(), MotoreMappa.get().altezza);
        // The share view is centred on the note.
        assertEquals(an.an_Position_x, HMPJniInterface.GetCentroVideo().x, 1e-9);
        // Pausing and resuming, then focus again, sizes the engine once more.
        c.pause().resume().windowFocusChanged(true); // to another app and back: sized again
        assertEquals(vista.getHeight(), MotoreMappa.get().altezza);

        // the GL frame that the renderer captures: a GL10 that reads back blank pixels stands in for the GPU
        condividi.onCondividi(null);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (p, m, a) -> null);
        // A 64 by 48 surface; the next frame drawn is captured as the shared image.
        vista.mRenderer.onSurfaceChanged(gl, 64, 48);
        vista.mRenderer.onDrawFrame(gl);
        Intent scelta = shadowOf(condividi).getNextStartedActivity();
        // The chooser wraps the send intent, which carries the image's content URI.
        Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", invio.getType());
        assertTrue(invio.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://it.gm.sentierire.provider/temp/Image-"));
        // The screen closes once the chooser is started.
        assertTrue(condividi.isFinishing());

        // Pausing restores the map centre and engine width saved before sharing.
        c.pause();
        assertEquals(10.0, HMPJniInterface.GetCentroVideo().x, 1e-9);
        assertEquals(larghezza, MotoreMappa.get().larghezza);
    }
}
