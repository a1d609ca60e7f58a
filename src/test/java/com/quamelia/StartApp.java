/*
 * Drives the app by hand instead of asserting. start runs "restart" and then each listed action,
 * and act performs one action, idles for 1.5 s and prints the outcome through show. Fields carry
 * state between actions: home controls the latest HomeActivity, screen is the activity the last
 * action ended on, and toasts counts the toasts already printed. show follows the activities the
 * screen started, so screen moves on to a landing or web screen as taps open them.
 */
package com.quamelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test (run only when named: -Dtest=StartApp): HomeActivity under Robolectric against the
 * portal that -Dportal names, idled until its list is filled, then each of -Dactions (comma-separated: restart,
 * login:USER:PASSWORD, tap:ROW, push:TEXT, Info, or a button's text) in turn, printing what shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private ActivityController<HomeActivity> home;
    private Activity screen;
    private int toasts;

    @Test
    public void start() throws Exception {
        act("restart");
        // Empty entries, such as those from an unset property or doubled commas, are skipped.
        for (String action : System.getProperty("actions", "").split(",")) {
            if (!action.isEmpty()) {
                act(action);
            }
        }
    }

    private void act(String action) throws Exception {
        System.out.println("> " + action);
        // The limit of 3 keeps a password with colons whole; "login:u:p:q" splits into "login",
        // "u" and "p:q".
        String[] words = action.split(":", 3);
        if (words[0].equals("restart")) {
            home = Robolectric.buildActivity(HomeActivity.class).setup();
            screen = home.get();
            // Waits at most 100 rounds of 100 ms, about ten seconds, until the home list has an
            // adapter, meaning a page is on screen.
            for (int i = 0; i < 100 && home.get().binding.listView.getAdapter() == null; i++) {
                idle(100);
            }
        } else if (words[0].equals("login")) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.etUsername)).setText(words[1]);
            ((EditText) dialog.findViewById(R.id.etPassword)).setText(words[2]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Stops at the first toast beyond those already printed or as soon as a username is
            // stored, whichever comes first.
            for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts && new AppPreferences(screen).getUsername() == null; i++) {
                idle(100);
            }
        } else if (words[0].equals("tap")) {
            // A tap goes to the landing screen if one is showing, and otherwise to the home list,
            // so tapping from a web screen uses home's rows.
            screen = screen instanceof LandingActivity ? screen : home.get();
            list().performItemClick(null, Integer.parseInt(words[1]), 0);
        } else if (words[0].equals("push")) {
            home.newIntent(new Intent().putExtra("title", words[1]));
        } else if (action.equals("Info")) {
            screen = home.get();
            screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.action_info));
        } else {
            // Any other action is matched against the button labels. Text that matches no button
            // clicks nothing but is still idled and printed.
            screen = home.get();
            ViewGroup buttons = home.get().findViewById(R.id.buttons);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((Button) buttons.getChildAt(i)).getText().toString().equals(action)) {
                    buttons.getChildAt(i).performClick();
                }
            }
        }
        idle(1500);
        show();
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return screen instanceof LandingActivity ? ((LandingActivity) screen).listView : ((HomeActivity) screen).binding.listView;
    }

    private void show() throws ClassNotFoundException {
        // Queued intents are taken one at a time. An intent with no component, such as the
        // update's VIEW intent, is only printed. An app activity is built and becomes the screen,
        // so chains like home to landing are followed.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() == null) {
                System.out.println("Opens: " + started);
            } else {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, started).setup().get();
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        if (screen instanceof WebViewActivity) {
            View web = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("  loads " + shadowOf((WebView) web).getLastLoadedUrl());
        } else if (list().getAdapter() != null) {
            for (int i = 0; i < list().getAdapter().getCount(); i++) {
                System.out.println("  row " + i + ": " + ((TextView) list().getAdapter().getView(i, null, list())).getText());
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The version label and the dialog are printed only while the home screen is current.
        if (screen instanceof HomeActivity) {
            System.out.println("  label: " + home.get().binding.txtVersion.getText());
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
        }
        // Comparing against the count printed last reports each new toast once, and only the
        // latest one when several appeared.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
