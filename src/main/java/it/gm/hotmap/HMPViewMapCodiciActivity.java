/*
 * Lets the user enter up to three map codes, registers each new code with a server, then downloads
 * the matching map files and enables the maps in the native layer. presentView opens the screen
 * only while some stored code is still empty. onCreate loads the stored codes into static fields
 * and locks each field that already has one; a visible check icon marks a code as already
 * registered throughout the class. OnOk runs SalvaCodici, which calls mapCodeReg on each code in
 * turn and stops at the first failure. With no stored email the codes are only verified and a web
 * registration page opens; its result, handled in onActivityResult, stores the email, saves the
 * codes for real and starts the download, whose own result reloads the view and activates the
 * maps.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import it.gm.common.HMPUtility;
import it.gm.common.Trace;
import it.gm.tm.TMJniInterface;

import java.io.File;

public class HMPViewMapCodiciActivity extends Activity {

    /**
     * List of map keys; each code is stored in user defaults under its key. onCreate and
     * SalvaCodici read indexes 0 to 2, so the list needs at least three entries.
     */
    static CHMPMappeCodificateArray elencoMappeCodificate = new CHMPMappeCodificateArray();
    /**
     * Shared by onCreate, OnOk and SalvaCodici: first the stored code, then in OnOk the text to
     * register, or empty for a locked field so that mapCodeReg skips it. Because they are static
     * they still hold OnOk's values when the web registration result comes back.
     */
    static   String mapCode01 = "";
    static   String mapCode02 = "";
    static   String mapCode03 = "";

    EditText fieldCarta1;
    EditText fieldCarta2;
    EditText fieldCarta3;

    ImageView map1Ok;
    ImageView map2Ok;
    ImageView map3Ok;


    //-----------------------------------------------------------------------------
    public static boolean presentView(Activity activity, int requestCode)
    //-----------------------------------------------------------------------------
    {
        // Returns false without starting the activity, so the caller learns that nothing was
        // shown.
        if (mappeDaRegistrare(activity) == false) {
            HMPUtility.Alert(activity, null, "Tutte le mappe sono gi\u00ef\u00bf\u00bd state attivate");
            return  false;
        }

        Intent myIntent = new Intent(activity, HMPViewMapCodiciActivity.class);
        activity.startActivityForResult(myIntent, requestCode);
        return true;
    }


    //-----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    //-----------------------------------------------------------------------------
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_view_map_codici_activity);

        mapCode01 = HMPUserDefault.GetString(this, elencoMappeCodificate.get(0).codice);
        mapCode02 = HMPUserDefault.GetString(this, elencoMappeCodificate.get(1).codice);
        mapCode03 = HMPUserDefault.GetString(this, elencoMappeCodificate.get(2).codice);

        fieldCarta1 = (EditText)findViewById(R.id.campo_carta1);
        fieldCarta2 = (EditText)findViewById(R.id.campo_carta2);
        fieldCarta3 = (EditText)findViewById(R.id.campo_carta3);

        map1Ok = (ImageView)findViewById(R.id.flag_carta1);
        map2Ok = (ImageView)findViewById(R.id.flag_carta2);
        map3Ok = (ImageView)findViewById(R.id.flag_carta3);

        // A stored code locks its field and keeps its check icon visible; an empty one hides the
        // icon, and that hidden icon is what later marks the field as one to register.
        if (!mapCode01.isEmpty()) {
            fieldCarta1.setText(mapCode01);
            fieldCarta1.setEnabled(false);
        } else {
            map1Ok.setVisibility(View.INVISIBLE);
        }

        if (!mapCode02.isEmpty()) {
            fieldCarta2.setText(mapCode02);
            fieldCarta2.setEnabled(false);
        } else {
            map2Ok.setVisibility(View.INVISIBLE);
        }

        if (!mapCode03.isEmpty()) {
            fieldCarta3.setText(mapCode03);
            fieldCarta3.setEnabled(false);
        } else {
            map3Ok.setVisibility(View.INVISIBLE);
        }
    }


    //-----------------------------------------------------------------------------
    static boolean mappeDaRegistrare(Activity activity)
    //-----------------------------------------------------------------------------
    {
        // Returns true at the first map key with no stored code. For an empty list the loop never
        // runs and the result is false.
        for (int indice = 0; indice < elencoMappeCodificate.size(); indice++) {
            if (HMPUserDefault.GetString(activity, elencoMappeCodificate.get(indice).codice).length() == 0) {
                return true;      // trovata mappa da registrare
            }
        }
        return false;        // tutte mappe già registrate
    }


    //-----------------------------------------------------------------------------
    void close(boolean result)
    //-----------------------------------------------------------------------------
    {
        // An empty Intent is always attached, so the caller gets only the result code and no data.
        setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        finish();
    }


    //-----------------------------------------------------------------------------
    static boolean mapCodeReg(Activity activity, String mapCode, String mapDigits, ImageView image, boolean isVerify)
    //-----------------------------------------------------------------------------
    {
        // Returns true without any server call when the code is empty or its icon is visible
        // (already registered). A null image is always sent to the server.
        if (mapDigits.length() > 0) {
            if ((image == null) || (image.getVisibility() == View.INVISIBLE)) {
                String registrationUrl = TMJniInterface.TMGetRegistrazioneProdottoUrl(mapCode, mapDigits, isVerify);
                String returnedData = HMPUtility.callServer(registrationUrl);
                // An empty reply is treated as a failed connection.
                if (returnedData.isEmpty()) {
                    HMPUtility.Alert(activity, R.string.msg_collegamento_fallito, 0);
                    return false;
                }

                // Only a case-insensitive "ok" counts as success; any other reply is shown to the
                // user as the error text. The code is saved under the map key only when this is a
                // real registration, not a verification.
                if (returnedData.equalsIgnoreCase("ok")) {
                    if (!isVerify) {
                        HMPUserDefault.SaveString(activity, mapCode, mapDigits);
                    }
                    return true;
                } else {
                    HMPUtility.Alert(activity, "Attenzione", returnedData);
                    return false;
                }
            }
        }
        return true;
    }


    //-----------------------------------------------------------------------------
    boolean SalvaCodici(boolean isVerify)
    //-----------------------------------------------------------------------------
    {
        // Short-circuits in order: if the first code fails, the second and third are not sent.
        // Example: first code accepted, second rejected, so the result is false and the third is
        // never checked; outside verify mode the first code stays saved.
        if (!mapCodeReg(this, elencoMappeCodificate.get(0).codice, mapCode01, map1Ok, isVerify)) return false;
        if (!mapCodeReg(this, elencoMappeCodificate.get(1).codice, mapCode02, map2Ok, isVerify)) return false;
        return mapCodeReg(this, elencoMappeCodificate.get(2).codice, mapCode03, map3Ok, isVerify);
    }


    //-----------------------------------------------------------------------------
    public static void attivaMappeCodificate(Activity activity)
    //-----------------------------------------------------------------------------
    {
        // metodo centralizzato per attivare le mappe
        // in base ai codici memorizzati in userDefault

        // con abbonamento valido tutte le mappe sono attive
        // e non sono da controllare i codici
        if (TMJniInterface.TMIsAbbonamentoValido(false)) {
            TMJniInterface.TMSetStatoProdotto("", true);   // attiva tutte le catene di carte
            return;
        }

        // Each map is switched on only if a code is stored under its key, so a code saved by
        // mapCodeReg takes effect here.
        for (int indice = 0; indice < elencoMappeCodificate.size(); indice++) {
            // non verifica il codice delle mappe, ma controlla se presente il codice
            boolean attiva = HMPUserDefault.GetString(activity, elencoMappeCodificate.get(indice).codice).length() > 0;
            TMJniInterface.TMSetStatoProdotto(elencoMappeCodificate.get(indice).codice, attiva);
        }
    }


    //-----------------------------------------------------------------------------
    public void OnOk(View view)
    //-----------------------------------------------------------------------------
    {
        // Tests the raw field text, locked fields included, so a screen where all three fields are
        // locked passes this check.
        if ((fieldCarta1.getText().toString().isEmpty()) && (fieldCarta2.getText().toString().isEmpty()) && (fieldCarta3.getText().toString().isEmpty())) {
            HMPUtility.Alert(this, null, "Almeno un codice deve essere presente");
            return;
        }

        // Text from locked fields is dropped, so only newly typed codes reach the server.
        mapCode01 = (map1Ok.getVisibility() == View.INVISIBLE) ? fieldCarta1.getText().toString() : "";
        mapCode02 = (map2Ok.getVisibility() == View.INVISIBLE) ? fieldCarta2.getText().toString() : "";
        mapCode03 = (map3Ok.getVisibility() == View.INVISIBLE) ? fieldCarta3.getText().toString() : "";

        boolean isVerify = HMPUserDefault.GetEmail(this).isEmpty();         // true: non ho ancora registrato l'email

        // If any code fails, the screen stays open so the user can fix it.
        if (SalvaCodici(isVerify)) {

            if (isVerify) {
                HMPViewWebActivity.presentView(this, TMJniInterface.TMGetRegistrazioneUtenteUrl(), HMPConst.VIEWWEB_REGISTRAZIONE);
            } else {
                // downloadMappe returns false when there is nothing to download; then the maps are
                // activated and the screen closes at once. Otherwise both steps wait for the
                // DOWNLOAD_MAP_REG result in onActivityResult.
                if (downloadMappe(this, HMPConst.DOWNLOAD_MAP_REG, false) != true) {
                    HMPViewMapCodiciActivity.attivaMappeCodificate(this);
                    close(true);
                }
            }
          }
    }


    //-----------------------------------------------------------------------------
    public void OnAnnulla(View view)
    //-----------------------------------------------------------------------------
    {
        close(false);
    }


    //-----------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    //-----------------------------------------------------------------------------
    {
        // Only a successful download reloads the view and activates the maps; a cancelled download
        // leaves the screen open.
        if (requestCode == HMPConst.DOWNLOAD_MAP_REG) {
            if (resultCode == Activity.RESULT_OK) {
                HMPJniInterface.ViewCarica();
                HMPViewMapCodiciActivity.attivaMappeCodificate(this);
                close(true);
            }
        }

        if (requestCode == HMPConst.VIEWWEB_REGISTRAZIONE) {
            if (resultCode == Activity.RESULT_OK) {

                // formato: OK_REG,email,scadenza

                if (HMPViewWebActivity.webReturnedData.indexOf("OK_REG") >= 0) {

                    // For a reply with three comma-separated fields, index 1 is stored as the
                    // email and index 2 as the expiry, which must parse as an integer or
                    // Integer.valueOf throws. With only two fields the expiry is left unchanged.
                    String[] valori = HMPViewWebActivity.webReturnedData.split(",");
                    if (valori.length >= 2) {
                        HMPUserDefault.SaveEmail(this, valori[1]);
                        if (valori.length >= 3) {
                            HMPUserDefault.SaveScadenza(this, Integer.valueOf(valori[2]));
                        }
                    }
                }

                // The codes typed in OnOk, still in the static fields, are now saved for real; the
                // save result is not checked before the download starts.
                if (!HMPUserDefault.GetEmail(this).isEmpty()) {
                    SalvaCodici(false);

                    if (downloadMappe(this, HMPConst.DOWNLOAD_MAP_REG, false) != true) {
                        close(true);
                    }
                }
            }
        }

    }


    //-----------------------------------------------------------------------------
    public static HMPDownloadFilesArray getMappeDaScaricare(Activity activity, boolean forceAll)
    //-----------------------------------------------------------------------------
    {
        // forceAll: include tutte le mappe, anche quelle senza codice

        HMPDownloadFilesArray filesDaScaricare = new HMPDownloadFilesArray();
        // Local target folder for the map files; existing files here are checked below so they are
        // not downloaded again.
        String localFolder = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathBundle.ordinal()) + "/map/";

        // controlla abbonamento valido
        boolean getAll = forceAll || TMJniInterface.TMIsAbbonamentoValido(false);

        for (int indice = 0; indice < elencoMappeCodificate.size(); indice++) {

            // se non ha abbonamento, scarica la mappa solo se l'utente possiede il codice
            String mapName = elencoMappeCodificate.get(indice).codice;
            // Each recognised key adds two files, matched without regard to case; a key with no
            // branch below adds nothing. Example: no subscription and a code stored only under the
            // second key gives two files.
            if (getAll || (HMPUserDefault.GetString(activity, mapName).length() > 0)) {

                if (mapName.equalsIgnoreCase("ERE01")) {
                    filesDaScaricare.addFile("http://maps.example/tm80/sentierire/" + "03A01001A.rss", localFolder + "03A01001A.rss");
                    filesDaScaricare.addFile("http://maps.example/tm80/sentierire/" + "03A01001B.rss", localFolder + "03A01001B.rss");
                } else if (mapName.equalsIgnoreCase("ERE02")) {
                    filesDaScaricare.addFile("http://maps.example/tm80/sentierire/" + "03A01002A.rss", localFolder + "03A01002A.rss");
                    filesDaScaricare.addFile("http://maps.example/tm80/sentierire/" + "03A01002B.rss", localFolder + "03A01002B.rss");
                } else if (mapName.equalsIgnoreCase("ERE03")) {
                    filesDaScaricare.addFile("http://maps.example/tm80/sentierire/" + "03A01003A.rss", localFolder + "03A01003A.rss");
                    filesDaScaricare.addFile("http://maps.example/tm80/sentierire/" + "03A01003B.rss", localFolder + "03A01003B.rss");
                }
            }
        }

        // cancella da filesDaScaricare gia presenti in locale
        for (int indiceFile = (int)filesDaScaricare.size() - 1; indiceFile >= 0; indiceFile--) {
            File file = new File(filesDaScaricare.get(indiceFile).df_PathLocalFile);
            if (file.exists()) {
                filesDaScaricare.remove(indiceFile);
            }
        }

        // Null rather than an empty list signals that nothing is needed.
        if (filesDaScaricare.size() == 0) return null; // non ci sono carte da scaricare

        Trace.d("mappe da scaricare: " + filesDaScaricare.size() + "(abb=" + getAll + ")");
        return  filesDaScaricare;
    }


    //-----------------------------------------------------------------------------
    public static boolean downloadMappe(Activity activity, int requestCode, boolean forceAll)
    //-----------------------------------------------------------------------------
    {
        // A null list makes the result false; otherwise the result is whatever
        // HMPDownloadActivity.presentView returns, and callers use true to mean the outcome will
        // come back through onActivityResult with requestCode.
        HMPDownloadFilesArray filesDaScaricare = getMappeDaScaricare(activity, false);
        if (filesDaScaricare == null) {
            return false;
        }

        // esegui download
        return HMPDownloadActivity.presentView(activity, requestCode, filesDaScaricare, true, true, false);
    }





    //-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    //-----------------------------------------------------------------------------
    {
        // Returns true with no items added.
        return true;
    }
}
