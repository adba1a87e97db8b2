/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth), which is not served: UiError by its shortened
 * name, as share code reads it (b = the message). UiError is one of these.
 */
package com.tencent.tauth;

public class d {
    public String b;
}
