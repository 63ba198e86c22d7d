/*
 * Activity that only shows the main layout.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run before setContentView.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hmp_activity_main);


    }
}
