/*
 * Lists recorded or imported tracks, with two buttons to switch between them. The type to list
 * comes from the TRK_TIPO extra set by presentActivity and defaults to RT_TUTTE. Each switch or
 * resume refetches the records from the native layer and recolours the buttons so the one matching
 * the current type stands out.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class HMPViewListTracceActivity extends Activity {

	static final String INTENT_PARAMETER_TRACCE = "TRK_TIPO";

	Button btnTrkPersonali = null;
	Button btnTrkImportate = null;
	ListView listTrk = null;
	/**
	 * Type passed to TrkRteGetRegistrazioni; only onCreate and the two button handlers change it.
	 */
	int tipoPercorsiDaListare = JTHMP_SP_RecTrkRte.RT_TUTTE;

	static void presentActivity(Context context, int tipoPercorsi) {
		Intent i = new Intent(context, HMPViewListTracceActivity.class);
		i.putExtra(INTENT_PARAMETER_TRACCE, tipoPercorsi);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_list_trk_activity);
		btnTrkPersonali = (Button) findViewById(R.id.btnTrkPersonali);
		btnTrkImportate = (Button) findViewById(R.id.btnTrkImportate);
		listTrk = (ListView) findViewById(R.id.listTrk);
		tipoPercorsiDaListare = getIntent().getIntExtra(INTENT_PARAMETER_TRACCE, JTHMP_SP_RecTrkRte.RT_TUTTE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmplist_files, menu);
		return true;
	}

        protected void onResume() {
        	super.onResume();
        	// When HMPMainActivity.isResumeMain() is true, the screen closes at once and skips the
        	// refresh.
        	if (HMPMainActivity.isResumeMain()) {
        		finish();
        		return;
        	}
		aggiornaElenco();
		aggiornaInterfaccia();
	}

        void aggiornaInterfaccia() {
        	// Example: with RT_TRACCIA_REG the first button turns "#0090c0" and the second
        	// "#808080"; a type equal to neither constant leaves both grey.
        	btnTrkPersonali.setBackgroundColor(Color.parseColor(tipoPercorsiDaListare == JTHMP_SP_RecTrkRte.RT_TRACCIA_REG ? "#0090c0" : "#808080"));
		btnTrkImportate.setBackgroundColor(Color.parseColor(tipoPercorsiDaListare == JTHMP_SP_RecTrkRte.RT_TRACCIA_IMP ? "#0090c0" : "#808080"));
	}

        protected void aggiornaElenco() {
        	JCHMP_SP_TrkRteArray arr = HMPJniInterface.TrkRteGetRegistrazioni(tipoPercorsiDaListare);
        	if (arr != null) {
        		HMPViewListTracceAdapter ad = new HMPViewListTracceAdapter(this, arr);
        		listTrk.setAdapter(ad);
        	} else {
        		// A null result clears the list instead of leaving the previous type's rows
        		// visible.
        		listTrk.setAdapter(null);
                }
        }

	/**
	 * The type is set first, because both aggiornaElenco and aggiornaInterfaccia read
	 * tipoPercorsiDaListare.
	 */
	public void onTrkPersonali(View v) {
		tipoPercorsiDaListare = JTHMP_SP_RecTrkRte.RT_TRACCIA_REG;
		aggiornaElenco();
		aggiornaInterfaccia();
	}
	public void onTrkImportate(View v) {
		tipoPercorsiDaListare = JTHMP_SP_RecTrkRte.RT_TRACCIA_IMP;
		aggiornaElenco();
		aggiornaInterfaccia();
	}

}
