/*
 * Holds one address string; fastjson fills it from the ips array.
 */
package com.qualator.httpdns.model;

/**
 * One address of a resolved domain.
 */
public class Ip {
    public String ip;
}
