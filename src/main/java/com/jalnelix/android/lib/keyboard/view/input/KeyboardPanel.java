/*
 * Owns every input keyboard view and popup window view, builds them all once in the constructor,
 * and shows one by handing it this panel through setContainer, hiding the others by passing null.
 * setKeyboardType attaches at most one of the six main keyboards. The show methods attach popups
 * only while the panel is attached, and detachWindows and onWindowObscured drop all popups at
 * once. Actions raised inside these views climb through dispatchAction, which finds the owning
 * panel and calls the abstract handler for the child they came from. Subclasses implement those
 * handlers and the cursor callback, which is fed by the scroll-type touch interceptor.
 */
package com.jalnelix.android.lib.keyboard.view.input;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnelix.android.lib.keyboard.view.base.TouchLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.tools.FullScreenWindow;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseInputGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseViewGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.ViewParentProvider;
import com.jalnelix.android.lib.keyboard.view.input.view.Chinese26View;
import com.jalnelix.android.lib.keyboard.view.input.view.Chinese9View;
import com.jalnelix.android.lib.keyboard.view.input.view.English26View;
import com.jalnelix.android.lib.keyboard.view.input.view.NumberView;
import com.jalnelix.android.lib.keyboard.view.input.view.SpeechView;
import com.jalnelix.android.lib.keyboard.view.input.view.StrokeView;
import com.jalnelix.android.lib.keyboard.view.input.view.WriteView;
import com.jalnelix.android.lib.keyboard.view.input.window.Diction26View;
import com.jalnelix.android.lib.keyboard.view.input.window.Diction9View;
import com.jalnelix.android.lib.keyboard.view.input.window.DictionStrokeView;
import com.jalnelix.android.lib.keyboard.view.input.window.DictionWriteView;
import com.jalnelix.android.lib.keyboard.view.input.window.MergeView;
import com.jalnelix.android.lib.keyboard.view.input.window.WritesView;

import java.util.List;

public abstract class KeyboardPanel extends BaseViewGroup {
    /**
     * Touch interceptor for scroll type 2. It reports cursor movement back through onCursorMoved.
     */
    private CursorManager cursorManager;
    private NumberView numberView;
    private English26View english26View;
    private Chinese26View chinese26View;
    private Chinese9View chinese9View;
    private StrokeView strokeView;
    private WriteView writeView;
    private SpeechView speechView;
    private MergeView mergeView;
    private Diction26View diction26Window;
    private Diction9View diction9Window;
    private DictionStrokeView dictionStrokeWindow;
    private DictionWriteView dictionWriteWindow;
    private WritesView writesView;

    /**
     * Orders views through compareViewOrder, so the speech view sorts after the rest.
     */
    @Override
    public int compare(View a, View b) {
        return compareViewOrder(a, b);
    }

    public KeyboardPanel(InputMethodService service) {
        // The main keyboards and the speech view are built with the service as context, while the
        // merge, diction and writes windows get the application context.
        super(service);
        cursorManager = new CursorManager(service) {
            @Override
            protected void moveCursor(int delta) {
                onCursorMoved(delta);
            }
        };
        numberView = new NumberView(service);
        english26View = new English26View(service);
        chinese26View = new Chinese26View(service);
        chinese9View = new Chinese9View(service);
        strokeView = new StrokeView(service);
        writeView = new WriteView(service);
        speechView = new SpeechView(service);
        // The speech view is given MATCH_PARENT in both directions, so it fills the container it
        // is attached to.
        speechView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mergeView = new MergeView(service.getApplicationContext());
        diction26Window = new Diction26View(service.getApplicationContext());
        diction9Window = new Diction9View(service.getApplicationContext());
        dictionStrokeWindow = new DictionStrokeView(service.getApplicationContext());
        dictionWriteWindow = new DictionWriteView(service.getApplicationContext());
        writesView = new WritesView(service.getApplicationContext());
    }

    /**
     * Type 2 routes touches to the cursor manager and type 3 to the writes view. Any other value
     * passes null, which clears the interceptor.
     */
    public void setScrollType(int scrollType) {
        BaseInputGroup.TouchInterceptor listener = null;
        switch (scrollType) {
            case 2:
                listener = cursorManager;
                break;
            case 3:
                listener = writesView;
                break;
            default:
                break;
        }
        setTouchInterceptor(listener);
    }

