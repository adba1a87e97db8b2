/*
 * Holds the share library's process-wide configuration in static fields and offers helpers for the
 * share flow: toasts, network checks, bitmap scaling, JPEG compression and link rewriting for
 * copying. init must run first. It stores the application context, derives appName from the WeChat
 * app id, then writes the logo and dialog resource ids into SharedPreferences files whose names
 * include appName, so that getSavedLogo and loadDialogResIds can read them back. appName also
 * decides where toasts appear here, and which items, layout and animation the share dialog uses.
 * The link helpers chain: appendTrackingParam inserts a parameter before any fragment, then
 * fixQuerySeparator turns a lone "&" into "?".
 */
package com.qualator.share.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.util.DisplayUtil;
import com.qualator.share.R;
import com.qualator.share.api.ShareCallback;
import com.qualator.share.api.ShareListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * share lib constants
 *
 */
public final class ShareUtil {

    private static boolean ready = true;

    /**
     * define logger
     */
    private static final Logger logger = LoggerFactory.create("ShareUtil");

    /**
     * application context
     */
    private static volatile Context appContext = null;

    /**
     * Event name of the share click report.
     */
    public  static String clickEventName = "wdb_share";

    /**
     * key: id
     */
    public static String keyId = "id";

    /**
     * key: from
     */
    public static String keyFrom = "from";

    /**
     * key: channel
     */
    public static String keyChannel = "channel";

    public static String channelQq = "qq";
    public static String channelQzone = "kongjian";
    public static String channelWx = "wx";
    public static String channelMoments = "pengyouquan";
    public static String channelWeibo = "weibo";
    public static String channelQrCode = "QRCode";
    /**
     * ShareDialog shows this text when a tapped item needs the network and none is active.
     */
    public static String networkErrorText = "网络中断啦";

    /**
     * resIds used by the share dialog (layouts and icons)
     */
     public static int[] dialogResIds = new int[20];

    private static int[] extraIds;

    /**
     * 推荐
     */
    public static String recommendLabel = "推荐";

    public static boolean sharing = false;

    public static boolean cancelable = true;

    public static boolean reportEnabled = false;

    /**
     * Parses the literal "true", so this is always true.
     */
    public static final boolean debug = Boolean.parseBoolean("true");
    /**
     * 分享的QQ appId
     */
    public static String qqAppId = "";
    /**
     * 分享的wxAppId
     */
    public static String wxAppId = "";
    /**
     * 分享的微博appKey
     */
    public static String weiboAppKey = "";
    /**
     * 应用名，由wxAppId决定
     */
    public static String appName = "wdbuyer";

    public static ShareListener shareListener;

    public static ShareCallback shareCallback;

    public static Bitmap shareBitmap;

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * through getExtraIds.
     */
    public static void setExtraIds(int[] mExtraIds) {
        extraIds = mExtraIds;
    }

    public static int[] getExtraIds() {
        return extraIds;
    }

    /**
     * Zero means no override, and ShareDialog then uses its bundled white background. Of the init
     * paths, only the wdbuyer app id sets this.
     */
    private static int backgroundColorRes = 0;

    public static int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public static void setBackgroundColorRes(int backgroundColor) {
        backgroundColorRes = backgroundColor;
    }

    /**
     * Null until init has run. getSavedLogo, loadDialogResIds and the fallback in compressToMaxKb
     * all dereference it.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * call init method before call comma share api.
     * @param context you can input application context
     * @param logo app logo
     * @param qqAppId the qq app id
     * @param wxAppId the wx app id
     * @param weiboAppKey the weibo app key
     */
    public static void init(Context context, String logo, String qqAppId, String wxAppId, String weiboAppKey) {
        // Keeps the application context, so this static field does not hold on to a caller's
        // Activity.
        appContext = context.getApplicationContext();
        // Must come before both saves, because both preference file names end with appName and the
        // later reads rebuild the same names.
        setAppNameByAppId(wxAppId);
        saveLogo(context, logo);
        saveDialogResIds(context, dialogResIds);
        // These fields are assigned only after the saves; appName was derived from the wxAppId
        // argument, not from this field.
        ShareUtil.qqAppId = qqAppId;
        ShareUtil.wxAppId = wxAppId;
        ShareUtil.weiboAppKey = weiboAppKey;
    }

