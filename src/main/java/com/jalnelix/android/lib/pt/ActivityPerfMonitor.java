/*
 * Measures per-activity performance and reports one event per visit: the singleton registers with
 * LifecycleManager and forwards each activity lifecycle state to an ActivityTracker. The tracker
 * keeps a PageStats per activity class name. On create it captures traffic and available-memory
 * baselines, and it captures them again when a stopped page restarts. It records the time to the
 * first onStart and averages frame rates while the page is in front. On stop it turns the
 * baselines into deltas, commits them as event 3101 and replaces the entry with a snapshot holding
 * only the name and times; fragment states are ignored and destroy drops the entry.
 */
package com.jalnelix.android.lib.pt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.TrafficStats;
import android.support.v4.app.Fragment;

import com.jalnelix.android.lib.fps.FpsListener;
import com.jalnelix.android.lib.fps.FpsMonitor;
import com.jalnelix.android.lib.lifecycle.app.LifecycleManager;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.callback.LifecycleCallback;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;

import java.util.HashMap;

class ActivityPerfMonitor implements LifecycleCallback {
    private static volatile ActivityPerfMonitor instance;

    private final ActivityTracker tracker;

    private ActivityPerfMonitor() {
        tracker = new ActivityTracker();
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    static ActivityPerfMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityPerfMonitor.class) {
                if (instance == null) {
                    instance = new ActivityPerfMonitor();
                }
            }
        }
        return instance;
    }

    void register(Application application) {
        if (application == null) {
            // Fails fast on null, unlike unregister, which silently ignores a null application.
            throw new RuntimeException("application should not be null");
        }
        LifecycleManager.getInstance(application).register(this);
    }

    @Override
    public void onActivityStateChanged(LifecycleState lifecycleState, Activity activity, Parameter parameter) {
        // Only the six activity states listed are handled; any other LifecycleState value falls
        // through with no effect.
        switch (lifecycleState) {
            case OnCreate:
                handleCreate(activity);
                break;
            case OnStart:
                handleStart(activity);
                break;
            case OnResume:
                handleResume(activity);
                break;
            case OnPause:
                handlePause(activity);
                break;
            case OnStop:
                handleStop(activity);
                break;
            case OnDestroy:
                handleDestroy(activity);
                break;
        }
    }

    private void handleDestroy(Activity activity) {
        tracker.onPageDestroyed(activity);
    }

    private void handleResume(Activity activity) {
        // Restarts frame monitoring only if a pause stopped it and no onStart has restarted it
        // since; after onPageCreated or a snapshot restart the flag is already false, so
        // FpsMonitor is not started a second time.
        tracker.restartFps(activity);
    }

    private void handlePause(Activity activity) {
        tracker.onPagePaused(activity);
    }

    private void handleStop(Activity activity) {
        tracker.onPageStopped(activity);
    }

    private void handleStart(Activity activity) {
        // handleStart forwards to onPageStarted, so resume time is recorded at onStart.
        tracker.onPageStarted(activity);
    }

    private void handleCreate(Activity activity) {
        // Runs on every activity creation, but WDPT.reportLaunchTime clears its start time after
        // the first report, so only the first activity created after attachBaseContext yields a
        // launch time.
        WDPT.reportLaunchTime();
        tracker.onPageCreated(activity);
    }

    @Override
    public void onFragmentStateChanged(LifecycleState lifecycleState, Fragment fragment, Parameter parameter) {
        // nothing
    }

    void unregister(Application application) {
        if (application != null) {
            LifecycleManager.getInstance(application).unregister(this);
        }
    }

    /**
     * Per-page measurements. The four traffic fields first hold absolute device counters as a
     * baseline and become per-visit deltas in updateTraffic; memUsed likewise first holds
     * available memory at baseline and becomes the drop in available memory at stop.
     */
    static class PageStats implements Cloneable {
        public long startTime;
        public long resumeTime;
        public String pageName;
        public long totalRx;
        public long totalTx;
        public long mobileTx;
        public long mobileRx;
        public int fps;
        public long availMemAtStop;
        public long memUsed;
        public boolean isSnapshot;

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Sets every field on the copy made by Object.clone; the shared pageName reference is
            // an immutable String.
            PageStats page = (PageStats) super.clone();
            page.startTime = this.startTime;
            page.pageName = this.pageName;
            page.resumeTime = this.resumeTime;
            page.totalRx = this.totalRx;
            page.totalTx = this.totalTx;
            page.mobileTx = this.mobileTx;
            page.mobileRx = this.mobileRx;
            page.fps = this.fps;
            page.availMemAtStop = this.availMemAtStop;
            page.memUsed = this.memUsed;
            page.isSnapshot = this.isSnapshot;
            return page;
        }
    }

    static class ActivityTracker implements FpsListener {
        /**
         * Keyed by activity class name, so two live instances of the same activity class share one
         * entry and a later onCreate replaces the earlier one's stats.
         */
        private HashMap<String, PageStats> statsMap;
        //初始为 60，每次以均值的形式更新
        private int averageFps;
        /**
         * True after onPagePaused stops FpsMonitor; cleared whenever monitoring is started again.
         */
        private boolean fpsStopped;

        public ActivityTracker() {
            statsMap = new HashMap<>(2);
            averageFps = 60;
        }

        private PageStats getStats(Activity activity) {
            String pageName = activity.getClass().getName();
            return statsMap.get(pageName);
        }

        private void removeStats(Activity activity) {
            String pageName = activity.getClass().getName();
            statsMap.remove(pageName);
        }

        private void putStats(String pageName, PageStats page) {
            statsMap.put(pageName, page);
        }

        private void restartFps(Activity activity) {
            if (fpsStopped) {
                fpsStopped = false;
                FpsMonitor.getInstance().start(activity.getApplicationContext(), this);
            }
        }

        private void recordResumeTime(Activity activity) {
            PageStats page = getStats(activity);
            // Keeps only the first onStart time after onPageCreated; a snapshot carries the old
            // resumeTime, so later restarts do not move it and openTime stays the first-open
            // latency.
            if (page != null && page.resumeTime == 0) {
                page.resumeTime = System.currentTimeMillis();
            }
        }

        private void snapshotStats(Activity activity) {
            PageStats page = getStats(activity);
            if (page != null) {
                // The fresh entry carries only name and times, so traffic, memory and fps start
                // again from zero; isSnapshot tells startFpsMonitoring to take a new baseline on
                // the next onStart.
                PageStats snapshot = new PageStats();
                snapshot.isSnapshot = true;
                snapshot.pageName = page.pageName;
                snapshot.startTime = page.startTime;
                snapshot.resumeTime = page.resumeTime;
                putStats(snapshot.pageName, snapshot);
            }
        }

        private void reportPage(Activity activity) {
            PageStats page = getStats(activity);
            if (page != null) {
                String totalTraffic = String.valueOf(page.totalRx + page.totalTx);
                String fps = String.valueOf(page.fps);
                // Time from onCreate to first onStart, e.g. startTime 1000 and resumeTime 1350
                // give 350 ms.
                String openTime = String.valueOf(page.resumeTime - page.startTime);

                HashMap<String, String> params = new HashMap<>(6);
                params.put("mobile_rx", String.valueOf(page.mobileRx));
                params.put("mobile_tx", String.valueOf(page.mobileTx));
                // Wi-Fi figures are derived as total minus mobile, e.g. totalRx 500 and mobileRx
                // 120 give wifi_rx 380.
                params.put("wifi_rx", String.valueOf(page.totalRx - page.mobileRx));
                params.put("wifi_tx", String.valueOf(page.totalTx - page.mobileTx));
                params.put("mem_used", String.valueOf(page.memUsed));
                params.put("mem_avail", String.valueOf(page.availMemAtStop));

                UtEvent.Builder builder = new UtEvent.Builder();
                // Event 3101 carries total traffic in page, average fps in action, open time in
                // label and the activity class name in category; the split counters and memory go
                // in params.
                builder.setEventId(3101)
                    .setPage(totalTraffic).setAction(fps).setLabel(openTime)
                    .setParams(params).setCategory(page.pageName);
                WDUT.commitEvent(builder);
            }
        }

        private void updateTraffic(Activity activity) {
            PageStats page = getStats(activity);
            if (page != null) {
                // Current counter minus the stored baseline gives the bytes moved during the
                // visit, e.g. baseline 1000 and current 1500 give 500. The field is overwritten
                // with the delta, so this must run once per baseline and before reportPage.
                page.totalRx = TrafficStats.getTotalRxBytes() - page.totalRx;
                page.totalTx = TrafficStats.getTotalTxBytes() - page.totalTx;
                page.mobileRx = TrafficStats.getMobileRxBytes() - page.mobileRx;
                page.mobileTx = TrafficStats.getMobileTxBytes() - page.mobileTx;
            }
        }

        private void startFpsMonitoring(Activity activity) {
            PageStats page = getStats(activity);
            // Only snapshot entries, left by an earlier onStop, restart monitoring and rebaseline
            // here; a freshly created entry was already started and baselined in onPageCreated.
            if (page != null && page.isSnapshot) {
                fpsStopped = false;
                FpsMonitor.getInstance().start(activity.getApplicationContext(), this);
                captureBaseline(page, activity);
            }
        }

        private void captureBaseline(PageStats page, Activity activity) {
            if (page != null) {
                page.totalRx = TrafficStats.getTotalRxBytes();
                page.totalTx = TrafficStats.getTotalTxBytes();
                page.mobileRx = TrafficStats.getMobileRxBytes();
                page.mobileTx = TrafficStats.getMobileTxBytes();

                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Stores available memory, not used memory, into memUsed as the start value that
                // updateMemory subtracts from.
                page.memUsed = info.availMem;
            }
        }

        public void onPageCreated(Activity activity) {
            String pageName = activity.getClass().getName();
            PageStats page = new PageStats();
            page.pageName = pageName;
            page.startTime = System.currentTimeMillis();
            // The baseline is taken before the entry is stored and before FpsMonitor starts.
            captureBaseline(page, activity);
            putStats(pageName, page);

            // start listen to fps change
            fpsStopped = false;
            FpsMonitor.getInstance().start(activity.getApplicationContext(), this);
        }

        public void onPageStarted(Activity activity) {
            recordResumeTime(activity);
            startFpsMonitoring(activity);
        }

        private void updateMemory(Activity activity) {
            PageStats page = getStats(activity);
            if (page != null) {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                page.availMemAtStop = info.availMem;
                // Turns the baseline into the drop in available memory, e.g. 800 MB available at
                // baseline and 750 MB at stop leave memUsed at 50 MB; a negative result means more
                // memory was free at stop.
                page.memUsed -= info.availMem;
            }
        }

        public void onPageStopped(Activity activity) {
            // Deltas must be computed before reportPage reads them, and snapshotStats must run
            // last because it discards those values.
            updateTraffic(activity);
            updateMemory(activity);
            reportPage(activity);
            snapshotStats(activity);
        }

        public void onPageDestroyed(Activity activity) {
            removeStats(activity);
        }

        public void onPagePaused(Activity activity) {
            // Pause ends the averaging window: the running average becomes the page fps and resets
            // to 60 for the next page; Android calls onPause before onStop, so reportPage sees
            // this value.
            FpsMonitor.getInstance().stop(this);
            fpsStopped = true;
            PageStats page = getStats(activity);
            if (page != null) {
                page.fps = averageFps;
            }
            averageFps = 60;
        }

        /**
         * Running average that gives each new sample half the weight, with integer division, e.g.
         * 60 then 40 gives 50, then 30 gives 40.
         */
        @Override
        public void onFpsChanged(int fps) {
            // average fps
            averageFps = (averageFps + fps) / 2;
        }
    }
}
