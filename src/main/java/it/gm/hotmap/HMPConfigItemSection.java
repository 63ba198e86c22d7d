/*
 * A non-interactive header row. It stores only a resource name, resolves it to display text
 * through HMPUtility, and inflates the section layout.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.gm.common.HMPUtility;

public class HMPConfigItemSection extends HMPConfigItem {
	HMPConfigItemSection(String t) {
		isSection = true;
		titolo = t;
	}
	/**
	 * Overrides the base version because a section has no param; the stored title is the resource
	 * name.
	 */
	public String getTitle(Context ctx) {
		return HMPUtility.GetResourceStringOfName(ctx, titolo);
	}
	public View CreateView(LayoutInflater vi) {
		View ll = vi.inflate(R.layout.hmp_list_section, null);
		// Removing listeners and long-clickability stops the header from reacting to taps.
		ll.setOnClickListener(null);
		ll.setOnLongClickListener(null);
		ll.setLongClickable(false);
		TextView txtTitle = (TextView)ll.findViewById(R.id.list_section_title);
		if (txtTitle != null) {
			txtTitle.setText(getTitle(ll.getContext()));
		}

		return ll;
	}
}