    public static void initWithIcons(Context context, String logo, String qqAppId, String wxAppId, String weiboAppKey, int[] iconResIds) {
        // Replaces the shared array before init so that init persists these icons. Longer arrays
        // are saved in full, but loadDialogResIds reads back only the first 20 slots.
        dialogResIds = iconResIds;
        init(context, logo, qqAppId, wxAppId, weiboAppKey);
    }

    private static void saveLogo(Context context, String logo) {
        // With appName "brand" the file is "shareLibAPPbrand"; commit writes synchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("shareLibAPP" + appName , Context.MODE_PRIVATE).edit();
        editor.putString("appLogo", logo);
        editor.commit();
    }

    public static String getSavedLogo() {
        // Returns "" when no logo was saved under the current appName. Needs init first, since
        // getAppContext is null before it.
        SharedPreferences sharedPreferences = getAppContext().getSharedPreferences("shareLibAPP" + appName, Context.MODE_APPEND);
        return  sharedPreferences.getString("appLogo", "");
    }

    private static void saveDialogResIds(Context context, int[] resIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences("shareDialogR" + appName , Context.MODE_PRIVATE).edit();
        // Each slot is stored under its index as a string key; for example, slot 3 holding 12345
        // becomes "3" -> "12345".
        for(int i=0; i< resIds.length; i++) {
            editor.putString(i + "", resIds[i] + "");
        }
        editor.commit();
    }

    public static int[] loadDialogResIds() {
        // Always 20 slots. A slot left at 0 makes ShareDialog and ShareView fall back to their
        // bundled layouts for slots 0 and 1.
        int[] intIds = new int[20];

        SharedPreferences sharedPreferences = getAppContext().getSharedPreferences("shareDialogR" + appName, Context.MODE_APPEND);
        for(int i=0; i< intIds.length; i++) {
            String resId = sharedPreferences.getString(i + "", "");
            // Stops at the first missing key, so a saved array of 12 entries fills slots 0 to 11
            // and leaves 12 to 19 at 0.
            if(TextUtils.isEmpty(resId))
                break;
            intIds[i] = Integer.valueOf(resId);
        }
        return intIds;
    }

