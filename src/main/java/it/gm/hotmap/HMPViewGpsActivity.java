/*
 * Shows GPS status, the current position in geographic or UTM form, altitude, speed and accuracy,
 * plus controls and statistics for track recording. Every displayed value is read from
 * HMPJniInterface, while start, stop, pause and end actions go through HMPSensori.get(this).
 * onResume registers the screen with viewGpsShow and onPause releases it with viewGpsHide. In
 * between, updatePosition callbacks refresh the data. aggiornaInterfaccia sets visibility and
 * labels from the GPS and tracking state, and aggiornaDati fills in the values; the public
 * handlers that take a View call one or both after changing state.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.gm.common.HMPUtility;

import java.text.NumberFormat;
import java.util.Locale;

public class HMPViewGpsActivity extends HMPActivity {

	static final int COORD_GEO = 0;
	static final int COORD_UTM = 1;

	Button btnGps;
	TextView labGpsOnOff;
	TextView txtMsg;
	TableLayout tableGps;
	TableRow rowPrecisione;
	Button btnCoordGeo;
	Button btnCoordUtm;
	TextView txtCoordInfo;
	TextView labLat;
	TextView labLon;
	TextView fldLat;
	TextView fldLon;
	TextView fldQuota;
	TextView fldVelocita;
	TextView fldPrecisione;

	RelativeLayout hdrTracce;
	TextView labTraccia;
	Button btnTrkAvvia;
	Button btnTrkPausaRiprendi;
	Button btnTrkTermina;
	TableLayout tableTracciamento;
	TextView fldVelocitaMedia;
	TextView fldDistanza;
	TextView fldDurata;

	/**
	 * Static, so the chosen coordinate format is shared by all instances and kept when the
	 * activity is recreated within the same process.
	 */
	static int tipoCoordinate = COORD_GEO;

	/**
	 * Returns false below API 23, where isIgnoringBatteryOptimizations is not available.
	 */
	boolean isBatteryOptimized() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
			return !isIgnoring;
		}
		return false;
	}

	static boolean promemoriaMostrato = false;
	/**
	 * Because isBatteryOptimized is false below API 23, the alert appears only from API 23 onward.
	 * On API 29 and later a different message is used.
	 */
	void checkBattery(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			if (isBatteryOptimized()){
				Resources res = getResources();
				int rId;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) rId = R.string.msg_bat_background_q;
				else rId = R.string.msg_bat_background;
				final Context context = this;
				// Choosing "Ok" opens the system request to exempt this package from battery
				// optimisation.
				HMPUtility.Alert(this, "Attenzione!", res.getString(rId), "Ok", "No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent i = new Intent();
						i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
						i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
						context.startActivity(i);
					}
				});
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Caches the views that later updates change and sets the fixed label texts from string
        // resources.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_gps_activity);

        btnGps = (Button)findViewById(R.id.btnGpsStartStop);
        labGpsOnOff = (TextView)findViewById(R.id.labGpsStartStop);
        txtMsg = (TextView)findViewById(R.id.textMessaggio);
        tableGps = (TableLayout)findViewById(R.id.tableGPSInfo);
        rowPrecisione = (TableRow)findViewById(R.id.tableRowPrec);
        btnCoordGeo = (Button)findViewById(R.id.btnCoordGeo);
        btnCoordUtm = (Button)findViewById(R.id.btnCoordUTM);
        txtCoordInfo = (TextView)findViewById(R.id.textCoordInfo);
        labLat = (TextView)findViewById(R.id.labLat);
        labLon = (TextView)findViewById(R.id.labLon);
        TextView labQuota = (TextView)findViewById(R.id.labQuota);
        TextView labVelocita = (TextView)findViewById(R.id.labVelocita);
        fldLat = (TextView)findViewById(R.id.fldLat);
        fldLon = (TextView)findViewById(R.id.fldLon);
        fldQuota = (TextView)findViewById(R.id.fldQuota);
        fldVelocita = (TextView)findViewById(R.id.fldVelocita);
        fldPrecisione = (TextView)findViewById(R.id.fldPrecisione);

        labQuota.setText(R.string.quota);
        labVelocita.setText(R.string.velocita);

        hdrTracce = (RelativeLayout)findViewById(R.id.hdrTraccia);
        labTraccia = (TextView)findViewById(R.id.trackInfo_titolo);
        btnTrkAvvia = (Button)findViewById(R.id.btn_trk_avvia);
        btnTrkPausaRiprendi = (Button)findViewById(R.id.btn_trk_pausariprendi);
        btnTrkTermina = (Button)findViewById(R.id.btn_trk_termina);
        tableTracciamento = (TableLayout)findViewById(R.id.tableTrackInfo);
		TextView labVelocitaMedia = (TextView)findViewById(R.id.labVelocitaMedia);
		TextView labDistanza = (TextView)findViewById(R.id.labDistanza);
		TextView labDurata = (TextView)findViewById(R.id.labDurata);
		fldVelocitaMedia = (TextView)findViewById(R.id.fldVelocitaMedia);
		fldDistanza = (TextView)findViewById(R.id.fldDistanza);
		fldDurata = (TextView)findViewById(R.id.fldDurata);
		labVelocitaMedia.setText(R.string.velocita_media);
		labDistanza.setText(R.string.distanza);
		labDurata.setText(R.string.durata);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
	protected void onPause() {
		super.onPause();
		HMPSensori s = HMPSensori.get(this);
		s.viewGpsHide();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// When HMPMainActivity.isResumeMain() is true, this screen closes itself before
		// registering with HMPSensori or refreshing.
		if (HMPMainActivity.isResumeMain()) {
			finish();
			return;
		}
		HMPSensori s = HMPSensori.get(this);
		s.viewGpsShow(this);
		aggiornaInterfaccia();
        aggiornaDati();
	}


    // MARK: Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.hmpview_trk_info, menu);
		return true;
	}

	// MARK: UI
    void aggiornaInterfaccia(){
		boolean gpsAttivo = HMPJniInterface.GPSIsAttivo();
		// Tracking counts as in progress only while GPS is on, so turning GPS off also hides the
		// tracking table.
		boolean tracciamentoInCorso = gpsAttivo && HMPJniInterface.IsTracciamentoInCorso(true);

		// Visualizza tabella e pulsanti
		btnGps.setBackgroundResource(gpsAttivo ? R.drawable.btn_on : R.drawable.btn_off);
		labGpsOnOff.setText(gpsAttivo ? "GPS Spegni" : "GPS Accendi");
		txtMsg.setText(gpsAttivo ? "GPS Acceso\nPer spegnerlo premere il pulsante" : "GPS Spento\nPer accenderlo premere il pulsante");
		tableGps.setVisibility(gpsAttivo ? View.VISIBLE : View.INVISIBLE);

		hdrTracce.setVisibility(gpsAttivo ? View.VISIBLE : View.INVISIBLE);
		tableTracciamento.setVisibility(tracciamentoInCorso ? View.VISIBLE : View.INVISIBLE);

		if (gpsAttivo) {
			// Controllo del tracciamento in corso
			btnCoordGeo.setBackgroundColor(Color.parseColor(tipoCoordinate == COORD_GEO ? "#0090c0" : "#808080"));
			btnCoordUtm.setBackgroundColor(Color.parseColor(tipoCoordinate == COORD_UTM ? "#0090c0" : "#808080"));
			labLat.setText(tipoCoordinate == COORD_GEO ? "Lat" : "Y");
			labLon.setText(tipoCoordinate == COORD_GEO ? "Lon" : "X");

			double posX = HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posx.ordinal());
			int gpsAccuracy = (int) HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posError.ordinal());
			// The position is treated as invalid when posx is exactly 0 or the reported accuracy
			// exceeds 70. In that case the start button stays hidden; for example, accuracy 71
			// hides it and 70 shows it.
			boolean posNonValida = (posX == 0.0) || (gpsAccuracy > 70);
			// Visualizza informazioni del tracciamento
			btnTrkAvvia.setVisibility(!tracciamentoInCorso && !posNonValida ? View.VISIBLE : View.INVISIBLE);
			labTraccia.setVisibility(tracciamentoInCorso ? View.VISIBLE : View.INVISIBLE);
			btnTrkPausaRiprendi.setVisibility(tracciamentoInCorso ? View.VISIBLE : View.INVISIBLE);
			btnTrkTermina.setVisibility(tracciamentoInCorso ? View.VISIBLE : View.INVISIBLE);
			// If tracking is neither paused nor running, the button keeps its previous text.
			if (HMPJniInterface.IsTracciamentoInPausa()) {
                btnTrkPausaRiprendi.setText("Riprendi");
            } else if (HMPJniInterface.IsTracciamentoInCorso(false)) {
                btnTrkPausaRiprendi.setText("Pausa");
            }
		}
	}
    
    void aggiornaDati(){
        // Visualizza secondo formato impostato
        double posX = HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posx.ordinal());
        double posY = HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posy.ordinal());
        
        // A coordinate of exactly 0 on either axis means no fix yet. The placeholder is shown, and
        // the coordinate info and accuracy fields keep their previous contents.
        if ((posX==0) || (posY==0) )
        {
        	// Nessun riferimento
        	fldLat.setText("ATTENDO");
        	fldLon.setText("POSIZIONE");
		} else {
			// Refreshes the UI first, so the start button and the coordinate labels follow the
			// newly valid position.
			aggiornaInterfaccia();

			if (tipoCoordinate == COORD_UTM) {
				double utmx = HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.utmx.ordinal());
				double utmy = HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.utmy.ordinal());
				int utmfuso = (int) HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.utmfuso.ordinal());
				// Uses default-locale grouping. The (int) casts truncate the metre values, so
				// 512345.9 shows as 512,345 in an English locale.
				NumberFormat nf = NumberFormat.getInstance();
				fldLat.setText(nf.format((int) utmy) + " N");
				fldLon.setText(nf.format((int) utmx) + " E");
				txtCoordInfo.setText("UTM: Fuso: " + utmfuso + ", Datum WGS84");
			} else {
				fldLat.setText(HMPUtility.formatGeoCoord(posY));
				fldLon.setText(HMPUtility.formatGeoCoord(posX));
				txtCoordInfo.setText("Datum WGS84");
			}
			if (fldPrecisione != null) {
				int accuracy = (int) HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posError.ordinal());
				fldPrecisione.setText(String.valueOf(accuracy));
				// An accuracy above 20 is shown in yellow, otherwise in grey.
				int colore = (accuracy > 20 ? R.color.giallo : R.color.grigio75);
				fldPrecisione.setTextColor(ContextCompat.getColor(this, colore));
			}
		}

        // Quota, velocita
        int quota = (int)HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.quota.ordinal());
		int velocita = (int)HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.velocita.ordinal());
        fldQuota.setText(String.valueOf(quota));
        fldVelocita.setText(String.valueOf(velocita));

		// Analisi tracciamento
		JTHMP_SP_TrackAnalisi trackAnalisi = new JTHMP_SP_TrackAnalisi();
		if (HMPJniInterface.IsTracciamentoInCorso(true)) {
            // Fills trackAnalisi with the current track's length in metres and duration in
            // seconds.
            int[] risultato = HMPJniInterface.TrkCorrenteGetAnalisi(trackAnalisi);
            String strVelocita = "";
            String strDurata = "";
            // Speed and duration are computed only for a non-empty result and a positive duration,
            // which also prevents division by zero below.
            if ((risultato != null) && (risultato.length > 0) && (trackAnalisi.ta_durata_s > 0)) {
				int sec = trackAnalisi.ta_durata_s;
				// Splits seconds into hours, minutes and seconds; for example, 3725 s becomes 1h
				// 2m 5s.
				int ora = sec / 3600;
				sec -= ora * 3600;
				int min = sec / 60;
				sec -= min * 60;
				strDurata = String.format(Locale.getDefault(), "%dh %dm %ds", ora, min, sec);

				// Converts to km/h and truncates to one decimal. For example, 5000 m in 1800 s
				// gives 10.0, and 10.56 would show as 10.5.
				double vel = (trackAnalisi.ta_lunghezza_m / 1000.0) / trackAnalisi.ta_durata_s * 3600;
                vel = ((int)(10 * vel))/10.0;
				strVelocita = String.valueOf(vel);
            }
            fldVelocitaMedia.setText(strVelocita);
            // Converts metres to kilometres truncated to two decimals; for example, 1234 m shows
            // as 1.23.
            double distanza = ((int)(trackAnalisi.ta_lunghezza_m/1000.0*100))/100.0;
            fldDistanza.setText(String.valueOf(distanza));
            fldDurata.setText(strDurata);
        }
	}

	public void onGps(View view) {
        // Toggles GPS, then refreshes both the layout and the values so the buttons match the new
        // state.
        HMPSensori.get(this).toogleGps();
		aggiornaInterfaccia();
        aggiornaDati();
	}

	/**
	 * A running track is paused. Otherwise the track is started or resumed with trkAvvia and the
	 * GPS icon is shown. The battery prompt is checked after every press, including a pause.
	 */
	public void onAvviaPausaRiprendi(View view) {
		if (HMPSensori.get(this).isTracciamentoInCorso()) {
            HMPSensori.get(this).trkPausa();
        } else {
            // Starting a new track requires GPS authorisation, while resuming a paused track skips
            // that check.
            if (!HMPSensori.get(this).isTracciamentoInPausa() && !HMPSensori.get(this).isGPSAutorizzato(true)) {
                return;
            }
            HMPSensori.get(this).trkAvvia();
            mostraIconaGPS(true);
		}
		aggiornaInterfaccia();
		checkBattery();
	}

	public void onTermina(View view) {
        mostraIconaGPS(false);
        HMPSensori.get(this).trkTermina();
		aggiornaInterfaccia();
	}

	public void onCoordGeo(View view){
		tipoCoordinate = COORD_GEO;
		aggiornaInterfaccia();
		aggiornaDati();
	}

	public void onCoordUtm(View view){
		tipoCoordinate = COORD_UTM;
		aggiornaInterfaccia();
		aggiornaDati();
	}

	public void onMappa(View view){
		this.finish();
	}

	@Override
	public void updatePosition() {
		super.updatePosition();
		aggiornaDati();
	}

	@Override
    public void saveTrack(){
		super.saveTrack();

		// Chiudi la traccia e aprila
		int dbid = HMPJniInterface.GPSTracciaClose();
		if (dbid>=0) {
			Intent intent = new Intent(this, HMPTrkRteActivity.class);
			intent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_OBJ_IDDB, dbid);
			intent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_DESTROY_ON_CANCEL, true);
			startActivity(intent);
		}
    }
}
