/*
 * Thin wrapper over android.util.Log. e, i and ww always write to logcat. d and w write only when
 * Const.isDebug() is true, and then also append to the file opened by startSaveLog. The
 * one-argument forms use the tag CST_J.
 */
package it.gm.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class Trace {
    static final String TAG = "CST_J";
    
	public static void e(String ID, String msg) { Log.e(ID, msg); }
	public static void i(String ID, String msg, Throwable ex) { Log.i(ID, msg,ex); }

	public static
	void i(String ID, String msg) { Log.i(ID, msg); }

	static
	public
	void d(String ID, String msg) { if ( Const.isDebug() ) { Log.d(ID, msg); logWrite(ID,msg);  } }
	
	static
	public
	void w(String ID, String msg) { if ( Const.isDebug() ) { Log.w(ID, msg); logWrite(ID,msg);  } }

	static
	public
	void ww(String ID, String msg) { Log.w(ID, msg); }
	
	static
	public
	void e(String msg) {e(TAG,msg);}

	public static void i(String msg, Throwable ex) { i(TAG, msg, ex);}

	static
	public
	void d(String msg) { d(TAG,msg);}
	
	static
	public
	void w(String msg) { w(TAG,msg);}

	static
	public
	void ww(String msg) { ww(TAG,msg);}

	
    /**
     * Set only by a successful startSaveLog; while null, logWrite does nothing.
     */
    static
    FileWriter logWriter = null;

    static
    void logWrite(String ID, String msg)
    {
        try {
        	// Flushed after each line so the file stays current if the process ends.
        	if  ( logWriter != null ) { logWriter.write(ID + ": " + msg + "\r\n"); logWriter.flush(); }
        }
        catch (Exception ex) {
            Log.d("CST", ex.toString());
        }

    }


	/**
	 * Opens log/log_<timestamp>.txt under the public external folder named by
	 * Const.getAppFolderName(), then clears logcat and starts a logcat process writing to a
	 * matching logcat_ file. Returns at once when external storage is not mounted; any other
	 * failure leaves logWriter null.
	 */
	static
	public
	void startSaveLog()
	{

		if ( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) return;

		try {

			File storageDir = new File(Environment.getExternalStoragePublicDirectory(Const.getAppFolderName()).toString());
			File logFold = new File(storageDir + "/log");
			if ( !storageDir.exists() && !storageDir.mkdir() ) Trace.d("App dir " + storageDir.getAbsolutePath() + " NON CREATA");
			if ( !logFold.exists() ) logFold.mkdir();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String filename = sdf.format(Calendar.getInstance().getTime());

			logWriter = new FileWriter(logFold + "/log_" + filename + ".txt",false);
			Trace.w("LogFile esterno creato: " + logWriter.toString() );

			File logFile = new File(logFold,"/logcat_" + filename + ".txt");
			try {
				Runtime.getRuntime().exec("logcat -c");
				String[] cmd = {"logcat", "-f", logFile.getAbsolutePath()};
				Runtime.getRuntime().exec(cmd);
				Trace.w("Logcat comando: " + Arrays.toString(cmd));
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch ( Exception ex ) {
			logWriter = null;
			Log.d("CST", ex.toString());
		}
	}

}
