package it.gm.hotmap;

import android.content.Intent;
import android.os.Bundle;

import it.gm.common.Const;

// bPrimaVolta forzata statica la costruction avviene 1 volta sola per la webappguida

abstract public class  HMPSplashGuideDinActivity extends HMPSplashActivity {
	/**
	 * Static, hiding the inherited field, so the update check runs only once per process and not
	 * at every splash creation.
	 */
	static boolean bPrimaVolta = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void apriActivitySuccessive() {
		
		if (bPrimaVolta && !isImportInCorso()) {
			bPrimaVolta = false;
			
			boolean bConnesso = HMPConnection.isConnectedFast(this);
			
			// sempre: true.... false solo se viene resstutuita l'ultima
			if (bConnesso && HMPJniInterface.WebAppGuidaVerificaAggiornamenti()) {
				HMPDownloadFilesArray aFiles = new HMPDownloadFilesArray();

				boolean bPresenti = HMPJniInterface.WebAppGuidaGetFilesDaScaricare(aFiles);
				boolean bForzaCheck = false;
				boolean bChiediAlTerminare = false;

				// When the download screen opens, the next activities open from onActivityResult
				// with request DOWNLOAD_FILES.
				if (bPresenti && HMPDownloadActivity.presentView(this, HMPConst.DOWNLOAD_FILES, aFiles, bForzaCheck, bChiediAlTerminare, true)) {
					return;
				}
			} else if (Const.isDebug()){
				HMPJniInterface.WebAppGuidaProcessaDopoIlDownload(null);
			}
		}
		
		super.apriActivitySuccessive();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Calls the parent version directly so the update check is not repeated.
		case HMPConst.DOWNLOAD_FILES:				
			super.apriActivitySuccessive();
			break;
		}
	}
}
