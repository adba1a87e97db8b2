/*
 * Queues requests that failed for token reasons, refreshes the login token, then replays or fails
 * them. addNeedRetry queues an error/callback pair and calls refreshToken. The refreshing flag
 * lets only one refresh run at a time, and lastRefreshMillis blocks a new start within 2000 ms of
 * the last one finishing. On success retryAll replays the queue through retryRequest; on failure
 * onRetryResult gets status 2/31, which sends each polled entry to postError. All state is static
 * and shared process-wide.
 */
package com.qualator.network.vap.core.configuration;

import android.util.Pair;

import com.jalnelix.android.lib.adaptee.LoginProvider;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.RetryableCallback;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.util.ThreadUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class RetryQueue {

    //用于存放所有的callback，待vap请求重试需要请求结果
    private static final ConcurrentLinkedQueue<Pair<VapError, ? extends RetryableCallback<?>>> queue = new ConcurrentLinkedQueue<>();

    /**
     * Must be cleared on every exit path of refreshToken, or no later refresh can ever start.
     */
    private static final AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Stays -1 until the first refresh finishes, so the first needRefresh() check passes.
     */
    private static long lastRefreshMillis = -1L;

    /**
     * 往队列添加一个需要重试的Callback
     */
    public static void addNeedRetry(VapError error, RetryableCallback<?> callback) {
        VapCore.getInstance().logWithTag("LoginTAG", "addNeedRetry");
        Pair<VapError, RetryableCallback<?>> it = Pair.create(error, callback);
        queue.offer(it);
        refreshToken();
    }

    public static void logout() {
        VapCore.getInstance().logWithTag("LoginTAG", "logout");
        try {
            LoginProvider Adaptee = VapCore.getInstance().getAdaptee().getLoginAdaptee();
            if (Adaptee != null) {
                Adaptee.logout(VapCore.getInstance().getAppContext(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新恢复队列中的Callback
     */
    public static void retryAll() {
        try {
            if (queue.size() == 0) {
                return;
            }
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Pair<VapError, ? extends RetryableCallback<?>> it;
                    // Draining with poll() hands each entry out at most once, and entries added
                    // while the loop runs are replayed too.
                    while ((it = queue.poll()) != null) {
                        it.second.retryRequest(it.first, it.first.getStatus());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRetryResult(VapError error, Status status) {
        try {
            if (queue.size() == 0) {
                return;
            }
            //这些状态下先退登录，再回调第一个不再重试的请求
            if (status.getCode() == 21003 ||
                    status.getCode() == 21004 ||
                    (status.getCode() == 2 && status.getSubCode() != 31)) {
                // Reached for codes 21003 and 21004, or code 2 with any subcode except 31; the
                // failed-refresh status 2/31 goes to the else branch.
                logout();
                Pair<VapError, ? extends RetryableCallback<?>> it;
                while ((it = queue.poll()) != null) {
                    // An entry whose postTokenInvalid returns true is dropped and the next is
                    // tried; the first returning false gets postError and the method returns,
                    // leaving later entries queued.
                    if (it.second.postTokenInvalid(it.first, it.first.getStatus())) {
                        continue;
                    }
                    it.second.postError(it.first, it.first.getStatus());
                    return;
                }
                queue.clear();
            }
            //其他状态直接回调错误
            else {
                Pair<VapError, ? extends RetryableCallback<?>> it;
                while ((it = queue.poll()) != null) {
                    it.second.postError(it.first, it.first.getStatus());
                }
                queue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要执行 refreshToken
     *
     * @return 2s内若已经触发过一次了，则返回false，否则返回true
     */
    public synchronized static boolean needRefresh() {
        long difference = System.currentTimeMillis() - lastRefreshMillis;
        // Example: a refresh ending at t=500 ms blocks a start at t=1500 (difference 1000), while
        // t=2600 (difference 2100) may go ahead.
        if (difference < 2000) {
            VapCore.getInstance().logWithTag("LoginTAG", "needRefresh false,last refresh time millis:" + difference);
            return false;
        }
        VapCore.getInstance().logWithTag("LoginTAG", "needRefresh true");
        return true;
    }

    /**
     * 若当前队列中有任务执行，则直接返回,不执行refreshToken的请求动作
     * 若当前队列没有任务执行，且长度不为0，则执行refreshToken请求，请求成功后，将队列中的请求全部重试，结束后清空队列
     */
    public static void refreshToken() {
        // getAndSet returns the old value, so only the caller that flips false to true continues;
        // others return at once.
        if (refreshing.getAndSet(true)) {
            return;
        }
        // Inside the 2000 ms window the new entry stays queued until a later addNeedRetry starts a
        // refresh.
        if (queue.size() == 0 || !needRefresh()) {
            refreshing.set(false);
            return;
        }
        final LoginProvider loginAdaptee = VapCore.getInstance().getAdaptee().getLoginAdaptee();
        if (loginAdaptee == null) {
            refreshing.set(false);
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if (loginAdaptee.refreshTokenSync(VapCore.getInstance().getAppContext())) {
                    retryAll();
                } else {
                    onRetryResult(null, new Status(2, 31, "token刷新失败", "token刷新失败"));
                }
                // Stamped after the retry or failure path has been started, so the window counts
                // from the end of the refresh.
                lastRefreshMillis = System.currentTimeMillis();
                refreshing.set(false);
            }
        });
    }
}
