/*
 * Robolectric tests of the app's push handling. Each test first calls AppDiProva.avvia, then
 * creates SAFirebaseMessagingService or SAFirebaseIDService. It feeds the service messages or
 * token events and checks the latest toast, the posted notifications and the topics kept by
 * FirebaseMessaging. The helpers dati, notifiche and servizio build message data, read the posted
 * notifications through Robolectric's shadow NotificationManager, and create the service. Only the
 * latest toast can be read, so tests call ShadowToast.reset before a step whose toast, or lack of
 * one, they check. They also cancel all notifications before reading index 0 again.
 */
package it.gm.hotmap;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import it.gm.sentierire.R;
import it.gm.sentierire.SAFirebaseIDService;
import it.gm.sentierire.SAFirebaseMessagingService;
import it.gm.sentierire.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificheTest {

    /**
     * Pairs up alternating keys and values; an odd last argument has no value and is dropped, so
     * dati("a", "1", "b") gives {a=1} and dati() gives an empty map.
     */
    static Map<String, String> dati(String... chiaviValori) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i + 1 < chiaviValori.length; i += 2)
            m.put(chiaviValori[i], chiaviValori[i + 1]);
        return m;
    }

    /**
     * Returns the notifications still posted in the test application's NotificationManager; the
     * tests read index 0 right after posting into an empty manager.
     */
    static List<Notification> notifiche() {
        NotificationManager nm = (NotificationManager) AppDiProva.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    static SAFirebaseMessagingService servizio() {
        // create() runs the service's onCreate; the first test expects the subscription toast and
        // the topic to be in place as soon as this helper returns.
        SAFirebaseMessagingService s = Robolectric.buildService(SAFirebaseMessagingService.class).create().get();
        AppDiProva.attendi(0);
        return s;
    }

    @Test
    public void unAvvisoMostraToastENotificaCheApreLoSplash() {
        AppDiProva.avvia();
        SAFirebaseMessagingService s = servizio();
        // Creating the service alone subscribes to the topic and shows this toast, before any
        // message arrives.
        assertEquals("sentieriapp sottoscritto", ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("sentieriapp"));

        // The toast joins data, titolo, stitolo and messaggio with newlines, while the
        // notification uses titolo as its title and data as its text.
        s.onMessageReceived(new RemoteMessage("/topics/sentieriapp", "m1", dati("classe", "alert", "data", "12/12",
                "titolo", "Sentiero 615", "stitolo", "Chiuso", "messaggio", "Frana al km 3"), null));
        AppDiProva.attendi(0);
        assertEquals("12/12\nSentiero 615\nChiuso\nFrana al km 3", ShadowToast.getTextOfLatestToast());
        Notification n = notifiche().get(0);
        assertEquals(s.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(R.drawable.ic_notification_bn, n.getSmallIcon().getResId());
        assertEquals("Sentiero 615", shadowOf(n).getContentTitle());
        assertEquals("12/12", shadowOf(n).getContentText());
        Intent apre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), apre.getComponent().getClassName());

        // its extras, reaching the splash, are handed to the service: a toast, no second notification
        ShadowToast.reset();
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("classe", "alert").putExtra("titolo", "Di nuovo"))
                .create();
        AppDiProva.attendi(0);
        assertEquals("Di nuovo", ShadowToast.getTextOfLatestToast());
        assertEquals(1, notifiche().size());
    }

    @Test
    public void unFiltroSenzaPacchettoInstallatoScartaIlMessaggio() {
        AppDiProva.avvia();
        SAFirebaseMessagingService s = servizio();
        // Clears the subscription toast left by servizio, which would otherwise still be the
        // latest toast and make the assertNull below fail.
        ShadowToast.reset();
        // With filtro "pianura" the message is dropped before any toast or notification; the same
        // message with filtro "sentieri" below is shown.
        s.onMessageReceived(new RemoteMessage("x", "m2", dati("classe", "alert", "titolo", "Pianura", "filtro", "pianura"), null));
        AppDiProva.attendi(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(notifiche().isEmpty());
        s.onMessageReceived(new RemoteMessage("x", "m3", dati("classe", "alert", "titolo", "Reggiano", "filtro", "sentieri"), null));
        AppDiProva.attendi(0);
        assertEquals("Reggiano", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iTitoliDelleNotificheEIlNuovoToken() {
        AppDiProva.avvia();
        SAFirebaseMessagingService s = servizio();
        // A message with no data and a notification part: its title becomes the notification
        // title, and the toast joins title and body with a newline.
        s.onMessageReceived(new RemoteMessage("x", "m6", dati(), new RemoteMessage.Notification("Dal titolo", "Dal corpo")));
        AppDiProva.attendi(0);
        assertEquals("Dal titolo", shadowOf(notifiche().get(0)).getContentTitle());
        assertEquals("Dal titolo\nDal corpo", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) AppDiProva.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so that each later notifiche().get(0) reads the notification just posted, not
        // the one before it.
        nm.cancelAll();
        // No attendi call comes before the check, because the notification is already posted when
        // onMessageReceived returns. Without titolo the title falls back to messaggio, and with
        // neither it falls back to "Nuovo avviso".
        s.onMessageReceived(new RemoteMessage("x", "m7", dati("classe", "info", "messaggio", "Solo testo"), null));
        assertEquals("Solo testo", shadowOf(notifiche().get(0)).getContentTitle());
        nm.cancelAll();
        s.onMessageReceived(new RemoteMessage("x", "m8", dati("classe", "info"), null));
        assertEquals("Nuovo avviso", shadowOf(notifiche().get(0)).getContentTitle());

        ShadowToast.reset();
        // A new token makes the service subscribe again, which shows the same toast as at
        // creation.
        s.onNewToken("nuovo");
        AppDiProva.attendi(0);
        assertEquals("sentieriapp sottoscritto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ilRinnovoDelTokenSottoscriveENonInviaSenzaServer() {
        AppDiProva.avvia();
        SAFirebaseIDService id = Robolectric.buildService(SAFirebaseIDService.class).create().get();
        // The stub makes the token once per process, so after the refresh it must still equal this
        // value.
        String token = FirebaseInstanceId.getInstance().getToken();
        id.onTokenRefresh();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("sentieriapp"));
        assertEquals(token, FirebaseInstanceId.getInstance().getToken());
        // The refresh writes no "registration_server" key into the app's preferences.
        assertFalse(AppDiProva.app().getSharedPreferences("it.gm.sentierire", Context.MODE_PRIVATE).contains("registration_server"));
    }
}
