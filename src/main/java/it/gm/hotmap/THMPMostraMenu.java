/*
 * Menu entry with title, checked state, section and row.
 */
package it.gm.hotmap;

class THMPMostraMenu {
    String titolo;
    boolean checked;
    int row;
    int sezione;

    /**
     * Section comes before row in the parameters.
     */
    THMPMostraMenu(String t, boolean c, int s, int r) {
        titolo = t;
        checked = c;
        sezione = s;
        row = r;
    }

}
