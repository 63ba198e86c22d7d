/*
 * List type holding in-app product records.
 */
package it.gm.hotmap;

import java.util.ArrayList;

class JCHMP_SP_ProdottiInAppArray extends ArrayList<JCHMP_SP_ProdottoInApp> {
    static final long serialVersionUID = 1;

}
