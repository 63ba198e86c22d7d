/*
 * Reacts to instance ID token refreshes by registering the device with a backend chosen by a
 * subclass. On each refresh it logs the token, subscribes to the subclass's default topic, and
 * sends the token, a platform code, the project id and the app version as a form-encoded POST. A
 * registration counts as successful only on HTTP 200 with a body of "ok", and only then is a flag
 * written to shared preferences. Unregistration posts the token with an unreg marker to the same
 * URL and leaves the flag alone. Any failure is logged and swallowed, so callers never see it.
 */
package it.gm.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import it.gm.common.Const;
import it.gm.common.Trace;
import it.gm.hotmap.HMPApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CSTFirebaseIDService extends FirebaseInstanceIdService {
    static final String TAG = "CST FireBase";

    /**
     * Preference key that is set to true after a successful registration; this class only ever
     * writes true to it.
     */
    private static final String REGISTERED_ON_SERVER = "registration_server";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId fii = FirebaseInstanceId.getInstance();
        // If the token is empty, sendRegistrationIdToBackend does nothing.
        String token = fii.getToken();
        String id = fii.getId();
        Trace.d(TAG, "Refreshed token: " + token);
        Trace.d(TAG, "Id: " + id);
        Trace.d(TAG, "ProjectId: " + getProjectId());

        // The topic subscription is made before, and whatever the outcome of, the backend post.
        FirebaseMessaging.getInstance().subscribeToTopic(getDefaultTopic());
        sendRegistrationIdToBackend(token);
    }

    /**
     * Throws IllegalArgumentException for a malformed URL, and IOException when the status is not
     * 200 or the body is not "ok" (case-insensitive). Pairs are joined in HashMap iteration order,
     * so {regId=abc, os=a} can become "regId=abc&os=a" or "os=a&regId=abc".
     */
    private void post(String url, Map<String, String> params)
            throws IOException {
        URL serverUrl = null;
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Values are URL-encoded, so '&', '=' or spaces in them stay inside their field.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            // The separator goes only between pairs, so there is no trailing '&'; an empty map
            // gives an empty body.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The declared length must equal the byte count written; it is taken from the bytes,
            // not from the string length, because encoded text can differ.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Errore " + status);
            }

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder rec = new StringBuilder();
            String riga;
            // Lines are joined without separators, so a reply of "ok\n" still compares as "ok".
            while ((riga = br.readLine()) != null) {
                rec.append(riga);
            }
            String risposta = rec.toString();
            Trace.i(TAG, "Risultato registrazione: " + risposta);
            if (!risposta.equalsIgnoreCase("ok")) {
                throw new IOException("Registrazione fallita: " + risposta);
            }

        } finally {
            // Runs on every exit, including the IOException thrown for a bad status or reply.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Falls back to the fixed text when the package manager cannot find this package.
     */
    private String getAppVersion() {
        String versionName = "nessuna versione";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Trace.e(e.toString());
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Writes to the preferences file named by Const.getAppPackageName(), through the application
     * context, and commit saves it synchronously.
     */
    private void storeRegToServerStatusOk() {
        // recupera riferimento al file delle preferenze e all'editor
        SharedPreferences preferenze = HMPApp.GetAppContext().getSharedPreferences(Const.getAppPackageName(),
                Context.MODE_PRIVATE);
        Trace.i(TAG, "storeRegToServerStatusOk");
        SharedPreferences.Editor editor = preferenze.edit();
        editor.putBoolean(REGISTERED_ON_SERVER, true);
        editor.commit();
    }

    public abstract String getServerUrl();

    public abstract String getProjectId();

    public abstract String getDefaultTopic();

    /**
     * Nothing happens unless both the URL and the token are non-empty. The flag is stored only if
     * post returns normally; any exception is logged at debug level and dropped.
     */
    public void sendRegistrationIdToBackend(String token) {
        String url = getServerUrl();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("regId", token);
            params.put("os", "a");
            params.put("appId", getProjectId());
            params.put("appVer", getAppVersion());

            try {
                post(url, params);
                storeRegToServerStatusOk();
            } catch (Exception e) {
                Trace.d(TAG, e.toString());
            }
        }
    }

    /**
     * Sends only the token and the unreg marker, with no appId or appVer, and never changes the
     * stored registration flag.
     */
    public void sendUnregistrationIdToBackend(String token) {
        String url = getServerUrl();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("regId", token);
            params.put("unreg", "y");

            try {
                post(url, params);
            } catch (Exception e) {
                Trace.d(e.toString());
            }
        }
    }
}
