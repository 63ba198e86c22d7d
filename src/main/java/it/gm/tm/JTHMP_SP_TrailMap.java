package it.gm.tm;

//--------------------------------------------------------------
// Il codice e sincronizzato con l'omonima struttura C++
class JTHMP_SP_TrailMap {
	/**
	 * Field names and types must stay in step with the C++ structure, since native code fills
	 * them.
	 */
	int tm_Id;
	String tm_Codice;
	String tm_Gruppo;
	String tm_Titolo;
	String tm_FileUrlDownload;
	String tm_FilePathArchivio;
	int tm_Kb;
	String tm_FileName;
	int tm_DataDownload;
}
