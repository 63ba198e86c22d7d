/*
 * Base Activity that keeps HMPApp's activity list current: it registers itself on creation, moves
 * itself to the top on resume and removes itself on destroy. It can also show a large centred
 * spinner that blocks touches until nascondiProgress hides it. The other public methods are empty
 * here.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class HMPActivity extends Activity
{
	private static final int NOTIFICATION_EX = 1;
	private static NotificationManager notificationManager;

	public void mostraIconaGPS(boolean bON){}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		HMPApp.ActivityOpen(this);
	}

	@Override
	protected void onDestroy()
	{
		HMPApp.ActivityClose(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HMPApp.SetTopActivity( this );
	}

	public void updatePosition(){}
	public void saveTrack(){}

	ProgressBar progressBar=null;

	protected void mostraProgress(String msg)
	{
		progressBar= new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setVisibility(View.VISIBLE);
		addContentView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The window ignores touches while the spinner shows, and nascondiProgress clears this
		// flag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	protected void nascondiProgress()
	{
		// The null check makes a second call, or a call made without a prior mostraProgress, do
		// nothing.
		if(progressBar != null)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			((ViewGroup) progressBar.getParent()).removeView(progressBar);
			progressBar = null;
		}
	}
}
