/*
 * Tracks which screen is in front and reports page views, in-page actions and session boundaries.
 * LifecycleManager routes activity and fragment states here, and views come in through
 * onViewResume and onViewPause. A resume builds a new EventRecord for the current page with its
 * start time, its sequence number in the session and a name. A later pause clones that record,
 * adds parameters, reports it with the time spent and stores its name in lastSpm. Start and stop
 * count started activities; when none are left or the screen is off, the exit time is saved and
 * buffered events are flushed, and a start after a gap longer than the reset duration ends the
 * session and begins a new one. Page, action and session-end reports go through ErrorReporter,
 * whose callback hands the record to EventCacheManager.
 */
package com.jalnelix.android.lib.ut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.lifecycle.app.LifecycleManager;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.app.SPMFragment;
import com.jalnelix.android.lib.lifecycle.callback.LifecycleCallback;
import com.jalnelix.android.lib.ut.bean.ParamRecord;
import com.jalnelix.android.lib.ut.bean.EventRecord;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.store.Callback;
import com.jalnelix.android.lib.ut.store.UtConfigStore;
import com.jalnelix.android.lib.ut.util.AppContext;
import com.jalnelix.android.lib.ut.util.ErrorReporter;
import com.jalnelix.android.lib.ut.util.NetworkUtil;
import com.jalnelix.android.lib.ut.util.UrlQueryParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

final class PageTracker implements LifecycleCallback {

    /**
     * 页面统计系统是单例，所以，这里也体现了单例模式
     */

    private static volatile PageTracker instance = null;

    /**
     * Records of activities and fragments still alive; a resumed page that matches an entry takes
     * over its params, and the destroy handlers remove entries matched by key.
     */
    private final LinkedList<EventRecord> pageStack = new LinkedList<>();
    /**
     * Name of the last action passed to recordEvent; it is sent as the preceding step with the
     * next action or page report.
     */
    private String previousPage;
    /**
     * Page most recently resumed; null until the first resume, so recordEvent and the pause
     * handlers do nothing before then.
     */
    private EventRecord currentPage;
    /**
     * Holds the session start time and id; initSessionInfo overwrites its fields when a session
     * starts, and reportSessionEnd sends its old values first.
     */
    private ParamRecord sessionInfo;
    // 页面序列号
    private AtomicInteger pageSequence = new AtomicInteger();
    // 页面统计的store内容是否有尚未上传的数据
    private boolean needsUpload;
    /**
     * Name of the last page reported by flushPage; it is "" at a session start, which makes
     * onActivityStart report app entry, and a match with the current page skips a second report of
     * that page.
     */
    public String lastSpm = "";
    /**
     * 已启动的Activity数目
     */
    private int resumedCount = 0;
    // 页面切换监听器
    private final ArrayList<PageSwitchListener> listeners = new ArrayList<>();

    static PageTracker getInstance() {
        if (instance == null) {
            synchronized (PageTracker.class) {
                if (instance == null) {
                    instance = new PageTracker();
                }
            }
        }
        return instance;
    }

    private PageTracker() {

    }

