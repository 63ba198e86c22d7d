/*
 * Shows a modal spinner dialog. crea builds a horizontal layout holding an indeterminate
 * ProgressBar and a fixed "Loading ..." label, shows it in an AlertDialog and shrinks the window
 * to its content, and dismiss closes it. Code outside the package gets instances through the
 * static show factory, because the constructor is package-private.
 */
package it.gm.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CSTProgressDialog {
	
	/**
	 * Set by crea and null until then; dismiss does nothing while it is null.
	 */
	AlertDialog dialog = null;
	
	CSTProgressDialog()
	{
	}
	
	public boolean crea(Context context, CharSequence title, CharSequence msg, boolean cancelable)
	{
        LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		layout.setPadding(30,30,30,30);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same params object is given to the layout and the spinner, centring both.
		linearParams.gravity = Gravity.CENTER;
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(linearParams);
		
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		// 30 px of right padding separates the spinner from the label.
		progress.setPadding(0, 0, 30, 0);
		progress.setLayoutParams(linearParams);

		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		TextView tvText = new TextView(context);
		tvText.setText("Loading ...");
		tvText.setTextColor(Color.parseColor("#000000"));
		// Size in sp, the default unit of TextView.setTextSize.
		tvText.setTextSize(20);
		tvText.setLayoutParams(params);
			
		layout.addView(progress);
		layout.addView(tvText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setView(layout);
		
        dialog = builder.create();
        
        dialog.show();

    	// Width and height are set to wrap content once the dialog has been shown and its window
    	// exists, so the window takes the size of the spinner and label.
    	if (dialog.getWindow() != null)
    	{
    		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
    	    wlp.copyFrom(dialog.getWindow().getAttributes());
    	    wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    	    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	    dialog.getWindow().setAttributes(wlp);
    	}		
		
		return true;
	}
	
	public void dismiss()
	{
		if(dialog != null)
	    	dialog.dismiss();
	}
	
	public static CSTProgressDialog show(Context context, CharSequence title, CharSequence msg, boolean cancelable)
	{
		CSTProgressDialog dlg = new CSTProgressDialog();
		// crea returns true whenever it completes, so show hands back the new instance; an
		// exception thrown inside crea propagates to the caller.
		return dlg.crea(context, title, msg, cancelable) ? dlg : null;
	}
}
