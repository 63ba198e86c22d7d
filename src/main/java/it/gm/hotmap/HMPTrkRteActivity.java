/*
 * Shows one track or route record from native code for editing, fetched by database id or by its
 * index among found or clicked results. Name and notes are editable. The rest of the screen is
 * text derived from the native track analysis, plus the profile values given to the graph view.
 * The click handlers save the record or delete, export to GPX, share or show it on the map; the
 * last four act on its tr_IdDb. With the destroy-on-cancel extra, cancelling deletes the record
 * and the trash button is hidden.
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

import it.gm.common.Trace;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HMPTrkRteActivity extends Activity {

    /**
     * Intent extra keys read in onCreate.
     */
    static final String INTENT_PARAMETER_DESTROY_ON_CANCEL = "TrkDestroyOnCancel";
    static final String INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI = "TrkRteId";
    static final String INTENT_PARAMETER_OBJ_IDDB = "TrkRteIdDb";
	static final String INTENT_PARAMETER_TROVATA_CLICCATA = "TrovaOClick";

    EditText edit_Titolo, edit_Testo;
    /**
     * Starts as an empty record so the handlers have one to use when no lookup succeeds.
     */
    JTHMP_SP_RecTrkRte trkrte = new JTHMP_SP_RecTrkRte();
    boolean bDestroyOnCancel = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.hmp_trkrte_activity );

        TextView titleScheda = (TextView)findViewById( R.id.titolo_scheda );
        edit_Titolo = (EditText)findViewById( R.id.campo_titolo );
        edit_Testo = (EditText)findViewById( R.id.campo_testo );
        TextView  labData = (TextView)findViewById( R.id.labData );
        TextView  labDurata = (TextView)findViewById( R.id.labDurata );
        TextView  labDislivello = (TextView)findViewById( R.id.labDislivello );
        TextView  labSalite = (TextView)findViewById( R.id.labSalite );
        TextView  labDiscese = (TextView)findViewById( R.id.labDiscese );

        ImageButton imgCestino = (ImageButton)findViewById( R.id.cestino );

		ImageButton imgGpx = (ImageButton)findViewById( R.id.gpx );
        ImageButton imgCondividi = (ImageButton)findViewById( R.id.condividi );

        Intent intent = getIntent();
        // -1 means not supplied; a database id wins over a result index.
        int iIdTraccia = intent.getIntExtra( INTENT_PARAMETER_OBJ_IDDB, -1 );
        int iIndTraccia = intent.getIntExtra( INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, -1 );
		// Only HMP_OGGETTI_CERCATI selects the found list; any other value selects the clicked
		// list.
		int iTipo = intent.getIntExtra(INTENT_PARAMETER_TROVATA_CLICCATA, 0 );
        bDestroyOnCancel = intent.getBooleanExtra( INTENT_PARAMETER_DESTROY_ON_CANCEL, false );
        JTHMP_SP_RecTrkRte rec = null;
        if( iIdTraccia >= 0 )
            rec = HMPJniInterface.GetTrkRte( HMPJniInterface.TGetCome.conIdDb, iIdTraccia );
        else if( iIndTraccia >= 0 ) {
            rec = HMPJniInterface.GetTrkRte( iTipo == HMPJniInterface.HMP_OGGETTI_CERCATI? HMPJniInterface.TGetCome.conIndiceTrovati :
		                                            HMPJniInterface.TGetCome.conIndiceCliccati, iIndTraccia );
        }
        // The trash, GPX and share buttons act on a stored record's tr_IdDb, so they are hidden
        // when the lookup returns nothing.
        if( rec != null ) {
            trkrte = rec;
            edit_Titolo.setText( rec.tr_Nome );
            edit_Testo.setText( trkrte.tr_Note );
        } else {
            imgCestino.setVisibility( View.INVISIBLE );
		    imgGpx.setVisibility( View.INVISIBLE );
            imgCondividi.setVisibility( View.INVISIBLE );
        }

        if( titleScheda != null ) {
            // RT_TRACCIA_IMP selects the imported-track title, RT_ROTTA the route title, and
            // anything else the recorded-track title.
            switch( trkrte.tr_RegImpRte ) {
                case JTHMP_SP_RecTrkRte.RT_TRACCIA_IMP:
                    titleScheda.setText( R.string.tx_traccia_imp );
                    break;
                case JTHMP_SP_RecTrkRte.RT_ROTTA:
                    titleScheda.setText( R.string.tx_rotta );
                    break;
                default:
                    titleScheda.setText( R.string.tx_traccia_reg );
                    break;
            }
        }

        labData.setText( R.string.data );
        labDurata.setText( R.string.durata );
        labDislivello.setText( R.string.dislivello );
        labSalite.setText( R.string.salite );
        labDiscese.setText( R.string.discese );

        TextView fldData = (TextView)findViewById( R.id.fldData );
        TextView fldVelocitaMedia = (TextView)findViewById( R.id.fldVelocitaMedia );
        TextView fldDistanza = (TextView)findViewById( R.id.fldDistanza );
        TextView fldDurata = (TextView)findViewById( R.id.fldDurata );

        TextView fldQMin = (TextView)findViewById( R.id.fldQMin );
        TextView fldQMax = (TextView)findViewById( R.id.fldQMax );

        TextView fldDislivello = (TextView)findViewById( R.id.fldDislivello );
        TextView fldSalite = (TextView)findViewById( R.id.fldSalite );
        TextView fldDiscese = (TextView)findViewById( R.id.fldDiscese );

        HMPViewGrafo viewgrafo = (HMPViewGrafo)findViewById( R.id.viewGrafo );

		String strData, strVelocitaMedia, strDurata;

        strVelocitaMedia = strDurata = "";

        JTHMP_SP_TrackAnalisi analisi = new JTHMP_SP_TrackAnalisi();

		if( rec != null ) {

			int vals[];
			// Fills analisi and returns the profile values for the graph; null or empty values
			// skip the duration, speed and graph below.
			vals = HMPJniInterface.TrkGetAnalisi( rec.tr_IdDb, analisi );
			if( analisi.ta_dataInizio > 0 ) {
				SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yy", Locale.ITALIAN );
				// ta_dataInizio holds seconds; the 1000L factor turns it into milliseconds as a
				// long for Date, formatted as day/month/two-digit year.
				strData = sdf.format( new Date( analisi.ta_dataInizio * 1000L ) );
			} else
				strData = "";

			fldData.setText( strData );

			if( vals != null && vals.length > 0 ) {

				if( analisi.ta_durata_s > 0 ) {

					int ore, minuti, secondi;

					// Splits the duration into hours, minutes and seconds. From one hour up,
					// seconds above 30 round the minutes up and are then dropped, and 60 minutes
					// carry into the hour: 3725 s gives "1h 2m ", and 7199 s gives 1h 59m 59s,
					// then 2h 0m, shown as "2h ". Below an hour, 125 s gives "2m 5s ". Zero parts
					// are omitted.
					secondi = analisi.ta_durata_s;
					ore = secondi / 3600;
					secondi = secondi - ( ore * 3600 );
					minuti = secondi / 60;
					secondi = secondi - ( minuti * 60 );
					if( ore > 0 ) {
						if( secondi > 30 ) minuti++;
						if( minuti == 60 ) { minuti = 0; ore++; }
						secondi = 0;
					}

					strDurata = "";
					if( ore > 0 )
						strDurata += ore + "h ";
					if( minuti > 0 )
						strDurata += minuti + "m ";
					if( secondi > 0 )
						strDurata += secondi + "s ";

					// Average km/h truncated to one decimal; the enclosing check keeps ta_durata_s
					// above zero. For 12345 m in 3600 s this gives 12.345, times 10 is 123.45,
					// truncated to 123, shown as 12.3.
					strVelocitaMedia = String.valueOf( (int)(( analisi.ta_lunghezza_m / 1000.0 / analisi.ta_durata_s * 3600.0 ) * 10.0 ) / 10.0 );
				}

				viewgrafo.setValArray( vals );
			}

		}

        fldVelocitaMedia.setText( strVelocitaMedia );
        // Kilometres truncated to two decimals: 12345 m gives 1234.5, truncated to 1234, shown as
        // 12.34.
        fldDistanza.setText( String.valueOf( (int)((double)analisi.ta_lunghezza_m/1000.0 * 100.0 )/100.0 ) );
        fldDurata.setText( strDurata );

        // A value of exactly zero is shown as an empty field, here and for the height figures
        // below.
        fldQMin.setText( analisi.ta_qmin_m != 0.0 ? String.valueOf( analisi.ta_qmin_m ) : "" );
        fldQMax.setText( analisi.ta_qmax_m != 0.0 ? String.valueOf( analisi.ta_qmax_m ) : "" );

        fldDislivello.setText( analisi.ta_dislivello_m != 0.0 ? String.valueOf( analisi.ta_dislivello_m ) : "" ) ;
        fldSalite.setText( analisi.ta_salite_m != 0.0 ? String.valueOf( analisi.ta_salite_m ) : "" );
        fldDiscese.setText( analisi.ta_discese_m != 0.0 ? String.valueOf( analisi.ta_discese_m ) : "" );

        // In destroy-on-cancel mode, cancelling already deletes the record.
        if( bDestroyOnCancel )
            imgCestino.setVisibility( View.INVISIBLE );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.hmptrk_rte, menu );
        return true;
    }

    public void setDestroyOnCancel( boolean destroy ) {

        bDestroyOnCancel = destroy;
    }

    public void onOk( View view ) {

        // The edited text is copied into the record before the native save.
        trkrte.tr_Nome = edit_Titolo.getText().toString();
        trkrte.tr_Note = edit_Testo.getText().toString();

        // When saving fails the activity stays open under the alert, with the edits.
        if( !HMPJniInterface.SaveTrkRte( trkrte ) ) {
            Trace.e( "CST", "Traccia o Rotta non salvata" );
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.attenzione );
            builder.setMessage( R.string.msg_registrazione_non_possibile );
            AlertDialog avviso = builder.create();
            avviso.show();
            return;
        }
        finish();
    }

    public void onCancel( View view ) {
        // Cancelling deletes the stored record only in destroy-on-cancel mode; otherwise the edits
        // are simply discarded.
        if( bDestroyOnCancel ) {
            HMPJniInterface.CancellaTrkRte( trkrte.tr_IdDb );
        }
        finish();
    }

    public void onCestina( View view ) {

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( R.string.attenzione );
        builder.setMessage( R.string.msg_del_traccia );
        AlertDialog avviso = builder.create();
        // The deletion sits on the negative button labelled "Ok"; the positive one, labelled "No",
        // only closes the dialog.
        avviso.setButton( AlertDialog.BUTTON_POSITIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) { /* Non fa niente */ }
        } );
        avviso.setButton( AlertDialog.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {

                HMPJniInterface.CancellaTrkRte( trkrte.tr_IdDb );
                finish();
            }
        } );
        avviso.show();
    }

    public void onGpx( View view ) {

        String strPath;
        String strNome;

        strPath = HMPJniInterface.ViewGetPath( HMPJniInterface.TPathFolder.pathTemporary.ordinal() );
        // The export writes into the native temporary folder; the save-as screen opens only when a
        // file name comes back.
        strNome = HMPJniInterface.EsportaGPX( HMPJniInterface.GPX_ARC_TRACCE, trkrte.tr_IdDb, strPath );
        if( strNome != null )
            HMPListFilesActivity.presentActivitySaveAs( this, strNome, strPath );
    }

    public void onCondividi( View view ) {

        HMPCondivisioneActivity.presentActivity( this, trkrte.tr_IdDb, JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID );
    }

    public void onMostra( View view ) {

        // The activity returns to the main screen and closes only when MostraOggetto reports true;
        // otherwise it stays open.
        if( HMPJniInterface.MostraOggetto( trkrte.tr_IdDb, JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID ) ) {

            HMPMainActivity.resumeMain();
            finish();
        }
    }
}
