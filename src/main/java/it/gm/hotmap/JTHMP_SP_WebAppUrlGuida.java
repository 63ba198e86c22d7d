/*
 * Exchange object for WebAppUrlGuida: source URL and mode go in, new URL and back flag come out.
 */
package it.gm.hotmap;

class JTHMP_SP_WebAppUrlGuida {
    public String wg_NewUrl;   // Nuova url
    public int wg_bBack;     // Se 0 avanti, se 1 go back
    public boolean wg_bAggiorna;
    public String wg_SrcUrl;

    /**
     * wg_bBack is first zeroed, then replaced by nModeBack: 1 for back, 0 forward.
     */
    JTHMP_SP_WebAppUrlGuida(String url, int nModeBack) {
        wg_bBack = 0;
        wg_bAggiorna = false;
        wg_SrcUrl = url;
        wg_bBack = nModeBack;
    }
}
