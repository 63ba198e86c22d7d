/*
 * Base map screen of the app: onCreate binds the map surface, the toolbar buttons and the slide-up
 * menu, and the lifecycle methods pause and resume map rendering, native map visibility and the
 * GPS and compass displays around each visit. Static fields let other screens reach the live
 * instance through Get, bring it back to the front or close the app through a CLEAR_TOP intent,
 * and ask whether it is visible. Button and menu handlers forward to the native interface or the
 * HMPSensori singleton and then call aggiornaInterfaccia, which redraws the toolbar from the
 * current state. Text to speech is created only after an engine data check passes, and is then
 * used to announce targets that come near or are reached.
 */
package it.gm.hotmap;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.util.Locale;

public abstract class HMPMainActivity extends HMPActivity
											implements TextToSpeech.OnInitListener
	{
	/**
	 * Request code for the TTS data check; onActivityResult matches on it to tell that result
	 * apart from any other.
	 */
	int TTS_DATA_CHECK_CODE = 0;
	
	/**
	 * Stays 1.0f until setDisplayDensity is called from elsewhere; getDisplayDensity hands back
	 * whatever was set last.
	 */
	private static float			displayDensity				= 1.0f;
	/**
	 * These three Y positions are the ones the views have while the main menu is shown; 0.0f means
	 * they have not been recorded yet, and mostraMenu records them on the first hide.
	 */
	static float					posYBtnMainMenuQuandoMainMenuVisibile;
	static float					posYCoordinateQuandoMainMenuVisibile;	
	static float					posYScalaQuandoMainMenuVisibile;	
	
	private HMPSurfaceView 			mGLSurfaceView;
	/**
	 * Set in onCreate and cleared in onDestroy; the static helpers chiudiAppDaAltreActivity and
	 * checkAvvicinamenti dereference it, so they rely on the main activity still existing.
	 */
	private static HMPMainActivity	_this; 

	/**
	 * Static so it outlives a single instance; it stays null until the data check passes, and
	 * CheckIfTTSInstalled uses null to decide whether to run the check.
	 */
	private static TextToSpeech		tts = null;
	
	// Main Activity
	static Class<?> mainActivityClass;	// class di partenza dell'application

	static void setMainActivityClass(Class<?> cls)
		{
		mainActivityClass = cls;
		}
	
	/**
	 * Static flags set from other screens: resumeMainActivity is cleared on every onResume, and
	 * exitApp makes the next onResume finish this activity.
	 */
	private static boolean resumeMainActivity			= false;
	private static boolean gpsCentratoQuandoInPrimoPiano= false;
	private static boolean exitApp						= false;
	
	public static Class<?> GetMainActivityClass()		{return mainActivityClass; }
	
	public static HMPMainActivity Get()					{return _this;  }

	public static void resumeMain()						{ resumeMainActivity = true; }
	public static void resumeMainAndExit()				{ resumeMainActivity = true; exitApp = true; }
	public static boolean isResumeMain()				{ return resumeMainActivity; }

	private static boolean activityVisible				= false;
	
	public static boolean isActivityVisible()			{return activityVisible;	}
	
	protected int getLayout()							{ return R.layout.hmp_activity_main; }
	
	/**
	 * Starts as not initialised, so an onResume that runs before onCreate has bound the views
	 * returns before touching them.
	 */
	public HMPMainActivity()							{ bActivityInizializzata = false; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		_this = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(getLayout());
		
		// The casts expect the layout from getLayout to contain these ids with these view types; a
		// subclass overriding getLayout must supply all of them.
		mGLSurfaceView = (HMPSurfaceView ) findViewById(R.id.glsurfaceview);
		btnGps = (ImageButton) findViewById(R.id.btn_gps);
		btnGpsCentrato = (ImageButton) findViewById(R.id.btn_centra);
		btnTracciamento = (ImageButton) findViewById(R.id.btn_logtrk);
		btnBussola = (ImageButton) findViewById(R.id.btn_bussola);
		btnWebApp = (ImageButton) findViewById(R.id.btn_guida);
		btnMainMenu = (ImageButton) findViewById(R.id.btn_MainMenu);
		
		btnGuideDisp = (ImageButton) findViewById(R.id.btn_guidedisp);
		txGuideDispMsg = (TextView) findViewById(R.id.msg_guidedisp);
		txGuideDispCount = (TextView) findViewById(R.id.count_guidedisp);
		
		btnSelezione = (ImageButton) findViewById(R.id.btn_selezione);
		txCoordinate = (TextView) findViewById(R.id.tx_coordinate);
		areaScala = (HMPViewScala ) findViewById(R.id.areaScala);
		areaBussola = (HMPViewBussola ) findViewById(R.id.areaBussola);		
		
		main_Menu= (LinearLayout) findViewById(R.id.MainMenuContainer);
		
		
		// inizializzo
		HMPSensori.get(this);	// per creare l'interfaccia
		// Set only after every view is bound, so onResume's interface refresh never runs on null
		// buttons.
		bActivityInizializzata = true;
		}
	
	/**
	 * Sets exitApp and restarts the main activity class with FLAG_ACTIVITY_CLEAR_TOP, which
	 * finishes the activities stacked above it; the main activity's onResume then sees exitApp and
	 * finishes too.
	 */
	static void chiudiAppDaAltreActivity()
		{
		// chiudo tutte le activity di HMP e faccio il resume di MainActivity
		// e ricompare La Main che li era l'applicazione stessa
		// pertanto la MainActivity fa la finish ed esce dall'applicazione
		
		exitApp = true;
        
		// Create an Intent to start the first Activity
        Intent i = new Intent(Get(), GetMainActivityClass());

        // Clear all Activities before the first Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Get().startActivity(i);
		}
    
    @Override
    public void onDestroy()
    	{
		Trace.d("Destroy Main");
		// Both sensor displays are hidden before the instance is released, so the sensors stop
		// updating views that belong to a destroyed activity.
		HMPSensori.get(this).viewGpsHide();
		HMPSensori.get(this).viewBussolaHide();
		
		// Stop and shut the engine down and null the static, so a later instance runs the data
		// check again and builds a fresh engine.
		if (tts != null)
			{
			tts.stop();
			tts.shutdown();
			tts = null;
			}
    	
    	_this = null;
		Trace.d("Destroy Main.");
    	
        super.onDestroy();
    	}


    @Override
    protected void onPause()
    	{
        super.onPause();
        
        // Cleared first so viewAggiorna stops redrawing while the activity is in the background.
        activityVisible = false;
        
        // The following call pauses the rendering thread.
        // If your OpenGL application is memory intensive,
        // you should consider de-allocating objects that
        // consume significant memory here.
        if (mGLSurfaceView != null)
        	mGLSurfaceView.onPause();
        
        // Tells the native map side that the map is off screen; onResume sets it back to true.
        HMPJniInterface.SetMappaVisibile(false);
        
		// tolgo il gps mi verrà comunicato il cambio di posizione
		HMPSensori.get(this).viewGpsHide();
		HMPSensori.get(this).viewBussolaHide();

		// Remembers whether GPS centering was on and turns it off while in the background;
		// onResume turns it back on only if it is still off at that point.
		gpsCentratoQuandoInPrimoPiano = false;
		if (HMPSensori.get(this).isGpsCentrato())
			{
			gpsCentratoQuandoInPrimoPiano = true;
			HMPSensori.get(this).toogleGpsCentrato();
			}
        }

    @Override
    protected void onResume()
    	{
        super.onResume();
        
        activityVisible = true;
        
        // Any pending request to return to the main screen has been served once this activity is
        // in front again.
        resumeMainActivity = false;
        if (exitApp)
        	{
        	// Cleared once served, so a later launch opens the map again.
        	exitApp = false;
        	finish();
        	}
        
        // Returns before the surface, sensors or views are used if onCreate did not finish binding
        // them.
        if (bActivityInizializzata == false)
        	return;
        
        if (bOpenPrimaVolta)
        	{
        	bOpenPrimaVolta = false;

        	if (Const.isDebug())
	        	{
	        	}
        	}
		
		// activity visible to user
        
        // The following call resumes a paused rendering thread.
        // If you de-allocated graphic objects for onPause()
        // this is a good place to re-allocate them.
        if (mGLSurfaceView != null) 
        	mGLSurfaceView.onResume();

        HMPJniInterface.SetMappaVisibile(true);

        // Restores the centering that onPause switched off; the isGpsCentrato check keeps the
        // toggle from turning it off again if it is already on.
        if (gpsCentratoQuandoInPrimoPiano && HMPSensori.get(this).isGpsCentrato() == false)
        	HMPSensori.get(this).toogleGpsCentrato();

        aggiornaInterfaccia();
        
		// The GPS display is shown again after the refresh; onPause hid it.
		HMPSensori.get(this).viewGpsShow(this);

        controlliPeriodici();
        
        // The speech engine is only set up when the GPS announcement setting is on.
        if (HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_GPS_SEGNALA))
        	CheckIfTTSInstalled();
        
        }	// onResume()

	@Override
	public void onBackPressed()
		{
		// Back goes through this override without calling super, so it does not close the screen;
		// it only reopens the web guide when a web app is active.
		if (HMPViewWebAppActivity.IsWebApp())
			btnWebAppTap(null);
		}

	public static void setDisplayDensity(float density)	{displayDensity = density;}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
		{
		// The hardware menu key toggles the slide-up menu instead of an options menu; if that
		// throws, the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			{
		    try
	    		{
				Trace.d("Mostra menu: " + !main_Menu.isShown());
				mostraMenu(!main_Menu.isShown());
				// true if the event was handled, false otherwise.
				return true;
	    		}
		    catch(Exception e)
			    {
				Trace.e(e.toString());
			    e.printStackTrace();
			    }
			}
			
		return super.onKeyDown(keyCode, msg);
		}
	
	/**
	 * Does nothing when the menu is already in the requested state. Hiding moves the menu button,
	 * coordinates and scale down by the menu height, and showing puts them back at the recorded Y
	 * positions. Example: button at Y 800 with a menu 200 tall; the first hide records 800 and
	 * moves it to 1000, and the next show sets it to 800 again.
	 */
	public void mostraMenu(boolean bShow)
		{
		if (bShow != main_Menu.isShown())
			{
			if (bShow)
				{
		        main_Menu.startAnimation(
                		AnimationUtils.loadAnimation(this, R.anim.slide_up));
        		main_Menu.setVisibility(View.VISIBLE);
        		btnMainMenu.setY(posYBtnMainMenuQuandoMainMenuVisibile);
        		txCoordinate.setY(posYCoordinateQuandoMainMenuVisibile);
        		areaScala.setY(posYScalaQuandoMainMenuVisibile);
				}
			else
				{
		        main_Menu.startAnimation(
		        		AnimationUtils.loadAnimation(this, R.anim.slide_down));
                main_Menu.setVisibility(View.INVISIBLE);
				// 0.0f is the not-yet-recorded mark, so the positions are captured on the first
				// hide only, while the views still sit above the visible menu.
				if (posYBtnMainMenuQuandoMainMenuVisibile == 0.0f)
					{// memorizzo
					posYBtnMainMenuQuandoMainMenuVisibile = btnMainMenu.getY();
					posYCoordinateQuandoMainMenuVisibile = txCoordinate.getY();
					posYScalaQuandoMainMenuVisibile = areaScala.getY();
					}
				btnMainMenu.setY(btnMainMenu.getY() + main_Menu.getHeight());
				txCoordinate.setY(txCoordinate.getY() + main_Menu.getHeight());
				areaScala.setY(areaScala.getY() + main_Menu.getHeight());
				}
			// The arrow shows which way the next tap will move the menu.
			btnMainMenu.setBackgroundResource(bShow ? R.drawable.arrow_down : R.drawable.arrow_up);
			}
		}
	
	/**
	 * Hook called at the end of every full onResume; this base version does nothing and returns
	 * false.
	 */
	protected boolean controlliPeriodici()
	{
		return false;
        }
	
	public static float getDisplayDensity()	{return displayDensity;}
	
	/**
	 * Returns 0 here; a subclass can override it to supply a logo resource.
	 */
	protected int getResourceLogo()				{ return 0; }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
		{
		// Returning false means no options menu is shown; the menu key is handled in onKeyDown
		// instead.
		return false;
		}
	
	public void onMainMenu(View view)
		{
		mostraMenu(!main_Menu.isShown());
		}
	
	public void onMenuConfig(View view)
		{
		startActivity(new Intent(this, HMPConfigActivity.class));
		}
	public void onMenuAnnotazioni(View view)
		{
		startActivity(new Intent(this, HMPNoteActivity.class));
		}
	
	public void onMenuMostra(View view)
		{
		startActivity(new Intent(this, HMPMostraActivity.class));
		}

	public void onMenuMostraDaVedere(View view)
	{
	if (HMPViewWebAppActivity.IsWebApp())
		{
		// A null start page means nothing is opened; otherwise the command below is appended to
		// the page path.
		String sPath = HMPViewWebAppActivity.getPathPageStart();
		if (sPath == null)
			return;
		HMPMostraHtmlActivity.mostra(this, sPath + comandoMostraDaVedere);
		}
	}
	protected final String comandoMostraDaVedere = "$guida$page,cod=mostra_daved";

	public void onMenuMostraServizi(View view)
	{
	if (HMPViewWebAppActivity.IsWebApp())
		{
		String sPath = HMPViewWebAppActivity.getPathPageStart();
		if (sPath == null)
			return;
		HMPMostraHtmlActivity.mostra(this, sPath + comandoMostraServizi);
		}
	}	
	protected final String comandoMostraServizi = "$guida$page,cod=mostra_servizi";
	
	public void onMenuSincronizza(View view)
		{
		}
	
	public void onMenuCerca(View view)
		{
		startActivity(new Intent(this, HMPSearchActivity.class));
		}
	
	void viewAggiorna()
		{
		// Redraws only while the activity is visible and the surface exists, so native calls made
		// from the background do not trigger rendering.
		if (isActivityVisible() && mGLSurfaceView != null)
			mGLSurfaceView.aggiorna();
		}
	
	@Override
	public void updatePosition()				
		{// in lettura del GPS
		// Each GPS reading passes to the base class first, then redraws the map so the new
		// position appears.
		super.updatePosition();
		viewAggiorna();
		}
	
	
	boolean bActivityInizializzata = false;
	
	ImageButton btnGps = null;
	ImageButton btnGpsCentrato = null;
	protected ImageButton btnTracciamento = null;
	ImageButton btnWebApp = null;
	ImageButton btnBussola = null;
	ImageButton btnSelezione = null;
	ImageButton btnGuideDisp = null;
	ImageButton btnMainMenu = null;
	TextView txCoordinate = null;
	HMPViewScala areaScala = null;
	HMPViewBussola areaBussola = null;
	
	TextView txGuideDispMsg = null;
	TextView txGuideDispCount = null;
	
	LinearLayout main_Menu = null;
	
	boolean bOpenPrimaVolta = true;
	
	public void aggiornaInterfaccia()
		{
		// All sensor states are read up front, and each button is then set from them, so any
		// handler can call this after changing state.
		boolean bGPSAttivo = HMPSensori.get(this).isGpsAttivo();
		boolean bGPSCentrato = HMPSensori.get(this).isGpsCentrato();
		boolean bTrackingAttivo = HMPSensori.get(this).isTracciamentoAttivo();
		boolean bTracingInCorso = HMPSensori.get(this).isTracciamentoInCorso();
		boolean bBussolaDisponibile = HMPSensori.get(this).isBussolaDisponibile();
		boolean bHasBussola = HMPSensori.get(this).isBussolaAttiva();
		
		btnGps.setBackgroundResource(bGPSAttivo ? R.drawable.btn_gps : R.drawable.btn_gps_spento);
		btnGpsCentrato.setBackgroundResource(bGPSCentrato ? R.drawable.btn_gps_centrato : R.drawable.btn_gps_centrato_spento);
		
		// The centering button only makes sense with GPS on, so it is hidden otherwise.
		btnGpsCentrato.setVisibility(bGPSAttivo ? View.VISIBLE : View.INVISIBLE);

		btnTracciamento.setVisibility(bTrackingAttivo ? View.VISIBLE : View.INVISIBLE);
		btnTracciamento.setBackgroundResource(bTracingInCorso ? R.drawable.trk_info_rec : R.drawable.trk_info_pausa);
		
		// The selection button follows whether the native side still holds a selected object.
		btnSelezione.setVisibility(selezioneIsPresente() ? View.VISIBLE : View.INVISIBLE);
		
		btnWebApp.setVisibility(HMPViewWebAppActivity.IsWebApp() ? View.VISIBLE : View.INVISIBLE);

		btnBussola.setVisibility(bBussolaDisponibile ? View.VISIBLE : View.INVISIBLE);
		btnBussola.setBackgroundResource(bHasBussola ? R.drawable.btn_bussola : R.drawable.btn_bussola_spento);
		areaBussola.setVisibility(bHasBussola ? View.VISIBLE : View.INVISIBLE);
		
		if (HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_COORDINATE_ON))
			{
			// Shows the screen-center point with y as the N value and x as the E value.
			JTHMP_GeoPoint geoPoint = HMPJniInterface.GetCentroVideo(); 
			txCoordinate.setText("  " + HMPUtility.formatGeoCoord(geoPoint.y) + " N - "
					 			+ HMPUtility.formatGeoCoord(geoPoint.x) + " E");
			txCoordinate.setVisibility(View.VISIBLE);
			}
		else
			txCoordinate.setVisibility(View.INVISIBLE);
		
		areaScala.setVisibility(HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SCALA_ON) ? View.VISIBLE : View.INVISIBLE);
		}
	
	boolean selezioneIsPresente()
		{
		return HMPJniInterface.IsOggettoSelezionato();
		}

	boolean selezioneIsVisibile()
		{
		return HMPJniInterface.IsOggettoSelezionatoVisibile();
		}

	void rimuoviSelezione()
		{
		HMPJniInterface.OggettoSelezionatoReset();
		viewAggiorna();
		}
	
	void mostraSelezione()
		{
		HMPJniInterface.MostraOggettoSelezionato();
		viewAggiorna();
		}
	
	public void btnSelezioneTap(View view)
		{
		// A visible selection is cleared and its button hidden; otherwise the selected object is
		// brought into view.
		if (selezioneIsVisibile())
			{
			rimuoviSelezione();
			btnSelezione.setVisibility(View.INVISIBLE);
			}
		else
			mostraSelezione();
		aggiornaInterfaccia();
		}
	
	public void btnGpsTap(View view)
		{
		startActivity(new Intent(this, HMPViewGpsActivity.class));
		}
	public void btnGpsCentraTap(View view)
		{
		HMPSensori.get(this).toogleGpsCentrato();
		aggiornaInterfaccia();
		}

	public void btnBussolaTap(View view)
		{
		if (areaBussola != null)
			{
			if (HMPSensori.get(this).isBussolaAttiva())
				HMPSensori.get(this).viewBussolaHide();
			else
				HMPSensori.get(this).viewBussolaShow(areaBussola);
			
			// The view is attached or detached first, and then the compass sensor is started or
			// stopped.
			HMPSensori.get(this).bussolaStartStop();
	        
			aggiornaInterfaccia();
			}
		}
	

	public void btnWebAppTap(View view)
		{
		if (HMPViewWebAppActivity.IsWebApp())
			{
			HMPViewWebAppActivity.mostra(this);
			// Tells the native side that the guide was opened after the guide screen has been
			// started.
			HMPJniInterface.WebAppGuidaAperta();
			}
		}
	
	public void btnZoomPiuTap(View view)
		{
		// Passes 0 from this button and 1 from the zoom-out button; the map and the scale bar are
		// both refreshed afterwards.
		HMPJniInterface.ZomPiuOMeno(0);
		viewAggiorna();
		HMPViewScala.aggiorna();
		}
	
	public void btnZoomMenoTap(View view)
		{
		HMPJniInterface.ZomPiuOMeno(1);
		viewAggiorna();
		HMPViewScala.aggiorna();
		}

	public void btnGuideDispTap(View view)
		{
		if (btnGuideDisp != null)
			{
			// An empty result opens no alert; otherwise the text lists the data available in the
			// area.
			String sGuideInZona = HMPJniInterface.WebAppGuidaGetGuideDisponibiliInZona();
			if (sGuideInZona.isEmpty() == false)
				HMPUtility.Alert(this, "Dati disponibili in zona", sGuideInZona);
			}
		}
	
	Animation	animFadeInOut = null;
	
	/**
	 * Called when a touch ends, to show or hide the guides button for the current area.
	 */
	public void toccoTerminato()
		{
		if (btnGuideDisp != null)
			{
			if (HMPJniInterface.WebAppGuidaIsGuideDisponibiliInZona())
				{
				btnGuideDisp.setVisibility(View.VISIBLE);

				if (txGuideDispMsg != null)
					{
					// il messaggio animato viene mostrato solo la prima volta
					if (animFadeInOut == null)
						{
						// animFadeInOut stays non-null after this, so the fading message plays
						// only once per activity instance.
						animFadeInOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_inout);

						txGuideDispMsg.setVisibility(View.VISIBLE);
						txGuideDispMsg.startAnimation(animFadeInOut);
						}
					}

				// The count badge appears only for more than one guide: 3 shows "3", while 1 hides
				// the badge because the button alone stands for it.
				int num = HMPJniInterface.WebAppGuidaGetGuideDisponibiliInZonaNum();
				if (num > 1)
					{
					txGuideDispCount.setVisibility(View.VISIBLE);
					txGuideDispCount.setText("" + num);
					}
				else
					txGuideDispCount.setVisibility(View.INVISIBLE);
				}
			else
				{
				btnGuideDisp.setVisibility(View.INVISIBLE);
				txGuideDispCount.setVisibility(View.INVISIBLE);
				}
			}
		}
	
	
	//Checks whether Text To Speech data is installed
	void CheckIfTTSInstalled()
    	{
	    // Once an engine exists no new check is started, so repeated resumes do not reopen the
	    // check screen.
	    if (tts == null)
	    	{
	        Intent ttsIntent = new Intent();
	        ttsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	        startActivityForResult(ttsIntent, TTS_DATA_CHECK_CODE);
	    	}
    	}
	
	//Callback for the CheckIfTTSInstalled function
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    	{
    	// On pass the engine is created with this activity as its init listener; otherwise the
    	// platform screen for installing voice data is started, and the check runs again on the
    	// next resume while tts is still null.
    	if (requestCode == TTS_DATA_CHECK_CODE)
    		{
    		Trace.d("TTS Check: " + requestCode);
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
	        	{// success, create the TTS instance
	        	tts = new TextToSpeech(this, this);
	        	Trace.d("TTS Creato");
	        	}
	        else
		        {// missing data, install it
		        Intent installIntent = new Intent();
		        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		        startActivity(installIntent);
		        }
    		}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	}

	
	// Callback for TTS
	// implementazione interface OnInitListener	
	@Override
    public void onInit(int status)
		{
		
		if (status == TextToSpeech.SUCCESS)
			{
            // Announcements use Italian; missing or unsupported language data is only logged.
            int result = tts.setLanguage(Locale.ITALIAN);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
            	Trace.e("TTS", "This Language is not supported");
            else
            	if (Const.isDebug())
            		speakOut("TextToSpeech Attivato");
			}
		else
			Trace.e("TTS", "Initilization Failed!");
		}
	
	//text to speak
	private static void speakOut(String text)	
    	{
        // QUEUE_FLUSH drops whatever is being spoken, so the newest message replaces the previous
        // one.
        if (tts != null)
        	tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    	}
	
	/**
	 * Asks the native side whether a GPS target has come near or been reached, filling target; a
	 * non-empty native message is spoken as it is.
	 */
	static void checkAvvicinamenti()
		{
		JTHMP_SP_Target target = new JTHMP_SP_Target(); 
		if (HMPJniInterface.GPSIsTargetRaggiunto(target))
			{
			String sMsg = target.tg_Msg;
			// With no native message the text comes from the target type: tg_Tipo is used as an
			// index into THMP_TARGET_TIPO, and any type other than the two handled keeps the
			// generic text.
			if (sMsg.length() == 0)
				{
				sMsg = "Tipo target sconosciuto";
				switch (THMP_TARGET_TIPO.values()[target.tg_Tipo])
					{
				case targetVicino:
					sMsg = _this.getResources().getString(R.string.msg_obiettivo_vicino);
					break;

				case targetRaggiunto:
					sMsg = _this.getResources().getString(R.string.msg_obiettivo_raggiunto);
					break;
					}
				
				// The chosen text is used as a format pattern with the target object name as its
				// only argument.
				sMsg = String.format(sMsg, target.tg_NomeOggetto);
				}

			HMPMainActivity.speakOut(sMsg);
			Trace.d("PARLATO: " + sMsg);
			}
		}
	
	}
