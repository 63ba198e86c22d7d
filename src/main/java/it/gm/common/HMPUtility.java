/*
 * Static helpers for HTTP fetches, account checks against a server, alert dialogs, fades, beeps,
 * file sharing, coordinate formatting and permission prompts. Network work comes in two styles.
 * callServer blocks the calling thread and returns the body or an empty string. urlGet runs one
 * AsyncTask at a time and reports to an HMPInterfacciaUrlGet receiver. The account checks build
 * their URLs through TMJniInterface, call callServer, and map its short text replies to a boolean
 * plus an alert. The Alert overloads funnel into two builders, one for strings and one for
 * resource ids, and a string alert can be parked in static fields and shown later by AlertSalvato.
 */
package it.gm.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import it.gm.hotmap.HMPApp;
import it.gm.hotmap.HMPClickListActivity;
import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.R;
import it.gm.tm.TMJniInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class HMPUtility {


    /**
     * Title and message of one postponed alert, filled by Alert with postponi true and consumed by
     * AlertSalvato; a second postponed alert overwrites the first.
     */
    static String messaggioDaMostrareTitolo, messaggioDaMostrareMsg;
    /**
     * Set only when a socket timeout ends callServer's read and reset at the start of every call,
     * so it describes the most recent callServer call.
     */
    static boolean callServerTimeout = false;
    
	
	/**
	 * Blocking download of url into the file at path nomeFile, on the caller's thread. Returns
	 * true only when the whole body was written; on an I/O error it logs and returns false.
	 */
	public static boolean downladXMLFile(String url, String nomeFile)
	{
		try {
	        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
	        c.setRequestMethod("GET");
	        c.setDoOutput(false);
	        c.connect();
	 
	        File file = new File(nomeFile);
	        FileOutputStream fileOutput = new FileOutputStream(file);
	 
	        InputStream inputStream = c.getInputStream();
	        byte[] buffer = new byte[4096];
	        int bufferLength = 0;

	        // read returns -1 at end of stream, which ends the loop; each pass writes only the
	        // bytes actually read.
	        while ((bufferLength = inputStream.read(buffer)) > 0 ) {
	            fileOutput.write(buffer, 0, bufferLength);
	        }
	        fileOutput.close();
	        inputStream.close();
	        c.disconnect();
	        
            return true;

		}
	
		catch (java.net.MalformedURLException e) { Trace.e(e.toString()); e.printStackTrace(); }
		catch (IOException e) { Trace.e(e.toString()); e.printStackTrace(); }
		return false;
		
	}
	
	
	/**
	 * The one request in flight: it is non-null from urlGet until onPostExecute clears it, and any
	 * urlGet made meanwhile is refused with false.
	 */
	static UrlGetAsync urlGetAsync = null;
	
	
	static
	boolean urlGet(String codiceRichiesta, String url, HMPInterfacciaUrlGet ricevitore)
	{
		if ( urlGetAsync != null )	return false;
		
		// UrlGetAsync is an inner, non-static class, so a throwaway HMPUtility instance is made to
		// enclose it; this constructor leaves fileDst null, which makes the task return the body
		// as text.
		urlGetAsync = new HMPUtility().new UrlGetAsync(codiceRichiesta,ricevitore);
		
		urlGetAsync.execute(url);
		
		return true;
	}

	public static
	boolean urlGet(String codiceRichiesta, String url, String fileDst, HMPInterfacciaUrlGet ricevitore)
	{
		if ( urlGetAsync != null ) return false;

		// With a non-empty fileDst the body is saved to that file, the receiver gets progress
		// fractions, and completion reports an empty string.
		urlGetAsync = new HMPUtility().new UrlGetAsync(codiceRichiesta,fileDst,ricevitore);

		urlGetAsync.execute(url);

		return true;
	}
	
	/**
	 * Background fetch for urlGet: doInBackground does the network and file work off the main
	 * thread, and onPostExecute hands the outcome to the receiver on the main thread, with only
	 * the error text or the text body passed between them.
	 */
	private class UrlGetAsync extends AsyncTask<String, String, Void> {
		String codiceRichiesta;
		HMPInterfacciaUrlGet ricevitore;
		String fileDst;
		
		StringBuilder out;
		String errore;
		
		UrlGetAsync(String richiesta, String f, HMPInterfacciaUrlGet r)
		{ codiceRichiesta = richiesta; ricevitore = r; fileDst = f; out = null; errore = null; }

		UrlGetAsync(String richiesta, HMPInterfacciaUrlGet r)
		{ codiceRichiesta = richiesta; ricevitore = r; }


		@Override
        protected void onPreExecute() {
        }
		
		@Override
        protected Void doInBackground(String... params) {
            InputStream in;
            
            try {
                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                
                // getContentLength gives -1 when the server sends no length, and progress is then
                // not reported.
                int fileLength = urlConnection.getContentLength();

            	double actTotal = 0;

                if( fileDst != null && fileDst.length()>0){

                    File file = new File(fileDst);
                    FileOutputStream fileOutput = new FileOutputStream(file);

                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int bufferLength = 0;

                    while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                        fileOutput.write(buffer, 0, bufferLength);
                        actTotal += bufferLength;
                        // Runs on the background thread, so the receiver must not touch views
                        // directly here. Example: 2048 of 8192 bytes gives 0.25.
                        if (fileLength > 0) ricevitore.urlGetProgress(actTotal/fileLength);
                    }
                    fileOutput.close();
                    inputStream.close();


                }

                else {


                    in = new java.io.BufferedInputStream(url.openStream());
                    BufferedReader buffStrRdr = new BufferedReader(new InputStreamReader(in));
                    String line;
                    out = new StringBuilder();
                    // readLine drops line terminators, so a multi-line body comes back joined into
                    // one line with no separators.
                    while ((line = buffStrRdr.readLine()) != null) {
                        out.append(line);
                    }
                    in.close();
                }
            } catch (Exception e) { Trace.e("CST - ANDRO_ASYNC errore",e.toString()); errore = e.toString(); return null; }
            return null;
        }
		
	    @Override
	    protected void onPostExecute(Void v) 
	    {
	    	// Cleared before the callback so the receiver may start the next urlGet from inside
	    	// it.
	    	urlGetAsync = null;
	    	// Any exception in the background leaves errore set and goes to urlGetErrore; in file
	    	// mode success reports an empty string because out stays null.
	    	if (errore != null) ricevitore.urlGetErrore(codiceRichiesta, errore);
	    	else ricevitore.urlGetCompletata(codiceRichiesta, out != null ? out.toString() : "");
	    }
	}
	
	
	
	static
	public boolean isCallServerTimeout()
	{
		return callServerTimeout;
	}
	
	/**
	 * Blocking GET that returns the body with line breaks removed, or an empty string on any I/O
	 * failure; the callers below treat that empty string as a failed connection.
	 */
	public static
	String callServer(String indirizzo)
	{
		Trace.d("CallServer: " + indirizzo);
		callServerTimeout = false;
		
	    StringBuffer sb=new StringBuffer("");

	    try
	    {
	            // Lifts StrictMode's checks for the calling thread so this network call is allowed
	            // even on the main thread; the policy stays in force for that thread after return.
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);

	        URL url = new URL(indirizzo);

	        HttpURLConnection con = (HttpURLConnection) url.openConnection();

	        // 2 s to connect and 3 s between reads, so an unreachable server blocks the caller for
	        // a few seconds at most per phase.
	        con.setConnectTimeout(2000);
	        con.setReadTimeout(3000);
	        
	        try {
		        // The connection is made here, so a connect timeout also lands in the
		        // SocketTimeoutException branch; other errors, such as an HTTP error status, leave
		        // through the finally block to the outer catch.
		        InputStream in = con.getInputStream();

		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		        String line = "";

		        while((line = reader.readLine()) != null)
		        {
		            sb.append(line);
		        }
	        } catch ( SocketTimeoutException e) {
	        	// Drops any partial body so that a timeout yields an empty string.
	        	sb.setLength(0);
	        	Trace.e(e.toString());
	        	e.printStackTrace();
	        	callServerTimeout = true;

	        } finally {
	            con.disconnect();
	        }
	    }
	    catch(IOException ex)
	    {
        	sb.setLength(0);
	        Trace.e(ex.toString());
	        ex.printStackTrace();
	    }
	        
	    return sb.toString();
	}



	static
	public
	String GetResourceStringOfName(Context context, String s)
	{
		if ( s == null ) { Trace.ww("CST", "GetResourceStringOfName: name null"); return ""; }
		// Example: "Hot Map" becomes "hot_map"; the ENGLISH locale keeps lowercasing the same
		// whatever the device language.
		String resName = s.toLowerCase(Locale.ENGLISH).replace(" ", "_");
		
		int id = context.getResources().getIdentifier(resName, "string",  context.getPackageName());
		// A name with no matching string resource is returned unchanged.
		if ( id != 0) return (String) context.getResources().getText(id); 

		return s; 
		
}



