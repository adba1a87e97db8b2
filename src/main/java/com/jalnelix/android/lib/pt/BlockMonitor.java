package com.jalnelix.android.lib.pt;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.BlockInterceptor;
import com.jalnelix.android.lib.pt.util.ProcessUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.util.CodecUtil;

/**
 * Singleton that installs the block detector and turns each detected block into a Page_UT event
 * (3006 or 3007).
 */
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
        BlockCanary.install(application, new AppBlockCanaryContext(application)).b();

        // 初始化 BlockMonitor 监听器
        BlockCanary.a().a(new BlockInterceptor() {
            @Override
            public void onBlock(Context context, com.github.moduth.blockcanary.a.a_2 blockInfo) {
                // Block duration in milliseconds from the two timestamps on the block info.
                long blockTime = blockInfo.j - blockInfo.k;
                UtEvent.Builder builder = new UtEvent.Builder();
                // Blocks of 5000 ms or more are reported as 3006 and shorter ones as 3007, so 5200
                // ms gives 3006 and 1200 ms gives 3007.
                builder.setEventId(blockTime >= 5000L ? 3006 : 3007)
                    .setPage(CodecUtil.base64Encode(blockInfo.c()))
                    .setAction(CodecUtil.base64Encode(blockInfo.e())).setLabel(CodecUtil.base64Encode(blockInfo.d())).setCategory("Page_UT");
                // Only the first stack entry is sent; a null or empty list leaves the event
                // without a value.
                if (blockInfo.p != null && blockInfo.p.size() > 0) {
                    String stackTrace = blockInfo.p.get(0);
                    // 去掉头部信息就是堆栈信息
                    if(!TextUtils.isEmpty(stackTrace)) {
                        // The text before the first CRLF is a header line. If the trace has no
                        // CRLF, the whole string is cut away and an empty value is encoded.
                        String[] parts = stackTrace.split("\r\n");
                        stackTrace = stackTrace.substring(parts[0].length()).trim();
                        builder.setValue(CodecUtil.base64Encode(stackTrace));
                    }
                }
                WDUT.commitEvent(builder);
            }
        });
    }

    public void stop(){
        BlockCanary.a().c();
    }

    private static class AppBlockCanaryContext extends BlockCanaryContext {

        private Context context;

        public AppBlockCanaryContext(Context context) {
            this.context = context.getApplicationContext();
        }

        // 卡顿阈值，调试模式下按 CPU 核数缩短
        @Override
        public int c() {
            // In release builds the threshold is 5000 ms. In debug builds 2000 ms is divided by
            // the count that a() returns, so a result of 4 gives 500 ms.
            return !WDUT.debug() ? 5 * 1000 : 2000 / com.github.moduth.blockcanary.a.c.a();
        }

        @Override
        public boolean d() {
            // Block detection is enabled only in the main process.
            return ProcessUtil.isMainProcess(context);
        }
    }
}
