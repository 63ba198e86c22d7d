/*
 * A list of download entries with helpers that build an HMPDownloadFile from a URL and a path.
 * getDownloadSize sums each entry's df_Size, and entries added with the two-argument form count as
 * zero.
 */
package it.gm.hotmap;

import java.util.ArrayList;

public class HMPDownloadFilesArray extends ArrayList<HMPDownloadFile> {
	static final long serialVersionUID = 1L;
	
	public void addFile(String urlDownload, String fullPathDestinazioneFile) {
		add(new HMPDownloadFile(urlDownload, fullPathDestinazioneFile));
	}
	public void addFile(String urlDownload, String fullPathDestinazioneFile, String Tipo, int size, int newver) {
		add(new HMPDownloadFile(urlDownload, fullPathDestinazioneFile, Tipo, size, newver));
	}
	
	public int getDownloadSize() {
		int totSize = 0;
		for (int i=0; i<size(); i++) {
			HMPDownloadFile file = get(i);
			totSize+=file.df_Size;			
		}
		return totSize;
	}

}
