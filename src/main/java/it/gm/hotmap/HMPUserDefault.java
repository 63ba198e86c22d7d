/*
 * Keeps the account credentials, the subscription and demo expiry values and a device identifier
 * in the app's private SharedPreferences, in a file named after the package name. Each credential
 * or expiry setter, and reset, commits its edit and then calls SetDownloadInterface. That method
 * rereads every stored value plus the device id and passes them to TMJniInterface, so the native
 * side follows what is stored. GetDevId builds the device id on first use and caches it.
 * aggiornaScadenzaAbbonamento uses the stored credentials, a native expiry check and
 * HMPUtility.regEsiste to raise the stored subscription expiry.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;

import it.gm.common.CSTInteger;
import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;
import it.gm.tm.TMJniInterface;

import java.util.UUID;

public class HMPUserDefault {

	final static String USER_DEFAULTS_KEY_USER = "usr";     	// UserId
	final static String USER_DEFAULTS_KEY_EMAIL = "email";     	// Email
	final static String USER_DEFAULTS_KEY_PASW = "psw";			// Password
	final static String USER_DEFAULTS_KEY_SCAD = "scad";		// Scadenza Abbonamento
	final static String USER_DEFAULTS_KEY_SCADEMO = "scaddemo";	// Scadenza Demo
	/**
	 * Written only by GetDevId and not removed by reset, so the device id survives a reset of type
	 * 0.
	 */
	final static String USER_DEFAULTS_KEY_UUID = "dev";         // Identificativo Dispositivo

	/**
	 * Every read and write in this class goes through this file name, so changing
	 * Const.getAppPackageName() would hide all previously stored values.
	 */
	public static SharedPreferences getPrefs(ContextWrapper cw) {
		SharedPreferences prefs = cw.getSharedPreferences(Const.getAppPackageName(), Context.MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Type 0 clears the credentials, both expiries and three extra keys. Type 1 only overwrites
	 * the subscription expiry with 100. Any other value changes nothing and commits nothing.
	 */
	public static void reset(ContextWrapper cw, int tipo){
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		Trace.e("HMPUserDefault.Reset: " + tipo);

		SharedPreferences.Editor ed = prefs.edit();
		if (tipo==0){
			// Cancella credenziali e scadenze
			ed.remove(USER_DEFAULTS_KEY_EMAIL);
			ed.remove(USER_DEFAULTS_KEY_USER);
			ed.remove(USER_DEFAULTS_KEY_PASW);
			ed.remove(USER_DEFAULTS_KEY_SCAD);
			ed.remove(USER_DEFAULTS_KEY_SCADEMO);
			ed.remove("ERE01");
			ed.remove("ERE02");
			ed.remove("ERE03");
			// The edit is committed before SetDownloadInterface rereads the preferences, so the
			// native side receives the cleared state: empty strings and zero expiries.
			ed.commit();
			SetDownloadInterface(cw);
		}
		if (tipo==1){
			ed.putInt(HMPUserDefault.USER_DEFAULTS_KEY_SCAD, 100);
			ed.commit();
			SetDownloadInterface(cw);
		}
	}


	/**
	 * Ignores a null key. Unlike the typed setters it does not resync the native side, so removing
	 * a credential here leaves native state stale until the next setter runs.
	 */
	public static void Remove(ContextWrapper cw, String key){
		if (key==null) return;
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(key);
		ed.commit();
	}

    /**
     * Also skips the native resync. GetDevId relies on this, since SetDownloadInterface itself
     * calls GetDevId.
     */
    public static void SaveString(ContextWrapper cw, String key, String val){
		if (key==null) return;
    	SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, val);
		ed.commit();
    }

	/**
	 * Returns "" for a missing key and null only for a null key. Reading an int key such as the
	 * expiry this way makes SharedPreferences throw ClassCastException.
	 */
	public static String GetString(ContextWrapper cw, String key){
		if (key==null) return null;
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		return prefs.getString(key, "");
	}

	public static String GetDevId(ContextWrapper cw){
		// Genera l'associazione UUID
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		String devid = prefs.getString(USER_DEFAULTS_KEY_UUID, "");

		// An empty stored value means the id has not been built yet. Once it is saved, later calls
		// return it unchanged.
		if (devid.length() == 0){
			// Prefixing "" turns a null ANDROID_ID into the text "null", so hashCode below never
			// sees null.
			String android_id = "" + Settings.Secure.getString(cw.getContentResolver(), Settings.Secure.ANDROID_ID);

 		    // The int hash is sign-extended to 64 bits and becomes the UUID's first (most
 		    // significant) half. The fixed constant built below fills the second half, so the id
 		    // depends only on ANDROID_ID.
 		    long longLSB = android_id.hashCode();
		    long longMSB = 87384;
		    longMSB <<= 32;
		    longMSB |= 88377;
		    devid = "A" + (new UUID(longLSB, longMSB)).toString();
		    Trace.d("CST","DevID = " + devid);
		    // Persisting the id keeps it stable even if ANDROID_ID later changes.
		    SaveString(cw, USER_DEFAULTS_KEY_UUID, devid);
		}

		return devid;
	}

	public static void SaveUserId(ContextWrapper cw, String usr){
    	SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putString(USER_DEFAULTS_KEY_USER, usr);
		ed.commit();
	    SetDownloadInterface(cw);
	}
	
	public static String GetUserId(ContextWrapper cw){
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		return prefs.getString(HMPUserDefault.USER_DEFAULTS_KEY_USER, "");
	}

	public static void SaveEmail(ContextWrapper cw, String email){
	    SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
	    SharedPreferences.Editor ed = prefs.edit();
		ed.putString(USER_DEFAULTS_KEY_EMAIL, email);
		ed.commit();
	    SetDownloadInterface(cw);
	}

	public static String GetEmail(ContextWrapper cw){
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		return prefs.getString(HMPUserDefault.USER_DEFAULTS_KEY_EMAIL, "");
	}

	public static void SavePassword(ContextWrapper cw, String pwd){
    	SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
   		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(USER_DEFAULTS_KEY_PASW, pwd);
		ed.commit();
	    SetDownloadInterface(cw);
	}
	
	public static String GetPassword(ContextWrapper cw){
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
 	   return prefs.getString(USER_DEFAULTS_KEY_PASW, "");
	}

	/**
	 * Writes user and password in a single commit, so the native side is synced once with both
	 * values together.
	 */
	public static void SaveUsrPsw(ContextWrapper cw, String usr, String psw){
	    SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
	    SharedPreferences.Editor ed = prefs.edit();
		ed.putString(USER_DEFAULTS_KEY_USER, usr);
		ed.putString(USER_DEFAULTS_KEY_PASW, psw);
		ed.commit();
	    SetDownloadInterface(cw);
	}

	public static void SaveScadenza(ContextWrapper cw, int scad){
    	SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(USER_DEFAULTS_KEY_SCAD, scad);
		ed.commit();
	    SetDownloadInterface(cw);
	}

	/**
	 * Returns 0 when no expiry has been stored.
	 */
	public static int GetScadenza(ContextWrapper cw){
		SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		return prefs.getInt(USER_DEFAULTS_KEY_SCAD, 0);
	}	
	
	
	
	public static void SaveScadenzaDemo(ContextWrapper cw, int scad){
		Trace.d("Salvo scadenza demo: " + scad);
	    SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
	    SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(USER_DEFAULTS_KEY_SCADEMO, scad);
		ed.commit();
	    SetDownloadInterface(cw);
	}
	
	/**
	 * The stored demo expiry is the value computed natively from scad, not scad itself.
	 */
	public static void EstendiScadenzaDemo(ContextWrapper cw, int scad){
	    SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
	    SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(USER_DEFAULTS_KEY_SCADEMO, TMJniInterface.TMGetScadenzaDemoEstesa(scad));
		ed.commit();
	    SetDownloadInterface(cw);
	}

	public static int GetScadenzaDemo(ContextWrapper cw){
	    SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
		int scaddemo = prefs.getInt(USER_DEFAULTS_KEY_SCADEMO, 0);
		return scaddemo;
	}
	
	
	
	
	/**
	 * Reads each value with the same defaults as the getters. Calling GetDevId here may write the
	 * device id on first use, before the native call.
	 */
	public static void SetDownloadInterface(ContextWrapper cw){
	    SharedPreferences prefs = HMPUserDefault.getPrefs(cw);
	    String email = prefs.getString(USER_DEFAULTS_KEY_EMAIL, "");
	    String usr = prefs.getString(USER_DEFAULTS_KEY_USER, "");
	    String pwd = prefs.getString(USER_DEFAULTS_KEY_PASW, "");
        String idso = HMPUserDefault.GetDevId(cw);
        int scad = prefs.getInt(USER_DEFAULTS_KEY_SCAD, 0);
        int scaddemo = prefs.getInt(USER_DEFAULTS_KEY_SCADEMO, 0);

        Trace.e(Const.getAppPackageName() + " - " + email + " - " + scad);
        TMJniInterface.TMSetDownloadInterface(email, usr, pwd, idso, 1, scad, scaddemo);
	}
	

	public static boolean aggiornaScadenzaAbbonamento(ContextWrapper cw){
		// Controllo scadenza abbonamento
		int scadenza = HMPUserDefault.GetScadenza(cw);
		
		boolean loggato = true;
		String usr = HMPUserDefault.GetUserId(cw);
		String email = HMPUserDefault.GetEmail(cw);
		String pwd = HMPUserDefault.GetPassword(cw);
		// Counts as logged in only with a password plus a user id or an email. isLoggato below
		// checks the password alone.
		if ( (usr.isEmpty() && email.isEmpty()) || (pwd.isEmpty()) ){
			// Non loggato
			loggato = false;
		}

		if (!loggato) return false;
	
		// Controllo se l'abbonamento è scaduto
		boolean isScaduto = TMJniInterface.TMIsAbbonamentoScaduto();
		// Queries the registration only when the native side reports the subscription as expired.
		if (!isScaduto) return false;
		
		CSTInteger dataAbbonamento = new CSTInteger();
		boolean ok = HMPUtility.regEsiste(cw, usr, email, pwd, dataAbbonamento);
		if (!ok) return false;
		
		int nuovaScadenza = (int)dataAbbonamento.get();
		// Only a strictly later date is saved, and SaveScadenza also resyncs the native side. For
		// example, stored 100 (after reset type 1) and a returned 200 gives a save and true. An
		// equal or earlier value returns false.
		if (nuovaScadenza > scadenza) {
			SaveScadenza(cw, nuovaScadenza);
			return true;
		}
		return false;
	}

	/**
	 * True whenever a password is stored, whether or not a user id or email is present.
	 */
	public static boolean isLoggato(ContextWrapper cw) {
		boolean loggato = false;

		String pwd = HMPUserDefault.GetPassword(cw);
		if (pwd.length() > 0) loggato = true;

		Trace.d("Loggato: " + loggato);
		return loggato;
	}
}
