package it.gm.hotmap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import it.gm.common.CSTStorage;
import it.gm.common.HMPUtility;
import it.gm.firebase.CSTFirebaseMessagingService;
import it.gm.sentierire.R;
import it.gm.sentierire.SAMainActivity;
import it.gm.sentierire.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, after clearing the statics that an earlier test in the same
 * Robolectric sandbox left in the app's classes.
 */
public class AppDiProva {

    /**
     * Sets a static field by reflection, private ones included. A wrong name fails the test at
     * once with an IllegalStateException.
     */
    static void poni(Class<?> classe, String campo, Object valore) {
        try {
            Field f = classe.getDeclaredField(campo);
            f.setAccessible(true);
            f.set(null, valore);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A static of these classes that a test can change needs resetting here. Otherwise a test's
     * outcome depends on which tests ran before it in the same sandbox.
     */
    public static void azzera() {
        HMPAppInit.bAppInizializzata = false;
        HMPSplashGuideDinActivity.bPrimaVolta = true;
        HMPViewWebAppActivity.lastPageWebApp = null;
        HMPViewWebAppActivity._this = null;
        HMPMostraHtmlActivity.startUrl = null;
        HMPSensori.sensori = null;
        HMPClickListActivity._this = null;
        HMPInfoActivity._this = null;
        HMPMainActivity.mainActivityClass = null;
        HMPMainActivity.posYBtnMainMenuQuandoMainMenuVisibile = 0;
        for (String campo : new String[] { "resumeMainActivity", "exitApp", "gpsCentratoQuandoInPrimoPiano", "activityVisible" })
            poni(HMPMainActivity.class, campo, false);
        poni(HMPMainActivity.class, "tts", null);
        poni(HMPMainActivity.class, "_this", null);
        poni(HMPApp.class, "activitys", new ArrayList<Activity>());
        poni(HMPSplashActivity.class, "pathGpxImport", null);
        poni(CSTStorage.class, "mapStorage", null);
        poni(HMPUtility.class, "urlGetAsync", null);
        poni(CSTFirebaseMessagingService.class, "_this", null);
        try { // the FileProvider keeps the roots of an earlier test's folders
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void attendi(long millisecondi) {
        // Moves the paused main looper's clock forward and runs the tasks due in that span. No
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millisecondi));
    }

    /** The launcher's start: storage granted, the splash created and its 1 s start done. */
    public static ActivityController<SplashActivity> avvia() {
        azzera();
        return lancia();
    }

    /** The launcher's start on the app as it is now. */
    public static ActivityController<SplashActivity> lancia() {
        // Granted before the splash is built, so it never stops to ask for permissions.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 1100 ms of looper time covers the splash's 1 s start with a margin.
        attendi(1100);
        return splash;
    }

    /** A link of the guide, followed as the guide's WebView hands it to its client. */
    public static void link(Activity pagina, int idWebView, String url) {
        WebView web = (WebView) pagina.findViewById(idWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** A file of src/test/resources copied to the folder. */
    public static File copia(String risorsa, String cartella) {
        File f = new File(cartella, risorsa);
        try {
            f.getParentFile().mkdirs();
            // A missing resource gives a null stream, and Files.copy throws a
            // NullPointerException, not the IllegalStateException below.
            Files.copy(AppDiProva.class.getClassLoader().getResourceAsStream(risorsa), f.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    public static String cartella(HMPJniInterface.TPathFolder quale) {
        return HMPJniInterface.ViewGetPath(quale.ordinal());
    }

    /** The message (else the title) of the dialog shown last, clicking its button (0 none). */
    public static String avviso(int pulsante) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null)
            return null;
        CharSequence testo = shadowOf(d).getMessage();
        // An empty or missing message falls back to the title. String.valueOf turns a missing
        // title into "null".
        String msg = String.valueOf(testo != null && testo.length() > 0 ? testo : shadowOf(d).getTitle());
        if (pulsante != 0) {
            d.getButton(pulsante).performClick();
            // Runs the tasks the click posted, such as what the button's listener starts.
            attendi(0);
        }
        return msg;
    }

    /** The device on Wi-Fi, a fast connection. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Type WIFI is not mobile, so HMPConnection.isConnectedFast returns true without looking
        // at the subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits, on the clock and for real, until the activity finishes (background work included). */
    public static void attendiFine(Activity a) throws InterruptedException {
        // Up to 1000 rounds, that is about 10 s of real time and 100 s of looper time. It returns
        // quietly if the activity never finishes.
        for (int i = 0; i < 1000 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            attendi(100);
        }
    }

    /** The start, then the guide's map link: the map screen. */
    public static SAMainActivity apriMappa() {
        azzera();
        return lanciaMappa();
    }

    /** The launcher's start on the app as it is now, then the guide's map link. */
    public static SAMainActivity lanciaMappa() {
        HMPViewWebAppActivity guida = seguente(lancia().get());
        link(guida, R.id.webapp, HMPViewWebAppActivity.getPathPageStart() + "$hmp$mappa");
        return seguente(guida);
    }

    /** Creates and resumes the activity that the given intent starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T apri(Intent intent) {
        try {
            // Needs an explicit component in the intent. An implicit intent fails here with a
            // NullPointerException.
            Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(classe, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the given one started, created and resumed. */
    public static <T extends Activity> T seguente(Activity da) {
        // getNextStartedActivity takes the intent off the queue, so each call moves to the next
        // started activity.
        Intent i = shadowOf(da).getNextStartedActivity();
        if (i == null)
            throw new AssertionError("nessuna activity avviata da " + da.getClass().getSimpleName());
        return apri(i);
    }
}
