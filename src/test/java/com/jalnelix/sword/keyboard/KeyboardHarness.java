/*
 * Hosts a test keyboard: an Activity whose vertical form holds the focused EditText, and a
 * WDIMEService brought up through its InputMethodImpl in the order the system uses. Every touch or
 * drag is dispatched to the root of the window the key lives in and followed by idle, which runs
 * posted work and draws all IME windows frame by frame. Keys are gathered from the IME window and
 * the process's other window roots, clipped by their ancestors. Their labels come from drawing
 * each key into a recording canvas that keeps texts and cached icon names. focus replaces field,
 * editorInfo and connection, and later calls act on the latest ones.
 */
package com.jalnelix.sword.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;
import com.jalnelix.sword.keyboard.view.frame.window.TransitionWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts WDIMEService for a focused EditText the way Android runs an input method (create,
 * attachToken, bindInput, startInput with the field's connection and EditorInfo, showSoftInput from
 * the system: the service's own window is shown, its input view created and onStartInputView run),
 * on a phone-sized screen, and touches keys through the window's own views.
 *
 * <p>Keys are found by what they draw: the first text a key paints ("q", "123", "ABC", a candidate
 * "你") or, for keys that paint an icon, the icon's drawable name without "keyboard_" ("shift",
 * "backspace", "space", "enter"; other icons by their drawable name); a TextView by its text. Any visible key view of the IME window
 * and of the pop-up windows it opens counts (candidate bar, pre-edit, panels).
 *
 * <p>Tests using it run with {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} (this package's
 * robolectric.properties sets it for tests here).
 */
public class KeyboardHarness {
    /** A phone: 360x720 dp at xhdpi (720x1440 px), portrait. */
    public static final String PHONE = "w360dp-h720dp-port-xhdpi";

    /**
     * The host activity whose content is form; every field the harness makes is added to it.
     */
    public final Activity activity;
    public final LinearLayout form;
    public final WDIMEService service;
    public final InputMethodService.InputMethodImpl ime;
    /** The focused field, its EditorInfo and the connection the keyboard types into. */
    public EditText field;
    public EditorInfo editorInfo;
    public InputConnection connection;

