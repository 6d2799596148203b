/*
 * Drives the main VPN screen. It fills a profile spinner and a network spinner from the downloaded
 * configuration, writes the chosen server, network and credentials into AppSettings, and starts
 * InjectorService with an action intent to connect. The activity binds to that service in onCreate
 * so that stopVpn can reach its handler and flags, and the service reports failures back through
 * the listener set on bind. The session object built in onResume maps each service state to
 * progress, switch, form lock and traffic labels, and sends the login request the first time state
 * 4 is reached. Config checks run at start and on demand, and the static checkingUpdate flag
 * decides whether their results appear as a toast or as a dialog.
 */
package quarerel.arfat.vpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ar.dev.kingvipnet.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scbuild.openconnect.api.GrantPermissionsActivity;
import scbuild.openconnect.core.OpenVpnService;

import unnamed.AppSettings;
import unnamed.ClearDataMenuClickListener;
import unnamed.CrashHandler;
import unnamed.CustomTweakMenuClickListener;
import unnamed.HttpModeClickListener;
import unnamed.NetworkSpinnerAdapter;
import unnamed.ProfileManager;
import unnamed.ProfileSpinnerAdapter;
import unnamed.ServiceDialog;
import unnamed.ServiceStopRunnable;
import unnamed.SslModeClickListener;
import unnamed.StringDecoder;
import unnamed.UpdateDialogClickListener;
import unnamed.UpdateMenuClickListener;
import unnamed.VpnProfile;

