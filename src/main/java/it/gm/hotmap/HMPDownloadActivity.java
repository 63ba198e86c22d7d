/*
 * Shows a download screen for a list of files, checks free storage and fetches each URL to a local
 * path on a background AsyncTask. A caller uses presentView, which stores the list and flags in
 * static fields and starts this activity for result. onCreate uses those fields to fill the size
 * and storage messages, and onStart then closes the screen or starts the download.
 * DownloadFileAsync writes each file to a .tmp sibling, renames it onto the target, sets
 * df_Scaricato and moves the progress bar. The caller gets RESULT_OK only when every entry ends up
 * marked downloaded, and getFilesDownloaded returns that same list.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.gm.common.CSTStorage;
import it.gm.common.CSTUtility;
import it.gm.common.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HMPDownloadActivity extends Activity {

	static final String INTENT_LIST_FILES = "listFiles";
	static final String DOWNLOAD_ASYNC_CODE = "downFile";

	/**
	 * Shared between the static presentView and the activity instance, since the list is not put
	 * in the Intent; the task sets df_Scaricato on these same objects, so getFilesDownloaded shows
	 * the outcome.
	 */
	static HMPDownloadFilesArray filesDaScaricare;

	/**
	 * Static, so it keeps its value across launches until presentView sets it again; onCreate may
	 * also turn it on for small downloads or off when space is short.
	 */
	static boolean bAutoAvvio = false;
	static boolean bDownloadGuida = false;
	/**
	 * Non-null only while a task runs; onAvvio uses it to ignore a second start, and onAnnulla
	 * uses it to choose between cancelling and closing.
	 */
	DownloadFileAsync downloadProc;

	TextView msgInfo;
	TextView msgProgress;
	TextView msgArchivio;
	Button btnAvvia;
	Button btnAnnulla;
	Button btnArchivio;
	ProgressBar progressBar;

	String sDownloadError = null; // Null = Non sono presenti errori
	int currentFile = 0;

	/**
	 * Returns false without starting anything when the list is null or empty, or when
	 * bCheckEsistenzaFiles is set and every df_PathLocalFile already exists; the loop stops at the
	 * first missing file.
	 */
	public static boolean presentView(Activity activity, int request,
			HMPDownloadFilesArray listaFiles, boolean bCheckEsistenzaFiles,
			boolean pbAutoAvvio, boolean bDownloadAsyncGuida) {

		// Cleared first so a refused request leaves no list from an earlier call for
		// getFilesDownloaded to return.
		filesDaScaricare = null;
		if (listaFiles == null || listaFiles.size() == 0)
			return false;

		if (bCheckEsistenzaFiles) {

			boolean bTrovato = false;
			for (int i=0; i<listaFiles.size() && bTrovato == false; i++) {
				HMPDownloadFile df = listaFiles.get(i);				
				File file_obj = new File(df.df_PathLocalFile);
				if (file_obj.exists() == false) 
					bTrovato = true;				
			}
			
			if (!bTrovato)
				return false; //Abort, tutti i file esistono!!!!!!!!
		}

		filesDaScaricare = listaFiles;
		bAutoAvvio = pbAutoAvvio;
		bDownloadGuida = bDownloadAsyncGuida;
		// The request code comes back to the caller's onActivityResult with the result set by
		// close.
		Intent ni = new Intent(activity, HMPDownloadActivity.class);
		activity.startActivityForResult(ni, request);
		return true;
	}

	static public HMPDownloadFilesArray getFilesDownloaded() {		
		return filesDaScaricare;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_download_activity);

		
		msgInfo = (TextView)findViewById(R.id.downloadInfo);
		msgProgress = (TextView)findViewById(R.id.progressMsg);
		msgArchivio = (TextView)findViewById(R.id.msgArchivio);
		btnAvvia = (Button)findViewById(R.id.btnAvvio);
		btnAnnulla = (Button)findViewById(R.id.btnAnnulla);
		btnArchivio = (Button)findViewById(R.id.btnArchivio);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		int sizeBytes=0;
		// A caller asking for auto start skips the size check and the storage messages entirely.
		if (!bAutoAvvio) {
			if (filesDaScaricare!=null) 
				sizeBytes = filesDaScaricare.getDownloadSize();
			
			// getDownloadSize sums df_Size in bytes; below the limit the download starts with no
			// confirmation.
			if (sizeBytes < 16384) //Meno di 16KB
				bAutoAvvio = true; 
			else {
				File filePath = CSTStorage.getDeviceStorage();
				File fileExternPath = CSTStorage.getExternalStorage();
				long freeBytes = CSTStorage.GetDiskFreeBytes(filePath);
				// The SD card is chosen only when an external path exists and the native config
				// flag for it is on; this only changes which place the message names.
				boolean bStoreOnExtern = fileExternPath != null && HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SDCARD);
				// Needs the download size plus 64MB free, and a free count of zero also passes;
				// for example, 10MB to fetch needs more than 77594624 free bytes.
				boolean bStoreOnDevice = freeBytes == 0 || freeBytes > sizeBytes + 64*1024*1024; //Almeno 64MB di spazio utilizzabile!
				boolean bStorageAssenti = filePath == null && fileExternPath == null;

				String sDeviceFree="", sExternFree="";        
				String sExternSpazio="", sDeviceSpazio="";
				if (!bStorageAssenti) {
					if (filePath != null) {        	
						sDeviceFree = CSTStorage.GetDiskFreeString(filePath);
						sDeviceSpazio = "nel dispositivo";
					}
					if (fileExternPath != null)     {   	
						sExternFree = CSTStorage.GetDiskFreeString(fileExternPath);
						sExternSpazio = "nella scheda SD";
					}
				}

				if (msgInfo!=null) {

					String txt = CSTUtility.GetMemorySizeFormat(sizeBytes);

					if (bStoreOnDevice) {
						txt = String.format("Stai per scaricare %s di dati", txt);                         
						if (!bStorageAssenti) 
							txt += String.format("\nVerranno salvati %s\nche dispone di %s liberi",
									bStoreOnExtern ? sExternSpazio : sDeviceSpazio, 
									bStoreOnExtern ? sExternFree : sDeviceFree);
					}
					else {
						txt = CSTUtility.GetMemorySizeFormat(sizeBytes - freeBytes); //Quanto spazio in meno ho
						txt = String.format("Spazio inusufficiente! Bisogna liberare almeno %s nella memoria principale", txt);
						// Setting sDownloadError here makes aggiornaInterfaccia hide Avvia and
						// keep this text, so the download cannot be started from this screen.
						sDownloadError = txt;
						bAutoAvvio = false;
					}
					msgInfo.setText(txt);
				}

				// Names the storage not chosen above as an alternative, but only when external
				// free space was read; otherwise the text is cleared.
				if (msgArchivio!=null) {
					String txtArchivioMemoria = "";
					if (sExternFree.isEmpty() == false) {
						txtArchivioMemoria = !bStoreOnExtern ? sExternSpazio : sDeviceSpazio;
						txtArchivioMemoria = String.format("In alternativa %s\nsono disponibili %s liberi",
								txtArchivioMemoria, 
								!bStoreOnExtern ? sExternFree : sDeviceFree);
					}
					msgArchivio.setText(txtArchivioMemoria);
				}

			}
		}

		// Passing true shows the progress views before onStart launches the task.
		aggiornaInterfaccia(bAutoAvvio);

	}

	boolean isDownloadError() {
		return sDownloadError != null && !sDownloadError.isEmpty();
	}

	/**
	 * During the download the progress bar and percentage show while Avvia and Archivio hide; with
	 * an error recorded, msgInfo stays visible with the error text and Avvia stays hidden even
	 * when idle.
	 */
	void aggiornaInterfaccia(boolean bDuranteDownload) {
		boolean bIsDownloadError = isDownloadError();
		if (progressBar!=null) 
			progressBar.setVisibility(bDuranteDownload?View.VISIBLE:View.INVISIBLE);
		if (msgProgress!=null)
			msgProgress.setVisibility(bDuranteDownload?View.VISIBLE:View.INVISIBLE);
		if (msgInfo!=null) {
			msgInfo.setVisibility(bDuranteDownload && !bIsDownloadError?View.INVISIBLE:View.VISIBLE);
			if (bIsDownloadError)
				msgInfo.setText(sDownloadError);
		}
		if (btnAvvia!=null)
			btnAvvia.setVisibility(!bDuranteDownload && !bIsDownloadError?View.VISIBLE:View.INVISIBLE);
		// The archive button needs an idle screen, no error, and CSTStorage.asExternalStorage()
		// returning true.
		boolean bShowBackup = !bDuranteDownload && !bIsDownloadError && CSTStorage.asExternalStorage();
		if (btnArchivio!=null)
			btnArchivio.setVisibility(bShowBackup?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		HMPDownloadFilesArray listaFiles = filesDaScaricare;
		// With no list to fetch, the screen closes at once as cancelled.
		if (listaFiles==null || listaFiles.size() == 0) 
			close(false);
		else {
			msgProgress.setText("");
			if (bAutoAvvio) //Avvia il download
				onAvvio(null);
		}
	}

	//Listener dei bottoni
	public void onAvvio(View snd) {
		// A running task makes repeated taps do nothing.
		if (downloadProc != null)
			return;

		aggiornaInterfaccia(true);
		downloadProc = new DownloadFileAsync();
		// The static list is the task's only parameter, and the task changes its entries in place.
		downloadProc.execute(filesDaScaricare);
	}
	
	public void onAnnulla(View snd) {
		// cancel(true) lets the task stop between reads; AsyncTask then calls onCancelled, which
		// closes the screen.
		if (downloadProc!=null) 
			downloadProc.cancel(true);
		else
			close(false); //Annullo
	}

	public void onArchivioMappe(View snd) {
		HMPArchivioMappeActivity.presentView(this);
	}    

	/**
	 * Ends the activity and reports RESULT_OK only when the argument is true; the Intent carries
	 * no extras.
	 */
	void close(boolean bTuttiIFileScaricati) {
		setResult( bTuttiIFileScaricati ?  RESULT_OK : RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Left empty so the back key does nothing; the screen is left only through close.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	class DownloadFileAsync extends AsyncTask<HMPDownloadFilesArray, Integer, String> {

		boolean bTuttiIFilesScaricati = false; // TRUE se ho appena scaricato tutti i files
		boolean bAnnullato = false; // TRUE se annulato

		/**
		 * Runs off the UI thread and returns null on every path; the outcome travels through
		 * sDownloadError, bTuttiIFilesScaricati, bAnnullato and each entry's df_Scaricato.
		 */
		protected String doInBackground(HMPDownloadFilesArray... filesParam) {
			sDownloadError=null;
			File fileTemp = null;
			String pathTemp=null;
			try {
				bAnnullato = false;
				int count = filesParam[0].size();
				for (int i = 0; i < count; i++) {
					pathTemp = null; //Nessun file temp da cancellare finora

					// Checked between files, so a cancel skips the rest of the list.
					if (isCancelled()) {
						bAnnullato = true;
						return null;
					}

					HMPDownloadFile df = filesParam[0].get(i);
					// For map files the corrected path is written back into the entry, so later
					// steps and the caller see the new path.
					if (df.df_bMappa) //E' una mappa?
						df.df_PathLocalFile = HMPAppInit.CorreggiPathMappe(df.df_PathLocalFile);							
					Trace.d("CST - DOWN ASYNC", "File  : " + df.df_PathLocalFile);

					URL url = new URL(df.df_UrlGetFile);
					// This first connection only supplies the content length; the data is read
					// through url.openStream(), which opens a separate connection.
					URLConnection conexion = url.openConnection();
					conexion.connect();
					// this will be useful so that you can show a tipical 0-100% progress bar
					int lenghtOfFile = conexion.getContentLength();
					Trace.d("CST - DOWN ASYNC", "Url  : " + url);
					Trace.d("CST - DOWN ASYNC", "Lenght: " + lenghtOfFile);

					pathTemp = df.df_PathLocalFile;
					// Data goes to a .tmp sibling first, so an existing file at the target is
					// replaced only after a full download.
					pathTemp += ".tmp";

					// download the file
					InputStream is = new BufferedInputStream(url.openStream());
					OutputStream os = new FileOutputStream(pathTemp);
					fileTemp = new File(pathTemp);

					byte data[] = new byte[65536];
					long total = 0;
					int ldat = 0;
					// The fourth progress value is overall per-mille: on file 2 of 4 (i=1), half
					// read, it is (1+0.5)*1000/4 = 375.
					while ((ldat = is.read(data)) != -1) {
						total += ldat;
						// publishing the progress....
						// With no length from the server (-1) no progress can be computed.
						if (lenghtOfFile > 0) publishProgress(i+1, count, (int) (total * 100 / lenghtOfFile),
								(int) ((i + ((double)total/lenghtOfFile)) * 1000 / count));	//Fattore moltiplicativo 1000 perchè ho la barra a 1000
						
						os.write(data, 0, ldat);							
						
						// Checked after each block: the partial temp file is closed and deleted
						// here, and the return skips the cleanup after the try.
						if (isCancelled()) {
							os.close();
							is.close();
							
							fileTemp.delete(); //Cancello il file temp

							bAnnullato = true;
							return null; 
						}


					}
					os.flush();
					os.close();                
					is.close();

					fileTemp = new File(pathTemp);
					// A body under 1024 bytes containing both "404" and lowercase "not found"
					// counts as a server error page: the temp file is dropped, the entry stays not
					// downloaded, and the loop goes on with the next file.
					if (total < 1024) {
						BufferedReader in = new BufferedReader(new FileReader(fileTemp));	
						StringBuffer buffer = new StringBuffer();
						String cur;
						while ((cur = in.readLine()) != null) 
							buffer.append(cur);
						in.close();
						
						int pos404 = buffer.indexOf("404"); 
						int posNotFound = buffer.indexOf("not found");
						
						if (pos404>=0 && posNotFound>=0) {
							sDownloadError = "Il server ha risposto files non trovati!";
							Trace.d("CST - DOWN ASYNC", "File di errore 404 not found " + df.df_PathLocalFile);
							fileTemp.delete();
							fileTemp = null;
						}
					}                    
					
					if (fileTemp != null) {//File temporaneo salvato
						Trace.d("CST - DOWN ASYNC", "Salvato: " + df.df_PathLocalFile);
						File outFile = new File(df.df_PathLocalFile);
						// The old target is deleted first and the temp file is then renamed onto
						// it, after which the entry is marked downloaded.
						if (outFile.exists()) //gia' esiste?
							outFile.delete();
						
						fileTemp.renameTo(outFile);
						df.df_Scaricato = true; //Completato                	
					} 
				}
				pathTemp = null; //Tutti i file elaborati, niente da cancellare

				// Verifica che tutti i files siano stati scaricati
				bTuttiIFilesScaricati = true;
				// Any entry left false, including one dropped as a 404 page, makes the whole
				// result false.
				for (int i=0; i<filesParam[0].size(); i++) {
					HMPDownloadFile df = filesParam[0].get(i);
					bTuttiIFilesScaricati &= df.df_Scaricato; //Scaricato si/no.
				}

			}	catch(FileNotFoundException e) {
				// Any exception ends the loop, so the files after it are not tried; the current
				// temp file is removed below because pathTemp is still set.
				Trace.e("CST - DOWN_ASYNC errore", e.toString());	
				sDownloadError = "Non ho potuto scaricare alcuni files";
			}
			catch(Exception e)  {
				Trace.e("CST - DOWN_ASYNC errore", e.toString());	
				sDownloadError = "Non ho potuto scrivere alcuni files";
			}
			
			// After a finished loop pathTemp is null, so this runs only after an exception.
			if (pathTemp != null) {
				File fileTemp2 = new File(pathTemp); //Ci va il path del file temp!!
				if (fileTemp2.exists())
					fileTemp2.delete();
			}
			
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {			
			
			// Only the overall per-mille value is used: 375 shows "37%" and fills 37.5% of the
			// bar, whatever the bar's max.
			String s = String.valueOf(progress[3]/10) + "%";
			msgProgress.setText(s); 
			progressBar.setProgress((int)(((double)progress[3]/1000) * progressBar.getMax()));
		}

		@Override
		protected void onPostExecute(String unused) {
			// Cleared so onAnnulla closes the screen instead of cancelling a finished task.
			downloadProc = null;
			Trace.d("CST - DOWN_ASYNC", "onPostExecute");
			
			// When the guide flag is set and everything arrived, the native processing runs on the
			// UI thread 2000 ms later and only then closes the screen; Annulla is hidden
			// meanwhile. With an error the screen stays open and shows it; otherwise it closes.
			if (bDownloadGuida && bTuttiIFilesScaricati && filesDaScaricare != null) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						HMPJniInterface.WebAppGuidaProcessaDopoIlDownload(filesDaScaricare);
					    close(bTuttiIFilesScaricati);
					}
				}, 2000);	
				msgProgress.setText("Elaborazione dati scaricati in corso...");	
				if (btnAnnulla != null)
					btnAnnulla.setVisibility(View.INVISIBLE);
			}
			else if (isDownloadError()) 
				aggiornaInterfaccia(false); //Aggiorna l'interfaccia per visualizzare l'eventuale richiesta download
			else
				close(bTuttiIFilesScaricati); //Chiudo
		}

		@Override
		protected void onCancelled() { // Cancellazione di un AsyncTask in corso!!!
			// Called instead of onPostExecute after a cancel; it reports bTuttiIFilesScaricati,
			// which is false unless the loop had already finished.
			close(bTuttiIFilesScaricati);
		}

	}

}
