/*
 * Extends the WebView's chrome client to forward load progress to an optional listener, route
 * JavaScript prompt messages starting with hybrid or kdbridge to the matching bridge, and answer
 * HTML file inputs with a photo from the camera or gallery. An upload runs in steps: a
 * file-chooser callback stores the page's ValueCallback, selectImage asks camera or gallery,
 * permissions may be requested, an intent starts with REQ_CAMERA or REQ_CHOOSE, and the host
 * Activity must pass its result to onActivityResult, which resolves a Uri and hands it to
 * callBack.
 */
package com.fenvolin.jsbridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvolin.compat.permission.PermissionCallback;
import com.fenvolin.compat.permission.PermissionRequest;
import com.fenvolin.jsbridge.util.ImageUtils;
import com.fenvolin.jsbridge.view.WDWebView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.qualator.configcenter.ConfigManager;
import com.qualator.lib.jsbridge.core.BridgeDispatcher;
import com.qualator.lib.jsbridge.handler.RequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InjectedChromeClient extends WebChromeClient {
    private final String TAG = "InjectedChromeClient";
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    private Context mContext;
    private AlertDialog mAlertDialog;
    /**
     * Pending callback from the single-Uri openFileChooser path; non-null means a request still
     * awaits an answer.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; callBack answers it and clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbacks;
    /**
     * Target path for the compressed copy, set when a dialog choice is made and read by
     * afterOpenCamera and afterChosePic.
     */
    private String compressFilePath;
    /**
     * True once the user picked a dialog item, so the dismiss listener does not cancel the upload;
     * reset in onActivityResult.
     */
    private boolean isShown;
    private WebChromeClient.FileChooserParams mFileChooserParams;
    /**
     * Device models, compared with Build.MODEL, for which picking an image is refused; filled only
     * by the single-argument constructor.
     */
    private List<String> mDeviceBlackList = new ArrayList<>();

    private RequestHandler mRequestHandler;

    public void setRequestHandler(RequestHandler mRequestHandler) {
        this.mRequestHandler = mRequestHandler;
    }

    /**
     * Handles prompt messages that start with hybrid.
     */
    private JsCallJava mJsCallJava = new JsCallJava();
    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult; app-supplied
     * camera and gallery callbacks receive the same codes.
     */
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /**
     * Output Uri given to the camera; this is what the page receives after a successful capture.
     */
    Uri cameraUri;
    /**
     * File path the camera writes to, read back in afterOpenCamera.
     */
    String imagePaths;

    private WDWebView.OnProgressChangeListener mOnProgressChangeListener;

    public WDWebView.OnProgressChangeListener getOnProgressChangeListener() {
        return mOnProgressChangeListener;
    }

    public void setOnProgressChangeListener(WDWebView.OnProgressChangeListener onProgressChangeListener) {
        this.mOnProgressChangeListener = onProgressChangeListener;
    }

    /**
     * Uses the given request handler for kdbridge messages but leaves the device blacklist empty.
     */
    public InjectedChromeClient(Context context, RequestHandler requestHandler) {
        this.mContext = context;
        this.mRequestHandler = requestHandler;
    }

    /**
     * Loads the device blacklist from the config key upload_img_black_list; mRequestHandler stays
     * null until setRequestHandler is called.
     */
    public InjectedChromeClient(Context context) {
        this.mContext = context;
        String[] blackList = ConfigManager.getInstance().get("upload_img_black_list", String[].class);
        if (blackList != null && blackList.length > 0) {
            mDeviceBlackList.addAll(Arrays.asList(blackList));
        }
    }

    /**
     * The listener is notified before the default handling runs.
     */
    public void onProgressChanged(WebView view, int progress) {
        if (this.mOnProgressChangeListener != null) {
            this.mOnProgressChangeListener.onProgressChanged(view, progress);
        }

        super.onProgressChanged(view, progress);
    }

    // return true 拦截jsPrompt
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean flag = true;
        // An empty message or one with another prefix returns false so the WebView shows its
        // normal prompt; handled messages return true.
        if(!TextUtils.isEmpty(message)){
            if(message.startsWith("hybrid")){
                trackJsCall(message);
                // The string returned by handleMessage is passed to confirm as the prompt's
                // answer.
                result.confirm(mJsCallJava.handleMessage(view, message));
                result.cancel();
                return flag;
            } else if( message.startsWith("kdbridge")){
                trackJsCall(message);
                // kdbridge messages go to the dispatcher with the current request handler, and the
                // prompt itself is cancelled.
                BridgeDispatcher.getInstance().dispatch(message, mRequestHandler, "kdbridge");
                result.cancel();
                return flag;
            }
        }
        return false;
    }

    private void trackJsCall(String url) {
        // Records a UT event with the raw message as its page; it runs for both prefixes before
        // dispatch.
        UtEvent.Builder builder = new UtEvent.Builder();
        builder.setEventId(4007);
        builder.setPage(url);
        WDUT.commitEvent(builder);
    }

    /**
     * A new request is ignored while an earlier single-Uri request is still pending; the accept
     * type does not narrow the picker, which always asks for images.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (mUploadMessage == null) {
            this.mUploadMessage = uploadMsg;
            selectImage();
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * All platform overloads funnel into the two-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    /**
     * 拦截 input file
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A null callback keeps any earlier stored one. Returning true tells the WebView this
        // client will answer filePathCallback itself through callBack.
        if (filePathCallback != null) {
            this.mUploadCallbacks = filePathCallback;
        }
        this.mFileChooserParams = fileChooserParams;
        selectImage();
        return true;
    }

    /**
     * Exact, case-sensitive match of the device model against the blacklist.
     */
    private boolean isInBlackList() {
        for (String device : mDeviceBlackList) {
            if (TextUtils.equals(Build.MODEL, device)) {
                return true;
            }
        }
        return false;
    }

    protected final void selectImage() {
        // Refused devices get a toast and an immediate null answer so the page's file input is not
        // left waiting.
        if(isInBlackList()) {
            Toast.makeText(mContext, mContext.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
            callBack(null);
        }else {
            String[] items = new String[]{mContext.getString(R.string.js_camera),
                                                    mContext.getString(R.string.js_gallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Item 0 opens the camera, item 1 the gallery.
            mAlertDialog = builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            openCamera();
                            break;
                        case 1:
                            chosePic();
                            break;
                    }
                    // Marks that a choice was made; setItems dismisses the dialog after onClick,
                    // so the dismiss listener below then skips sending a null answer.
                    isShown = true;
                    File compressFile = ImageUtils.getDefaultImageTempDir();
                    if(compressFile != null) {
                        // The compressed copy gets a fresh name from the current time in
                        // milliseconds, e.g. <millis>.jpg inside the temp dir.
                        compressFile = new File(compressFile, System.currentTimeMillis() + ".jpg");
                        if(compressFile != null) {
                            compressFilePath = compressFile.getPath();
                        }
                    }
                }
            }).show();
            // Dismissing without a choice, e.g. by back press or an outside tap, answers the page
            // with null.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(!isShown){
                        callBack(null);
                    }
                }
            });
        }
    }

    /**
     * Answers whichever page callback is pending and clears it, so a later result cannot reach a
     * finished request; a null result reaches the array callback as null rather than an empty
     * array, which the WebView treats as a cancel.
     */
    private void callBack(Uri result){
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        if (mUploadCallbacks != null) {
            if (result == null) {
                mUploadCallbacks.onReceiveValue(null);
            }else {
                mUploadCallbacks.onReceiveValue(new Uri[]{ result });
            }
            mUploadCallbacks = null;
        }
    }

    private void openCamera() {
        // With an Activity, missing camera or storage permission triggers a runtime request, and a
        // denial toasts and answers null; other contexts go straight on and rely on the later
        // check.
        if(mContext != null && mContext instanceof Activity) {
            if(ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openCameraWithPermissionCheck();
            } else {
                // READ_EXTERNAL_STORAGE is asked for as well, although only camera and write
                // access are checked above.
                PermissionRequest request = PermissionRequest.of((Activity)mContext);
                request.addPermission(Manifest.permission.CAMERA)
                        .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setListener(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                openCameraWithPermissionCheck();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                toast(mContext.getString(R.string.have_no_camera_permission));
                                callBack(null);
                            }
                        }).request();
            }
        }else {
            openCameraWithPermissionCheck();
        }

    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static Uri formatFileProviderUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".jsbridge.fileprovider", file);
        }
        return uri;
    }

    private void openCameraWithPermissionCheck() {
        // Without either permission it only toasts and returns, and the camera is not launched.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            toast(mContext.getString(R.string.have_no_camera_permission));
            return;
        }
        if(ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            toast(mContext.getString(R.string.have_no_camera_permission));
            return;
        }
        // Builds a unique target path, e.g. <temp dir>/<millis>.jpg; getDefaultImageTempDir must
        // return non-null here because getPath is called on it directly.
        imagePaths = ImageUtils.getDefaultImageTempDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(imagePaths);
        // Creates only the immediate parent directory when the file is new; an existing file of
        // the same name is deleted first.
        if (!file.exists()) file.getParentFile().mkdir();
        else if (file.exists()) file.delete();
        cameraUri = formatFileProviderUri(mContext, file);
        // An app-supplied camera callback from JsBridgeManager takes precedence over the built-in
        // intent and receives the same request code.
        if (JsBridgeManager.getInstance().getCameraCallback() != null) {
            JsBridgeManager.getInstance().getCameraCallback().openCamera(null, cameraUri, REQ_CAMERA);
        } else {
            openCamera(cameraUri);
        }
    }

    private void openCamera(Uri cameraUri) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Above M the Uri is a content Uri, so the camera app needs explicit read and write grants
        // to store the photo.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With a non-Activity context nothing is launched.
        if(mContext instanceof Activity) {
            ((Activity)mContext).startActivityForResult(captureIntent, REQ_CAMERA);
        }
    }

    /**
     * Runs after a successful capture: registers the photo in the media store, then writes a
     * compressed copy to compressFilePath. The page still receives cameraUri, the uncompressed
     * photo.
     */
    private void afterOpenCamera() {
        File file = new File(imagePaths);
        if(file == null || !file.exists()){
            return;
        }
        addImageGallery(file);
        ImageUtils.compressImage(file.getPath(), compressFilePath);
    }
    /**
     * 加入到相册
     * @param file
     */
    private void addImageGallery(File file) {
        // Insertion needs mounted external storage and write permission; otherwise, or on any
        // exception, the photo simply is not added to the gallery.
        try {
            boolean storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            boolean hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (storageMounted && hasPermission){
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void chosePic(){
        // Same permission flow as openCamera but for storage only; a denial toasts and answers
        // null.
        if(mContext != null && mContext instanceof Activity) {
            if(ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGalleryWithPermissionCheck();
            } else {
                PermissionRequest request = PermissionRequest.of((Activity)mContext);
                request.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setListener(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                openGalleryWithPermissionCheck();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                toast(mContext.getString(R.string.have_no_sd_permission));
                                callBack(null);
                            }
                        }).request();
            }
        }else {
            openGalleryWithPermissionCheck();
        }
    }

    private void openGalleryWithPermissionCheck() {
        // An app-supplied gallery callback takes precedence and is given REQ_CHOOSE.
        if (JsBridgeManager.getInstance().getGalleryCallback() != null) {
            JsBridgeManager.getInstance().getGalleryCallback().openGallery(null, REQ_CHOOSE);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        // Any image type is accepted; the chooser lets the user pick which app supplies it.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent chooseIntent = Intent.createChooser(galleryIntent, null);
        if(mContext instanceof Activity) {
            ((Activity)mContext).startActivityForResult(chooseIntent, REQ_CHOOSE);
        }
    }

    /**
     * Turns the picked Uri into a file path, checks that it ends like an image, and returns a file
     * Uri for a compressed copy; null means failure or a non-Activity context.
     */
    private Uri afterChosePic(Intent data){
        if(data == null || data.getData() == null){
            return null;
        }
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String imagePath = null;
        Uri pictureUri = data.getData();
        if(pictureUri != null) {
            String pictureUrl = pictureUri.toString();
            if(!TextUtils.isEmpty(pictureUrl) && pictureUrl.startsWith("file")) {
                imagePath = Uri.decode(pictureUrl).replace("file://","");
            }
        }

        if(mContext instanceof Activity){
            Cursor cursor = null;
            Activity activity = (Activity)mContext;
            // Before KitKat, and for non-document Uris after it, the DATA column is read from the
            // Uri itself; document Uris are mapped to a MediaStore row by getCursor.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                cursor = activity.getContentResolver().query(data.getData(),
                        filePathColumn, null, null, null);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if(DocumentsContract.isDocumentUri(activity, pictureUri)) {
                    cursor = getCursor(filePathColumn, pictureUri);
                }else {
                    cursor = activity.getContentResolver().query(data.getData(),
                            filePathColumn, null, null, null);
                }
            }
            if(TextUtils.isEmpty(imagePath)){
                if(cursor == null) {
                    Toast.makeText(mContext, R.string.js_check_file, Toast.LENGTH_SHORT).show();
                    return null;
                }
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    imagePath = cursor.getString(columnIndex);
                }else {
                    Toast.makeText(mContext, mContext.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                }
            }
            // Paths that are missing or do not end in an image extension are rejected with a
            // toast.
            if(imagePath == null || !isImage(imagePath)) {
                Toast.makeText(mContext, mContext.getString(R.string.js_check_file), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "upload file path:"+imagePath);
                try{
                    if (cursor != null) cursor.close();
                } catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }
            File compressFile;
            // If the picked file already is the compression target, it is used directly instead of
            // being compressed onto itself.
            if (!TextUtils.equals(imagePath, compressFilePath)) {
                compressFile = ImageUtils.compressImage(imagePath, compressFilePath);
            } else {
                compressFile = new File(imagePath);
            }

            // A null from compressImage is reported as a read failure, and the method returns
            // null.
            if(compressFile == null){
                Toast.makeText(mContext, mContext.getString(R.string.jsbridge_file_read_fail), Toast.LENGTH_SHORT).show();
            } else {
                return Uri.fromFile(compressFile);
            }
        }
        return null;
    }

    /**
     * Maps a document Uri to a MediaStore images row: a document ID such as image:42 yields row ID
     * 42, the part after the colon. IDs without a colon, or any exception, give a null cursor.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Cursor getCursor(String[] filePathColumn, Uri pictureUri) {
        Cursor cursor = null;
        try {
            String wholeID = DocumentsContract.getDocumentId(pictureUri);
            if(!TextUtils.isEmpty(wholeID)){
                String[] ids = wholeID.split(":");
                if(ids != null && ids.length > 1){
                    String id = ids[1];
                    String sel = MediaStore.Images.Media._ID + "=?";
                    cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            filePathColumn, sel, new String[] { id }, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    /**
     * Case-insensitive test of the ending letters only, so photo.JPG passes and photo.gif fails;
     * null or empty paths fail.
     */
    private boolean isImage(String imagePath) {
        if(!TextUtils.isEmpty(imagePath)){
            String[] images = new String[]{"png", "jpg", "jpeg", "webp", "jpe"};
            String path = imagePath.toLowerCase();
            for(String image : images){
                if(path.endsWith(image)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The host Activity must call this with its own result. Non-OK results, and request codes
     * other than REQ_CAMERA and REQ_CHOOSE, answer the page with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isShown = false;
        if(resultCode == Activity.RESULT_OK){
            // Nothing is pending, so there is no page callback to answer.
            if(mUploadMessage == null && mUploadCallbacks == null){
                callBack(null);
                return;
            }
            Uri uri = null;
            if (requestCode == REQ_CAMERA) {
                afterOpenCamera();
                uri = cameraUri;
            } else if (requestCode == REQ_CHOOSE) {
                uri = afterChosePic(data);
            }
            callBack(uri);
        }else {
            callBack(null);
        }
    }
}
