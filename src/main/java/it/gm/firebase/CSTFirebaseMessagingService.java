/*
 * Receives FCM messages and token events for an app whose subclass supplies the main activity,
 * icon, topic, a validity check and custom field parsing. At creation and on every new token it
 * subscribes to the default topic, or to "test" in debug builds. Each message's data map is copied
 * into protected fields, and missing values are filled from the notification payload. The subclass
 * then reads the map through loadCustomParam, and isValidNotification decides whether to continue.
 * Messages of class "alert" build a newline-joined toast that is posted through a handler.
 * Messages delivered by FCM also post a system notification. A static entry point feeds maps to
 * the last created instance for the toast path only.
 */
package it.gm.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.gm.common.Const;
import it.gm.common.Trace;
import it.gm.hotmap.R;

import java.util.Map;

/**
 * Listen Service for Firebase messages: shows a toast for "alert" class messages, and posts a
 * system notification for messages coming from FCM.
 */
public abstract class CSTFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "CST FireBase Service";
    /**
     * Compared case-insensitively against the "classe" value.
     */
    private static final String CLASSE_X_TOAST = "alert";
    /**
     * Last instance created, set in onCreate; the static messaggioRicevuto does nothing while it
     * is null.
     */
    private static CSTFirebaseMessagingService _this;


    /**
     * These fields are overwritten on every message, and keys missing from the map leave them
     * null. Subclasses see them in loadCustomParam and isValidNotification.
     */
    protected String data;
    protected String titolo;
    protected String stitolo;
    protected String messaggio;
    protected String url;
    protected String classe;
    protected String filtro;
    /**
     * Not reset for non-alert messages, so the closing log line may show an earlier toast's text.
     */
    String msgToast;

    public abstract Class<?> getMainClass();

    public abstract String getTicker();

    public abstract int getIcon();

    public abstract boolean isValidNotification();

    public abstract void loadCustomParam(Map<String, String> data);

    public abstract String getDefaultTopic();

    /**
     * Exceptions from the Firebase calls are swallowed. The completion toast appears only in
     * non-debug builds, and the logged topic name always comes from getDefaultTopic().
     */
    void sottoscrivi() {
        String messageTopic = getDefaultTopic();
        if (Const.isDebug()) {
            messageTopic = "test";
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(messageTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "non sottoscritto";
                            if (task.isSuccessful()) {
                                msg = "sottoscritto";
                            }
                            msg = getDefaultTopic() + " " + msg;
                            Trace.d(TAG, msg);
                            if (!Const.isDebug()) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _this = this;
        // A service's onCreate runs on the main thread, so this Handler posts toasts to the UI
        // looper. showToast depends on it being created here first.
        handler = new Handler();
        sottoscrivi();
        String token = FirebaseInstanceId.getInstance().getToken();
        Trace.d(TAG, token);
    }

    /**
     * Returns quietly if FirebaseInstanceId cannot be obtained. Otherwise it fetches the token
     * asynchronously and logs either the token or a warning.
     */
    public static void getTokenDiProva() {
        try {
            FirebaseInstanceId.getInstance();
        } catch (Exception ignored) {
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Trace.d("Firebase token: " + token);
                    }
                });
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Trace.d("FIRABASE NEW_TOKEN: " + s);
        // Subscribes again so the topic is kept with the new token.
        sottoscrivi();
    }

    /**
     * Keys read from each message's data map into the fields of the same name.
     */
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_TESTO = "messaggio";
    private static final String EXTRA_TITOLO = "titolo";
    private static final String EXTRA_STITOLO = "stitolo";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CLASSE = "classe";
    private static final String EXTRA_FILTRO = "filtro";
    private Handler handler;


    public void showToast() {
        // If we are in a different thread than UI, we have to use Handle.
        // The text is taken when the runnable is posted, so a later message cannot replace it.
        final String msg = msgToast;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Trace.d(TAG, "msgId  : " + remoteMessage.getMessageId());
        Trace.d(TAG, "msgType: " + remoteMessage.getMessageType());
        Trace.d(TAG, "From   : " + remoteMessage.getFrom());

        RemoteMessage.Notification n = remoteMessage.getNotification();

        Trace.d(TAG, "Notification Message Body: " + (n!=null?n.getBody():"NO Body"));
        Map<String, String> data = remoteMessage.getData();
        // A message without a data map gets no toast and no notification.
        if(data == null )return;
        // Passing true marks the message as delivered by FCM, which enables the system
        // notification.
        messaggioRicevuto(data,n,true);
    }

    /**
     * Passes no notification payload and false, so only the toast path can run. The fields of the
     * shared instance are overwritten.
     */
    public static void messaggioRicevuto(Map<String, String> data){
        if(_this != null)
            _this.messaggioRicevuto(data,null,false);
    }
    void messaggioRicevuto(Map<String, String> data,RemoteMessage.Notification n, boolean sent){
        this.data = data.get(EXTRA_DATA);
        this.titolo = data.get(EXTRA_TITOLO);
        this.stitolo = data.get(EXTRA_STITOLO);
        this.messaggio = data.get(EXTRA_TESTO);
        this.url = data.get(EXTRA_URL);
        this.classe = data.get(EXTRA_CLASSE);
        this.filtro = data.get(EXTRA_FILTRO);

        Trace.d(TAG, "Messaggio ricevuto");
        Trace.d(TAG, "data  : " + (this.data == null ? "" : this.data));
        Trace.d(TAG, "titolo  : " + (this.titolo == null ? "" : this.titolo));
        Trace.d(TAG, "stitolo  : " + (this.stitolo == null ? "" : this.stitolo));
        Trace.d(TAG, "messaggio  : " + (this.messaggio == null ? "" : this.messaggio));
        Trace.d(TAG, "url  : " + (this.url == null ? "" : this.url));
        Trace.d(TAG, "classe  : " + (this.classe == null ? "" : this.classe));
        Trace.d(TAG, "filtro  : " + (this.filtro == null ? "" : this.filtro));

        //For a notification message, missing titolo and messaggio are taken from the notification
        if(n != null){
            if(this.titolo == null){
                this.titolo = n.getTitle();
            }
            if(this.messaggio == null){
                this.messaggio = n.getBody();
            }
            if(this.classe == null){
                this.classe = CLASSE_X_TOAST;
            }
        }

        // Runs after the defaults above are applied, so the subclass sees and can adjust the final
        // fields before the validity check.
        loadCustomParam(data);

        if (!isValidNotification())
            return;

        // Non-empty parts are joined in order data, titolo, stitolo, messaggio: for example
        // data="x", titolo="Avviso", an empty stitolo and messaggio="Coda" give "x\nAvviso\nCoda".
        if (this.classe != null && this.classe.equalsIgnoreCase(CLASSE_X_TOAST)) {
            msgToast = "";
            if (!TextUtils.isEmpty(this.data)) {
                msgToast += (msgToast.isEmpty()?"":"\n")+this.data;
            }
            if (!TextUtils.isEmpty(this.titolo)) {
                msgToast += (msgToast.isEmpty()?"":"\n")+this.titolo;
            }
            if (!TextUtils.isEmpty(this.stitolo)) {
                msgToast += (msgToast.isEmpty()?"":"\n")+this.stitolo;
            }
            if (!TextUtils.isEmpty(this.messaggio)) {
                msgToast += (msgToast.isEmpty()?"":"\n")+this.messaggio;
            }

            showToast();
        }
        if(sent) {
            // The title is titolo, else messaggio, else the fixed "Nuovo avviso"; the body is the
            // data field, or empty.
            String title = this.titolo == null ? (this.messaggio == null ? "Nuovo avviso" : this.messaggio) : this.titolo;
            sendNotification(title, this.data == null ? "" : this.data);
        }
        Trace.i("Firebase", "Received : " + msgToast);

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String titolo, String messageBody) {
        // CLEAR_TOP reuses an existing main activity by clearing the ones above it. With request
        // code 0 and FLAG_ONE_SHOT, the pending intent can fire only once.
        Intent intent = new Intent(this, getMainClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(getIcon())
                        .setContentTitle(titolo)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
