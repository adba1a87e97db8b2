/*
 * Only ALL skips the network check in DownloadManager; any other value requires wifi.
 */
package com.fenvolin.download;

/**
 * 下载允许的网络：ALL 任意网络，WIFI 仅 wifi
 */
public enum DownloadOption {
    ALL,
    WIFI
}
