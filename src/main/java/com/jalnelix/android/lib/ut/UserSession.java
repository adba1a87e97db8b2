/*
 * Keeps the signed-in user in memory, mirrors it to the UT_CONF preferences through UtConfigStore,
 * and reports logins and profile updates as Page_UT events. login and updateUser both go through
 * saveUser and differ only in the event id they commit. userInfoInvalid works as a guard next to
 * the in-memory object: once set, loadUser returns null without touching storage until a save
 * resets it. While the flag is unset and memory holds no user id, loadUser falls back to the
 * stored JSON and caches what it parses.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.bean.UserInfo;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.store.UtConfigStore;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 说明：管理用户信息。
 */
final class UserSession {

    private static volatile UserSession instance = null;
    /**
     * Application context, so the singleton does not keep an Activity alive.
     */
    final Context appContext;

    /**
     * 用户信息。
     */
    private UserInfo user = new UserInfo();
    /**
     * 指示用户信息是否已失效。
     */
    private AtomicBoolean userInfoInvalid = new AtomicBoolean();

    static UserSession getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession(context);
                }
            }
        }
        return instance;
    }

    private UserSession(Context context) {
        appContext = context.getApplicationContext();
    }

    void clearUser() {
        synchronized (user) {
            // The flag is set together with the wipe, so later loadUser calls return null instead
            // of reading preferences again.
            user.clear();
            userInfoInvalid.set(true);
            UtConfigStore.clearUser(appContext);
        }
    }

    void login(String userId, String phone) {
        saveUser(userId, phone);
        commitPageEvent(1006, userId, phone);
    }

    void updateUser(String userId, String phone) {
        saveUser(userId, phone);
        commitPageEvent(1007, userId, phone);
    }

    private void saveUser(String userId, String phone) {
        synchronized (user) {
            // A new object replaces the old one rather than changing it, so a UserInfo returned
            // earlier by loadUser keeps its old values.
            user = new UserInfo(userId, phone);
            userInfoInvalid.set(false);
            UtConfigStore.saveUser(appContext, user.toString());
        }
    }

    /**
     * 加载用户信息，优先从内存加载，内存不存在则尝试从sp中读取。
     * @return 用户信息，可能为null。
     */
    public UserInfo loadUser() {
        UserInfo userInfo = null;
        if (userInfoInvalid.get()) {
            return null;
        }

        // Memory wins whenever it holds a non-empty userId, for example right after login.
        if (!TextUtils.isEmpty(user.userId)) {
            return user;
        }

        // 尝试从sp中读取。
        String data = UtConfigStore.getUser(appContext);
        if (TextUtils.isEmpty(data)) {
            // Marking the user invalid here means an empty store is read only once; later calls
            // return null until saveUser runs.
            userInfoInvalid.set(true);
            return null;
        }

        userInfo = UserInfo.fromJson(data);
        // Unparsable JSON leaves the flag unchanged and returns null, so the next call reads
        // storage again.
        if (userInfo != null) {
            userInfoInvalid.set(false);
            user = userInfo;
        }

        return userInfo;
    }

    /**
     * 以页面事件格式提交用户事件。
     * @param eventId 事件ID。
     * @param userId 用户ID。
     * @param userPhone 用户手机号。
     */
    private void commitPageEvent(int eventId, String userId, String userPhone) {
        // The user id travels in the page field and the phone in the action field; "dep" adds the
        // current page sequence from PageTracker.
        UtEvent.Builder builder = new UtEvent.Builder().setEventId(eventId)
                .setCategory("Page_UT").setPage(userId).setAction(userPhone);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("dep", String.valueOf(PageTracker.getInstance().getPageSequence()));
        builder.setParams(params);
        WDUT.commitEvent(builder);
    }

}
