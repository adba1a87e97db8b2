/*
 * A process-wide singleton that owns the hardware Camera for barcode scanning. Callers call init
 * once, then openDriver, startPreview, and requestPreviewFrame or requestAutoFocus, which post
 * results to a Handler through the callback objects. stopPreview detaches those handlers, and
 * closeDriver releases the camera. Frame and focus requests are ignored unless the camera is open
 * and previewing. It also computes a centered square frame on screen and scales it into preview
 * coordinates, so buildLuminanceSource can crop each frame for decoding.
 */
package com.fenvolin.jsbridge.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.fenvolin.jsbridge.util.FastOrderStore;

import java.io.IOException;

/**
 * 为扫描的开启预览获取CameraManager实例
 */
public final class CameraManager
{
    /**
     * Null until init is called; getInstance returns this field unchecked.
     */
    private static CameraManager instance;
    /**
     * Computed once when the class loads, with integer math: a store value of 1000 gives 700.
     */
    private static final int MAX_FRAME_SIZE = FastOrderStore.getMaxFrameSize()* 7 / 10;
    private final Context context;
    private final CameraConfigManager configManager;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    /**
     * initFromCameraParameters runs only on the first open; later opens reuse the values it read.
     */
    private boolean initialized;
    private boolean previewing;
    /**
     * With one-shot callbacks, each frame must be requested again through requestPreviewFrame.
     */
    private final boolean useOneShotPreview;
    private final PreviewCallbackHandler previewCallback;
    private final AutoFocusCallback autoFocusCallback;

    /**
     * 初始化时调用。
     */
    public static void init(Context context)
    {
        // Later calls, even with another context, keep the first instance.
        if (instance == null)
        {
            instance = new CameraManager(context);
        }
    }

    /**
     * 获取单实例
     */
    public static CameraManager getInstance()
    {
        return instance;
    }

    private CameraManager(Context context)
    {
        this.context = context;
        this.configManager = new CameraConfigManager(context);

        // sdk > 3 时使用单次预览回调
        useOneShotPreview = Integer.parseInt(Build.VERSION.SDK) > 3;
        previewCallback = new PreviewCallbackHandler(configManager, useOneShotPreview);
        autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * 打开camera
     */
    public void openDriver(SurfaceHolder holder) throws IOException
    {
        if (camera == null)
        {
            // Camera.open returns null when there is no back-facing camera, and that case is
            // turned into an IOException.
            camera = Camera.open();
            if (camera == null)
            {
                throw new IOException();
            }
            // The preview surface is attached before parameters are read and applied.
            camera.setPreviewDisplay(holder);
            if (!initialized)
            {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }
            configManager.setDesiredCameraParameters(camera);
            CameraMonitor.onOpen();
        }
    }

    /**
     * 关闭释放camera
     */
    public void closeDriver()
    {
        if (camera != null)
        {
            // The monitor is told about the close before the camera is released.
            CameraMonitor.onClose();
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始预览
     */
    public void startPreview()
    {
        if (camera != null && !previewing)
        {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * 关闭预览
     */
    public void stopPreview()
    {
        if (camera != null && previewing)
        {
            // A continuous preview callback must be cleared by hand; a one-shot callback is not
            // cleared here.
            if (!useOneShotPreview)
            {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // Handlers are detached so that callbacks arriving after the stop find no Handler set.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * 向预览的效果请求帧数据 设置handler和what值	在相机预览中获得帧
     */
    public void requestPreviewFrame(Handler handler, int message)
    {
        if (camera != null && previewing)
        {
            // The target Handler and message code are set before the callback is registered, so
            // the first frame goes to them.
            previewCallback.setHandler(handler, message);
            if (useOneShotPreview)
            {
                camera.setOneShotPreviewCallback(previewCallback);
            }
            else
            {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * 请求聚焦
     */
    public void requestAutoFocus(Handler handler, int message)
    {
        if (camera != null && previewing)
        {
            autoFocusCallback.setHandler(handler, message);
            try
            {
                camera.autoFocus(autoFocusCallback);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 计算从相机取景的边框，其边长是屏幕宽度的7 / 10，居中放置
     */
    public Rect getFramingRect()
    {
        // The result is cached after it is first computed; it stays null while the camera is
        // closed or the screen size is unknown.
        if (framingRect == null)
        {
            if (camera == null)
            {
                return null;
            }
            Point screenResolution = configManager.getScreenResolution();
            if (screenResolution == null)
            {
                return null;
            }
            // Example: a 1080x1920 screen with a maximum of 700 gives length 700 and the rect
            // (190, 610, 890, 1310).
            int length = findDesiredDimension(screenResolution.x, 240, MAX_FRAME_SIZE);
            int leftOffset = (screenResolution.x - length) / 2;
            int topOffset = (screenResolution.y - length) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + length, topOffset + length);
        }
        return framingRect;
    }

    /**
     * Takes 70% of the dimension and clamps it to [min, max], checking the minimum first: a width
     * of 300 gives 210, which is raised to 240.
     */
    private int findDesiredDimension(int dimension, int minDimension, int maxDesiredDimension)
    {
        int specifiedDimension = dimension * 7 / 10;
        if (specifiedDimension < minDimension)
        {
            return minDimension;
        }
        return specifiedDimension > maxDesiredDimension ? maxDesiredDimension : specifiedDimension;
    }

    /**
     * 根据屏幕的大小，屏幕的位置计算在预览窗口的框
     */
    public Rect getFramingRectInPreview()
    {
        if (framingRectInPreview == null)
        {
            Rect framingRect = getFramingRect();
            if (framingRect == null)
            {
                return null;
            }
            Rect rect = new Rect(framingRect);
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();


            // The axes are crossed: screen x is scaled by the camera's y and screen y by the
            // camera's x, matching a preview whose width and height are swapped relative to the
            // screen. Integer division truncates each edge.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            // Cached once, so later changes in resolution do not update it.
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 根据预览窗口中的取景框构建亮度数据源
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height)
    {
        Rect rect = getFramingRectInPreview();
        if (rect == null)
        {
            return null;
        }

        // Crops the frame of width by height to the preview rect; false turns off horizontal
        // mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(),
                false);
    }

    /**
     * Parsed once when the class loads; a value that cannot be parsed falls back to the constant
     * below instead of throwing.
     */
    static final int SDK_INT;
    static
    {
        int sdkInt;
        try
        {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        }
        catch (NumberFormatException nfe)
        {
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }

}
