/*
 * Shows a web page full screen in a WebView with JavaScript and zoom, starting from a static URL
 * that mostra stores before it launches the activity or brings it forward. A WebViewClient watches
 * each load. When a page finishes, it compares the history index with the one seen last to spot a
 * backward move and checks that a local file URL exists. If a refresh was requested, the user went
 * back, or the file is missing, it asks HMPJniInterface.WebAppUrlGuida whether to go back, reload
 * or redirect. A tapped link goes first to external apps (ehttp, mailto, tel), then to the native
 * map handler, then to that same guide check. The fields daAggiornare and lastHistoryIndex carry
 * state from one callback to the next.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Trace;

import java.io.File;

public class HMPMostraHtmlActivity extends HMPActivity {

    final String TAG_TRACE = "CST_WAP";
    private WebView webApp = null;
    /**
     * Static so that the static mostra can hand the URL to the instance; onCreate and onNewIntent
     * read it here rather than from the intent.
     */
    static String startUrl;
    /**
     * History index seen at the last onPageFinished. It starts at -1, so the first finished page
     * can never count as a backward move.
     */
    int lastHistoryIndex = -1;
    /**
     * Set just before a reload so that the next onPageFinished runs the guide check again;
     * onPageFinished clears it when it does so.
     */
    boolean daAggiornare = false;

    // ------------------------------------------------------------------------
    public static void mostra(Activity aContex, String aStartUrl)
    {
        // Stored before startActivity because the new or reordered instance reads the URL only
        // from this field.
        startUrl = aStartUrl;
        Intent callActivity = new Intent(aContex, HMPMostraHtmlActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward, in which case onCreate does not
        // run again and onNewIntent loads the new start URL.
        callActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        aContex.startActivity(callActivity);
    }

    // ------------------------------------------------------------------------
    void nascondi()
    {
        // Used both by the back key and by a map URL that asks for this screen to close.
        finish();
    }

    // ------------------------------------------------------------------------
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Trace.d(TAG_TRACE, "onCreate WebAppView");

        super.onCreate(savedInstanceState);

        // With no start URL there is nothing to load, so the activity closes before it builds its
        // view.
        if (startUrl == null) {
            finish();
            return;
        }

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hmp_webapp_activity);

        webApp = (WebView)findViewById(R.id.webapp);
        WebSettings settings = webApp.getSettings();
        // With no cache, every load and reload reads the pages again instead of a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // Pages opened from file URLs may read other file URLs but not content from any other
        // origin.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(true);

        webApp.setWebViewClient(new WebViewClient()
        {
            // --------------------------------------------------------------------
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                Trace.d(TAG_TRACE, "onPageFinished URL     : " + url);

                Trace.d(TAG_TRACE, "History ------------------------------");
                // Snapshot of the history at this moment; its current index is compared with
                // lastHistoryIndex below.
                WebBackForwardList wbfl = webApp.copyBackForwardList();
                for(int i = 0; i < wbfl.getSize(); i++)
                {
                    Trace.d(TAG_TRACE, i + ": " + wbfl.getItemAtIndex(i).getUrl());
                }
                Trace.d(TAG_TRACE, "History ------------------------------ corrente: " + wbfl.getCurrentIndex());

                // Example: the last page finished at index 3 and the current index is now 2, so
                // bBack is true; moving from 3 to 4 gives false.
                boolean bBack = lastHistoryIndex > wbfl.getCurrentIndex();
                Trace.d(TAG_TRACE, "elaboraGuida BACK? " + (bBack ? "YESSSSSSSSSSSSS" : "No"));


                boolean bEsiste = true;
                if (url.startsWith("file://"))
                {
                    String fileName = url.substring(7).replace("%20", " ");
                    File file = new File(fileName);
                    bEsiste = file.exists();
                }

                if (daAggiornare || bBack || !bEsiste)
                {
                    // Cleared before elaboraGuida runs, because that method may set it again when
                    // it asks for a reload.
                    daAggiornare = false;
                    elaboraGuida(view, url, true, bBack);
                }

                // Recorded after the check, so the next finished page is compared against this
                // one.
                lastHistoryIndex = wbfl.getCurrentIndex();
            }

            // --------------------------------------------------------------------
            boolean elaboraGuida(WebView view, String url, boolean bReload, boolean bBack)
            {
                // Returns true when the native layer knows the URL and this method acted on it
                // (going back, reloading or redirecting); returns false when the native layer does
                // not recognise it. onPageFinished passes bReload true; link handling passes
                // false.
                boolean bResult = false;
                String urlEsegui = url.replace("%20", " ");

                HMPDownloadFilesArray downloads = new HMPDownloadFilesArray();

                // The second argument tells the native side whether this check follows a backward
                // move (1) or not (0).
                JTHMP_SP_WebAppUrlGuida vGuida = new JTHMP_SP_WebAppUrlGuida(urlEsegui, (bBack ? 1 : 0));

                // se esiste allora ritorna True
                if (HMPJniInterface.WebAppUrlGuida(vGuida))
                {
                    // When the native side asks to go back, the new URL is emptied so nothing else
                    // is loaded afterwards.
                    if (vGuida.wg_bBack > 0)
                    {
                        view.goBack();

                        Trace.d(TAG_TRACE, "==> Back");
                        vGuida.wg_NewUrl = "";
                    }


                    if (vGuida.wg_NewUrl.isEmpty())
                    {
                        return true;
                    }
                    else if (vGuida.wg_NewUrl.startsWith("/"))
                    {
                        vGuida.wg_NewUrl = "file://" + vGuida.wg_NewUrl;
                    }

                    if (vGuida.wg_NewUrl.endsWith("/"))
                    {
                        // Il kml puo' rinviare solo il path del file: in tal caso
                        // riaggiorno solo la finestra corrente
                        Trace.d(TAG_TRACE, "==> Nuova url senza pagina: rileggo quella corrente");
                        bResult = true;

                        // The flag makes the reloaded page's onPageFinished run this check again.
                        daAggiornare = true;
                        webApp.reload();
                    }
                    else
                    {
                        String url1 = urlEsegui;
                        String url2 = vGuida.wg_NewUrl;

                        url1 = url1.contains("#") ? url1.substring(0, url1.indexOf("#")) : url1;
                        url2 = url2.contains("#") ? url2.substring(0, url2.indexOf("#")) : url2;

                        if (url1.equalsIgnoreCase(url2))
                        {
                            Trace.d(TAG_TRACE, "==> Confermo apertura: " + vGuida.wg_NewUrl);
                            if (bReload)
                            {
                                // per correggere l'apertura della pagina rileggo la stessa url
                                webApp.reload();
                            }
                        }
                        else
                        {
                            Trace.d(TAG_TRACE, "==> Reindirizzo: " + vGuida.wg_NewUrl);

                            // Loading a different URL leads to another onPageFinished, which may
                            // run the guide check again.
                            webApp.loadUrl(vGuida.wg_NewUrl);
                        }

                        bResult = true;
                    }
                }
                else
                    Trace.d(TAG_TRACE, "elaboraGuida non modifica url");

                return bResult;
            }

            // --------------------------------------------------------------------
            public boolean elaboraUrl(WebView view, String url)
            {
                // Returns true when the URL was handled here, so the callers stop the WebView from
                // loading it itself.
                boolean bResult = false;

                Trace.d(TAG_TRACE, "shouldOverrideUrlLoading URL: " + url);

                if (url.startsWith("ehttp"))
                {
                    url = url.substring(1); // tolgo il prefisso 'e' e apro la url nel browser esterno

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    bResult = true;
                }
                else if (url.startsWith("mailto:"))
                {
                    // SENDTO with a mailto URI opens a mail app to write a message.
                    Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(browserIntent);
                    bResult = true;
                }
                else if (url.startsWith("tel:"))
                {
                    // DIAL opens the dialer with the number filled in and does not place the call.
                    Intent browserIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(browserIntent);
                    bResult = true;
                }
                else
                {
                    // WEBAPPURLMAP_NO means not a map URL; any other value means handled, and
                    // WEBAPPURLMAP_OK_ALLAMAPPA also closes this screen.
                    int nRet = HMPJniInterface.WebAppUrlMap(url);
                    if (nRet != HMPJniInterface.WEBAPPURLMAP_NO) // url gestita dalla mappa
                    {
                        if (nRet == HMPJniInterface.WEBAPPURLMAP_OK_ALLAMAPPA) // richiesta di chiusura
                        {
                            nascondi();
                        }

                        bResult = true;
                    }
                    else if (elaboraGuida(view, url, false, false))
                    {
                        bResult = true;
                    }
                }

                return(bResult);
            }

            // --------------------------------------------------------------------
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Both overloads pass the URL to elaboraUrl; this one receives a string, the other
                // one a request object.
                if (elaboraUrl(view, url))
                    return true;

                return super.shouldOverrideUrlLoading(view, url);
            }

            // --------------------------------------------------------------------
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Uri xUri = request.getUrl();
                String sUrl = xUri.toString();

                if (elaboraUrl(view, sUrl))
                    return true;

                return super.shouldOverrideUrlLoading(view, request);
            }

        });

        // The first load; when it finishes, onPageFinished runs as it does for every page.
        webApp.loadUrl(startUrl);
    }


    // --------------------------------------------------------------------
    public static boolean isUrlEsistente(String aUrl)
    {
        // Asks the native layer whether it recognises the URL, with no backward flag and no
        // WebView involved.
        return(HMPJniInterface.WebAppUrlGuida(new JTHMP_SP_WebAppUrlGuida(aUrl, 0)));
    }

    // ------------------------------------------------------------------------
    public void Ricarica()
    {
        // Setting the flag before the reload makes the reloaded page go through the guide check.
        daAggiornare = true;
        webApp.reload();
    }

    // ------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
    }

    // ------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // mostra has already put the new value in startUrl, so this reloads the start page in the
        // existing WebView and keeps its history.
        webApp.loadUrl(startUrl);
    }

    // --------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // --------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        Trace.d(TAG_TRACE, "onBackPressed MostraHtml");
        // The back key closes the screen instead of stepping back through the WebView's history.
        nascondi();
    }

    // ------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hmpview_web_app, menu);
        return true;
    }
}
