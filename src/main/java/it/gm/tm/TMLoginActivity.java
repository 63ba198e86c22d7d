/*
 * Login screen that checks a user ID and password against the remote subscription status and
 * reports RESULT_OK or RESULT_CANCELED to its caller. OK builds a status URL in native code and
 * downloads it to a temporary file, and the HMPInterfacciaUrlGet callbacks then read the outcome
 * back from native code. Success saves the credentials and closes. A device-update request repeats
 * the call with its flag true, and anything else shows an error.
 */
package it.gm.tm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import it.gm.common.HMPUtility;
import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.R;

public class TMLoginActivity extends Activity implements HMPInterfacciaUrlGet {

	/**
	 * Tag passed to HMPUtility.urlGet; urlGetCompletata ignores completions that carry any other
	 * code.
	 */
	final static String URLGET_CODE = "TEST_LOGIN";

	EditText campo_UserId;
	EditText campo_Password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_login_activity);
		
		campo_UserId = (EditText)findViewById(R.id.campo_UserId);
		campo_Password = (EditText)findViewById(R.id.campo_Password);
		campo_UserId.setText(HMPUserDefault.GetUserId(this));
		campo_Password.setText(HMPUserDefault.GetPassword(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tmlogin, menu);
		return true;
	}
	
	public void onOk(View view) {
		onUrlGet(false);
	}

	public void onCancel(View view) {
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}

	/**
	 * The boolean becomes the last argument of TMGetRemoteStatusPreparedUrl2, with fromActivity
	 * always true; the first try passes false and device-update retries pass true.
	 */
	public void onUrlGet(boolean forzacheckdevice) {
		String sUserId = campo_UserId.getText().toString();
		String sPassword = campo_Password.getText().toString();
		String sPathName = TMJniInterface.TMGetTmpRemoteStatusFileNameXML();
		String sUrl = TMJniInterface.TMGetRemoteStatusPreparedUrl2(
				sUserId, sPassword, true, forzacheckdevice);
		
		HMPUtility.urlGet( URLGET_CODE, sUrl, sPathName, this);
	}
	
	public void urlGetProgress(double dPercentoCompletamento) {
	}

	/**
	 * Shows a fixed connection-error message whatever the error text, and leaves the screen open
	 * so OK can be pressed again.
	 */
	public void urlGetErrore(String straLaMiaUrlGetCode, String sTestoErrore) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.attenzione);
		alt_bld.setMessage(R.string.er_connessione);
        AlertDialog alert = alt_bld.create();
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
        alert.show();
	}

	public void urlGetCompletata(String straLaMiaUrlGetCode, String arg1) {
		if ( URLGET_CODE.equals(straLaMiaUrlGetCode) ){

			boolean bAbbValido = TMJniInterface.TMGetStatusAbbFromRemoteXML();
			String sMsg = TMJniInterface.TMGetStatusRemoteXMLMsg();
			boolean bDevUpd = TMJniInterface.TMGetStatusRemoteXMLDevUpd();

			if ( bAbbValido ) {

				// Compared ignoring case, so OK or Ok also count as success.
				if ( "ok".equalsIgnoreCase(sMsg) ) {
					
					// Memorizzare User Id e Password
					HMPUserDefault.SaveUsrPsw(this, campo_UserId.getText().toString(), campo_Password.getText().toString() );
					// A zero or negative expiry is not saved.
					int nScadData = TMJniInterface.TMGetStatusRemoteXMLAbbScad();
					if ( nScadData > 0 )
						HMPUserDefault.SaveScadenza(this, nScadData );

					Intent resultIntent = new Intent();
					setResult(RESULT_OK, resultIntent);
					finish();
					return;
				}
				else
					if ( bDevUpd ) {
						// Aggiornare il device
						if ( sMsg != null && !sMsg.isEmpty() ) {
							// With a server message, the user confirms before the retry; with a
							// null or empty message, the retry starts at once.
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
							alt_bld.setTitle(R.string.attenzione);
							alt_bld.setMessage(sMsg);
							AlertDialog alert = alt_bld.create();
							alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									onUrlGet(true);
								}
							});
							alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							alert.show();
						}
						else
							onUrlGet(true);
						// Returning skips the error dialog below, which a valid subscription
						// reaches when its message is not ok and no device update is flagged.
						return;
					}
			}
			// Emisione errore...
			String sMsgErr = sMsg;
			// A null or empty server message is replaced by a fixed fallback text.
			if ( sMsgErr == null || sMsgErr.isEmpty() )
				sMsgErr = "Error 12";
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(R.string.attenzione);
			alt_bld.setMessage(sMsgErr);
			AlertDialog alert = alt_bld.create();
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			alert.show();

		}
	}

}
