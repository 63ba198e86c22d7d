/*
 * List type holding track and route records.
 */
package it.gm.hotmap;

import java.util.ArrayList;

class JCHMP_SP_TrkRteArray extends ArrayList<JTHMP_SP_RecTrkRte> {
    static final long serialVersionUID = 1;

}
