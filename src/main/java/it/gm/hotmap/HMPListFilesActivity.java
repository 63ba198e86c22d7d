/*
 * Lets the user import a file from the app's public documents folder, or save or export a prepared
 * file. The static presentActivity methods store the operation, extension filter, file name and
 * source folder in static fields, then start the activity with no extras. So those fields must be
 * set before onCreate runs. onCreate reads the documents folder through HMPJniInterface and, when
 * there is more than one destination, asks the user to pick one. It then lists matching files or
 * writes the file. Tapping a listed file imports it through JNI, and the alert's OK button closes
 * the activity.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.gm.common.CSTFile;
import it.gm.common.Const;
import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HMPListFilesActivity extends Activity{
	/**
	 * Ids kept alongside the dialog labels. ANNULLA is 0, the same as srcdstCosa's default, so a
	 * path that never shows the dialog behaves like a plain copy in scriviFile.
	 */
	final int SRCDSTID_ANNULLA	   = 0;
	final int SRCDSTID_DOCUMENTI   = 1;
	final int SRCDSTID_CONDIVIDI   = 2;
	
	
	/**
	 * Set in onCreate. caricaFile and scriviFile build full paths by joining this with "/" and a
	 * bare file name.
	 */
	String sDocPathFiles = ""; // Cartella dove cercare i file gpx

	public HMPListFilesActivity(){
		super();
    }
	
	// Operazioni ammesse: load, save
	final static String INTENT_OPERATION_LOAD = "load";
	final static String INTENT_OPERATION_SAVE = "save";
	/**
	 * Static, so every instance shares it. If two calls start the activity back to back, the later
	 * values win.
	 */
	static String tipoOp  = ""; 
	
	static String fileSave	    = "";
	static String pathFileSave  = "";
	static String tipoList = ""; // Estensione dei file da elencare ("*" o null = tutti)
	
	/**
	 * Holds the id the user picked in the chooser dialog. It stays 0 when no dialog is shown.
	 */
	int srcdstCosa = 0;

	// Presenta form operazioni salvataggio e caricamento file gpx
	static void presentActivity2(Context context, String tipoop, String tipolist, String filename, String pathfilename)
	{
		// Lancia activity 
       	Intent intent = new Intent(context, HMPListFilesActivity.class);
       	// These static fields are the only way the values reach onCreate, because the Intent
       	// carries nothing.
       	tipoOp 	       = tipoop;
       	tipoList       = tipolist;
       	fileSave 	   = filename;
       	pathFileSave   = pathfilename;
       	
       	context.startActivity(intent);
	}

	/*
	 * Carica un file...
	 * 
	 * Vedi anche
	 * tipoList : tipo di file da caricare
	 */
	static void presentActivityOpenAs(final Context context, String tipolist, String filename, String pathfilename)
	{
		presentActivity2(context, INTENT_OPERATION_LOAD,   tipolist, filename, pathfilename);
	}

	/*
	 * Carica un file dopo aver mostrato un messaggio di conferma
	 */
	static void presentActivityOpenAs(final Context context, String msg, final String tipolist, final String filename, final String pathfilename)
	{
	   	// The confirmation variant only reaches the four-argument overload if the user taps OK.
	   	// The negative button just closes the dialog.
	   	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    	alertDialog.setTitle(R.string.attenzione);
    	alertDialog.setMessage(msg);
    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    	    	presentActivityOpenAs(context, tipolist, filename, pathfilename);
            }

    	});
    	alertDialog.setNegativeButton(R.string.annulla, 
    									new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) { }});
    	alertDialog.setIcon(android.R.drawable.ic_dialog_info);
    	alertDialog.show();
	}
	
	
	/*
	 * Salva un file...
	 */
	static void presentActivitySaveAs(Context context, String filename, String pathfilename)
	{
		// An empty filter is passed because save never lists files.
		presentActivity2(context, INTENT_OPERATION_SAVE,    "", filename, pathfilename);
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_list_files_activity);
        
        // Recupera cartella che contiene i files
    	sDocPathFiles =  HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathPublicDocuments.ordinal());
        
        // Chiede all'utente da dove caricare il file
        final List<Integer> 		sdId  = new ArrayList<Integer>();
        // The two lists stay parallel, so the dialog's row index `which` selects the matching id
        // in sdId.
        final List<CharSequence> 	sdST   = new ArrayList<CharSequence>();
       
        //  Add item 1
        sdId.add(Integer.valueOf(SRCDSTID_DOCUMENTI)); sdST.add(getResources().getString(R.string.nella_cartella) + "\n" + Const.getAppFolderName());
        //  Add item 2
        if( isSave() )
        {
        	// Only save adds this row. Save therefore always shows the chooser (folder, Esporta,
        	// annulla), while load has a single row and skips the dialog.
        	sdId.add(Integer.valueOf(SRCDSTID_CONDIVIDI)); sdST.add("Esporta");
        }

        // Attiva la scelta solo se necessario
        if( sdId.size() > 1 )
        {
	        // Aggiungo ANNULLA
	        sdId.add(Integer.valueOf(SRCDSTID_ANNULLA)); sdST.add(getResources().getString(R.string.annulla));
	        
	        int strTitle;
	        strTitle = (isSave()) ? R.string.msg_dove_scrivo : R.string.msg_dove_leggo;
	        AlertDialog dialog = new AlertDialog.Builder(this)
	        .setTitle(strTitle)
	        .setItems(sdST.toArray(new CharSequence[sdST.size()]), 
		   	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Example: in save mode, tapping the second row gives which=1, so sdId.get(1)
					// is SRCDSTID_CONDIVIDI and scriviFile shares the file.
					srcdstCosa = sdId.get(which).intValue();
					  
					// Esci
					if( srcdstCosa == SRCDSTID_ANNULLA )
			  		{
			  			finish();
			  			return;
			  		}
	
					if( isLoad() )
					{
						caricaElencoFiles();
					}
					else
					{
						scriviFile(fileSave, pathFileSave);
					}
						
				}
		   	})
		   	.create();
	        // Back or an outside tap closes the whole activity, not just the dialog.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	  			@Override
	  			public void onCancel(DialogInterface dialog) {
	    			finish();
	    			dialog.dismiss();
	  			}
	 		});
	    	dialog.show();
        }
        else
        {
			// With no chooser, srcdstCosa keeps its default 0. If tipoOp is neither load nor save,
			// scriviFile takes the copy branch.
			if( isLoad() )
			{
				caricaElencoFiles();
			}
			else
			{
				scriviFile(fileSave, pathFileSave);
			}
        }

        // The click listener is attached after the dialog is shown. The dialog does not block, so
        // in save mode the list stays empty, and in load mode caricaElencoFiles fills it.
        final ListView listFiles = (ListView) findViewById(R.id.listFiles);
        listFiles.setClickable(true);
        
        listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> parent,
        	    View view,
        	    int position, long id) {
        		  Object o = listFiles.getItemAtPosition(position);

        	      // The adapter holds Strings, so toString() yields the bare file name.
        	      Trace.d("CST", "file gpx: " + o.toString());
        	      
        	      // Acquisisce il file selezionato
        	      caricaFile(o.toString());
        	    
        	  }
        	});      
        
    }
	
 	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.hmplist_files, menu);
         return true;
  	}

    @Override
    protected void onResume() {
    	
        super.onResume();
 
    }

    
    /********************************************************
     * FUNZIONI
     * per salvare/caricare files
     */

    boolean isLoad()
    {
    	// If tipoOp is still its empty default, both isLoad and isSave return false.
    	return (tipoOp.equals(INTENT_OPERATION_LOAD));
    }
    
    boolean isSave()
    {
    	return (tipoOp.equals(INTENT_OPERATION_SAVE));
    }

    
	/*
	 * ELENCO DEI FILES in una cartella specifica
	 * 
	 */
	void caricaElencoFiles()
	{
		Trace.d("Lista files " + tipoList);
        
		int layoutID = R.layout.hmp_list_files_cel;
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this, layoutID); 
		         
        // Recupera l'elenco dei files 
        File fcards = new File(sDocPathFiles);
        // listFiles returns null when the path is not a readable directory, which leaves an empty
        // list. Subfolder names are listed too if they pass the filter.
        File[] files = fcards.listFiles();
        if( files != null )
        {
        	for (int i = 0; i < files.length; i++)
        	{
        		String fileName = files[i].getName();
        		// A null or "*" filter accepts every entry. Otherwise CSTFile.isFileExt decides,
        		// given the name and the filter.
        		if( tipoList == null || tipoList.equals("*") || CSTFile.isFileExt(fileName, tipoList) )
        		{
        			arrAdapter.add(fileName);
        		}
        	}
        }
	
		// assign the list adapter
		final ListView listView = (ListView)this.findViewById(R.id.listFiles);
		listView.setAdapter(arrAdapter);
	}
	
	boolean caricaFile(String filename) {
		boolean fOK = false;
		// The full path is the documents folder plus "/" plus the tapped name.
		fOK = HMPJniInterface.ImportaGPX(sDocPathFiles+"/"+filename, false);
	

		final Activity activity = this;
		// The message reflects the import result. The activity closes only when the user taps OK,
		// after this method has already returned.
		HMPUtility.Alert(this, R.string.attenzione, (fOK) ? R.string.msg_import_ok : R.string.msg_import_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
			    });

		return fOK;
	}
	
	/*
	 * DUPLICA O CONDIVIDE UN FILE
	 */
	boolean scriviFile( String filenameRel, String cartellaTmp)
	{
		boolean fOK = false;

		// Export hands the file to HMPUtility.inviaCondividiFile and closes the activity at once,
		// without waiting for a result alert.
		if( srcdstCosa == SRCDSTID_CONDIVIDI )
		{
			fOK = HMPUtility.inviaCondividiFile(this, "Esporta...", filenameRel, cartellaTmp, getResources().getString(R.string.msg_invio_file), false);
		
			// Uscita
			finish();
		}
		else // Salvataggio file
		{
        	// Make a copy of the file to destination (sDocPathFiles)
			String srcFilename = cartellaTmp +"/" + filenameRel;
			// Example: cartellaTmp "/tmp" and filenameRel "a.gpx" copy "/tmp/a.gpx" to
			// sDocPathFiles + "/a.gpx", keeping the same name.
			String dstFilename = sDocPathFiles +"/" + filenameRel;
			fOK = CSTFile.fileCopy(srcFilename, dstFilename);
		
			HMPUtility.Alert(this, R.string.attenzione, (fOK) ? R.string.msg_export_ok : R.string.msg_export_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
				    });
		}
		
		// The result is returned before the user dismisses the alert. The onClick handlers in
		// onCreate ignore it.
		return fOK;
		
	}

}
