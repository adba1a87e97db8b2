/*
 * Declares the two native hooks SafeBox relies on, getPublicKey and canTrust. It also has helpers
 * that read the public key from the app's own signing certificate and turn it into one continuous
 * URL-safe Base64 string, plus a logger that only writes when debugging is on.
 */
package com.qualator.safebox.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DefaultSecurityConfig implements Serializable
{
    private static boolean isDebug = false;

    public static native String getPublicKey(Object o);

    public static native boolean canTrust(Context context);

    private static PublicKey getApkPublicKey(Context context)
    {
        if (context == null) return null;
        PublicKey retval = null;

        try
        {
            PackageInfo packageinfo;
            packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Only the first signing certificate is read. A missing package, an empty signatures
            // array or an unparsable certificate is caught, logged, and yields null.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(packageinfo.signatures[0].toByteArray()));
            retval = cert.getPublicKey();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("getJarSign", e.getMessage());
        }

        return retval;
    }

    private static String getKey(Context context)
    {
        PublicKey pk = getApkPublicKey(context);
        if (pk == null) return null;
        String pks = Base64.encodeToString(pk.getEncoded(), Base64.URL_SAFE);
        // Base64.URL_SAFE without NO_WRAP still inserts line breaks, so they are removed to get a
        // single-line string; trailing padding is kept.
        pks = pks.replaceAll("\\n", "");
        return pks;
    }

    public static void log(String s)
    {
        if (isDebug)
        {
            Log.e("SafeBox", s);
        }
    }
}
