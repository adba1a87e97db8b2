/*
 * Loads bitmaps from resource or file URIs into a size-bounded static cache, and draws them either
 * stretched to a rectangle or as a nine-patch built on the fly from a relative stretch area. init
 * must run before get, since the cache exists only after init, and BitmapLruCache builds entries
 * through load. Each CachedBitmap keeps its own nine-patch objects keyed by pixel rectangle, and
 * all bitmaps share one scratch Matrix and RectF for drawing.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.jalnelix.android.lib.keyboard.util.Caches;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 图片缓存管理器。
 */
@SuppressWarnings("deprecation")
public class ImageCache
{
	private static BitmapLruCache cache;
	
	public static void init(Application app, long maxBytes) {
		cache = new BitmapLruCache(app, maxBytes);
	}
	
	public static CachedBitmap get(String key) {
		return (CachedBitmap) cache.get(key);
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	// 缓存管理和实现。

	private static class BitmapLruCache extends Caches.StringCache
	{
		private Context context;
		private long maxBytes;
		
		public BitmapLruCache(Context context, long maxBytes) {
			this.context = context;
			this.maxBytes = maxBytes;
		}
		
		@Override
		protected CachedBitmap load(String key) {
			return new CachedBitmap(context, key);
		}
		
		@Override
		protected boolean shouldEvict(Map cache)
		{
			long bytes = 0;
			Set keys = cache.keySet();
			
			for (Object key : keys) {
				bytes += ((CachedBitmap) cache.get(key)).bitmap.getByteCount();
				if (bytes > maxBytes) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	// 条目实现。
	
	public static class CachedBitmap
	{
		private static Matrix matrix = new Matrix();
		private static RectF scaledRect = new RectF();

		private Bitmap bitmap;
		private NinePatchCache patchCache;
		
		private CachedBitmap(Context context, String key)
		{
			try {
				// 尝试加载图片。
				Uri uri = Uri.parse(key);
				String scheme = uri.getScheme();
				String host = uri.getHost();
				String path = uri.getPath();

				// A res key must carry a decimal integer resource id as its host, and a
				// non-numeric host throws into the catch. A file key joins host and path into a
				// file system path.
				if ("res".equals(scheme)) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.valueOf(host));
				} else if ("file".equals(scheme)) {
					bitmap = BitmapFactory.decodeFile(host + (path == null ? "" : path));
				}
			} catch (Exception e) {
				bitmap = null;
			}
			
			// 容错：图片加载不出宽高，就给它一个默认的。
			if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
			}

            patchCache = new NinePatchCache();
		}
		
		/** 获取缓存的图片宽度。 */
		public int getWidth() {
			return bitmap.getWidth();
		}
		
		/** 获取缓存的图片高度。 */
		public int getHeight() {
			return bitmap.getHeight();
		}

		/** 绘制图片。 */
		public void draw(Canvas canvas, RectF rect) {
			draw(canvas, rect, null, null);
		}
		
		/** 绘制图片。 */
		public void draw(Canvas canvas, RectF rect, RectF stretchRect) {
			draw(canvas, rect, stretchRect, null);
		}

		/** 绘制图片。 */
		public void draw(Canvas canvas, RectF rect, Paint paint) {
			draw(canvas, rect, null, paint);
		}

		/**
		 * 在对应的矩形区域中绘制图片，在stretchRect区域中显示为可拉伸区域。
		 * 如果指定了不覆盖整幅图片的可拉伸区域，就启用NinePatch，
		 * 否则直接把图片拉伸到目标区域。
		 */
		public void draw(Canvas canvas, RectF rect, RectF stretchRect, Paint paint)
		{
			// 防止无聊的调用。
			if (rect.left >= rect.right || rect.top >= rect.bottom) {
				return;
			}
			
			NinePatch ninepatch = patchCache.getPatch(stretchRect);
			
			// 当不能Ninepatch的时候，直接拉伸绘制。
			if (ninepatch == null) {
				matrix.reset();
				
				// A plain stretch ignores aspect ratio: a 10x20 bitmap drawn into a 100x40 rect
				// scales by 10 across and 2 down.
				matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
				matrix.postTranslate(rect.left, rect.top);
				
				canvas.drawBitmap(bitmap, matrix, paint);
				return;
			}
			
			// 否则，计算ninepatch的目标尺寸。具体来说，固定一边，调整另一边。
			
			canvas.save(Canvas.MATRIX_SAVE_FLAG);

			// 按宽度对准。
			if (bitmap.getWidth() * rect.height() > rect.width() * bitmap.getHeight()) {
				// Scales the canvas uniformly around the target center, while scaledRect is the
				// target in unscaled units. After scaling, scaledRect lands exactly on rect, and
				// the nine-patch borders keep the bitmap's proportions.
				canvas.scale(rect.width() / bitmap.getWidth(), rect.width() / bitmap.getWidth(), rect.centerX(), rect.centerY());
				scaledRect.left = rect.centerX() - bitmap.getWidth() / 2;
				scaledRect.top = rect.centerY() - (bitmap.getWidth() * rect.height() / rect.width()) / 2f;
				scaledRect.right = rect.centerX() + bitmap.getWidth() / 2;
				scaledRect.bottom = rect.centerY() + (bitmap.getWidth() * rect.height() / rect.width()) / 2f;
			}

			// 按高度对准。
			else {
				canvas.scale(rect.height() / bitmap.getHeight(), rect.height() / bitmap.getHeight(), rect.centerX(), rect.centerY());
				// For the 40x20 bitmap into 200x50: the scale is 2.5 and scaledRect is 80 by 20,
				// which becomes 200 by 50 on screen, and only the stretch area grows sideways.
				scaledRect.left = rect.centerX() - (bitmap.getHeight() * rect.width() / rect.height()) / 2f;
				scaledRect.top = rect.centerY() - bitmap.getHeight() / 2;
				scaledRect.right = rect.centerX() + (bitmap.getHeight() * rect.width() / rect.height()) / 2f;
				scaledRect.bottom = rect.centerY() + bitmap.getHeight() / 2;
			}

			// 绘制修改后的目标图片。
            ninepatch.setPaint(paint);
			ninepatch.draw(canvas, scaledRect);
            // Cleared after drawing so the cached patch does not keep the caller's paint.
            ninepatch.setPaint(null);

			canvas.restore();
		}
		
		/** 管理ninepatch可拉伸区域的缓存。 */
		public class NinePatchCache
		{
			/**
			 * Keyed by the clamped pixel rectangle and looked up by comparing coordinates.
			 */
			private HashMap<Rect, NinePatch> patches;
			
			public NinePatchCache() {
				patches = new HashMap<Rect, NinePatch>();
			}
			
			/**
			 * 获取requestedRect对应的ninepatch。
			 * 如果没有指定可拉伸区域，或者区域覆盖整幅图片，则返回null。
			 * 否则返回对应的可以绘制的ninepatch。
			 */
			public NinePatch getPatch(RectF requestedRect)
			{
				if (requestedRect != null)
				{
					// 预处理一下。
					int left = (int) (bitmap.getWidth() * requestedRect.left);
					int top = (int) (bitmap.getHeight() * requestedRect.top);
					int right = (int) (bitmap.getWidth() * requestedRect.right);
					int bottom = (int) (bitmap.getHeight() * requestedRect.bottom);
					
					// Clamping keeps the area inside the bitmap and at least one pixel wide and
					// tall, even when the fractions are out of range or reversed.
					if (left <= 0) {
						left = 0;
					} else if (left >= bitmap.getWidth()) {
						left = bitmap.getWidth() - 1;
					}
					
					if (top <= 0) {
						top = 0;
					} else if (top >= bitmap.getHeight()) {
						top = bitmap.getHeight() - 1;
					}
					
					if (right <= left) {
						right = left + 1;
					} else if (right > bitmap.getWidth()) {
						right = bitmap.getWidth();
					}
					
					if (bottom <= top) {
						bottom = top + 1;
					} else if (bottom > bitmap.getHeight()) {
						bottom = bitmap.getHeight();
					}
					
					// 默认的ninepatch校验。
					if (left == 0 && top == 0 && right == bitmap.getWidth() && bottom == bitmap.getHeight()) {
						return null;
					}
				
					// 获取对应的ninepatch并返回。
					NinePatch patch;
					Set<Rect> rects = patches.keySet();

					for (Rect rect : rects) {
						if (rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom) {
							return patches.get(rect);
						}
					}

					// 否则新建这样的ninepatch。
					int[] xDiv = new int[] {left, right};
					int[] yDiv = new int[] {top, bottom};
					int[] colors = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1};
					// The buffer holds four count bytes followed by 20 ints: (7 + 2 + 2 + 9) * 4 =
					// 80, plus 4 gives 84 bytes.
					int totalSize = (7 + xDiv.length + yDiv.length + colors.length) * 4;

					ByteBuffer buffer = ByteBuffer.allocate(totalSize + 4).order(ByteOrder.nativeOrder());
					buffer.put(Integer.valueOf(1).byteValue());
					buffer.put(Integer.valueOf(xDiv.length).byteValue());
					buffer.put(Integer.valueOf(yDiv.length).byteValue());
					buffer.put(Integer.valueOf(colors.length).byteValue());

					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);

					for (int i : xDiv) buffer.putInt(i);
					for (int i : yDiv) buffer.putInt(i);
					for (int i : colors) buffer.putInt(i);
					
					patch = new NinePatch(bitmap, buffer.array(), null);
					// Stored under a new Rect, so later requests that clamp to the same pixels
					// reuse this patch.
					patches.put(new Rect(left, top, right, bottom), patch);
					return patch;
				}
				
				return null;
			}
		}
	}
}
