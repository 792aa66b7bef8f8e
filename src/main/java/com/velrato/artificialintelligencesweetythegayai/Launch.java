/*
 * Hosts the chat screen. onCreate builds a ChatView, which installs itself as the content view,
 * and the lifecycle callbacks pass pause, resume and destroy on to it. The back key shows a loaded
 * interstitial once before it exits, and the options menu offers an About dialog.
 */
package com.velrato.artificialintelligencesweetythegayai;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Launch extends Activity {

    private void showAboutDialog() {
        // created AlertDialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage(R.string.copyright);
        dialog.setPositiveButton(R.string.ok_button_text, null);
        dialog.show();
    }

    /**
     * Created in onCreate, and every later callback uses it without a null check.
     */
    private ChatView mScene = null;

    private void exitApp()
    {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // If isInterstitialReady() is false, the ads are torn down and the activity finishes.
        // Otherwise the interstitial is shown and the activity stays, so the next press exits.
        if (!mScene.isInterstitialReady()) {
            mScene.stopAndDestroyAds();
            exitApp();
            super.onBackPressed();
        } else {
            mScene.showInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        // The application context serves the view's resources, while the activity itself is passed
        // for the window, the dialogs and the content view.
        mScene = new ChatView(this.getApplicationContext(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.systemmenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        mScene.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Items other than About return true without calling super.
        boolean ret = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.about_app:
                showAboutDialog();
                ret = super.onMenuItemSelected(featureId, item);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    protected void onPause() {
       // Speech and sound are stopped before the activity pauses.
       mScene.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume(), so the view's speech engine and surface callbacks are set
        // up on an activity that is already resumed.
        mScene.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
