/*
 * Typed ArrayList of THMPMostraMenu items that adds no behaviour.
 */
package it.gm.hotmap;

import java.util.ArrayList;

class CHMPMostraMenu extends ArrayList<THMPMostraMenu>
{
	static final long serialVersionUID = 1L;
}