    public void setKeyboardType(int type) {
        // Touch state and running animations inside this panel are reset before the keyboards are
        // swapped.
        TouchLayout.refreshTouch(this);
        AnimatedStateView.cancelAnimationsInTree(this);
        boolean number = false;
        boolean english = false;
        boolean chinese26 = false;
        boolean chinese9 = false;
        boolean stroke = false;
        boolean write = false;
        // Exactly one flag is set for types 1 to 6; for example, type 4 attaches only
        // chinese9View. Any other value leaves every flag false, so every main keyboard is
        // detached.
        switch (type) {
            case 1:
                number = true;
                break;
            case 2:
                english = true;
                break;
            case 3:
                chinese26 = true;
                break;
            case 4:
                chinese9 = true;
                break;
            case 5:
                stroke = true;
                break;
            case 6:
                write = true;
                break;
            default:
                break;
        }
        // All six keyboards are told their container on each call, so the keyboard shown before is
        // detached in the same pass.
        numberView.setContainer(number ? this : null);
        english26View.setContainer(english ? this : null);
        chinese26View.setContainer(chinese26 ? this : null);
        chinese9View.setContainer(chinese9 ? this : null);
        strokeView.setContainer(stroke ? this : null);
        writeView.setContainer(write ? this : null);
    }

    /**
     * The action type goes to all six main keyboards whether attached or not, so a keyboard shown
     * later already has it.
     */
    public void setKeyboardAction(int type) {
        numberView.setKeyboardAction(type);
        english26View.setKeyboardAction(type);
        chinese26View.setKeyboardAction(type);
        chinese9View.setKeyboardAction(type);
        strokeView.setKeyboardAction(type);
        writeView.setKeyboardAction(type);
    }

    public void setNumberList(List<String> list) {
        numberView.setList(list);
    }

    public void setEnglish26Shift(boolean shift) {
        english26View.setShift(shift);
    }

    public void setChinese9List(List<String> list) {
        chinese9View.setList(list);
    }

    public void setStrokeList(List<String> list) {
        strokeView.setList(list);
    }

    public WriteView.WriteCallback getWritePaper() {
        return writeView.getWriteEvent();
    }

    /**
     * The speech view is attached independently of the keyboard type, so it can be shown alongside
     * a main keyboard.
     */
    public void setSpeechVisible(boolean visible) {
        speechView.setContainer(visible ? this : null);
    }

    public SpeechView.SpeechEventListener getSpeechDialog() {
        return speechView.getSpeechEvent();
    }

    public void showMergeWindow(boolean show) {
        // Before showing, touch state and animations are reset across the whole root view, and
        // every full-screen window is dismissed.
        if (show) {
            TouchLayout.refreshTouch(getRootView());
            AnimatedStateView.cancelAnimationsInTree(getRootView());
            FullScreenWindow.dismissAll();
        }
        // Even when show is true, the window is detached if the panel is not attached. The same
        // rule holds for each show method below.
        mergeView.setContainer(show && attached ? this : null);
    }

    public void showDiction9Window(boolean show) {
        if (show) {
            TouchLayout.refreshTouch(getRootView());
            AnimatedStateView.cancelAnimationsInTree(getRootView());
            FullScreenWindow.dismissAll();
        }
        diction9Window.setContainer(show && attached ? this : null);
    }

    public Diction9View getDiction9Window() {
        return diction9Window;
    }

    public void showDiction26Window(boolean show) {
        if (show) {
            TouchLayout.refreshTouch(getRootView());
            AnimatedStateView.cancelAnimationsInTree(getRootView());
            FullScreenWindow.dismissAll();
        }
        diction26Window.setContainer(show && attached ? this : null);
    }

    public Diction26View getDiction26Window() {
        return diction26Window;
    }

    public void showDictionStrokeWindow(boolean show) {
        if (show) {
            TouchLayout.refreshTouch(getRootView());
            AnimatedStateView.cancelAnimationsInTree(getRootView());
            FullScreenWindow.dismissAll();
        }
        dictionStrokeWindow.setContainer(show && attached ? this : null);
    }

    public DictionStrokeView getDictionStrokeWindow() {
        return dictionStrokeWindow;
    }

    public void showDictionWriteWindow(boolean show) {
        if (show) {
            TouchLayout.refreshTouch(getRootView());
            AnimatedStateView.cancelAnimationsInTree(getRootView());
            FullScreenWindow.dismissAll();
        }
        dictionWriteWindow.setContainer(show && attached ? this : null);
    }

    public DictionWriteView getDictionWriteWindow() {
        return dictionWriteWindow;
    }

    /**
     * Cursor steps from cursorManager arrive here with the delta it computed.
     */
    protected abstract void onCursorMoved(int delta);

    /**
     * Each handler receives the id and action that dispatchAction routed to its view, and its
     * result is returned to the caller of dispatchAction.
     */
    protected abstract boolean handleNumberAction(String id, String action);

    protected abstract boolean handleChinese9Action(String id, String action);

