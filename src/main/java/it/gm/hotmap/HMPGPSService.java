/*
 * A started service that passes location fixes to HMPSensori. onCreate asks the LocationManager
 * for network and GPS updates, at most one every 1000 ms or 10 m, each through its own listener.
 * On Android O and later it also posts a notification and runs in the foreground. Each fix goes to
 * the HMPSensori instance if one exists. onDestroy unregisters both listeners and leaves the
 * foreground, and START_STICKY asks the system to recreate the service after a kill.
 */
package it.gm.hotmap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;

public class HMPGPSService extends Service {

	private static final String TAG = "HMPGPSService";
	
	private LocationManager mLocationManager = null;
	private static final int LOCATION_INTERVAL = 1000;
	private static final float LOCATION_DISTANCE = 10f;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Trace.e("HMPGPSService.onStartCommand");
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		Trace.e("HMPGPSService.onCreate");
		String sNomeCanale = "my_channel_01";
		initializeLocationManager();
		try {
			// Each provider is requested in its own try, so a missing permission or an absent
			// provider loses only that one and the other still registers.
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
					mLocationListeners[1]);
		} catch (java.lang.SecurityException ex) {
			Trace.i("HMPGPSService: fail to request location update, ignore", ex);
		} catch (IllegalArgumentException ex) {
			Trace.d("HMPGPSService: network provider does not exist, " + ex.getMessage());
		}
		try {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
					mLocationListeners[0]);
		} catch (java.lang.SecurityException ex) {
			Trace.i("HMPGPSService: fail to request location update, ignore", ex);
		} catch (IllegalArgumentException ex) {
			Trace.d("HMPGPSService: gps provider does not exist " + ex.getMessage());
		}
		
		// From Android O the channel must exist before a notification can use it; startForeground
		// with id 1 then keeps the service in the foreground.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) { //Dalla versione Oreo bisogna creare il canale di notifica!
		
			NotificationChannel chan = new NotificationChannel(
					sNomeCanale, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);	

			Notification notification =
					new NotificationCompat.Builder(this, sNomeCanale).setContentTitle("Localizzazione in corso").
					setContentText(getString(R.string.app_name)).setSmallIcon(R.drawable.ic_notification_mirino)
					.build();
			startForeground(1, notification);		
		}
		
	}

	@Override
	public void onDestroy() {
		Trace.e("HMPGPSService.onDestroy");
		super.onDestroy();
		if (mLocationManager != null) {
			for (int i = 0; i < mLocationListeners.length; i++) {
				try {
					// removeUpdates is tried for every listener, even one that never registered,
					// and any failure is logged and ignored.
					mLocationManager.removeUpdates(mLocationListeners[i]);
				} catch (Exception ex) {
					Trace.i("HMPGPSService: fail to remove location listners, ignore", ex);
				}
			}
		}
		
		// Matches the version check in onCreate, the only place that entered the foreground.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
			stopForeground(true);
			
		
		//Segnale di avviso
		if (Const.isDebug())
			HMPUtility.beep (ToneGenerator.TONE_CDMA_ANSWER, ToneGenerator.MAX_VOLUME, 1000); 

	}

	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {
			Trace.e("HMPGPSService.LocationListener " + provider);
			mLastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			Trace.e("HMPGPSService.onLocationChanged: " + location);
			// When HMPSensori.get(null) returns null, the fix is dropped.
			HMPSensori sens = HMPSensori.get(null);
			if ( sens !=null )
				sens.onLocationChanged(location);
		}


		@Override
		public void onProviderDisabled(String provider) {
			Trace.e("HMPGPSService.onProviderDisabled: " + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Trace.e("HMPGPSService.onProviderEnabled: " + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Trace.e("HMPGPSService.onStatusChanged: " + provider);
		}
	}

	/**
	 * Built by field initializers when the service object is constructed, so it already exists
	 * when onCreate registers it; index 0 is GPS and index 1 is network, matching the calls in
	 * onCreate.
	 */
	LocationListener[] mLocationListeners = new LocationListener[] {
			new LocationListener(LocationManager.GPS_PROVIDER),
			new LocationListener(LocationManager.NETWORK_PROVIDER) };

	private void initializeLocationManager() {
		Trace.e("HMPGPSService.initializeLocationManager");
		// Fetched once from the application context and reused by onDestroy.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

}
