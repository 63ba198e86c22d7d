/*
 * Feeds a ListView with objects found by a search or clicked on the map, as supplied by the native
 * layer. Each item is drawn either as a section header or as a cell with type, title, subtitle and
 * a show button. The constructor flag records which native list the item indexes belong to. It is
 * passed both to the info screen opened by tapping a title and to the show call, which closes the
 * hosting activity on success. SetResult replaces the whole content.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.gm.common.CSTEscapeChars;
import it.gm.common.Trace;

import java.util.ArrayList;

public class HMPOggettiTrovatiAdapter extends ArrayAdapter<JTHMP_SP_OggettoTrovato> {

    LayoutInflater vi;
    boolean bRisultatiRicerca = true; // false == da ubicazione/cliccati
    /**
     * Kept so that the show button can finish the hosting screen; it must be an Activity.
     */
    Context aContex;

    public HMPOggettiTrovatiAdapter(Context context, boolean srvRisultati) {
        // Resource 0 is passed because getView inflates its own layouts.
        super(context, 0);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aContex = context;
        bRisultatiRicerca = srvRisultati;
    }

    public void SetResult(ArrayList<JTHMP_SP_OggettoTrovato> oggettiTrovati) {
        // The old items are removed and the new ones added, with a single change notice at the
        // end.
        this.clear();

        for (int i = 0; i < oggettiTrovati.size(); i++) {
            this.add(oggettiTrovati.get(i));
        }

        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JTHMP_SP_OggettoTrovato oggetto = this.getItem(position);
        View v = convertView;
       if (oggetto != null) {
            // A new view is inflated on every call, since headers and cells use different layouts;
            // any recycled convertView is replaced.
            if(oggetto.ot_Section) {
                v = vi.inflate(R.layout.hmp_list_section, null);
                // Headers react to neither taps nor long presses.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView titolo = (TextView) v.findViewById(R.id.list_section_title);
                titolo.setText(oggetto.ot_Titolo);
            }
            else {
                v = vi.inflate(R.layout.hmp_oggettotrovato_cella, null);
                final TextView tipologia = (TextView) v.findViewById(R.id.oggettotrovato_tipo);
                final TextView titolo = (TextView) v.findViewById(R.id.oggettotrovato_title);
                final TextView sottotitolo = (TextView) v.findViewById(R.id.oggettotrovato_sottotitolo);
                final ImageButton mostra = (ImageButton) v.findViewById(R.id.oggettotrovato_btn);

                if (tipologia != null)
                {

                    // Views are freshly inflated, so an empty type or subtitle is hidden with
                    // GONE, which also frees its space, instead of being shown blank.
                    if (oggetto.ot_Tipologia.isEmpty())
                        tipologia.setVisibility(View.GONE);
                    else
                        tipologia.setText(CSTEscapeChars.HtmlToTxt(oggetto.ot_Tipologia));
                }

                if (titolo != null) {
                    titolo.setText(CSTEscapeChars.HtmlToTxt(oggetto.ot_Titolo));
                }
                if (sottotitolo != null) {
                    if (oggetto.ot_Sottotitolo.isEmpty())
                        sottotitolo.setVisibility(View.GONE);
                    else
                        sottotitolo.setText(CSTEscapeChars.HtmlToTxt(oggetto.ot_Sottotitolo));
                }

                // Tapping the title opens the info screen with the item's index in its native
                // list, the item itself and which list it comes from.
                titolo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The last argument names the source list: search results or clicked
                        // objects.
                        HMPInfoActivity.apriScheda(
                                getContext(),
                                oggetto.ot_IdTrovOClic,
                                oggetto,
                                bRisultatiRicerca ? HMPJniInterface.HMP_OGGETTI_CERCATI : HMPJniInterface.HMP_OGGETTI_CLICCATI);
                    }
                });

                mostra.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Trace.d("CST", "mostra oggetto: " + oggetto.ot_Titolo + "(" + oggetto.ot_IdTrovOClic + "/" + oggetto.ot_ObjId + ")");

                        // The index is only meaningful within the list chosen by the flag; on
                        // success the hosting activity closes.
                        if (HMPJniInterface.MostraOggettoTrovatoOCliccato(bRisultatiRicerca ? HMPJniInterface.HMP_OGGETTI_CERCATI : HMPJniInterface.HMP_OGGETTI_CLICCATI, oggetto.ot_IdTrovOClic)) {
                            ((Activity) aContex).finish();
                        }
                    }

                });
            }
        }

        return v;
    }
}
