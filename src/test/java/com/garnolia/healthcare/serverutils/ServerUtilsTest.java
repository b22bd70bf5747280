package com.garnolia.healthcare.serverutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnolia.healthcare.ServerReply;
import com.garnolia.healthcare.base.account.AccountConstants.AccountType;
import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase.RESULTCODE;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.RestoreFromServer;
import com.garnolia.healthcare.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ServerUtilsTest {
    private static final String EMAIL = "kim@mail.example";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        PrefManager.initContext(RuntimeEnvironment.getApplication());
        server = new AccountServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ExtraResultBase join(String pw) throws Exception {
        ServerReply r = new ServerReply();
        ServerUtils.join(EMAIL, pw, AccountType.EMAIL, "Kim", r);
        return r.await().result;
    }

    private ExtraResultBase login(String email, String pw) throws Exception {
        ServerReply r = new ServerReply();
        ServerUtils.login(email, pw, AccountType.EMAIL, r);
        return r.await().result;
    }

    private void useToken(ExtraResultBase login) {
        PrefManager.setSettings(PrefManager.KEY_USER_TOKEN, ((ExtraResultBase.LoginExtraResult) login).getToken());
    }

    private BpData putBp() throws Exception {
        BpData bp = new BpData();
        bp.setIdx(7);
        bp.setSystolic(121);
        bp.setDiastolic(80);
        bp.setMean(93f);
        bp.setHeartrate(70);
        bp.setRecordType(0);
        bp.setError(0);
        bp.setCheckDate(new GregorianCalendar(2024, 4, 1, 8, 30));
        ArrayList<BpData> list = new ArrayList<>();
        list.add(bp);
        ServerReply put = new ServerReply();
        ServerUtils.putData(list, put);
        assertEquals(RESULTCODE.SUCCESS, put.await().result.getState());
        return bp;
    }

    @Test
    public void joinRefusesTakenEmail() throws Exception {
        ExtraResultBase joined = join("pw1");
        assertEquals(RESULTCODE.SUCCESS, joined.getState());
        assertNotNull(((ExtraResultBase.LoginExtraResult) joined).getToken());
        ExtraResultBase again = join("pw2");
        assertFalse(again.getState() == RESULTCODE.SUCCESS);
        assertNull(((ExtraResultBase.LoginExtraResult) again).getToken());
    }

    @Test
    public void loginTellsWrongPasswordFromUnknownEmail() throws Exception {
        join("pw1");
        ExtraResultBase.LoginExtraResult ok = (ExtraResultBase.LoginExtraResult) login(EMAIL, "pw1");
        assertEquals(RESULTCODE.SUCCESS, ok.getState());
        assertNotNull(ok.getToken());
        assertEquals(AccountType.EMAIL, ok.getLoginType());
        assertEquals("Kim", ok.getName());
        assertNotNull(ok.getUserInfo());
        assertEquals(RESULTCODE.FAIL_LOGIN_ACCOUNT_PW, login(EMAIL, "wrong").getState());
        assertEquals(RESULTCODE.FAIL_LOGIN_ACCOUNT_EMAIL, login("nobody@mail.example", "pw1").getState());
    }

    @Test
    public void noServerReachesOnFailure() throws Exception {
        server.stop();
        ServerReply r = new ServerReply();
        ServerUtils.login(EMAIL, "pw1", AccountType.EMAIL, r);
        assertNotNull(r.await().failure);
        assertNull(r.result);
    }

    @Test
    public void checkEmailAndAccountExist() throws Exception {
        join("pw1");
        ServerReply email = new ServerReply();
        ServerUtils.CheckEmailExists(EMAIL, email);
        assertEquals("this email is exists", email.await().result.getLog());
        ServerReply unknown = new ServerReply();
        ServerUtils.CheckEmailExists("nobody@mail.example", unknown);
        assertFalse("this email is exists".equals(unknown.await().result.getLog()));

        ServerReply account = new ServerReply();
        ServerUtils.checkAccountExists(EMAIL, "Kim", Calendar.getInstance(), 1, account);
        assertTrue(((ExtraResultBase.EmailExistsExtraResult) account.await().result).isExists());
        ServerReply other = new ServerReply();
        ServerUtils.checkAccountExists(EMAIL, "Lee", Calendar.getInstance(), 1, other);
        assertFalse(((ExtraResultBase.EmailExistsExtraResult) other.await().result).isExists());
    }

    @Test
    public void sendCertiNumReachesServer() throws Exception {
        ServerReply r = new ServerReply();
        ServerUtils.SendCertiNum(EMAIL, "123456", "en", r);
        assertEquals(RESULTCODE.SUCCESS, r.await().result.getState());
        assertEquals("123456", server.sentCertiNums.get(EMAIL));
    }

    @Test
    public void resetPwSetsNewPassword() throws Exception {
        join("pw1");
        ArrayList<Double> ranVal = new ArrayList<>();
        String auth = Utils.getRandomKey(ranVal, 6);
        ServerReply r = new ServerReply();
        ServerUtils.resetPw(EMAIL, "Kim", Calendar.getInstance(), 1, "pw2", ranVal, auth, r);
        assertTrue(r.await().result instanceof ExtraResultBase.ResetPwExtraResult);
        assertEquals(RESULTCODE.SUCCESS, login(EMAIL, "pw2").getState());
    }

    @Test
    public void leaveMemberRemovesAccount() throws Exception {
        join("pw1");
        ServerReply r = new ServerReply();
        ServerUtils.LeaveMem(EMAIL, "pw1", AccountType.EMAIL, 1, Calendar.getInstance(), r);
        assertEquals(RESULTCODE.SUCCESS, r.await().result.getState());
        assertEquals(RESULTCODE.FAIL_LOGIN_ACCOUNT_EMAIL, login(EMAIL, "pw1").getState());
    }

    @Test
    public void putGetLastUpdatedDeleteData() throws Exception {
        useToken(join("pw1"));
        BpData bp = putBp();

        ServerReply last = new ServerReply();
        ServerUtils.getLastUpdated(BpData.class, last);
        assertNotNull(((ExtraResultBase.GetLastUpdatedExtraResult) last.await().result).getLastUpdated());

        ServerReply get = new ServerReply();
        ServerUtils.getData(null, BpData.class, get);
        ExtraResultBase.GetDtoExtraResult<?> rows = (ExtraResultBase.GetDtoExtraResult<?>) get.await().result;
        assertEquals("Success get Bp data", rows.getLog());
        assertEquals(1, rows.getDtoList().size());

        ServerReply del = new ServerReply();
        ServerUtils.DelData(bp, del);
        assertTrue(del.await().result instanceof ExtraResultBase.DeleteDataResult);
        ServerReply empty = new ServerReply();
        ServerUtils.getData(null, BpData.class, empty);
        assertTrue(((ExtraResultBase.GetDtoExtraResult<?>) empty.await().result).getDtoList().isEmpty());
    }

    @Test
    public void dataNeedsValidToken() throws Exception {
        join("pw1");
        PrefManager.setSettings(PrefManager.KEY_USER_TOKEN, 12345L);
        ServerReply get = new ServerReply();
        ServerUtils.getData(null, BpData.class, get);
        assertNull(get.await().result.getState());
    }

    @Test
    public void uploadFileStoresBackup() throws Exception {
        useToken(join("pw1"));
        PrefManager.setSettings("key_user_id", EMAIL);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.db");
        Files.write(file.toPath(), "rows".getBytes());
        ServerUtils.uploadFile(RuntimeEnvironment.getApplication(), file);

        ServerReply r = new ServerReply();
        for (int i = 0; i < 100 && (r.result == null); i++) {
            r = new ServerReply();
            ServerUtils.restore(null, file, r);
            r.await();
        }
        File restored = ((ExtraResultBase.RestoreExtraResult) r.result).getRestoreTempFile();
        assertEquals("rows", new String(Files.readAllBytes(restored.toPath())));
    }

    @Test
    public void restoreFillsLocalDatabase() throws Exception {
        DBManagerBase dm = DataManager.getAndroidDataManager();
        dm.removeDBFile();
        dm.init(RuntimeEnvironment.getApplication());
        PrefManager.setDefaultUser(dm);
        PrefManager.setLoginUserIdx(dm.getLoginUser().getIdx());
        useToken(join("pw1"));
        putBp();

        final RestoreFromServer.TYPE[] finished = {null};
        new RestoreFromServer(RestoreFromServer.TYPE.BP, type -> finished[0] = type).start();
        for (int i = 0; i < 1000 && finished[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ArrayList<BpData> local = dm.getBPM(null, 1);
        assertEquals(1, local.size());
        assertEquals(Integer.valueOf(121), local.get(0).getSystolic());
    }
}
