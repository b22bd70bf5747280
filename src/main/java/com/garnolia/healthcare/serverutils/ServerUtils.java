/*
 * Wraps the app's server calls. Each request method builds an IEncryptData payload, and
 * enqueueSendServer encrypts it and posts it as JSON through HttpBinService. The Retrofit callback
 * from generateServerCallback decrypts the EncryptedData reply into the ExtraResultBase subtype
 * named by a Gson TypeToken, then reports to the caller's ServerCallback. On a login-type result
 * it first stores the returned user index and updates the local user record. Most calls send the
 * session token from PrefManager; backup upload, restore and ota build their own calls, and
 * downloads go to one cache file through writeResponseBodyToDisk.
 */
package com.garnolia.healthcare.serverutils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnolia.healthcare.base.H2Application;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.serverutils.datastruct.recv.EncryptedData;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptCheckAccountExistsData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptCheckEmailExistsData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptCheckSnsAccountData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptDeleteDtoData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptFindEmailIdData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptGetDtoData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptGetLastUpdated;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptJoinData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptLeaveMem;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptLoginData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptPutDtoData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptResetEmailPwData;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptSendCertiNum;
import com.garnolia.healthcare.serverutils.datastruct.send.EncryptUserInfoData;
import com.garnolia.healthcare.serverutils.datastruct.send.IEncryptData;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * - 서버 API 관련 유틸리티 모음
 */

public class ServerUtils {
    private static final String TAG = ServerUtils.class.getSimpleName();

    /**
     * Receives the outcome of one request. onSuccess gets the subtype chosen by the request's
     * TypeToken. onFailure can receive a null throwable when the reply body is empty or cannot be
     * decrypted and parsed, so implementations must not dereference it blindly.
     */
    public interface ServerCallback {
        void onSuccess(ExtraResultBase result);
        void onFailure(Throwable throwable);
    }

    /**
     * Logs in again with the account and password stored in preferences under key_user_id and
     * key_user_pw. The account type comes from mapping the stored integer login type through
     * AccountType.getValue.
     */
    public static void login(ServerCallback callback) {
        int loginType = DataManager.getAndroidDataManager().getLoginType();

        login(PrefManager.getStringSettings("key_user_id"),
                PrefManager.getStringSettings("key_user_pw"),
                AccountConstants.AccountType.getValue(loginType),
                callback);
    }

    public static void login(String account, String pw, AccountConstants.AccountType accountType,
                             ServerCallback callback) {
        // The LoginExtraResult token matters beyond parsing: generateServerCallback recognises
        // that type and updates the stored user index and local user record before calling back.
        enqueueSendServer(callback, new EncryptLoginData(account, pw, accountType),
                new TypeToken<ExtraResultBase.LoginExtraResult>(){}.getType());
    }

    public static void join(String account, String pw, AccountConstants.AccountType accountType,
                            String name, ServerCallback callback){

        // Decodes the reply as LoginExtraResult like login, so a join reply that carries user info
        // also triggers the stored-index and local-user update.
        enqueueSendServer(callback, new EncryptJoinData(account, pw, accountType, name),
                new TypeToken<ExtraResultBase.LoginExtraResult>(){}.getType());

    }
    public static void LeaveMem(String email,  String pw, AccountConstants.AccountType accountType,
                                int ReasonType, Calendar reasonTxt, ServerCallback callback){
        enqueueSendServer(callback, new EncryptLeaveMem(email, pw, accountType,ReasonType,reasonTxt ),
                new TypeToken<ExtraResultBase.LeaveMemberExtraResult>(){}.getType());
    }

    /**
     * checkAccountExists and SendCertiNum both decode into EmailExistsExtraResult, so callers read
     * the same result fields for both.
     */
    public static void checkAccountExists(String name,  String email, Calendar birthDate,
                                          int sex, ServerCallback callback){
        enqueueSendServer(callback, new EncryptCheckAccountExistsData(name, email, birthDate, sex),
                new TypeToken<ExtraResultBase.EmailExistsExtraResult>(){}.getType());
    }

    public static void SendCertiNum(String name, String email, String CertiNum,
                                    ServerCallback callback){
        enqueueSendServer(callback, new EncryptSendCertiNum(name, email, CertiNum),
                new TypeToken<ExtraResultBase.EmailExistsExtraResult>(){}.getType());
    }

