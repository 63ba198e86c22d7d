/*
 * Draws each frame through the native layer using GL10 fixed-function state and, when asked, reads
 * the finished frame back as a screenshot. onDrawFrame keeps inDisegno true while native code
 * draws; the view checks this flag to defer render requests and touch handling. It then calls the
 * parent, so a deferred request becomes one new frame. setScreenShotDestination arms a one-shot
 * capture that salvaScreenShot takes after the frame. The pixels, at the last surface size, become
 * an ARGB Bitmap that goes to the bitmap listener or is saved as JPEG in the native temporary
 * folder for the file listener.
 */
package it.gm.hotmap;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import it.gm.common.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class HMPSurfaceViewRenderer implements GLSurfaceView.Renderer {

	HMPSurfaceView parent = null;
    /**
     * Kept from onSurfaceChanged so the screenshot reads back exactly the current surface size.
     */
    int lastW, lastH;

    private boolean inDisegno = false;
    HMPSurveceViewInterface.OnCaptureFile captureFile = null;
    HMPSurveceViewInterface.OnCaptureBitmap captureBitmap = null;
    boolean screenshot = false;

    public void setScreenShotDestination( HMPSurveceViewInterface.OnCaptureFile lstCapture) {

        captureFile = lstCapture;
        // A null listener disarms the capture.
        screenshot = (captureFile != null);
    }

    public void setScreenShotDestination( HMPSurveceViewInterface.OnCaptureBitmap lstCapture) {

        captureBitmap = lstCapture;
        screenshot = (captureBitmap != null);
    }

    public boolean isInDisegno() {
        return inDisegno;
    }

    public void setParent( HMPSurfaceView obj ) {
        parent = obj;
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
        gl.glDisable( GL10.GL_DITHER );
        gl.glClearColor( 1.0f, 1.0f, 1.0f, 0.0f );
        gl.glShadeModel( GL10.GL_SMOOTH );

        gl.glDisable( GL10.GL_DEPTH_TEST );
        gl.glHint( GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST );
        gl.glHint( GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST );

        HMPJniInterface.OnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged( GL10 gl, int w, int h ) {
        lastW = w;
        lastH = h;
        gl.glViewport( 0, 0, w, h );
        gl.glEnable( GL10.GL_NORMALIZE );
        gl.glMatrixMode( GL10.GL_PROJECTION );
        gl.glLoadIdentity();
        // The projection maps x from 0 to w left to right and y from -h to 0 bottom to top, so the
        // origin is the top-left corner and y is negative going down: (w/2, -h/2) is the centre.
        gl.glOrthof( 0, w, -h, 0, -1.0f, 1.0f );
        gl.glMatrixMode( GL10.GL_MODELVIEW );
        gl.glLoadIdentity();

    }

    @Override
    public void onDrawFrame( GL10 gl ) {

        inDisegno = true;

        gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT );
        gl.glMatrixMode( GL10.GL_MODELVIEW );
        gl.glLoadIdentity();

        Trace.w("CST", "DRAW start --------------------------->");
        HMPJniInterface.OnDrawFrame();

        Trace.w("CST", "DRAW end ----------------------------->");

        gl.glFlush();

        // Cleared before the parent callback and the screenshot, so readback time does not count
        // as drawing for aggiorna or updateTouches.
        inDisegno = false;
        if( parent != null )
            parent.aggiornamentoCompletato();

        salvaScreenShot( gl );
    }

    void salvaScreenShot( GL10 gl ) {

        if( screenshot ) {

            // Reset first, so one request gives at most one capture even if writing the file
            // fails.
            screenshot = false;

            int w = lastW, h = lastH;
            int bitmapBuffer[] = new int[w * h];

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect( bitmapBuffer.length * 4 );
            // With native byte order each RGBA pixel reads as one int. On a little-endian device
            // opaque red (bytes FF 00 00 FF) becomes 0xFF0000FF, and the swap below turns it into
            // 0xFFFF0000, which is ARGB red.
            byteBuffer.order( ByteOrder.nativeOrder() );
            gl.glReadPixels( 0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer );

            IntBuffer glBuffer = byteBuffer.asIntBuffer();
            glBuffer.get( bitmapBuffer );

            int red, blue, pixel;

            // Scambia i canali rosso e blu (RGBA letto da GL -> ARGB della Bitmap)
            for( int i = 0; i < bitmapBuffer.length; ++i ) {

                pixel = bitmapBuffer[i];
                blue = (pixel & 0xFF) << 16;
                red = (pixel & 0xFF0000) >> 16;
                bitmapBuffer[i] = (pixel & 0xFF00FF00) | blue | red;
            }

            // Le righe lette da GL sono capovolte: si parte dall'ultima con stride negativo
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels( bitmapBuffer, w * (h - 1), -w, 0, 0, w, h );

            // A bitmap listener takes precedence and no file is written.
            if( captureBitmap != null ) {

                captureBitmap.captureCompleted( bmp );
                captureBitmap = null;
                return;
            } else {

                String		strPath;
                String	strName;

                strPath = HMPJniInterface.ViewGetPath( HMPJniInterface.TPathFolder.pathTemporary.ordinal() );
                File screenShotDirectory = new File( strPath );
                Random rand = new Random();
                // Names repeat among 1000 values; an existing file with the chosen name is deleted
                // and replaced.
                strName = "Image-" + rand.nextInt( 1000 ) + ".jpg";

                File screenShot = new File( screenShotDirectory, strName );
                Trace.i( "DAN", "" + screenShot );
                if( screenShot.exists() )
                    screenShot.delete();
                FileOutputStream streamScreenShot;

                try {
                    streamScreenShot = new FileOutputStream( screenShot );
                    bmp.compress( Bitmap.CompressFormat.JPEG, 90, streamScreenShot );
                    streamScreenShot.flush();
                    streamScreenShot.close();

                    // The file listener hears only of a fully written file; on an exception the
                    // error is logged and the listener is not called.
                    if( captureFile != null ) {

                        captureFile.captureCompleted( screenShot );
                        captureFile = null;
                    }

                } catch( Exception e ) {
                    Trace.e( e.toString() );
                    e.printStackTrace();
                }
            }
        }

        // Runs after every frame, so a listener stays registered only until the next frame ends,
        // whether or not a capture happened.
        captureFile = null;
        captureBitmap = null;
    }
}
