/*
 * Main screen for this app, built on the shared HotMap main activity with its own layout and no
 * options menu. On each interface refresh it shows the two menu buttons only if their guide pages
 * exist, probing for those pages once and then reusing the cached result.
 */
package it.gm.sentierire;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import it.gm.hotmap.HMPJniInterface;
import it.gm.hotmap.HMPMainActivity;
import it.gm.hotmap.HMPMostraHtmlActivity;
import it.gm.hotmap.HMPViewWebAppActivity;

public class SAMainActivity extends HMPMainActivity {

    ImageButton btnMostraDaVedere = null;
    ImageButton btnMostraServizi = null;

    /**
     * Set only after both probes have run; an early return below leaves it false, so both probes
     * repeat on the next refresh.
     */
    boolean  btnControllati = false;

    boolean  btnDaVederePresente = false;
    boolean  btnServiziPresente  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null when the layout has no such view, which the probes below check
        // before using each button.
        btnMostraDaVedere = (ImageButton)findViewById(R.id.mnubtnMostraDaVedere);
        btnMostraServizi = (ImageButton)findViewById(R.id.mnubtnMostraServizi);

    }

    // Verifico una sola volta se esistono le pagine mostra_daved e mostra_servizi
    @Override
    public void aggiornaInterfaccia() {
        super.aggiornaInterfaccia();

        if ( !btnControllati) {
            // ---------------------------------------------------------------
            // Da vedere
            if (btnMostraDaVedere != null) {
                String pathIndexHTM = HMPViewWebAppActivity.getPathPageStart();
                if (pathIndexHTM != null) {
                    String cercaurl = pathIndexHTM + "$guida$page,cod=mostra_daved";
                    btnDaVederePresente = HMPMostraHtmlActivity.isUrlEsistente(cercaurl);
                }
            }
            // ---------------------------------------------------------------
            // Servizi
            if (btnMostraServizi != null) {
                String pathIndexHTM = HMPJniInterface.WebAppGetIndex();
                // Potrebbe anche non essere inizializzata ancora...
                if ( pathIndexHTM == null || pathIndexHTM.length() == 0 )
                    return;

                int ultimoslashpos = pathIndexHTM.lastIndexOf("/");
                if ( ultimoslashpos < 0 ) return;
                pathIndexHTM = pathIndexHTM.substring(0, ultimoslashpos+1);

                String cercaurl = "file://" + pathIndexHTM + "$guida$page,cod=mostra_servizi";
                btnServiziPresente = HMPMostraHtmlActivity.isUrlEsistente(cercaurl);
            }
            btnControllati = true;
        }

        // ---------------------------------------------------------------
        btnMostraDaVedere.setVisibility(btnDaVederePresente ? View.VISIBLE : View.INVISIBLE);
        btnMostraServizi.setVisibility(btnServiziPresente ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getLayout() { return R.layout.sa_activity_main; }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Forzo falso
        return false;
    }

}
