/*
 * Drives the intro's account flows end to end under Robolectric, from the launcher intent through
 * sign-up, login, password reset, band pairing and the setup wizard, against a local AccountServer
 * started fresh for each test. Each test begins from a fresh install: the database file is removed
 * and no login index is stored. The private helpers share the current IntroActivity held in intro
 * and find the screen shown in R.id.intro_content. They type into it, press its Done button and
 * wait on the main looper for the toast, dialog or fragment that the step should produce. Expected
 * messages are checked by comparing the latest toast with string resources looked up by name.
 */
package com.garnolia.healthcare.fragments.intro;

import static com.garnolia.healthcare.MainLooper.pump;
import static com.garnolia.healthcare.MainLooper.pumpInSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnolia.healthcare.MainLooper;
import com.garnolia.healthcare.ServerReply;
import com.garnolia.healthcare.SettingsData;
import com.garnolia.healthcare.IntroActivity;
import com.garnolia.healthcare.NativeCipherTestRunner;
import com.garnolia.healthcare.MainActivity;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.garnolia.healthcare.R;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.fragments.intro.menbers.LoginEmailFragment;
import com.garnolia.healthcare.fragments.intro.menbers.MemberFragment;
import com.garnolia.healthcare.serverutils.AccountServer;
import com.garnolia.healthcare.device.WristbandStandIn;
import com.garnolia.healthcare.nrf.BleSetup;
import com.garnolia.healthcare.nrf.HSquareService;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.GregorianCalendar;

