/*
 * Shows each track record as a row with its name and a checkbox for its loaded state. Tapping the
 * row opens HMPTrkRteActivity for tr_IdDb. Tapping the checkbox calls check, which asks the native
 * layer to load or unload the track and then realigns the box with the record.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.Trace;

public class HMPViewListTracceAdapter extends ArrayAdapter<JTHMP_SP_RecTrkRte> {

	private LayoutInflater vi;
	private JCHMP_SP_TrkRteArray items;

	public HMPViewListTracceAdapter(Context context, JCHMP_SP_TrkRteArray arr) {
		super(context, 0, arr);
		items = arr;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View myView;
		final JTHMP_SP_RecTrkRte item = items.get(position);
		if (item != null) {
			convertView = vi.inflate(R.layout.hmp_list_trk_cel, null);
			TextView tv = (TextView) convertView.findViewById(R.id.trk_nome);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.trk_check);
			if (tv != null)
				tv.setText(item.tr_Nome);
			if (cb != null)
				cb.setChecked(item.isCaricata());
			myView = convertView;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(myView.getContext(), HMPTrkRteActivity.class);
					i.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_OBJ_IDDB, item.tr_IdDb);
					myView.getContext().startActivity(i);
				}
			});
			// cb is used without a null check, so the row layout must contain trk_check.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// carico o scarico la traccia secondo il nuovo stato della checkbox
					if (check(item, cb.isChecked())) {
						// allineo la checkbox allo stato effettivo del record
						cb.setChecked(item.isCaricata());
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Example: when the user unchecks a loaded record, nc is false, so
	 * TrkRteCaricaScarica(tr_IdDb, 0) runs, and tr_Caricata becomes 0 only if that call returns
	 * true. The method returns true whenever nc differs from the record's state, even if the
	 * native call fails, and the caller then resets the box from isCaricata().
	 */
	boolean check(JTHMP_SP_RecTrkRte r, boolean nc) {
		if (nc != r.isCaricata()) {
			Trace.d("CST", "traccia: " + r.tr_Nome + (r.isCaricata() ? "Scarica" : "Carica"));
			if (r.isCaricata()) {
				if (HMPJniInterface.TrkRteCaricaScarica(r.tr_IdDb, 0))
					r.tr_Caricata = 0;
			} else {
				if (HMPJniInterface.TrkRteCaricaScarica(r.tr_IdDb, 1))
					r.tr_Caricata = 1;
			}
			return true;
		}
		return false;
	}
}
