/*
 * Wraps the location and motion-sensor services in one lazily created shared object that turns raw
 * readings into data for the native layer and the attached views. On the GPS path, location fixes
 * and NMEA GGA sentences become positions and altitudes passed to HMPJniInterface, which also
 * holds the "GPS on", "centred" and tracking flags. gpsAcceso records only whether this object has
 * started the NMEA listener and the GPS service, and gpsStartStop reconciles it with the native
 * flag after each view, toggle or tracking change. On the compass path, accelerometer and
 * magnetometer readings become an azimuth for the attached compass view, with listeners registered
 * only while a view is attached.
 */
package it.gm.hotmap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.util.Locale;

public class HMPSensori implements LocationListener, SensorEventListener {
	private static final long MIN_DISTANZA_X_AGGIORNAMENTI = 5; // ogni quanti metri aggiornare
	private static final long MIN_TEMPO_AGGIORNAMENTO = 1000; // ogni quanto tempo (in millisec) aggiornare
	
	/**
	 * Shared instance, built by the first get call that passes a non-null context.
	 */
	static HMPSensori sensori = null;
	
	private HMPActivity activityGps = null;
	private HMPViewBussola viewBussola = null;
	
	private LocationManager lm = null;
	private SensorManager sm = null;
	private Sensor accelerometer = null;
	private Sensor magnetometer = null;
    
	/**
	 * Raw text of the most recent GGA sentence of any talker, stored before any parsing, so it is
	 * kept even when the fields can't be read.
	 */
	static public String ultimoNMEAGGA = "";
	
	/**
	 * If the location service can't be obtained, lm stays null and possoAvereUnaPosizione then
	 * reports that no position is possible. Either sensor is null when the device lacks it.
	 */
	HMPSensori(Context context) {
        try {        
        	lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e) {
        	Trace.e(e.toString());
        	e.printStackTrace();
        }
        
        sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
	        accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        magnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
	}
	
	/**
	 * Returns null while no instance exists and the context is null. Later calls return the first
	 * instance and ignore their context.
	 */
	static HMPSensori get(Context context) {
		if (sensori == null && context != null) {
			sensori = new HMPSensori(context);
		}
		
		return sensori;
	}
	
	/**
	 * True when the GPS or the network provider is enabled. Other providers are not considered.
	 */
	boolean possoAvereUnaPosizione() {
		boolean ret = false;
		
		if (lm == null) return false;
		
		boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if (isGpsEnabled || isNetworkEnabled) {
			ret = true;
		}
		
		return ret; 
	}
	
