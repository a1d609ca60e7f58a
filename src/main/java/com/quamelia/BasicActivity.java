/*
 * Base for the app's list screens: each subclass supplies a background file name, a check for data
 * it can already show, and a setupData that shows a stored page. setupInitialData fetches a page
 * from the portal on a worker thread and saves it through FileHandler. Back on the UI thread it
 * shows the page and marks setup done in AppPreferences. If the fetch fails and the subclass has
 * nothing to show, a toast reports it instead. handleEvent sends a tapped ScreenElement to a
 * LandingActivity or a WebViewActivity, passing its typeExtra and title as extras.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

public abstract class BasicActivity extends AppCompatActivity {

    /** The portal's base URL: the system property "portal", else the real portal. */
    public static String getPortalUrl() {
        // The system property lets tests send every request to a local server, including the
        // Retrofit endpoint that ApiServiceAdapter builds from this value. The default applies
        // only when the property is unset.
        return System.getProperty("portal", "https://apps.mobile-portal.example");
    }

    protected abstract String getBackgroundFileName();

    protected abstract boolean hasData();

    protected abstract void setupData(String filePath);

    /** Downloads the client's file from the portal off the UI thread and stores it; shows it when show is true. */
    protected void setupInitialData(final String file, final boolean show) {
        new Thread(() -> {
            String data = NetUtils.executeGetRequest(getPortalUrl() + "/clients/teamsterapp/" + file);
            // NetUtils.executeGetRequest returns null both for a thrown error and for a non-2xx
            // reply, so null is the only failure signal here.
            if (data != null) {
                new FileHandler(this).saveFile(file, data);
                if (show) {
                    // The file is written before the switch to the UI thread, so setupData can
                    // read it back by name; setupDone is set only after the page has been shown.
                    runOnUiThread(() -> {
                        setupData(file);
                        new AppPreferences(this).setSetupDone(true);
                    });
                }
            } else if (!hasData()) {
                // With show false, or with stored data present, a failed refresh stays silent and
                // the page already on screen is kept.
                runOnUiThread(() -> Toast.makeText(this, "The content could not be loaded. Please check your connection.", Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    protected void setupBackground(View view) {
        String fileName = getBackgroundFileName();
        if (fileName != null) {
            // The file is looked up in the app's files directory, the same directory
            // FileHandler.saveFile writes to.
            view.setBackground(Drawable.createFromPath(new File(getFilesDir(), fileName).getPath()));
        }
    }

    protected boolean isCredentialAvailable() {
        AppPreferences appPref = new AppPreferences(this);
        return appPref.getUsername() != null && appPref.getPassword() != null;
    }

    protected void handleEvent(ScreenElement element) {
        // Every type other than "landing" is handled as a web item, so typeExtra names a page file
        // for landing items and a URL for all others.
        if (element.getType().equals("landing")) {
            startActivity(new Intent(this, LandingActivity.class)
                    .putExtra("page", element.getTypeExtra()).putExtra("title", element.getTitle()));
        } else {
            launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
        }
    }

    protected void launchWebViewWithUrl(String url, String title, boolean unused) {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }
}