    public static void CheckEmailExists(String email, ServerCallback callback){

        // Decodes into CheckEmailExistsResult, a different type from the EmailExistsExtraResult
        // used by checkAccountExists.
        enqueueSendServer(callback, new EncryptCheckEmailExistsData(email), new TypeToken<ExtraResultBase.CheckEmailExistsResult>(){}.getType());
    }

    public static void checkSnsAccount(String account, String name,
                                       AccountConstants.AccountType accountType, ServerCallback callback) {
        enqueueSendServer(callback, new EncryptCheckSnsAccountData(account, name, accountType),
                new TypeToken<ExtraResultBase.CheckSnsAccountExtraResult>() {
                }.getType());
    }

    public static void findEmailId(String name,  Calendar birthDate,
                                          int sex, ServerCallback callback){
        // The payload constructor takes sex before birthDate, the reverse of this method's
        // parameter order.
        enqueueSendServer(callback, new EncryptFindEmailIdData(name, sex, birthDate),
                new TypeToken<ExtraResultBase.FndEmailExtraResult>(){}.getType());
    }

    public static void resetPw(String userId, String Passwd,
                               Calendar birthDate, int Gender,
                               String name, ArrayList<Double> deviceDataList, String accountTpe ,ServerCallback callback){
        // The payload constructor receives the password, then Gender before birthDate, then name,
        // the device list and the account type string.
        enqueueSendServer(callback, new EncryptResetEmailPwData(userId,Passwd, Gender, birthDate, name, deviceDataList, accountTpe),
                new TypeToken<ExtraResultBase.ResetPwExtraResult>(){}.getType());
    }

    /**
     * Used here only by sendUserInfoFromInternalDB. The reply is decoded with the same
     * PutDtoExtraResult type as putData.
     */
    private static void sendUserInfo(UserInfo userInfo, ServerCallback callback) {
        enqueueSendServer(callback, new EncryptUserInfoData(userInfo),
                new TypeToken<ExtraResultBase.PutDtoExtraResult>(){}.getType());
    }

    /**
     * Fire-and-forget upload of one item: null is passed as the callback, so
     * generateServerCallback skips every caller notification and the result appears only in the
     * log.
     */
    public static void putData(DtoData item) {
        // String.valueOf on the boxed Long gives the decimal token text, or "null" if no token is
        // stored.
        String tok = String.valueOf(PrefManager.<Long>getUserToken());
        EncryptPutDtoData encryptData = new EncryptPutDtoData<>(tok,item);
        Log.d(TAG,"token "+tok);
        Log.d(TAG,"item "+item);
        enqueueSendServer( null, encryptData,
                new TypeToken<ExtraResultBase.PutDtoExtraResult>(){}.getType());
    }

    /**
     * Same payload type as the single-item putData, but carries the whole list in one request and
     * reports through the given callback.
     */
    public static void putData(ArrayList<? extends DtoData> items, ServerCallback callback) {
        String tok = String.valueOf(PrefManager.<Long>getUserToken());
        EncryptPutDtoData encryptData = new EncryptPutDtoData<>(tok,items);
        Log.d(TAG,"token "+tok);
        Log.d(TAG,"item "+items);
        enqueueSendServer(callback, encryptData,
                new TypeToken<ExtraResultBase.PutDtoExtraResult>(){}.getType());
    }



    /**
     * Asks the server for records of dtoClass for the selected date. The token and class travel
     * inside the encrypted payload, and the reply is parsed as GetDtoExtraResult.
     */
    public static <D extends DtoData> void getData(Calendar selectedRdDate, Class<D> dtoClass, ServerCallback callback) {

        String tok = String.valueOf(PrefManager.<Long>getUserToken());

        enqueueSendServer(callback, new EncryptGetDtoData<D>(tok, selectedRdDate, dtoClass),
           new TypeToken<ExtraResultBase.GetDtoExtraResult<D>>(){}.getType()
        );
    }


