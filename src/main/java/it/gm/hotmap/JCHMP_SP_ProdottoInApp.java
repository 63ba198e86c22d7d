/*
 * Record for an in-app product: code, name, subtitle, database id and purchased flag.
 */
package it.gm.hotmap;

class JCHMP_SP_ProdottoInApp {
    String pia_Codice;
    String pia_Nome;
    String pia_Sottotitolo;
    int pia_IdDb;
    int pia_Acquistato;

}
