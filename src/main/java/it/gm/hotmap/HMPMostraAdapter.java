/*
 * Fills the display list from CHMPMostraMenu entries: items with a negative row are drawn as
 * section titles, and the rest as a title plus a checkbox. Both a tap on the row and a tap on the
 * checkbox go through checked, which calls the native setter only when the requested state differs
 * from the stored one, then forces the checkbox to show the state the native side returned.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.HMPUtility;

public class HMPMostraAdapter extends ArrayAdapter<THMPMostraMenu>
	{
	private CHMPMostraMenu items;
	private LayoutInflater inflater;

	public HMPMostraAdapter(Context context, CHMPMostraMenu items)
		{
		super(context, 0, items);
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		// A fresh view is inflated on every call rather than reusing convertView, so each row's
		// listeners capture its own item.
		THMPMostraMenu item = items.get(position);
		if (item != null)
			{
			// The section titles added by HMPMostraActivity use row -1, so a negative row marks a
			// header.
			if (item.row < 0)
				{
				convertView = inflater.inflate(R.layout.hmp_list_section, null);
				
				// Listeners are removed so a header does nothing when tapped.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
	
				final TextView sectionView = (TextView) convertView.findViewById(R.id.list_section_title);
				if (sectionView != null)
					sectionView.setText(HMPUtility.GetResourceStringOfName(convertView.getContext(), item.titolo));
				}
			else
				{
				convertView = inflater.inflate(R.layout.hmp_mostra_cel, null);
				
				final TextView nomeView = (TextView) convertView.findViewById(R.id.mostra_nome);
				final CheckBox checkView = (CheckBox) convertView.findViewById(R.id.mostra_check);
				if (nomeView != null)
					nomeView.setText(HMPUtility.GetResourceStringOfName(convertView.getContext(), item.titolo));
				if (checkView != null)
					checkView.setChecked(item.checked);
				
				// i CheckBox gestiscono malamente il cambio di stato, facendolo loro e notificando a noi potrebbe succedere che
				// al tocco sullo stato esso non lo cambi, e quindi visivamente non è accettato il cambio di stato
				// qundi lo faccio da soli
				
				convertView.setOnClickListener(new View.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						CheckBox checkView = (CheckBox) v.findViewById(R.id.mostra_check);
						// Tapping the row does not toggle the checkbox itself, so the requested
						// state is the opposite of what it shows now.
						if (checked(item, checkView.isChecked() == false))
							checkView.setChecked(item.checked);	// forzo visivamente lo stato memorizzato
						
						}
					});
					
				
				checkView.setOnClickListener(new View.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						CheckBox checkView = (CheckBox) v;
						// The checkbox has already toggled itself when this runs, so its current
						// state is the one requested.
						if (checked(item, checkView.isChecked()))
							checkView.setChecked(item.checked);	// forzo visivamente lo stato memorizzato
						}
					});

				}
			}
		
		return convertView;
		}

	/**
	 * Returns true only when the native setter was called. Example: stored false, request true;
	 * the native call returns the new stored value and the caller sets the checkbox to it, so a
	 * refused change snaps back to false.
	 */
	boolean checked(THMPMostraMenu item, boolean bNewCheck)
		{
		if (bNewCheck != item.checked)
			{
			// Only section and row are passed; the stored state is whatever the native call
			// returns, not bNewCheck.
			item.checked = HMPJniInterface.MostraSetMenuCheck(item.sezione, item.row);
			return true;
			}
		return false;
		}
	}
