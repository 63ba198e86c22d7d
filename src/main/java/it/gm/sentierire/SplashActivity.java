/*
 * Configures the shared splash screen for this app: the app folder name is the app_name string,
 * Facebook is off, the splash image is R.drawable.splash, and SAMainActivity is returned as the
 * main activity class.
 */
package it.gm.sentierire;

import android.os.Bundle;

import it.gm.hotmap.HMPSplashGuideDinActivity;

public class SplashActivity extends HMPSplashGuideDinActivity {

    @Override
    protected String GetAppFolderName() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isFacebookAttivo() { return false; }

    @Override
    protected Class<?> getMainActivityClass() {
        return SAMainActivity.class;
    }

    @Override
    protected int getResourceSplash() { return R.drawable.splash; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
