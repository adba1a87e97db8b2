/*
 * Wraps BlockCanary to detect main-thread stalls and report each one as an analytics event. start
 * installs BlockCanary with an AppBlockCanaryContext and starts it. That context supplies the
 * threshold and the notification setting, and in onBlock it base64-encodes the block's basic,
 * time, CPU and stack text into one event.
 */
package com.jalnelix.android.lib.pt;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;
import com.jalnelix.android.lib.ut.util.ProcessUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.util.CodecUtil;

class BlockMonitor {
    private static volatile BlockMonitor instance;

    private BlockMonitor() {

    }

    static BlockMonitor getInstance() {
        if (instance == null) {
            synchronized (BlockMonitor.class) {
                if (instance == null) {
                    instance = new BlockMonitor();
                }
            }
        }
        return instance;
    }

    void start(Application application) {
        // 初始化并启动
        BlockCanary.install(application, new AppBlockCanaryContext(application)).start();
    }

    public void stop(){
        BlockCanary.get().stop();
    }

    private static class AppBlockCanaryContext extends BlockCanaryContext {

        private Context context;

        public AppBlockCanaryContext(Context context) {
            // Keeps the application context instead of the passed one, so no activity is held
            // alive.
            this.context = context.getApplicationContext();
        }

        // 卡顿阈值，调试模式下按 CPU 核数缩短
        @Override
        public int provideBlockThreshold() {
            // In release builds the threshold is 5000 ms. In debug builds 2000 ms is divided by
            // the number of CPU cores, so 4 cores give 500 ms.
            return !WDUT.debug() ? 5 * 1000 : 2000 / BlockInfo.sCpuCoreNum;
        }

        @Override
        public boolean displayNotification() {
            // Notifications are shown only when running in the main process.
            return ProcessUtil.isMainProcess(context);
        }

        @Override
        public void onBlock(Context context, BlockInfo blockInfo) {
            // Block duration in milliseconds.
            long blockTime = blockInfo.timeCost;
            UtEvent.Builder builder = new UtEvent.Builder();
            // Blocks of 5000 ms or longer go out as event 3006 and shorter ones as 3007, e.g. 5000
            // ms gives 3006 and 4999 ms gives 3007.
            builder.setEventId(blockTime >= 5000L ? 3006 : 3007)
                .setPage(CodecUtil.base64Encode(blockInfo.getBasicString()))
                .setAction(CodecUtil.base64Encode(blockInfo.getTimeString())).setLabel(CodecUtil.base64Encode(blockInfo.getCpuString())).setCategory("Page_UT");
            // Only the first captured stack entry is sent.
            if (blockInfo.threadStackEntries != null && blockInfo.threadStackEntries.size() > 0) {
                String stackTrace = blockInfo.threadStackEntries.get(0);
                // 去掉头部信息就是堆栈信息
                if(!TextUtils.isEmpty(stackTrace)) {
                    String[] parts = stackTrace.split("\r\n");
                    // The first CRLF-separated line is cut off by its length and the rest is
                    // trimmed, leaving only the frames; an entry with no CRLF becomes empty.
                    stackTrace = stackTrace.substring(parts[0].length()).trim();
                    builder.setValue(CodecUtil.base64Encode(stackTrace));
                }
            }
            WDUT.commitEvent(builder);
        }
    }
}