    private KeyboardHarness() {
        // Windows are visible on a device, so their views get frames (pre-draw animations, layout);
        // Robolectric marks them visible only with native graphics.
        if (!org.robolectric.shadows.ShadowView.useRealGraphics()) {
            throw new AssertionError("run keyboard tests with @GraphicsMode(GraphicsMode.Mode.NATIVE)");
        }
        // Set before the activity is built, so its resources and the keyboard's sizes follow the
        // phone configuration.
        RuntimeEnvironment.setQualifiers(PHONE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(form);
        // The window manager gives the app's window focus; key events the keyboard sends (delete,
        // enter) reach its views only then.
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        // Runs what the focus change posted before the service is created.
        ShadowLooper.idleMainLooper();

        service = Robolectric.buildService(WDIMEService.class).create().get();
        // The harness makes the system's calls through this interface rather than on the service
        // directly.
        ime = (InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface();
        // The system attaches an IME's window context to the input method display area before it
        // hands over the window token; Robolectric's window manager does not, so mark it attached.
        ReflectionHelpers.setField(ReflectionHelpers.getField(service, "mController"), "mAttachedToDisplayArea", 1);
        ime.attachToken(new Binder());
        // A binding with no connection or token, for this process's uid and pid; the field's own
        // connection comes later with startInput.
        ime.bindInput(new InputBinding(null, null, android.os.Process.myUid(), android.os.Process.myPid()));
    }

    /** A focused field of this inputType and imeOptions with the keyboard shown for it. */
    public static KeyboardHarness start(int inputType, int imeOptions) {
        return new KeyboardHarness().focus(inputType, imeOptions);
    }

    public static KeyboardHarness start(int inputType) {
        return start(inputType, EditorInfo.IME_NULL);
    }

    /**
     * Adds another field to the form and moves the focus there: the system finishes the old input,
     * starts input on the new field and asks the keyboard to show.
     */
    public KeyboardHarness focus(int inputType, int imeOptions) {
        // Each call adds a new field and leaves the earlier ones in the form; field, editorInfo
        // and connection always refer to the latest.
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        form.addView(field);
        field.requestFocus();
        editorInfo = new EditorInfo();
        // packageName is set before onCreateInputConnection fills the rest of editorInfo from the
        // field's input type and options.
        editorInfo.packageName = activity.getPackageName();
        connection = field.onCreateInputConnection(editorInfo);
        // startInput comes before the show, so the keyboard is shown for this field's EditorInfo.
        ime.startInput(connection, editorInfo);
        ime.showSoftInputWithToken(0, null, new Binder(), null);
        // Lets the show and its window animations run before a test reads keys.
        idle();
        return this;
    }

    /** Hides the keyboard as the system does when the field loses focus. */
    public void hide() {
        ime.hideSoftInputWithToken(0, null, new Binder(), null);
        idle();
    }

    /**
     * Runs what the touch posted, then frames as a display would: each frame draws the IME's
     * windows (which steps their animations, e.g. a panel sliding over the keyboard) until nothing
     * asks for another.
     */
    public void idle() {
        ShadowLooper.idleMainLooper();
        // At most 60 frames of 16 ms, about one second of simulated time; the loop stops after the
        // first frame that leaves the main looper with nothing pending.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawWindows();
            if (org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
    }

    private Canvas screen;

    private void drawWindows() {
        if (screen == null) {
            android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // One screen-sized canvas, made on first use and reused for every frame.
            screen = new Canvas(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        }
        List<View> roots = new ArrayList<>(popupRoots());
        roots.add(window());
        for (View root : roots) {
            // Roots that are detached or not laid out yet are skipped.
            if (root.isAttachedToWindow() && root.getWidth() > 0) {
                // save and restoreToCount keep one root's canvas state from carrying into the
                // next.
                int save = screen.save();
                root.draw(screen);
                screen.restoreToCount(save);
            }
        }
    }

    /** The IME window's root view (the service's own window). */
    public View window() {
        return service.getWindow().getWindow().getDecorView();
    }

    /** The keyboard layout now shown (English26View, Chinese26View, Chinese9View, NumberView...). */
    public View layout() {
        // Returns the first shown BaseButtonGroup among the keyboard view's direct children, or
        // null when none is shown.
        ViewGroup keyboard = service.getKeyboardView();
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            View child = keyboard.getChildAt(i);
            if (child instanceof com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup && child.isShown()) {
                return child;
            }
        }
        return null;
    }

    public String text() {
        return field.getText().toString();
    }

    // keys

    /** Touches the keys with these labels one after the other. */
    public KeyboardHarness tap(String... labels) {
        for (String label : labels) {
            // Each touch ends with idle, so a key that appears after one tap can be found for the
            // next label.
            touch(key(label));
        }
        return this;
    }

    /** The visible key of the IME window that draws this label; fails when none does. */
    public View key(String label) {
        View found = findKey(label);
        if (found == null) {
            // The message lists the labels now on screen, to show what could have been tapped.
            throw new AssertionError("no key \"" + label + "\" among " + labels());
        }
        return found;
    }

    public View findKey(String label) {
        // keys lists the IME window before the pop-ups, so when two keys match in the same pass
        // the keyboard's key wins.
        List<View> keys = keys();
        // the main label first, then any text the key draws (a letter key's corner digit)
        for (View key : keys) {
            List<String> drawn = drawn(key);
            if (!drawn.isEmpty() && drawn.get(0).equals(label)) {
                return key;
            }
        }
        // Reached only when no key shows the label as its main one.
        for (View key : keys) {
            if (drawn(key).contains(label)) {
                return key;
            }
        }
        return null;
    }

    /** The main label of every visible key and text view, in view order. */
    public List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (View key : keys()) {
            List<String> drawn = drawn(key);
            // "?" stands for a key that draws neither text nor a known icon, so positions in the
            // list still match the keys.
            labels.add(drawn.isEmpty() ? "?" : drawn.get(0));
        }
        return labels;
    }

    /** Down then up at the middle of the view's part inside the views around it, from its window's root. */
    public void touch(View view) {
        // Starts from the view's rectangle in window coordinates and cuts it by each ancestor's;
        // Rect.intersect leaves area unchanged when the two do not overlap.
        android.graphics.Rect area = windowRect(view);
        for (android.view.ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            area.intersect(windowRect((View) parent));
        }
        // The centre of the visible part, so a key partly hidden by its parents is touched where
        // it can be reached.
        float x = area.exactCenterX();
        float y = area.exactCenterY();
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        // Sent to the window's root, whose own coordinates are the window coordinates used here.
        root.dispatchTouchEvent(down);
        down.recycle();
        // Up 50 ms after down at the same point, a short tap.
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    private static android.graphics.Rect windowRect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Slides up from the key with this label (a letter key's slide gives its corner symbol). */
    public KeyboardHarness slide(String label) {
        // dy is minus the key's height: from the key's middle up by one full key.
        return drag(label, 0, -key(label).getHeight());
    }

    /** Drags from the middle of the key with this label by dx, dy px (two moves), then lifts. */
    public KeyboardHarness drag(String label, float dx, float dy) {
        View view = key(label);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Unlike touch, the start is the key's full centre, not cut by its parents.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Down, a move halfway, a move to the end and up there, 20 ms apart.
        MotionEvent[] events = {
                MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0),
                MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0),
                MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0)};
        for (MotionEvent event : events) {
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
        return this;
    }

    private List<View> keys() {
        List<View> keys = new ArrayList<>();
        collect(window(), null, keys);
        for (View popup : popupRoots()) {
            collect(popup, null, keys);
        }
        return keys;
    }

    /** Keys inside the area of every view around them (a panel slid over the keyboard hides it). */
    private void collect(View view, android.graphics.Rect area, List<View> keys) {
        // Hidden or zero-sized views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // a dismissed guide or tip window stays in place but draws nothing and lets touches through
        if (view instanceof TransitionWindow && !(Boolean) ReflectionHelpers.getField(view, "visible")) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        android.graphics.Rect rect = new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        // intersect cuts rect to the part inside area; a view with no overlap is skipped along
        // with its children.
        if (area != null && !rect.intersect(area)) {
            return;
        }
        // A view counts as a key when it is an AnimatedStateView or a TextView; its children are
        // still searched.
        if (view instanceof AnimatedStateView || view instanceof TextView) {
            keys.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the clipped rect, so each level narrows the area further.
                collect(group.getChildAt(i), rect, keys);
            }
        }
    }

    /** Roots of the other windows the keyboard opened (pop-ups over the keyboard). */
    private List<View> popupRoots() {
        List<View> roots = new ArrayList<>();
        // mViews holds the root of every window this process added, so the IME window and the
        // activity's decor view are taken out.
        List<View> views = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View root : views) {
            if (root != window() && root != activity.getWindow().getDecorView()) {
                roots.add(root);
            }
        }
        return roots;
    }