/**
 * Checks a registration with the server. "ok" or "ok,<n>" means true, and n is stored in idMsg.
 * "no" gives false with no message. An empty reply (no connection) shows msg_collegamento_fallito;
 * other replies show an alert and give false.
 */
public static
boolean regEsiste(Context act, String app, String eMail, String passw, CSTInteger idMsg)
{


	// Without an address no request is sent and no alert is shown.
	if (eMail == null || eMail.isEmpty()) return false;
	
	String strstr = HMPUtility.callServer(TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(app, eMail, passw));

	// any other server response is shown as it is
	String msgErrore = strstr;

	// callServer returns an empty string on any failure, a timeout included.
	if (strstr.isEmpty()) { Alert(act,R.string.msg_collegamento_fallito,0); return false; }
	if (strstr.equalsIgnoreCase("no")) return false;
	if (strstr.equalsIgnoreCase("ok")) return true;

	// Example: "ok,42" splits into "ok" and "42", so 42 goes into idMsg; a second field that is
	// not an integer makes parseInt throw NumberFormatException.
	String[] sst = strstr.split(",");
	if (sst.length > 1 && sst[0].equalsIgnoreCase("ok")) { 
		idMsg.set(Integer.parseInt(sst[1]));
	return true; }


	if (strstr.equalsIgnoreCase("no_email")) msgErrore = "EMail errata";
	else if (strstr.equalsIgnoreCase("no_psw")) msgErrore = "Password errata! Se non la ricordi richiedila";

	if ( msgErrore != null) Alert(act,msgErrore,null);

	return false;
}
	/**
	 * Queries the server about the stored e-mail with no app and an empty password, and returns
	 * true only for the reply "abb". "ok" and "no" give false with no alert, an empty reply shows
	 * the connection alert, and any other reply is shown in an alert.
	 */
	static
	public
	boolean checkIsAbbonato(ContextWrapper act)
	{
		String mail = HMPUserDefault.GetEmail(act);
		// With no stored e-mail no request is made.
		if ( mail.length() == 0) return false;
		
		String strstr = HMPUtility.callServer(TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(null, mail, ""));
		Trace.d("checkIsAbbonato: " + strstr);

		// any other server response is shown as it is
		String msgErrore = strstr;

		if (strstr.isEmpty()) { Alert(act,R.string.msg_collegamento_fallito,0); return false; }
	    if (strstr.equalsIgnoreCase("ok") || strstr.equalsIgnoreCase("no")) return false;
		
		
	    if (strstr.equalsIgnoreCase("no_email")) msgErrore = "EMail errata";
	    else if (strstr.equalsIgnoreCase("abb")) return true;

		if ( msgErrore != null) Alert(act,msgErrore,null);
	    
	    return false;

	}
	
    
    
    

	/**
	 * Asks the server to send the password for app. Only "ok" returns true, and it also shows a
	 * confirmation. "no" and an empty reply return false, the empty one with the connection alert.
	 */
	static
	public
	boolean sendPassword(Context act, String app)
	{
		String strstr = HMPUtility.callServer(TMJniInterface.TMGetRegistrazioneUtenteSendPasswordUrl(app));
		// any other server response is shown as it is
		String msgMostrare = strstr;
		boolean risp = false;

		if (strstr.isEmpty()) { Alert(act,R.string.msg_collegamento_fallito,0); return false; }
	    else if (strstr.equalsIgnoreCase("no")) return false;
	    if (strstr.equalsIgnoreCase("ok")) { msgMostrare = "Password inviata"; risp = true; }
	    else if (strstr.equalsIgnoreCase("no_email")) msgMostrare = "EMail errata";
	    else if (strstr.equalsIgnoreCase("no_psw")) msgMostrare = "Password errata! Se non la ricordi richiedila";

		if ( msgMostrare != null) Alert(act,msgMostrare,null);
	    
	    return risp;
	}


	static
	public
	void AlertSalvato(Context ctx)
	{
		// Shows the alert parked by Alert with postponi true, then clears it so it appears once; a
		// half-filled pair is dropped without being shown.
		if ( messaggioDaMostrareTitolo != null && messaggioDaMostrareMsg != null )
		    Alert(ctx,messaggioDaMostrareTitolo,messaggioDaMostrareMsg);
		
		messaggioDaMostrareTitolo = null;
		messaggioDaMostrareMsg = null;
		
    }
    
	/**
	 * String-based dialog: each null part is left out, the neutral button only dismisses, and
	 * okListener runs on the positive button.
	 */
	static
	public
    void Alert(Context ctx, String titolo, String msg, String ok, String cancella,
               DialogInterface.OnClickListener okListener, boolean postponi)
	{
		// Postponing stores only the two texts for AlertSalvato; the buttons and listener are
		// discarded.
		if ( postponi ) { messaggioDaMostrareTitolo = titolo; messaggioDaMostrareMsg = msg; return; }
		
		// With no context the dialog is hosted by HMPClickListActivity when it is open, otherwise
		// by the top activity reported by HMPApp.
		if ( ctx == null ) { 
			Trace.d("Jni Alert (da lista? " + ( HMPClickListActivity.IsOpen() ? "OK" : "NO" ) + "): " + titolo + "\n" + msg );
        	if ( HMPClickListActivity.IsOpen() ) ctx = HMPClickListActivity.getThis();
        	else ctx = HMPApp.GetTopActivity();
	    }
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
    	alertbox.setTitle("Avviso");
    	// Compares references, not contents: the title is replaced unless msg and titolo are the
    	// same object. A null titolo keeps "Avviso".
    	if (titolo != null && msg != titolo) alertbox.setTitle(titolo);
        if ( msg != null) alertbox.setMessage(msg);
        if ( ok != null) alertbox.setPositiveButton(ok,okListener);
        if ( cancella != null ) alertbox.setNeutralButton(cancella,null);
        alertbox.create().show();
    }
    

	static
    public
	void Alert(Context ctx, String titolo, String msg, String ok, String cancella,
               DialogInterface.OnClickListener okListener)
	{ Alert(ctx, titolo, msg, ok, cancella, okListener,false); }
	
	/**
	 * Resource-id variant: an id of 0 or less leaves that part out, which is how the shorter
	 * overloads skip the title or the cancel button.
	 */
	static
	public
    void Alert(Context ctx, int titolo, int msg, int ok, int cancella, DialogInterface.OnClickListener okL )
	{
		if ( ctx == null ) { 
			Trace.d("Jni Alert (da lista? " + ( HMPClickListActivity.IsOpen() ? "OK" : "NO" ) + "): " + titolo + "\n" + msg );
        	if ( HMPClickListActivity.IsOpen() ) ctx = HMPClickListActivity.getThis();
        	else ctx = HMPApp.GetTopActivity();

		}

		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
    	if ( titolo > 0 ) alertbox.setTitle(titolo);
        if ( msg > 0 ) alertbox.setMessage(msg);
        if ( ok > 0) alertbox.setPositiveButton(ok, okL);
        if ( cancella > 0 ) alertbox.setNeutralButton(cancella,null);
        alertbox.create().show();
    }
    
	static
	public
    void Alert(Context ctx, String t, String m)
	{ Alert(ctx, t, m,"OK",null,null); }
	
    
	static
	public
    void Alert(Context ctx, String m)
	{ Alert(ctx,null, m,"OK",null,null); }

	static
	public
    void Alert(Context ctx, String t, String m, DialogInterface.OnClickListener okL)
	{ Alert(ctx, t, m,"OK",null,okL); }

	static
	public
    void Alert(Context ctx, int t, int m)
	{ Alert(ctx, t, m,R.string.ok,0, null); }

	static
	public
    void Alert(Context ctx, int m)
	{ Alert(ctx,0, m,R.string.ok,0, null); }

	static
	public
    void Alert(Context ctx, int t, int m, DialogInterface.OnClickListener okL )
	{ Alert(ctx,t, m,R.string.ok,0, okL); }



	public static
	enum FadeMode {
		fadeIn,
		fadeOut
	};

	/**
	 * Animates alpha from 0 to 1 for fadeIn and from 1 to 0 for fadeOut over duration ms;
	 * setFillAfter keeps the end alpha, so a faded-out view stays invisible but keeps its place in
	 * the layout.
	 */
	public static
	void Fade(View view, FadeMode mode, int duration)
	{
		AlphaAnimation a;
		if (mode == FadeMode.fadeIn) { a = new AlphaAnimation(0, 1); } else { a =  new AlphaAnimation(1, 0); }
		view.startAnimation(a);
		a.setDuration(duration);
		a.setFillAfter(true);
	}

	/**
	 * Plays one tone on the alarm stream at the given volume for duration ms and returns at once;
	 * a failure is only traced when debug logging is on.
	 */
	public static
	void beep(int toneType, int volume, int duration)
	{
		try {
			final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, volume);
			toneG.startTone(toneType, duration);
			// The generator is released once the tone has played, since release stops it.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() { toneG.release(); }
			}, duration);
		}
		catch(Exception e) {  Trace.d("beep exception: " + e.getMessage() );  }
	}

	public static
	void beep()
	{ beep(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, ToneGenerator.MAX_VOLUME, 200); }


	/**
	 * Opens a share chooser for filePath/fileName through a FileProvider. Returns true once the
	 * chooser is started, or false with a toast when the file is missing or unreadable.
	 */
	public static boolean inviaCondividiFile(Activity ctx,String dialogTitle, String fileName,String filePath,String emailSubject, boolean isImage)
	{
		String errore = "";

		File file = new File(filePath+"/"+fileName);
		if ( !file.exists() || !file.canRead() ) { errore = "Attachment Error"; }
		else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			String selectedType = "text/plain";
			if (isImage) selectedType = "image/*";
			intent.setType(selectedType);
			intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			intent.putExtra(Intent.EXTRA_TEXT, fileName);
			// Lets the receiving app read the content URI put in EXTRA_STREAM.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// The authority must match a FileProvider declared as the package name plus
			// ".provider", otherwise getUriForFile throws IllegalArgumentException.
			Uri fileUri=FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			ctx.startActivity(Intent.createChooser(intent, dialogTitle));
			return true;
		}
		Toast.makeText(ctx, errore, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Degrees and decimal minutes: 7.25 gives 07° 15.000' (7 degrees, 0.25 × 60 minutes); the
	 * default locale may turn the decimal point into a comma.
	 */
	public static String formatGeoCoord( double val) {
		return String.format("%02d\u00b0 %06.3f'", (int) val, (val - (int) val) * 60);
	}

	/**
	 * With msg > 0, first explains the request in a dialog whose Ok button asks for the
	 * permissions; with msg 0 or less, asks at once. Either way request code 200 comes back in the
	 * activity's onRequestPermissionsResult.
	 */
	public static void chiediAutorizzazione(final Activity act, final String[] permissions, int msg) {
		if ( msg > 0 ) {
			boolean last = false;
			// Stops as soon as background location is found among the requested permissions.
			for (int i = 0; !last && (i < permissions.length); i++)
				last |= permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(R.string.attenzione);
			builder.setMessage(act.getResources().getString(msg));
			final AlertDialog dialog = builder.create();
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg, int n) {
					ActivityCompat.requestPermissions(act, permissions, 200);
				}
			});
			// For background location a second button opens this app's system settings page, where
			// that permission can be granted.
			if ( last ) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, act.getResources().getString(R.string.title_activity_hmpconfig), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg, int n) {
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", act.getPackageName(), null);
						intent.setData(uri);
						act.startActivityForResult(intent, 0);
					}
				});
			}
			dialog.show();
		}
		else ActivityCompat.requestPermissions(act, permissions, 200);
	}

}
