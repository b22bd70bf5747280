package com.garnolia.healthcare;

import static org.junit.Assert.assertTrue;

import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.utils.PrefManager;

import java.util.Calendar;
import java.util.function.Consumer;

/** Collects what ServerUtils hands to its callback, running the main looper where Retrofit delivers it. */
public class ServerReply implements ServerUtils.ServerCallback {
    public volatile ExtraResultBase result;
    public volatile Throwable failure;
    private volatile boolean done;

    public void onSuccess(ExtraResultBase r) { result = r; done = true; }
    public void onFailure(Throwable t) { failure = t; done = true; }

    public ServerReply await() throws Exception {
        assertTrue("no callback", MainLooper.until(1000, 10, () -> done));
        return this;
    }

    /** Calls the server as the app does and waits for its answer. */
    public static ExtraResultBase answer(Consumer<ServerUtils.ServerCallback> call) throws Exception {
        ServerReply reply = new ServerReply();
        call.accept(reply);
        return reply.await().result;
    }

    /** Joins an email account and keeps its token, as a sign-up that logs in does. */
    public static void joinAndKeepToken(String email, String pw, String name) throws Exception {
        PrefManager.saveUserToken(((ExtraResultBase.LoginExtraResult) answer(
                c -> ServerUtils.join(email, pw, AccountConstants.AccountType.EMAIL, name, c))).getToken());
    }

    /** Logs in an email account as the app does and gives the server's answer. */
    public static ExtraResultBase.LoginExtraResult login(String email, String pw) throws Exception {
        return (ExtraResultBase.LoginExtraResult) answer(c -> ServerUtils.login(email, pw, AccountConstants.AccountType.EMAIL, c));
    }

    /** Rows of the type the server holds updated after from (all with null). */
    public static int rows(Calendar from, Class<? extends DtoData> type) throws Exception {
        return ((ExtraResultBase.GetDtoExtraResult<?>) answer(c -> ServerUtils.getData(from, type, c))).getDtoList().size();
    }
}
