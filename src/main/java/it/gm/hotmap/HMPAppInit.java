/*
 * One-time startup for the native map view, run by initMapView with an Activity. It sets up
 * logging, logs storage locations and decides whether the map archive lives in private storage or
 * in a removable card package directory, following the SD-card config flag. It then copies the
 * bundled asset folder into private storage and passes the screen size, density, country and all
 * paths to the native layer before calling ViewCarica. The resulting folder paths stay in static
 * fields that CorreggiPathMappe and other classes read later.
 */
package it.gm.hotmap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.content.ContextCompat;

import it.gm.common.CSTFile;
import it.gm.common.CSTStorage;
import it.gm.common.Const;
import it.gm.common.Trace;
import it.gm.firebase.CSTFirebaseMessagingService;

import java.io.File;
import java.util.Locale;

public class HMPAppInit
{
    /**
     * Only initMapView sets these fields; pathFolderExternalMaps stays null when no removable
     * storage package path is available.
     */
    static String pathPublicDocs, pathPrivateDocs, pathFolderLocalMaps, pathFolderExternalMaps;

    /**
     * This flag is set before any work, so a second call to initMapView returns at once, even if
     * the first call threw partway through.
     */
    static boolean bAppInizializzata = false;

    public boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) ||   // Read/Write
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));    // Read only
    }

    public static boolean isAppInizializzata () {return bAppInizializzata;}
	public static void initMapView(Activity act)
	{
	    if (bAppInizializzata)
	        return;

	    bAppInizializzata = true;

		Trace.ww("it.gm.hotmap");		
		Object appid= HMPApp.getBuildConfigValue( act, "APPLICATION_ID");
		Const.setDebuggable( false);
		if( Const.isDebug())
		{
			if(ContextCompat.checkSelfPermission( act, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)
				Trace.d("Scrittura in area pubblica NON AMMESSA");
			Trace.startSaveLog();
		}
		if( appid != null)
			Trace.ww( appid.toString());
		String pkname= act.getApplicationContext().getPackageName();
		Trace.e(pkname);
		Trace.ww("Avvio " + pkname + " - cartellina documenti: " + Const.getAppFolderName());
		Const.setAppPackageName(pkname);

        HMPUserDefault.SetDownloadInterface(act);

		// Sets the native preference file from the package name, then reads the archive folder
		// name that the later copies and paths append.
		HMPJniInterface.setPrefFile(pkname);
		String DirNomeCompletoArcMappe= HMPJniInterface.getDirNameArcMappe();
        Trace.w("getFilesDir                 : " + act.getFilesDir().toString());    			//    /data/user/0/it.gm.lazio/files
        Trace.w("getCacheDir                 : " + act.getCacheDir().toString());    			//    /data/user/0/it.gm.lazio/cache
        Trace.w("getExternalFilesDir         : " + act.getExternalFilesDir("appfiles").toString()); //  /storage/emulated/0/Android/data/it.gm.lazio/files/appfiles
        Trace.w("getExternalFilesDir Q       : " + act.getExternalFilesDir(null));
        Trace.w("getExternalCacheDir Q       : " + act.getExternalCacheDir());
        Trace.w("getExtStorageDirectory      : " + Environment.getExternalStorageDirectory());    //  /storage/emulated/0
        Trace.w("getExtStoragePublicDirectory: " + Environment.getExternalStoragePublicDirectory("")); // /storage/emulated/0
        Trace.w("getExtStorageState          : " + Environment.getExternalStorageState());
        Trace.w("isExtStorageRemovable       : " + Environment.isExternalStorageRemovable());
        CSTStorage.SDCardCheck();

        CSTStorage.PermissionStatus(act);

		CSTStorage.LoadDeviceStorage(act);

		String strDeviceStoragePackage= CSTStorage.getDeviceStoragePackagePath();
        String strExternalStoragePackage= CSTStorage.getExternalStoragePackagePath();
        Trace.w("getStorageLocationsPkg lsd  :" + strDeviceStoragePackage);
        Trace.w("getStorageLocationsPkg esd  :" + strExternalStoragePackage);

		// Storage permissions are requested only when a removable storage package path exists.
		if( strExternalStoragePackage != null)
		    CSTStorage.verifyStoragePermissions(act);

        pathPrivateDocs = act.getFilesDir().toString();
		pathPublicDocs = Environment.getExternalStoragePublicDirectory(Const.getAppFolderName()).toString();
		String pathTemp = act.getExternalFilesDir("temp").toString();
		String pathCache = act.getCacheDir().toString();
        // The archive starts in private storage; the block below may clear the card path, and the
        // branch further down may move the archive root to the card.
        String pathArcMappe = pathPrivateDocs;
        { // Verifica Path su SDCard
            File[] possibleStorages;
            // On KITKAT and later, this result is replaced by the Activity's own list.
            possibleStorages= ContextCompat.getExternalFilesDirs(act.getApplicationContext(), null);
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                possibleStorages= act.getExternalFilesDirs( null);
                // Index 0 of getExternalFilesDirs is the primary volume and index 1 a secondary
                // one; this check only logs when CSTStorage and the platform disagree on whether a
                // secondary volume exists.
                if( (strExternalStoragePackage != null) != (possibleStorages.length >= 2))
                    Trace.w("Stato SDCard esterna non in accordo con KITCAT");
                else
                {
                    if( possibleStorages.length >= 2 )
                    {
                        // A null entry means the secondary volume is not available now, so the
                        // card path is dropped and the maps stay in private storage.
                        if( possibleStorages[1] == null)
                            strExternalStoragePackage= null;
                        else if( !strExternalStoragePackage.equalsIgnoreCase( possibleStorages[1].toString()))
                            Trace.w("Path SDCard esterna inatteso");
                    }
                }
            }
        }
        Trace.w("-----------------------------------");
        Trace.w("cartelle");
		Trace.w("doc priv              :" + pathPrivateDocs);
		Trace.w("doc pubb              :" + pathPublicDocs);
		Trace.w("dir tmp               :" + pathTemp);
		Trace.w("dir cache             :" + pathCache);
		Trace.w("dir contenente arcmap :" + pathArcMappe);
		Trace.w("dir ESD               :" + strExternalStoragePackage);
		Trace.w("-----------------------------------");

		File dir= new File(pathPublicDocs);
		if(!dir.exists()) dir.mkdir();
		if( strExternalStoragePackage == null)
		{
			pathArcMappe = pathPrivateDocs;
		}
		else
		{
			// With the SD-card flag on, the archive folder is copied from private storage to the
			// card and the card becomes the archive root; with the flag off, any copy on the card
			// is brought back into private storage.
			if (HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SDCARD) )
			{
				CSTFile.copyDirOrFile(pathArcMappe + "/" + DirNomeCompletoArcMappe, strExternalStoragePackage + "/" + DirNomeCompletoArcMappe, true, null, null);
				pathArcMappe = strExternalStoragePackage;
			}
			else
			{
				CSTFile.copyDirOrFile(strExternalStoragePackage + "/" + DirNomeCompletoArcMappe, pathArcMappe + "/" + DirNomeCompletoArcMappe, true, null, null);
			}
		}
        pathFolderLocalMaps   = pathPrivateDocs + "/" + DirNomeCompletoArcMappe;
        // This value is null when there is no card path, which makes CorreggiPathMappe return its
        // input unchanged.
        pathFolderExternalMaps= (strExternalStoragePackage == null ? null : (strExternalStoragePackage + "/" + DirNomeCompletoArcMappe));
        Trace.d("Local Maps in: " + pathFolderLocalMaps);
        Trace.d("External Maps in: " + pathFolderExternalMaps);

        String pathFileBundle = pathPrivateDocs + "/appfiles";
		// Copies the appfiles asset folder through the AssetManager into pathPrivateDocs/appfiles,
		// which ViewInit receives as the bundle path.
		CSTFile.copyDirOrFile("appfiles", pathFileBundle, false, act.getAssets(), null);

		DisplayMetrics displayMetrics = new DisplayMetrics();
	    act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Display display= act.getWindowManager().getDefaultDisplay();
		Point size= new Point();
		display.getSize(size);
		// getSize gives the default display size in pixels, which ViewInit receives as width and
		// height.
		int w= size.x;
		int h= size.y;
		Trace.w("Bundle copiato in locale:" + pathFileBundle);
		Trace.ww("screen w:" + w + " h:" + h);
		Trace.ww("screen density:" + displayMetrics.density + " scaledDensity:" + displayMetrics.scaledDensity+ " densityDpi:" + displayMetrics.densityDpi);
		// The density is stored on HMPMainActivity and read back from there for ViewInit.
		HMPMainActivity.setDisplayDensity( (float) displayMetrics.density);

        String country = Locale.getDefault().getCountry();

		// ViewInit receives the archive root, private or card, while the map folder fields above
		// add the archive folder name to it; ViewCarica follows once the view is set up.
		HMPJniInterface.ViewInit(w,h,HMPMainActivity.getDisplayDensity(), country, "", pathFileBundle, pathPrivateDocs, pathPublicDocs, pathArcMappe, pathTemp, pathCache, act.getAssets() );
		HMPJniInterface.ViewCarica();
		if( Const.isDebug())
		{
			CSTFirebaseMessagingService.getTokenDiProva();
		}
   }

	static {
		// Runs once when the class is first loaded, so libhotmap is loaded before initMapView or
		// CorreggiPathMappe run.
		System.loadLibrary("hotmap");      
	}

	/**
	 * Rewrites a stored map path so it points at the archive that the SD-card flag now selects.
	 * Example: with the flag on, a path under pathFolderLocalMaps does not start with
	 * pathFolderExternalMaps, so the local prefix is replaced by the external one; a path already
	 * under the selected folder is returned unchanged.
	 */
	public static String CorreggiPathMappe( String inPathMappe)
	{
		if( pathFolderExternalMaps == null )
			return inPathMappe;

		boolean bSDOn= HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SDCARD);

		if( bSDOn != inPathMappe.startsWith( pathFolderExternalMaps) )
		{
			if( !bSDOn )	// Dalla external alla internal
			     inPathMappe= inPathMappe.replace( pathFolderExternalMaps, pathFolderLocalMaps );
			else		// Dalla internal alla external
				inPathMappe= inPathMappe.replace( pathFolderLocalMaps, pathFolderExternalMaps );
			Trace.d("Corretto path: " + inPathMappe);
		}
		return inPathMappe;
	}
}
