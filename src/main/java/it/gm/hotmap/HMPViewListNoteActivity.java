/*
 * Shows the recorded annotations in a list. On each resume it fetches them from the native layer
 * through HMPJniInterface and wraps them in an HMPViewListNoteAdapter, whose rows open the single
 * note.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

public class HMPViewListNoteActivity extends Activity {

	ListView listNote = null;

	static void presentActivity(Context context) {
		context.startActivity(new Intent(context, HMPViewListNoteActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_list_note_activity);
		listNote = (ListView) findViewById(R.id.listNote);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hmplist_files, menu);
		return true;
	}

        protected void onResume() {
        	super.onResume();
        	// When HMPMainActivity.isResumeMain() is true, the screen closes before any refresh,
        	// so the list is not rebuilt.
        	if (HMPMainActivity.isResumeMain()) {
        		finish();
        		return;
        	}
		aggiornaElenco();
		aggiornaInterfaccia();
	}

        protected void aggiornaElenco() {
		JCHMP_SP_AnnotazioniArray arr = HMPJniInterface.AnnotazioniGetRegistrazioni();
		// On null, the list keeps whatever adapter it had before.
		if (arr == null)
			return;
		HMPViewListNoteAdapter ad = new HMPViewListNoteAdapter(this, arr);
		listNote.setAdapter(ad);
        }

        void aggiornaInterfaccia() {
	}
}
