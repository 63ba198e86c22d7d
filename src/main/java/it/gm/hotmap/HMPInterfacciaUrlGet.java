/*
 * Listener callbacks for a URL fetch: completed data, an error message, or progress.
 */
package it.gm.hotmap;

public interface HMPInterfacciaUrlGet {
    public void urlGetCompletata(String url, String dati);
    public void urlGetErrore(String url, String msg);
    public void urlGetProgress(double progress);
}