public class Main extends BaseActivity implements
    View.OnClickListener,
    ResultNotifier.Listener,
    AdapterView.OnItemSelectedListener,
    ConfigDownloadTask.Listener,
    RadioGroup.OnCheckedChangeListener,
        InjectorService.ServiceListener,
        CompoundButton.OnCheckedChangeListener
        ,AuthTask.Listener{

    /**
     * Static and shared by every instance. True for the automatic checks from onCreate and
     * onResume, false for manual ones. showProfileError and onConfigResult read it when a result
     * arrives, so a later check overwrites the mode of one still pending.
     */
    public static boolean checkingUpdate;
    public Spinner profileSpinner;
    /**
     * Backing list of profileAdapter. Index 0 is always the placeholder added by loadProfiles, so
     * spinner positions run one ahead of serverArray() indices.
     */
    public ArrayList<JSONObject> profiles;
    public ProfileSpinnerAdapter profileAdapter;

    public AppSettings settings;
    public Spinner networkSpinner;
    /**
     * Backing list of serverAdapter, refilled in place by loadServers so the adapter keeps the
     * same list object.
     */
    public ArrayList<JSONObject> servers;
    public NetworkSpinnerAdapter serverAdapter;
    public EditText vpnUserField;
    public EditText vpnPassField;
    public Switch connectSwitch;
    /**
     * Index into serverArray() picked at random by connectToServer. It is not tied to the profile
     * spinner position.
     */
    public int selectedServer;
    public Button connectButton;
    public Button disconnectButton;
    public EditText inputField;
    /**
     * Session object from the AppState singleton. connect synchronizes on it before starting a
     * connection.
     */
    public AppState.Session vpnLock;
    public Toolbar toolbar;
    public VpnProfile currentProfile;
    public EditText techUserField;
    public EditText techPassField;
    /**
     * Set when state 4 first triggers sendLogin and cleared by disconnect. It keeps the login
     * request to one per connection while the status callback keeps firing.
     */
    public boolean reconnecting = false;
    public TextView expiryView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Rebuilt on every onResume. disconnect and onDestroy dereference it, so both rely on onResume
     * having run at least once.
     */
    public scbuild.openconnect.core.a vpnSession;
    public PowerManager.WakeLock wakeLock;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or unbind. stopVpn checks
     * it before touching the service's handler and fields.
     */
    public InjectorService vpnService;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder obj) {
            // Casting to LocalBinder assumes the binder comes from InjectorService in this
            // process, which the intent in onCreate ensures.
            vpnService = ((InjectorService.LocalBinder) obj).getService();
            // Registers this activity for ServiceListener callbacks such as onConnectFailed and
            // onLogMessage.
            vpnService.listener = Main.this;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that stopVpn falls back to stopService alone once the service is gone.
            vpnService=null;

        }
    };

    /**
     * Nothing is sent when either stored credential is empty, and the caller gets no message in
     * that case. The URL template gets three URL-encoded arguments in order: username, a
     * Settings.Secure value and Build.MODEL.
     */
    public final void sendLogin() {

        String login_link = StringDecoder.decode(-18514162210444L);
        String username = this.settings.getUsername();
        String password = this.settings.getPassword();
        if (!username.isEmpty() && !password.isEmpty()) {
            String model = Build.MODEL;
            String secureSetting = Settings.Secure.getString(this.getContentResolver(), StringDecoder.decode(-18879234430604L));
            AuthTask authTask = new AuthTask(this);
            // The finished URL is kept on the task and also passed to execute.
            String url = authTask.url = String.format(login_link, Uri.encode(username), Uri.encode(secureSetting), Uri.encode(model));
            // The result arrives through AuthTask.Listener; onAuthFailed disconnects on failure.
            authTask.listener = this;
            try {
                authTask.execute(url);
            } catch (Exception th) {
                showMessage(StringDecoder.decode(-18926479070860L) + th.getMessage());
            }
        }
    }

    /**
     * Reads one random server and the network selected in the spinner, stores host, port, SNI,
     * payload, network type, proxy and custom host into AppSettings, then starts InjectorService
     * with an action intent. Any JSON or settings failure stops before startService and shows the
     * exception message. An empty server array also ends there, because Random.nextInt(0) throws.
     */
    public final void connectToServer() {

        try {
            AppSettings pref = AppSettings.getInstance(this);
            // Each connect draws a fresh random server. With three servers, nextInt(3) gives 0, 1
            // or 2, and the same index is then used to read that server's fields.
            int randomServer = new Random().nextInt(serverArray().length());
            selectedServer = randomServer;
            JSONObject server = serverArray().getJSONObject(randomServer);
            String server_ip = server.getString(StringDecoder.decode(-19824127235724L));
            String port = server.getString(StringDecoder.decode(-19845602072204L));
            pref.editor.putString(StringDecoder.decode(-574083815052L), server_ip).apply();
            pref.editor.putString(StringDecoder.decode(-2635668117132L), port).apply();
            String sni = server.getString(StringDecoder.decode(-19901436647052L));
            pref.editor.putString(StringDecoder.decode(-2674322822796L), sni).apply();
            // This payload from the server is the default; type 5 replaces it further down.
            pref.setPayload(server.getString(StringDecoder.decode(-19965861156492L)));

            JSONObject currentSelectedNetwork = (JSONObject) this.networkSpinner.getSelectedItem();
            // This integer picks the extra steps below: 2 and 5 set a custom host, and only 5 sets
            // a custom payload.
            int productVersionCode = currentSelectedNetwork.getInt(StringDecoder.decode(-20030285665932L));
            pref.editor.putInt(StringDecoder.decode(-2210466354828L), productVersionCode).apply();
            pref.editor.putString(StringDecoder.decode(-380810286732L), currentSelectedNetwork.getString(StringDecoder.decode(-20077530306188L))).apply();
            // A proxy is used only when the network object has both keys. If either key is
            // missing, the proxy is switched off whatever the other one holds.
            if (!currentSelectedNetwork.has(StringDecoder.decode(-20099005142668L)) || !currentSelectedNetwork.has(StringDecoder.decode(-20146249782924L))) {
                pref.setProxyEnabled(false);
            } else {
                String proxy_host = currentSelectedNetwork.getString(StringDecoder.decode(-20189199455884L));
                String proxy_port = currentSelectedNetwork.getString(StringDecoder.decode(-20236444096140L));
                // Both values empty also switches the proxy off.
                if (proxy_host.isEmpty() && proxy_port.isEmpty()) {
                    pref.setProxyEnabled(false);
                } else {
                    // A non-empty host wins: it is stored with a fixed port string, and proxy_port
                    // is ignored even when it is also set.
                    if (!proxy_host.isEmpty()) {
                        pref.setProxyEnabled(true);
                        pref.editor.putString(StringDecoder.decode(-290615973516L), proxy_host).apply();
                        pref.editor.putString(StringDecoder.decode(-337860613772L), StringDecoder.decode(-20279393769100L)).apply();
                    } else if (!proxy_port.isEmpty()) {
                        pref.setProxyEnabled(true);
                        pref.editor.putString(StringDecoder.decode(-337860613772L), proxy_port).apply();
                        pref.editor.putString(StringDecoder.decode(-290615973516L), StringDecoder.decode(-20283688736396L)).apply();
                    }
                }
            }
            // Types 2 and 5 take the custom host from the network's nested object when there is
            // one, otherwise from the server entry.
            if (productVersionCode == 2 || productVersionCode == 5) {
                if (currentSelectedNetwork.has(StringDecoder.decode(-20287983703692L))) {
                    JSONObject jobj = currentSelectedNetwork.getJSONObject(StringDecoder.decode(-20348113245836L));
                    String value = jobj.getString(StringDecoder.decode(-20408242787980L));
                    String sni2 = jobj.getString(StringDecoder.decode(-20434012591756L));
                    pref.editor.putString(StringDecoder.decode(-2541178836620L), sni2).apply();
                    // A value that is empty or contains the marker string is replaced by the
                    // server's port value.
                    if (value.contains(StringDecoder.decode(-20455487428236L)) || value.isEmpty()) {
                        pref.setCustomHost(port);
                    } else {
                        pref.setCustomHost(value);
                    }
                } else {
                    // Without the nested object, the custom host comes from a server field, and
                    // the secondary SNI key gets a fixed string.
                    pref.setCustomHost(server.getString(StringDecoder.decode(-20489847166604L)));
                    pref.editor.putString(StringDecoder.decode(-2541178836620L), StringDecoder.decode(-20545681741452L)).apply();
                }
            }
            // For type 5 the flag is set true only when the network has its own payload; otherwise
            // it keeps its stored value. Every other type sets it false.
            if (productVersionCode == 5) {
                String custom_payload;
                if (currentSelectedNetwork.has(StringDecoder.decode(-20558566643340L))) {
                    pref.editor.putBoolean(StringDecoder.decode(-2853164684L), true).apply();
                    custom_payload = currentSelectedNetwork.getString(StringDecoder.decode(-20618696185484L));
                } else {
                    // Type 5 without a network payload falls back to another field of the server
                    // entry, replacing the payload set above.
                    custom_payload = server.getString(StringDecoder.decode(-20678825727628L));
                }
                pref.setPayload(custom_payload);
            } else {
                pref.editor.putBoolean(StringDecoder.decode(-2853164684L), false).apply();
            }
            // Optional keys: when a network lacks them, the stored values from an earlier
            // connection are kept.
            if (currentSelectedNetwork.has(StringDecoder.decode(-20743250237068L))) {
                String custom_line = currentSelectedNetwork.getString(StringDecoder.decode(-20777609975436L));
                pref.editor.putString(StringDecoder.decode(-2141746878092L), custom_line).apply();
            }
            if (currentSelectedNetwork.has(StringDecoder.decode(-20811969713804L))) {
                pref.editor.putString(StringDecoder.decode(-2438099621516L), currentSelectedNetwork.getString(StringDecoder.decode(-20846329452172L))).apply();
            }

            // Started only after all settings are applied, so the service reads the values written
            // above.
            startService(new Intent(this, InjectorService.class)
                    .setAction(StringDecoder.decode(-20880689190540L)));
        } catch (Exception th) {

            showMessage(th.getMessage());
        }
    }

    /**
     * Opens GrantPermissionsActivity for currentProfile. The extra key is the package name plus a
     * suffix, and its value is the profile UUID made in onCreate. onActivityResult calls this
     * after request 1 returns RESULT_OK.
     */
    public final void grantPermissions() {


        Intent requestpermission = new Intent(this, GrantPermissionsActivity.class);
        requestpermission.putExtra(getPackageName() + StringDecoder.decode(-20983768405644L), currentProfile.uuid.toString());
        requestpermission.setAction(StringDecoder.decode(-21009538209420L));
        startActivity(requestpermission);

    }

    /**
     * Stops the service along two paths. If it is bound, this posts two status messages to its
     * handler, zeroes its state, runs ServiceStopRunnable on a new thread, drops foreground,
     * clears the static running flag and calls stopSelf. stopService is then sent in every case,
     * so an unbound service is still stopped.
     */
    public final void stopVpn() {
        InjectorService service = this.vpnService;
        if (service != null) {
            Handler handler = service.handler;
            // What 1 means is set by the service's handler. Both messages go out before the state
            // is reset.
            handler.sendMessage(handler.obtainMessage(1, StringDecoder.decode(-6767426655884L)));
            handler.sendMessage(handler.obtainMessage(1, StringDecoder.decode(-6904865609356L)));
            service.state = 0;
            new Thread(new ServiceStopRunnable(service)).start();
            service.stopForeground(true);
            // Static flag, read by the connect button and switch handlers to decide whether to
            // stop the service before reconnecting.
            InjectorService.running = false;
            service.stopSelf();
        }

        stopService(new Intent(this, InjectorService.class));
    }

    @Override
    public void updateExpiry(String stringEx) {
        TextView textEx2 = (TextView) findViewById(R.id.expiryview2);
        TextView textEx1 = (TextView) findViewById(R.id.expiryview);
        ProgressBar exprogressBar = (ProgressBar) findViewById(R.id.exprogressBar);
        if (this.expiryView != null) {
            if (stringEx.equals(StringDecoder.decode(-18986608613004L))) {
                this.expiryView.setText(StringDecoder.decode(-19008083449484L));
                textEx2.setText(StringDecoder.decode(-19029558285964L));
                textEx1.setText(StringDecoder.decode(-19051033122444L));
                exprogressBar.setProgress(0);
                return;
            }
            String datePart = stringEx;
            if (stringEx.contains(StringDecoder.decode(-19162702272140L))) {
                datePart = stringEx.split(StringDecoder.decode(-19171292206732L))[0];
            }
            String[] days = datePart.split(StringDecoder.decode(-19179882141324L));
            Calendar end = Calendar.getInstance();
            // The month field counts from 1 while Calendar counts from 0, hence the minus one. The
            // hour, minute and second of the current moment stay on the calendar, so the
            // subtraction below measures whole days.
            end.set(Integer.parseInt(days[0]), Integer.parseInt(days[1]) - 1, Integer.parseInt(days[2]));
            // Rounded to whole days of 86,400,000 ms, so a daylight-saving hour or the time between
            // the two clock reads loses no day. An expiry 10 days ahead gives 10; a past date gives
            // a negative count.
            this.expiryView.setText(String.format(StringDecoder.decode(-19188472075916L), Math.round((end.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000.0)));
            textEx2.setText(stringEx);
            textEx1.setText(daysLeft(stringEx));
            // ProgressBar.setProgress clamps the value to its range, so a negative count from a
            // past date shows as empty.
            exprogressBar.setProgress(Integer.parseInt(daysLeft(stringEx)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Replaces the default handler for every thread in the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // A partial wake lock is held while this screen lives; onDestroy releases it.
        PowerManager powerManager = getSystemService(PowerManager.class);
        // Timeout-free acquire: the lock stays held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode(-18071780578956L));
        wakeLock.acquire();
        this.settings = AppSettings.getInstance(this);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.profileSpinner = (Spinner) findViewById(R.id.profile);
        this.networkSpinner = (Spinner) findViewById(R.id.networks);
        this.vpnUserField = (EditText) findViewById(R.id.vpn_username);
        this.vpnPassField = (EditText) findViewById(R.id.vpn_password);
        this.connectSwitch = (Switch) findViewById(R.id.connect_switch);
        this.connectButton = (Button) findViewById(R.id.connect);
        this.disconnectButton = (Button) findViewById(R.id.disconnect);
        // When a service is already running it is stopped first, so the new connection starts with
        // fresh settings.
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InjectorService.running) {
                    Main.this.stopVpn();
                }
                Main.this.connect();
            }
        });
        this.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Main.this.disconnect();
            }
        });
        LinearLayout menu_update = (LinearLayout) findViewById(R.id.menu_update);
        LinearLayout menu_custom_tweak = (LinearLayout) findViewById(R.id.menu_custom_tweak);
        LinearLayout menu_clear_data = (LinearLayout) findViewById(R.id.menu_clear_data);
        menu_update.setOnClickListener(new UpdateMenuClickListener(this));
        menu_custom_tweak.setOnClickListener(new CustomTweakMenuClickListener(this));
        menu_clear_data.setOnClickListener(new ClearDataMenuClickListener(this));
        this.expiryView = (TextView) findViewById(R.id.expire_date);
        String ovpn_default_profile = StringDecoder.decode(-18161974892172L);
        VpnProfile pi;
        // Locked on ProfileManager.class so that finding a free name and registering the profile
        // happen as one step with respect to other code locking the same class.
        synchronized (ProfileManager.class) {
            // find the first free profile name
            int ovpn_name_index = 0;
            String profileName = ProfileManager.makeProfileName(ovpn_default_profile, ovpn_name_index);
            // Counts up from index 0 until makeProfileName gives a name with no profile. If
            // indexes 0 and 1 are taken, index 2 is used.
            while (ProfileManager.getProfileByName(profileName) != null) {
                ovpn_name_index++;
                profileName = ProfileManager.makeProfileName(ovpn_default_profile, ovpn_name_index);
            }
            String uuid = UUID.randomUUID().toString();
            // Each onCreate makes a new UUID and so a new preference file and profile. Earlier
            // ones are not reused.
            SharedPreferences profilePreferences = ProfileManager.context.getSharedPreferences("profile-" + uuid, Context.MODE_PRIVATE);
            // commit writes synchronously, so the address is on disk before VpnProfile reads these
            // preferences.
            profilePreferences.edit().putString("server_address", ovpn_default_profile).commit();
            pi = new VpnProfile(profilePreferences, uuid, profileName);
            // Registered under its UUID, which grantPermissions later passes to
            // GrantPermissionsActivity.
            ProfileManager.profiles.put(uuid, pi);
        }
        this.currentProfile = pi;
        setSupportActionBar(this.toolbar);
        this.techUserField = (EditText) findViewById(R.id.technore_user);
        this.techPassField = (EditText) findViewById(R.id.technore_pass);
        this.techUserField.setText(this.settings.getUsername());
        this.techPassField.setText(this.settings.getPassword());


        this.profiles = new ArrayList<>();
        this.profileAdapter = new ProfileSpinnerAdapter(this, this.profiles);
        this.profileSpinner.setAdapter(this.profileAdapter);
        // The adapters are attached before the lists are filled. The loaders then call
        // notifyDataSetChanged on the same list objects.
        loadProfiles();
        this.servers = new ArrayList<>();
        this.serverAdapter = new NetworkSpinnerAdapter(this, this.servers);
        this.networkSpinner.setAdapter(this.serverAdapter);
        loadServers();


        this.vpnUserField.setText(this.settings.getUsername());
        this.vpnPassField.setText(this.settings.getPassword());
        // Saved positions are restored before the listeners are attached a few lines below. They
        // use the same keys that onItemSelected writes.
        this.profileSpinner.setSelection(this.settings.prefs.getInt(StringDecoder.decode(-883321460364L), 0));
        this.networkSpinner.setSelection(this.settings.prefs.getInt(StringDecoder.decode(-1098069825164L), 0));
        this.networkSpinner.setOnItemSelectedListener(this);
        this.profileSpinner.setOnItemSelectedListener(this);
        ((Button) findViewById(R.id.check_update_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(Main.this, StringDecoder.decode(-17771132868236L), Toast.LENGTH_SHORT).show();
                Main.this.checkForUpdate(false);
            }
        });
        this.connectSwitch.setOnClickListener(this);
        // Automatic mode: a successful result reloads the lists with only a toast.
        checkForUpdate(true);

        AppState appState;
        synchronized (AppState.class) {
            // Lazy creation under the class lock, so concurrent callers share one AppState.
            if (AppState.instance == null) {
                AppState.instance = new AppState();
            }
            appState = AppState.instance;
        }
        synchronized (appState) {
            this.vpnLock = appState.session;
        }
        VersionCheckTask versionCheckTask = new VersionCheckTask(this);
        versionCheckTask.callback = new VersionCheckTask.Callback() {
            @Override
            public void onResult(boolean reqUpdate, String notice) {
                if (reqUpdate) {
                    // Not cancelable and with only a positive button, so the user has to go
                    // through UpdateDialogClickListener.
                    new AlertDialog.Builder(Main.this).setTitle(StringDecoder.decode(-19768292660876L)).setMessage(notice).setCancelable(false).setPositiveButton(StringDecoder.decode(-19811242333836L), new UpdateDialogClickListener(Main.this)).show();
                }
            }
        };
        try {
            // Failures to start the version check are ignored, so the screen still opens.
            versionCheckTask.execute(VersionCheckTask.CHECK_URL);
        } catch (Exception th) {

        }
        // BIND_AUTO_CREATE creates the service if needed. vpnService is set only once
        // onServiceConnected runs, which is after this method returns.
        bindService(new Intent(this, InjectorService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        try {
            // Throws, and is ignored, if onResume never set vpnSession.
            vpnSession.d();
        } catch (Exception th) {

        }
        try {
            if (this.serviceConnection != null) {
                // Unbinding does not by itself stop a service started with startService.
                unbindService(this.serviceConnection);
                this.vpnService = null;
            }
        } catch (Exception th2) {

        }
        // Pairs with the acquire in onCreate. Releasing it here keeps it from outliving the
        // activity.
        this.wakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Stores the new position under the same key onCreate restores from. Other spinners are
        // ignored.
        int i = parent.getId();
        if (i != R.id.networks) {
            if (i == R.id.profile) {
                this.settings.editor.putInt(StringDecoder.decode(-883321460364L), pos).apply();
            }
        } else {
            this.settings.editor.putInt(StringDecoder.decode(-1098069825164L), pos).apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it never finishes this activity.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(StringDecoder.decode(-22693165389452L));
        alert.setMessage(StringDecoder.decode(-22718935193228L));
        // The neutral button sends a HOME intent with FLAG_ACTIVITY_NEW_TASK. The negative button
        // has no listener and only dismisses the dialog.
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, StringDecoder.decode(-22852079179404L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent startMain = new Intent(StringDecoder.decode(-22920798656140L));
                startMain.addCategory(StringDecoder.decode(-23036762773132L));
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Main.this.startActivity(startMain);
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode(-22890733885068L), (DialogInterface.OnClickListener) null);
        alert.show();
        return true;
    }

    @Override
    public void onResume() {
        this.techUserField.setText(this.settings.getUsername());
        this.techPassField.setText(this.settings.getPassword());
        int serverType = this.prefs.getInt(StringDecoder.decode(-19587904034444L), 0);
        RadioButton httpMode = (RadioButton) findViewById(R.id.http_mode);
        RadioButton sslMode = (RadioButton) findViewById(R.id.ssl_mode);
        httpMode.setOnClickListener(new HttpModeClickListener(this, httpMode, sslMode));
        sslMode.setOnClickListener(new SslModeClickListener(this, httpMode, sslMode));
        // Only 0 and 1 are handled. Any other stored value leaves both radios as they are.
        if (serverType == 0) {
            httpMode.callOnClick();
        }
        if (serverType == 1) {
            sslMode.callOnClick();
        }
        // The session's b method is called with the service whenever status is refreshed, and its
        // c method with a retry message.
        this.vpnSession = new scbuild.openconnect.core.a(this, true) {
            @Override
            public void b(OpenVpnService openVpnService) {
                synchronized (openVpnService) {
                    ServiceDialog dialog = openVpnService.k;
                    // The service's dialog is attached to this activity only when it has no owner
                    // yet, under the service's lock, so only one activity ever attaches it.
                    if (dialog != null && openVpnService.l == null) {
                        openVpnService.l = Main.this;
                        dialog.attach(Main.this);
                    }
                }
                CircleProgressBar progressBar = (CircleProgressBar) Main.this.findViewById(R.id.custom_progressBar);
                int state = openVpnService.a();

                // o is indexed by the state number, so a state outside its range throws here.
                Main.this.setConnectState(openVpnService.o[state]);

                // Cases 3, 1 and 2 fall through one after another into 6, each setting only its own
                // progress (30, 50, 80); all then check the switch and lock the form.
                // Only 4 and 5 set the colour and status text.
                switch (state) {
                    case 3:
                        progressBar.setProgress(30.0f);
                    case 1:
                        if (state == 1) progressBar.setProgress(50.0f);
                    case 2:
                        if (state == 2) progressBar.setProgress(80.0f);
                    case 6:
                        Main.this.connectSwitch.setChecked(true);
                        Main.this.setFormEnabled(false);
                        break;
                    case 4:
                        progressBar.setProgress(100.0f);
                        progressBar.setProgressWithAnimation(100.0f);
                        progressBar.setColor(Main.this.getResources().getColor(R.color.green));
                        ((TextView) Main.this.findViewById(R.id.connect_switch_state)).setText(StringDecoder.decode(-22551431468684L));
                        Main.this.connectSwitch.setChecked(true);
                        Main.this.setFormEnabled(false);
                        Main.this.showRetries(false, StringDecoder.decode(-22594381141644L));
                        break;
                    case 5:
                        progressBar.setProgress(0f);
                        progressBar.setProgressWithAnimation(0f);
                        progressBar.setColor(Main.this.getResources().getColor(R.color.primaryColor));
                        Main.this.showRetries(false, StringDecoder.decode(-22598676108940L));
                        ((TextView) Main.this.findViewById(R.id.connect_switch_state)).setText(StringDecoder.decode(-22602971076236L));
                        Main.this.connectSwitch.setChecked(false);
                        Main.this.setFormEnabled(true);
                        break;
                    default:
                        break;
                }
                // Runs once per connection. disconnect clears the flag, so the next connection
                // logs in again.
                if (state == 4 && !Main.this.reconnecting) {
                    Main.this.reconnecting = true;
                    Main.this.sendLogin();
                }

                // Default labels used in any state other than 4.
                String netstat_in_speed = StringDecoder.decode(-17977291298444L);
                String netstat_out_speed = StringDecoder.decode(-18011651036812L);

                if (state == 4) {
                    netstat_in_speed = Main.this.vpnSession.a();
                    scbuild.openconnect.core.a session = Main.this.vpnSession;
                    // When e is false the session has no byte counts, and a zero rate is shown.
                    if (!session.e) {
                        netstat_out_speed = "0 kb/s";
                    } else {
                        netstat_out_speed = session.f.getString(R.string.statusline_bytecount2, OpenVpnService.b(session.d.txBytes, true));
                        // An empty or blank formatted string is also shown as zero.
                        if (netstat_out_speed.replace(" ", "").isEmpty()) {
                            netstat_out_speed = "0kb/s";
                        }
                    }
                    TextView t = (TextView) Main.this.findViewById(R.id.duration);
                    long timestamp = openVpnService.d.getTime();
                    StringBuilder duration = new StringBuilder();
                    // elapsed connection time as [d:][hh:]mm:ss
                    long seconds = (new Date().getTime() - timestamp) / 1000;
                    // A day prefix appears only from 86,400 s. The hours field appears from 3,600
                    // s, after removing whole days. For 90,061 s this gives 1:, then 01: for the
                    // remaining 3,661 s, then 01:01, which reads 1:01:01:01. For 3,725 s it gives
                    // 01:02:05.
                    if (seconds >= 86400) {
                        duration.append(String.format("%1$d:", seconds / 86400));
                    }
                    if (seconds >= 3600) {
                        // Removes whole days so the hours field stays below 24.
                        seconds %= 86400;
                        duration.append(String.format("%1$02d:", seconds / 3600));
                    }
                    // Minutes and seconds are taken from what is left after whole hours.
                    long timeM = seconds % 3600;
                    duration.append(String.format("%1$02d:%2$02d", timeM / 60, timeM % 60));
                    t.setText(duration.toString());
                }
                ((TextView) Main.this.findViewById(R.id.bytes_in)).setText(netstat_in_speed);
                ((TextView) Main.this.findViewById(R.id.bytes_out)).setText(netstat_out_speed);
            }

            @Override
            public void c(String msg) {
                // A retry message makes the retry line visible with that text. States 4 and 5 hide
                // it again.
                Main.this.showRetries(true, msg);
            }
        };
        // A silent check runs on every resume, in addition to the one from onCreate.
        checkForUpdate(true);
        TextView configVersion = (TextView) findViewById(R.id.config_version);
        try {
            // A missing key only prints a stack trace and leaves the label as it was.
            configVersion.setText(configObject().getString(StringDecoder.decode(-22517071730316L)));
        } catch (JSONException err) {
            err.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Downloads the config named in configObject() when the device is online. Offline, nothing
     * runs and no result arrives. Results come back through ConfigDownloadTask.Listener as
     * onConfigResult or showProfileError. onStart is stored in the static flag before the task
     * starts.
     */
    public void checkForUpdate(boolean onStart) {
        checkingUpdate = onStart;
        String version_url = StringDecoder.decode(-21125502326412L);

        ConfigDownloadTask configDownloadTask = new ConfigDownloadTask(this);
        configDownloadTask.url = version_url;
        try {
            // If the config has no name key, configName keeps its default and the download still
            // runs.
            configDownloadTask.configName = configObject().getString(StringDecoder.decode(-21378905396876L));
        } catch (JSONException e) {

        }
        configDownloadTask.listener = this;

        if (NetworkUtil.isConnected(this)) {
            try {
                configDownloadTask.execute(configDownloadTask.url);
            } catch (Exception th) {

            }
        }
    }

    /**
     * Checks that both credential fields are filled and the network is up, showing a message and
     * stopping otherwise. It then saves the credentials, waits on vpnLock, sends the login request
     * and starts the connection. Any exception on the way is reported with its message.
     */
    public final void connect() {
        try {
            String technore_user = this.techUserField.getText().toString();
            String technore_pass = this.techPassField.getText().toString();
            if (technore_user.isEmpty() || technore_pass.isEmpty()) {
                showMessage(StringDecoder.decode(-18204924565132L));
                return;
            }

            if (!NetworkUtil.isConnected(this)) {
                showMessage(StringDecoder.decode(-18338068551308L));
                return;
            }
            // Saved before sendLogin, which reads the credentials back from settings rather than
            // from the fields.
            this.settings.editor.putString(StringDecoder.decode(-2712977528460L), technore_user).apply();
            this.settings.editor.putString(StringDecoder.decode(-2751632234124L), technore_pass).apply();

            synchronized (this.vpnLock) {
                // The value is discarded. Entering the block only waits until no other thread
                // holds vpnLock.
                SystemClock.elapsedRealtime();
            }
            // The login request is sent before connectToServer starts the service; state 4 sends
            // it again once the connection is up.
            sendLogin();
            connectToServer();
        } catch (Exception th) {
            showMessage(StringDecoder.decode(-18436852799116L) + th.getMessage());
        }
    }



    /**
     * Rebuilds the network list from one of two config arrays, chosen by the same stored value
     * that onResume uses for the HTTP or SSL mode: 0 picks the first array and 1 the second. Any
     * other value leaves the list empty. A missing array sets serversArray to null, and the loop
     * then ends in the outer catch, which shows the message.
     */
    public final void loadServers() {

        try {
            // The list is cleared in place because serverAdapter holds this exact object.
            if (!this.servers.isEmpty()) {
                this.servers.clear();
            }
            int source = this.prefs.getInt(StringDecoder.decode(-19587904034444L), 0);
            JSONArray serversArray;
            if (source == 0) {
                try {
                    serversArray = configObject().getJSONArray(StringDecoder.decode(-26438376871564L));
                } catch (Exception th) {
                    serversArray = null;
                }
                for (int i = 0; i < serversArray.length(); i++) {
                    this.servers.add(serversArray.getJSONObject(i));
                }
            }
            if (source == 1) {
                try {
                    serversArray = configObject().getJSONArray(StringDecoder.decode(-26477031577228L));
                } catch (Exception th2) {
                    serversArray = null;
                }
                for (int i = 0; i < serversArray.length(); i++) {
                    this.servers.add(serversArray.getJSONObject(i));
                }
            }
            // Called even when nothing was added, so the spinner shows the empty list.
            serverAdapter.notifyDataSetChanged();
        } catch (Exception th3) {
            showMessage(StringDecoder.decode(-19635148674700L) + th3.getMessage());
        }
    }

    /**
     * Rebuilds the profile list with a fixed placeholder first and then every entry of
     * serverArray(). A failure after the placeholder leaves a partial list and shows the error;
     * notifyDataSetChanged is not reached in that case.
     */
    public final void loadProfiles() {

        try {
            if (!this.profiles.isEmpty()) {
                this.profiles.clear();
            }
            JSONArray profiles2;
            JSONObject defaultProfile = new JSONObject();
            defaultProfile.put(StringDecoder.decode(-19416105342604L), StringDecoder.decode(-19437580179084L));
            this.profiles.add(defaultProfile);
            profiles2 = serverArray();
            for (int i = 0; i < profiles2.length(); i++) {
                this.profiles.add(profiles2.getJSONObject(i));
            }
            this.profileAdapter.notifyDataSetChanged();
        } catch (Exception th) {
            showMessage(StringDecoder.decode(-19489119786636L) + th.getMessage());
        }
    }



    /**
     * During an automatic check the error becomes a short toast without its text. A manual check
     * shows a dialog with the error appended.
     */
    public void showProfileError(String error) {

        if (checkingUpdate) {
            Toast.makeText(this, StringDecoder.decode(-21937251145356L), Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringDecoder.decode(-22087575000716L));
        builder.setMessage(StringDecoder.decode(-22130524673676L) + error);
        builder.setPositiveButton(StringDecoder.decode(-22418287482508L), null);
        builder.show();
    }

    /**
     * Automatic checks reload both lists at once. Manual checks ask first: the positive button
     * reloads, and the negative button deletes a file from the app files directory. The dialog
     * cannot be cancelled, so one of the two runs. The config version label is refreshed in both
     * cases, before the user answers the dialog.
     */
    public void onConfigResult(String message) {

        if (checkingUpdate) {
            // Profiles are loaded before servers, as in onCreate.
            loadProfiles();
            loadServers();
            Toast.makeText(this, StringDecoder.decode(-21413265135244L), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringDecoder.decode(-21481984611980L));
            builder.setMessage(StringDecoder.decode(-21554999056012L) + message + StringDecoder.decode(-21718207813260L));
            builder.setPositiveButton(StringDecoder.decode(-21842761864844L), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Main.this.loadProfiles();
                        Main.this.loadServers();
                        Toast.makeText(Main.this, StringDecoder.decode(-17852737246860L), Toast.LENGTH_SHORT).show();
                    } catch (Exception th) {
                    }
                }
            });
            builder.setNegativeButton(StringDecoder.decode(-21872826635916L), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The file name comes from StringDecoder, and the result of delete is not
                    // checked.
                    new File(Main.this.getFilesDir(), StringDecoder.decode(-17921456723596L)).delete();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        TextView configVersion = (TextView) findViewById(R.id.config_version);
        try {
            configVersion.setText(configObject().getString(StringDecoder.decode(-21902891406988L)));
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Shows the retry line with the text when status is true, otherwise sets the text and hides
     * the line.
     */
    public void showRetries(boolean status, String text) {
        TextView retryView = (TextView) findViewById(R.id.reconnect_retries_view);
        retryView.setText(text);
        retryView.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void setConnectState(String connectState) {
        ((TextView) findViewById(R.id.connect_switch_state)).setText(connectState);
    }

    @Override
    public void onAuthFailed(String errorMessage) {
        disconnect();
        Toast.makeText(getApplicationContext(), StringDecoder.decode(-19059623057036L), Toast.LENGTH_SHORT).show();

    }



    @Override
    public void onConnectFailed(String s) {
        disconnect();
        Snackbar.make(connectSwitch,s,Snackbar.LENGTH_LONG).show();
        Toast.makeText(getApplicationContext(),StringDecoder.decode(-19282961356428L),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogMessage(String s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                grantPermissions();

            } catch (Exception th) {
                showMessage(StringDecoder.decode(-20906458994316L) + th.getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View clickView) {

        if (clickView.getId() == R.id.connect_switch) {
            if (this.connectSwitch.isChecked()) {
                if (InjectorService.running) {
                    stopVpn();
                }
                connect();
                return;
            }
            disconnect();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Stores a true flag, stops the connection and closes only this activity.
     */
    public void onExitClick(View v) {
        this.prefsEditor.putBoolean(StringDecoder.decode(-22658805651084L), true).apply();

        disconnect();

        finish();
    }

    /**
     * Clears the login flag and goes back to LoginActivity. The connection is not stopped here.
     */
    public void onLogoutClick(View v) {

        this.prefsEditor.putBoolean(StringDecoder.decode(-23242921203340L), false).apply();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The logout item repeats onLogoutClick. The update item starts a manual check, so its
        // result shows as a dialog.
        if (i != R.id.checkupdate) {
            if (i == R.id.logoutmenu) {
                this.prefsEditor.putBoolean(StringDecoder.decode(-23242921203340L), false).apply();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        } else {
            Toast.makeText(this, StringDecoder.decode(-23161316824716L), Toast.LENGTH_SHORT).show();
            checkForUpdate(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the service, has the session's a object run i, and re-arms the one-time login. It
     * needs vpnSession from onResume, or the second line throws.
     */
    public final void disconnect() {

        stopVpn();
        this.vpnSession.a.i();
        this.reconnecting = false;

    }

    /**
     * false disables the credential fields and both spinners and shows only the disconnect button;
     * true does the reverse. The status callback drives this from the service state.
     */
    public final void setFormEnabled(boolean status) {
        this.techUserField.setEnabled(status);
        this.techPassField.setEnabled(status);
        this.networkSpinner.setEnabled(status);
        this.profileSpinner.setEnabled(status);
        if (status) {
            this.connectButton.setVisibility(View.VISIBLE);
            this.disconnectButton.setVisibility(View.GONE);
            return;
        }
        this.connectButton.setVisibility(View.GONE);
        this.disconnectButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same parsing and arithmetic as updateExpiry: the trailing part is dropped, the fields are
     * year, month and day, and the count is rounded whole days. An expiry 3 days ahead formats
     * 3.
     */
    public final String daysLeft(String stringEx) {
        // Splits off and drops the trailing part first, as updateExpiry does.
        if (stringEx.contains(StringDecoder.decode(-19244306650764L))) {
            stringEx = stringEx.split(StringDecoder.decode(-19252896585356L))[0];
        }
        String[] days = stringEx.split(StringDecoder.decode(-19261486519948L));
        Calendar end = Calendar.getInstance();
        end.set(Integer.parseInt(days[0]), Integer.parseInt(days[1]) - 1, Integer.parseInt(days[2]));
        // The formatted count is what updateExpiry parses back with Integer.parseInt for the
        // progress bar.
        return String.format(StringDecoder.decode(-19270076454540L), Math.round((end.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000.0));
    }
}