    protected abstract boolean handleChinese26Action(String id, String action);

    protected abstract boolean handleEnglish26Action(String id, String action);

    protected abstract boolean handleStrokeAction(String id, String action);

    protected abstract boolean handleWriteAction(String id, String action);

    protected abstract boolean handleMergeAction(String id, String action);

    protected abstract boolean handleDiction9Action(String id, String action);

    protected abstract boolean handleDiction26Action(String id, String action);

    protected abstract boolean handleDictionStrokeAction(String id, String action);

    protected abstract boolean handleDictionWriteAction(String id, String action);

    protected abstract boolean handleWritesAction(String id, String action);

    /**
     * The writes view is only ever detached in this class; nothing here sets its container to this
     * panel.
     */
    public void hideWritesWindow() {
        writesView.setContainer(null);
    }

    public WritesView.BitmapSource getWritesPaper() {
        return writesView.getBitmapSource();
    }

    /**
     * speechView compares greater than any other view, so it is ordered last. Every other pair
     * compares equal, and when both arguments are the speech view the result is 1.
     */
    public int compareViewOrder(View a, View b) {
        if (a == speechView)
            return 1;
        if (b == speechView)
            return -1;
        return 0;
    }

    @Override
    protected void detachWindows() {
        // Detaches all six popup windows. The main keyboards and the speech view keep their
        // containers.
        mergeView.setContainer(null);
        diction9Window.setContainer((ViewGroup)null);
        diction26Window.setContainer((ViewGroup)null);
        dictionStrokeWindow.setContainer((ViewGroup)null);
        dictionWriteWindow.setContainer((ViewGroup)null);
        writesView.setContainer(null);
    }

    @Override
    protected void onWindowObscured() {
        // Same detachment as detachWindows, followed by a touch and animation reset across the
        // root view.
        mergeView.setContainer(null);
        diction9Window.setContainer((ViewGroup)null);
        diction26Window.setContainer((ViewGroup)null);
        dictionStrokeWindow.setContainer((ViewGroup)null);
        dictionWriteWindow.setContainer((ViewGroup)null);
        writesView.setContainer(null);
        TouchLayout.refreshTouch(getRootView());
        AnimatedStateView.cancelAnimationsInTree(getRootView());
    }

    /**
     * Walks from the given view toward the root through the resolver rather than getParent. When
     * the resolved parent is a KeyboardPanel and the current view is one of its twelve routed
     * children, that child's handler answers. For a key inside chinese9View, the loop climbs until
     * chinese9View itself is the current view. speechView has no branch, so actions from it keep
     * climbing past the panel.
     */
    public static boolean dispatchAction(View view, String id, String action) {
        while (view != null) {
            ViewParent parent = ViewParentProvider.ViewParentResolver.resolve(view);
            if (parent instanceof KeyboardPanel) {
                if (view == ((KeyboardPanel)parent).numberView)
                    return ((KeyboardPanel)parent).handleNumberAction(id, action);
                if (view == ((KeyboardPanel)parent).chinese9View)
                    return ((KeyboardPanel)parent).handleChinese9Action(id, action);
                if (view == ((KeyboardPanel)parent).chinese26View)
                    return ((KeyboardPanel)parent).handleChinese26Action(id, action);
                if (view == ((KeyboardPanel)parent).english26View)
                    return ((KeyboardPanel)parent).handleEnglish26Action(id, action);
                if (view == ((KeyboardPanel)parent).strokeView)
                    return ((KeyboardPanel)parent).handleStrokeAction(id, action);
                if (view == ((KeyboardPanel)parent).writeView)
                    return ((KeyboardPanel)parent).handleWriteAction(id, action);
                if (view == ((KeyboardPanel)parent).mergeView)
                    return ((KeyboardPanel)parent).handleMergeAction(id, action);
                if (view == ((KeyboardPanel)parent).diction9Window)
                    return ((KeyboardPanel)parent).handleDiction9Action(id, action);
                if (view == ((KeyboardPanel)parent).diction26Window)
                    return ((KeyboardPanel)parent).handleDiction26Action(id, action);
                if (view == ((KeyboardPanel)parent).dictionStrokeWindow)
                    return ((KeyboardPanel)parent).handleDictionStrokeAction(id, action);
                if (view == ((KeyboardPanel)parent).dictionWriteWindow)
                    return ((KeyboardPanel)parent).handleDictionWriteAction(id, action);
                if (view == ((KeyboardPanel)parent).writesView)
                    return ((KeyboardPanel)parent).handleWritesAction(id, action);
            }
            // The walk ends and returns false once a parent is null or is not a View, such as the
            // view root.
            view = parent instanceof View ? (View)parent : null;
        }
        return false;
    }
}
