/*
 * Runs the app's main screen: a drawer and a collapsing app bar around one content container
 * (R.id.h2_content), whose fragment setExtra swaps, plus a corner progress bar for Bluetooth sync.
 * The activity listens to HSquareManager's scan and sync callbacks. onResume and stopScanning
 * decide between a device search, a service bind and a direct sync, and progress and
 * notifyFinishSync drive the bar and store the last sync time. Delayed drawer actions and device
 * callbacks are posted to messageHandler and dispatched in handleMessage. The user profile is
 * cached in userInfo with a cloned snapshot, so saveUserInfo writes only when something changed.
 */
package com.garnolia.healthcare;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter.Device;
import com.garnolia.healthcare.base.activity.ImagePickerActivity;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ActionMenuClickListener;
import com.garnolia.healthcare.base.callback.DatePickListener;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.callback.SyncProgressView;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.settings.SetupAccountFragment;
import com.garnolia.healthcare.settings.DataExportFragment;
import com.garnolia.healthcare.settings.DeviceSettingFragment;
import com.garnolia.healthcare.settings.DeviceTimeoutFragment;
import com.garnolia.healthcare.settings.GoalFragment;
import com.garnolia.healthcare.settings.GoalWeightFragment2;
import com.garnolia.healthcare.settings.OpenSourceFragment;
import com.garnolia.healthcare.settings.ResetFragment;
import com.garnolia.healthcare.settings.SetupBleSyncFragment;
import com.garnolia.healthcare.settings.SetupFragment;
import com.garnolia.healthcare.settings.UnitFragment;
import com.garnolia.healthcare.fragments.alarm.AlarmAddFragment;
import com.garnolia.healthcare.fragments.alarm.AlarmFragment;
import com.garnolia.healthcare.fragments.bp.BpAddRecordFragment;
import com.garnolia.healthcare.fragments.bp.BpChartFragment;
import com.garnolia.healthcare.fragments.bp.BpLogsFragment;
import com.garnolia.healthcare.fragments.guide.GuideBpChartFragment;
import com.garnolia.healthcare.fragments.guide.GuideBpMeasureFragment;
import com.garnolia.healthcare.fragments.guide.GuideFragment;
import com.garnolia.healthcare.fragments.guide.GuideHelpFragment;
import com.garnolia.healthcare.fragments.guide.GuideQuestionFragment;
import com.garnolia.healthcare.fragments.guide.GuideRespiratSettingFragment;
import com.garnolia.healthcare.fragments.guide.GuideRespirationMeasureFragment;
import com.garnolia.healthcare.fragments.outline.OutlineFragment;
import com.garnolia.healthcare.fragments.ped.PedChartFragment;
import com.garnolia.healthcare.fragments.profile.ProfileFragment;
import com.garnolia.healthcare.fragments.sleep.SleepChartFragment;
import com.garnolia.healthcare.fragments.weight.WeightAddRecordFragment;
import com.garnolia.healthcare.fragments.weight.WeightChartFragment;
import com.garnolia.healthcare.fragments.weight.WeightLogsFragment;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.nrf.encryption.Encryption;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.OnSingleClickListener;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.WeakRefHandler;
import com.garnolia.healthcare.views.circleimage.CircularImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * The activity is its own listener for the drawer, the sync-progress view, FAB control, list
 * scroll state, scan events and handler messages. Some of these interface methods have empty
 * bodies or fixed results here (lowData, deviceFound, dismissAllowingStateLoss, isAdded), so code
 * that reaches the activity through those interfaces gets no effect from them.
 */
public class MainActivity extends ImagePickerActivity implements NavigationView.OnNavigationItemSelectedListener, SyncProgressView, FabController, ListScrollState, ScanListener, ScanListener.Listener, WeakRefHandler.IOnHandlerMessage {
    private final static String TAG = "MainActivity";
    /**
     * Fixed from the inherited debugEnabled flag when the class loads; when false,
     * setupTestButtons hides the sync, battery and BP test buttons.
     */
    private final static boolean testMode = debugEnabled;

    /**
     * Receives the delayed drawer actions and the device callbacks repackaged as messages, and
     * handleMessage dispatches them by their what code. The handler is built in a field
     * initializer, so it exists before onCreate runs.
     */
    private final WeakRefHandler messageHandler = new WeakRefHandler(this);
    /**
     * Null until the first successful loadUserInfo(true); afterwards it is replaced only by a
     * reload in loadUserInfo and by saveUserInfo after a successful write.
     */
    private UserInfo snapshotUserInfo;
    private CircularImageView profileImageView;
    private BluetoothManager bluetoothManager;
    private GoogleApiClient googleApiClient;

    /**
     * isSyncTimedOut treats a null task as timed out. When a task is present, its scheduled time
     * is only logged, and startSync only logs its scheduledExecutionTime.
     */
    private SyncTimerTask syncTimerTask;

    private BluetoothAdapter bluetoothAdapter;

    private DrawerLayout drawerLayout = null;
    private ActionBarDrawerToggle drawerToggle = null;
    /**
     * Drawer item id of the current screen, saved in onSaveInstanceState and restored by
     * restoreNavItem. setExtra updates it only for ids that exist in the drawer menu, so screens
     * opened by layout id keep the previous id.
     */
    private int navItemId = 0;
    private NavigationView navigationView = null;
    private AppBarLayout appBarLayout = null;
    private CollapsingToolbarLayout collapsingToolbar = null;
    private View drawerHeaderView = null;
    /**
     * Both flags must be true for the toolbar navigation and onBackPressed to act. When
     * touchEnabled is false, dispatchTouchEvent also consumes every event and the window gets
     * FLAG_NOT_TOUCHABLE.
     */
    private boolean touchEnabled = true;
    private boolean backEnabled = true;
    private UserInfo userInfo = null;
    /**
     * Last exit-warning toast; onBackPressed checks whether its view is still visible to decide
     * whether this is a second back press.
     */
    private Toast backToast = null;
    /**
     * Sync step exposed through getProgress and replaced by setStep; it starts at 2 and is not the
     * percentage shown in progressBar.
     */
    private int btSyncState = 2;
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    /**
     * Fades from full to half opacity; each click on progressBar restarts it. No duration is set
     * here.
     */
    private AlphaAnimation blinkAnimation = new AlphaAnimation(1.0f, 0.5f);
    static HashMap<String,String> extras=null;

