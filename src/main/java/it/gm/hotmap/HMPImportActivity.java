/*
 * Imports a GPX file handed to the activity as a data Uri. onCreate keeps the Uri in a field and
 * closes the activity at once if there is none. The OK button then turns the Uri into a local path
 * through importData, passes that path to HMPSplashActivity.importGpxFromContentResolver, and
 * shows an alert whose dismissal closes the activity. Cancel simply closes it.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import it.gm.common.HMPUtility;
import it.gm.common.Trace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class HMPImportActivity  extends Activity {

    /**
     * Set once in onCreate and read by importData, so onOk relies on onCreate having stored a
     * non-null value.
     */
    Uri data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_import_activity);
        data = this.getIntent().getData();
        Trace.d("HMPImportActivity.onCreate: data = " + (data != null?"OK":"NO"));
        if (data != null) {
            // Clears the Uri on the intent so later reads of getIntent().getData() return null;
            // the field still holds it.
            this.getIntent().setData(null);
            String path = data.getPath();
            Trace.d("import Data: " + path);
        } else {
            this.finish();
        }
    }

    /**
     * Returns a readable local path or null. A file Uri is used in place. A content Uri is read
     * line by line and rewritten into cache/tmp.gpx, and an http Uri is downloaded to that same
     * file, so each call overwrites the previous temporary copy.
     */
    private String importData() {
        String scheme = data.getScheme();
        Trace.d("importData: " + scheme);
        final String tempFile = this.getCacheDir() + "/tmp.gpx";

        if("file".equals(scheme)) return data.getPath();
        else if("content".equals(scheme)) {
            StringBuffer buffer = new StringBuffer();
            try (InputStream inputStream = this.getContentResolver().openInputStream(data)) {
                if (inputStream == null) return null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) buffer.append(line + "\n");
                inputStream.close();

                // Copy the content into a temporary file in the cache folder
                try (PrintWriter writer = new PrintWriter(tempFile)) {
                    // println adds one more newline after the buffer's own trailing one.
                    writer.println(buffer);
                    return tempFile;
                } catch (Exception e) {
                    Trace.d(e.toString());
                    return null;
                }
            } catch(Exception e) {
                Trace.d(e.toString());
            }
        } else if(scheme.equalsIgnoreCase("http")) {
            if (HMPUtility.downladXMLFile(data.toString(), tempFile)) {
                return tempFile;
            }
        }
        return null;
    }

    /**
     * A null path or any exception falls through to the finish at the end with no message shown.
     */
    public void onOk(View view) {
        try {
            String path = importData();
            if (path != null) {
                Context w = this.getApplicationContext();
                if (w != null) {
                    HMPImportActivity main = this;
                    // The target name is built from the running package, e.g. it.gm.hotmap becomes
                    // it.gm.hotmap.SplashActivity.
                    if (HMPSplashActivity.importGpxFromContentResolver(this, w.getPackageName() + ".SplashActivity", path)) {
                        HMPUtility.Alert(this, "GPX Importato: puoi trovare il contenuto negli archivi annotazioni o tracce importate", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                main.finish();
                            }
                        });
                    } else {
                        HMPUtility.Alert(this, "Non riesco a importare il file", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                main.finish();
                            }
                        });
                    }
                    // Returns so the activity stays open while the alert is shown; the alert's
                    // listener finishes it.
                    return;
                }
            }
        } catch(Exception e) {}
        this.finish();
    }

    public void onCancel(View view) {
        this.finish();
    }
}