	// la funzione GPS_SEGNALA permette avvicinamenti ma il gps non è necessariamente acceso
	boolean isGpsAvvicinamentoAttivo() {
		return HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_GPS_SEGNALA);
	}
	
	// getion view gps
	private double ultimaQuotaCorretta = 0, ultimaQuotaValida = 0;
	/**
	 * Set only by gpsStartStop: true after it has started the NMEA listener and service, false
	 * after a stop, a refusal or an exception.
	 */
	boolean gpsAcceso = false;
	private OnNmeaMessageListener nmeaListener = null;
	
	/**
	 * The activity is stored before starting, because gpsStartStop needs it for the permission
	 * check and to start HMPGPSService.
	 */
	public void viewGpsShow(HMPActivity activity) {
		activityGps = activity;
		gpsStartStop(true);
	}
	/**
	 * This is not an unconditional stop: gpsStartStop(false) keeps the GPS running while a track
	 * is in progress or approach alerts are on.
	 */
	public void viewGpsHide() {
		gpsStartStop(false);
		activityGps = null;
	}
	
	/**
	 * The native flag is changed before gpsStartStop runs, because that call reads it. Turning off
	 * with the flag already false makes bAttiva false, so gpsStartStop stops everything, and the
	 * open track is then ended. Turning on: if the start fails, the flag is set back to false so
	 * the native state matches; on success the map is also centred.
	 */
	public void toogleGps() {
		if (isGpsAttivo()) {
			HMPJniInterface.GPSSetAttivo(false);
			gpsStartStop(true);
			trkTermina();
		} else {
			HMPJniInterface.GPSSetAttivo(true);
			if (gpsStartStop(true)) {
				HMPJniInterface.GPSSetCentrato(true);
			} else {
				HMPJniInterface.GPSSetAttivo(false);
			}
		}
	}
	
	public void gpsStart() {
		if (!isGpsAttivo()) toogleGps();
	}

	public void gpsStop() {
		if (isGpsAttivo()) toogleGps();
	}

	/**
	 * Reports granted when no GPS view is attached, because the check needs an activity.
	 */
	public boolean isGPSAutorizzatoInBackground() {
		return (activityGps == null) || ActivityCompat.checkSelfPermission(activityGps, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Below Android Q the background permission does not exist, so bBackGroundMode is forced to
	 * false and that permission is neither checked nor requested. Any missing permission triggers
	 * a request and returns false. With no activity attached nothing is checked and the result is
	 * true.
	 */
	public boolean isGPSAutorizzato(boolean bBackGroundMode) {
		String[] sa; 
		int idMsg;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			sa = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION};
			idMsg = R.string.msg_gps_background_q;
		} else {
			sa = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};
			idMsg = R.string.msg_gps_background;
			bBackGroundMode = false;
		}
		
		if (activityGps != null) {
			boolean bFine = ActivityCompat.checkSelfPermission(activityGps, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean bCoarse = ActivityCompat.checkSelfPermission(activityGps, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean bBack = !bBackGroundMode || ActivityCompat.checkSelfPermission(activityGps, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

			if (!bFine || !bCoarse || !bBack) {
				HMPUtility.chiediAutorizzazione(activityGps, sa, idMsg);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true only when the GPS ends up (or already was) started. When no provider is enabled
	 * it returns false, and shows an alert only if the native GPS flag is on.
	 */
	public boolean gpsStartStop(boolean attiva) { 
		if (! possoAvereUnaPosizione()) {
			if (isGpsAttivo()) {
				HMPUtility.Alert(null, "Attivare il GPS del dispositivo e ritentare");
			}
			return false;
		}
		
		// For example, hiding the view (attiva false) while a track is in progress with the native
		// GPS on still gives true, so nothing is stopped. With the native flag off the result is
		// always false.
		boolean bAttiva = (attiva || isTracciamentoInCorso() || isGpsAvvicinamentoAttivo()) && isGpsAttivo();
		
		if (bAttiva) {
	        try {
	        	// Already started: nothing is registered twice.
	        	if (gpsAcceso) return true;
	        	
	        	// verifica autorizzazione se serve in background bisogna passare true
	        	if (!isGPSAutorizzato(false)) return false;
	        	
	        	try {
		        	// The listener is added only above Android M; OnNmeaMessageListener is not
		        	// present on older versions. A SecurityException is swallowed and the start
		        	// still counts as done.
		        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
		                lm.addNmeaListener(nmeaListener = new OnNmeaMessageListener() {
		                	@Override
		                    public void onNmeaMessage(String message, long timestamp) {
		                    	Log.d("onNmeaMessage",message + "\n");
		                    	nmeaReceived(timestamp, message);
		                    }
		                });
		            }
	        	} catch (SecurityException ex) {}
	        	
	            gpsAcceso = true;
	            Trace.d("GPS", "location start");
	            // The service starts only when an activity is attached, and it must be a
	            // foreground service from Android O onwards.
	            if (activityGps != null) {
	            	Intent intent = new Intent(activityGps, HMPGPSService.class);
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            		activityGps.startForegroundService(intent); // Usa startForegroundService per Android 8.0+
	            	} else {
	            		activityGps.startService(intent); // Per versioni precedenti usa startService
	            	}
	                Trace.e("GPS Start");
	            }
	                     
	            return true;
	        } catch (Exception e){
	        	Trace.e(e.toString());
	        	e.printStackTrace();
	        }
		} else if (gpsAcceso) {
        	// The application context is used because activityGps may already be null in this
        	// path.
        	Intent intent = new Intent(HMPApp.GetAppContext(), HMPGPSService.class);
        	HMPApp.GetAppContext().stopService(intent);
        	Trace.e("GPS Stop");
        	lm.removeUpdates(this);
        	if (nmeaListener != null) lm.removeNmeaListener(nmeaListener);
        }
        
		// Reached after a stop, after an exception, or when there was nothing to stop.
		gpsAcceso = false;
        
		return false;
	}

    public boolean isGpsAttivo() {
    	return HMPJniInterface.GPSIsAttivo();
    }

    public boolean toogleGpsCentrato() {
    	// When centring is switched on, the view is refreshed at once instead of waiting for the
    	// next fix.
    	boolean bCentrato = !isGpsCentrato();
    	HMPJniInterface.GPSSetCentrato(bCentrato);
    	
    	if (activityGps != null && bCentrato) {
    		activityGps.updatePosition();
    	}
    	
    	return bCentrato;
    }

    public boolean isGpsCentrato() {
    	return HMPJniInterface.GPSIsCentrato();
    }
    
	@Override
	public void onLocationChanged(Location location) {
		Trace.e("GPS", "location changed: lat=" + String.valueOf(location.getLatitude()) + ", lon=" + String.valueOf(location.getLongitude()));
        // Fixes are ignored while the native GPS flag is off.
        if (isGpsAttivo()) {
        	try {
        		// se ho ricevuto una correzione della quota dal file nmea  la uso nella posizione
				int tempo = (int)(location.getTime()/1000L);
				// A positive altitude from a GGA sentence is preferred to the fix's own altitude.
				// A resulting 0.0 counts as missing and is replaced by the last non-zero value.
				// For example, if no GGA altitude has arrived and the fix reports 0 after an
				// earlier 120, then 120 is used.
				double dQuota = 0;
				if (ultimaQuotaCorretta > 0)
					dQuota = ultimaQuotaCorretta;
				else
					dQuota = location.getAltitude();
				double dVelocit = location.getSpeed();
				double dPrecisione = location.getAccuracy();
				if (dQuota != 0.0) {
					ultimaQuotaValida = dQuota;
				} else {
					dQuota = ultimaQuotaValida;
				}
				// a termine anche scrive il punto nel file gpx in corso
				if (Const.isDebug()) {
					HMPUtility.beep();
				}

				// Fixes with an accuracy of 100 m or worse are dropped. The view update and the
				// approach check run only when the native layer accepts the position.
				if (dPrecisione < 100 && HMPJniInterface.GPSNewPosition(location.getLongitude(), location.getLatitude(), dQuota, tempo, dVelocit, dPrecisione)) {
	               	if (activityGps != null) {
	               		activityGps.updatePosition();
	               	}
	               				
	               	//aggiorna eventuali segnalazioni di avvicinamento dei siti *************************
	               	HMPMainActivity.checkAvvicinamenti();
        		}  	
			} catch (Exception e1) {
				Trace.d("GPS", e1.toString());
			}
        } 
    }

	@Override
	public void onProviderDisabled(String provider) {
        Trace.d("GPS", "posizionamento disabilitato " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Trace.d("GPS", "posizionamento abilitata " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Trace.d("GPS", "posizionamento status changed to " + provider + " [" + status + "]");
	}

	// *********** NMEA *****************************************
    public void nmeaReceived(long timestamp, String nmea) {
		// Only sentences whose type is GGA reach the parser, whatever the talker: "$GPGGA,..."
		// gives "GGA" from characters 3 to 5.
		String sLow = nmea.toLowerCase(Locale.ENGLISH);
	    
	    if (nmea.startsWith("$") && nmea.substring(3, 6).equalsIgnoreCase("GGA")) {	    	
	    	Trace.d("NMEA", "nmeaReceived: " + nmea.trim());
	    	ultimoNMEAGGA = nmea;
	    	
	    	// Fields are read only when a sentence contains an E or W longitude hemisphere field.
	    	// Parse errors are caught and logged.
	    	if ((sLow.indexOf(",e,") > 0) || (sLow.indexOf(",w,") > 0)) {
		    	Trace.d("NMEA", "GGA: " + nmea.trim());
		    	String Lat, Lon, Alt, sepGHH;
		    	
		    	double dLat = 0.0;
		    	double dLon = 0.0;
		    	double dAlt = 0.0;
		    	double dGHH = 0.0;
		    	
		    	String [] sArray = nmea.split(",");
		    	
		    	try {
			    	// latitudine ddmm.mmmm, longitudine dddmm.mmmm
			    	if (Const.isDebug()) {
						// Degrees and minutes become decimal degrees, for example "4530.0000"
						// gives 45 + 30.0/60 = 45.5. This is computed only for the debug log.
						Lat = sArray[2];
						Lon = sArray[4];
						String gradi = Lat.substring(0, 2);
						String min = Lat.substring(2);
						dLat = Integer.parseInt(gradi) + Double.parseDouble(min) / 60;

						gradi = Lon.substring(0, 3);
						min = Lon.substring(3);
						dLon = Integer.parseInt(gradi) + Double.parseDouble(min) / 60;

						Trace.d("NMEA", "" + dLon + "E " + dLat + "N");
					}
		    	
			    	//8: quota punto sul geoide
			    	Alt = sArray[9];
			    	// An empty altitude field leaves the previous corrected altitude in place.
			    	if (!Alt.equals("")) {
			    		Trace.d("NMEA", "altezza punto: " + Alt);
			        	dAlt = Double.parseDouble(Alt);
					
			        	ultimaQuotaCorretta = dAlt;
			    	}
			    	
			    	//10: quota geoide M
			    	
			    	sepGHH = sArray[11];
			    	if (!sepGHH.equals("")) {
			    		Trace.d("NMEA", "altezza geoide: " + sepGHH);
			    		dGHH =  Double.parseDouble(sepGHH);
			    	}
		    	} catch (Exception e) {
		    		Trace.e("NMEA", "onNmeaReceived: " +  e.getMessage());
		        	e.printStackTrace();	
		    	}
	    	}
	    }	    
	}

	// *************  tracciamento  ***********************
   	
   	public void trkAvvia() {
   		// A running track is saved first. Then a paused track is resumed, and otherwise a new
   		// track is opened.
   		if (isTracciamentoInCorso())
   			trkTermina();
   		
   		if (isTracciamentoInPausa()) {
   			HMPJniInterface.TracciamentoSetInPausa(false);
		} else {
			HMPJniInterface.GPSTracciaOpen(true);
		}
   	}

   	public void trkPausa() {
		// Pausing has effect only while a track is in progress.
		if (isTracciamentoInCorso()) {
			HMPJniInterface.TracciamentoSetInPausa(true);
		}
   	}
   	
   	public void trkTermina() {
		// saveTrack is called on activityGps, which is null while the GPS view is hidden: the
		// track then stays open.
		if (isTracciamentoAttivo() && activityGps != null) {
			activityGps.saveTrack();
		}
   	}

   	public boolean isTracciamentoAttivo() {
   		return HMPJniInterface.IsTracciamentoInCorso(true);
   	}
   	public boolean isTracciamentoInCorso() {
    	return HMPJniInterface.IsTracciamentoInCorso(false);
    }
    
    public boolean isTracciamentoInPausa() {
    	return HMPJniInterface.IsTracciamentoInPausa();
    }
    
    // ********* Bussola *******************************
	public boolean isBussolaDisponibile() {
		// Only the magnetometer is checked here.
		return sm != null && magnetometer != null;
	}

	public void viewBussolaShow(HMPViewBussola view) {
		// The view is set before bussolaStartStop, which decides from viewBussola whether to
		// register or unregister.
		viewBussola = view;
		bussolaStartStop();
	}
	public void viewBussolaHide() {
		viewBussola = null;
		bussolaStartStop();
	}
	
	/**
	 * With a view attached, both sensors are registered and the result is true. Without one, every
	 * sensor listener of this object is removed.
	 */
	public boolean bussolaStartStop() {
		if (isBussolaDisponibile()) {
			if (viewBussola != null) {
				sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				sm.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
				Trace.d("bussola start");
				return true;
			} else {
				sm.unregisterListener(this);
				Trace.d("bussola stop");
			}
		}
		
		return false;
	}
	
	public boolean isBussolaAttiva() {
		return isBussolaDisponibile() && (viewBussola != null) ;
	}

	/**
	 * Each event carries one sensor's values, so the latest reading of each is kept until the
	 * other arrives.
	 */
	private float[] mGravity;
	private float[] mGeomagnetic;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events that arrive after the view was detached are ignored.
		if (viewBussola == null) return;
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			mGravity = event.values;
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				mGeomagnetic = event.values;
			else
				return;
		
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			// getRotationMatrix returns false when the readings give no usable matrix, and the
			// view is then left unchanged.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				// The azimuth is converted from radians to degrees, which gives a range of -180 to
				// 180.
				float azimut = (float) Math.toDegrees(orientation[0]); // orientation contains: azimut, pitch and roll
				viewBussola.setVal(azimut);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
