/*
 * Runs the onboarding flow: once permissions are granted, it initializes preferences and the data
 * layer, loads or creates a profile, and shows the intro fragment. The fragment in the
 * intro_content container is picked by the layout id passed to navigate, which the hosted
 * fragments call back through IntroNavigateListener. Fragments read and write profile fields
 * through the getters and setters, and each one goes through getUserInfo, so the cached UserInfo
 * is filled lazily from the database or built fresh. Reaching the main layout uploads the profile,
 * offers an optional data restore, stores the user if none is saved, then starts MainActivity and
 * closes this screen.
 */
package com.garnolia.healthcare;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.activity.ImagePickerActivity;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.fragments.intro.BTConnectFragment;
import com.garnolia.healthcare.fragments.intro.BirthFragment;
import com.garnolia.healthcare.fragments.intro.ChangePWFragment;
import com.garnolia.healthcare.fragments.intro.GenderFragment;
import com.garnolia.healthcare.fragments.intro.GoalSleepFragment;
import com.garnolia.healthcare.fragments.intro.GoalStepsFragment;
import com.garnolia.healthcare.fragments.intro.GoalWeightFragment;
import com.garnolia.healthcare.fragments.intro.HeightFragment;
import com.garnolia.healthcare.fragments.intro.HeightUnitFragment;
import com.garnolia.healthcare.fragments.intro.IntroFragment;
import com.garnolia.healthcare.fragments.intro.MassUnitFragment;
import com.garnolia.healthcare.fragments.intro.PinCodeChkFragment;
import com.garnolia.healthcare.fragments.intro.WeightFragment;
import com.garnolia.healthcare.fragments.intro.WristFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.fragments.intro.menbers.FindIDFragment;
import com.garnolia.healthcare.fragments.intro.menbers.MemberFragment;
import com.garnolia.healthcare.fragments.intro.menbers.ResetPWFragment;
import com.garnolia.healthcare.fragments.intro.popup.RestoreDialogFragment;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Utils;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.Calendar;

public class IntroActivity extends ImagePickerActivity implements IntroNavigateListener, ScanListener, ScanListener.ItemSelectListener {

    private static final String TAG = IntroActivity.class.getSimpleName();

    /**
     * Layout id last passed to navigate; the permission-granted path navigates to it, so the first
     * screen shown is the intro fragment.
     */
    private int currentLayout = R.layout.fragment_intro;

