/*
 * Adapts a list of settings rows for a list view. Each position's HMPConfigItem inflates a fresh
 * view through the inflater fetched once in the constructor, so recycled views are never reused.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class HMPConfigAdapter extends ArrayAdapter<HMPConfigItem> {
    private ArrayList<HMPConfigItem> items;
    private LayoutInflater vi;
    
    public HMPConfigAdapter(Context context, ArrayList<HMPConfigItem> items) {
		super(context, 0, items);
	    this.items = items;
	    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    /**
     * The item at the position builds its own row. convertView is returned unchanged only when
     * that entry is null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        HMPConfigItem i = items.get(position);
        if (i != null) {
        	return i.CreateView(vi);
        }
        return convertView;
    }
}
