/*
 * Draws the map on request and turns touches into native calls. aggiorna asks for a frame unless
 * the renderer reports one in progress; in that case it sets a flag, and the renderer's
 * end-of-frame callback turns any number of such requests into one new frame. onTouchEvent packs
 * pointer positions into a flat x,y array for updateTouches. updateTouches waits out the current
 * frame and passes the touch to native code. A pan or zoom then redraws and refreshes the main
 * activity, and a tap opens an info screen or a list. Each capture overload arms a screenshot on
 * the renderer and requests the frame that takes it.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.gm.common.Trace;
import it.gm.hotmap.HMPJniInterface.Tap_Result;
import it.gm.hotmap.HMPJniInterface.Touch_Fase;
import it.gm.hotmap.HMPJniInterface.Touch_Result;

import java.util.ArrayList;

public class HMPSurfaceView extends GLSurfaceView  {

    HMPSurfaceViewRenderer mRenderer;
    /**
     * Written on the UI thread by aggiorna, then read and cleared on the GL thread in
     * aggiornamentoCompletato, hence volatile.
     */
    private volatile boolean disegnoRichiesto = false;

    public HMPSurfaceView( Context context ) {
        super( context );
        Crea();
    }

    public HMPSurfaceView(Context context, AttributeSet attr) {
        super( context, attr );
		Crea();
    }

    /**
     * The order matters: GLSurfaceView accepts the EGL config chooser only before setRenderer, and
     * the render mode only after it.
     */
    void Crea() {
        mRenderer = new HMPSurfaceViewRenderer();
		setEGLConfigChooser( 5, 6, 5, 0, 16, 8 );
        setRenderer( mRenderer );
        setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
        mRenderer.setParent( this );
    }

    /**
     * Always returns true. Two calls during one frame set the flag twice but yield a single extra
     * frame once the current one ends.
     */
    public boolean aggiorna() {

        if( !mRenderer.isInDisegno() )
            this.requestRender();
        else {
            disegnoRichiesto = true;
            Trace.d( "Render saltato perchè ancora in disegno" );
        }
		return true;
    }

    /**
     * Called by the renderer at the end of each frame. It clears the flag and issues at most one
     * pending redraw, however many were requested during that frame.
     */
    public void aggiornamentoCompletato() {

        if( disegnoRichiesto ) {
            Trace.d( "Render in sospeso avviato" );
            disegnoRichiesto = false;
            this.requestRender();
        }
    }


    @Override
    public void onPause() {
        Trace.d( "Pause HMPSurfaceView" );
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Trace.d( "Resume HMPSurfaceView" );
        aggiorna();
    }

    @Override
    public boolean onTouchEvent( final MotionEvent event ) {
		Touch_Fase fase = Touch_Fase.ftouchNone;
        int[] amTouches;

	    int numTouches = event.getPointerCount();
        if( numTouches <= 0 )
            return false;

	    Trace.d( "CST","tuch: count: " + numTouches );
        // getAction is compared unmasked, so ACTION_POINTER_DOWN and ACTION_POINTER_UP leave fase
        // at ftouchNone and are consumed without being forwarded.
        if( event.getAction() == MotionEvent.ACTION_DOWN  ) {
	        Trace.d( "CST","ACTION DOWN" );
			fase = Touch_Fase.ftouchStart;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        Trace.d( "CST","ACTION MOVE" );
			fase = Touch_Fase.ftouchMove;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP ||
                 event.getAction() == MotionEvent.ACTION_CANCEL) {
            Trace.d( "CST",(event.getAction() == MotionEvent.ACTION_UP)? "ACTION_UP" : "ACTION CANCEL");
	        fase = Touch_Fase.ftouchEnd;
        }

        if( fase != Touch_Fase.ftouchNone ) {

	        // Pointer i lands at indices 2i and 2i+1, truncated to int: pointers at (10.7, 20.2)
	        // and (30, 40) give [10, 20, 30, 40].
	        amTouches = new int[ 2 * numTouches ];
	        for( int index = 0; index < numTouches; index++ ) {
	            Trace.d( "CST","tuch: x:" + event.getX(index) + "y:" + event.getY(index) );
	            amTouches[index * 2]     = (int)event.getX(index);
	            amTouches[index * 2 + 1] = (int)event.getY(index);
	        }
	
	        this.updateTouches( amTouches, fase );
        }
        return true;
    }


	/** Utilizzata dai gestori di eventi per aggiornare la posizione dei tocchi */
	void updateTouches( final int[] amTouches, final Touch_Fase fase  ) {

		Touch_Result res;

		// Holding the monitor is required to call wait. The 50 ms timeout re-checks isInDisegno
		// periodically, and an exception is only logged before the touch goes on.
		synchronized( mRenderer ) {
			try {
				while( mRenderer.isInDisegno() ) {
					mRenderer.wait( 50 );
				}
			} catch( Exception e ) {
				Trace.d( "updateTouches wait: " + e.toString() );
			}
		}

		Trace.d( "CST","update touch fase: " + fase + ", tocchi: " + amTouches.length/2 );

		// Phase and result cross the JNI boundary as ordinals, so the constant order of Touch_Fase
		// and Touch_Result must match the native numbering.
		int indRes = HMPJniInterface.Touch( fase.ordinal(), amTouches );
        res = Touch_Result.values()[indRes];
		Trace.d( "CST","touch result: " + res );
        if( res == Touch_Result.rtouchPan || res == Touch_Result.rtouchZoom ) {
			if( HMPJniInterface.GPSIsCentrato() ) {
				HMPJniInterface.GPSSetCentrato( false );
			}
			// While a frame is being drawn, move updates request no redraw; the end of the gesture
			// always does, and a zoom also refreshes the scale view.
			if( fase == Touch_Fase.ftouchEnd || !mRenderer.isInDisegno() ) {
		        Trace.d( "CST","touch aggiorna video" );
				aggiorna();
				if( res == Touch_Result.rtouchZoom ) {
					HMPViewScala.aggiorna();
				}
			}
			if( fase == Touch_Fase.ftouchEnd && HMPMainActivity.Get() != null ) {
				HMPMainActivity.Get().toccoTerminato();
			}
			if( HMPMainActivity.Get() != null ) {
				HMPMainActivity.Get().aggiornaInterfaccia();
			}
        }
        else if( res == Touch_Result.rtouchTap ) {

            indRes = HMPJniInterface.Tap( amTouches[0], amTouches[1] );
            Tap_Result reslTap = Tap_Result.values()[indRes];
            if( reslTap == Tap_Result.tapr_SingoloOggettoTrovato ) {   //Avviamo le scheda di caratteristiche
                ArrayList<JTHMP_SP_OggettoTrovato> lTrovati =
                        HMPJniInterface.GetTrovatiOCliccati( HMPJniInterface.HMP_OGGETTI_CLICCATI );
                // Opens the sheet for the first clicked object whose ot_Section is false; if every
                // entry is a section, nothing opens.
                for( int i=0; i<lTrovati.size(); i++ ) {
					if( !lTrovati.get( i ).ot_Section ) {
						HMPInfoActivity.apriScheda(this.getContext(), lTrovati.get( i ).ot_IdTrovOClic, lTrovati.get( i ), HMPJniInterface.HMP_OGGETTI_CLICCATI);
						break;
					}
                }
            } else if( reslTap == Tap_Result.tapr_ElencoOggettiTrovati ) {
                Intent intent = new Intent( this.getContext(), HMPClickListActivity.class );
                getContext().startActivity( intent );
            }
        }
    }

    public void capture( HMPSurveceViewInterface.OnCaptureFile lstCapture) {

        mRenderer.setScreenShotDestination( lstCapture );
        aggiorna();
    }

    public void capture( HMPSurveceViewInterface.OnCaptureBitmap lstCapture) {

        mRenderer.setScreenShotDestination( lstCapture );
        aggiorna();
    }
}
