/*
 * Plain mutable holder filled by SuidFetcher; all fields are public and unchecked.
 */
package com.fenvolin.lib.device;

/**
 * 设备标识。suid/udid 等都是同一台设备的标识，本地生成后长期不变；cuid 是系统的设备号。
 */
public class SuidInfo {
    public String suid;
    public String secondarySuid;
    public String suidTag;
    public String udid;
    public String cuid;
}
