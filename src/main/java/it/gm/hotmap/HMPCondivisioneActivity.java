/*
 * Shows the map in an HMPSurfaceView for sharing. presentActivity stores the object and map ids in
 * static fields before starting the activity. Once the view has a real size, the native view state
 * is saved and resized to it, and if a map id was given the native layer is told to show that
 * object. onPause clears the ids and restores the saved view state, and onCondividi captures the
 * view to a file and passes it to HMPUtility.inviaCondividiFile.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.io.File;

public class HMPCondivisioneActivity extends Activity
{
    static int objIdSel=-1, dmIdSel=-1;
    static void presentActivity(Context act, int objId, int digiMapId)
    {
        dmIdSel= digiMapId;
        objIdSel= objId;
         Intent startIntent = new Intent( act, HMPCondivisioneActivity.class);
         act.startActivity(startIntent);
    }

	private HMPSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.hmp_view_condividi_activity);
		mGLSurfaceView= (HMPSurfaceView)findViewById(R.id.glsurfaceview);
	}

	boolean bInit= false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if( !bInit )
		{
			int w= mGLSurfaceView.getWidth();
			int h= mGLSurfaceView.getHeight();
			// A width or height of 0 means layout has not finished, so setup is tried again on the
			// next focus change.
			bInit= (w > 0 && h > 0);
			if( bInit )
			{
				HMPJniInterface.ViewDeviceSave();
				HMPJniInterface.ViewVideoSetDeviceSize(w, h);
				if( dmIdSel >= 0)
					HMPJniInterface.MostraOggetto(objIdSel, dmIdSel); // Se già DigiMap è aperta
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		dmIdSel= -1;
		objIdSel= -1;
		HMPJniInterface.ViewDeviceRestore();
		// The next focus change saves and sizes the view again.
		bInit= false;
	}

	public void onCondividi(final View view)
	{
		final Activity _this= this;
		mGLSurfaceView.capture(new HMPSurveceViewInterface.OnCaptureFile()
		{
			@Override
			public void captureCompleted(File fileDidCapture)
			{
				if( HMPUtility.inviaCondividiFile(_this, "Condividi...", fileDidCapture.getName(), fileDidCapture.getParent(),
													getResources().getString(R.string.msg_invio_file), true) )
				{
					Trace.d("Bitmap esportato");
					// The activity closes only when sending was started; otherwise the screen
					// stays open.
					_this.finish();
				}
			}
		});
	}

}
