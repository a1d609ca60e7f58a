/*
 * Exercises the app's screens under Robolectric against a local Portal stub that serves the files
 * under stubs/portal and knows one account. Before each test, the "portal" property points
 * BasicActivity.getPortalUrl at that stub and the static home settings in Screen are cleared.
 * Tests either start HomeActivity with nothing stored, which forces a download, or first write
 * pages into app storage with storeHome or storeSample to mimic a later start. waitFor keeps
 * draining the main looper so that work posted by worker threads through runOnUiThread actually
 * runs.
 */
package com.quamelia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import portal.Portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The stub's own copies of the sample pages, read back to compare with what the app stored.
     */
    private static final Path SAMPLE = Path.of("stubs/portal/clients/teamsterapp");
    private static Portal portal;

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(context);

    @BeforeClass
    public static void startPortal() throws Exception {
        // The stub's port is not fixed here; pointAtPortal reads it back with getPort.
        portal = new Portal(0, Path.of("stubs/portal"), Map.of("alice", "secret"));
    }

    @Before
    public void pointAtPortal() {
        System.setProperty("portal", "http://localhost:" + portal.getPort());
        // Resetting the static home map means each test starts with empty home settings, whatever
        // ran before it.
        Screen.setHomePage(Map.of());
    }

    private static HomeActivity start() {
        // setup() drives the activity through create, start, resume and visible, so onCreate's
        // work has run by the time this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about ten seconds, and idles the main looper each
        // round so that UI-thread callbacks posted by workers get to run. The last assertion fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A stored home page of one web item with the given settings, as on a later start. */
    private void storeHome(String... settings) {
        StringBuilder page = new StringBuilder("<plist version=\"1.0\"><dict>");
        // Settings come as key, value pairs; for example ("appType", "public") becomes
        // <key>appType</key><string>public</string> ahead of the one stored item.
        for (int i = 0; i < settings.length; i += 2) {
            page.append("<key>").append(settings[i]).append("</key><string>").append(settings[i + 1]).append("</string>");
        }
        page.append("<key>items</key><array><dict><key>title</key><string>Stored</string><key>type</key><string>web</string>")
                .append("<key>typeExtra</key><string>https://www.example.org/</string></dict></array></dict></plist>");
        new FileHandler(context).saveFile("home.plist", page.toString());
        // A true setupDone is the state that BasicActivity.setupInitialData leaves after a
        // successful first start.
        prefs.setSetupDone(true);
    }

    private void storeSample() throws Exception {
        for (String file : new String[]{"home.plist", "news.plist"}) {
            // Storing news.plist as well lets the landing item open from storage without a
            // download.
            new FileHandler(context).saveFile(file, Files.readString(SAMPLE.resolve(file)));
        }
        prefs.setSetupDone(true);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView, so the strings are the titles as
            // displayed, not the elements' toString().
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void assertWebScreen(Activity from, String url, String title) {
        // getNextStartedActivity takes the intent the given activity last started, and that intent
        // builds the real WebViewActivity. The check therefore covers the extras as the web screen
        // reads them.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The WebView is the content frame's only child because WebViewActivity passes it straight
        // to setContentView.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(title, web.getTitle().toString());
    }

    private static AlertDialog latestDialog(String title) {
        // Only the most recently shown dialog is returned, so callers check it right after the
        // step that should open it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void firstStartDownloadsAndShowsHomePageAndCachesLandingPages() throws Exception {
        HomeActivity activity = start();
        // With nothing stored, the list fills only after the download has been saved and shown,
        // and setupDone marks that moment.
        waitFor(prefs::isSetupDone);
        assertEquals(List.of("Union News", "Our Contract", "Member Benefits"), rows(activity.binding.listView));
        assertEquals(Files.readString(SAMPLE.resolve("home.plist")), Files.readString(new File(context.getFilesDir(), "home.plist").toPath()));
        // news.plist is not on screen, so the test waits separately until FileHandler can read it
        // from storage.
        waitFor(() -> new FileHandler(context).getScreen("news.plist") != null);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The background image is requested through Glide, which keeps the pending request as a
        // view tag. Reflection reads the request's private model field to get the requested
        // address, which is the default portal's, not the stub's.
        Object request = activity.binding.bgImage.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://apps.mobile-portal.example/clients/teamsterapp/DefaultBG.png", model.get(request));
    }

    @Test
    public void laterStartShowsStoredPageAndRefreshesIt() throws Exception {
        storeHome();
        HomeActivity activity = start();
        assertEquals(List.of("Stored"), rows(activity.binding.listView));
        // A refresh is detected by the item count: the stored home page has one item and the
        // portal's sample has three.
        waitFor(() -> {
            Screen home = new FileHandler(context).getScreen("home.plist");
            return home != null && home.getScreenElements().size() == 3;
        });
    }

    @Test
    public void firstStartWithPortalUnreachableTellsTheUser() throws Exception {
        // With no listener on port 1, every request fails. Because nothing is stored, the failed
        // download should end in the connection toast and leave setup undone.
        System.setProperty("portal", "http://localhost:1");
        start();
        waitFor(() -> "The content could not be loaded. Please check your connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.isSetupDone());
    }

    @Test
    public void versionLabelShowsInstalledVersionCode() {
        storeHome("appType", "public");
        // "Version: 1" matches the versionCode "1" sent at registration in
        // registrationSendsDeviceOnceAndStoresToken.
        assertEquals("Version: 1", start().binding.txtVersion.getText().toString());
    }

    @Test
    public void fileHandlerReadsStoredPagesOnly() throws Exception {
        storeSample();
        // Index 1 is the second item of the sample news page.
        ScreenElement item = new FileHandler(context).getScreen("news.plist").getScreenElements().get(1);
        assertEquals(List.of("Events", "web", "https://www.example.org/news/events"), List.of(item.getTitle(), item.getType(), item.getTypeExtra()));
        // A file that was never written gives null rather than an exception, because of
        // FileHandler.getScreen's exists check.
        assertNull(new FileHandler(context).getScreen("missing.plist"));
    }

    @Test
    public void landingItemOpensItsPageWhoseItemsOpenTheSameWay() throws Exception {
        storeSample();
        HomeActivity activity = start();
        // Row 0 of the sample home page is a landing item, so the click should start a
        // LandingActivity, which is then built from that intent.
        activity.binding.listView.performItemClick(null, 0, 0);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Union News", landing.getTitle().toString());
        assertEquals(List.of("Latest Bulletin", "Events"), rows(landing.listView));
        // Row 1 of the landing page is a web item, so a landing screen's taps go through the same
        // handleEvent as the home list.
        landing.listView.performItemClick(null, 1, 1);
        assertWebScreen(landing, "https://www.example.org/news/events", "Events");
    }

    @Test
    public void webItemOpensWebScreen() throws Exception {
        storeSample();
        HomeActivity activity = start();
        activity.binding.listView.performItemClick(null, 1, 1);
        assertWebScreen(activity, "https://www.example.org/contract", "Our Contract");
    }

    @Test
    public void infoMenuOpensInfoPage() {
        HomeActivity activity = start();
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_info));
        assertWebScreen(activity, "http://apps.mobile-portal.example/info/mobile_UAinfo.html", "Info");
    }

    @Test
    public void buttonsLogOutAndOpenLinks() {
        prefs.updateUsernamePassword("alice", "secret");
        HomeActivity activity = start();
        ViewGroup buttons = activity.findViewById(R.id.buttons);
        // Button order matters: child 0 logs out and clears both stored credentials, and child 1
        // opens the calendar page in the web screen.
        buttons.getChildAt(0).performClick();
        assertNull(prefs.getUsername());
        assertNull(prefs.getPassword());
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        buttons.getChildAt(1).performClick();
        assertWebScreen(activity, "https://www.guild-six.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main", "Calendar");
    }

    private static void login(String username, String password) {
        // The dialog fields are filled and submitted the way a user would, so the activity reads
        // them from its own EditTexts.
        AlertDialog dialog = latestDialog("Members Only Area");
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loginAsksAgainAfterWrongCredentialsAndStoresRightOnes() throws Exception {
        // These home settings make the start show the members-only dialog, and the login request
        // goes to the stub, which accepts only its one account.
        storeHome("loginPage", "login=homepage", "loginUrl", "http://localhost:" + portal.getPort() + "/login?client=teamsterapp");
        start();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        login("alice", "wrong");
        waitFor(() -> "Wrong Credentials. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A new dialog instance after the wrong attempt shows the prompt is rebuilt, and the wrong
        // credentials are not stored.
        assertNotSame(first, latestDialog("Members Only Area"));
        assertNull(prefs.getUsername());
        login("alice", "secret");
        waitFor(() -> "alice".equals(prefs.getUsername()));
        assertEquals("secret", prefs.getPassword());
    }

    @Test
    public void loginWithoutReplyAsksAgainAndCancelClosesTheApp() throws Exception {
        // A login URL on port 1 never replies, which should lead to the "could not authenticate"
        // toast and a fresh prompt.
        storeHome("loginPage", "login=homepage", "loginUrl", "http://localhost:1/login?client=teamsterapp");
        HomeActivity activity = start();
        login("alice", "secret");
        waitFor(() -> "Could not authenticate. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        latestDialog("Members Only Area").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work the cancel queued on the main looper run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registrationSendsDeviceOnceAndStoresToken() throws Exception {
        start();
        // Registration happens in the background and ends by setting the registered flag, so the
        // test waits on that flag.
        waitFor(prefs::isDeviceRegistered);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        String deviceId = prefs.getDeviceId();
        // The stub records each registration's form fields, so all four fields Retrofit sent are
        // matched, with versionCode as the string "1".
        assertTrue(portal.registrations.contains(Map.of("token", token, "packageName", "com.quamelia", "versionCode", "1", "deviceId", deviceId)));
        assertEquals(token, prefs.getRegId());
        // A second start with the flag already set should only log that the device is registered,
        // which is read back from ShadowLog under the HomeActivity tag.
        start();
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(log -> log.msg.equals("Device already registered")));
    }

    @Test
    public void pushMessageShowsAlertOnStartAndOnNewIntent() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("title", "Strike vote tonight")).setup();
        assertEquals("Strike vote tonight", shadowOf(latestDialog("Message")).getMessage().toString());
        controller.newIntent(new Intent().putExtra("title", "Meeting moved"));
        assertEquals("Meeting moved", shadowOf(latestDialog("Message")).getMessage().toString());
    }

    @Test
    public void updatePromptOpensApkOnlyForHigherVersion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The stored appVersion "2" is above the installed versionCode 1, so a VIEW intent for the
        // release2 apk is expected. With "1" the versions are equal and nothing is started.
        storeHome("appType", "private", "appVersion", "2");
        HomeActivity activity = start();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://apps.mobile-portal.example/clients/teamsterapp/app-teamsterapp-release2.apk", update.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
        storeHome("appType", "private", "appVersion", "1");
        assertNull(shadowOf(start()).getNextStartedActivity());
    }
}
