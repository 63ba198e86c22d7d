/*
 * Builds a settings row with a title and an image button. A click dispatches on the parameter's
 * property code: login opens the login activity, and the storage code opens the map archive view.
 * GPX export writes to the temporary folder, then offers save-as or warns. GPX import opens a file
 * picker titled with the app folder name, and the track and note codes open their archive lists.
 * An unmatched code does nothing.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.gm.common.Const;
import it.gm.common.Trace;
import it.gm.tm.TMLoginActivity;

public class HMPConfigItemBtn extends HMPConfigItem {
	HMPConfigItemBtn(JTHMP_SP_ConfigParameter t) {
		param = t;
		titolo = t.nomeProprieta;
	}
	public View CreateView(LayoutInflater vi) {
		// The HMP_SP_CPS_TRAILMAP_LOGIN branch is followed by an independent if, not an else-if,
		// so the codes are still matched one by one.
		View ll = vi.inflate(R.layout.hmp_config_cellbtn, null);
		TextView txtTitle = (TextView)ll.findViewById(R.id.config_item_title);
		ImageButton ibtn = (ImageButton)ll.findViewById(R.id.config_item_btn);
		if (txtTitle != null) {
			txtTitle.setText(getTitle(ll.getContext()));
		}
		// The code is read at click time from the wrapped parameter.
		ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sCodProp = getCodProp();
				Trace.d("CST", "btn: " + getCodProp());
				if (sCodProp.equals(HMPJniInterface.HMP_SP_CPS_TRAILMAP_LOGIN)) {
					Intent intent = new Intent(v.getContext(), TMLoginActivity.class);
					v.getContext().startActivity(intent);
				}
				if (getCodProp().equals(HMPJniInterface.HMP_SP_CPS_SDCARD)) {
					HMPArchivioMappeActivity.presentView(v.getContext()); 
				}
				else if (sCodProp.equals(HMPJniInterface.HMP_SP_CPS_GPX_EXP)) {
					// The temporary folder is selected by passing the ordinal of the pathTemporary
					// enum to the native interface.
					String acPath = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemporary.ordinal());
					// Exports every track and note to that folder and returns the output file
					// name.
					String sFileOut = HMPJniInterface.EsportaGPX(HMPJniInterface.GPX_ARC_TOTALE, 0, acPath);
					// A null name means nothing was exported, so an alert with a do-nothing OK
					// button is shown instead of save-as.
					if (sFileOut != null) {
						HMPListFilesActivity.presentActivitySaveAs(v.getContext(), sFileOut, acPath);						
					} else {
						new AlertDialog.Builder(v.getContext())
					       .setTitle(R.string.attenzione)
					       .setMessage("Nessuna traccia o annotazione da esportare")
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
							    	; // do nothing
							   }
								   })
						.show()
					;
					}
				} else if (sCodProp.equals(HMPJniInterface.HMP_SP_CPS_GPX_IMP)) {
					// mostro la cartella
					String sTitle = v.getResources().getString(R.string.msg_mostra_contenuto_documenti) + "\n" + Const.getAppFolderName();
					HMPListFilesActivity.presentActivityOpenAs(v.getContext(), sTitle, "GPX", null, null);
				} else if (sCodProp.equals(HMPJniInterface.HMP_SP_CPS_ARC_TRK)) {
					// Opens the list filtered to recorded tracks.
					HMPViewListTracceActivity.presentActivity(v.getContext(), JTHMP_SP_RecTrkRte.RT_TRACCIA_REG);					
				} else if (sCodProp.equals(HMPJniInterface.HMP_SP_CPS_ARC_NOTE)) {
					HMPViewListNoteActivity.presentActivity(v.getContext());
				}
			}
		});
		return ll;
	}
}
