/*
 * Track or route record; RT_TUTTE (-1) selects every kind at once.
 */
package it.gm.hotmap;

class JTHMP_SP_RecTrkRte {
    static final int RT_TRACCIA_REG = 0;
    static final int RT_TRACCIA_IMP = 1;
    static final int RT_ROTTA = 2;
    static final int RT_TUTTE = -1;

    String tr_Tipo;
    int tr_Numero;
    String tr_Nome;
    int tr_RegImpRte;
    int tr_IdDb;
    int tr_DateTime;
    int tr_Caricata;
    String tr_Note;

    /**
     * Loaded whenever tr_Caricata is positive.
     */
    public boolean isCaricata() {
        return (tr_Caricata > 0);
    }
}
