/*
 * A list of trail-map records that also carries status fields filled alongside it.
 */
package it.gm.tm;

import java.util.ArrayList;

class JCHMP_SP_TrailMapStatus extends ArrayList<JTHMP_SP_TrailMap> {
	static final long serialVersionUID = 1L;

	int tms_Scadenza;
	int tms_bCarteRimosseDaCatalogo;
	String tms_messaggio;
	String tms_verAnd;
	String tms_urlget;

	String getUrlFile(int nindice) {
		return get(nindice).tm_FileUrlDownload;
	}
	
	/**
	 * Sums tm_Kb over all entries and divides by 1024: entries of 2048 and 1024 Kb give 3.0, and
	 * an empty list gives 0.
	 */
	double getTotalSizeMb() {
		int ntot = 0;
		for (int i=0; i<size(); i++ ) {
			ntot += get(i).tm_Kb;
		}
		return (double)ntot / 1024.0;
	}

	String getAvvisi() { return tms_messaggio; }

}
