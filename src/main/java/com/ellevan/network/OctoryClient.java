/*
 * Configures the shared DrupalManager and its OAuth2 token manager once, when the eager singleton
 * is built. It logs a user in by trading a username and password for a token, fetching the
 * profile, and storing both in an Android account. It also sends analytics events: logObject,
 * logEventObject and logFragmentEvent turn an event into JSON and post it to the main looper.
 * There, sendEventIfDue adds device, token, user, version, SDK, locale and time-zone fields and
 * fires an asynchronous GET. initialize, or getInstance(Context), should run first, because
 * appContext feeds the account manager, the device id, the version code and the main handler.
 */
package com.ellevan.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.activeandroid.model.Setting;
import com.facebook.Session;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.ellevan.app.OctoryThreadPoolExecutor;
import com.ellevan.model.ActivityInfo;
import com.ellevan.model.BannerInfo;
import com.ellevan.model.EventInfo;
import com.ellevan.model.Profile;
import com.ellevan.model.SearchInfo;
import com.ellevan.model.ShareInfo;
import com.ellevan.util.Encoder8;
import com.ellevan.util.Log8;

import drupalfit.DrupalManager;
import drupalfit.DrupalOAuth2;
import drupalfit.DrupalOAuth2Manager;
import drupalfit.DrupalService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OctoryClient {
    public static final String keyPrefix = Encoder8.decode("H0M0PzIpIzw5RT407");
    AccountManager accountManager;
    public static Context appContext;
    private static Integer versionCode;
    public static final String logUrlPrefix = Encoder8.decode("ODQ0MDNqf38X");
    public static final String apiUrlPrefix = Encoder8.decode("ODQ0MGp/fwr");
    public static final String urlSuffix = Encoder8.decode("fwY");
    public static final String baseUrl = Encoder8.decode("ODQ0MDNqf39BMDl+aDQ/Mil+Qz89fwQ");
    public static final String dispatchUrl = baseUrl + Encoder8.decode("OT5ERSh+MDgwfzcyOTRFo");
    public static final String clientInfoUrl = baseUrl + Encoder8.decode("OT5ERSh+MDgwf0JBPj5FMgi");
    public static final String drupalBaseUrl = Encoder8.decode("ODQ0MDNqf388P0c5Pn5oND8yKX5DPz1/G");
    public static final String pathSegment = Encoder8.decode("PD9HOT5+aDQ/Mil+Qz89Wg8");
    public static final String apiUrl = apiUrlPrefix + pathSegment + urlSuffix;
    public static final String servicePath = Encoder8.decode("QTA5Wg5");
    public static final String drupalEndpointPath = Encoder8.decode("QTA5A");
    public static final String logPath = Encoder8.decode("PD9Hfmg0PzIpfkM/PQQ");
    public static final String logUrl = logUrlPrefix + logPath + urlSuffix;
    public static final String analyticsUrl = logUrl + Encoder8.decode("PDA1Mzh/PD9HMzRBMzh/N");
    public static final String eventKey = Encoder8.decode("NCkwRQL");
    public static final String deviceIdKey = Encoder8.decode("QT5EMj85RA85RA5");
    public static final String userIdKey = Encoder8.decode("RkFDRUI/PzsPOUQD");
    public static final String versionKey = Encoder8.decode("NkUyMzk/Pg9DP0RFA");
    public static final String sdkKey = Encoder8.decode("M0Q7FkUyMzk/Pg2");
    /**
     * Minimum milliseconds between two sends of one event name. Every listed class name, and each
     * name passed through logEventWithParams, maps to 0. Names with no entry fall back to one day
     * in sendEventIfDue.
     */
    private static final Map<String, Long> intervalsByEvent = new HashMap<>();
    /**
     * Created at class load, so the constructor's DrupalManager setup runs exactly once.
     */
    private static OctoryClient instance = new OctoryClient();
    public static final String tokenKey = Encoder8.decode("QUNDRTMzDzQ/O0U+5");
    private static String androidId;
    /**
     * In-memory last send time per event name, consulted before the persisted Setting value;
     * getLastSentCache creates it lazily.
     */
    private static Map<String, Date> lastSentCache;
    /**
     * Handler on the main looper. initialize resets it to null so that postEventOnMain rebuilds it
     * from the current appContext.
     */
    private static Handler mainHandler;

    static {
        intervalsByEvent.put(ActivityInfo.class.getSimpleName(), 0L);
        intervalsByEvent.put(ShareInfo.class.getSimpleName(), 0L);
        intervalsByEvent.put(SearchInfo.class.getSimpleName(), 0L);
        intervalsByEvent.put(BannerInfo.class.getSimpleName(), 0L);
        intervalsByEvent.put(EventInfo.class.getSimpleName(), 0L);
    }

    /**
     * Points the shared DrupalManager at the service endpoint and at its OAuth2 endpoint, so that
     * login can later call getOAuth2Manager and getProfile on it.
     */
    private OctoryClient() {
        DrupalManager.get()
                .setEndpoint(drupalBaseUrl + drupalEndpointPath)
                .setOAuth2Manager(new DrupalOAuth2Manager.Builder()
                        .setEndpoint(drupalBaseUrl + "oauth2")
                        .setClientId("CLIENT_ID")
                        .setClientSecret("CLIENT_SECRET")
                        .build())
                .build();
    }

    /**
     * Runs two chained asynchronous steps: request an OAuth2 token, then fetch the user profile
     * with it. On success it adds an account named after the user's mail and stores the token as
     * that account's auth token. callback then receives a Sign holding the user and an Intent with
     * the account name, type and token. A failure at either step goes straight to
     * callback.failure.
     */
    public final void login(Context context, String username, String password, final Callback<Sign> callback) {
        Log8.debug(context);
        Log8.debug(username);

        DrupalManager.get().getOAuth2Manager().requestToken(context, username, password, new Callback<DrupalOAuth2.Credential>() {
            @Override
            public final void success(final DrupalOAuth2.Credential credential, Response response) {
                DrupalManager.get().getProfile(credential.access_token, new Callback<DrupalService.User>() {
                    @Override
                    public void success(DrupalService.User user, Response response) {
                        Log8.debug(user.mail);
                        String userId = user.mail;
                        Log8.debug(userId);
                        final Account account = new Account(userId, "com.infstory");
                        Log8.debug(account);
                        // no password is kept for the account
                        if (TextUtils.isEmpty(null)) {
                            // Adds the account with no password. getAccountManager returns null
                            // until initialize has set appContext, so initialize must have run
                            // before login succeeds.
                            getAccountManager().addAccountExplicitly(account, null, null);
                        } else {
                            accountManager.setPassword(account, null);
                        }
                        // The auth token type is the same string as the account type, and the
                        // Intent below repeats both.
                        getAccountManager().setAuthToken(account, "com.infstory", credential.access_token);

                        Intent intent = new Intent();
                        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userId);
                        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.infstory");
                        intent.putExtra(AccountManager.KEY_AUTHTOKEN, credential.access_token);
                        Sign sign = new Sign();
                        sign.user = user;
                        sign.intent = intent;
                        callback.success(sign, response);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                        Log8.error(error);
                    }
                });
            }

            @Override
            public final void failure(RetrofitError error) {
                callback.failure(error);
                Log8.error(error);
            }
        });
    }

    /**
     * Builds the AccountManager lazily from appContext and caches it on the instance. It returns
     * null while appContext is unset.
     */
    final AccountManager getAccountManager() {
        Log8.debug(appContext);
        if (appContext == null) return null;
        if (accountManager == null) {
            accountManager = AccountManager.get(appContext);
        }
        Log8.debug(accountManager);
        return accountManager;
    }

    /**
     * Does nothing unless a session is open. The request path is used twice: appended to the base
     * URL, and as a query parameter value. The token is then added and the GET runs on the shared
     * thread pool.
     */
    public static void sendFacebookRequest() {
        if (!TextUtils.isEmpty(FacebookHelper.getAccessToken())) {
            final String requestPath =
                    Encoder8.decode("RkI/QTU0OH9DPz4+RUM0Z");
            final String url = drupalBaseUrl + requestPath;
            final String requestUrl = HttpRequest.append
                    (url, Encoder8.decode("REUzNDk+QTQ5Pz4W"), requestPath);
            new AsyncHttpRequest<String, String>().executeOnExecutor(OctoryThreadPoolExecutor.getInstance(),
                    HttpHelper.appendAccessToken(requestUrl));
        }
    }

    /**
     * Reports the Facebook id, app version code and device id as query parameters on the
     * client-info URL, with the token added first when a session is open. The caller supplies the
     * request object, so the caller decides how the response is handled.
     */
    public static void sendClientInfo(AsyncHttpRequest<String, String> request) {
        String url = HttpHelper.appendAccessToken(clientInfoUrl);
        String requestUrl = HttpRequest.append(url, userIdKey,
                FacebookHelper.getFacebookId(), versionKey,
                getVersionCode(), deviceIdKey, getAndroidId()
        );
        request.executeOnExecutor(OctoryThreadPoolExecutor.getInstance(), requestUrl);
    }

    public static void initialize(Context context) {
        // Keeps only the application context, so a passed Activity is not retained. The same
        // context is handed to DrupalManager.
        appContext = context.getApplicationContext();
        DrupalManager.get().setContext(appContext);
        mainHandler = null;
    }

    /**
     * Re-runs initialize on every call, which also discards the cached main handler.
     */
    public static OctoryClient getInstance(Context context) {
        initialize(context);
        return instance;
    }

    public static OctoryClient getInstance() {
        return instance;
    }

    /**
     * Queues the bundle on HttpConnect's handler as message code 3, carrying the dispatch URL with
     * the token appended. Nothing is queued if that URL comes out null or empty.
     */
    public static void dispatchBundle(Bundle bundle) {
        HttpConnect httpConnect = new HttpConnect(HttpHelper.appendAccessToken(dispatchUrl));
        HttpConnect.initHandler();
        String url = httpConnect.url;
        if (url == null || url.isEmpty()) return;
        Message msg = new Message();
        msg.what = 3;
        msg.setData(bundle);
        msg.obj = new HttpConnect.HttpMsg(url);
        HttpConnect.handler.sendMessage(msg);
    }

    private static Map<String, Date> getLastSentCache() {
        if (lastSentCache == null) {
            lastSentCache = new HashMap<>();
        }
        return lastSentCache;
    }

    /**
     * Builds the persistent Setting key for an event's last send date: the key prefix, the event
     * name and a fixed suffix, joined by underscores.
     */
    private static String dateKey(String eventName) {
        String suffix = Encoder8.decode("NDk9RTM0QT0wm");
        return keyPrefix + "_" + eventName + "_" + suffix;
    }

    /**
     * Builds the key for the token that was active at the last send. It differs from dateKey only
     * in its suffix.
     */
    private static String lastSentKey(String eventName) {
        String suffix = Encoder8.decode("ND87RT4k");
        return keyPrefix + "_" + eventName + "_" + suffix;
    }

    /**
     * Builds the event name from the activity and fragment simple names, joined by an underscore:
     * MainActivity and PlaceFragment give MainActivity_PlaceFragment. object is read as
     * alternating keys and values.
     */
    public static void logFragmentEvent(Activity activity, Fragment fragment, Object... object) {
        String className = activity.getClass().getSimpleName();
        String fragmentClassName = fragment.getClass().getSimpleName();
        String eventName = className + "_" + fragmentClassName;
        logEventWithParams(eventName, object);
    }

    private static void logEventWithParams(String eventName, Object[] object) {
        JSONObject argJson = new JSONObject();
        // Steps through key/value pairs. For ("id", 5, 7, "x", "tag") only id:5 is kept: 7 is
        // skipped because it is not a String key, and "tag" is dropped because it has no value
        // after it.
        for (int i = 0; i + 1 < object.length; i += 2) {
            if (!(object[i] instanceof String)) continue;
            try {
                argJson.put((String) object[i], object[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // name of the method that logged the event
            StackTraceElement elem = Thread.currentThread().getStackTrace()[4];
            argJson.put(Encoder8.decode("PUU0OD9EHkE9RQk"), elem.getMethodName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A zero interval makes this name due again as soon as any time has passed since its last
        // send.
        intervalsByEvent.put(eventName, 0L);
        postEventOnMain(eventName, argJson.toString());
    }

    /**
     * Events posted here run their due check, cache access and Setting writes on the main thread,
     * not on the caller's thread.
     */
    private static void postEventOnMain(final String eventName, final String json) {
        if (mainHandler == null && appContext != null) {
            mainHandler = new Handler(appContext.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendEventIfDue(eventName, json);
            }
        });
    }

    /**
     * If serialization fails, nothing is posted. The NullPointerException catch covers posting
     * before initialize has set appContext.
     */
    public static void logEventObject(String eventName, Object object) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = null;
            try {
                json = mapper.writeValueAsString(object);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                return;
            }
            postEventOnMain(eventName, json);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the object's simple class name as the event name, which is the form the
     * intervalsByEvent entries are keyed by.
     */
    public static void logObject(Object object) {
        String eventName = object.getClass().getSimpleName();
        logEventObject(eventName, object);
    }

    /**
     * Sends when no send is recorded, when the interval since the last send has passed, or when
     * the current token differs from the one stored at the last send. Example: with the one-day
     * default, a call five hours after a send is skipped if the token is the same, and goes out if
     * the token changed in between.
     */
    public static void sendEventIfDue(String eventName, String json) {
        String key = dateKey(eventName);
        Date lastSentDate = getLastSentCache().get(eventName);
        if (lastSentDate == null) {
            // After a restart the in-memory cache is empty, so the persisted date is used instead.
            lastSentDate = Setting.getDate(key, null);
        }
        boolean ok;
        boolean send;
        if (lastSentDate == null) {
            ok = true;
        } else {
            Long interval = intervalsByEvent.get(eventName);
            if (interval == null) {
                // Events with no entry are limited to one send a day unless the token changes.
                interval = DateUtils.DAY_IN_MILLIS;
            }
            // With interval 0 and a last send at time t, the due date is t itself, so any later
            // call counts as due.
            Date dueDate = new Date(lastSentDate.getTime() + interval);
            ok = new Date().after(dueDate);
        }
        // within the interval the event is only sent again when the access token changed
        if (!ok) {
            // A token never stored reads as null, which always allows a send. No active token
            // compares as the "" it is stored as.
            String lastSentToken = Setting.get(lastSentKey(eventName), (String) null);
            String activeToken = FacebookHelper.getAccessToken();
            if(lastSentToken==null ? true : !lastSentToken.equals(activeToken == null ? "" : activeToken)) {
                send = true;
            }else{
                send = false;
            }
        }else {
            send = true;
        }
        if (!send) return;
        JSONObject object;
        try {
            // Parses the event JSON and adds the context fields on top. A JSONException drops the
            // event without recording a send.
            object = new JSONObject(json);
            object.put(eventKey, eventName);
            object.put(deviceIdKey, getAndroidId());
            String accessToken = FacebookHelper.getAccessToken();
            object.put(tokenKey, accessToken);
            object.put(userIdKey, FacebookHelper.getFacebookId());
            object.put(versionKey, getVersionCode());
            object.put(sdkKey, Build.VERSION.SDK_INT);
            object.put(Encoder8.decode("PD9DQTxF9"), Locale.getDefault());
            String name = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            object.put(Encoder8.decode("NDk9RSo/PkU1"), name);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String url;
        try {
            // URL-encodes the whole JSON and appends it directly to analyticsUrl, so the event
            // travels inside the GET URL.
            String encoded = URLEncoder.encode(object.toString(), "utf-8");
            url = analyticsUrl + encoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            new AsyncHttpRequest<String, String>().executeOnExecutor(OctoryThreadPoolExecutor.getInstance(), url);
        }
        // The send is recorded once the request is queued, not when it completes, so a request
        // that fails still starts a new interval. A missing token is stored as "".
        getLastSentCache().put(eventName, new Date());
        Date now = new Date();
        Setting.set(dateKey(eventName), now);
        String accessToken = FacebookHelper.getAccessToken();
        Setting.set(lastSentKey(eventName), accessToken == null ? "" : accessToken);
    }

    /**
     * Reads the device id once and caches it. Returns null before initialize.
     */
    private static String getAndroidId() {
        if (appContext == null) return null;
        if (androidId == null) {
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Reads versionCode from the app's own PackageInfo once. A failed lookup returns null without
     * caching, so the next call tries again.
     */
    private static Integer getVersionCode() {
        if (appContext == null) return null;
        if (versionCode == null) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return versionCode;
    }

    /**
     * Result of a successful login: the user's profile, plus an Intent carrying the account name,
     * account type and auth token extras.
     */
    public static class Sign {
        public DrupalService.User user;
        public Intent intent;
    }

    public static class FacebookHelper {
        /**
         * Returns the token of the active Facebook session, or null when there is no session or it
         * is not open.
         */
        public static String getAccessToken() {
            Session session = Session.getActiveSession();
            return session != null && session.isOpened() ?
                    session.getAccessToken() : null;
        }
        /**
         * Reads the profile only while a session is open. The id is null otherwise, or when
         * Profile.get returns null.
         */
        public static String getFacebookId() {
            Profile profile = null;
            if (getAccessToken() != null) {
                profile = Profile.get();
            }
            return profile != null ? profile.getFacebookId() : null;
        }
    }

    public static class HttpHelper {
        /**
         * Adds the token under tokenKey when a session is open, and returns url unchanged
         * otherwise.
         */
        public static String appendAccessToken(String url) {
            String accessToken = FacebookHelper.getAccessToken();
            if (accessToken != null) {
                return HttpRequest.append(url, tokenKey, accessToken);
            } else return url;
        }
    }
}
