package it.gm.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a static name-to-path map of writable storage roots, filled once by LoadDeviceStorage.
 */
public class CSTStorage 
{

	
    public final static String SD_CARD = "sdCard";
    public final static String EXTERNAL_SD_CARD = "externalSdCard";	
    
    
	/*
	 * Storage multipli, memoria interna / esterna
	 */

	static Map< String, String > mapStorage = null;
	
	static void AddStorage(String name, String path)
	{
		File dir = new File(path);
		boolean calc = dir.exists();
		boolean cw1 = dir.isDirectory();
		boolean cw2 = dir.canWrite();
		// When the root itself is not writable, the app's own data folder below it is tested
		// instead.
		if (!cw2) {
			//Devo verificare il path in /Android/data/... che dice se posso scrivere o no, vedo solo che posso scriverci perchè ci sono cartelle aperte
			String sub = getDataPath(path);
			File dirSub = new File(sub);
			cw2 = dirSub.canWrite();
		}
		
		// Added only if the path exists, is a directory and passes one of the write checks;
		// otherwise the name stays missing from the map.
		boolean ok = calc && cw1 && cw2;
		if (ok)
		{
			if (mapStorage == null)
				mapStorage = new HashMap<>(10);
			mapStorage.put(name, path);
			Trace.ww("Storage " + name + ": " + path);
		}
	}
	
	public static void LoadDeviceStorage(Context context)
	{
		File[] appStorage = context.getExternalFilesDirs(null);
        context.getExternalMediaDirs();

        //Se già caricata.
        if (mapStorage != null)
			return;
		
        if (appStorage.length > 0)
		{
            for (int i = 0; i != appStorage.length; i++)
            {
                if (appStorage[i] == null)
                	continue;
                
				String p1Path = appStorage[i].getPath();
				
				// Index 0 is taken as device storage, and every later index is stored under the
				// same external name, so the last one wins.
				String name = (i == 0) ? SD_CARD : EXTERNAL_SD_CARD;
				
				//La radice è il path prima di /Android/data, "/" iniziale compreso
	            String path = p1Path.substring(0, p1Path.indexOf("/Android"));
				
	            AddStorage(name, path);
            }
            if (mapStorage != null)
            	TraceStatoMemorie();
    		return;
        }
	}
	
	//Ritorna il path del device storage
	public static String getDeviceStoragePath()
	{
		// Gives "" before loading but null when the name is missing from a loaded map; callers
		// check with TextUtils.isEmpty, which covers both.
		return (mapStorage != null) ? mapStorage.get(SD_CARD) : "";
	}

	//Ritorna il device dove salvare dati permanenti dell'applicazione
	public static File getDeviceStorage()
	{
		String path = getDeviceStoragePath();
		if (TextUtils.isEmpty(path)) return null;
		return new File(path);
	}

	//Ritorna il path della SD esterna
	public static String getExternalStoragePath()
	{
		return (mapStorage != null) ? mapStorage.get(EXTERNAL_SD_CARD) : "";
	}

	//Ritorna il device dove salvare dati permanenti dell'applicazione
	public static File getExternalStorage()
	{
		String path = getExternalStoragePath();
		if (TextUtils.isEmpty(path)) return null;
		return new File(path);
	}

	
	/*
	 * Storage applicazione
	 */

	static String getDataPath(String basePath)
	{
		// Builds base + "/Android/data/<package>/files" from Const; a null or empty base gives null.
		return !TextUtils.isEmpty(basePath) ? basePath + "/Android/data/" + Const.getAppPackageName() + "/files" : null;
	}
	
	//Relativo al device storage
	public static String getDeviceStoragePackagePath()
	{
		String path = getDeviceStoragePath();
		return getDataPath(path);
	}

	//Relativo al device storage
	public static File getDeviceStoragePackage()
	{
		String path = getDeviceStoragePackagePath();
		if (TextUtils.isEmpty(path)) return null;
		return new File(path);
	}

	public static String getExternalStoragePackagePath()
	{
		String path = getExternalStoragePath();
		return getDataPath(path);
	}

	//Relativo allo storage esterno
	public static File getExternalPackageStorage()
	{
		String path = getExternalStoragePackagePath();
		if (TextUtils.isEmpty(path)) return null;
		return new File(path);
	}

	public static boolean asDeviceStorage()
	{
		return (mapStorage != null) && !TextUtils.isEmpty(mapStorage.get(CSTStorage.SD_CARD)); 
	}

	public static boolean asExternalStorage()
	{
		return (mapStorage != null) && !TextUtils.isEmpty(mapStorage.get(CSTStorage.EXTERNAL_SD_CARD)); 
	}
	
	
	/*
	 * Altre funzioni tool
	 */
	public static void TraceStatoMemorie()
	{
		File fStorageDevice = CSTStorage.getDeviceStorage();
		File fStorageExternal = CSTStorage.getExternalStorage();
		Trace.ww("CSTStorage memory dev      : " + CSTStorage.asDeviceStorage() + " (" + GetDiskFreeString(fStorageDevice) + " / " + GetDiskSizeString(fStorageDevice) + ")");
		Trace.ww("CSTStorage memory ext      : " + CSTStorage.asExternalStorage() + " (" + GetDiskFreeString(fStorageExternal) + " / " + GetDiskSizeString(fStorageExternal) + ")");
		Trace.ww("CSTStorage path dev        : " + CSTStorage.getDeviceStoragePath());
		Trace.ww("CSTStorage path ext        : " + CSTStorage.getExternalStoragePath());
	}

    public static void SDCardCheck(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //check sd card is available or not
        if(sdCardExist){
            Trace.d("SD CARD IS AVAILABLE");
        }else{
            Trace.d("SD CARD NOT AVAILABLE");
        }
    }

    public static void PermissionStatus(Activity activity){
        int permission = ContextCompat.checkSelfPermission(activity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Trace.d("PERMESSO OK");
        }else{
            Trace.d("PERMESSO NO");
        }
    }

    
    
    /**
     * Checks if the app has permission to write to device storage
     * 
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static void verifyStoragePermissions(Activity activity) 
    {
        // Request code 1; the activity's permission result handler has to check for this value.
        int REQUEST_EXTERNAL_STORAGE = 1;
        String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    	
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only the write permission is checked, but read and write are requested together.
        if (permission != PackageManager.PERMISSION_GRANTED) 
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    
    	
	public static long GetDiskSizeBytes(File fileOnDisk) 
	{ 
		// A null file gives 0 bytes rather than an error.
		if(fileOnDisk == null) return 0;
		StatFs is = new StatFs(fileOnDisk.getPath());
		return is.getTotalBytes();
	} 
	
	public static long GetDiskFreeBytes(File fileOnDisk) 
	{ 
		if(fileOnDisk == null) return 0;
		StatFs is = new StatFs(fileOnDisk.getPath());
		return is.getAvailableBytes();
	}
	
	public static float GetDiskFreeMegabytes(File fileOnDisk)
	{
		float free = (float)GetDiskFreeBytes(fileOnDisk);
		// Bytes to MiB, for example 5242880 gives 5.0.
		return free / (1024*1024);
	}
	
	public static String GetDiskSizeString(File fileOnDisk)
	{
		long size = GetDiskSizeBytes(fileOnDisk);
		return CSTUtility.GetMemorySizeFormat(size);
	}

	public static String GetDiskFreeString(File fileOnDisk)
	{
		long free = GetDiskFreeBytes(fileOnDisk);
		return CSTUtility.GetMemorySizeFormat(free);
	}

}
