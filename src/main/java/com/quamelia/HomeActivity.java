/*
 * Shows a home screen built from stored plist screen descriptions: the home screen's elements fill
 * a list whose taps go to the inherited event handler, and every page reachable through "landing"
 * elements is cached up front. On creation it either renders stored data or fetches initial data,
 * shows push-notification titles from launch intents, may ask for member credentials, registers
 * the Firebase messaging token with a backend and asks for notification permission. Credential
 * checks run on a worker thread and report back through a Handler whose codes 1, 2 and 3 select
 * success, wrong credentials and no response. Member numbers and session IDs are fetched by
 * AsyncTasks and kept in AppPreferences.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

/**
 * Home screen activity; layout, background handling and web-view launching come from
 * BasicActivity, with this class adding list setup, page caching, login and registration.
 */
public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";
    /**
     * Value handed back unchanged by the setOneSignalExternalID task.
     */
    public  String externalRegistrationId;

    private String url;

    private ScreenAdapter adapter;

    private int nbrAttempts;

    /**
     * Plist paths already visited by cachePage; created lazily on first use, so it is null until
     * setupData runs.
     */
    private Set<String> pages;

    ActivityHomeBinding binding;

    public String versionfetched = "N";
    /**
     * Version code that getVersionNumber puts into the update download path.
     */
    public int versionNumberfromDB;

    /**
     * Request code passed with the notification permission request, so a permission result
     * callback can tell which request it answers.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setContentView, loadClientBackground and moveListViewDown,
        // which all reach views through it.
        binding = ActivityHomeBinding.inflate( getLayoutInflater());


        // Initialize Firebase Analytics Instance
        FirebaseAnalytics.getInstance(this);
        setContentView(binding.getRoot());
        loadClientBackground();
        moveListViewDown();

        AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        // With setup done, home is drawn from stored files at once and setupInitialData is then
        // called with false; otherwise only setupInitialData runs, with true, and the background
        // is set up.
        if (appPreferences.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }

        // A notification launch carries a "title" extra, which is shown in a dialog; launches
        // without it show nothing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // This activity is launched by the notification
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("title")) {
                String title = extras.getString("title");
                Log.d(getClass().getName(), "Push message: " + title);

                promptAlert(title);
            }
        }
        // The check runs when the lowercased app identifier contains "amfa"; checkForMemberNumber
        // then matches exact identifiers and also needs a stored username.
        if("teamsterapp".toLowerCase().contains("amfa")) checkForMemberNumber();

        // For these app identifiers the credential dialog opens at start whenever no credentials
        // are stored.
        if(("teamsterapp".equalsIgnoreCase("gojetibt618") ||
        "teamsterapp".equalsIgnoreCase("dcsea") ||
        "teamsterapp".equalsIgnoreCase("ibewlocal531") ||
        "teamsterapp".equalsIgnoreCase("testsite016")
        )) {
            if(!isCredentialAvailable()) promptForCredentials();
        }

        // The screen data can also ask for login on the home page through the value
        // "login=homepage".
        String loginPage = Screen.getLoginPage();
        if(loginPage != null && loginPage.equals("login=homepage"))
        {
            if(!isCredentialAvailable()) promptForCredentials();

        }

        // The token arrives asynchronously; on failure the exception is only printed and the
        // backend is not contacted, so nothing is registered until a later launch.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        String registrationId = task.getResult();
                        sendRegistrationIdToBackend(registrationId);
                    } else {
                        Exception e = task.getException();
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });

        // Check and request notification permission for Android 13 (API level 33) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up the request is made only while permission is missing and no
            // rationale is called for; when a rationale is called for, nothing is requested here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request the notification permission
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    // Request the permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles notification taps that reach an already-running instance, with the same
        // title-to-dialog path as onCreate.
        if (intent != null && intent.getExtras() != null){
            // This activity is launched by the notification
            Bundle extras = intent.getExtras();
            if(extras.containsKey("title")) {
                String title = extras.getString("title");
                Log.d(getClass().getName(), "Push message: " + title);

                promptAlert(title);
            }
        }
    }

    @Override
    protected String getBackgroundFileName() {
        // Supplies no background file name to the base class for this screen.
        return null;
    }

    @Override
    protected boolean hasData() {
        // Data counts as present once the setup flag is stored, the same flag onCreate uses to
        // choose its path.
        AppPreferences appPref=new AppPreferences(HomeActivity.this);
        return appPref.isSetupDone();
    }

    private void setupUI()
    {
        // Reads home.plist from local storage and builds the adapter from its elements before any
        // filtering below.
        FileHandler fileHandler = new FileHandler(HomeActivity.this);
        Screen homeScreen = fileHandler.getScreen("home.plist");
        adapter = new ScreenAdapter(HomeActivity.this, homeScreen.getScreenElements());

        // For this identifier, the element titled "54th Regular Convention" is shown or hidden by
        // the stored member type: with no type it is removed at its own index, with the type "2026
        // Convention Delegates" it stays, and with any other type the element at memberIdxToRemove
        // is removed. Example: title found at index 3 with no stored type removes element 3 and
        // sets memberIdxToRemove to 3.
        if ("teamsterapp".equalsIgnoreCase("brs2023"))
        {
            List<ScreenElement> elements=homeScreen.getScreenElements();
            int idxToRemove=0;
            int memberIdxToRemove=0;

            for( ScreenElement elm: elements)
            {
                if (elm.getTitle().equalsIgnoreCase("54th Regular Convention"))
                {
                    AppPreferences appPref=new AppPreferences(HomeActivity.this);
                    String type=appPref.getMemberNumber();

                    if (type != null && !type.isEmpty())
                    {
                        if (type.equalsIgnoreCase("2026 Convention Delegates"))
                            memberIdxToRemove=0;
                        else
                            elements.remove(memberIdxToRemove);
                    }
                    else {
                        elements.remove(idxToRemove);
                        memberIdxToRemove=idxToRemove;
                    }

                }

                // Tracks the index of the element the loop is on, so idxToRemove points at the
                // matching element when its title is found.
                idxToRemove++;
            }


        }

        binding.listView.setAdapter(adapter);
        // A tap looks up the element at the tapped position and passes it to the inherited
        // handleEvent, which decides what the element opens.
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement element = adapter.getItem(position);
                handleEvent(element);
            }
        });


        // The banner web view stays hidden unless the app identifier matches.
        if("teamsterapp".equalsIgnoreCase("stancodsa"))
        {
            binding.bannerWebView.loadUrl("http://apps.mobile-portal.example/clients/stancodsa/banner2.gif");
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupData(String filePath) {
        // The background is set first; the list is rebuilt only for home.plist, while other paths
        // only go through caching and the checks below.
        setupBackground(binding.mainLayout);

        if(filePath.equals("home.plist"))
        {
            setupUI();
        }

        // Caches this page and, recursively, every landing page it links to.
        cachePage(filePath);

        String appType = Screen.getAppType();
        // With no app type in the screen data, both the update check and the version label are
        // skipped.
        if(appType != null)
        {
            // Only "private" apps compare the stored version against the installed one.
            if( appType.equals("private"))
            {
                AppPreferences appPref=new AppPreferences(HomeActivity.this);
                String appVersionStr=appPref.getAppVersion();
                checkForAppUpdate(appVersionStr);
            }

            // Check for app version.
            PackageInfo pInfo = null;
            try {
                // The label shows the installed versionCode; if the package lookup fails the label
                // keeps its layout value.
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode=pInfo.versionCode;
                binding.txtVersion.setText("Version: "+versionCode);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void cachePage(String filePath)
    {
        // Lazy creation keeps one set for the life of the activity, so repeated setupData calls
        // skip pages already cached.
        if(pages == null)
        {
            pages = new HashSet<>();
        }

        // add returns false for a path already in the set, which stops the recursion; home.plist
        // linking to a.plist that links back to home.plist visits each once.
        if(pages.add(filePath))
        {
            FileHandler fileHandler = new FileHandler(HomeActivity.this);
            Screen screen = fileHandler.getScreen(filePath);

            // A page missing from storage is requested through setupInitialData and its own
            // landing links are not followed in this call.
            if(screen == null)
            {
                setupInitialData(filePath, false);
                return;
            }

            // Depth-first walk: each landing element's typeExtra is treated as another plist path.
            for(ScreenElement screenElement : screen.getScreenElements())
            {
                if(screenElement.getType().equals("landing"))
                {
                    cachePage(screenElement.getTypeExtra());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item opens a web page; every selection still goes to the superclass afterwards.
        if (item.getItemId() == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen()
    {
        // Opened in the in-app web view titled "Info".
        String infoURL = "http://apps.mobile-portal.example/info/mobile_UAinfo.html";
        launchWebViewWithUrl(infoURL, "Info", false);
    }

    // member number stuff

    private void checkForMemberNumber()
    {
        AppPreferences appPref = new AppPreferences(HomeActivity.this);

        // Runs only for the four listed identifiers and only when a non-empty username is stored,
        // since the fetch sends that username.
        if( ("teamsterapp".equalsIgnoreCase("AMFA") ||
                "teamsterapp".equalsIgnoreCase("AMFA32") ||
                "teamsterapp".equalsIgnoreCase("AMFA14") || "teamsterapp".equalsIgnoreCase("brs2023"))
                && (appPref.getUsername() != null)
                && !appPref.getUsername().isEmpty()
          )
        {
            String memNumber = appPref.getMemberNumber();
            // memberNumberFetch is a single AsyncTask instance, and an AsyncTask can be executed
            // only once, so the fetch can start at most once per activity.
            if(memNumber == null || memNumber.isEmpty())
            {
                memberNumberFetch.execute((Void) null);
            }
            else
            {
                // A stored member number is shown straight away with no network call.
                getSupportActionBar().setSubtitle("Member#: " + appPref.getMemberNumber());
            }
        }
    }

    private void promptForCredentials()
    {
        // Preferences are read when OK is pressed, so the registration ID used as device ID is the
        // one stored at that moment.
        final AppPreferences appPref = new AppPreferences(HomeActivity.this);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_credentials, null);

        dialog.setView(alertLayout);

        final EditText etUsername = alertLayout.findViewById(R.id.etUsername);
        final EditText etPassword = alertLayout.findViewById(R.id.etPassword);



        // OK hands the typed username, password and stored registration ID to
        // checkForAuthentication, which checks them off the main thread.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String deviceId = appPref.getRegId();
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                checkForAuthentication(username, password, deviceId);

            }
        });
        // Cancel closes the activity, so the home screen cannot be used without going through this
        // dialog.
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                HomeActivity.this.finish();
            }
        });

        // Back presses and outside taps do not dismiss the dialog; only OK or Cancel close it.
        dialog.setCancelable(false);

        AlertDialog alertd = dialog.create();
        alertd.show();
    }

    private void checkForAuthentication( final String username, final String password, final String deviceID)
    {

        final AppPreferences appPref=new AppPreferences(HomeActivity.this);

        // A plain thread does the network call; results come back through handler, because only
        // the main thread may touch the UI.
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                super.run();

                String loginUrl = Screen.getLoginUrl();
                // For ibewlocal531 the password is sent as typed; every other identifier sends its
                // MD5 hash.
                String pass = "teamsterapp".equalsIgnoreCase("ibewlocal531") ? password : StringUtils.getMD5(password);

                // Username and password are trimmed and URI-encoded; deviceID is appended
                // unencoded.
                String loginFullUrl = loginUrl + "&action=applogin&username=" + Uri.encode(username.trim()) + "&password="+  Uri.encode(pass.trim()) + "&deviceID=" + deviceID;

                Log.i(TAG, "Login URL: " + loginUrl);

                if("teamsterapp".equalsIgnoreCase("ibewlocal531"))
                {
                    // The SID request goes out on its own background task with the raw password,
                    // in parallel with the login below.
                    String sidFetchURL = "https://www.guild-five.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username="+ Uri.encode(username.trim()) + "&password="+  Uri.encode(password.trim());

                    SIDFetch.execute(sidFetchURL);

                    // When the login URL already carries an SID= parameter, the full URL becomes
                    // loginUrl plus the SID stored in preferences, without the username, password
                    // and device parameters.
                    if(loginUrl.contains("SID="))
                    {
                        loginFullUrl = loginUrl + appPref.getSID();
                    }
                }

                // A null result is read as no response and leads to message 3.
                String result = NetUtils.executeGetRequest(loginFullUrl);

                String errorText = Screen.getIncorrectText();

                // An empty configured error marker falls back to "Incorrect" for two identifiers
                // and "<b>Incorrect" for the rest.
                if(errorText.length() < 1)
                {
                    if("teamsterapp".equalsIgnoreCase("dcsea") ||
                            "teamsterapp".equalsIgnoreCase("tcslea"))
                        errorText = "Incorrect";
                    else
                        errorText = "<b>Incorrect";
                }
                if(result != null)
                {

                    // Failure needs both "errortext" and the marker in the response; for example
                    // "<p class=errortext><b>Incorrect password" gives message 2, and any other
                    // non-null reply counts as success.
                    if(result.contains("errortext") && result.contains(errorText))
                    {
                        handler.sendEmptyMessage(2);
                    }
                    else
                    {
                        // Credentials are stored only after a successful check, so the next
                        // isCredentialAvailable call sees them.
                        AppPreferences appPref=new AppPreferences(getApplicationContext());
                        appPref.updateUsernamePassword(username, password);

                        handler.sendEmptyMessage(1);
                    }
                }
                else
                {
                    handler.sendEmptyMessage(3);
                }

            }
        };

        thread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, the no-argument Handler uses
     * that thread's looper, so these callbacks may show toasts and dialogs.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 3 means no response, 2 wrong credentials, 1 success; other codes do nothing.
            if(msg.what == 3)
            {
                couldNotAuthenticate();
            }
            else
            {
                if(msg.what == 2)
                {
                    authenticationFailed();
                }
                else if(msg.what == 1)
                {
                    authenticationOK();
                }
            }
        }
    };

    /**
     * Credentials were already stored on the worker thread, so success needs no further UI step.
     */
    private void authenticationOK()
    {
    }

    /**
     * Re-opens the dialog, so the user loops until a check succeeds or Cancel closes the activity.
     */
    private void authenticationFailed()
    {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();

        promptForCredentials();
    }

    /**
     * Same retry loop as a wrong password, with a different message.
     */
    private void couldNotAuthenticate()
    {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();

        promptForCredentials();
    }

    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AppPreferences appPref = new AppPreferences(getApplicationContext());

            // Each assignment keeps the previous value unless its identifier matches, so the last
            // match wins and no match leaves an empty template.
            String str = "";

            str = ("teamsterapp".equalsIgnoreCase("AMFA")) ?  "https://www.guild-one.example/app/user.cfm?action=applogin&username=%s&password=%s" : str;
            str = ("teamsterapp".equalsIgnoreCase("AMFA32")) ?  "https://www.guild-two.example/app/user.cfm?action=applogin&username=%s&password=%s" : str;
            str = ("teamsterapp".equalsIgnoreCase("AMFA14")) ?  "https://www.guild-three.example/app/user.cfm?action=applogin&username=%s&password=%s" : str;
            str = ("teamsterapp".equalsIgnoreCase("brs2023")) ?  "https://www.guild-four.example/app/user.cfm?action=applogin&username=%s&password=%s" : str;

            // Sends the stored username URI-encoded and the stored password as an MD5 hash, in the
            // two %s slots.
            String requestUrl= String.format(str, Uri.encode(appPref.getUsername()),
                    StringUtils.getMD5(appPref.getPassword()));
            String result = NetUtils.executeGetRequest(requestUrl);

            if(result != null)
            {
                String token = "";

                if ("teamsterapp".equalsIgnoreCase("AMFA")) {
                    // AMFA takes everything after the last comma, for example "ok,12345" gives
                    // "12345".
                    token = result.substring(result.lastIndexOf(',') + 1);
                }
                else if ("teamsterapp".equalsIgnoreCase("AMFA32")) {
                    // Takes the text between the last comma and the last '|', for example
                    // "a,b,12345|" gives "12345"; with no '|' lastIndexOf gives -1 and the rest of
                    // the string is used.
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');

                    // The last '|' could be missing (-1) in some cases
                    if (end > 0) {
                        token = result.substring(start, end);
                    }
                    else {
                        token = result.substring(start);
                    }
                }
                else if ("teamsterapp".equalsIgnoreCase("AMFA14")) {
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');

                    // The last '|' could be missing (-1) in some cases
                    if (end > 0) {
                        // Same cut as AMFA32, with any '|' left in the token removed.
                        token = result.substring(start, end)
                                .replace("|","");
                    }
                    else {
                        token = result.substring(start);
                    }
                }

                // brs2023 uses the AMFA14 rule but returns directly instead of going through
                // token.
                if ("teamsterapp".equalsIgnoreCase("brs2023"))
                {
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');

                    // The last '|' could be missing (-1) in some cases
                    if (end > 0) {
                        return result.substring(start, end)
                                .replace("|","");
                    }
                    return result.substring(start);
                }

                return token;
            }
            else
            {
                // No response yields null, which onPostExecute passes to updateMemberNumber
                // unchanged.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String memberNumber) {
            super.onPostExecute(memberNumber);
            // Runs on the main thread, so the action bar can be updated here.
            updateMemberNumber(memberNumber);
        }

    };

    private void updateMemberNumber(String memberNumber)
    {
        //save memberNumber
        AppPreferences appPref = new AppPreferences(getApplicationContext());

        // The number is saved first and the subtitle reads it back from preferences.
        appPref.setMemberNumber(memberNumber);

        getSupportActionBar().setSubtitle( "Member#: "+ appPref.getMemberNumber());
    }

    private void checkForAppUpdate(String appversion)
    {
        // appversion must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        int version = Integer.parseInt (appversion);
        int appversionNumber=0;

        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            appversionNumber = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed package lookup leaves appversionNumber at 0, which skips the check, as does a
        // stored version of 0 or less.
        if(appversionNumber>0 && version>0) {
            if (appversionNumber < version) {
                Log.i(TAG, "Need to Update App");
                // Example: installed 12, stored 14 builds a path ending "release14.apk" and opens
                // it with ACTION_VIEW, handing the download to another app.
                String appURL = String.format("https://apps.mobile-portal.example/clients/%s/app-%s-release%d.apk", "teamsterapp", "teamsterapp", version);

                Toast.makeText(HomeActivity.this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();

                Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                startActivity(updateIntent);

            }
        }

    }
    private void getVersionNumber(String str)
    {
        // Only the exact string "Y" starts the download, using versionNumberfromDB as the release
        // number.
        if("Y".equals(str)) {
            String appURL = String.format("https://apps.mobile-portal.example/clients/%s/app-%s-release%d.apk", "teamsterapp", "teamsterapp", versionNumberfromDB);

            Toast.makeText(HomeActivity.this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();

            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));

            startActivity(updateIntent);
        }
    }

    private void promptAlert(String message)
    {
        // The dialog cannot be dismissed by back or outside taps; OK closes it with no further
        // action.
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create().show();

    }

    private void sendRegistrationIdToBackend(String registrationId) {
        Log.i(TAG, "Token: " + registrationId);
        AppPreferences appPreferences = new AppPreferences(HomeActivity.this);

        // Skips the request when the device is flagged as registered and the stored ID equals the
        // new token; a changed token registers again.
        if(appPreferences.isDeviceRegistered() && appPreferences.getRegId().equals(registrationId))
        {
            Log.i(TAG, "Device already registered");
            return;
        }

        Log.i(TAG, "Need to register device");
        ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();

        final PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        }
        catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }

        // The token, package name, long version code and stored device ID go to the backend
        // through the Retrofit callback API.
        apiService.registerDevice(registrationId, getPackageName(), String.valueOf(packageInfo.getLongVersionCode()),
                appPreferences.getDeviceId(), new retrofit.Callback<retrofit.client.Response>() {
                    @Override
                    public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                        // Only success records the token and sets the registered flag, so after a
                        // failure the next launch tries again.
                        appPreferences.setRegId(registrationId);
                        appPreferences.setDeviceRegistered(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Returns the current externalRegistrationId; its post-execute step adds nothing beyond the
     * base class.
     */
    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            return externalRegistrationId;

        }

        @Override
        protected void onPostExecute(String externalRegistrationId) {
            super.onPostExecute(externalRegistrationId);
        }
    };

    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... params) {

            // The first parameter is the URL; a missing or blank one ends the task with null
            // before any network work.
            String url = (params != null && params.length > 0) ? params[0] : null;

            if (url == null || url.trim().isEmpty()) {
                return null;
            }

            // Optional: quick network sanity check (won't catch captive portals but helps)
            try {
                // A missing active network ends early with null; an exception in this check is
                // ignored and the request still runs.
                ConnectivityManager cm = (ConnectivityManager)
                        getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (ni == null || !ni.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception ignore) {
                // proceed; OkHttp will still throw on network errors
            }

            // A new client per call, waiting at most 10 seconds to connect and 15 seconds per
            // read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // The URL carries the user's credentials, so it is kept out of the log messages
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code());
                    return null;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    Log.w("SIDFetch", "Empty body");
                    return null;
                }

                // The whole body is stored as the SID with no parsing, and it is the value
                // loginUrl is completed with when it carries SID=.
                String responseBody = body.string();

                AppPreferences appPref = new AppPreferences(getApplicationContext());
                appPref.setSID(responseBody);

                return responseBody;

            } catch (UnknownHostException e) {
                // UnknownHostException and SSLException are both IOExceptions, so they must be
                // caught before the IOException clause; every failure path returns null.
                Log.e("SIDFetch", "DNS failed", e);
                return null;
            } catch (SSLException e) {
                Log.e("SIDFetch", "SSL error", e);
                return null;
            } catch (IOException e) {
                Log.e("SIDFetch", "Network IO error", e);
                return null;
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String responseBody) {
            super.onPostExecute(responseBody);
            // The subtitle changes only when a body was received; on failure it keeps its previous
            // text.
            if (responseBody != null) {
                getSupportActionBar().setSubtitle("SID: " + responseBody);
            }
        }
    };


    /**
     * Public with a single View parameter, the signature android:onClick handlers need; the same
     * holds for the handlers below.
     */
    public void onLogout(View v)
    {
        AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        // Only the stored credentials are cleared; no dialog is shown, so the credential prompt
        // comes back on the next launch for screens that require it.
        appPreferences.removeLoginCredential();

        Toast.makeText(HomeActivity.this, "Logged Out.", Toast.LENGTH_LONG).show();
    }


    public void onCalendar(View v)
    {
        String calURL = "https://www.guild-six.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main";
        launchWebViewWithUrl(calURL, "Calendar", false);
    }

    public void onFacebook(View v)
    {
        String url = "https://www.facebook.com/SampleLocalPage/";
        launchWebViewWithUrl(url, "Facebook", false);
    }

    public void onTwitter(View v)
    {
        String url = "https://twitter.com/SampleLocal/";
        launchWebViewWithUrl(url, "Twitter", false);
    }

    public void onInstgram(View v)
    {
        String url = "https://www.instagram.com/samplelocalpage/";
        launchWebViewWithUrl(url, "Instagram", false);
    }

    private void loadClientBackground()
    {
        String bgFileName = "DefaultBG.png";
        // The image URL is built from the lowercased app identifier and a fixed file name.
        String bgFilePath =  "https://apps.mobile-portal.example/clients/" + "teamsterapp".toLowerCase() + "/" + bgFileName;

        // DiskCacheStrategy.DATA caches the downloaded bytes on disk, and dontTransform stops
        // Glide from resizing or cropping them to fit the view.
        Glide.with(this)
                .load(bgFilePath)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }

    private int dp(int dp) {
        // Converts dp to pixels with rounding: at density 2.75, 250 dp gives 687.5 + 0.5 = 688
        // pixels.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void moveListViewDown() {
        // Assumes the list view's parent uses margin-capable layout params; the cast fails
        // otherwise.
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();

        lp.topMargin = dp(250); // keep horizontal margins as-is
        binding.listView.setLayoutParams(lp);
    }
}