    /**
     * Recomputed on every navigate from PrefManager.setDefaultUser, and forced true by setNewUser
     * or when createUserInfo has to build a fresh record.
     */
    private boolean newUser = true;
    /**
     * Cached profile edited by the setup screens; null means the next getUserInfo call reloads it
     * from the database or creates a new one.
     */
    private UserInfo userInfo = null;
    /**
     * Refreshed from PrefManager in goToMain and decides whether the restore prompt is shown
     * before leaving.
     */
    private boolean restoreRequired = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From M onward setup waits for the runtime permission result. Below M the granted path
        // runs synchronously right here, before deviceManager and the content view are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any of these is denied, the listener finishes the activity and none of the setup
            // runs.
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET};
            new TedPermission(getApplicationContext())
                    .setPermissionListener(permissionListener)
                    .setPermissions(permissions)
                    .check();
        } else permissionListener.onPermissionGranted();

        // On the first navigation currentLayout is the intro layout, and that branch never touches
        // deviceManager, so assigning it only here still works below M.
        deviceManager = HSquareManager.getInstance(this, this);
        setContentView(R.layout.activity_intro);
    }

    /**
     * Field initializers run before onCreate, so this listener exists when onCreate uses it. In
     * the granted path, PrefManager and DataManager must be initialized first, because getUserInfo
     * reads the database and navigate calls PrefManager.setDefaultUser.
     */
    com.gun0912.tedpermission.PermissionListener permissionListener = new com.gun0912.tedpermission.PermissionListener() {
        @Override
        public void onPermissionGranted() {
            PrefManager.initContext(getApplicationContext());
            DataManager.getAndroidDataManager().init(getApplicationContext());
            getUserInfo();
            navigate(currentLayout);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            finish();

        }
    };

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Used only for the log line; the branches below look the fragment up again.
        BaseFragment currentFragment = (BaseFragment) findFragment(R.id.intro_content);
        Log.d(TAG, "onBackPressed : " + currentFragment);

        // Back first pops any back stack entry. On the BT connect screen with an empty stack it
        // returns to the intro. Elsewhere the first press shows a warning toast, and only a press
        // made while that toast is showing exits.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (findFragment(R.id.intro_content) instanceof BTConnectFragment) {
            Log.d(TAG, "onBackPressed goto intro");
            navigate(R.layout.fragment_intro);
        } else {
            if (!BPToast.isShowing()) {
                BPToast.showToast(this, R.string.warning_finish);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void navigate(int layoutId) {
        hideKeyboard();
        // recreate picks whether TAG or null goes to attachToActivity. When it is false (intro,
        // gender, BT connect and pin code screens), the back stack is cleared before committing,
        // so Back cannot return past these screens.
        boolean recreate = true;
        // The return value of setDefaultUser overwrites newUser on every screen change, including
        // a value set earlier by setNewUser.
        newUser = PrefManager.setDefaultUser(DataManager.getAndroidDataManager());

        BaseFragment fragment = null;
        switch (layoutId) {
            case R.layout.fragment_intro:
                fragment = IntroFragment.newInstance();
                recreate = false;
                break;
            case R.layout.fragment_change_pw:
                fragment = ChangePWFragment.newInstance();
                break;
            case R.layout.fragment_find_pw:
                fragment = ResetPWFragment.newInstance();
                break;
            case R.layout.fragment_find_id:
                fragment = FindIDFragment.newInstance();
                break;
            case R.layout.intro_mass_unit:
                fragment = MassUnitFragment.newInstance();
                break;
            case R.layout.intro_height_unit:
                fragment = HeightUnitFragment.newInstance();
                break;
            case R.layout.intro_identity:
                fragment = MemberFragment.newInstance();
                break;
            case R.layout.intro_gender:
                fragment = GenderFragment.newInstance();
                recreate = false;
                break;
            case R.layout.intro_birth:
                fragment = BirthFragment.newInstance(null);
                break;
            case R.layout.intro_height:
                fragment = HeightFragment.newInstance();
                break;
            case R.layout.intro_weight:
                fragment = WeightFragment.newInstance();
                break;
            case R.layout.intro_goal_weight:
                fragment = GoalWeightFragment.newInstance();
                break;
            case R.layout.intro_goal_steps:
                fragment = GoalStepsFragment.newInstance();
                break;
            case R.layout.intro_goal_sleep:
                fragment = GoalSleepFragment.newInstance();
                break;
            case R.layout.intro_wrist:
                fragment = WristFragment.newInstance();
                break;
            case R.layout.intro_bt_connect:
                // When the device list already holds entries, the device manager is stopped before
                // the connect screen is shown again.
                if(deviceManager.getDeviceList().getCount() !=0) {
                    deviceManager.onStop();
                }
                fragment = BTConnectFragment.newInstance();
                recreate = false;
                break;
            // The main layout is not a fragment. The early return leaves currentLayout at the
            // previous screen while goToMain takes over.
            case R.layout.activity_main:
                goToMain();
                return;
            case R.layout.intro_pincodechk:
                fragment = PinCodeChkFragment.newInstance();
                recreate = false;
                break;
            // An unknown id leaves fragment null, so nothing is committed, but currentLayout is
            // still set to that id below.
            default:
        }

        if (fragment != null) {
            FragmentTransaction transaction = fragment.attachToActivity(this,R.id.intro_content,recreate ? TAG : null);
            // A null transaction skips both the commit and the back stack clearing.
            if (transaction != null) {
                if (!recreate) clearBackStack();
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, for example when triggered from a dialog or async callback; the
                // change may then be lost if the state is restored.
                transaction.commitAllowingStateLoss();
            }
        }
        currentLayout = layoutId;
    }
    /**
     * Uploads the profile with the user index taken from settings, then either asks whether to
     * restore data or goes straight to ensureUserAndStartMain.
     */
    private void goToMain() {
        restoreRequired = PrefManager.getKeyRestore();
        UserInfo userInfo = getUserInfo();
        // The profile's user id is overwritten with the stored "key_user_index" setting (0 if
        // absent) before it is sent to the server.
        userInfo.setUserId(PrefManager.getSettings("key_user_index",0));
        ServerUtils.putData(userInfo);
        if (restoreRequired) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.restore_data_message));
            builder.setTitle(getString(R.string.restore_data_title));
            // The dialog cannot be dismissed by Back or an outside tap, so one of the two buttons
            // always continues the flow. Both buttons clear the restore flag so the prompt is not
            // shown again.
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        // The restore runs as a task, and the main screen is started only from
                        // onPostExecute, after the restore has finished.
                        new RestoreDialogFragment(getSupportFragmentManager()) {
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                ensureUserAndStartMain(DataManager.getAndroidDataManager());
                                PrefManager.setKeyRestore(false);
                            }
                        }.execute();
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_NEGATIVE) {
                        ensureUserAndStartMain(DataManager.getAndroidDataManager());
                        PrefManager.setKeyRestore(false);
                    }
                }
            });

            builder.show();
        } else {
            ensureUserAndStartMain(DataManager.getAndroidDataManager());
        }

    }
    /**
     * Stores the cached profile only when the database has no user; an existing stored user is
     * left as it is. The counts are only logged. A lookup that throws SqliteBaseException is
     * treated like a missing user, and the insert is attempted anyway. MainActivity is started in
     * every case and this activity is finished.
     */
    private void ensureUserAndStartMain(DBManagerBase dbManager) {
        try {
            if (dbManager.getUserInfo() == null) {
                int result = dbManager.insertUserInfo(getUserInfo());
                Log.d(TAG, "goto main : there is no user info saved : " + result);
            } else {
                Log.d(TAG, "goto main : already user info : todo update user info");
            }
            Log.d(TAG, "bp : " + DataManager.getAndroidDataManager().getBPCount());
            Log.d(TAG, "food : " + DataManager.getAndroidDataManager().getFoodCount());
            Log.d(TAG, "ped : " + DataManager.getAndroidDataManager().getPedCount());
            Log.d(TAG, "sleep : " + DataManager.getAndroidDataManager().getSleepCount());
            Log.d(TAG, "weight : " + DataManager.getAndroidDataManager().getWeightCount());
            Log.d(TAG, "smoking : " + DataManager.getAndroidDataManager().getSmokingCount());
            Log.d(TAG, "drinking : " + DataManager.getAndroidDataManager().getDrinkingCount());
        } catch (SqliteBaseException e) {
            e.printStackTrace();
            // This insert sits outside the try, so an exception it throws is not caught here.
            dbManager.insertUserInfo(getUserInfo());
        }

        startActivity(new Intent(this, MainActivity.class));
        IntroActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the bars are hidden again after returning from another
        // screen.
        hidesoftkey();
    }

    /**
     * Never returns null: createUserInfo fills the cache first, either from the database or with a
     * new record.
     */
    @Override
    public UserInfo getUserInfo() {
        Log.d(TAG, "getUserInfo : " + userInfo);
        createUserInfo();
        return userInfo;
    }

    @Override
    public void setNewUser() {
        userInfo = null;
        newUser = true;
    }

    @Override
    public boolean isNewUser() {
        return newUser;
    }

    /**
     * Maps the nullable flag to an int: unset gives -1, male (true) gives 0, and female (false)
     * gives 1.
     */
    @Override
    public int getGender() {
        Boolean gender = getUserInfo().getGender();
        if (gender == null) return -1;
        if (gender) return 0;
        else return 1;
    }

    @Override
    public void setGender(boolean isMale) {
        getUserInfo().setGender(isMale);
        Log.d(TAG, "setGender : " + getUserInfo().getGender());
    }

    @Override
    public Calendar getBirth() {
        return getUserInfo().getAge();
    }

    @Override
    public void setIdentity(String name, String email) {
        UserInfo user = getUserInfo();
        user.setName(name);
        user.setEmail(email);
        Log.d(TAG, "setIdentity\nname : " + name + "\nmail : " + email);
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        Log.d(TAG,"setUserInfo: "+userInfo);
        this.userInfo = userInfo;
    }

    @Override
    public void setBirth(Calendar calendar) {
        getUserInfo().setAge(calendar);
        Log.d(TAG, "setBirth : " + DateFormatUtils.getFullDateString(this, calendar));
    }

    @Override
    public int getMassUnit() {
        Integer massUnit = getUserInfo().getMassUnit();
        // A missing unit reads as kilograms; nothing is stored by this fallback.
        if (massUnit == null) return Units.MASS_UNIT_KG;
        return massUnit;
    }

    /**
     * Stores the new unit, then converts the saved weight, and the goal weight if it is set, from
     * the old unit to the new one. Conversion is skipped when there was no previous unit, when the
     * unit is unchanged, or when no weight is stored. If a weight is stored but no goal weight,
     * only the weight is converted.
     */
    @Override
    public void setMassUnit(int massUnit) {
        // convert units
        Integer oldMassUnit = getUserInfo().getMassUnit();
        Log.d(TAG,"setMassUnit unit : " + massUnit);
        getUserInfo().setMassUnit(massUnit);
        if (oldMassUnit == null) return;
        // The Integer is unboxed here, so the values are compared numerically, not by reference.
        if (oldMassUnit == massUnit) return;
        if (getUserInfo().getWeight() == null) return;
        // getWeight still returns the number in the old unit, since only the unit field has
        // changed so far, which is what UnitValue needs as input.
        float weight = new Units.UnitValue(getWeight(), oldMassUnit, massUnit).value(this);
        setWeight(weight);
        if (getUserInfo().getGoalWeight() == null) return;
        float goalWeight = new Units.UnitValue(getGoalWeight(), oldMassUnit, massUnit).value(this);
        setGoalWeight(goalWeight);
    }

    @Override
    public void setWeight(float weight) {
        getUserInfo().setWeight(weight);
    }

    @Override
    public float getWeight() {
        // An unset weight reads as 0.0f.
        if (getUserInfo().getWeight() == null) return 0.0f;
        return getUserInfo().getWeight();
    }

    /**
     * Works like setMassUnit but only converts the height. With no previous unit, no stored
     * height, or an unchanged unit, only the new unit is recorded.
     */
    @Override
    public void setHeightUnit(int heightUnit) {
        // convert units
        Integer oldHeightUnit = getUserInfo().getHeightUnit();
        getUserInfo().setHeightUnit(heightUnit);
        Log.d(TAG,"setHeightUnit : " + heightUnit);
        if (oldHeightUnit == null) return;
        Float height = getUserInfo().getHeight();
        if (height == null) return;
        // Unboxed numeric comparison of the old and new unit.
        if (oldHeightUnit == heightUnit) return;
        height = new Units.UnitValue(height, oldHeightUnit, heightUnit).value(this);
        getUserInfo().setHeight(height);
    }

    @Override
    public int getHeightUnit() {
        Integer heightUnit = getUserInfo().getHeightUnit();
        // Falls back to centimetres when no unit has been chosen.
        if (heightUnit == null) return Units.HEIGHT_UNIT_CM;
        return heightUnit;
    }

    @Override
    public void setHeight(float height) {
        getUserInfo().setHeight(height);
        Log.d(TAG,"setHeight : "+height);
    }

    @Override
    public float getHeight() {
        Float height = getUserInfo().getHeight();
        if (height == null) return 0.0f;
        return height;
    }

    @Override
    public void setGoalSteps(int goalSteps) {
        getUserInfo().setStepGoal(goalSteps);
        Log.d(TAG,"setGoalSteps : "+goalSteps);
    }

    @Override
    public int getGoalSteps() {
        Integer goalSteps = getUserInfo().getStepGoal();
        // 8000 steps is shown as the goal until the user sets one; the default itself is not
        // stored.
        if (goalSteps == null) return 8000;
        return goalSteps;
    }

    @Override
    public void setGoalWeight(float goalWeight) {
        getUserInfo().setGoalWeight(goalWeight);
        Log.d(TAG,"setGoalWeight : "+goalWeight);

    }

    @Override
    public float getGoalWeight() {
        Float goalWeight = getUserInfo().getGoalWeight();
        // With no goal set, the current weight is offered as the goal, which is 0.0f if no weight
        // is stored either.
        if (goalWeight == null) return getWeight();
        return goalWeight;
    }

    @Override
    public void setGoalSleep(int goalSleep) {
        getUserInfo().setGoalSleep(goalSleep);
        Log.d(TAG,"setGoalSleep : "+goalSleep);
    }

    @Override
    public int getGoalSleep() {
        Integer goalSleep = getUserInfo().getGoalSleep();
        // The default of 7 is returned without being stored.
        if (goalSleep == null) return 7;
        return goalSleep;
    }

    /**
     * Builds the cache once and keeps it until setUserInfo or setNewUser replaces it.
     * Synchronizing on the activity stops two concurrent callers from each creating a record. A
     * database failure is treated as no stored user. A fresh record gets the logged-in user index
     * and the current time as its last login, and marks the user as new; a loaded user leaves
     * newUser unchanged.
     */
    private void createUserInfo() {
        Log.d(TAG, "createUserInfo");
        synchronized (this) {
            if (userInfo == null) {
                DBManagerBase dataManager = DataManager.getAndroidDataManager();
                try {
                    userInfo = dataManager.getUserInfo();
                } catch (SqliteBaseException e) {
                    e.printStackTrace();
                }
                if (userInfo == null) {
                    newUser = true;
                    userInfo = new UserInfo();
                    userInfo.setUserId(PrefManager.getLoginUserIndex());
                    userInfo.setLastLogin(Calendar.getInstance());
                }
            }
            Log.d(TAG, "createUserInfo User Index : " + PrefManager.getLoginUserIndex() + ", " + userInfo);
        }
    }

    @Override
    public void startScanning() {
    }

    /**
     * Stops the scan and refreshes the list. If the activity is still alive and a default device
     * is saved, sync starts only when the scan found exactly one device and its address matches
     * the default device (and sync is enabled in preferences). Otherwise bleMissing is told
     * whether a service is currently bound.
     */
    @Override
    public void stopScanning() {
        Log.d(TAG, "stopScanning");
        deviceManager.onStop();
        BluetoothDeviceAdapter adapter = deviceManager.getDeviceList();
        refreshDeviceList();
        if(adapter.getCount() < 1)
        {
            Log.d(TAG, "stopScanning 1");

        }

        if(isFinishing() || isDestroyed()) {
            Log.d(TAG, "stopScanning do not restart sync");
        } else {

            if(PrefManager.getDefaultDevice() != null) {
                if ((deviceManager.getDeviceList().getCount() == 1) && (PrefManager.getDefaultDevice().getAddress().equals(((BluetoothDeviceAdapter.Device)deviceManager.getDeviceList().getItem(0)).getAddress()))) {
                    Log.d(TAG, "stopScanning2");
                    if(PrefManager.getKeySync()) {
                        startSync();
                    }
                } else {
                    Log.d(TAG, "stopScanning3");
                    bleMissing((deviceManager.getService() == null) ? false : true);
                }
            }
        }
    }

    @Override
    public FloatingActionButton getFab() {
        return null;
    }

    /**
     * Does nothing unless the inherited started flag is set. With no adapter, it just refreshes
     * the list. With an empty list, it starts a device search and refreshes the list if the search
     * could not start. With devices present, it requests a sync if the service is bound and
     * connected, and otherwise binds the service to the first listed device.
     */
    public void startSync() {
        Log.d(TAG, "startSync");
        if (!started) {
            Log.d(TAG, "startSync fail : activity is not resumed");
            return;
        }


        setBluetoothState(0);
        BluetoothDeviceAdapter adapter = deviceManager.getDeviceList();
        if (adapter == null) {
            refreshDeviceList();
            return;
        }
        if (adapter.getCount() == 0) {
            // start scan to find device
            Log.d(TAG, "startSync there is no device");
            if (!findDevice(IntroActivity.this)) {
                Log.d(TAG, "startSync find device false");
                refreshDeviceList();
            }
        } else {
            // sync device
            if(deviceManager.getService() != null && deviceManager.isConnected()) {
                Log.d(TAG, "requestSyncFlow");
                requestSyncFlow();
            } else {
                // Only the first entry in the list is bound, whatever else the list holds.
                deviceManager.bindService((BluetoothDeviceAdapter.Device) adapter.getItem(0),false);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void progress(long progress, long max) {

    }

    @Override
    public void lowData(int lowTemp, int data1, int data2, int data3, int data4, int data5, int data6, int data7) {

    }

    @Override
    public void syncFail() {

    }

    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] bytes) {

    }

    @Override
    public void onSelected(BluetoothDeviceAdapter.Device device) {

    }
    @Override
    public void listItemAdded(BluetoothDeviceAdapter.Device device) {

    }
    @Override
    public void callbackAfterRead(byte[] value, String valueHex) {
    }
    @Override
    public void callbackBeforeWrite(byte[] value, String valueHex) {
   }

    @Override
    public void notifyRunCommands() {

    }
    @Override
    public void notifyFinishSync() {

    }
    /**
     * Passes this activity to the inherited overload that takes an activity.
     */
    @Override
    public void findDevice() {
        findDevice(IntroActivity.this);
    }

    @Override
    public void findSetupDevice() {
        findSetupDevice(IntroActivity.this);
    }


    @Override
    public void bleMissing(boolean onCommand) {

    }
    @Override
    public String getImageDirectory() {
        return Utils.getApplicationDirectory(this);
    }

    /**
     * Hides the navigation and status bars right away. The listener reapplies the hiding flags
     * together with immersive-sticky and the layout flags whenever the system UI visibility
     * changes, so bars the user swipes in hide again without shifting the layout.
     */
    @Override
    public void hidesoftkey() {
        View decorView = getWindow().getDecorView();
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; //hide status bar
        decorView.setSystemUiVisibility(uiOption);
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Note that system bars will only be "visible" if none of the
                        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        getWindow().getDecorView().setSystemUiVisibility(uiOption);
                    }
                });
    }

    @Override
    protected ImageView getImageView() {
        return null;
    }

    @Override
    protected Point getImageSize() {
        return null;
    }
}
