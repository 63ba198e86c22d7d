/*
 * Describes an object found on the map, with constants for the kind of zone matched and for
 * reserved data-model ids of the app's own data. Each Is* predicate classifies the object only by
 * comparing ot_DMId with those ids, and IsTrkRte and IsAppDM combine them.
 */
package it.gm.hotmap;

class JTHMP_SP_OggettoTrovato {
    static final int ZONA_OGGETTO_TROVATA_PUNTO = 0;
    static final int ZONA_OGGETTO_TROVATA_SEGMENTO = 1;
    static final int ZONA_OGGETTO_TROVATA_AREA = 2;

    /**
     * Ids 9990 to 9993 mark the app's own data sets; IsAppDM is true for any of the four.
     */
    static final int DM_ANNOTAZIONI_ID = 9990;
    static final int DM_ROTTE_ID = 9991;
    static final int DM_TRACCE_REG_ID = 9992;
    static final int DM_TRACCE_IMP_ID = 9993;

    static final String DM_ANNOTAZIONI_NOME = "Annotazioni";
    static final String DM_ROTTE_NOME = "Rotte";
    static final String DM_TRACCE_REG_NOME = "Tracce";
    /**
     * Recorded and imported tracks share the same display name.
     */
    static final String DM_TRACCE_IMP_NOME = "Tracce";

    int ot_IdTrovOClic;
    int ot_ObjId;
    int ot_DMId;
    String ot_Tipologia;
    String ot_Titolo;
    String ot_Sottotitolo;
    boolean ot_Section;

    public boolean IsAnnotazione() { return (ot_DMId == DM_ANNOTAZIONI_ID); }
    public boolean IsRotta() { return (ot_DMId == DM_ROTTE_ID); }
    public boolean IsTracciaReg() { return (ot_DMId == DM_TRACCE_REG_ID); }
    public boolean IsTracciaImp() { return (ot_DMId == DM_TRACCE_IMP_ID); }
    public boolean IsTrkRte() { return (IsTracciaReg() || IsTracciaImp() || IsRotta()); }
    public boolean IsAppDM() { return (IsAnnotazione() || IsTrkRte()); }
}
