/*
 * Builds the settings list from the native config parameters, inserting a section header each time
 * the category name changes, and wraps each parameter in an item type chosen by its kind. On
 * resume the activity closes itself when HMPMainActivity.isResumeMain returns true.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import it.gm.common.CSTStorage;

import java.util.ArrayList;

public class HMPConfigActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_config_activity);

		ListView lvConfig= (ListView)findViewById(R.id.listViewConfig);
		ArrayList<JTHMP_SP_ConfigParameter> glPro = HMPJniInterface.GetConfigParameters();
		ArrayList<HMPConfigItem> homogeneizedArray = new ArrayList<HMPConfigItem>();
		String nomeCategoria= "";
		
		for( int i = 0; i < glPro.size(); i++)
		{
			JTHMP_SP_ConfigParameter itm = glPro.get(i);
			// A header is added at each change of category, so parameters must arrive grouped by
			// category; for example, categories A, B, A give three headers.
			if( !nomeCategoria.equals(itm.nomeCategoria))
			{
				nomeCategoria = itm.nomeCategoria;
				homogeneizedArray.add(new HMPConfigItemSection(nomeCategoria));
			}
			// The SD-card parameter is shown only when a removable storage volume exists; all
			// other parameters always pass this check.
			if( !itm.codProprieta.equals(HMPJniInterface.HMP_SP_CPS_SDCARD) || CSTStorage.getExternalStorage() != null )
			{
				switch (itm.tipoProprieta)
				{
					// Switches and checks both show as checkboxes; unknown types are skipped.
					case HMPJniInterface.HMP_SP_CPTIPO_SWITCH:
						homogeneizedArray.add(new HMPConfigItemCheck(itm));
						break;
					case HMPJniInterface.HMP_SP_CPTIPO_CHECK:
						homogeneizedArray.add(new HMPConfigItemCheck(itm));
						break;
					case HMPJniInterface.HMP_SP_CPTIPO_STRING:
						homogeneizedArray.add(new HMPConfigItemString(itm));
						break;
					case HMPJniInterface.HMP_SP_CPTIPO_BTN:
						homogeneizedArray.add(new HMPConfigItemBtn(itm));
						break;
				}
			}
		}

		HMPConfigAdapter cs = new HMPConfigAdapter(this, homogeneizedArray);
		lvConfig.setAdapter(cs);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if( HMPMainActivity.isResumeMain() )
			finish();
	}
}
