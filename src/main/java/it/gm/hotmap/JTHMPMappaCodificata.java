/*
 * Pairs a map code with its title, both set by the constructor.
 */
package it.gm.hotmap;

class JTHMPMappaCodificata {
    String codice;
    String titolo;

    JTHMPMappaCodificata(String cod, String tl) {
        codice = cod;
        titolo = tl;
    }
}
