/*
 * Edits one annotation record held in the annotazione field. onCreate fills it from the native
 * layer, looked up by database id or by its index in the searched or clicked results, depending on
 * the intent extras. If nothing is found it starts a new record and hides the buttons that need a
 * stored one. Save, delete, share, GPX export and show-on-map all work on that same record and its
 * an_Id. The screen closes after a successful save, delete or show.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.gm.common.HMPUtility;
import it.gm.common.Trace;

public class HMPNoteActivity extends Activity {

    ToggleButton allarme;
    /**
     * Starts out as an empty record so the handlers never see null; onCreate replaces it with the
     * loaded or the new record.
     */
    JTHMP_SP_RecAnnotazioni annotazione = new JTHMP_SP_RecAnnotazioni();
    EditText edit_Titolo;
    EditText edit_Testo;

    final static String INTENT_PARAMETER_IDOGGETTO = "IdOggetto";
    final static String INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI = "NotaId";
    final static String INTENT_PARAMETER_TROVATA_CLICCATA = "TrovaOClick";

    // --------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_note_activity);

        TextView titoloScheda=(TextView)findViewById(R.id.titolo_scheda);
        if (titoloScheda!=null)
            titoloScheda.setText(R.string.tx_annotazione);

        edit_Titolo=(EditText)findViewById(R.id.campo_titolo);
        edit_Testo=(EditText)findViewById(R.id.campo_testo);
        allarme=(ToggleButton)findViewById(R.id.allarme);

        ImageButton cestinoButton=(ImageButton)findViewById(R.id.cestino);
        ImageButton gpxButton=(ImageButton)findViewById(R.id.gpx);
        ImageButton condividiButton=(ImageButton)findViewById(R.id.condividi);
        ImageButton mostraButton=(ImageButton)findViewById(R.id.mostra);

        Intent intent = getIntent();
        // -1 means the extra is absent. A database id takes precedence over a result index.
        final int nIDOggetto = intent.getIntExtra(INTENT_PARAMETER_IDOGGETTO, -1);
        final int nIDOggettoInRisultati = intent.getIntExtra(INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, -1);
        // Only HMP_OGGETTI_CERCATI selects the searched-results list; any other value, including
        // the default 0, selects the clicked list.
        final int nTrovataCliccata = intent.getIntExtra(INTENT_PARAMETER_TROVATA_CLICCATA, 0);

        JTHMP_SP_RecAnnotazioni annotazioneLetta = null;
        if (nIDOggetto >= 0)
        {
            annotazioneLetta = HMPJniInterface.GetAnnotazione(HMPJniInterface.TGetCome.conIdDb, nIDOggetto);
        }
        else if (nIDOggettoInRisultati >= 0)
        {
            annotazioneLetta = HMPJniInterface.GetAnnotazione(
                    nTrovataCliccata == HMPJniInterface.HMP_OGGETTI_CERCATI ? HMPJniInterface.TGetCome.conIndiceTrovati : HMPJniInterface.TGetCome.conIndiceCliccati,
                    nIDOggettoInRisultati);
        }

        // Example: IdOggetto 12 loads the record with database id 12. No IdOggetto but NotaId 2
        // with TrovaOClick set to the searched value loads item 2 of the search results.
        if (annotazioneLetta != null)
        {
            annotazione = annotazioneLetta;
            edit_Titolo.setText(annotazioneLetta.an_Titolo);
            edit_Testo.setText(annotazione.an_Testo);
            allarme.setChecked(annotazione.an_Segnala > 0);
        }
        else if (cestinoButton != null)
        {
            annotazione = HMPJniInterface.GetAnnotazioneNuova();
            cestinoButton.setVisibility(View.INVISIBLE);
            gpxButton.setVisibility(View.INVISIBLE);
            condividiButton.setVisibility(View.INVISIBLE);
            mostraButton.setVisibility(View.INVISIBLE);
        }
    }

    // --------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hmpnote, menu);
        return true;
    }

    // --------------------------------------------------------------------
    public void onOk(View v)
    {
        // The fields are copied into the record before the title is checked, so they stay in the
        // object even when saving does not happen.
        annotazione.an_Titolo = edit_Titolo.getText().toString();
        annotazione.an_Testo = edit_Testo.getText().toString();
        annotazione.an_Segnala = allarme.isChecked() ? 1 : 0;

        // An empty title shows an alert and saves nothing; the screen stays open.
        if (annotazione.an_Titolo == null || annotazione.an_Titolo.length() == 0)
        {
            HMPUtility.Alert(this, R.string.attenzione, R.string.tx_inserimento_nessun_nome);
        }
        else
        {
            // When saving fails the screen stays open under the dialog, with the edits.
            if (!HMPJniInterface.SaveAnnotazione(annotazione))
            {
                Trace.e("CST", "Annotazione non salvata");

                AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
                aDialog.setTitle(R.string.attenzione);
                aDialog.setMessage(R.string.msg_registrazione_non_possibile);
                aDialog.create().show();
                return;
            }

            // Reached only after a successful save.
            finish();
        }
    }

    // --------------------------------------------------------------------
    public void onCancel(View v)
    {
        finish();
    }

    // --------------------------------------------------------------------
    public void onCestina(View v)
    {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
        aDialog.setTitle(R.string.attenzione);
        aDialog.setMessage(R.string.msg_del_annotazione);

        AlertDialog alert = aDialog.create();
        // The positive button is labelled "No" and only dismisses the dialog. The negative button,
        // labelled "Ok", deletes the record by id and closes the screen.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HMPJniInterface.CancellaAnnotazione(annotazione.an_Id);

                finish();
            }
        });
        alert.show();
    }

    // --------------------------------------------------------------------
    public void onCondividi(View v)
    {
        // The annotations layer id goes to the share screen, the same value onMostra passes.
        HMPCondivisioneActivity.presentActivity(this, annotazione.an_Id, JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID);
    }

    // --------------------------------------------------------------------
    public void onGpx(View v)
    {
        // Asks the native layer for the temporary folder, passing the enum position as the folder
        // code.
        String sCartellaTemp = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemporary.ordinal());
        String sFileGPX = HMPJniInterface.EsportaGPX(HMPJniInterface.GPX_ARC_ANNOTAZIONI, annotazione.an_Id, sCartellaTemp);
        // A null name means the export produced no file, so no save-as screen opens.
        if (sFileGPX != null)
            HMPListFilesActivity.presentActivitySaveAs(this, sFileGPX, sCartellaTemp);
    }

    // --------------------------------------------------------------------
    public void onMostra(View v)
    {
        // Only when the native layer manages to show the object does the map come forward and this
        // screen close.
        if (HMPJniInterface.MostraOggetto(annotazione.an_Id, JTHMP_SP_OggettoTrovato.DM_ANNOTAZIONI_ID))
        {
            HMPMainActivity.resumeMain(); // porto la vista mappa davanti a tutto
            finish();
        }
    }
}