    /**
     * Order matters here. progressBar and progressText are looked up before setupTestButtons sets
     * their visibility. setupDrawer creates navigationView before restoreNavItem, whose setExtra
     * reads the drawer menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.main_progress);
        progressText = findViewById(R.id.main_progress_value);
        progressBar.setVisibility(View.VISIBLE);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // setupAppBar also writes today's date into the subtitle, so the content view must already
        // be set.
        setupAppBar(toolbar);

        setupTestButtons();

        setupDrawer(toolbar);

        // back stack change listener
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Every push or pop re-evaluates whether the toolbar shows the drawer icon or the
                // up arrow.
                shouldDisplayHomeUp();
            }
        });

        restoreNavItem(savedInstanceState);

        FirebaseInstanceId.getInstance().getToken();

        progressBar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // to start animation again
                progressBar.startAnimation(blinkAnimation);
                // if device connected start manual sync, otherwise reconnect
                if (deviceManager.isConnected()) {
                    // show toast
                    BPToast.showToast(getApplicationContext(),getString(R.string.syncing));
                    // Connected but nothing in the scanned device list: ask the manager for the
                    // sync flow directly. Otherwise startSync chooses between sync, search and
                    // service bind.
                    if (deviceManager.getDeviceList().getCount() == 0)
                        requestSync();
                    else
                        startSync();
                } else {
                    // show toast
                    BPToast.showToast(getApplicationContext(),getString(R.string.dfu_status_connecting));
                    // Not connected: a running service only needs a new device search; otherwise
                    // the service is bound with the saved default device.
                    if (deviceManager.isServiceRunning())
                        findDevice();
                    else
                        deviceManager.bindService(PrefManager.getDefaultDevice(), true);
                }
            }
        });

        // Connected in onStart and disconnected in onStop and onDestroy, around the app indexing
        // view action.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API).build();

        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter, meaning the device has no Bluetooth, also leads to the enable request.
        // Cancelling that request finishes the activity in onActivityResult.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // request code 1: enable bluetooth
            startActivityForResult(enableBtIntent, 1);
        }

    }

    /**
     * Connects the NavigationView and the hamburger toggle to the drawer, and adds a header whose
     * click leads to the profile screen.
     */
    private void setupDrawer(final Toolbar toolbar) {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        // header
        drawerHeaderView = getLayoutInflater().inflate(R.layout.drawer_header, navigationView, false);
        // The header was inflated with attachToRoot false because addHeaderView attaches it.
        // resetProfileInfo later fills in its name, age and device views.
        navigationView.addHeaderView(drawerHeaderView);

        drawerHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes first and the profile opens 350 ms later through message 2, so
                // the close animation runs before ProfileActivity starts.
                drawerLayout.closeDrawer(GravityCompat.START);
                // message 2: open profile
                messageHandler.sendEmptyMessageDelayed(2, 350L);
            }
        });
    }

    /**
     * Navigate to the restored fragment.
     *
     * @param savedInstanceState bundle has navItemId
     */
    private void restoreNavItem(Bundle savedInstanceState) {
        // Without saved state the home screen opens. getInt returns 0 when the key is absent, and
        // 0 matches no case in createDrawerFragment or createFragmentForMenu, so then no fragment
        // is attached.
        if (savedInstanceState == null)
            navItemId = R.id.drawer_main;
        else
            navItemId = savedInstanceState.getInt("navItemId");

        setMenuRes(navItemId);
    }

    /**
     * Sets up the collapsing app bar, the today button and the toolbar navigation, and writes
     * today's date into the subtitle.
     */
    private void setupAppBar(Toolbar toolbar) {
        appBarLayout = findViewById(R.id.appbar);
        // The cast assumes the app bar sits directly in a CoordinatorLayout.
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            // Dragging is allowed only while the app bar is activated, and setHomeVisible
            // activates it only for the home screen.
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return appBarLayout.isActivated();
                }
            });
            layoutParams.setBehavior(behavior);
        }

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.white_transparent));

        setSupportActionBar(toolbar);
        // getSupportActionBar returns null when no action bar is set; the NullPointerException is
        // caught and printed.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        findViewById(R.id.toolbar_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the home OutlineFragment reacts, by moving to the current date; other
                // screens ignore the today button.
                if (findFragment(R.id.h2_content) instanceof OutlineFragment) {
                    ((OutlineFragment) findFragment(R.id.h2_content)).moveTo(Calendar.getInstance());
                }
            }
        });

        // When this listener fires with back stack entries, it goes through onBackPressed.
        // popBackStack is asynchronous, so the count read right afterwards can still include the
        // popped entry. With more than one entry it returns without syncing the toggle; with no
        // entries it opens or closes the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toolbar 클릭 시 메뉴 수행을 막음.
                if (touchEnabled && backEnabled) {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        onBackPressed();
                        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                            return;
                    } else {
                        if (drawerLayout.isDrawerOpen(navigationView))
                            drawerLayout.closeDrawer(navigationView);
                        else
                            drawerLayout.openDrawer(navigationView);
                    }

                    drawerToggle.syncState();
                }
            }
        });

        updateSubtitleDate();
    }

    /**
     * Formats today's date without the year. setHomeVisible(true) calls this again, so the
     * subtitle follows a date change when the home screen returns.
     */
    private void updateSubtitleDate() {
        final String title = DateFormatUtils.getDateNoYearString(this, Calendar.getInstance());
        ((TextView) findViewById(R.id.toolbar_sub_title)).setText(title);
    }


    /**
     * Wires the three test buttons to the device manager and hides them unless testMode is set.
     * The progress views are shown in every build, and progressBar must already be assigned by
     * onCreate.
     */
    private void setupTestButtons(){

        final View syncTestButton = findViewById(R.id.sync_test);
        final View batteryTestButton = findViewById(R.id.battery_test);
        final View bpTestButton = findViewById(R.id.bp_test);

        // test for bp sync
        syncTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not connected: start a device search with this activity as argument. Connected:
                // ask the device for its sync flow.
                if (!deviceManager.isConnected())
                    findDevice(MainActivity.this);
                else
                    deviceManager.requestSyncFlow();
            }
        });

        // test for low battery
        batteryTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceManager.requestLowBatteryTest();
            }
        });


        // test for bp measure
        bpTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceManager.requestBpMeasureTest();
            }
        });

        // hide test buttons
        if (!testMode) {
            syncTestButton.setVisibility(View.GONE);
            batteryTestButton.setVisibility(View.GONE);
            bpTestButton.setVisibility(View.GONE);
        }

        // show progress bar (left lower corner)
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }


    /**
     * deviceManager is fetched again on each resume, with this activity as context and listener. A
     * sync that has not timed out, together with a live connection or a cancelled search, takes
     * the first branch. Otherwise Bluetooth is requested again and a search or service bind
     * starts, except on the profile, reset and account screens, and the Bluetooth and battery
     * indicators are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();

        deviceManager = HSquareManager.getInstance(this,this);
        Log.d(TAG, "onResume 4 : " + !deviceManager.isConnected());
        Log.d(TAG, "onResume 5 : " + !findDeviceCanceled);

        // isSyncTimedOut is true when there is no sync task, no user or no last sync time, and
        // each of those routes into the else branch.
        if (!isSyncTimedOut() && (deviceManager.isConnected() || findDeviceCanceled)) {
            PrefManager.setKeySync(true);
            if (!skipSyncOnResume)
                findDevice(this);

            // progress(0, 0) draws nothing in its first step because total is 0; then, since total
            // equals done, it resets the bar to 0%.
            progress(0, 0);

        } else {
            // These screens start no Bluetooth sync on resume; only a log line is written.
            if (findFragment(R.id.h2_content) instanceof ProfileFragment
                    || (findFragment(R.id.h2_content) instanceof ResetFragment)
                    || (findFragment(R.id.h2_content) instanceof SetupAccountFragment)) {
                Log.i(TAG, "pass bluetooth sync");
            }
            else {
                PrefManager.setKeySync(true);
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }

                // openProfile sets skipSyncOnResume, so coming back from ProfileActivity starts no
                // new search. The flag is cleared near the end of onResume.
                if (!skipSyncOnResume) {
                    if (deviceManager.isServiceRunning()) {
                        findDevice();
                    } else {
                        deviceManager.bindService(PrefManager.getDefaultDevice(), true);
                    }
                }
                progress(0, 0);
            }

            setBluetoothState(0);
            setLowBatteryState(0);
        }

        // Detaching and re-attaching the home fragment destroys and rebuilds its view, so it
        // redraws with any data changed while the activity was paused. An exception here is only
        // printed.
        if(findFragment(R.id.h2_content) instanceof OutlineFragment){
            final Fragment fragment = findFragment(R.id.h2_content);
            try {
                getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resetProfileInfo();
        skipSyncOnResume = false;

        // Drops any pending message with what code 0 on uiHandler.
        uiHandler.removeMessages(0);
    }

    /**
     * Refreshes the drawer header: the profile photo if its file exists, then name, age and device
     * address from a freshly loaded user. Without a user, the app returns to IntroActivity.
     */
    private void resetProfileInfo(){
        Log.d(TAG, "resetProfileInfo");
        // The photo view is looked up once and then cached.
        if(profileImageView == null)
            profileImageView = drawerHeaderView.findViewById(R.id.profile_img);

        String Path = getImageDirectory() + File.separator + "profileImage.jpg";

        File f = new File(Path);
        Log.v(TAG, "File : " + f.exists());
        // Without the file, the previous image stays in place. decodeFile returns null for a file
        // it cannot decode.
        if(f.exists()){
            Log.v(TAG, "File is existed");
            Bitmap profileImage = BitmapFactory.decodeFile(Path);
            Drawable profileImageD = new BitmapDrawable(getResources(), profileImage);
            profileImageView.setImageDrawable(profileImageD);
        }


        // Forces a reload from the database on every resume, which also refreshes the snapshot
        // used by saveUserInfo().
        UserInfo userInfo = loadUserInfo(true);
        if (userInfo != null) {
            final Calendar now = Calendar.getInstance();
            final int nowYear = now.get(Calendar.YEAR);
            final int nowMonth = now.get(Calendar.MONTH) + 1;
            final int nowDay = now.get(Calendar.DAY_OF_MONTH);
            // Age is counted in whole years: the year difference, less one if this year's birthday
            // is still ahead, compared as month*100+day. Birth month 7, day 15 against today's
            // month 3, day 10 gives 715 > 310, so a difference of 30 becomes 29.
            int age = nowYear - userInfo.getAge().get(Calendar.YEAR);
            //if birth month + day is bigger than current month + day then can't get age
            if ((userInfo.getAge().get(Calendar.MONTH) + 1) * 100 + userInfo.getAge().get(Calendar.DAY_OF_MONTH) > nowMonth * 100 + nowDay)
                age -= 1;

            Log.d(TAG, "onResume update profile : " + age);
            final TextView profileNameView = drawerHeaderView.findViewById(R.id.profile_name);
            final TextView profileInfoView = drawerHeaderView.findViewById(R.id.profile_info);
            final TextView deviceInfoView = drawerHeaderView.findViewById(R.id.device_info);
            profileNameView.setText(userInfo.getName());
            profileNameView.setSelected(true);
            profileInfoView.setText(getString(R.string.profile_age_unit, age));
            deviceInfoView.setText(userInfo.getMacAddress());

            // Sends the stored user info to the server on every resume that finds a user.
            ServerUtils.sendUserInfoFromInternalDB();
        } else {
            // finishAffinity closes this activity and those below it in the task, so IntroActivity
            // is left as the screen shown.
            startActivity(new Intent(this, IntroActivity.class));
            finishAffinity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting both flags lets the next resume search again and lets showSyncPanel show the
        // panel once more.
        findDeviceCanceled = false;
        syncPanelAllowed = true;
    }

    /**
     * resetProfileInfo reads profileImage.jpg from this directory.
     */
    @Override
    public String getImageDirectory() {
        return Utils.getApplicationDirectory(MainActivity.this);
    }

    @Override
    protected ImageView getImageView() {
        // Both the preview and getImageView resolve the same R.id.imageView view each time they are
        // called.
        ImageView iv=(ImageView) findViewById(R.id.imageView);
        return iv;
    }

    @Override
    protected void showPreview(Drawable d){
        ImageView iv = getImageView();
        iv.setImageDrawable(d);
    }

    /**
     * Fixed 91 by 91 size handed to the image picker base class.
     */
    @Override
    protected Point getImageSize(){
        Point imageSize = new Point(91,91);
        return imageSize;
    }

    /**
     * Result of the bluetooth enable request (request code 1).
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // User chose not to enable BT.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            // Request code 1 is the Bluetooth enable request; refusing it closes this screen.
            finish();
        }
        // User chose to enable BT
        else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Log.d(TAG,"enable bluetooth");
        }

        // super runs for every result, including other request codes and after finish().
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches the toolbar between the drawer icon and the up arrow based on back stack depth.
     * With entries, a navigation click becomes a back press, and the fragment at index count-1 of
     * getFragments has onResume called so it refreshes. With one entry, that is index 0.
     */
    public void shouldDisplayHomeUp() {
        Log.d(TAG, "shouldDisplayHomeUp");

        final int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                // Any exception here, such as an index out of range, is caught and printed.
                getSupportFragmentManager().getFragments().get(backStackCount - 1).onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }
    }

    /**
     * On the home screen this expands the app bar with animation and marks it activated; elsewhere
     * it collapses and deactivates it. Activation decides canDrag in setupAppBar.
     */
    @Override
    public void setHomeVisible(boolean visible) {
        appBarLayout.setExpanded(visible, true);
        appBarLayout.setActivated(visible);

        if (visible)
            updateSubtitleDate();
    }

    @Override
    public FloatingActionButton getFab() {
        // Falls back to a view lookup when the inherited fab field is null; the result is not
        // stored.
        if (fab == null)
            return findViewById(R.id.actionButton);
        return fab;
    }


    @Override
    public void setTitleRes(@StringRes int titleRes) {
        collapsingToolbar.setTitle(getString(titleRes));
    }

    @Override
    public boolean onActionMenuClick(View view) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.h2_content);
        // Forwards the click only when the content fragment implements ActionMenuClickListener;
        // otherwise the click is reported as not handled.
        return fragment != null && fragment instanceof ActionMenuClickListener && ((ActionMenuClickListener) fragment).onActionMenuClick(view);
    }

    @Override
    public void setMenuRes(int menu) {
        // Navigation with no extra, used by the drawer, back handling and restoreNavItem.
        setExtra(menu, null);
    }

    /**
     * Central screen switch. menu is either a drawer item id or a layout id. extra may be a
     * Calendar for chart screens, a Fragment for add-record screens, an AlarmData for the alarm
     * editor, or any object passed on with the sync panel message.
     */
    @Override
    public void setExtra(int menu, Object extra) {
        final Calendar calendar = extra instanceof Calendar ? (Calendar) extra : null;
        final Fragment fromFragment = extra instanceof Fragment ? (Fragment) extra : null;

        // The keyboard is hidden before any fragment change.
        hideKeyboard();
        BaseFragment fragment;
        boolean isHomeMenu;
        String tag;
        // Home gets a new OutlineFragment with no tag, and the app bar is expanded.
        if (menu == R.id.drawer_main) {
            isHomeMenu = true;
            tag = null;
            fragment = OutlineFragment.newInstance(null);
        } else {// drawer
            isHomeMenu = false;
            tag = null;
            // Drawer ids are tried first; calendar is null unless extra was a Calendar.
            fragment = createDrawerFragment(menu, calendar);

            // Screens keyed by layout id get the tag "logs", which syncFail and bleMissing look up
            // when closing a SyncProgressView.
            if (fragment == null) { // made for easy return from anywhere
                tag = "logs";
                fragment = createFragmentForMenu(menu, fromFragment, extra);
            }
        }
        // A null fragment, as for the sync panel id or an unknown id, means nothing is attached.
        if (fragment != null) {
            final FragmentTransaction transaction = fragment.attachToActivity(this, R.id.h2_content, tag);
            // When attachToActivity returns null, nothing is committed and the app bar keeps its
            // state.
            if (transaction != null) {
                // commitAllowingStateLoss lets this run from delayed messages that can arrive
                // after onSaveInstanceState.
                transaction.commitAllowingStateLoss();
                setHomeVisible(isHomeMenu);
            }
        }

        // Only ids found in the drawer menu change navItemId and its checked item.
        if (navigationView.getMenu().findItem(menu) != null){
            navItemId = menu;
            navigationView.getMenu().findItem(navItemId).setChecked(true);
        }

    }

    /**
     * Maps layout ids to screen fragments; unlisted ids give null.
     */
    private BaseFragment createFragmentForMenu(int menu, Fragment fromFragment, Object extra) {
        final BaseFragment fragment;
        switch (menu) {
            case R.layout.setup_unit:
                fragment = UnitFragment.newInstance();
                break;
            case R.layout.guide_help:
                fragment = GuideHelpFragment.newInstance();
                break;
            case R.layout.guide_bp_guide:
                fragment = GuideBpChartFragment.newInstance();
                break;
            case R.layout.guide_question:
                fragment = GuideQuestionFragment.newInstance();
                break;
            case R.layout.guide_bp_measure:
                fragment = GuideBpMeasureFragment.newInstance();
                break;
            case R.layout.setup_goal:
                fragment = GoalFragment.newInstance();
                break;
            case R.layout.setup_device:
                fragment = DeviceSettingFragment.newInstance();
                break;
            case R.layout.setup_account:
                fragment = SetupAccountFragment.newInstance();
                break;
            case R.layout.setup_reset:
                fragment = ResetFragment.newInstance();
                break;
            case R.layout.setup_data_export:
                fragment = DataExportFragment.newInstance();
                break;
            case R.layout.setup_opensource:
                fragment = OpenSourceFragment.newInstance();
                break;
            case R.layout.setup_device_timeout:
                fragment = DeviceTimeoutFragment.newInstance();
                break;
            case R.layout.intro_goal_weight:
                fragment = GoalWeightFragment2.newInstance();
                break;
            case R.layout.blood_pressure_add_record:
                fragment = BpAddRecordFragment.newInstance(fromFragment);
                break;
            case R.layout.weight_add_record:
                fragment = WeightAddRecordFragment.newInstance(fromFragment);
                break;
            case R.layout.weight_logs:
                fragment = WeightLogsFragment.newInstance(null);
                break;

            case R.layout.base_virtical_progress:
                fragment = GuideRespirationMeasureFragment.newInstance();
                break;

            case R.layout.fragment_bt_connect_normal: {
                // message 4: show sync panel
                final Message message = Message.obtain(messageHandler, 4, extra);
                // This id shows no fragment. It posts message 4 with extra, and showLogs then
                // opens the sync panel, calling startSync first when extra is any Boolean. For
                // example, setExtra(R.layout.fragment_bt_connect_normal, Boolean.FALSE) still
                // calls startSync.
                message.sendToTarget();

                fragment = null;
            }
            break;
            case R.layout.blood_pressure_logs:
                fragment = BpLogsFragment.newInstance(null);
                break;

            case R.layout.respir_setting:
                fragment = GuideRespiratSettingFragment.newInstance();
                break;

            case R.layout.alarm_add:
                // Any other extra, including null, passes a null AlarmData.
                final AlarmData alarmData = extra instanceof AlarmData ? (AlarmData) extra : null;
                fragment = AlarmAddFragment.newInstance(alarmData);
                break;

            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Maps drawer item ids to their fragments, and chart screens get the calendar to open at.
     * Other ids return null, so setExtra falls back to createFragmentForMenu.
     */
    private BaseFragment createDrawerFragment(int menu, Calendar calendar) {
        final BaseFragment fragment;
        switch (menu) {
            case R.id.drawer_bp:
                fragment = BpChartFragment.newInstance(null, calendar);
                break;
            case R.id.drawer_alarm:
                fragment = AlarmFragment.newInstance(null);
                break;
            case R.id.drawer_weight:
                fragment = WeightChartFragment.newInstance(null, calendar);
                break;
            case R.id.drawer_ped:
                fragment = PedChartFragment.newInstance(null, calendar);
                break;
            case R.id.drawer_sleep:
                fragment = SleepChartFragment.newInstance(null, calendar);
                break;
            case R.id.drawer_setup:
                fragment = SetupFragment.newInstance();
                break;

            case R.id.drawer_guide:
                fragment = GuideFragment.newInstance();
                break;

            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public void resetFabAnchor() {
        Log.d(TAG, "resetFabAnchor");
        // While the inherited fab field is null, nothing happens here, including the base reset.
        if (this.fab != null) {
            // Clearing the anchor and behavior detaches the fab from whatever it followed.
            // The base reset then hides the fab menu.
            fabLayoutParams = (CoordinatorLayout.LayoutParams) this.fab.getLayoutParams();
            fabLayoutParams.setAnchorId(View.NO_ID);
            fabLayoutParams.setBehavior(null);
            this.fab.setLayoutParams(fabLayoutParams);
            super.resetFabAnchor();
        }
    }

    // Drawer 에서 항멕 선택 시 호출.
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The item is checked and its id stored now; the screen itself opens 350 ms later through
        // message 3, after the drawer has started closing.
        menuItem.setChecked(true);
        navItemId = menuItem.getItemId();

        drawerLayout.closeDrawer(GravityCompat.START);

        // message 3: open selected menu
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 3, menuItem), 350L);
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to keep its icon in step.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // On the BP log screen this item pops the back stack and falls through to the debug
            // export below. Elsewhere the toggle handles it, and the method returns before the
            // export.
            case R.id.home: {
                if (getSupportFragmentManager().findFragmentById(R.id.h2_content) instanceof BpLogsFragment) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    return drawerToggle.onOptionsItemSelected(item);
                }
            }
            break;
            // This item has no action of its own; in debug builds it still triggers the database
            // export below.
            case R.id.menu_bt_main:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        if (debugEnabled) {
            Calendar cal = GregorianCalendar.getInstance();
            String stringDate = DateFormatUtils.getFullDateTimeString(this, cal);
            // Debug builds only: exports the database under a name built from the current date and
            // time.
            DataManager.getAndroidDataManager().exportDB(stringDate, null);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * 백키 처리.
     * 백스텍 없는 경우 finish.
     */
    @Override
    public void onBackPressed() {
        // Handles back in a fixed order. Nothing happens while touch or back is disabled;
        // otherwise it closes the drawer, else pops the back stack, else returns to the home
        // screen. Only on the home screen does it exit, after a second press. Exceptions inside
        // the try are caught and printed.
        Log.d(TAG, "onBackPressed getSupportFragmentManager().getBackStackEntryCount() : " + getSupportFragmentManager().getBackStackEntryCount());
        if (!touchEnabled || !backEnabled) {
            Log.d(TAG, "onBackPressed : " + touchEnabled + " : " + backEnabled);
            return;
        }
        hideKeyboard();
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                Log.d(TAG, "onBackPressed drawer close");
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Log.d(TAG, "onBackPressed goto backstack");
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction().commit();
            } else if (!(findFragment(R.id.h2_content) instanceof OutlineFragment)) {
                Log.d(TAG, "onBackPressed goto main");
                // Any non-home screen without a back stack goes back to home through setMenuRes.
                setMenuRes(R.id.drawer_main);
            } else {

                // 바로 종료.
                // A text toast has no view when targeting API 30+; the 2 s check below then decides.
                if(backToast != null && backToast.getView() != null && backToast.getView().getWindowVisibility() == View.VISIBLE){
                    Log.d(TAG, "onBackPressed finish");
                    // super.onBackPressed finishes the activity here, because the back stack is
                    // empty in this branch.
                    super.onBackPressed();
                }
                // 2초 내 2번 종료.
                else if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                    // Example: a first press at time t shows the toast and stores t. A second
                    // press at t+1500 ms is under 2000 and finishes, while one at t+2500 ms shows
                    // the toast again and restarts the window.
                    Log.d(TAG, "onBackPressed finish");
                    finish();
                } else {
                    Log.d(TAG, "onBackPressed show finish toast");
                    backToast = Toast.makeText(this, R.string.warning_finish, Toast.LENGTH_SHORT);
                    backToast.show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero at start, so the first press on the home screen always falls outside the 2 s window.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // restoreNavItem reads this back when the activity is recreated.
        outState.putInt("navItemId", navItemId);
    }

    // region set data to memory
    private UserInfo loadUserInfo(boolean isRefresh) {
        // Synchronized on the activity, so concurrent callers share one load. It reloads when
        // asked or when nothing is cached; otherwise it returns the cache, which may be null.
        synchronized (this) {
            if (isRefresh || userInfo == null) {
                try {
                    // The default user is set in PrefManager before the user row is read.
                    PrefManager.setDefaultUser(DataManager.getAndroidDataManager());
                    userInfo = DataManager.getAndroidDataManager().getUserInfo();
                    Log.v(TAG, "mUserInfo : " + userInfo);
                    // The MAC address is taken from the saved default device, not from the
                    // database row.
                    userInfo.setMacAddress(PrefManager.getDefaultDevice().getAddress());
                    // The clone is the baseline saveUserInfo() compares against, so unchanged data is
                    // not written again.
                    snapshotUserInfo = (UserInfo) userInfo.clone();
                    Log.v(TAG, "mCloneUserInfo : " + snapshotUserInfo);
                } catch (Exception e) {
                    // On failure the app goes back to IntroActivity. If the failure comes after
                    // getUserInfo, the new object stays cached while snapshotUserInfo keeps the
                    // previous clone. If getUserInfo itself returned null, null is returned.
                    e.printStackTrace();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), IntroActivity.class));
                }
            }
            return userInfo;
        }
    }

    @Override
    public int getMassUnit() {
        final Integer unit = loadUserInfo(false).getMassUnit();
        // A user without a stored unit counts as kilograms.
        return unit == null ? Units.MASS_UNIT_KG : unit;
    }

    @Override
    public void setMassUnit(int unit) {
        final UserInfo user = loadUserInfo(false);
        final Integer oldUnit = user.getMassUnit();

        Log.d(TAG, "setMassUnit unit : " + unit);

        // The new unit is stored before the checks, so it is kept even when no conversion follows.
        user.setMassUnit(unit);
        if (oldUnit == null) return;
        // oldUnit is unboxed for this comparison, so equal values compare equal, not by reference.
        if (oldUnit == unit) return;

        // existed unit only when user changed existed unit.

        if (user.getWeight() == null) return;
        // Converts the stored weight from the old unit to the new one. The goal weight is
        // converted only when a weight exists too. Changes stay in memory until saveUserInfo.
        final Float newWeight = new Units.UnitValue(user.getWeight(), oldUnit, unit).value(this);
        user.setWeight(newWeight);
        if (user.getGoalWeight() == null) return;
        final float newGoalWeight = new Units.UnitValue(getGoalWeight(), oldUnit, unit).value(this);
        setGoalWeight(newGoalWeight);
    }
    // endregion

    // region device setting
    @Override
    public void setHeightUnit(int unit) {
        // Stores the new height unit, then converts the height only when an old unit and a height
        // both exist and the unit really changed.
        final UserInfo user = loadUserInfo(false);
        final Integer old = user.getHeightUnit();
        user.setHeightUnit(unit);
        Log.d(TAG, "setHeightUnit : " + unit);
        if (old == null) return;

        final Float height = user.getHeight();
        if (height == null) return;
        if (old == unit) return;

        final Float newHeight = new Units.UnitValue(height, old, unit).value(this);

        user.setHeight(newHeight);
    }

    @Override
    public int getHeightUnit() {
        final Integer heightUnit = loadUserInfo(false).getHeightUnit();

        // A missing unit logs a warning and falls back to centimetres.
        if (heightUnit == null) {
            Log.w(TAG, "getHeightUnit user info has no height unit");
            return Units.HEIGHT_UNIT_CM;
        }

        return heightUnit;
    }

    @Override
    public int getStepGoal() {
        final Integer stepGoal = loadUserInfo(false).getStepGoal();
        // A user without a step goal gets 8000.
        return stepGoal == null ? 8000 : stepGoal;
    }

    @Override
    public void setGoalWeight(float value) {
        loadUserInfo(false).setGoalWeight(value);
    }

    @Override
    public float getGoalWeight() {
        // Unboxes the stored goal weight. setMassUnit reaches this only after checking that the
        // goal weight is not null.
        return loadUserInfo(false).getGoalWeight();
    }

    @Override
    public void saveUserInfo() {
        final UserInfo user = loadUserInfo(false);
        if(user == null) return;
        // Writes only when the cached user differs from the snapshot according to UserInfo.equals.
        if(user.equals(snapshotUserInfo)) return;

        try {
            DataManager.getAndroidDataManager().updateUser(user,user.getIdx());
            // The snapshot moves forward only after a successful write. After a
            // SqliteBaseException it stays old, so the next call tries again.
            snapshotUserInfo = (UserInfo) user.clone();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
    }

    // endregion

    @Override
    public void setDrawerEnabled(boolean visible) {
        //noinspection ResourceType
        drawerLayout.setDrawerLockMode(visible ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        // The field gates back handling, toolbar navigation and dispatchTouchEvent; the window
        // flag stops touches from reaching the window at all.
        touchEnabled = enabled;
        if (touchEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // Checked together with touchEnabled in onBackPressed and in the toolbar navigation.
        backEnabled = enabled;
    }

    @Override
    public void hideActionButton() {
        hideFab();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // With touch disabled, every event is reported as consumed without being dispatched.
            // An exception thrown during dispatch is printed, and the event then counts as not
            // handled.
            return !touchEnabled || super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return !touchEnabled;
        }
    }

    /**
     * Logs each outgoing packet both raw and decrypted. In debug builds it also appends a
     * timestamped line tagged AtoD to debugText on the main thread, if that view is still
     * attached.
     */
    @Override
    public void callbackBeforeWrite(final byte[] data, String characteristic) {
        Log.d(TAG, "callbackBeforeWrite[E] : " + Utils.byteLog(data));
        Log.d(TAG, "callbackBeforeWrite[D] : " + Utils.byteLog(Encryption.decrypt(data)));
        if (debugEnabled) {
            // hh gives a 12-hour clock. The time is taken before posting, so it marks the callback
            // rather than the UI update.
            final String time = new SimpleDateFormat("[hh:mm:ss.SSS]").format(Calendar.getInstance().getTime());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (debugText != null && debugText.getParent() != null) {
                        debugText.setText(debugText.getText() + "AtoD" + time + " : "
                                + Utils.byteLog(Encryption.decrypt(data)) + "\n");
                    }
                }
            });
        }
    }

    /**
     * Logs each incoming packet the same way, tagged DtoA. setBluetoothState(1) sits inside the
     * debug block, so only debug builds set it here.
     */
    @Override
    public void callbackAfterRead(final byte[] data, String characteristic) {
        Log.d(TAG, "callbackBeforeRead[E] : " + Utils.byteLog(data));
        Log.d(TAG, "callbackBeforeRead[D] : " + Utils.byteLog(Encryption.decrypt(data)));
        if (debugEnabled) {
            final String time = new SimpleDateFormat("[hh:mm:ss.SSS]").format(Calendar.getInstance().getTime());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (debugText != null && debugText.getParent() != null) {
                        debugText.setText(debugText.getText() + "DtoA" + time + " : "
                                + Utils.byteLog(Encryption.decrypt(data)) + "\n");
                    }
                    setBluetoothState(1);
                }
            });
        }
    }

    @Override
    public void syncFail() {
        Log.d(TAG, "syncFail");
        // Each dismissal below has its own try, so a missing fragment or one of another type does
        // not stop the others.
        deviceManager.stopSync();
        try {
            ((SyncProgressView) getSupportFragmentManager().findFragmentByTag("logs")).dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
        try {
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag("bt_chooser")).dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
        try {
            ((SetupBleSyncFragment) findFragment(R.id.h2_content)).dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void findDevice() {
        // Delegates to the inherited overload, with this activity as argument.
        findDevice(this);
    }

    @Override
    public void findSetupDevice() {
        findSetupDevice(this);
    }


    // region life cycle
    @Override
    public void onStart() {
        super.onStart();
        // Starts the app indexing view action; onStop and onDestroy end it and disconnect the
        // client.
        googleApiClient.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garnolia.healthcare/http/host/path")
        );
        AppIndex.AppIndexApi.start(googleApiClient, viewAction);
    }

    @Override

    public void onStop() {
        Log.v(TAG, "onStop()");
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garnolia.healthcare/http/host/path")
        );
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();
        // When ProfileActivity was opened, stopping this screen keeps the device connection and
        // the task alive.
        if(skipSyncOnResume) return;

        // Otherwise the sync key is cleared, the manager stopped, and the battery and Bluetooth
        // indicators and the progress bar reset. finishAffinity then ends this activity together
        // with those below it in the task.
        PrefManager.setKeySync(false);
        deviceManager.onStop();

        PrefManager.setKeyLowBattery(0);
        setBluetoothState(0);
        setLowBatteryState(0);

        syncPanelAllowed = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                progressText.setText("0%");
            }
        });

        finishAffinity();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onStop()");
        super.onDestroy();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garnolia.healthcare/http/host/path")
        );
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();

        // Repeats the onStop cleanup, which also covers a stop that returned early because
        // skipSyncOnResume was set. syncTimer is cancelled when one exists.
        PrefManager.setKeySync(false);
        deviceManager.onStop();

        PrefManager.setKeyLowBattery(0);
        setBluetoothState(0);

        syncPanelAllowed = true;

        PrefManager.setKeySync(false);

        if(syncTimer != null)
            syncTimer.cancel();
    }
    // endregion

    // region handle message from others
    private class SyncTimerTask extends TimerTask {

        /**
         * run() uses this field without a null check, so it must be set before the task is
         * scheduled.
         */
        MainActivity activity;
        /**
         * Returned by getScheduledTime and only logged by isSyncTimedOut.
         */
        private Calendar scheduledTime;

        public Calendar getScheduledTime() {
            return scheduledTime;
        }

        @Override
        public void run() {
            Log.d(TAG, "SyncTimerTask run");
            // This runs on the timer thread. It acts only when the activity is neither destroyed
            // nor finishing, and isStopped() is false. Otherwise it just clears findDeviceCanceled.
            if (!activity.isDestroyed() && !activity.isFinishing() && !activity.isStopped()) {
                // A search starts only when none is running. The branch for a running scan logs
                // the same text as this one.
                if (activity.deviceManager.isNotScanning()) {
                    Log.d(TAG, "SyncTimerTask run not scanning");
                    // findDevice and requestSync run on the main thread through the posted
                    // Runnable, not on the timer thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "SyncTimerTask run find device");
                            // requestSync follows only when findDevice returns true.
                            if (activity.findDevice(activity))
                                activity.requestSync();
                        }
                    });
                } else
                    Log.d(TAG, "SyncTimerTask run not scanning");
            } else {
                // A stopped or finishing activity only has findDeviceCanceled cleared.
                activity.findDeviceCanceled = false;
                Log.d(TAG, "SyncTimerTask run canceled");
            }
        }
    }



    @Override
    public void requestSync() {
        // There is no connection check here; callers such as startSync check isConnected first.
        deviceManager.requestSyncFlow();
    }

    // message codes: 0 bp measure, 1 sync progress, 2 profile, 3 menu, 4 sync panel
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                handleBpMeasure(msg.obj);

                break;
            case 2:
                openProfile();

                break;
            case 3:
                handleMenuItem(msg.obj);
                break;

            case 4:
                showLogs(msg.obj);
                break;

            case 1:

                handleSyncProgress(msg.obj);

                break;

            default:
                // Unknown codes go to the base class handler.
                super.handleMessage(msg);
        }
    }

    private void openProfile(){
        startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
        // Set after startActivity, so the following onStop keeps the connection and the next
        // onResume starts no search.
        skipSyncOnResume = true;
    }

    private void handleMenuItem(Object obj){
        if (obj instanceof MenuItem) {
            // obj is the MenuItem passed from onNavigationItemSelected.
            setMenuRes(((MenuItem) obj).getItemId());
        }
    }

    private void handleSyncProgress(Object obj){
        // showSyncPanel sends message 1 without obj, so that path does not call startSync. It only
        // resets the progress views to 0%, unless the sync screen is already showing.
        if(obj instanceof Boolean)
            startSync();

        if(findFragment(R.id.h2_content) instanceof SetupBleSyncFragment)
            return;

        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText("0%");
    }

    private void showLogs(Object obj){
        // obj is the extra from createFragmentForMenu; any Boolean, true or false, starts the sync
        // first.
        if(obj instanceof Boolean)
            startSync();


        // An already shown sync screen is not added twice.
        if(findFragment(R.id.h2_content) instanceof SetupBleSyncFragment)
            return;

        // The new fragment is stored through setSyncFragment, so getSyncFragment,
        // notifyRunCommands and notifyFinishSync reach it.
        setSyncFragment(SetupBleSyncFragment.newInstance());

        resetFabAnchor();
        // Replaces the content with the sync screen and adds a back stack entry named "logs", so
        // back returns to the previous screen. commitAllowingStateLoss allows this after state was
        // saved.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_right)
                .replace(R.id.h2_content, (Fragment) getSyncFragment())
                .addToBackStack("logs")
                .commitAllowingStateLoss();
        // Collapses and deactivates the app bar while the sync screen shows.
        setHomeVisible(false);
    }

    private void handleBpMeasure(Object obj){
        // The bundle keys must match the ones bpMeasure writes. "state", "pressure" and "isError" hold
        // the device's measure state, cuff pressure and error flag. A missing key reads as 0.
        if (!(obj instanceof Bundle)) return;
        final Bundle bundle = (Bundle) obj;
        final int systolic = bundle.getInt("state", 0);
        final int diastolic = bundle.getInt("pressure", 0);
        final int pulse = bundle.getInt("isError", 0);
        // The content fragment is read once, and the branches below depend on its type.
        final Fragment current = findFragment(R.id.h2_content);


        // A screen implementing DatePickListener receives the three values through onDateSelected,
        // in the order bpMeasure packed them.
        if (current instanceof DatePickListener) {
            Log.d(TAG, "bpMeasure : already attached bp measure fragment. send data to it");
            ((DatePickListener)current).onDateSelected(systolic, diastolic, pulse);
        } else if (current instanceof SetupBleSyncFragment) {
            ((SetupBleSyncFragment) current).dismissAllowingStateLoss();
        }
        else {
            Log.d(TAG, "bpMeasure : not attached yet bp measure fragment. has to create and attach it");

            // Other screens: collapse the app bar and detach the FAB, then stop if a guide measure
            // screen is showing. Otherwise the current fragment is detached and re-attached to
            // rebuild its view.
            appBarLayout.setExpanded(false);
            resetFabAnchor();

            if (findFragment(R.id.h2_content) instanceof GuideRespirationMeasureFragment
                    || findFragment(R.id.h2_content) instanceof GuideBpMeasureFragment)
                return;


            try {
                getSupportFragmentManager().beginTransaction().detach(current).attach(current).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setHomeVisible(false);
        }
    }

    // endregion

    // region callback listener from service
    @Override
    public void lowData(int feature, int batteryLevel,int power, int step, int calorie, int deviceId, int firmware,int unitType) {
    }


    /**
     * Resets the battery and Bluetooth indicators and the progress bar once the service connection
     * is lost.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG,"onServiceDisconnected");

        setLowBatteryState(0);
        setBluetoothState(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                progressText.setText("0%");
            }
        });

        if (isFinishing()) return;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG,"onServiceConnected");
        final Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("bt_chooser");
        // The device chooser dialog is closed and the sync panel offered only when that dialog is
        // showing. The Bluetooth state is set to 1 either way.
        if(dialogFragment instanceof DialogFragment && dialogFragment.isAdded())
        {
            ((DialogFragment)dialogFragment).dismissAllowingStateLoss();
            showSyncPanel();
        }

        setBluetoothState(1);
    }

    @Override
    public void deviceFound(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
        Log.d(TAG,"deviceFound");
    }


    /**
     * Both UI steps go through runOnUiThread, which keeps their order, so the 0% reset for a
     * finished sync runs after the percentage update.
     */
    @Override
    public void progress(final long total, final long done) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (total == 0) {
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    // Example: total 200 and done 50 give 25%. Done 185 gives 92, which the next
                    // line raises to 100; done 180 gives exactly 90 and stays.
                    int percent = (int) (((double) done / (double) total) * 100);
                    Log.i(TAG, "progress Sync: " + percent + "%");

                    // clamp to 100 above 90%
                    if (percent > 100 || percent > 90) percent = 100;

                    progressBar.setProgress(percent);

                    // The bar is set to a rotation of -90 degrees on each update.
                    progressBar.setRotation(0 - 90);
                    progressText.setText(String.valueOf(percent) + "%");
                }
            }
        });


        // 동기화 끝난 경우 0%로 세팅
        if(total == done)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reached whenever done equals total, including the 0, 0 call from onResume.
                    // For total 10 and done 10, the bar first shows 100% and is then set back to
                    // 0%.
                    progressBar.setProgress(0);
                    progressBar.setRotation(0 - 90);
                    progressText.setText("0%");
                }
            });


        Log.i(TAG, "Progress status: " + done + ", " + total);
        // The base class also receives every progress update.
        super.progress(total, done);
    }

    /**
     * Handles a scan that found no usable device. With ignore false and a service present, nothing
     * is done. Otherwise the chooser's empty view becomes a refresh button, or an open sync screen
     * is closed and a new search starts, or a search simply starts again.
     */
    @Override
    public void bleMissing(boolean ignore) {
        // The method returns early unless started is true. The log treats that case as the
        // activity not being resumed.
        if(!started)
        {
            Log.d(TAG,"bleMissing activity is not resumed");
            return;
        }


        if(!ignore && deviceManager.getService() != null) {
            Log.d(TAG,"bleMissing service is alive");
            return;
        }
        Log.d(TAG,"bleMissing : " + ignore);

        if (emptyDeviceView != null && emptyDeviceView.isAttachedToWindow()) {
            emptyDeviceView.setText(R.string.refresh);
            // Clicking refresh restores the finding text and searches again.
            emptyDeviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick refresh");
                    emptyDeviceView.setText(R.string.finding_device);
                    MainActivity.this.findDevice(MainActivity.this);
                }
            });
            Fragment f = getSupportFragmentManager().findFragmentByTag("bt_chooser");
            // Lets the user close the chooser once no device was found.
            if (f != null && f.isAdded()) {

                if(emptyDeviceView != null){
                    ((DialogFragment)f).setCancelable(true);
                }
            }
        } else if (getSyncFragment() != null && getSyncFragment().isAdded()) {
                // Closes the fragment tagged "logs" as a SyncProgressView; a missing or different
                // fragment is ignored.
                try {
                    ((SyncProgressView) getSupportFragmentManager().findFragmentByTag("logs")).dismissAllowingStateLoss();
                } catch (Exception ignored) {
                }
                findDevice(MainActivity.this);
            } else {
                findDevice(MainActivity.this);
            }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Boxed flag, unboxed in each test. openProfile sets it and onResume clears it.
     */
    private Boolean skipSyncOnResume=false;
    /**
     * Cancelled in onDestroy when not null.
     */
    private CountDownTimer syncTimer=null;

    /**
     * Runs when a scan ends and decides whether a sync starts.
     */
    @Override
    public void stopScanning() {
        Log.d(TAG, "stopScanning");

        if (isFinishing() || isDestroyed())
        {
            Log.d(TAG, "stopScanning do not restart sync");
            return;
        }
        // A default device named "test" starts no sync from here.
        if(PrefManager.getDefaultDevice().getName().equals("test"))
        {
            Log.d(TAG,"stopScanning1");
            return;
        }

        // 등록된거 중에 하나만 찾았으면 바로 login 진행.
        if (deviceManager.getDeviceList().getCount() == 1
                && PrefManager.getDefaultDevice().getName().equals(((Device) deviceManager.getDeviceList().getItem(0)).getName())) {
            // Exactly one device found, and its name equals the saved default device: sync at
            // once.
            Log.d(TAG,"stopScanning2");
            startSync();
        } else {
            Log.d(TAG,"stopScanning3");
            // ignore is true whenever the service exists at this point, so bleMissing's early
            // return for a live service does not apply to this call.
            bleMissing(deviceManager.getService() != null);
        }
    }

    @Override
    public void startScanning() {
        Log.d(TAG, "startScanning");
        // 아직 sync fragment 가 없으면 수행.
        if (getSyncFragment() == null)
            findDevice(MainActivity.this);
    }

    @Override
    protected void showSyncPanel() {
        // && binds tighter than ||, so the panel is skipped when the activity is destroyed or
        // finishing, or a sync fragment is already added.
        if (isDestroyed() || isFinishing() || getSyncFragment() != null && getSyncFragment().isAdded())
            return;
        Log.d(TAG, "showSyncPanel");
        // The panel appears only when isSyncTimedOut holds, syncPanelAllowed is set and the sync
        // key in PrefManager is false.
        if (isSyncTimedOut() && syncPanelAllowed  && !PrefManager.getKeySync()) {
            Log.d(TAG, "showSyncPanel HANDLE_BP_SYNC");

            // Message 1 resets the progress views. The screen is kept on, and the panel stays
            // blocked until onPause, onStop, onDestroy or setSyncPanelAllowed allows it again.
            messageHandler.sendEmptyMessage(1);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            syncPanelAllowed = false;
        }
        else {
            Log.d(TAG, "showSyncPanel not show sync panel");
        }
    }

    /**
     * Static, so the value is shared by all instances and can be changed through
     * setSyncPanelAllowed without an instance.
     */
    private static boolean syncPanelAllowed = true;

    /**
     * Chooses the sync path from the scanned device list. A null list is refreshed. An empty list
     * starts a search. A bound and connected service syncs at once. Otherwise the service is bound
     * to the first listed device.
     */
    public void startSync() {
        Log.d(TAG,"startSync");

        // Like bleMissing, this does nothing unless started is true.
        if(!started)
        {
            Log.d(TAG,"startSync fail : activity is not resumed");
            return;
        }

        final BluetoothDeviceAdapter deviceAdapter = deviceManager.getDeviceList();

        if (deviceAdapter == null) {
            refreshDeviceList();
            return;
        }

        // 기기가 검색되지 않은 경우.
        if (deviceAdapter.getCount() == 0) {
            Log.d(TAG,"startSync there is no device");
            // When findDevice returns false, the device list is refreshed instead.
            if (!findDevice(MainActivity.this)) {
                Log.d(TAG,"startSync find device false");
                refreshDeviceList();
            }
        } else if (deviceManager.getService() != null && deviceManager.isConnected()) {
            Log.d(TAG,"requestSyncFlow");
            requestSync();
        } else {
            Log.d(TAG,"startSync 1 : "+(syncTimerTask == null));
            // These log lines can fail on a missing last sync time or a null syncTimerTask, so
            // each sits in its own try with the exception ignored.
            try {
                Log.d(TAG,"startSync 2 : "+(loadUserInfo(false).getLastSync() == null));
            }
            catch(Exception e){}
            try {
                Log.d(TAG,"startSync 3 : "+(loadUserInfo(false).getLastSync().getTimeInMillis() - syncTimerTask.scheduledExecutionTime()));
            }
            catch(Exception e){}
            //  service bind sync
            deviceManager.bindService((Device) deviceAdapter.getItem(0), true);
        }
    }

    /**
     * Returns true when there is no sync task, no user or no last sync time, and false only when
     * all three are present. The scheduled time and its comparison with now are only logged.
     */
    private boolean isSyncTimedOut() {
        Log.d(TAG, "isTimeOutAfterSync 1 : " + (syncTimerTask == null));
        final UserInfo user = loadUserInfo(false);
        Log.d(TAG, "isTimeOutAfterSync 2 : " + (user == null || user.getLastSync() == null));
        if (syncTimerTask != null) {
            Calendar time=syncTimerTask.getScheduledTime();
            Log.d(TAG, "isTimeOutAfterSync 3 : " + DateFormatUtils.getFullDateTimeString(this,time));

            if(user != null && user.getLastSync()!=null)
                Log.d(TAG, "isTimeOutAfterSync 4 : " + Calendar.getInstance().compareTo(time));
        }
        return syncTimerTask == null || user == null || user.getLastSync() == null;
    }

    public static void setSyncPanelAllowed(boolean allowed) {
        syncPanelAllowed = allowed;
    }


    /**
     * The activity implements SyncProgressView but ignores dismissal, and isAdded below always
     * reports it as not added.
     */
    @Override
    public void dismissAllowingStateLoss() {

    }

    @Override
    public boolean isAdded() {
        return false;
    }

    /**
     * Packs the three values into a Bundle and posts it as message 0; handleBpMeasure reads them
     * back with the same keys.
     */
    @Override
    public void bpMeasure(int systolic, int diastolic, int pulse) {
        final Bundle bundle = new Bundle();
        bundle.putInt("state", systolic);
        bundle.putInt("pressure", diastolic);
        bundle.putInt("isError", pulse);

        // sendToTarget hands the message to messageHandler, which passes it to handleMessage.
        Message.obtain(this.messageHandler, 0, bundle).sendToTarget();
    }

    @Override
    public void notifySyncFlowProtocol() {
        // Each sync-flow notification only asks showSyncPanel, whose own checks decide whether
        // anything appears.
        showSyncPanel();
    }

    @Override
    public int getProgress() {
        // Returns the sync step set by setStep, not the percentage on progressBar.
        return btSyncState;
    }

    @Override
    public void setStep(int step){
        btSyncState=step;
    }
    @Override
    public void notifyRunCommands(){
        // Forwarded only while the sync fragment is added.
        if (getSyncFragment() != null && getSyncFragment().isAdded())
            getSyncFragment().notifyRunCommands();
    }

    /**
     * Finishes a sync. With the sync screen added, the screen is notified and dismissed, the
     * device chooser is dismissed too, the last sync and login are set to now and saved, and sync
     * stops. Otherwise the times are saved and 100% is shown with a completion toast. In both
     * cases the content fragment reloads its data and findDeviceCanceled is cleared.
     */
    @Override
    public void notifyFinishSync() {
        if (getSyncFragment() != null && getSyncFragment().isAdded())
            getSyncFragment().notifyFinishSync();
        if (getSyncFragment() != null && getSyncFragment().isAdded()){
            try{
                getSyncFragment().dismissAllowingStateLoss();
            }
            catch(Exception e){Log.d(TAG,"progress "+e);}

            try {
                ((DialogFragment) getSupportFragmentManager().findFragmentByTag("bt_chooser")).dismissAllowingStateLoss();
            } catch (Exception e) {
            }
            final UserInfo userInfo = loadUserInfo(false);
            Calendar now = Calendar.getInstance();
            userInfo.setLastSync(now);
            userInfo.setLastLogin(now);

            try {
                // Written straight to the database rather than through saveUserInfo, so
                // snapshotUserInfo is not updated here.
                DataManager.getAndroidDataManager().updateUser(userInfo,userInfo.getIdx());
            } catch (SqliteBaseException e) {
                e.printStackTrace();
            }

            // Sync is stopped only in this branch.
            deviceManager.stopSync();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }else{
            final UserInfo userInfo = loadUserInfo(false);
            Calendar now = Calendar.getInstance();
            userInfo.setLastSync(now);
            userInfo.setLastLogin(now);

            try {
                DataManager.getAndroidDataManager().updateUser(userInfo,userInfo.getIdx());
            } catch (SqliteBaseException e) {
                e.printStackTrace();
            }

            // This branch shows 100% and the completion toast on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                    BPToast.showToast(getApplicationContext(),getString(R.string.Device_Sync_Completed));
                }
            });

        }

        final Fragment current = findFragment(R.id.h2_content);
        // Any BaseFragment on screen reloads, so the newly synced records appear.
        if(current instanceof BaseFragment){
            ((BaseFragment)current).notifyDataSetChanged();
        }


        // Cleared after each finish, so the next onResume does not take the cancelled-search path.
        findDeviceCanceled=false;
    }

    // endregion

    // region 측정결과 전달.
    @Override
    public void onSelected(Device item) {
        // Selecting a device in the list is handled like a newly listed one.
        listItemAdded(item);
    }

    @Override
    public void listItemAdded(Device item) {
        // 등록된거 중에 하나만 찾았으면 바로 가져옴.
        if (deviceManager.getDeviceList().getCount() == 1
                && PrefManager.getDefaultDevice().getName().equals(((Device) deviceManager.getDeviceList().getItem(0)).getName())) {
            // stopScanning checks the same condition again before starting the sync.
            stopScanning();
        }
    }


    // endregion
}