    /**
     * Params land in the current page record and go out when that page is paused; with no current
     * page they are dropped.
     */
    void addCurrentPageParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        mergeParams(params, currentPage);
    }

    /**
     * Creates the params map on first use; putAll lets later values replace earlier ones under the
     * same key.
     */
    private void mergeParams(Map<String, String> params, EventRecord record) {
        if (params == null || params.isEmpty() || record == null) {
            return;
        }
        if (record.params == null) {
            record.params = new HashMap<>();
        }
        record.params.putAll(params);
    }

    /**
     * 统计一个事件
     *
     * @param eventName 事件名称
     * @param params    事件参数
     */
    public void recordEvent(String eventName, Map<String, String> params) {
        if (currentPage == null) {
            return;
        }
        final String sessionId = getCurrentSessionId();
        Callback<ParamRecord> listener = new Callback<ParamRecord>() {
            @Override
            public void onResult(ParamRecord record) {
                if (record == null) {
                    return;
                }
                EventCacheManager.getInstance(AppContext.getApplication()).collect(record);
            }
        };
        // The action is reported against the current page's name, sequence number and params,
        // together with the previous action name and the last reported page.
        final String page = currentPage.remark;
        final Context context = AppContext.getApplication();
        ErrorReporter.reportAction(context, page, eventName, sessionId, currentPage.type, params, previousPage, lastSpm, currentPage.params, listener);
        // Set after the report, so the next report carries this action as its predecessor.
        previousPage = eventName;
    }

    private void initSessionInfo(Context context) {
        if (sessionInfo == null) {
            sessionInfo = new ParamRecord();
        }
        // A new session gets a fresh timestamp, a restarted page sequence and an empty
        // lastSpm.
        sessionInfo.timestamp = String.valueOf(System.currentTimeMillis());
        // Fields of the same ParamRecord object are overwritten, so any holder of it sees the new
        // session.
        sessionInfo.sessionId = SuidProvider.getInstance().getDeviceId(context);
        pageSequence.set(0);
        lastSpm = "";
    }

    void init(final Application application) {
        if (application == null) {
            return;
        }
        // Session info is set before registering, so the first lifecycle call already has a
        // session id.
        initSessionInfo(application);
        // 注册Activity、Fragment生命周期
        LifecycleManager.getInstance(application).register(this);
        // 初始化存储机制
        initStorage(application);
        // 启动数据收集管理器
        WDUT.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // flushPending clears needsUpload and loads persisted events; uploadPending sends
                // stored events only on Wi-Fi but trims expired ones on any network.
                flushPending(application);
                uploadPending(application);
            }
        }, 5 * 1000);
    }

    /**
     * 初始化存储Context
     *
     * @param context 主进程Application Context
     */
    private void initStorage(Context context) {
        UtConfigStore.clearSessionTimestamp(context);
    }

    private void flushPending(Context context) {
        needsUpload = false;
        EventCacheManager.getInstance(context).loadPersisted();
    }

    private void uploadPending(Context context) {
        if (NetworkUtil.isWifi(context)) {
            EventCacheManager.getInstance(context).flushStored();
        }
        EventCacheManager.getInstance(context).trimExpired();
    }

    private void onActivityStart(final Activity activity) {
        //尚未记录过页面时上报App进入事件
        if (TextUtils.isEmpty(lastSpm)) {
            // lastSpm is empty only before the first page report of a session, so app entry (event
            // 1009) is reported at most once per session here.
            reportAppEnter();
        }
        // Incremented on each start and decremented on each stop, so it counts started activities.
        resumedCount++;
        final Context context = activity.getApplicationContext();
        UtConfigStore.loadSessionTimestampAsync(activity, new Callback<Long>() {
            @Override
            public void onResult(final Long result) {
                // A stored exit time of 0 means none. Example with the default 30000 ms: exit
                // saved at 1000000 and start at 1045000 gives 45000 > 30000, so a new session
                // starts; a start at 1020000 keeps the old one.
                if (result != 0 && System.currentTimeMillis() - result > UtConfigManager.getInstance().getSessionResetDuration()) {
                    // Session end is reported before initSessionInfo, so it still carries the old
                    // session info, last page and page count.
                    reportSessionEnd(context, result);
                    initSessionInfo(context);
                    reportAppEnter();
                }
            }
        });
        // 如果有未完成的上传，则在页面启动时统一上传
        if (needsUpload) {
            // needsUpload holds the result of the last background flushBuffer; when set, persisted
            // events are loaded again on the next start.
            flushPending(context);
        }
    }

    private void reportAppEnter() {
        WDUT.fastCommitEvent(new UtEvent.Builder().setEventId(1009));
    }

    private void onActivityResume(Activity activity) {
        if (isIgnoredActivity(activity)) { // StatMarker是个过滤标记
            return;
        }
        // The outgoing record is kept so page-switch listeners can see where the user came from.
        EventRecord previous = currentPage;
        currentPage = new EventRecord();
        currentPage.timestamp = System.currentTimeMillis(); // start 在onResume，自然应该在同一生命周期的最开始设置纪录时间戳
        // The sequence is reset to 0 at each session start, so the first page of a session gets 1.
        currentPage.type = pageSequence.addAndGet(1); // 本次会话内的页面序号
        // Name lookup order: TextSource text, then the manifest meta-data "spm", then the class
        // name.
        if (activity instanceof TextSource) { // 每个Activity可以定义它当前的pageName
            currentPage.remark = ((TextSource) activity).getText();
        }
        if (TextUtils.isEmpty(currentPage.remark)) { // Manifest里配置为页面名称，否则使用类名
            try {
                ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    currentPage.remark = info.metaData.getString("spm");
                }
            } catch (PackageManager.NameNotFoundException e) {
                WDUT.logger.error(e.getMessage(), e);
            }
            if (TextUtils.isEmpty(currentPage.remark)) { // spm为空的话以类名代替
                currentPage.remark = activity.getClass().getName();
            }
        }
        // The string form of the activity is the key that later lets onActivityDestroy find this
        // record.
        currentPage.key = activity.toString(); // 设置KEY
        // If a matching record is already on the stack, its params are merged into this new one
        // instead of adding a second entry.
        recordPage(currentPage);
        // 通知页面改变
        for (PageSwitchListener listener : listeners) {
            // Listeners get the previous record and the new page name; a null result is ignored by
            // mergeParams.
            mergeParams(listener.buildProperties(previous, currentPage.remark), currentPage);
        }
    }

    private void recordPage(EventRecord iCurrentPage) {
        if (iCurrentPage == null) {
            return;
        }
        try {
            // Matching uses EventRecord.equals; the destroy handlers look up with a record that
            // holds only the key.
            int idx = pageStack.indexOf(iCurrentPage);
            if (idx > -1) { // 之前已经存在，则合并参数
                Map<String, String> params = pageStack.get(idx).params;
                if (params != null && !params.isEmpty()) {
                    mergeParams(params, iCurrentPage);
                }
            } else {
                pageStack.add(iCurrentPage);
            }
        } catch (Exception e) {
            // Any failure during the stack update is logged and the page is still treated as
            // current.
            WDUT.logger.error(e.getMessage(), e);
        }
    }

    /**
     * 排除掉几个特殊的页面
     *
     * @param activity ignore page
     * @return true if should ignore
     */
    private boolean isIgnoredActivity(Activity activity) {
        // Activities marked with StatMarker are neither recorded nor reported.
        return activity instanceof StatMarker;
    }

    /**
     * True only for a non-empty name equal to the current page's name.
     */
    private boolean isCurrentPage(String _remark) {
        return !TextUtils.isEmpty(_remark) && currentPage != null && _remark.equals(currentPage.remark);
    }

    private void onFragmentPause(Fragment iFragment) {
        if (iFragment == null) {
            return;
        }
        if (currentPage == null) {
            return;
        }
        // Nothing is reported when the current page was already reported or the fragment carries
        // StatMarker; unlike the activity pause, the sequence is not given back.
        if (isCurrentPage(lastSpm) || iFragment instanceof StatMarker) {
            return;
        }
        try {
            EventRecord storingPage = (EventRecord) currentPage.clone();
            if (storingPage.params == null) {
                storingPage.params = new HashMap<>();
            }
            // The fragment's arguments are added to the reported copy; fragments bring no URI.
            collectParams(iFragment.getArguments(), storingPage.params, null);
            // The reported page name becomes lastSpm, so a following pause of the same page is
            // skipped.
            lastSpm = flushPage(AppContext.getApplication(), storingPage);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }

    }

    private void onFragmentResume(Fragment iFragment) {
        if (iFragment == null) {
            return;
        }
        EventRecord previous = currentPage;
        currentPage = new EventRecord();
        // The name comes from SPMFragment.getSpm, falling back to the class name when empty.
        currentPage.remark = ((SPMFragment) iFragment).getSpm();
        currentPage.type = pageSequence.addAndGet(1);
        if (TextUtils.isEmpty(currentPage.remark)) {
            currentPage.remark = iFragment.getClass().getName();
        }
        currentPage.timestamp = System.currentTimeMillis();
        currentPage.key = iFragment.toString();
        recordPage(currentPage);
        // 通知页面改变
        for (PageSwitchListener listener : listeners) {
            // Each listener gets the previous record and the new page name; a null or empty map
            // from it adds nothing.
            mergeParams(listener.buildProperties(previous, currentPage.remark), currentPage);
        }
    }

    public void onViewResume(View view) {
        if (view == null) {
            return;
        }
        // The view becomes the current page without a pageStack entry or listener calls.
        currentPage = new EventRecord();
        if (view instanceof NameProvider) {
            currentPage.remark = ((NameProvider) view).getName();
        }
        currentPage.type = pageSequence.addAndGet(1);

        if (TextUtils.isEmpty(currentPage.remark)) {
            currentPage.remark = view.getClass().getName();
        }
        currentPage.timestamp = System.currentTimeMillis();
        WDUT.logger.debug("onViewResume:" + currentPage.remark);
    }

    public void onViewPause(View view) {
        if (view == null) {
            return;
        }
        if (currentPage == null) {
            return;
        }
        if (isCurrentPage(lastSpm)) {
            return;
        }
        try {
            EventRecord storingPage = (EventRecord) currentPage.clone();
            if (storingPage.params == null) {
                storingPage.params = new HashMap<>();
            }
            // No bundle and no URI, so only params already on the current page are reported.
            collectParams(null, storingPage.params, null);
            lastSpm = flushPage(AppContext.getApplication(), storingPage);
            WDUT.logger.debug("onViewPause:" + storingPage.remark);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
    }

    private void onActivityPause(Activity activity) {
        if (isIgnoredActivity(activity)) {
            return;
        }
        if (currentPage == null) {
            return;
        }
        // When the current page has already been reported, for example by a fragment or view pause
        // under this activity, nothing is reported and the number taken at resume is given back.
        if (isCurrentPage(lastSpm)) {
            pageSequence.decrementAndGet();
            return;
        }
        try {
            EventRecord storingPage = (EventRecord) currentPage.clone();
            if (storingPage.params == null) {
                storingPage.params = new HashMap<>();
            }
            // Both the intent extras and its data URI feed the reported params.
            collectIntentParams(activity.getIntent(), storingPage.params);
            lastSpm = flushPage(activity.getApplicationContext(), storingPage);
        } catch (CloneNotSupportedException e) {
            WDUT.logger.error(e.getMessage(), e);
        }
    }

    /**
     * 收集参数：从intent里取参数的几个途径
     *
     * @param intent 需要取参数的Activity启动的intent
     * @param params 取完参数放到哪里
     */
    private void collectIntentParams(Intent intent, Map<String, String> params) {
        if (null == intent || params == null) {
            return;
        }
        collectParams(intent.getExtras(), params, intent.getData());
    }

    private void collectParams(Bundle bundle, Map<String, String> params, Uri data) {
        if (params == null) {
            return;
        }
        // The URI is applied before the bundle, so extras win on shared keys: data "...?id=5" with
        // extra id=7 reports id "7", while url_router_data keeps the full URI.
        if (data != null) {
            params.put("url_router_data", data.toString());
            HashMap<String, String> _params = UrlQueryParser.parse(data.toString());
            if (_params != null) {
                params.putAll(_params);
            }
        }
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only nulls, numbers, strings, booleans and chars are copied; other values such as
            // parcelables or arrays are skipped, and null becomes "null" through String.valueOf.
            if (isSimpleValue(value)) {
                params.put(key, String.valueOf(value));
            }
        }
    }

    private boolean isSimpleValue(Object value) {
        return value == null || value instanceof Number || value instanceof CharSequence || value instanceof Boolean
                || value instanceof Character;
    }

    /**
     * Returns the reported page name for the caller to store in lastSpm, or "" for a null record.
     */
    private String flushPage(final Context context, EventRecord iCurrentPage) {
        String remark = "";
        if (iCurrentPage == null) {
            return remark;
        }
        String sessionId = getCurrentSessionId();
        // Time on the page is now minus the resume time, e.g. resumed at 1000 and paused at 4500
        // gives 3500 ms.
        long costTime = System.currentTimeMillis() - iCurrentPage.timestamp;
        Callback<ParamRecord> listener = new Callback<ParamRecord>() {
            @Override
            public void onResult(ParamRecord param) {
                if (param == null) {
                    return;
                }
                EventCacheManager.getInstance(context).collect(param);
            }
        };
        // lastSpm still holds the page reported before this one, so it is sent as the referring
        // page.
        ErrorReporter.reportEvent(context, lastSpm, iCurrentPage.remark, sessionId, iCurrentPage.type, costTime, iCurrentPage.params, previousPage, listener);
        remark = iCurrentPage.remark;
        return remark;
    }

    private void onActivityStop(Activity activity) {
        resumedCount--;
        // Each stop rechecks whether the app has left the foreground.
        onBackgroundCheck(activity.getApplicationContext());

    }

    private void onBackgroundCheck(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        // isInteractive exists from API 20 on; older devices use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            screenOn = pm.isInteractive();
        else
            screenOn = pm.isScreenOn();
        boolean appIsForeground = resumedCount > 0;
        // The app counts as gone when no activity is started or the screen is off; the saved exit
        // time drives the session timeout check in onActivityStart.
        if (!screenOn || !appIsForeground) {
            // 记录退出的时间戳
            UtConfigStore.saveSessionTimestamp(context, System.currentTimeMillis());
            // 将缓存的数据移动到持久化层
            needsUpload = EventCacheManager.getInstance(context).flushBuffer();
            //停止定位
            DeviceReporter.getInstance().stopLocation(context);
        }
    }

    private void reportSessionEnd(final Context context, long timestamp) {
        Callback<ParamRecord> listener = new Callback<ParamRecord>() {
            @Override
            public void onResult(ParamRecord param) {
                if (param == null) {
                    return;
                }
                EventCacheManager.getInstance(context).collect(param);
            }
        };
        // The current sequence value is the number of pages counted in the ending session.
        ErrorReporter.reportDelay(context, timestamp, sessionInfo, lastSpm, pageSequence.get(), listener);
    }

    /**
     * Returns "" when no session info exists yet.
     */
    String getCurrentSessionId() {
        // The session id is the device id from SuidProvider, not the timestamp.
        return sessionInfo != null ? sessionInfo.sessionId : "";
    }

    void unregister(Application application) {
        if (application != null) {
            // After this, no lifecycle calls reach the tracker.
            LifecycleManager.getInstance(application).unregister(this);
        }
    }

    int getPageSequence() {
        return pageSequence.get();
    }

    //////// public api  //////////

    /**
     * 获取当前页面名称
     *
     * @return 当前页面名称
     */
    public String getCurrentPageSpm() {
        // Returns "" before any page has been resumed.
        String spm = "";
        if (currentPage != null) {
            spm = currentPage.remark;
        }
        return spm;
    }

    @Override
    public void onActivityStateChanged(LifecycleState state, Activity activity, Parameter parameter) {
        // States not listed here are ignored.
        switch (state) {
            case OnStart:
                onActivityStart(activity); // started时可能是会话的开始
                break;
            case OnResume:
                onActivityResume(activity);
                break;
            case OnPause:
                onActivityPause(activity);
                break;
            case OnStop:
                onActivityStop(activity);
                break;
            case OnDestroy:
                onActivityDestroy(activity);
                break;
        }
    }

    private void onActivityDestroy(Activity activity) {
        // A key-only record is enough for the lookup; one matching entry is removed.
        EventRecord desc = new EventRecord();
        desc.key = activity.toString();
        if (pageStack.contains(desc)) {
            pageStack.remove(desc);
        }
    }

    @Override
    public void onFragmentStateChanged(LifecycleState state, Fragment fragment, Parameter parameter) {
        // Fragment start and stop are ignored; only resume, pause and view destruction matter.
        switch (state) {
            case OnStart:
                break;
            case OnResume:
                onFragmentResume(fragment);
                break;
            case OnPause:
                onFragmentPause(fragment);
                break;
            case OnStop:
                break;
            case OnDestroyView:
                onFragmentDestroyView(fragment);
                break;
        }

    }

    private void onFragmentDestroyView(Fragment fragment) {
        // Same key-only lookup as onActivityDestroy, run when the fragment view is destroyed.
        EventRecord desc = new EventRecord();
        desc.key = fragment.toString();
        if (pageStack.contains(desc)) {
            pageStack.remove(desc);
        }
    }

    /**
     * 页面切换监听
     *
     * @param pageSwitchListener 要添加的监听器
     */
    public void addPageSwitchListener(PageSwitchListener pageSwitchListener) {
        if (pageSwitchListener != null) {
            // A listener added twice stays twice and is called twice; remove drops one occurrence.
            listeners.add(pageSwitchListener);
        }
    }

    /**
     * 删除切换监听
     *
     * @param pageSwitchListener 要删除的监听器
     */
    public void removePageSwitchListener(PageSwitchListener pageSwitchListener) {
        if (pageSwitchListener != null) {
            listeners.remove(pageSwitchListener);
        }
    }

}
