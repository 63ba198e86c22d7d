/*
 * List type holding annotation records.
 */
package it.gm.hotmap;

import java.util.ArrayList;

class JCHMP_SP_AnnotazioniArray extends ArrayList<JTHMP_SP_RecAnnotazioni> {
    static final long serialVersionUID = 1;

}
