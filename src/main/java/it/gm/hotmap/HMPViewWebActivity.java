/*
 * Shows a web page in a WebView and passes the page's text back to the starting activity through
 * the static webReturnedData. presentView starts the activity with the URL in an extra; when a
 * loaded URL contains "exit_page" or "OK_DEMO", injected JavaScript logs the body text with a
 * "MAGIC" prefix. The console handler catches that message, stores the text without its prefix,
 * sets RESULT_OK and finishes. Load errors on the main page show a local fallback page.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Trace;

public class HMPViewWebActivity extends Activity {

    public static final String INTENT_PARAMETER_URL = "url";

    /**
     * Read by the caller after a RESULT_OK result. It is reset in onCreate, so a caller that gets
     * any other result cannot see a value left over from an earlier visit.
     */
    public static String webReturnedData = "";

    private WebView webView;


    //-----------------------------------------------------------------------------
    public static boolean presentView(Activity activity, String url, int requestCode)
    //-----------------------------------------------------------------------------
    {
        Intent myIntent = new Intent(activity, HMPViewWebActivity.class);
        myIntent.putExtra(INTENT_PARAMETER_URL, url);

        activity.startActivityForResult(myIntent, requestCode);
        // Always returns true; the page's result arrives later through the caller's
        // onActivityResult with requestCode.
        return true;
    }


    //-----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    //-----------------------------------------------------------------------------
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_web_activity);

        webReturnedData = "";

        String url = getIntent().getStringExtra(INTENT_PARAMETER_URL);

        webView = (WebView)findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        // The page is fetched from the network each time rather than from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        webSettings.setJavaScriptEnabled(true);
        Trace.d("HMPViewWebActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Trace.d("onConsoleMessage: " + consoleMessage.message());
                // The 5-character "MAGIC" prefix is removed, so a body of "OK_REG,x,y" yields
                // "OK_REG,x,y". Any other console message returns false and is not handled here.
                if (consoleMessage.message().startsWith("MAGIC")) {
                    String wrkString = consoleMessage.message().substring(5);
                    Trace.d(wrkString);
                    webReturnedData = wrkString;
                    Intent returnIntent = new Intent();
                    HMPViewWebActivity.this.setResult(RESULT_OK, returnIntent);
                    HMPViewWebActivity.this.finish();
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Trace.d("onPageFinished: " + url);

                // Matches anywhere in the URL; the body text is passed back by logging it to the
                // console, where onConsoleMessage picks it up.
                if (url.indexOf("exit_page") >= 0 || url.indexOf("OK_DEMO") >= 0) {
                    webView.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('body')[0].innerText);");
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error replaces the view with a bundled asset page.
                webView.loadUrl("file:///android_asset/no_page.html");
            }

            // variante con WebResourceError: delega alla variante precedente, solo per la pagina
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main page is passed on, so a failed image or script does
                // not replace the page.
                if (request.isForMainFrame()) onReceivedError
                (
                    view,
                    error.getErrorCode(),
                    error.getDescription().toString(),
                    request.getUrl().toString()
                );
            }

        } );

        webView.loadUrl(url);

    }

    //-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    //-----------------------------------------------------------------------------
    {
        // Fills the options menu from the hmpweb menu resource.
        getMenuInflater().inflate(R.menu.hmpweb, menu);
        return true;
    }
}
