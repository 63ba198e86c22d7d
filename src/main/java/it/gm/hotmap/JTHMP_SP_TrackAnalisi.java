/*
 * Track analysis totals, all zero; suffixes give seconds and metres.
 */
package it.gm.hotmap;

class JTHMP_SP_TrackAnalisi {
    int ta_dataInizio = 0;
    int ta_durata_s = 0;
    int ta_lunghezza_m = 0;
    int ta_qmin_m = 0, ta_qmax_m = 0, ta_dislivello_m = 0;
    int ta_salite_m = 0, ta_discese_m = 0;
}
