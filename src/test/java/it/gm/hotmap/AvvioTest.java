/*
 * Robolectric tests for app start-up and the map screen. They are driven through the AppDiProva
 * helper and checked through Robolectric shadows and the static HMPJniInterface engine calls. The
 * splash screen copies the bundle and opens the guide web view. A missing storage permission is
 * asked for before the app initialises. The map's buttons follow GPS state, zoom steps, the menu
 * key and configuration values. A close request raised elsewhere makes the map finish at its next
 * resume, and a fresh launch then opens it again.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;
import it.gm.sentierire.SplashActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    static int sfondo(View v) {
        // Gives the drawable resource id that Robolectric recorded when the view's background was
        // inflated. Tests use it to tell which state image a button shows, because the Drawable
        // objects themselves cannot be compared.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The button of the screen that shows just that text. */
    static View pulsante(Activity a, String testo) {
        ArrayList<View> trovati = new ArrayList<View>();
        // findViewsWithText matches every view whose text contains the string, ignoring case, so
        // "-" or "+" can also match longer labels. The loop keeps only a Button whose whole text
        // equals the string.
        a.getWindow().getDecorView().findViewsWithText(trovati, testo, View.FIND_VIEWS_WITH_TEXT);
        for (View v : trovati)
            if (v instanceof Button && testo.contentEquals(((Button) v).getText()))
                return v;
        // Throwing AssertionError makes a missing button fail the calling test with the label in
        // the message, instead of returning null.
        throw new AssertionError("nessun pulsante " + testo);
    }

    @Test
    public void lAvvioCopiaIlBundleEApreLaGuida() {
        ActivityController<SplashActivity> splash = AppDiProva.avvia();
        assertEquals("2.39", ((TextView) splash.get().findViewById(R.id.versione)).getText().toString());
        HMPViewWebAppActivity guida = AppDiProva.seguente(splash.get());
        // The bundle folder is asked from the engine by the ordinal of pathBundle, so the checks
        // below look in the same place the splash screen copied to.
        String bundle = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathBundle.ordinal());
        assertTrue(new File(bundle, "webapp/poi.txt").exists());
        // The guide must load the bundle's index page as a file URL built from that same folder.
        assertEquals("file://" + bundle + "/webapp/index.htm",
                shadowOf((WebView) guida.findViewById(R.id.webapp)).getLastLoadedUrl());

        // a guide without its index page is no web app, until the page is there
        File indice = new File(bundle, "webapp/index.htm"), via = new File(bundle, "index.htm");
        assertTrue(indice.renameTo(via));
        // The remembered last page is cleared before checking, so nothing left from the load above
        // can make checkWebApp answer true while index.htm is renamed away.
        HMPViewWebAppActivity.lastPageWebApp = null;
        assertFalse(HMPViewWebAppActivity.checkWebApp(null));
        assertFalse(HMPViewWebAppActivity.IsWebApp());
        // The file is moved back before the final check, so the same call turns true again and
        // later tests find the bundle whole.
        assertTrue(via.renameTo(indice));
        assertTrue(HMPViewWebAppActivity.checkWebApp(null));
    }

    @Test
    public void senzaIlPermessoLoChiedePrimaDiAvviare() {
        // AppDiProva.azzera is called and the splash screen is built directly with Robolectric
        // rather than through AppDiProva.avvia, so it starts with an explanation dialog instead of
        // going on.
        AppDiProva.azzera();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        AlertDialog richiesta = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(richiesta);
        // The positive button of the dialog must lead to the runtime request for
        // WRITE_EXTERNAL_STORAGE; attendi(0) runs the work it queued before the request is read.
        richiesta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDiProva.attendi(0);
        assertArrayEquals(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Even after more than a second the app stays uninitialised while the permission is
        // missing.
        AppDiProva.attendi(1100);
        assertFalse(HMPAppInit.isAppInizializzata());

        shadowOf(AppDiProva.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only a pause and resume after the grant makes the splash screen check again and finish
        // initialising within the next wait.
        controller.pause().resume();
        AppDiProva.attendi(1100);
        assertTrue(HMPAppInit.isAppInizializzata());
    }

    @Test
    public void laMappaSegueLoStatoEIComandi() {
        SAMainActivity mappa = AppDiProva.apriMappa();
        assertEquals(R.drawable.btn_gps_spento, sfondo(mappa.findViewById(R.id.btn_gps)));
        assertEquals(View.INVISIBLE, mappa.findViewById(R.id.btn_centra).getVisibility());
        assertEquals(View.VISIBLE, mappa.findViewById(R.id.btn_guida).getVisibility());
        assertEquals(View.VISIBLE, mappa.findViewById(R.id.mnubtnMostraDaVedere).getVisibility());
        assertEquals(View.VISIBLE, mappa.findViewById(R.id.mnubtnMostraServizi).getVisibility());
        assertTrue(((TextView) mappa.findViewById(R.id.tx_coordinate)).getText().toString().startsWith("  44\u00b0 20."));

        HMPSensori.get(mappa).gpsStart();
        // gpsStart alone does not repaint the buttons; aggiornaInterfaccia must be called before
        // their images are checked.
        mappa.aggiornaInterfaccia();
        assertEquals(R.drawable.btn_gps, sfondo(mappa.findViewById(R.id.btn_gps)));
        assertEquals(R.drawable.btn_gps_centrato, sfondo(mappa.findViewById(R.id.btn_centra)));
        // A tap on the centring button turns centring off, so its background moves from the
        // centred image to the off variant.
        mappa.findViewById(R.id.btn_centra).performClick();
        assertEquals(R.drawable.btn_gps_centrato_spento, sfondo(mappa.findViewById(R.id.btn_centra)));

        // From 12500 after "+", two taps on "-" give 50000, consistent with each step halving or
        // doubling the scale.
        pulsante(mappa, "+").performClick();
        assertEquals(12500, HMPJniInterface.GetScalaDinamica());
        pulsante(mappa, "-").performClick();
        pulsante(mappa, "-").performClick();
        assertEquals(50000, HMPJniInterface.GetScalaDinamica());

        View menu = mappa.findViewById(R.id.MainMenuContainer);
        // The menu starts shown, so the first tap hides it and flips the arrow; the menu key must
        // then show it again and report the key as handled.
        mappa.findViewById(R.id.btn_MainMenu).performClick();
        assertFalse(menu.isShown());
        assertEquals(R.drawable.arrow_up, sfondo(mappa.findViewById(R.id.btn_MainMenu)));
        assertTrue(mappa.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(menu.isShown());

        // With SCALA_ON set to 0 the scale area goes invisible, but only once aggiornaInterfaccia
        // runs.
        HMPJniInterface.SetConfigParameterI("SCALA_ON", 0);
        mappa.aggiornaInterfaccia();
        assertEquals(View.INVISIBLE, mappa.findViewById(R.id.areaScala).getVisibility());

        // Back on the map does not close it: it must start the guide web view.
        mappa.onBackPressed();
        assertEquals(HMPViewWebAppActivity.class.getName(),
                shadowOf(mappa).getNextStartedActivity().getComponent().getClassName());

        // the app closed from another screen: the map finishes, and the next launch opens it again
        HMPMainActivity.chiudiAppDaAltreActivity();
        // The close request acts on the map's next resume, so pause and resume are driven by hand;
        // a fresh launch afterwards must not finish, which shows the request does not linger.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mappa);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mappa);
        assertTrue(mappa.isFinishing());
        assertFalse(AppDiProva.lanciaMappa().isFinishing());
    }

    @Test
    public void testActivityMostraLaMappa() {
        // TestActivity's layout must inflate the engine's custom surface view and scale view under
        // the ids the map uses.
        TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(t.findViewById(R.id.glsurfaceview) instanceof HMPSurfaceView);
        assertTrue(t.findViewById(R.id.areaScala) instanceof HMPViewScala);
    }
}
