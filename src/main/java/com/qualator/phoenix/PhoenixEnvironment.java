/*
 * Holds the app-wide environment for the hybrid layer: the on-disk cache directory for the current
 * deployment environment and the registered ResourceMatchers. One instance is created on the first
 * getInstance call and reused after that. The Application passed on that first call is used for
 * every later directory lookup. getCacheDirectory reads the environment, maps it to a folder name
 * and creates the folders before returning the path.
 */
package com.qualator.phoenix;

import android.app.Application;
import android.util.SparseArray;

import com.fenvolin.env.EnvController;
import com.qualator.phoenix.matcher.DefaultResourceMatcher;
import com.qualator.phoenix.matcher.ResourceMatcher;

import java.io.File;

/**
 * Hybrid相关环境
 */
public class PhoenixEnvironment {
    private Application application;

    private SparseArray<ResourceMatcher> matchers = new SparseArray<>();

    private static PhoenixEnvironment instance;

    private PhoenixEnvironment(Application application) {
        this.application = application;
    }

    public static PhoenixEnvironment getInstance(Application application) {
        if (instance != null) {
            return instance;
        }
        synchronized (PhoenixEnvironment.class) {
            if (instance == null) {
                instance = new PhoenixEnvironment(application);
            }
        }
        return instance;
    }

    public String getCacheDirectory() {
        String root = null;

        EnvController.Env env = null;
        // Any failure while reading the environment is logged and handled like a missing
        // environment, so it falls back to OnLine.
        try {
            env = EnvController.getInstance().getCurrentEnv();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (env == null) {
            env = EnvController.Env.OnLine;
        }
        root = createCacheDirectory(env);
        return root;
    }

    /**
     * 根据当前环境确定目录
     *
     * @param env 当前环境
     * @return 缓存目录路径
     */
    private String createCacheDirectory(EnvController.Env env) {
        String root = null;
        String envFolderName = "release";
        // Pre maps to 'pre' and Daily to 'daily'; every other value, including OnLine, keeps
        // 'release'.
        switch (env) {
            case Pre:
                envFolderName = "pre";
                break;
            case Daily:
                envFolderName = "daily";
                break;
        }

        // The external cache dir is preferred and the internal one is the fallback; if both are
        // null, the method returns null.
        File shopAppExternalDir = application.getExternalCacheDir();
        if (shopAppExternalDir == null) {
            shopAppExternalDir = application.getCacheDir();
        }
        if (shopAppExternalDir != null) {
            String shopAppPath = shopAppExternalDir.getPath();
            String wappFilePath = shopAppPath + File.separator + "wapp";
            File wappFile = new File(wappFilePath);
            // The parent 'wapp' folder is created first because mkdir makes only one level. For
            // example, Daily gives '<cache>/wapp/daily'.
            if(!wappFile.exists()){
                wappFile.mkdir();
            }
            root = wappFilePath + File.separator + envFolderName;
            File folderFile = new File(root);
            if(!folderFile.exists()){
                folderFile.mkdir();
            }
        }
        return root;
    }

    /**
     * 创建默认的Resource匹配器
     */
    public ResourceMatcher createDefaultMatcher() {
        return new DefaultResourceMatcher();
    }

    public SparseArray<ResourceMatcher> getMatchers() {
        return matchers;
    }

    /**
     * 添加 Resource Matcher
     *
     * @param matcher 资源匹配器
     */
    public void addMatcher(ResourceMatcher matcher) {
        // Each key is the count before insertion, so matchers get keys 0, 1, 2 and so on, and key
        // order equals registration order.
        int size = matchers.size();
        matchers.put(size, matcher);
    }

}
