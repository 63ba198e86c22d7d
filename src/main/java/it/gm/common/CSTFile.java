/*
 * Copies single files or whole directory trees, from the file system or from the app's assets,
 * with optional progress reporting and optional deletion of the sources. copyDirOrFile drives
 * copyDirOrFileExecute, a recursive walk that can run twice over shared static counters. The first
 * pass only counts the files still to copy. The second pass copies them and reports each file
 * against that count. Source paths to delete are gathered during the copy and removed only after
 * the whole walk has succeeded.
 */
package it.gm.common;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CSTFile
{
    /**
     * Called once per copied file with its 1-based position and the total found by the counting
     * pass.
     */
    public interface OnCopyDirOrFileProgress {
        void onProgress(int counter, int total);
    }

	/**
	 * Compares the text after the last dot, ignoring case: ("photo.JPG", "jpg") and ("a.tar.gz",
	 * "gz") give true, while a name with no dot or a null filter gives false.
	 */
	public static boolean isFileExt(String filename, String filter){
		if(filter == null) return false;

		int pos = filename.lastIndexOf(".");
        if(pos < 0) return false;
		String ext = filename.substring(pos+1);
		return filter.equalsIgnoreCase( ext );
	}
	
	public static boolean fileCopy(String sourcePath, String destinationPath)
	{
   		try 
   		{
			File src = new File(sourcePath);
			File dst = new File(destinationPath);

			FileInputStream inStream = new FileInputStream(src);
			FileOutputStream outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// Moves the whole source content in one channel transfer starting at offset 0; the
			// output stream has already created or truncated the destination.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			inStream.close();
			outStream.close();

			return true;
        } 
   		catch (IOException e) 
   		{
            // Any IOException, such as a missing source, is logged and reported as false.
            Trace.d(e.toString());
        	return false;
        }
	}
	

    /**
     * These counters and the delete list are static and shared by every walk; copyDirOrFile resets
     * the counters and creates or drops the list around each run.
     */
    static int copyDirOrFileCounter = 0;
    static int copyDirOrFileTotal = 0;
    static ArrayList< String > copyDirOrFile_FilesToDelete = null;
	/**
	 * A directory gets its destination folder and one recursive call per child. A file is copied
	 * only when its destination does not exist yet, so existing files are kept as they are. With
	 * countTotalOnly nothing is written, and each file still to copy adds one to
	 * copyDirOrFileTotal. Returns false on a missing local source, a failing child or any
	 * exception.
	 */
	static boolean copyDirOrFileExecute(String srcPath, String dstPath, boolean deleteSource, boolean countTotalOnly, AssetManager assetManager, OnCopyDirOrFileProgress progress)
	{
		String[] fileList;
		boolean isDir;
        InputStream in = null;
        OutputStream out = null;
		File srcFile;
		File dstFile;
		
		try {
		    srcFile = new File(srcPath);
		    dstFile = new File(dstPath);
			
			//Verifico se è un file o directory, se c'è l'assetManager prendo la lista dalle risorse
			if(assetManager != null) {
			    // For assets a non-empty listing is the only sign of a directory, so an empty
			    // asset folder is handled as a file.
			    fileList = assetManager.list(srcPath);
			    //FIMXE: la list dall'asset non torna eccezioni se la directory è inesistente ma se trova valori allora c'era!
			    isDir = (fileList.length > 0);
		    }
		    else {
		    	isDir = false;
		    	fileList = null;
		    	// A missing local source fails the whole walk.
		    	if(!srcFile.exists()) return false;
		        if(srcFile.isDirectory()) {
		            isDir = true;
		        	if(srcFile.exists()) {
		        		fileList = srcFile.list();
		        	}
		        	else return true; //File inesistente, nessun problema finto che ha eseguito
		        }
		    }
			
			Trace.d(isDir ? "DIR src: " + srcPath : "FILE src: " + srcPath);
		    if(isDir)
		    {
		    	Trace.d("DIR dst: " + dstPath + " " + (dstFile.exists() ? "Esiste" : "Non esiste!"));
			    //Directory destinazione
			    if(!countTotalOnly && ! dstFile.exists()) 
			    {
			        // Folders are created only in the copying pass, so the counting pass leaves
			        // the destination untouched.
			        boolean res = dstFile.mkdirs();
			        Trace.d("DIR dst: " + dstPath + (res ? " -> CREATA" : " -> NON CREATA"));
			    }
			    Trace.d("DIR copia in: " + dstPath);
	
			    //Copio ogni oggetto nella directory
			    for(int i = 0; i < fileList.length; i++) 
			    {
			        //Mi ricorsivo passando il path della directory sorgente più il nome dell'elemento da copiare
			        if(!copyDirOrFileExecute(srcPath + "/" + fileList[i], dstPath + "/" + fileList[i], deleteSource, countTotalOnly, assetManager, progress))
			        {
			            Trace.d("Copia files fallita!");
			        	// The first failing child stops the walk, and files already copied stay in
			        	// place.
			        	return false;
			        }
			    }
		    }
		    else
		    {
	            if (!dstFile.exists()) 
	            {
	            	if(!countTotalOnly)
	            	{
	            		Trace.d("FILE copia in: " + dstPath);
	            		// The counter grows before the copy starts, so with 3 files the listener
	            		// sees 1/3, 2/3 and 3/3 as each one begins.
	            		int cnt = ++copyDirOrFileCounter;
	            		// Progress is reported only when a counting pass has set a non-zero total.
	            		if(progress != null) if(copyDirOrFileTotal > 0) progress.onProgress(cnt, copyDirOrFileTotal); 
		                if(assetManager != null) 
		                	in = assetManager.open(srcPath);
		                else in = new FileInputStream(srcFile);
		                // An asset list may name a file in a subfolder ("webapp/index.htm"), whose
		                // folder is then made here.
		                dstFile.getParentFile().mkdirs();
		                out = new FileOutputStream(dstFile);
		            	
		                // 1 MiB buffer, refilled until read() returns no more data.
		                byte[] buf = new byte[1024*1024];
		                int len;
		                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
		                in.close();
		                out.close();
		                Trace.d("FILE copiato: " + dstPath + (dstFile.exists() ? " OK" : "FALLITO"));
	            	}
	            	else {
	            		copyDirOrFileTotal++;
	            	}
	            }
		    }
		    
			//Cancello il sorgente se richiesto, non lo faccio per gli assets
		    if(! countTotalOnly)
		    {
		    	if(deleteSource && (assetManager == null)) {
		    		// Each path is added after its children, so a directory comes after its
		    		// contents in the list and is already empty when its delete runs. Files
		    		// skipped because their destination existed are listed too. This relies on
		    		// copyDirOrFile having created the list.
		    		copyDirOrFile_FilesToDelete.add(srcPath);
		    	}
		    }

		}
		catch (Exception e) 
		{
		    Trace.e(e.getMessage());
	        return false;
		}
        
		return true;
	}

	/**
	 * Resets the shared counters, runs the counting pass only when a listener is given, then
	 * copies. The collected sources are deleted only if the whole copy returned true.
	 */
	public static boolean copyDirOrFile(String srcPath, String dstPath, boolean deleteSource, AssetManager assetManager, OnCopyDirOrFileProgress progress)
	{
        boolean res = false;

        Trace.d("copyDirOrFile: " + srcPath + " --> " + dstPath);
        
        copyDirOrFileTotal = 0;
        copyDirOrFileCounter = 0;
        if(progress != null)
        {
        	//Esecuzione per contare i files totali
        	copyDirOrFileExecute(srcPath, dstPath, false, true, assetManager, null);
        	// With a listener and zero files to copy, for example when every destination is
        	// already present, the method returns true without copying or deleting anything.
        	if(copyDirOrFileTotal == 0) return true;
        }
        
        if(deleteSource){
        	CSTFile.copyDirOrFile_FilesToDelete = new ArrayList<>();
        }
        
        if(copyDirOrFileExecute(srcPath, dstPath, deleteSource, false, assetManager, progress))
        {	
        	if(CSTFile.copyDirOrFile_FilesToDelete != null){
	         	for (String df : CSTFile.copyDirOrFile_FilesToDelete) {
	         		File file = new File(df);
	         		// File.delete removes a directory only when it is empty; failures are logged
	         		// and do not change the result.
	         		boolean del = file.delete();
	            	Trace.d("del: " + df + (del ? " OK" : " NO"));
	         	}
        	}
        	res = true;
        }
	        
        // The list is dropped after success and failure alike, so a later call without
        // deleteSource finds it null.
        CSTFile.copyDirOrFile_FilesToDelete = null;
        
        return res;
	}

	
}
