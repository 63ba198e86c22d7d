/*
 * A list that its constructor fills with three JTHMPMappaCodificata entries, each built from two
 * strings.
 */
package it.gm.hotmap;

import java.util.ArrayList;

class CHMPMappeCodificateArray extends ArrayList<JTHMPMappaCodificata>
{
	static final long serialVersionUID = 1L;

	CHMPMappeCodificateArray()
	{
		add( new JTHMPMappaCodificata("ERE01", "Collina Reggiana"));
		add( new JTHMPMappaCodificata("ERE02", "Appenino Reggiano"));
		add( new JTHMPMappaCodificata("ERE03", "Alto Appenino Reggiano"));
	}
}