    /**
     * Range variant of getData. selectedLsDate is the start and selectedRdDate is the end, and
     * both are sent as text rather than as Calendar objects.
     */
    public static <D extends DtoData> void getLsData(Calendar selectedRdDate, Calendar selectedLsDate,
                                                     Class<D> dtoClass, ServerCallback callback){
        /**
         * 날짜를 서버로 보내주기 위한 작업 시작
         * 캘린더값을 String으로 변환해서 전송
         */
        String tok = String.valueOf(PrefManager.<Long>getUserToken());
        String startDate ="";
        String endDate = "";

        // Formats in the device's default time zone with 24-hour hours, so the server sees local
        // wall-clock time to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startDate = sdf.format(selectedLsDate.getTime());

        endDate = " "+ sdf.format(selectedRdDate.getTime());
        Log.i(TAG,"Server GetData Start date: "+ startDate + "function name: "+ dtoClass.getName());
        Log.i(TAG,"Server GetData End date: "+ endDate + "function name: "+ dtoClass.getName());

        enqueueSendServer(callback, new EncryptGetDtoData<D>(tok, startDate, endDate, dtoClass),
                new TypeToken<ExtraResultBase.GetDtoExtraResult<D>>(){}.getType()
        );

    }

    /**
     * Asks for the last-updated information of one DTO class. The reply type is not generic,
     * unlike getData.
     */
    public static <D extends DtoData> void getLastUpdated(Class<D> dtoClass, ServerCallback callback) {

        String tok = String.valueOf(PrefManager.<Long>getUserToken());

        enqueueSendServer(callback,
          new EncryptGetLastUpdated(tok, dtoClass),
          new TypeToken<ExtraResultBase.GetLastUpdatedExtraResult>() {}.getType()
        );
    }

    /**
     * Sends the token and the item to delete in one encrypted payload. The reply is decoded as
     * DeleteDataResult.
     */
    public static <D extends DtoData> void DelData( DtoData data, ServerCallback callback) {

        String tok = String.valueOf(PrefManager.<Long>getUserToken());

        EncryptDeleteDtoData encryptData = new EncryptDeleteDtoData<>(tok,data);

        enqueueSendServer(callback,
                encryptData,
                new TypeToken<ExtraResultBase.DeleteDataResult>() {}.getType()
        );
    }

