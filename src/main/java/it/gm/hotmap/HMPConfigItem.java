/*
 * Base for one settings row. It wraps a JTHMP_SP_ConfigParameter, or holds only a title for
 * sections, and exposes the property code, checked flag and string value. Accessors fall back to
 * empty or false when param is null, and subclasses supply the row view.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import it.gm.common.HMPUtility;

abstract class HMPConfigItem {
	JTHMP_SP_ConfigParameter param = null;
	boolean isSection = false;
	String titolo = "";
	
	public String getCodProp() {
		return param != null ? param.codProprieta : "";
	}
	public boolean isSection() { return isSection; }
	
	/**
	 * Uses the property code as a resource name. Section rows have no param and override this.
	 */
	public String getTitle(Context ctx) {
		return HMPUtility.GetResourceStringOfName(ctx, param.codProprieta);
	}
	public boolean isChecked() { 
		// Checked means the integer value is positive: 1 gives true, 0 or -1 give false.
		return param != null && param.valoreIntero > 0; 
	}
	public void setChecked(boolean checked) { 
		if (param != null) {
			param.setChecked(checked);
		}
	}
	public String getValString() { return param != null ? param.valoreStringa : ""; }
	public void setValString(String val) { 
		if (param != null) {
			param.setValStringa(val);
		}
	}
	
	public abstract View CreateView(LayoutInflater vi);
}
