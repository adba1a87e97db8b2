package com.jalnelix.sword.host.util;

/**
 * 上传配置
 */
public class UploadConfig {
    // 上传用的临时目录名
    public static String uploadTmpDir = "wdime_upload_tmp";
}
