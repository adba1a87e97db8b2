/*
 * Shared names and values for the local web-resource cache: the ABI-specific library path prefix,
 * the manifest and signature file names, and the sealed key that DefaultResourceMatcher decrypts
 * to read cached files.
 */
package com.qualator.phoenix;

/**
 * Phoenix 常量类
 */
public class PhoenixConstants {
    public static String abi = "armeabi";
    public static String manifestFileName = "manifest.json";
    public static String libPathPrefix = "lib/"+abi+"/libhybrid_";
    public static String signMapFileName = "sign.map";//签名文件名
    public static String sealedKey = "wQAYB9eUvP1waDCpQZawOpa7Ho/6Ow+jibTlIMbq5eK2tK0rBRiEd8D4N83CXecUGVbWTTHUUKH0nJB4mxI7MZpvY0BrFFy1nr5z0zJ7uque+/b+tc30XnuR2LMLYmj/KbxTh0l4V3N5ZfM1dL0aJ9oPAVsJIKp1jmTCpDIsqHs=";
}
