/*
 * Holds one download entry: a source URL, a local target path, and an optional type, size and
 * version. df_bMappa sends the path through map-path correction, and the download task sets
 * df_Scaricato once the file is in place.
 */
package it.gm.hotmap;

class HMPDownloadFile {
		String df_UrlGetFile;
		String df_PathLocalFile;
		String df_Tipo;
		int df_Size=0;
		int df_NewVer=0;
		boolean df_bMappa=false;
		boolean df_Scaricato=false;

		HMPDownloadFile() {

		}

		HMPDownloadFile(String urlDownload, String pathFile) {
			df_UrlGetFile = urlDownload;
			df_PathLocalFile = pathFile;
		}
		
		HMPDownloadFile(String urlDownload, String pathFile, String Tipo, int size, int newver) {
			df_UrlGetFile = urlDownload;
			df_PathLocalFile = pathFile;
			df_Tipo = Tipo;
			df_Size = size;
			df_NewVer = newver;
		}

	} // HMPDownloadFile
