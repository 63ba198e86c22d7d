/*
 * Lists the in-app products returned by HMPJniInterface.AcquistiInAppGetProdotti, showing each one
 * through HMPViewListProdottiAdapter.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

public class HMPViewListProdottiActivity extends Activity {

	static final String INTENT_PARAMETER_TRACCE = "TRK_TIPO";

	ListView listProdotti = null;

	static void presentActivity(Context context) {
		context.startActivity(new Intent(context, HMPViewListProdottiActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_list_prodotti_activity);
		listProdotti = (ListView) findViewById(R.id.prd_list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the options menu has no items.
		return true;
	}

        protected void onResume() {
        	super.onResume();
        	// The product list is fetched again and a new adapter is set on every resume; on null,
        	// the list keeps its previous adapter.
        	JCHMP_SP_ProdottiInAppArray arr = HMPJniInterface.AcquistiInAppGetProdotti();
        	if (arr == null)
                	return;
        	HMPViewListProdottiAdapter ad = new HMPViewListProdottiAdapter(this, arr);
        	listProdotti.setAdapter(ad);
        }
}
