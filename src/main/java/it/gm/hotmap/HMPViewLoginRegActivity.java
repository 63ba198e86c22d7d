/*
 * Login screen started for a result. It prefills the fields from HMPUserDefault, checks them with
 * HMPUtility.regEsiste, and saves them when they are accepted. It ends with RESULT_OK after the
 * user confirms the alert, or with RESULT_CANCELED on cancel. A separate button sends the password
 * for the typed email.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import it.gm.common.CSTInteger;
import it.gm.common.HMPUtility;
import it.gm.tm.TMJniInterface;

public class HMPViewLoginRegActivity extends android.app.Activity {

	/**
	 * resultCode is used as the request code of startActivityForResult; the method always returns
	 * true.
	 */
	public static boolean presentView(Activity a, int resultCode) {
		a.startActivityForResult(new Intent(a, HMPViewLoginRegActivity.class), resultCode);
		return true;
	}
	
	EditText fieldEmail;
	EditText fieldPassword;

// onCreate di una attività - E' il punto dove si allocano tutte le strutture dati
// principali e si crea la struttura ( la view dell'activity )

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		
				// carica il template
		setContentView(R.layout.hmp_view_login_reg_activity);

			// ricerca i componenti di interesse
		fieldEmail = (EditText) findViewById(R.id.campo_carta1);
		fieldPassword = (EditText) findViewById(R.id.campo_Password);
		
                fieldEmail.setText(HMPUserDefault.GetEmail(this));
                fieldPassword.setText(HMPUserDefault.GetPassword(this));
	}

        void close(boolean ok) {
                // An empty Intent is returned as data, so callers can rely only on the result
                // code.
                setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                finish();
        }

        public void OnLogin(View v) {
		String email = fieldEmail.getText().toString();
		String password = fieldPassword.getText().toString();

		// Empty fields stop here with an alert, before any registration check.
		if (email.length() == 0 || password.length() == 0) {
			HMPUtility.Alert(this, "Inserire email e password", null);
			return;
		}
                // Receives a value from regEsiste that is saved through SaveScadenza only when it
                // is greater than 0.
                CSTInteger scadenza = new CSTInteger();
		// When regEsiste returns false, nothing more happens in this method.
		if (HMPUtility.regEsiste(this, null, email, password, scadenza)) {
			HMPUserDefault.SaveEmail(this, email);
			HMPUserDefault.SavePassword(this, password);
			String msg = "Riceverai una email con importanti informazioni su questa App";
			if (scadenza.get() > 0) {
				HMPUserDefault.SaveScadenza(this, scadenza.get());
			}
			// verifica se l'abbonamento è valido
			if (!TMJniInterface.TMIsAbbonamentoValido(false))
				msg = "Abbonamento scaduto";
                        // close(true) runs only from the dialog's button, so RESULT_OK is returned
                        // even when TMIsAbbonamentoValido(false) returned false.
                        HMPUtility.Alert(this, null, msg, "Ok", null, new DialogInterface.OnClickListener() {
                        	@Override
				public void onClick(DialogInterface dialog, int which) {
					close(true);
				}
			});
                }
	}

	public void OnAnnulla(View v) {
		close(false);
	}

	public void OnSendPassword(View v) {
        	String email = fieldEmail.getText().toString();
		// Only the email is needed here; the password field is ignored.
		if (email.length() == 0) {
			HMPUtility.Alert(this, "Inserire la email", null);
			return;
		}
		HMPUtility.sendPassword(this, email);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