    // what a key draws

    private List<String> drawn(View key) {
        // A TextView's label is its text, read without drawing.
        if (key instanceof TextView) {
            List<String> text = new ArrayList<>();
            text.add(((TextView) key).getText().toString());
            return text;
        }
        // Other keys are drawn into a Recorder that notes texts and icons in paint order, so the
        // first entry is the main label.
        Recorder canvas = new Recorder(key.getWidth(), key.getHeight());
        key.draw(canvas);
        return canvas.drawn;
    }

    /** The drawable name of an icon the keyboard drew from its image cache ("res://id" keys). */
    private String iconName(Bitmap bitmap) {
        Object cache = ReflectionHelpers.getStaticField(ImageCache.class, "cache");
        Map<String, Object> values = ReflectionHelpers.getField(cache, "values");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey().startsWith("res://") && entry.getValue() != null
                    && ReflectionHelpers.getField(entry.getValue(), "bitmap") == bitmap) {
                String name = activity.getResources().getResourceEntryName(Integer.parseInt(entry.getKey().substring(6)));
                if (name.startsWith("keyboard_")) {
                    // shift_open/shift_close, backspace_black/_white, space_space: the key's name
                    name = name.substring(9);
                    // For example keyboard_shift_open gives shift_open and then shift; a rest with
                    // no underscore after its first character stays whole.
                    int cut = name.indexOf('_');
                    return cut > 0 ? name.substring(0, cut) : name;
                }
                return name;
            }
        }
        // Null when the bitmap is not a cached resource icon, and icon then records nothing.
        return null;
    }

    private class Recorder extends Canvas {
        final List<String> drawn = new ArrayList<>();

        Recorder(int width, int height) {
            // createBitmap rejects a zero size, so a key with no width or height still gets a 1x1
            // bitmap.
            super(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
        }

        /**
         * These overrides only record and never call super, so recorded text and icons are not
         * painted into the bitmap.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            drawn.add(text.substring(start, end));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            drawn.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            drawn.add(new String(text, index, count));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            icon(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            icon(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, android.graphics.RectF dst, Paint paint) {
            icon(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, android.graphics.Rect dst, Paint paint) {
            icon(bitmap);
        }

        private void icon(Bitmap bitmap) {
            String name = iconName(bitmap);
            if (name != null) {
                drawn.add(name);
            }
        }
    }

    /** Draws the IME window into a PNG (for a look at what the keyboard shows). */
    public void snapshot(File file) throws java.io.IOException {
        View root = window();
        // Sized from the root's current layout; createBitmap needs the root to have a nonzero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing parent directories; the file must have a parent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
