/*
 * Annotation record with text, position, time and a flag.
 */
package it.gm.hotmap;

class JTHMP_SP_RecAnnotazioni {
    int an_Id;
    String an_Tipo;
    String an_Titolo;
    String an_Testo;
    double an_Position_x, an_Position_y;
    int an_DateTime;
    int an_Segnala;

    /**
     * Id -1 with position, time and flag all zero.
     */
    JTHMP_SP_RecAnnotazioni() {
        an_Id = -1;
        an_Position_x = an_Position_y = 0;
        an_DateTime = an_Segnala = 0;
    }
}
