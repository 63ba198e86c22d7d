/*
 * Builds a settings row with a title and a checkbox that mirrors the parameter's integer flag.
 * Each click writes the new state straight back to the parameter. For the storage code, a dialog
 * then warns that a restart is needed: Ok closes the app through the main activity, and No just
 * dismisses.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.Trace;

public class HMPConfigItemCheck extends HMPConfigItem {
	HMPConfigItemCheck(JTHMP_SP_ConfigParameter t) {
		param = t;
		titolo = t.nomeProprieta;
	}
	public View CreateView(LayoutInflater vi) {
		View ll = vi.inflate(R.layout.hmp_config_cellcheck, null);
		TextView txtTitle = (TextView)ll.findViewById(R.id.config_item_title);
		CheckBox cchk = (CheckBox)ll.findViewById(R.id.config_item_check);
		if (txtTitle != null) {
			txtTitle.setText(getTitle(ll.getContext()));
		}
		if (cchk != null) {
			// The initial state comes from isChecked, so any positive integer shows as ticked.
			cchk.setChecked(isChecked());
		}
		cchk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cbox = (CheckBox)v;
				// The state is saved before the dialog appears, so choosing No still keeps the
				// change.
				setChecked(cbox.isChecked());
				Trace.d("CST", "check: " + getCodProp() + " "  + (cbox.isChecked() ? "S" : "N") );
				if (getCodProp().equals(HMPJniInterface.HMP_SP_CPS_SDCARD)) {
					String sMsg = v.getResources().getString(R.string.msg_modifica_richiede_riavvio);
					AlertDialog.Builder dia  = new AlertDialog.Builder(v.getContext())
			        .setTitle(R.string.attenzione)
			        .setMessage(sMsg);
					// The value is fixed at true, so Ok always closes the app and the No button is
					// always added.
					final boolean bRiavviabile = true;
					AlertDialog aler = dia.create();
					aler.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (bRiavviabile) {
								HMPMainActivity.chiudiAppDaAltreActivity();
							}
						}
					});
					if (bRiavviabile) {
						aler.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}
					aler.show();
				}
			}
		});
		return ll;
	}
}