    /**
     * Pushes the locally stored user record to the server. It returns quietly when the local
     * database has no user, and a SqliteBaseException is only printed, so callers get no signal in
     * either case.
     */
    public static void sendUserInfoFromInternalDB() {
        ServerCallback o = new ServerCallback() {
            @Override
            public void onSuccess(ExtraResultBase result) {
                Log.d(TAG, "onSuccess sendUserInfo : " + result);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed send triggers the app's network check with the preferences context in
                // addition to logging.
                Utils.CheckNetwork(PrefManager.getContext());
                Log.d(TAG, "onFailure sendUserInfo", t);
            }
        };
        try {
            UserInfo selectedUserInfo = DataManager.getAndroidDataManager().getUserInfo();
            if (selectedUserInfo == null) {
                Log.w(TAG, "sendUserInfo there is no user info");
                return;
            }
            // Overwrites the record's user id with the index saved in preferences, or 0 when none
            // is saved, so the server gets the logged-in index rather than the database value.
            selectedUserInfo.setUserId(PrefManager.getSettings("key_user_index", 0));
            sendUserInfo(selectedUserInfo, o);
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a backup file as a multipart request. The file goes in a part named "file", alongside
     * text parts for the stored account id, the account type name and the token. The response is
     * only logged, so the caller cannot learn whether the upload worked.
     */
    public static void uploadFile(Context context, File file) {
        HttpBinService service = HttpApi.ServiceGenerator.createService(HttpBinService.class);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // A token must be stored: the boxed value is unboxed into a primitive long here.
        long tok = PrefManager.<Long>getUserToken();

        AccountConstants.AccountType accountType =
                AccountConstants.AccountType.getValue(DataManager.getAndroidDataManager().getLoginType());
        String userAccount = PrefManager.<String>getStringSettings("key_user_id");

        // add another part within the multipart request
        RequestBody fullName =
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(tok));

        // Part order matches the backup method's parameters: file, account id, account type,
        // token.
        Call<ResponseBody> call = service.backup(body,
                RequestBody.create(MediaType.parse("multipart/form-data"), userAccount),
                RequestBody.create(MediaType.parse("multipart/form-data"), accountType.toString()),
                fullName);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("Upload", "success");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Upload error:", t.getMessage());
            }
        });
    }

    /**
     * Uses the same multipart layout as uploadFile against the restore endpoint and expects the
     * restored file as the response body. A successful download is handed back as a
     * RestoreExtraResult holding the temporary file. Any HTTP error or write failure is reported
     * as a "no files" failure.
     */
    public static void restore(Long bcId, File file, ServerCallback serverCallback) {
        HttpBinService service = HttpApi.ServiceGenerator.createService(HttpBinService.class);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        long tok = PrefManager.<Long>getUserToken();

        AccountConstants.AccountType accountType =
                AccountConstants.AccountType.getValue(DataManager.getAndroidDataManager().getLoginType());
        String userAccount = PrefManager.<String>getStringSettings("key_user_id");

        // add another part within the multipart request
        RequestBody fullName =
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(tok));

        Call<ResponseBody> call = service.restore(body,
                RequestBody.create(MediaType.parse("multipart/form-data"), userAccount),
                RequestBody.create(MediaType.parse("multipart/form-data"), accountType.toString()),
                fullName);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    File restoredFile = null;
                    try {
                        // writeResponseBodyToDisk returns null on I/O errors. An
                        // IllegalStateException is also caught, leaving restoredFile null so the
                        // failure branch below runs.
                        restoredFile = writeResponseBodyToDisk(response.body());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    if (restoredFile == null) {
                        serverCallback.onFailure(new Throwable("no files"));
                        return;
                    }
                    ExtraResultBase.RestoreExtraResult extraResult = new ExtraResultBase.RestoreExtraResult();
                    extraResult.setState(ExtraResultBase.RESULTCODE.SUCCESS);
                    // The log field is set to the state's string form, so it mirrors SUCCESS
                    // rather than server text.
                    extraResult.setLog(extraResult.getState() + "");
                    extraResult.setRestoreTempFile(restoredFile);
                    serverCallback.onSuccess(extraResult);
                } else {
                    serverCallback.onFailure(new Throwable("no files"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                serverCallback.onFailure(t);
            }
        });
    }

    /**
     * Requests a firmware package using only the token. The reply is handled like restore: the
     * body is written to the shared cache file and wrapped in a RestoreExtraResult. The
     * non-success message here also carries the HTTP reason phrase.
     */
    public static void ota(ServerCallback serverCallback) {
        HttpBinService service = HttpApi.ServiceGenerator.createService(HttpBinService.class);

        long tok = PrefManager.<Long>getUserToken();

        Call<ResponseBody> call = service.ota(String.valueOf(tok));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    File restoredFile = null;
                    try {
                        restoredFile = writeResponseBodyToDisk(response.body());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    if (restoredFile == null) {
                        serverCallback.onFailure(new Throwable("no files"));
                        return;
                    }
                    ExtraResultBase.RestoreExtraResult extraResult = new ExtraResultBase.RestoreExtraResult();
                    extraResult.setState(ExtraResultBase.RESULTCODE.SUCCESS);
                    extraResult.setLog(extraResult.getState() + "");
                    extraResult.setRestoreTempFile(restoredFile);
                    serverCallback.onSuccess(extraResult);
                } else {
                    serverCallback.onFailure(new Throwable("no files " + response.message()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                serverCallback.onFailure(t);
            }
        });
    }

    /**
     * Common path for every encrypted JSON request. It creates the service, encrypts the payload
     * to a string, logs it and queues the POST. The outcome flows through generateServerCallback,
     * and a null serverCallback is allowed.
     */
    private static void enqueueSendServer(final ServerCallback serverCallback,
                                          IEncryptData data,
                                          Type responseType) {
        HttpBinService service = HttpApi.ServiceGenerator.createService(HttpBinService.class);
        String body = data.encrypt();


        Log.d(TAG, "enqueueSendServer : " + body);

        Call<EncryptedData> call = service.postWithJson(body);
        call.enqueue(generateServerCallback(serverCallback, responseType));

    }

    /**
     * Builds the Retrofit callback that turns an encrypted reply into a typed result. Failures
     * come in four ways: non-2xx status, empty body, decrypt or parse failure, and transport
     * error. Only the transport error carries the original throwable; the empty-body and parse
     * cases pass null.
     */
    @NonNull
    private static Callback<EncryptedData> generateServerCallback(final ServerCallback serverCallback, final Type typeClz) {

        return new Callback<EncryptedData>() {
            @Override
            public void onResponse(Call<EncryptedData> call, Response<EncryptedData> response) {
                Log.d(TAG, "onResponse status code : " + response.code()); // 200, 400, etc

                if (!response.isSuccessful()) {
                    try {
                        Log.d(TAG, "onResponse message : " + response.message());
                        // Reading the error body only feeds the log. An IOException while reading
                        // it is swallowed, so the caller still gets the generic failure below.
                        String errorLog = response
                                .errorBody()
                                .string();
                        Log.d(TAG, "onResponse error body : " + errorLog);
                    } catch (IOException e) {
                    }
                    if (serverCallback != null) {
                        serverCallback.onFailure(new Throwable("Server has no respond"));
                    }
                    return;
                }

                EncryptedData decodedResponse = response.body();

                // A 2xx reply with no body is reported as onFailure(null).
                if (decodedResponse == null) {
                    if (serverCallback != null) {
                        serverCallback.onFailure(null);
                    }
                    return;
                }

                ExtraResultBase extraResult = null;
                try {
                    // Decrypts the envelope and deserialises it into the type captured by the
                    // request's TypeToken. Any exception is printed and leaves extraResult null,
                    // which the check below turns into onFailure(null).
                    extraResult = decodedResponse
                            .decrypted()
                            .getExtraResultObj(typeClz);
                    Log.d(TAG, "onResponse : - result : " + extraResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (extraResult == null) {
                    if (serverCallback != null) {
                        serverCallback.onFailure(null);
                    }
                    return;
                }
                Log.d(TAG, "onResponse : response.message() : " + response.message());
                Log.d(TAG, "onResponse : response.raw() : " + response.raw());
                Log.d(TAG, "onResponse : - decodedResponse : " + decodedResponse);

                // Only replies parsed as LoginExtraResult get this side effect, which here means
                // login and join. Other request types go straight to onSuccess.
                if (extraResult instanceof ExtraResultBase.LoginExtraResult) {
                    UserInfo userInfo = ((ExtraResultBase.LoginExtraResult) extraResult).getUserInfo();
                    if (userInfo != null) {
                        Log.i(TAG,"Server get userinfo: "+userInfo);

                        try{
                            // Rewrites the stored login index only when it differs from the
                            // server's. A NullPointerException, for example when no index is
                            // stored yet, is caught and printed, so the index is then left unset.
                            if(!PrefManager.getLoginUserIndex().equals(userInfo.getUserId())) {
                                PrefManager.setLoginUserIdx(userInfo.getUserId());
                            }
                        } catch(NullPointerException e){
                            e.printStackTrace();
                        }

                        // The local user row is updated with the server's record and its idx. Any
                        // exception is printed and does not stop onSuccess, so the caller cannot
                        // tell whether the local update happened.
                        Integer idx = userInfo.getIdx();
                        try {
                            DataManager.getAndroidDataManager().updateUser(userInfo, idx);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (serverCallback != null) {
                    serverCallback.onSuccess(extraResult);
                }
            }

            // Transport-level failure, such as no connection or a timeout. The app's network check
            // runs before the original throwable is forwarded.
            @Override
            public void onFailure(Call<EncryptedData> call, Throwable t) {
                Log.d(TAG, "onFailure", t);
                Utils.CheckNetwork(PrefManager.getContext());
                if (serverCallback != null) {
                    serverCallback.onFailure(t);
                }
            }
        };
    }

    /**
     * Streams a download into a fixed-name file in the app cache directory and returns it, or null
     * on any IOException. Restore and ota both write here, so each download replaces the previous
     * file.
     */
    public static File writeResponseBodyToDisk(ResponseBody body) {


        try {
            File backupFile = new File(H2Application.getInstance().getCacheDir()
                    , "dfu_app_s132_sdk_1_TEST.ZIP");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4 KB chunks. For a 10000-byte body where every read fills the buffer,
                // reads return 4096, 4096 and 1808, and the log shows 4096, 8192 and 10000 of
                // 10000.
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server sends no length. The old file is then not
                // deleted, but FileOutputStream still truncates it when opening.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                if (fileSize > 0 && backupFile.exists()) {
                    backupFile.delete();
                }

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(backupFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // The finally block closes both streams before this return takes effect. If
                // closing throws, the outer catch returns null even though the data was fully
                // written.
                return backupFile;
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }
}
