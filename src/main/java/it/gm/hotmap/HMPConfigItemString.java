/*
 * Builds a settings row with a title and an editable text box showing the parameter's string
 * value. The text is saved back to the parameter only when the box loses focus.
 */
package it.gm.hotmap;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.gm.common.Trace;

public class HMPConfigItemString extends HMPConfigItem {
	HMPConfigItemString(JTHMP_SP_ConfigParameter t) {
		param = t;
		titolo = t.nomeProprieta;
	}
	public View CreateView(LayoutInflater vi) {
		View ll = vi.inflate(R.layout.hmp_config_cellstring, null);
		TextView txtTitle = (TextView)ll.findViewById(R.id.config_item_title);
		EditText txtValue = (EditText)ll.findViewById(R.id.config_item_text);
		if (txtTitle != null) {
			txtTitle.setText(getTitle(ll.getContext()));
		}
		if (txtValue != null) {
			txtValue.setText(getValString());
			// Cleared so the new row does not start out focused.
			txtValue.clearFocus();
		}
		txtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the current text is written through setValString. Text still
				// being edited is not saved until focus moves elsewhere.
				if (!hasFocus) {
					EditText txtV = (EditText)v;
					setValString(txtV.getText().toString());
					Trace.d("CST", "unfocus:" + txtV.getText());	
				} else {
					Trace.d("CST", "focus");
				}
			}
		}
		);
		return ll;
	}
}
