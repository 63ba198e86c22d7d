/*
 * Shows a local HTML page in a WebView and routes links out of it. The page path arrives as the
 * "url" extra, which apriScheda fills from native GetOggettoUrlScheda when the object is neither
 * an annotation nor a track/route; those two kinds open their own activities instead. Link clicks
 * go through elaboraUrl: e-prefixed http links and tel: links are handed to the browser or dialer,
 * and other links are first offered to the native WebAppUrlGuida rewrite. The static _this tracks
 * the open instance for IsOpen and getThis.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Trace;

public class HMPInfoActivity extends Activity {
    private WebView webView = null;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance exists;
     * with two instances, the last one created wins and the first one destroyed clears it.
     */
    static Activity _this = null;

	@SuppressLint("SetJavaScriptEnabled") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
        setContentView(R.layout.hmp_info_activity);
        Intent intent =  getIntent();
        String pageUrl = "file://" + intent.getExtras().getString("url");

        webView = (WebView) this.findViewById(R.id.webInfo);

        WebSettings webSettings = webView.getSettings();
        // With both caches off, every open loads the page fresh from disk.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        Trace.d("HMPInfoActivity");

        // These setters exist from API 16 on; they stop script in pages loaded from file URLs from
        // reading other files or origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        webView.setWebViewClient(new WebViewClient() {


            public boolean elaboraUrl(WebView view, String url) {
                if(url.startsWith("ehttp")) {
                    url = url.substring(1);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);

                    // Open the webPage...
                    return true;
                } else if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    JTHMP_SP_WebAppUrlGuida urlGuida = new JTHMP_SP_WebAppUrlGuida(url, 0);
                    if (HMPJniInterface.WebAppUrlGuida(urlGuida)) {
                        url = urlGuida.wg_NewUrl;
                        if (url.startsWith("ehttp:")) url = url.substring(1);
                        if (url.startsWith("http:")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                            return true;
                        }
                    }
                }
                return false;
            }

            // Both overloads share elaboraUrl, so link handling is the same before and after API
            // 24.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                if (elaboraUrl(view, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (elaboraUrl(view, url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.loadUrl(pageUrl);
    }

    public static boolean IsOpen() { return _this != null; }
    public static Activity getThis() { return _this; }

    @Override
    public void onDestroy() {
		_this = null;
		super.onDestroy();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hmpinfo, menu);
        return true;
    }

    /**
     * A null URL from native code opens nothing.
     */
    static void apriScheda(Context context, int id, JTHMP_SP_OggettoTrovato oggetto, int trovaOClick) {
        if (oggetto.IsAnnotazione()) {
            Intent intent = new Intent(context, HMPNoteActivity.class);
            intent.putExtra(HMPNoteActivity.INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, id);
            intent.putExtra(HMPNoteActivity.INTENT_PARAMETER_TROVATA_CLICCATA, trovaOClick);
            context.startActivity(intent);
        } else if (oggetto.IsTrkRte()) {
            Intent intent = new Intent(context, HMPTrkRteActivity.class);
            intent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, id);
            intent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_TROVATA_CLICCATA, trovaOClick);
            context.startActivity(intent);
        } else{
            String url = HMPJniInterface.GetOggettoUrlScheda(trovaOClick, id);
            if (url != null) {
                Intent intent = new Intent(context, HMPInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("url", url);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        }
    }
}