    /**
     * check networkInfo in current activity.
     * if true, return true
     * else return fasle
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context, a missing service or no active network all give false; any reported
            // active network gives true.
            if(manager == null || manager.getActiveNetworkInfo() == null)
                return false;
            else
                return true;

        } else {
            return false;
        }
    }

    /**
     * returns custom Toast
     * @param context
     * @param message
     * @param duration
     * @return
     */
    public static Toast makeToast(Context context, String message, int duration) {
        Toast toast = new Toast(context);
        // The custom_toast layout must contain a TextView with id wording. The root is inflated
        // without a parent.
        View root = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) root.findViewById(R.id.wording);
        tv.setText(message);
        toast.setView(root);
        toast.setDuration(duration);
        // For wdbuyer the toast is centred; for every other appName it sits near the bottom,
        // raised by 100dp converted to pixels.
        if(appName.equals("wdbuyer")) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, DisplayUtil.dipToPx(context, 100f));
        }
        return toast;
    }

    /**
     * scale picture down if it is too big
     * @param origin
     * @param preferWidth
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap origin, int preferWidth) {
        // Only shrinks: an image at or below preferWidth comes back unchanged. Height keeps the
        // aspect ratio using integer math that multiplies before it divides, so 1080x1920 at
        // preferWidth 540 gives 1920*540/1080 = 960. If scaling throws, the original is returned.
        if (origin.getWidth() > preferWidth) {
            try {
                return Bitmap.createScaledBitmap(origin, preferWidth, origin.getHeight() * preferWidth / origin.getWidth(), true);
            } catch (Exception ex) {
                return origin;
            }
        }
        return origin;
    }

    /**
     * compress to jpeg bytes
     * @param image
     * @return
     */
    public static byte[] toJpegBytes(Bitmap image) {
        // Null in gives null out. Otherwise the quality is 100, so the size of the output is not
        // limited.
        if(image == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Starts at quality 90, then lowers quality by 10 per pass (80, 70, ...) until the result fits
     * in maxKb or quality 0 has been tried. The size check uses whole kilobytes, so 1.9 KB counts as 1.
     */
    public static byte[] compressToMaxKb(Bitmap bitmap, double maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // First pass at quality 90. If it throws, the bundled share_icon_sina bitmap becomes
            // the bitmap for any later passes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        } catch (Exception ex) {
            bitmap = ((BitmapDrawable) getAppContext().getResources().getDrawable(R.drawable.share_icon_sina)).getBitmap();
        }
        int options = 80;
        // For maxKb 32 and a first pass of 100 KB, it retries at 80, 70 and so on, then returns
        // the first result that measures 32 KB or less. If none does, it returns the quality-0
        // result, after which options drops to -10 and the loop ends.
        while (baos.toByteArray().length / 1024 > maxKb && options >= 0) {
            // Clears the previous pass, so only the latest encoding is measured and returned.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * 复制链接到剪切板
     * @param context
     * @param text
     */
    public static void copyLink(Context context,  String text) {
        // Null or empty text does nothing and shows no toast.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The wfr=copyURL parameter goes before any fragment. The toast duration 0 equals
            // Toast.LENGTH_SHORT.
            String targetText = appendTrackingParam(text, "&wfr=copyURL");
            clipboard.setText(targetText);
            makeToast(context, "成功复制链接", 0).show();
        }
    }

    /**
     *  只有一个"&"且没有"?"时，把"&"换成"?"
     * @param originUrl
     */
    public static String fixQuerySeparator(String originUrl) {
        int qCount = countOccurrences(originUrl, "?");
        int sepCount = countOccurrences(originUrl, "&");
        if (sepCount == 1 && qCount == 0) {
            return originUrl.replace("&", "?");
        } else {
            return originUrl;
        }
    }

    /**
     * 把https协议头换成http
     * @param url
     * @return
     */
    public static String httpsToHttp(String url) {
        // Replaces every occurrence in the string, not only a leading scheme.
        url = url.replace("https://", "http://");
        return url;
    }

    /**
     * appends the param before the "#" part of the link, if any.(copy link only)
     * @param link
     * @param param
     * @return
     */
    public static String appendTrackingParam(String link, String param) {
        int markCount = countOccurrences(link, "#");
        if (markCount > 0) {
            // Only the segments before and after the first "#" are rejoined, since the loop acts
            // only at i == 0. A link ending in "#" splits into one segment and gives link + param
            // + "#".
            String linkSegs[] = link.split("#");
            for (int i = 0; i < linkSegs.length; i++) {
                if (i == 0) {
                    link = linkSegs[0] + param + "#" + (linkSegs.length > 1 ? linkSegs[1] : "");
                }
            }
        } else {
            link = link + param;
        }
        link = fixQuerySeparator(link);
        return link;
    }

    /**
     * Counts non-overlapping matches by cutting the string just past each match: "a&b&&c" with "&"
     * gives 3. Null or empty content returns 0.
     */
    public static int countOccurrences(String content, String mark) {
        int count = 0;
        if (!TextUtils.isEmpty(content) && content.indexOf(mark) != -1) {
            for (; content.indexOf(mark) != -1; content = content.substring(content.indexOf(mark) + mark.length())) {
                ++count;
            }
            return count;
        }return 0;
    }

    /**
     * load bitmap from file
     * @param filePath
     * @param fileName
     * @return
     */
    public static Bitmap loadBitmapFile(String filePath, String fileName) {
        Bitmap bitmap = null;
        // Returns null when the file is missing, cannot be decoded, or any exception occurs while
        // reading it.
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Maps an exact app id to appName, and anything else, null included, to "unknown"; both SWORD
     * ids give "sword". Only the wdbuyer branch sets backgroundColorRes, so other ids leave it
     * unchanged.
     */
    private static void setAppNameByAppId(String appId) {
        if(TextUtils.equals("WX_APP_ID_FENVOLIN", appId)) {
            appName = "fenvolin";
        } else if(TextUtils.equals("WX_APP_ID_BANJIA", appId)) {
            appName = "banjia";
        } else if(TextUtils.equals("WX_APP_ID_GLOBAL", appId)) {
            appName = "global";
        } else if(TextUtils.equals("WX_APP_ID_WDBUYER", appId)) {
            appName = "wdbuyer";
            backgroundColorRes = R.color.share_dialog_transparent;
        } else if(TextUtils.equals("WX_APP_ID_BRAND", appId)) {
            appName = "brand";
        } else if(TextUtils.equals("WX_APP_ID_CAMPUS", appId)) {
            appName = "campus";
        } else if(TextUtils.equals("WX_APP_ID_SWORD_1", appId)) {
            appName = "sword";
        } else if(TextUtils.equals("WX_APP_ID_SWORD_2", appId)) {
            appName = "sword";
        } else if(TextUtils.equals("WX_APP_ID_TUWEN", appId)) {
            appName = "tuwen";
        }  else{
            appName = "unknown";
        }
    }
}
