/*
 * Builds a crash-log upload payload from a Throwable. The constructor fills a UTLog with the
 * current time, a fixed event id and page, an MD5 of the message, the exception's simple class
 * name, the package name and an encoded stack trace, then stores the log's formatted string in s.
 * getBody wraps ak and s in a JSON object with an empty context for sending.
 */
package com.jalnelix.tinker.http;

import android.content.Context;
import android.util.Base64;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * UT服务日志请求
 *
 */
public class UTRequest implements Serializable {
    public String ak = "tinker";
    public String s = "";

    public UTRequest(Context context, Throwable throwable) {
        UTLog log = new UTLog();
        log.local_timestamp = String.valueOf(System.currentTimeMillis());
        log.event_id = 1;
        log.page = "superTinker";
        // md5 returns an empty string when the message is null, because getBytes then throws
        // inside md5's try block.
        log.arg1 = md5(throwable.getMessage());
        log.arg2 = "【Tinker】" + throwable.getClass().getSimpleName();
        log.arg3 = context.getPackageName();
        log.args = getStackTraceString(throwable);
        this.s = log.getFormattedLog();
    }

    private static String getStackTraceString(Throwable throwable) {
        if(throwable != null) {
            // 网络不可达时不上报堆栈
            for(Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                if(cause instanceof UnknownHostException) {
                    return "";
                }
            }

            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
                printWriter.flush();
                // Base64 flag 0 is DEFAULT, which inserts line breaks. The replaceAll below strips
                // them along with any spaces, tabs and asterisks, leaving one unbroken string.
                byte[] encoded = Base64.encode(stringWriter.toString().getBytes("UTF-8"), 0);
                return new String(encoded, "UTF-8").replaceAll("[\\s*\t\n\r]", "");
            } catch (Exception e) {
                e.printStackTrace();
                // This can return null if the throwable has no message.
                return throwable.getMessage();
            }
        } else {
            return "";
        }
    }

    public byte[] getBody() {
        byte[] body = null;
        try {
            JSONObject bodyJson = new JSONObject();
            JSONObject requestJson = new JSONObject();
            JSONObject context = new JSONObject();
            bodyJson.put("context", context);
            requestJson.put("ak", ak);
            requestJson.put("s", s);
            bodyJson.put("request", requestJson);
            // The body is plain JSON bytes in the platform charset; null is returned if building
            // the JSON throws.
            body = bodyJson.toString().getBytes();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public static String md5(String content) {
        String md5Hex = "";
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(content.getBytes());
            // 获得密文
            byte[] md = mdInst.digest();
            // Signum 1 keeps the digest positive, and %032X pads it to 32 uppercase hex digits, so
            // leading zero bytes are kept.
            md5Hex = String.format("%032X", new BigInteger(1, md));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Hex;
    }

}
