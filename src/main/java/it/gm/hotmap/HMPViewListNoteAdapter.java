/*
 * Turns each annotation record into a row showing its an_Titolo; tapping a row starts
 * HMPNoteActivity with the record's an_Id as the note to open.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HMPViewListNoteAdapter extends ArrayAdapter<JTHMP_SP_RecAnnotazioni> {

	private LayoutInflater vi;
	private JCHMP_SP_AnnotazioniArray items;

	public HMPViewListNoteAdapter(Context context, JCHMP_SP_AnnotazioniArray arr) {
		// Resource id 0 is never used for inflation, because getView builds its own row from
		// hmp_list_note_cel.
		super(context, 0, arr);
		items = arr;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy of the row, so the click listener can reach its Context.
		final View myView;
		final JTHMP_SP_RecAnnotazioni item = items.get(position);
		if (item != null) {
			// A fresh row is inflated on every call, so a recycled convertView is replaced rather
			// than reused.
			convertView = vi.inflate(R.layout.hmp_list_note_cel, null);
			TextView tv = (TextView) convertView.findViewById(R.id.note_nome);
			if (tv != null) {
				tv.setText(item.an_Titolo);
			}
			myView = convertView;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(myView.getContext(), HMPNoteActivity.class);
					i.putExtra(HMPNoteActivity.INTENT_PARAMETER_IDOGGETTO, item.an_Id);
					myView.getContext().startActivity(i);
				}
			});
		}
		return convertView;
	}
}
