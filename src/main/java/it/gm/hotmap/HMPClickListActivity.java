/*
 * Lists the objects that the native layer reports as clicked, through an HMPOggettiTrovatiAdapter,
 * and keeps the live instance in a static field so other code can test whether the list is open.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;

public class HMPClickListActivity extends Activity
{
	ListView listView;
	HMPOggettiTrovatiAdapter adapter;
	/**
	 * onCreate sets this field and onDestroy clears it; IsOpen and getThis read it.
	 */
	static Activity _this= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_this= this;
		setContentView(R.layout.hmp_clicklist_activity);

		listView= (ListView)findViewById(R.id.listViewClicked);
		adapter= new HMPOggettiTrovatiAdapter(this, false);

		ArrayList<JTHMP_SP_OggettoTrovato> list= HMPJniInterface.GetTrovatiOCliccati(HMPJniInterface.HMP_OGGETTI_CLICCATI);
		// A null result leaves the adapter with no items set.
		if( list != null)
		{
			adapter.SetResult(list);
			listView.invalidate();
		}
		listView.setAdapter(adapter);
	}

	public static boolean IsOpen()
	{
		return (_this != null);
	}

	public static Activity getThis()
	{
		return _this;
	}

	@Override
	public void onDestroy()
	{
		_this= null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpclicklist, menu);
		return true;
	}
}
