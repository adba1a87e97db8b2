/*
 * Shares one or more image files to two messaging apps by starting their share activities through
 * explicit component names. Each public share method delegates to a private one. That method
 * checks its inputs and that the target package is installed, calls cleanMedia, requires
 * read-storage permission, converts the files to URIs with toContentUri and starts the activity as
 * a new task. cleanMedia does not run its body directly: it builds an AspectJ join point and
 * closure and hands them to PermissionAspect, which decides whether to proceed into
 * cleanMediaStore. cleanMediaStore and toContentUri both use fileProviderPrefix, so the delete
 * matches the titles the insert wrote.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvolin.compat.permission.PermissionChecker;
import com.jalnelix.sword.common.util.permission.PermissionAspect;
import com.jalnelix.sword.common.util.permission.WDIMEKeyboardPermission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

public class DefaultHandler extends PictureHandler {
    // Join point of cleanMedia() for the permission aspect
    private static JoinPoint.StaticPart cleanMediaJoinPoint;
    // Cached @WDIMEKeyboardPermission of cleanMedia()
    private static Annotation cleanMediaAnnotation;
    /**
     * Prefix that toContentUri puts on the title of every image it inserts, and that
     * cleanMediaStore matches when deleting. Changing it means images inserted under the old
     * prefix are no longer removed.
     */
    private String fileProviderPrefix = "wdime_fileprovider_";
    private boolean mediaStoreEnabled = true;

    static {
        // The static join-point part must exist before any cleanMedia call, so it is built when
        // the class loads.
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("DefaultHandler.java", DefaultHandler.class);
        // Describes cleanMedia as a method-execution join point; cleanMedia wraps this static part
        // in a concrete join point for each call.
        cleanMediaJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "cleanMedia", "com.jalnelix.sword.keyboard.util.share.DefaultHandler", "", "", "", "void"), 63);
    }

    public DefaultHandler(Context context) {
        super(context);
    }

    /**
     * Path-based sharing is not supported by this handler; callers use the File-based methods
     * instead.
     */
    @Override
    public boolean shareImage(String s) {
        return false;
    }

    /**
     * Returns false when the file is null or missing, the app is not installed, read permission is
     * not held, or the launch throws.
     */
    public boolean shareFile(File file) {
        return shareFileToWechat(appContext, file);
    }

    public boolean shareFiles(List<File> fileList) {
        return shareFilesToWechat(appContext, fileList);
    }

    /**
     * The text is sent as the Kdescription extra, and only when it is non-empty.
     */
    public boolean shareFileWithText(String desc, File file) {
        return shareFileToTimeline(appContext, desc, file);
    }

    public boolean shareFilesWithText(String desc, List<File> fileList) {
        return shareFilesToTimeline(appContext, desc, fileList);
    }

    public boolean shareFileToQq(File file) {
        return shareFileToQqApp(appContext, file);
    }

    // Body of cleanMedia(), run by the permission aspect through CleanMediaInvoker
    static final void cleanMediaStore(DefaultHandler handler, JoinPoint joinPoint) {
        // Returns early when the MediaStore is disabled, matching toContentUri, which then inserts
        // nothing to clean.
        if (!handler.mediaStoreEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Deletes every external image whose TITLE matches prefix%. For example, a file
                // a.png inserted earlier got the title wdime_fileprovider_a.png and is removed
                // here.
                handler.appContext.getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.TITLE + " like '" + handler.fileProviderPrefix + "%'", null);
            } catch (Throwable e) {
                // Any Throwable is only printed, so a failed cleanup never stops the share that
                // called it.
                e.printStackTrace();
            }
        }
    }

    /**
     * This permission list is read reflectively in the body and handed to
     * PermissionAspect.checkPermission.
     */
    @WDIMEKeyboardPermission(permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE})
    private void cleanMedia() {
        try {
            // The same object is passed as both this and target, as for a method-execution join
            // point.
            JoinPoint joinPoint = Factory.makeJP(cleanMediaJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            // Slot order must match CleanMediaInvoker.run: handler first, join point second.
            Object[] state = {this, joinPoint};
            // Calling proceed on the returned join point invokes CleanMediaInvoker.run, which runs
            // cleanMediaStore.
            ProceedingJoinPoint proceedingJoinPoint = new CleanMediaInvoker(state).linkClosureAndJoinPoint(69648);
            // The annotation is looked up by reflection on the first call and cached in the static
            // field, so later calls skip reflection.
            Annotation annotation = DefaultHandler.cleanMediaAnnotation;
            if (annotation == null) {
                annotation = DefaultHandler.class.getDeclaredMethod("cleanMedia").getAnnotation(WDIMEKeyboardPermission.class);
                DefaultHandler.cleanMediaAnnotation = annotation;
            }
            // Whether the cleanup body runs is decided inside checkPermission; cleanMedia returns
            // once it does.
            aspect.checkPermission(proceedingJoinPoint, (WDIMEKeyboardPermission) annotation);
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, propagates unwrapped, even though cleanMedia declares
            // no exceptions.
            throw rethrow(thrown);
        }
    }

    private Uri toContentUri(File outPutFile) {
        Uri uri;
        if (mediaStoreEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String url = null;
            try {
                url = MediaStore.Images.Media.insertImage(appContext.getContentResolver(),
                    outPutFile.getAbsolutePath(), fileProviderPrefix + outPutFile.getName(), null);
                // insertImage returns null when the insert fails; the raw file URI is then used
                // instead.
                uri = url != null ? Uri.parse(url) : Uri.fromFile(outPutFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                uri = Uri.fromFile(outPutFile);
            }
        } else {
            uri = Uri.fromFile(outPutFile);
        }
        return uri;
    }

    private boolean shareFileToWechat(Context context, File outPutFile) {
        // Install status is checked with appContext, while the launch uses the caller's context.
        if (context == null || outPutFile == null || !outPutFile.exists() || !isWechatInstalled(appContext)) {
            return false;
        }
        // Cleanup runs before the permission check and before toContentUri. Earlier inserted
        // images are removed first, so only this share's copies remain afterwards.
        cleanMedia();
        // Returns false here when read permission is missing, even though cleanMedia has already
        // run.
        if (!PermissionChecker.checkPermissions(appContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) return false;
        try {
            Intent intent = new Intent();
            // If this activity does not exist, startActivity throws; the catch below turns that
            // into false.
            ComponentName componentName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MediaStore insert happens only here, after every check has passed.
            intent.putExtra(Intent.EXTRA_STREAM, toContentUri(outPutFile));
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean shareFilesToWechat(Context context, List<File> outPutFiles) {
        // A null or empty list is rejected before any cleanup or permission check.
        if (context == null || outPutFiles == null || outPutFiles.size() == 0 || !isWechatInstalled(appContext)) {
            return false;
        }
        cleanMedia();
        if (!PermissionChecker.checkPermissions(appContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)) return false;
        ArrayList<Uri> uris = new ArrayList<>();
        for (File outPutFile : outPutFiles) {
            // One missing file aborts the whole share with false. URIs already inserted for
            // earlier files stay in the MediaStore until the next cleanMedia.
            if (!outPutFile.exists()) {
                return false;
            }
            uris.add(toContentUri(outPutFile));
        }
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
            // Multiple images go as an ArrayList of URIs under EXTRA_STREAM with
            // ACTION_SEND_MULTIPLE.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean shareFileToTimeline(Context context, String desc, File outPutFile) {
        if (context == null || outPutFile == null || !outPutFile.exists() || !isWechatInstalled(appContext)) {
            return false;
        }
        cleanMedia();
        if (!PermissionChecker.checkPermissions(appContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)) return false;
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(componentName);
            // This target is always sent ACTION_SEND_MULTIPLE, so a single file is wrapped in a
            // one-element list below.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            if (!TextUtils.isEmpty(desc)) {
                intent.putExtra("Kdescription", desc);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(toContentUri(outPutFile));
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean shareFilesToTimeline(Context context, String desc, List<File> outPutFiles) {
        // A size of zero or less is rejected, the same as the empty check in shareFilesToWechat.
        if (context == null || outPutFiles == null || outPutFiles.size() <= 0 || !isWechatInstalled(appContext)) {
            return false;
        }
        cleanMedia();
        if (!PermissionChecker.checkPermissions(appContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)) return false;
        ArrayList<Uri> uris = new ArrayList<>();
        for (File outPutFile : outPutFiles) {
            if (!outPutFile.exists()) {
                return false;
            }
            uris.add(toContentUri(outPutFile));
        }

        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            if (!TextUtils.isEmpty(desc)) {
                intent.putExtra("Kdescription", desc);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean shareFileToQqApp(Context context, File outPutFile) {
        if (context == null || outPutFile == null || !outPutFile.exists() || !isQqInstalled(appContext)) {
            return false;
        }
        cleanMedia();
        if (!PermissionChecker.checkPermissions(appContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)) return false;
        try {
            // Here the action is passed to the constructor and the component is set after the
            // extras. The resulting intent matches the one built in the other single-file methods.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, toContentUri(outPutFile));
            ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the package manager finds the package. Any exception, including an unknown
     * package name, is printed and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packname) {
        try {
            return context.getPackageManager().getPackageInfo(packname, 0) != null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public static boolean isWechatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * At the call site T is inferred as RuntimeException, so the compiler accepts throwing a
     * checked Throwable. The cast is unchecked and erased, so the original object is thrown
     * unchanged. The RuntimeException return type only lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
