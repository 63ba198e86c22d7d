/*
 * Static helpers for URL-decoding text, extracting zip archives into a folder, checking that a
 * path stays inside a folder, and formatting byte counts. Both extractors pass every entry through
 * isInsideDir before writing it. On the first bad entry they leave the loop, keep the files
 * already written, and return false.
 */
package it.gm.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class CSTUtility {

	/**
	 * Decodes %xx escapes and '+' using ISO-8859-1; on a malformed escape the input comes back
	 * unchanged.
	 */
	public static String utf2txt(String utf)
	{
		String ret = utf;
        try {
            ret = URLDecoder.decode(utf, "ISO-8859-1");
            Trace.d(ret); 
        } 
        catch (UnsupportedEncodingException | IllegalArgumentException e) {}
        
        return ret;
	}
	
	/**
	 * Reads the archive as a stream, one entry at a time. Entry names are appended to dstLocation
	 * with no separator added, so dstLocation is expected to end with '/'. Any IOException is
	 * logged and returns false.
	 */
	public static boolean unzipFileAtPath_old_con_problemi_per_alcuni_zip(String zipFile, String dstLocation)
	{
		Trace.d("Unzip: " + zipFile + " -> " + dstLocation);
		int BUFFER = 1024;
		try 
		{
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			int cnt = 0;
			byte data[] = new byte[BUFFER];
			while((entry = zis.getNextEntry()) != null)
			{
				String path = entry.getName(); 
				String dst = dstLocation + path;
				// The containment base is dstLocation up to its last '/' plus ".": both
				// "/sdcard/out/" and "/sdcard/out/x" give "/sdcard/out/.", which canonicalises to
				// "/sdcard/out".
				String baseLocation = dstLocation.substring(0, dstLocation.lastIndexOf("/") + 1) + ".";
				if(!isInsideDir(new File(baseLocation), new File(dst)))
					throw new IOException("Invalid zip entry: " + path);
				if(entry.isDirectory()){
					Trace.d("Unzippa dir: " + path);
					File f = new File(dst);
					f.mkdirs();
				}
				else {
					int count;
					//Verifico se il file è in un path
					int len = dst.lastIndexOf("/");
					// Creates the folder part of the destination, up to and including its last
					// '/'.
					if(len > 0) {
						len++;
						String dstSubDir = dst.substring(0, len);
						File f = new File(dstSubDir);
						if(!f.exists()) f.mkdirs();
					}
				
					FileOutputStream fos = new FileOutputStream(dst);
					while ((count = zis.read(data)) != -1) 
						fos.write(data, 0, count);
					// Counts files only; directory entries are left out of the logged total.
					cnt++;
					fos.close();
				}
				zis.closeEntry();
			}
			zis.close();
			Trace.ww("Unzipped " + cnt + " files");
		}
		catch (IOException e) 
		{
			Trace.e("unzipFileAtPath errore: " + zipFile + " -> " + dstLocation);
            e.printStackTrace();
            return false;
		}
			
		return true;
	}

	/**
	 * Extracts through ZipFile, resolving each entry name against toDir. Directory entries get a
	 * single mkdir, and files get all their missing parent folders. Any IOException, including a
	 * rejected entry, is logged and gives false, and the archive is closed in every case.
	 */
	public static boolean unzipFileAtPath(String zipFile, String toDir) {
	    boolean outcome = true;
	    try {
	        ZipFile zip = new ZipFile(zipFile);
	        try {
		        Enumeration<? extends ZipEntry> enumeration = zip.entries();
		        while (enumeration.hasMoreElements()) {
		            ZipEntry entry = enumeration.nextElement();
		
		            File outputFile = new File(toDir, entry.getName());
		            // Comparing against toDir/. lets an entry that resolves to toDir itself pass,
		            // while names climbing out with ".." are refused.
		            if (!isInsideDir(new File(toDir, "."), outputFile)) {
		                throw new IOException("Invalid zip entry: " + entry.getName());
		            }
		            if (entry.isDirectory() == true) {
		                outputFile.mkdir();
		            } else {
		                String zipFilePath = outputFile.getParent();
		                if (!zipFilePath.isEmpty()) {
		                    File newFile = new File(zipFilePath);
		                    if (!newFile.exists()) {
		                        newFile.mkdirs();
		                    }
		                }
		
		                InputStream inputStream = zip.getInputStream(entry);
		                FileOutputStream outputStream = new FileOutputStream(outputFile);
		                try {
		                    byte[] buffer = new byte[1024];
		                    int count;
		                    // Loops until read() returns -1 at the end of the entry.
		                    while ((count = inputStream.read(buffer)) >= 0) {
		                        try {
		                            outputStream.write(buffer, 0, count);
		                        } catch (Exception e) {
			                        //Errore unzip, interrompo
		                        	outputStream.flush();
		                        	outputStream.close();
		                        	// A write failure is wrapped with the original exception as
		                        	// its cause.
		                        	IOException ie = new IOException("Not valid archive file type.");
			                        ie.initCause(e);
		                        	throw ie;
		                        }
		                    }
		                } 
		                catch (IOException e) {
		                	// Read and write errors both leave as "Not valid archive file type."
		                	// with the original as cause; the finally block below still closes
		                	// both streams.
		                	IOException ie = new IOException("Not valid archive file type.");
		                	ie.initCause(e);
		                	throw ie;
		                } 
		                finally {
		                	//Chiudo
		                	outputStream.flush();
		                	outputStream.close();
		                	inputStream.close();
		                }
		            }
		        }
	        } finally {
	            zip.close();
	        }
	    } catch (IOException ioException) {
	        outcome = false;
			Trace.e("unzipFileAtPath errore: " + zipFile + " -> " + toDir);
	        ioException.printStackTrace();
	    }

        return outcome;
	}




	private static boolean isInsideDir(File baseDir, File target) throws IOException
	{
		// Canonical paths resolve "..", "." and symbolic links before the comparison.
		String base = baseDir.getCanonicalPath();
		String dest = target.getCanonicalPath();
		// Requiring a separator after the base stops a sibling such as /data/out2 from matching
		// the base /data/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return dest.equals(base) || dest.startsWith(prefix);
	}

	public static String GetMemorySizeFormat(long byteSize)
	{
		// Below 1 MiB the size is shown in whole KiB, truncated: 5000 gives "4Kb". Otherwise it is
		// shown in MiB rounded to one decimal: 1,572,864 bytes gives 15,728,640 / 1,048,576 = 15,
		// plus 0.5 truncates to 15, and 15 / 10 gives "1.5Mb".
		return (byteSize < (1024*1024)) ? (byteSize / 1024) + "Kb" : (int)((byteSize * 10) / (1024d*1024d) + 0.5d) / 10d + "Mb";  
	}

}
