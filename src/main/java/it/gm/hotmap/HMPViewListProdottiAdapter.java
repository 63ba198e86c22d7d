/*
 * Builds one row per in-app product from hmp_list_prodotti_cel, showing the name held in pia_Nome.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HMPViewListProdottiAdapter extends ArrayAdapter<JCHMP_SP_ProdottoInApp> {

	private LayoutInflater vi;
	private JCHMP_SP_ProdottiInAppArray items;

	public HMPViewListProdottiAdapter(Context context, JCHMP_SP_ProdottiInAppArray arr) {
		// Resource id 0 is not used, since getView inflates its own row layout.
		super(context, 0, arr);
		items = arr;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JCHMP_SP_ProdottoInApp item = items.get(position);
		// When the item at this position is null, convertView is returned as received.
		if (item != null) {
			// Each call inflates a new row instead of reusing convertView.
			convertView = vi.inflate(R.layout.hmp_list_prodotti_cel, null);
			TextView tv = (TextView) convertView.findViewById(R.id.prd_nome);
			if (tv != null) {
				tv.setText(item.pia_Nome);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		}
		return convertView;
	}
}
