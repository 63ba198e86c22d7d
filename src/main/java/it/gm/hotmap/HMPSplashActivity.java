/*
 * Abstract launch screen that concrete apps extend to supply the main activity, the splash image
 * and the data folder name. onCreate sets up a full-screen layout with the version label, creates
 * the notification channel on Android O and later, and passes any launch extras on as a push
 * message. onResume waits for storage permission, then after one second it initialises the map,
 * runs the subclass's own initialisation, opens the next screen and imports any GPX file waiting
 * to be imported. importGpxFromContentResolver either imports straight into the running app or
 * stores the path in a static field, which importGpx later imports and clears.
 */
package it.gm.hotmap;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;
import it.gm.firebase.CSTFirebaseMessagingService;

import java.util.HashMap;

abstract public class  HMPSplashActivity extends HMPActivity {
	/**
	 * Per instance: stays true until storage permission is granted, so each resume repeats the
	 * check. It is cleared before the delayed start is posted, so the start is scheduled only
	 * once.
	 */
	boolean bPrimaVolta = true;
	/**
	 * Static, so a path stored before an activity is started survives until importGpx reads it.
	 * Non-null means an import is waiting.
	 */
	private static String pathGpxImport = null;
	
	abstract protected Class<?> getMainActivityClass();
	abstract protected boolean isFacebookAttivo();
	abstract protected int getResourceSplash();
	abstract protected String GetAppFolderName();

	protected int getLayout () { return R.layout.hmp_splash_activity; }
	
	public boolean isImportInCorso() {
		return pathGpxImport != null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The folder name is set first, before any later step that may depend on it.
		Const.setAppFolderName(GetAppFolderName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(getLayout());
		
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView viewVersione = (TextView) findViewById(R.id.versione);
			viewVersione.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Trace.e(e.toString());
        	e.printStackTrace();
		}
		
		// 0 means the layout's own splash image is kept.
		if (getResourceSplash() != 0) {
	    	ImageView imageView=(ImageView) findViewById(R.id.imageSplash);      
	    	imageView.setImageResource(getResourceSplash());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

		// il messaggio non va perso
		if (getIntent().getExtras() != null) {
			HashMap<String, String> mapMessaggio = new HashMap<String,String>();
			
			for (String key : getIntent().getExtras().keySet()) {
		        Object value = getIntent().getExtras().get(key);
		        mapMessaggio.put(key, value.toString());
		        Trace.d("Key: " + key + " Value: " + value);
		    }
			
			CSTFirebaseMessagingService.messaggioRicevuto(mapMessaggio);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override 
	public void onDestroy() {
		Trace.d("Destroy splash");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (bPrimaVolta) {
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // se l'utente non ha ancora autorizzato
				String[] sa = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				HMPUtility.chiediAutorizzazione(this, sa, R.string.msg_accesso_dati);
				return;
			}
			
			bPrimaVolta = false;
	        // start the main activity after X millisecond time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                	// inizializza strutture interne e applica versione
    				HMPAppInit.initMapView(HMPSplashActivity.this);
                	
              	 	inizializzazioniAppSpecifiche();
              	 	apriActivitySuccessive();
              	 	importGpx();
                }
            }, 1000);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected boolean inizializzazioniAppSpecifiche() {
		// Metodo da sovrascrivere in classi derivate per fare inizializzazioni 
		return true; 
	}

	protected void apriActivitySuccessive() {
		// The main activity class is registered before any screen opens. When web-app assets are
		// present the web-app screen is shown instead of the main activity.
		boolean bWebAppPresente = HMPViewWebAppActivity.checkWebApp(getAssets());
		HMPMainActivity.setMainActivityClass(getMainActivityClass());
		
		if (bWebAppPresente) {
	      	HMPViewWebAppActivity.mostra(this);
		} else
			startActivity(new Intent(this, getMainActivityClass())); 
	}
	
	/**
	 * If the app is open, the file is imported at once. Otherwise the path is stored and the main
	 * activity is started with CLEAR_TOP. The result is false only when the class name can't be
	 * found, and the stored path is then left set.
	 */
	public static boolean importGpxFromContentResolver(Activity activityApp, String mainActivityClassName, String lFileGPX) {
		Trace.d("importGpxFromContentResolver");

		Trace.d("HMPApp.IsOpen() = " + HMPApp.IsOpen());
		Trace.d("Procedo");
		
		if (HMPApp.IsOpen()) {
			Trace.d("App avviata: importo senza aprirla");

			HMPJniInterface.ImportaGPX(lFileGPX, true);
			return true;
		} else {
			pathGpxImport = lFileGPX;
			
			try {
				Trace.d("App spenta: la avvio con il file da importare impostato");
				Class<?> classe = Class.forName(mainActivityClassName);
				
				// Per evitare di ricreare l'activity qualora fosse già presente in memoria
				Intent intent = new Intent(activityApp, classe);
				// FLAG_ACTIVITY_CLEAR_TOP = Se l'activity è gia presente in memoria allora
				// tutte le activity sopra di lei vengono chiuse
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityApp.startActivity(intent);
				Trace.d("App spenta: startActivity");
				return true;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
	}
	
	// ************ IMPORT PERCORSO DA ALTRE APP *************************
	// cancellare la struttura tracciamenti corrente e importare il gpx passato
	void importGpx() {
		if (pathGpxImport != null) {
			// The path is cleared after import, so a later run of this method does nothing.
			HMPJniInterface.ImportaGPX(pathGpxImport, true);
			pathGpxImport = null;
			// A main activity that apriActivitySuccessive already started is brought forward, not
			// started twice.
			startActivity(new Intent(this, HMPMainActivity.GetMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}
}