/** The intro's account flows from the launcher, against the stand-in server. */
@RunWith(NativeCipherTestRunner.class)
public class IntroFlowsTest {
    private static final String EMAIL = "lee@mail.example", PW = "abc123!x";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's accounts or mailed
     * codes.
     */
    private AccountServer server;
    private IntroActivity intro;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself, so the started instance can be kept in one
        // assignment.
        server = new AccountServer().start();
        // Grants every permission the manifest requests, so permission checks in the intro pass
        // without a runtime prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a fresh install: no database, no login index
        DataManager.getAndroidDataManager().removeDBFile();
        // With no login index stored, the launch below behaves as a first start;
        // newUserSignsUpWithTheMailedCode checks that this start logs the default user in.
        PrefManager.setLoginUserIdx(null);
        launch();
    }

    private void launch() throws InterruptedException {
        // Runs before every build of the activity, including the relaunches inside
        // knownUserLogsInStraightToMain, storedLoginTheServerRefusesGoesToMain and
        // wristScreenShowsTheSideItStored.
        BleSetup.forgetManager();
        // Builds the same intent the home screen would send, so the intro starts as a launched app
        // and not as a bare activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist when get() returns.
        intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        // Lets the intro's start-up work settle before a test clicks anything on it.
        pumpInSteps(2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void joined() throws Exception {
        ServerReply.joinAndKeepToken(EMAIL, PW, "Lee");
    }

    private String mailedCode() throws InterruptedException {
        for (int i = 0; i < 100 && server.sentCertiNums.isEmpty(); i++) pump(50);
        return server.sentCertiNums.get(EMAIL);
    }

    /** Login (or Sign up) on the intro, then the member screen the device chooser's pick opens. */
    private void toMember(int button) throws InterruptedException {
        // The button is R.id.intro_login or R.id.intro_sign, and the choice decides which member
        // form the identity layout then shows.
        intro.findViewById(button).performClick();
        pumpInSteps(200);
        // Navigating straight to the identity layout skips the Bluetooth device chooser, which
        // only newUserPairsPassesThePinAndFillsTheWizard goes through.
        intro.navigate(R.layout.intro_identity);
        pumpInSteps(200);
    }

    /**
     * Always types into whatever screen is current, so callers must have navigated and pumped
     * before calling it.
     */
    private void type(int id, String text) {
        ((TextView) screen().getView().findViewById(id)).setText(text);
    }

    /**
     * Counts toasts before the click, then waits up to 30 × 50 for a new one. It returns quietly
     * if none comes, so the caller's assertToast or toast check is what fails.
     */
    private void done() throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        screen().getView().findViewById(R.id.two_buttons_done).performClick();
        for (int i = 0; i < 30 && ShadowToast.shownToastCount() == toasts; i++) pump(50);
    }

    private Fragment screen() {
        return intro.getSupportFragmentManager().findFragmentById(R.id.intro_content);
    }

    /**
     * Member forms such as LoginEmailFragment live as children of the screen, so dialogs they open
     * are found through member() and not through screen().
     */
    private Fragment member() {
        return screen().getChildFragmentManager().findFragmentById(R.id.member_content);
    }

    /** The dialog the host shows under tag, once the server's answer that opens it (if one does) has come. */
    private AlertDialog dialog(Fragment host, String tag) throws Exception {
        // The tag is also the failure message, so a dialog that never opens is named in the
        // assertion error.
        assertTrue(tag, MainLooper.until(300, 20, () -> host.getChildFragmentManager().findFragmentByTag(tag) != null));
        return (AlertDialog) ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** IntroActivity's restore question at the end of the intro, once it is asked (the login's progress has closed). */
    private android.app.AlertDialog restoreDialog() throws Exception {
        // A login's ProgressDialog is also an android.app.AlertDialog, so it is skipped until a
        // non-progress dialog is the latest one.
        assertTrue(MainLooper.until(300, 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether the email login screen comes up, as the server's answer to a sign-up or a new password opens it. */
    private boolean loginScreenShown() throws Exception {
        return MainLooper.until(300, 20, () -> member() instanceof LoginEmailFragment);
    }

    /** The input checks of the account and wizard screens, each with its message. */
    @Test
    public void inputChecksShowTheirMessages() throws Exception {
        joined();
        toMember(R.id.intro_sign);
        // Each row holds pw_1, pw_2, name and the expected toast's resource name. The first row
        // has mismatched passwords, and the second has an empty name. The third row is valid
        // except that privacy and terms are still unchecked.
        String[][] join = {{PW, "abc123!y", "Lee", "password_incorrect"}, {PW, PW, "", "warning_invalid_name"}, {PW, PW, "Lee", "service_message"}};
        type(R.id.email, "kim@mail.example");
        for (String[] c : join) {
            type(R.id.pw_1, c[0]);
            type(R.id.pw_2, c[1]);
            type(R.id.name, c[2]);
            done();
            assertToast(c[3]);
        }
        ((CheckBox) screen().getView().findViewById(R.id.privacy)).setChecked(true);
        ((CheckBox) screen().getView().findViewById(R.id.termofservice)).setChecked(true);
        done();
        AlertDialog auth = dialog(member(), "notification_auth");
        mailedCode();
        ((TextView) auth.findViewById(R.id.auth_num)).setText("000000".equals(server.sentCertiNums.get("kim@mail.example")) ? "111111" : "000000");
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpInSteps(100);
        assertToast("warn_invalid_auth");

        ((MemberFragment) screen()).displayLoginEmail();
        pumpInSteps(200);
        // Each row holds email, password and toast name. The rows cover a malformed email, an
        // empty password, a password rejected before the server is asked, a wrong password for the
        // joined account, and an unregistered email.
        String[][] login = {{"lee@", PW, "warning_invalid_email"}, {EMAIL, "", "put_pw"}, {EMAIL, "abcdef", "put_valid_pw"},
                {EMAIL, "abc123!z", "check_pw"}, {"kim@mail.example", PW, "warn_title_not_exists"}};
        for (String[] c : login) {
            type(R.id.email, c[0]);
            type(R.id.pw, c[1]);
            done();
            assertToast(c[2]);
        }
        intro.findViewById(R.id.find_id).performClick();
        pumpInSteps(200);
        // The find-ID form is submitted with an empty email, which must give put_email.
        done();
        assertToast("put_email");

        // The wizard screens are reached by navigate() and submitted empty, then with a lone ".",
        // which must still be rejected as a weight or height.
        intro.navigate(R.layout.intro_gender);
        pumpInSteps(200);
        // The gender screen uses btn_next and not the two-button Done, so its toast is checked
        // without done()'s wait.
        screen().getView().findViewById(R.id.btn_next).performClick();
        assertToast("warning_invalid_gender");
        intro.navigate(R.layout.intro_weight);
        pumpInSteps(200);
        done();
        assertToast("warning_invalid_weight");
        type(R.id.weight_single, ".");
        done();
        assertToast("warning_invalid_weight");
        intro.navigate(R.layout.intro_height);
        pumpInSteps(200);
        done();
        assertToast("warning_invalid_height");
        type(R.id.height_single, ".");
        done();
        assertToast("warning_invalid_height");
    }

    private void assertToast(String name) {
        // Resolves the string resource by its name and compares its text with the latest toast,
        // with the name as the failure message.
        assertEquals(name, app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    /** Sign up: the join form, the code the server mailed, then the login screen. */
    @Test
    public void newUserSignsUpWithTheMailedCode() throws Exception {
        // the fresh start has logged the default user in
        assertEquals(DataManager.getAndroidDataManager().getLoginUser().getIdx(), PrefManager.getLoginUserIndex());
        // EMAIL is not joined in this test, so the join form registers it.
        toMember(R.id.intro_sign);
        type(R.id.email, EMAIL);
        type(R.id.pw_1, PW);
        type(R.id.pw_2, PW);
        type(R.id.name, "Lee");
        ((CheckBox) screen().getView().findViewById(R.id.privacy)).setChecked(true);
        ((CheckBox) screen().getView().findViewById(R.id.termofservice)).setChecked(true);
        done();

        AlertDialog auth = dialog(member(), "notification_auth");
        ((TextView) auth.findViewById(R.id.auth_num)).setText(mailedCode());
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(loginScreenShown());
        // The success toast is checked only after the login screen is up, because the same answer
        // opens both.
        assertEquals(app.getString(R.string.warn_success_sign_up), ShadowToast.getTextOfLatestToast());
    }

    /** Log in with the device the server knows: main after the restore, user_info stored, and the next start goes straight to main. */
    @Test
    public void knownUserLogsInStraightToMain() throws Exception {
        // Joining first sets the stored user token, which is read two lines below.
        joined();
        UserInfo info = new UserInfo();
        info.setEmail(EMAIL);
        info.setName("Lee");
        // as the app uploads it: IntroActivity sends key_user_index as userId, which login sets to the token
        info.setUserId(PrefManager.getUserToken().intValue());
        info.setMacAddress("00:11:22:33:44:55");
        info.setGender(false);
        info.setAge(new GregorianCalendar(1980, 0, 1));
        info.setHeight(165f);
        info.setHeightUnit(3);
        info.setWeight(60f);
        info.setGoalWeight(55f);
        info.setMassUnit(1);
        info.setStepGoal(7000);
        info.setGoalSleep(7);
        // Puts this user info on the joined account, so the login below finds a profile with the
        // band address 00:11:22:33:44:55.
        ServerReply.answer(c -> ServerUtils.putData(new java.util.ArrayList<>(java.util.Collections.singletonList(info)), c));
        // The default device has the same address as the uploaded info.
        PrefManager.setDefaultDevice(new BluetoothDeviceAdapter.Device(WristbandStandIn.NAME, "00:11:22:33:44:55", 0));
        toMember(R.id.intro_login);
        type(R.id.email, EMAIL);
        type(R.id.pw, PW);
        done();

        restoreDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 100 × 50 for the intro to finish after the restore answer.
        for (int i = 0; i < 100 && !intro.isFinishing(); i++) pump(50);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The band address from the server's user info is now stored locally.
        assertEquals("00:11:22:33:44:55", DataManager.getAndroidDataManager().getUserInfo().getMacAddress());

        // the next start goes straight to main
        launch();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** Login on the intro with stored email credentials the server no longer takes goes on to main, as a failed login does. */
    @Test
    public void storedLoginTheServerRefusesGoesToMain() throws Exception {
        joined();
        // Stores email credentials whose password abc123!z differs from the joined one, so the
        // server refuses them.
        PrefManager.setSettings(PrefManager.KEY_USER_ID, EMAIL);
        PrefManager.setSettings(PrefManager.KEY_USER_PW, "abc123!z");
        PrefManager.setSettings(PrefManager.KEY_USER_TYPE, AccountConstants.AccountType.EMAIL.getValue());
        // The database is removed again before relaunching, so only the stored preferences carry
        // the refused credentials.
        DataManager.getAndroidDataManager().removeDBFile();
        launch();
        intro.findViewById(R.id.intro_login).performClick();
        // Declining the restore still leads to MainActivity, which is the path a failed login also
        // takes.
        restoreDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        pumpInSteps(100);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** Find ID asks the server whether the email has an account. */
    @Test
    public void findIdTellsWhetherTheEmailIsRegistered() throws Exception {
        joined();
        toMember(R.id.intro_login);
        intro.findViewById(R.id.find_id).performClick();
        pumpInSteps(200);
        type(R.id.email, EMAIL);
        done();
        assertEquals(app.getString(R.string.find_account), ShadowToast.getTextOfLatestToast());
        type(R.id.email, "kim@mail.example");
        // The same find-ID form is resubmitted with an unregistered address.
        done();
        assertEquals(app.getString(R.string.warn_title_not_exists), ShadowToast.getTextOfLatestToast());
    }

    /** Reset password: name, birth, gender and email match the wizard's user info, the mailed code, then the new password logs in. */
    @Test
    public void resetPasswordWithTheMailedCode() throws Exception {
        joined();
        // The reset form's name, gender, birth date and email are filled to match this uploaded
        // user info.
        UserInfo wizard = SettingsData.userInfo(165f, 60f, 55f);
        ServerReply.answer(c -> ServerUtils.putData(new java.util.ArrayList<>(java.util.Collections.singletonList(wizard)), c));
        toMember(R.id.intro_login);
        intro.findViewById(R.id.find_pw).performClick();
        pumpInSteps(200);
        type(R.id.name, "Lee");
        ((RadioButton) intro.findViewById(R.id.gender_male)).setChecked(wizard.getGender());
        intro.findViewById(R.id.age).performClick();
        // The date picker is a platform fragment added asynchronously, so pending transactions run
        // before it is looked up by tag.
        intro.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) intro.getFragmentManager().findFragmentByTag("ResetPWFragment");
        // Calls the picker's listener directly with 1980, month 0 (January, zero-based) and day 2,
        // as a user's pick would.
        picker.getOnDateSetListener().onDateSet(picker, 1980, 0, 2);
        type(R.id.email, EMAIL);
        done();

        AlertDialog auth = dialog(member(), "notification_auth");
        ((TextView) auth.findViewById(R.id.auth_num)).setText(mailedCode());
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpInSteps(200);
        // After the code is accepted, a dialog tagged warn_tag asks for the new password twice.
        AlertDialog renew = dialog(member(), "warn_tag");
        ((TextView) renew.findViewById(R.id.password_1)).setText("new456!y");
        ((TextView) renew.findViewById(R.id.password_2)).setText("new456!y");
        renew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(loginScreenShown());
        assertEquals(app.getString(R.string.warn_success_reset_password), ShadowToast.getTextOfLatestToast());
        // Logging in directly with the new password proves the server stored it.
        assertNotNull(ServerReply.login(EMAIL, "new456!y").getToken());
    }

    /** Pair the stand-in band from the launcher, pass its PIN, fill the wizard and reach main with user_info stored. */
    @Test
    public void newUserPairsPassesThePinAndFillsTheWizard() throws Exception {
        joined();
        // Sets up a Bluetooth adapter for the band to advertise on and the intro to scan.
        android.bluetooth.BluetoothAdapter adapter = BleSetup.adapterOn(app);
        WristbandStandIn band = new WristbandStandIn("00:11:22:33:44:66");
        band.advertise(adapter);
        ServiceController<HSquareService> service = BleSetup.bindableService(app);

        intro.findViewById(R.id.intro_login).performClick();
        pumpInSteps(200);
        screen().getView().findViewById(R.id.btn_next).performClick();
        // Advances the main looper's clock by 8 seconds so the scan can find the advertising band
        // and fill the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ListView devices = ((DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("bt_chooser")).getView().findViewById(R.id.device_list);
        // Picks the first listed device, which is expected to be the only advertiser, the band at
        // 00:11:22:33:44:66.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        pumpInSteps(200);
        type(R.id.email, EMAIL);
        type(R.id.pw, PW);
        done();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Runs the service that the login started, so the connection to the band can go ahead.
        BleSetup.runStartedService(app, service);
        // Waits up to 400 × 50 for the PIN screen, then up to 100 × 50 more for a PIN key to be
        // stored.
        for (int i = 0; i < 400 && !(screen() instanceof PinCodeChkFragment); i++) pump(50);
        for (int i = 0; i < 100 && PrefManager.getKeyPinCode() == null; i++) pump(50);

        // A wrong PIN must be refused with pincode_retry_message before the band's real PIN is
        // typed.
        type(R.id.pin_code_input, "999");
        screen().getView().findViewById(R.id.btn_next).performClick();
        assertToast("pincode_retry_message");
        type(R.id.pin_code_input, String.valueOf(band.pin));
        screen().getView().findViewById(R.id.btn_next).performClick();
        pumpInSteps(200);
        // Answers negative to the device-reset question that follows a correct PIN.
        dialog(screen(), "dialog_device_reset").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pumpInSteps(200);
        ((RadioButton) screen().getView().findViewById(R.id.gender_man)).setChecked(true);
        screen().getView().findViewById(R.id.btn_next).performClick();
        pumpInSteps(200);
        ((NumberPicker) screen().getView().findViewById(R.id.birth_year)).setValue(1980);
        // Six Done clicks walk the remaining wizard screens. Each click leaves a screen, and where
        // the array holds a field id, 70 is typed into that field on the screen just opened. The
        // next click then submits it.
        for (int id : new int[]{0, R.id.weight_single, 0, R.id.height_single, 0, 0}) {
            screen().getView().findViewById(R.id.two_buttons_done).performClick();
            pumpInSteps(200);
            if (id != 0) type(id, "70");
        }
        restoreDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        pumpInSteps(100);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals("00:11:22:33:44:66", DataManager.getAndroidDataManager().getUserInfo().getMacAddress());
        // the user info the intro uploads as it ends reaches the server
        assertTrue(MainLooper.until(50, 100, () -> {
            UserInfo uploaded = ServerReply.login(EMAIL, PW).getUserInfo();
            return uploaded != null && "00:11:22:33:44:66".equals(uploaded.getMacAddress());
        }));
    }

    /** The wrist screen opens on the side it stored: left kept and Done, then left again. */
    @Test
    public void wristScreenShowsTheSideItStored() throws Exception {
        intro.navigate(R.layout.intro_wrist);
        pumpInSteps(200);
        // Done is pressed with the default side left, which stores it.
        screen().getView().findViewById(R.id.two_buttons_done).performClick();
        // A relaunch must reopen the wrist screen with the stored left side checked.
        launch();
        intro.navigate(R.layout.intro_wrist);
        pumpInSteps(200);
        assertTrue(((RadioButton) screen().getView().findViewById(R.id.intro_radio_left)).isChecked());
    }

    /** The age gate: a birth year 13 years back asks, and disagreeing closes the app. */
    @Test
    public void ageGateDisagreeCloses() throws Exception {
        intro.navigate(R.layout.intro_birth);
        pumpInSteps(200);
        ((NumberPicker) screen().getView().findViewById(R.id.birth_year)).setValue(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 13);
        screen().getView().findViewById(R.id.two_buttons_done).performClick();
        pumpInSteps(200);
        // Disagreeing must finish the intro.
        dialog(screen(), "notification_birth").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pumpInSteps(100);
        assertTrue(intro.isFinishing());
    }
}
