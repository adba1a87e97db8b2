/*
 * Static geometry helpers for zooming and rotating an image. computeScale finds the scale at which
 * the rotated image's bounding box fills the display width. getRotatedCorners uses that scale to
 * place the four corners around the display centre. sideOfLine and projectOntoLine then test a
 * point against those corner edges and snap it onto them. rotateRect maps a rectangle between
 * rotated and original bitmap coordinates in steps of 90 degrees.
 */
package com.qualator.wdimage.imagelib.util;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 缩放、旋转图片时用到的几何计算。角度参数为弧度的地方另有说明。
 */
public class GeometryUtil {

    /**
     * |value| 小于 tolerance 时为 0，否则为 value 的符号
     */
    public static int compare(double value, double tolerance) {
        // For example, compare(0.0005, 0.001) gives 0 and compare(-0.5, 0.001) gives -1.
        if (Math.abs(value) < tolerance) {
            return 0;
        }
        return value > 0 ? 1 : -1;
    }

    /**
     * 图片旋转 rotation（弧度）并缩放后外接矩形为 displayRect，求缩放比例
     */
    public static double computeScale(RectF imageRect, RectF displayRect, double rotation) {
        // Taking absolute values makes the bounding width the same for rotation and -rotation and
        // for every quadrant.
        double cos = Math.abs(Math.cos(rotation));
        double sin = Math.abs(Math.sin(rotation));
        double boundWidth = imageRect.width() * cos + imageRect.height() * sin;
        // For a 200x100 image in a 300-wide display: rotation 0 gives width 200 and scale 1.5, and
        // π/2 gives width 100 and scale 3. A zero-width bound returns 0 instead of dividing.
        return boundWidth == 0 ? 0 : displayRect.width() / boundWidth;
    }

    /**
     * 图片缩放、绕 displayRect 中心旋转 rotation（弧度，顺时针）后的四个角，
     * 依次为原图的左上、右上、右下、左下
     */
    public static void getRotatedCorners(RectF imageRect, RectF displayRect, float rotation, PointF[] corners) {
        // corners must hold four non-null PointF objects. They are filled in place.
        double scale = computeScale(imageRect, displayRect, rotation);
        double halfW = imageRect.width() * scale / 2;
        double halfH = imageRect.height() * scale / 2;
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        // Corners relative to the centre, in the order top-left, top-right, bottom-right,
        // bottom-left.
        double[][] local = {{-halfW, -halfH}, {halfW, -halfH}, {halfW, halfH}, {-halfW, halfH}};
        for (int i = 0; i < 4; i++) {
            double x = local[i][0];
            double y = local[i][1];
            // A standard 2D rotation, shifted to the display centre. With y pointing down on
            // screen, a positive angle turns clockwise.
            corners[i].set((float) (displayRect.centerX() + x * cos - y * sin),
                    (float) (displayRect.centerY() + x * sin + y * cos));
        }
    }

    /**
     * 点 p 在从 a 到 b 的有向线段哪一侧：对按左上、右上、右下、左下排列的角的各条边，
     * 负值表示在图片外侧，0 表示在线上
     */
    public static double sideOfLine(PointF p, PointF a, PointF b) {
        // The 2D cross product of ab and ap. For a(0,0), b(10,0), p(5,5) it gives 10*5 - 0*5 = 50,
        // so a point below the top edge, which is inside, is positive.
        return (double) (b.x - a.x) * (p.y - a.y) - (double) (b.y - a.y) * (p.x - a.x);
    }

    /**
     * p 在直线 ab 上的垂足，写入 out（为 null 时新建）并返回
     */
    public static PointF projectOntoLine(PointF p, PointF a, PointF b, PointF out) {
        if (out == null) {
            out = new PointF();
        }
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length2 = dx * dx + dy * dy;
        // t is not clamped, so the foot can lie beyond a or b. For a(0,0), b(10,0), p(3,7), t is
        // 0.3 and the result is (3,0). When a equals b, t is 0 and the result is a.
        double t = length2 == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / length2;
        out.set((float) (a.x + t * dx), (float) (a.y + t * dy));
        return out;
    }

    /**
     * 把按顺时针旋转 rotation 度（0/90/180/270）后的图上的矩形换回原图坐标。
     * rotatedWidth、rotatedHeight 是旋转后图的宽高。
     */
    public static void rotateRect(Rect rect, int rotatedWidth, int rotatedHeight, int rotation) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        // Angles other than 90, 180 and 270 leave the rectangle unchanged, and so does 0.
        switch (rotation) {
            case 90:
                // With rotatedWidth 100, (10,20,30,40) becomes (20,70,40,90).
                rect.set(top, rotatedWidth - right, bottom, rotatedWidth - left);
                break;
            case 180:
                // With a 100x80 rotated image, (10,20,30,40) becomes (70,40,90,60).
                rect.set(rotatedWidth - right, rotatedHeight - bottom, rotatedWidth - left, rotatedHeight - top);
                break;
            case 270:
                // With rotatedHeight 80, (10,20,30,40) becomes (40,10,60,30).
                rect.set(rotatedHeight - bottom, left, rotatedHeight - top, right);
                break;
            default:
                break;
        }
    }
}
