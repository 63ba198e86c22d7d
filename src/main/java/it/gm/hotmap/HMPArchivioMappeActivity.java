/*
 * Lets the user move the downloaded map archive between internal memory and a removable card.
 * onCreate labels two radio buttons with their free space and checks the one that matches the
 * SD-card setting read when the instance was built. onOk compares the choice with that setting and
 * asks for confirmation. It then copies the archive folder while showing progress, and on success
 * it stores the new setting and archive root before closing.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.gm.common.CSTFile;
import it.gm.common.CSTStorage;
import it.gm.common.HMPUtility;

import java.io.File;

public class HMPArchivioMappeActivity extends Activity
{
    RadioGroup radioMemoryGroup;
    TextView   msgProgress;

    ProgressBar progressBar;
    RadioButton rbDevice, rbSDCard;
    Button   btnOk, btnAnnulla;

	public static boolean presentView(Context cont)
	{
	    Intent startIntent = new Intent(cont, HMPArchivioMappeActivity.class);
	    cont.startActivity(startIntent);
	    return true;
	}

    /**
     * This is read once per instance at construction, so a later change to the setting shows only
     * in a new instance.
     */
    boolean currentArchiveSDCard = HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SDCARD);
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_archivio_mappe_activity);

		msgProgress = (TextView) findViewById(R.id.progressMsg);
        
		rbDevice       = (RadioButton)findViewById(R.id.rbDispositivo);
		rbSDCard       = (RadioButton)findViewById(R.id.rbSD);
		radioMemoryGroup= (RadioGroup)findViewById(R.id.radioMemory);
		btnOk          = (Button) findViewById(R.id.btn_ok);
		btnAnnulla     = (Button) findViewById(R.id.btnAnnulla);
        progressBar    = (ProgressBar) findViewById(R.id.progressBar);

	    File fdis= CSTStorage.getDeviceStorage();
	    File fsd = CSTStorage.getExternalStorage();
		// An unavailable volume leaves its button with empty text.
		String sdis= (fdis != null ? String.format( "Memoria interna\n(Libera %s)", CSTStorage.GetDiskFreeString(fdis)) : "");
        String ssd = (fsd  != null ? String.format( "SD Card\n(Libera %s)", CSTStorage.GetDiskFreeString(fsd )) : "");

	    rbDevice.setText(sdis);
		rbSDCard.setText(ssd);

	    (currentArchiveSDCard ? rbSDCard: rbDevice).setChecked(true);
		aggiornaInterfaccia(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	    msgProgress.setText("");
	}

	/**
	 * While a copy runs, the choices and buttons hide and the progress bar and percentage show;
	 * passing false restores the opposite state.
	 */
	void aggiornaInterfaccia(boolean copiaInCorso)
	{
	    rbDevice.setVisibility(!copiaInCorso ? View.VISIBLE:View.INVISIBLE);
		rbSDCard.setVisibility(!copiaInCorso ? View.VISIBLE:View.INVISIBLE);
		btnOk.setVisibility(!copiaInCorso ? View.VISIBLE:View.INVISIBLE);
		btnAnnulla.setVisibility(!copiaInCorso ? View.VISIBLE:View.INVISIBLE);
		progressBar.setVisibility(copiaInCorso ? View.VISIBLE:View.INVISIBLE);
	    msgProgress.setVisibility(!copiaInCorso ? View.INVISIBLE:View.VISIBLE);
	}

	public void onOk(View v)
	{
		int selectedId = radioMemoryGroup.getCheckedRadioButtonId();
		// A negative id means no button is checked, so nothing happens.
		if( selectedId < 0 ) return;
		View radioButton = radioMemoryGroup.findViewById(selectedId);
		// This is the position of the checked button within the group; position 1 counts as the
		// card, and the same number is later stored as the setting value.
		int isSDCardSelected= radioMemoryGroup.indexOfChild(radioButton);

		// The chosen medium is the current one, so there is nothing to move and the screen just
		// closes.
		if( currentArchiveSDCard == (isSDCardSelected == 1))
		{
	        finish();       
	        return;
		}

		// The copy direction follows the chosen button: choosing the card copies private storage
		// to the card package path, and the other choice copies the reverse way.
		String src= (selectedId == R.id.rbSD) ? HMPAppInit.pathPrivateDocs   : CSTStorage.getExternalStoragePackagePath();
	    String dst= (selectedId == R.id.rbSD) ? CSTStorage.getExternalStoragePackagePath() : HMPAppInit.pathPrivateDocs;
		String nuovoArchivio= (selectedId == R.id.rbSD) ? "nella SDCard" : "nella memoria interna";

		// This runs only when the user confirms; the copy happens inside this callback.
		DialogInterface.OnClickListener onYes= new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				aggiornaInterfaccia(true);
				if( CSTFile.copyDirOrFile(src + File.separator + HMPJniInterface.getDirNameArcMappe(),
											dst + File.separator + HMPJniInterface.getDirNameArcMappe(),
											true, null,
											new CSTFile.OnCopyDirOrFileProgress()
											{
												@Override
												public void onProgress(int nSubDirProcessate, int totDirDaProcessare)
												{
													// Integer percentage: for example, 3 of 8 subfolders
													// gives 300/8 = 37, and %% prints a literal percent
													// sign.
													String s= String.format("%d%%", nSubDirProcessate * 100 / totDirDaProcessare);
													msgProgress.setText(s);
													progressBar.setMax(totDirDaProcessare);
													progressBar.setProgress(nSubDirProcessate);
												}
											})
					)
				{
					// The setting and archive path change only if the copy succeeds; on failure
					// the controls come back with a message.
					HMPJniInterface.SetConfigParameterI(HMPJniInterface.HMP_SP_CPS_SDCARD, isSDCardSelected);
					HMPJniInterface.SetArchiveMaps(dst);
			        finish();       
				}
				else
				{
					aggiornaInterfaccia(false);
					HMPUtility.Alert(HMPArchivioMappeActivity.this, "Archivio mappe", "Spostamento delle mappe non riuscito");
				}
			}
		};
	    // Shows the confirmation with Ok and Annulla; onYes is the only path that starts the copy.
	    HMPUtility.Alert(this, "Archivio mappe", "Hai scelto di archiviare le mappe " + nuovoArchivio + "\nTutte le mappe eventualmente già scaricate verranno spostate nel nuovo supporto", "Ok", "Annulla", onYes );       
	}

	public void onAnnulla(View v)
	{
	    finish();       
	}
}
