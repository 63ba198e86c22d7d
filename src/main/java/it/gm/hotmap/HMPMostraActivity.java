package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

/**
 * Lists the "show" toggles reported by the native side, grouped into sections.
 */
public class HMPMostraActivity extends Activity
	{
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_mostra_activity);

		ListView lvMostra = (ListView) findViewById(R.id.listMostra);
		
		CHMPMostraMenu items = new CHMPMostraMenu();
		
		int nSezioni = HMPJniInterface.MostraGetNumSezioni();
		for (int nS = 0; nS < nSezioni; nS++)
			{
			int nRighe = HMPJniInterface.MostraGetNumMenuSezione(nS);
			// Row -1 asks for the section title. An empty title means the section has no header.
			String sTitoloSezione = HMPJniInterface.MostraGetMenuTitolo(nS, -1);	// in caso di vedere stringa vuota
			if (sTitoloSezione != null && sTitoloSezione.isEmpty() == false)	// visualizzo questo titolo di sezione solo se ha senso
				items.add(new THMPMostraMenu(sTitoloSezione, false, nS, -1));
			
			for (int nR = 0; nR < nRighe; nR++)
				{
				String sTitoloRiga = HMPJniInterface.MostraGetMenuTitolo(nS, nR);
				boolean bCheck = HMPJniInterface.MostraGetMenuCheck(nS, nR);
				// Each row stores its section and row index, so the adapter can write the toggle
				// back.
				items.add(new THMPMostraMenu(sTitoloRiga, bCheck, nS, nR));
				}
			}
		
		lvMostra.setAdapter(new HMPMostraAdapter(this, items));
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpmostra, menu);
		return true;
		}

	}
