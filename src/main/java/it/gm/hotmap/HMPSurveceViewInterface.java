/*
 * Callbacks that receive a finished screenshot, either as a saved file or as a Bitmap.
 */
package it.gm.hotmap;

import android.graphics.Bitmap;

import java.io.File;

public interface HMPSurveceViewInterface {

    interface OnCaptureFile {
        void captureCompleted(File file);
    }

    interface OnCaptureBitmap {
        void captureCompleted( Bitmap bitmap );
    }
}
