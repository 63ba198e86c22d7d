/*
 * Hosts a WebView that shows a local guide, whose start page comes from the native layer, and
 * routes special URLs to native calls, intents or other activities. checkWebApp must succeed
 * before the activity is shown, because onCreate finishes at once while lastPageWebApp is null.
 * Static state (lastPageWebApp, _this, classWebAppActivity) lets other code open, reload or close
 * the live instance. When certain pages finish loading, elaboraGuida asks the native layer whether
 * to go back, download files, reload or redirect. Downloads go through HMPDownloadActivity and
 * return via onActivityResult, then onResume hands the files to native code and reloads.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.io.File;

public class HMPViewWebAppActivity extends HMPActivity {

    /**
     * Request code passed when opening HMPViewMapCodiciActivity.
     */
    final int HMPCODICI_CALL = 1;
    final String TAG_TRACE = "CST_WAP";

    /**
     * Activity subclass that mostra launches; null means this class itself.
     */
    static Class<?> classWebAppActivity = null;

    public static void setWebAppActivityClass(Class<?> clsActivity) {
        classWebAppActivity = clsActivity;
    }

    static String lastPageWebApp = null;
    /**
     * Back/forward list index of the last finished page; -1 before any load, so the first page can
     * never count as a back move.
     */
    int lastHistoryIndex = -1;

    static public boolean checkWebApp(AssetManager assetManager) {
        if (lastPageWebApp != null) {
            return true;
        }

        lastPageWebApp = HMPJniInterface.WebAppGetIndex();
        if (TextUtils.isEmpty(lastPageWebApp)) {
            Trace.e("WebApp Index NULLO!!");
            lastPageWebApp = null;
            return false;
        }

        lastPageWebApp = "file://" + lastPageWebApp;

        return true;
    }
    static public boolean IsWebApp() {
        return (lastPageWebApp != null);
    }
    static public String getPathPageStart() {
        if (lastPageWebApp == null) return null;

        int pos = lastPageWebApp.lastIndexOf("/");
        if (pos <= 0) return null;

        return lastPageWebApp.substring(0, pos + 1);
    }


    /**
     * Instance set in onCreate and cleared in onDestroy or finishWebAppActivity; static helpers
     * such as loadUrl and the download call dereference it.
     */
    static HMPViewWebAppActivity _this = null;

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a second one.
     */
    static public void mostra(Activity callingActivity) {
        Class<?> clsAct = classWebAppActivity;
        if (clsAct == null) clsAct = HMPViewWebAppActivity.class;
        Intent intApri = new Intent(callingActivity, clsAct);
        intApri.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        callingActivity.startActivity(intApri);
    }
    /**
     * With no main activity class registered, finishing is the only way out; otherwise the main
     * activity is started and this one stays in the back stack.
     */
    void nascondi() {

        if (HMPMainActivity.GetMainActivityClass()==null) {
            finish();
            return;
        }

        Intent intApri = new Intent(this, HMPMainActivity.GetMainActivityClass());
        if (_this != null) intApri.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intApri);
    }
    static public void finishWebAppActivity() {
        if (_this != null) _this.finish();
        _this = null;
    }


    private WebView webApp = null;
    /**
     * volatile because onPageStarted writes it on the UI thread while guidaCom, called from
     * JavaScript, reads it on a WebView background thread.
     */
    volatile boolean paginaLocale = false;
    /**
     * Forces the next onPageFinished to run elaboraGuida; set before reloads and cleared once
     * used.
     */
    boolean daAggiornare = false;
    /**
     * Files returned by the download screen, processed once in onResume and then cleared.
     */
    HMPDownloadFilesArray filesDaScaricare = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Trace.d(TAG_TRACE, "onCreate WebAppView");
        super.onCreate(savedInstanceState);

        // Without a start page from checkWebApp there is nothing to load.
        if (lastPageWebApp == null) {
            finish();
            return;
        }

        _this = this;

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hmp_webapp_activity);

        webApp = (WebView) findViewById(R.id.webapp);
        WebSettings webAttr = webApp.getSettings();
        // No caching, so pages that native code rewrites on disk are read fresh on reload.
        webAttr.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webAttr.setAppCacheEnabled(false);
        webAttr.setSupportZoom(true);
        webAttr.setBuiltInZoomControls(true);
        webAttr.setUseWideViewPort(true);
        webAttr.setJavaScriptEnabled(true);

        JavaScriptInterface jsi = new JavaScriptInterface(this);
        // Page scripts reach guidaCom as JSInterface.guidaCom(url).
        webApp.addJavascriptInterface(jsi, "JSInterface");
        webAttr.setAllowUniversalAccessFromFileURLs(false);
        webAttr.setAllowFileAccessFromFileURLs(false);

        // Stays visible until the first onPageFinished calls nascondiProgress.
        mostraProgress("Caricamento...");
        Trace.i("WebViewActivity", "UA: " + webApp.getSettings().getUserAgentString());

        webApp.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                Trace.d(TAG_TRACE, "onConsoleMessage: " + consoleMessage.message());

                // Returning false keeps the WebView's default console handling as well.
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

                Trace.d(TAG_TRACE, "onJsConfirm: " + message);

                new AlertDialog.Builder(HMPViewWebAppActivity.this)
                        .setTitle("Attenzione")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }

        });

        webApp.setWebViewClient(new WebViewClient() {
            // Any URL with a fragment counts as special and goes through elaboraGuida after
            // loading.
            boolean isLinkSpeciale(String url) {
                return (url.indexOf("#") >= 0);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Trace.d(TAG_TRACE, "onPageStarted URL     : " + url);
                // Only the guide's local pages may use JSInterface.
                paginaLocale = url.startsWith("file://");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Trace.d(TAG_TRACE, "onPageFinished URL     : " + url);

                Trace.d(TAG_TRACE, "History ------------------------------");
                WebBackForwardList wbList = webApp.copyBackForwardList();
                for (int i = 0; i < wbList.getSize(); i++) {
                    Trace.d(TAG_TRACE, i + ": " + wbList.getItemAtIndex(i).getUrl());
                }
                Trace.d(TAG_TRACE, "History ------------------------------ corrente: " +
                        wbList.getCurrentIndex());

                // A current index below the previous one means the user moved back, e.g. last 3
                // and now 2 gives true, and native code is then called in back mode (1).
                boolean bElaboraGuida = (lastHistoryIndex > wbList.getCurrentIndex());
                Trace.d(TAG_TRACE, "elaboraGuida BACK? " + (bElaboraGuida ? "YESSSSSSSSSSSSS" : "No"));

                nascondiProgress();

                boolean bExists = true;
                if (url.startsWith("file://")) {
                    String localPath = url.substring(7).replace("%20", " ");
                    bExists = (new File(localPath)).exists();
                }

                // daAggiornare is cleared before elaboraGuida because that call may set it again
                // along with a reload.
                if (daAggiornare || isLinkSpeciale(url) || bElaboraGuida || !bExists) {

                    daAggiornare = false;
                    elaboraGuida(view, url, true, bElaboraGuida);
                }

                // Saved after elaboraGuida so the next finished page compares against this page's
                // index.
                lastPageWebApp = url;
                lastHistoryIndex = wbList.getCurrentIndex();
            }

            boolean elaboraGuida(WebView view, String url, boolean bReload, boolean bBack) {
                String url_ = url.replace("%20", " ");
                HMPDownloadFilesArray filesDaSC = new HMPDownloadFilesArray();

                int nMode = (bBack ? 1 : 0);
                JTHMP_SP_WebAppUrlGuida parm = new JTHMP_SP_WebAppUrlGuida(url_, nMode);
                if (HMPJniInterface.WebAppUrlGuida(parm)) {
                    if (parm.wg_bBack > 0) {
                        view.goBack();
                        Trace.d(TAG_TRACE, "==> Back");
                        // Clearing the new URL after going back ends the method before any
                        // redirect.
                        parm.wg_NewUrl = "";
                    }
                    if (HMPJniInterface.WebAppGuidaGetFilesDaScaricare(filesDaSC)) {
                        HMPDownloadActivity.presentView(_this, HMPConst.DOWNLOAD_FILES, filesDaSC, false, false, false);
                        Trace.d(TAG_TRACE, "==> Download");
                        return true;
                    }
                    if (parm.wg_NewUrl.isEmpty()) {
                        return true;
                    }
                    if (parm.wg_NewUrl.startsWith("/")) {
                        parm.wg_NewUrl = "file://" + parm.wg_NewUrl;
                    }

                    // A URL ending in "/" names no page, so the current one reloads and
                    // daAggiornare makes the next finish consult native code again.
                    if (parm.wg_NewUrl.endsWith("/")) {
                        Trace.d(TAG_TRACE, "==> Nuova url senza pagina: rileggo quella corrente");
                        daAggiornare = true;
                        webApp.reload();
                        return true;
                    } else {
                        String u1 = url_, u2 = parm.wg_NewUrl;
                        if (u1.contains("#")) u1 = u1.substring(0, u1.indexOf("#"));
                        if (u2.contains("#")) u2 = u2.substring(0, u2.indexOf("#"));
                        if (u1.equalsIgnoreCase(u2)) {
                            Trace.d(TAG_TRACE, "==> Confermo apertura: " + parm.wg_NewUrl);
                            if (bReload) webApp.reload();
                            return true;
                        } else {
                            Trace.d(TAG_TRACE, "==> Reindirizzo: " + parm.wg_NewUrl);
                            // Map links open in an external viewer through ACTION_VIEW instead of
                            // inside the WebView.
                            if (parm.wg_NewUrl.indexOf("maps.google") >= 0) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(parm.wg_NewUrl));
                                startActivity(i);
                            }
                            else {
                                webApp.loadUrl(parm.wg_NewUrl);
                            }
                            return true;
                        }
                    }
                }

                Trace.d(TAG_TRACE, "elaboraGuida non modifica url");
                return false;
            }

            // Gestisce le url speciali: ritorna true se la navigazione e' stata gestita qui
            public boolean elaboraUrl(WebView view, String url) {

                Trace.d(TAG_TRACE, "shouldOverrideUrlLoading URL: " + url);

                if (url.endsWith("_exitapp")) {
                    HMPApp.AppClose();
                    return true;
                } else if (url.startsWith("ehttp")) {
                    String xUrl = url.substring(1);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(xUrl));
                    startActivity(i);
                    return true;
                } else if (url.startsWith("ihttp")) {
                    // se inizia con ihttp la apro nella activity interna
                    apriPaginaWebInterna(url.substring(1));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.indexOf("$hmp$gpx,import") >= 0) {
                    String msg = view.getResources().getString(R.string.msg_mostra_contenuto_documenti) +
                            '\n' + Const.getAppFolderName();
                    HMPListFilesActivity.presentActivityOpenAs(view.getContext(), msg, "GPX", null, null);
                    return true;
                } else if (url.indexOf("$hmp$tracce,list") >= 0) {
                    HMPViewListTracceActivity.presentActivity(view.getContext(), JTHMP_SP_RecTrkRte.RT_TUTTE);
                    return true;
                } else if (url.indexOf("$guida$share") >= 0) {
                    return true;
                } else if (url.indexOf("$guida$acquista") >= 0) {
                    // E.g. "...$guida$acquista,cod=ABC,x" gives "ABC"; when "cod=" is absent
                    // nothing is bought but the URL is still consumed.
                    int pos = url.indexOf("cod=");
                    if (pos > 0) {
                        String cod = url.substring(pos + 4);
                        pos = cod.indexOf(",");
                        if (pos > 0) {
                            cod = cod.substring(0, pos);
                        }
                        acquista(cod);
                    }
                    return true;
                } else {
                    // WEBAPPURLMAP_NO means native code did not take the URL; OK_ALLAMAPPA also
                    // switches to the main activity through nascondi.
                    int mapResult = HMPJniInterface.WebAppUrlMap(url);
                    if (mapResult != HMPJniInterface.WEBAPPURLMAP_NO) {
                        if (mapResult == HMPJniInterface.WEBAPPURLMAP_OK_ALLAMAPPA) {
                            nascondi();
                        }
                        return true;
                    }
                    if (elaboraGuida(view, url, false, false))
                        return true;
                    // Only "$com$regmappe" is handled; other $com$ commands fall through to normal
                    // loading.
                    int pos = url.indexOf("$com$");
                    if (pos >= 0) {
                        String sCmd = url.substring(pos+5);
                        String cmds[] = sCmd.split(",");
                        if (cmds.length > 0 && cmds[0].equalsIgnoreCase("regmappe")) {
                            HMPViewMapCodiciActivity.presentView(HMPViewWebAppActivity._this, HMPCODICI_CALL);
                            return true;
                        }
                    }
                }

                return false;
            }

            // Both overloads call elaboraUrl, so special URLs are caught whichever one the
            // platform version invokes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (elaboraUrl(view, request.getUrl().toString()))
                    return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (elaboraUrl(view, url))
                    return true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        Trace.d(TAG_TRACE, "url: " + lastPageWebApp);
        webApp.loadUrl(lastPageWebApp);

        HMPUtility.AlertSalvato(this);
        initAcquisti();
    }

    /**
     * These hooks return false in this class; a subclass registered with setWebAppActivityClass
     * can override them.
     */
    public boolean initAcquisti() {
        return false;
    }
    public boolean checkAcquisti() {
        return false;
    }
    public boolean acquista(String codice) {
        return false;
    }
    public void apriPaginaWebInterna(String url) {
        HMPViewWebActivity.presentView(this, url, 0);
    }
    static public void loadUrl(String url) {
        String sLoad = url;
        if (url.startsWith("$")) {
            String indexUrl = HMPJniInterface.WebAppGetIndex();
            if (indexUrl == null || indexUrl.length() == 0)
                return;
            int pos = indexUrl.lastIndexOf("/");
            if (pos < 0)
                return;
            indexUrl = indexUrl.substring(0, pos + 1);
            sLoad = "file://" + indexUrl + url;
        }
        HMPViewWebAppActivity._this.webApp.loadUrl(sLoad);
    }


    /**
     * Setting daAggiornare sends the reloaded page through elaboraGuida.
     */
    public void Ricarica() {
        daAggiornare = true;
        webApp.reload();
    }



    @Override
    protected void onResume() {
        super.onResume();
        Trace.d(TAG_TRACE, "onResume WebApp");

        // When HMPMainActivity.isResumeMain() is true this activity closes instead of resuming.
        if (HMPMainActivity.isResumeMain()) {
            finish();
            return;
        }

        // Files stored by onActivityResult, which runs before onResume, are processed by native
        // code on the UI thread under a progress dialog; the reload then shows updated pages and
        // the field is cleared so this runs once.
        if (filesDaScaricare != null) {
            ProgressDialog progress = ProgressDialog.show(this, "", "Caricamento...", true);
            HMPJniInterface.WebAppGuidaProcessaDopoIlDownload(filesDaScaricare);
            Trace.d(TAG_TRACE, "Processo dopo download terminato, rileggo la pagina");
            webApp.reload();
            filesDaScaricare = null;

            progress.dismiss();
        }

    }

    @Override
    public void onDestroy() {

        Trace.d(TAG_TRACE, "onDestroy WebApp");
        _this = null;
        super.onDestroy();
    }

    /**
     * Back always moves back in WebView history and never closes the activity, since super is not
     * called.
     */
    @Override
    public void onBackPressed() {

        Trace.d(TAG_TRACE, "onBackPressed WebApp");
        webApp.goBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hmpview_web_app, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the downloaded files wait for onResume; any other result tells native code
        // the download was cancelled.
        if (requestCode == HMPConst.DOWNLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK) {
                filesDaScaricare = HMPDownloadActivity.getFilesDownloaded();
            }
            else {
                HMPJniInterface.WebAppGuidaScaricamentoAnnullato();
            }
        }
    }


    public class JavaScriptInterface {
        private Activity activity = null;

        public JavaScriptInterface(Activity a) { activity = a; }

        @JavascriptInterface
        public void guidaCom(String url) {
            if (!paginaLocale) return;
            int mode = 0;

            JTHMP_SP_WebAppUrlGuida parm = new JTHMP_SP_WebAppUrlGuida(url, mode);

            HMPJniInterface.WebAppUrlGuida(parm);
        }
     }

}
