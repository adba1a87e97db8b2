/*
 * Top layer of the keyboard service: turns the bar's navigation items into panels shown in the
 * input area, and keeps the items and their badges in step with the icon and badge stores.
 * NavigationController loads items through MenuLoader and binds them to the navigation view and
 * the collection panel. On each tap it either runs a one-shot action from handleAction or selects
 * the item and asks ControlService to show the panel keyed by its id, which createView builds on
 * first request. onStateChanged returns everything to the default bar and keyboard, and a
 * clipboard listener stores each non-empty copy.
 */
package com.jalnelix.sword.keyboard;

import android.content.ClipboardManager;
import android.support.v4.util.Pair;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.candidates.view.NavigationView;
import com.jalnelix.android.lib.toolbar.ToolbarItem;
import com.jalnelix.sword.common.util.ClipboardPrefs;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.sword.keyboard.business.activity.WDIMEActivityView;
import com.jalnelix.sword.keyboard.business.address.WDIMEAddressView;
import com.jalnelix.sword.keyboard.business.album.WDIMEAlbumView;
import com.jalnelix.sword.keyboard.business.category.WDIMECategoryView;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;
import com.jalnelix.sword.keyboard.business.goods.WDIMEGoodsView;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEKeyboardSwitchView;
import com.jalnelix.sword.keyboard.business.message.WDIMEMessageView;
import com.jalnelix.sword.keyboard.business.order.WDIMEOrderView;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.business.shopdiaries.WDIMEShopDiariesView;
import com.jalnelix.sword.keyboard.business.supply.WDIMESupplyMessageView;
import com.jalnelix.sword.keyboard.business.usefulword.WDIMEUsefulWordView;

import java.util.ArrayList;
import java.util.List;

public class BusinessService extends CoupleService {
    /**
     * Built in onCreate after the superclass has made barView; selectMenu and onClose check it for
     * null.
     */
    private NavigationController controller;
    private ClipboardManager clipboard;

    /** Records each copy among the clips and marks it new for the clipboard tip and tab. */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            CharSequence text = clipboard.getText();
            // the store keeps no empty text, so an empty copy is no new clip
            if (text != null && text.length() > 0) {
                // Runs on every primary-clip change; a copied single space is non-empty and is
                // stored like any other text.
                DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).addClip(text.toString());
                ClipboardPrefs.markUpdated(BusinessService.this);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The controller binds barView's navigation view, which CombineService creates in its
        // onCreate, so it must be built after super.onCreate.
        controller = new NavigationController();
        controller.bindNavigation(barView.getNavigationView());
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();

        // Asks the badge store to refresh on each show; any change reaches the controller through
        // its registered onBadgeChanged.
        controller.refresh();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregisters the controller from both stores and removes the clip listener, so neither
        // calls into a destroyed service.
        controller.unregister();
        clipboard.removePrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();

        // Restores the default bar, candidates key 0 and input key 0 (the keyboard view in
        // CombineService), then clears the highlighted tab; ControlService keeps the switches
        // queued while the window is not attached.
        barView.showDefaultBar();
        showCandidatesView(0);

        keyboardView.clearComposition();
        showInputView(0);
        controller.resetSelection();
    }

    @Override
    protected View createView(int type) {
        TouchLayout view = null;

        // Builds the panel for an input key other than 0; ControlService caches the result per
        // key, and keys with no case give null.
        switch (type) {
            case -1:
                // Each switch first returns to the default state, then stores the chosen layout in
                // KeyboardConfig.
                view = new WDIMEKeyboardSwitchView(this, new WDIMEKeyboardSwitchView.SwitchListener() {
                    @Override
                    public void onSwitch26() {
                        onStateChanged();
                        KeyboardConfig.setKeyboardTypeDefault(getApplicationContext());
                    }

                    @Override
                    public void onSwitch9() {
                        onStateChanged();
                        KeyboardConfig.setKeyboardTypeAlt1(getApplicationContext());
                    }

                    @Override
                    public void onSwitchStroke() {
                        onStateChanged();
                        KeyboardConfig.setKeyboardTypeAlt2(getApplicationContext());
                    }

                    @Override
                    public void onSwitchHandwrite() {
                        onStateChanged();
                        KeyboardConfig.setKeyboardTypeAlt3(getApplicationContext());
                    }
                });
                break;
            case 1:
                view = new WDIMECollectionView(this);
                // The collection panel gets the current icon states when created, and again after
                // each config or badge change.
                controller.bindCollection((WDIMECollectionView) view);
                break;
            case 2:
                view = new WDIMECategoryView(this);
                break;
            case 3:
                view = new WDIMEGoodsView(this);
                break;
            case 4:
                view = new WDIMEUsefulWordView(this);
                break;
            case 5:
                view = new WDIMEAlbumView(this);
                break;
            case 7:
                view = new WDIMEMessageView(this);
                break;
            case 9:
                view = new WDIMEOrderView(this);
                break;
            case 10:
                view = new WDIMEActivityView(this);
                break;
            case 11:
                view = new WDIMESupplyMessageView(this);
                break;
            case 12:
                view = new WDIMEAddressView(this);
                break;
            case 13:
                view = new WDIMEShopDiariesView(this);
                break;
        }

        return view;
    }

    /**
     * Ids 8, 14 and 6 run a one-shot action: two open a jump URL and one adds a search view to the
     * drag layer. They return true, so toggleItem neither selects a tab nor switches panels; any
     * other id returns false.
     */
    protected boolean handleAction(int type) {
        boolean handled = true;

        switch (type) {
            case 8:
                JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrl("fast_order"));
                AnalyticsManager.trackClick(AnalyticsManager.getTabName(type));
                break;
            case 14:
                JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrl("wechat_collection"));
                AnalyticsManager.trackClick(AnalyticsManager.getTabName(type));
                break;
            case 6:
                addToDragLayer(new WDIMESearchInputView(getApplicationContext(), true, null, null));
                AnalyticsManager.trackClick(AnalyticsManager.getTabName(type));
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    public void selectMenu(int index) {
        if (controller != null) {
            // index is a position in the loaded items list, not a panel id.
            controller.toggleItem(index);
        }
    }

    /**
     * A panel put its text into the field: back to the keyboard.
     */
    public void onShareTextCommitted() {
        onStateChanged();
    }

    public void onTextOutput() {
        onStateChanged();
    }

    public void onClose() {
        if (controller != null) {
            controller.onClose();
        }
    }

    /**
     * A panel that returns true stays selected when its tab is tapped again; any other panel
     * closes back to the keyboard.
     */
    public interface Selectable {
        boolean isSelectable();
    }

    private class NavigationController extends MenuLoader {
        /**
         * Position in items of the highlighted tab, or -1 while the keyboard itself is shown.
         */
        private int selectedIndex;

        @Override
        public void onConfigChanged() {
            // The superclass reloads items, so the old index may point at another entry; it is
            // cleared, the views are rebound, and onStateChanged shows the keyboard again.
            super.onConfigChanged();
            selectedIndex = -1;
            bindNavigation(barView.getNavigationView());
            View collection = findInputView(1);
            if (collection instanceof WDIMECollectionView)
            {
                bindCollection((WDIMECollectionView) collection);
            }
            onStateChanged();
        }

        @Override
        public void onBadgeChanged() {
            super.onBadgeChanged();
            // Only the items are reloaded here; the selected index is kept.
            bindNavigation(barView.getNavigationView());
            View collection = findInputView(1);
            if (collection instanceof WDIMECollectionView)
            {
                bindCollection((WDIMECollectionView) collection);
            }
        }

        protected void bindNavigation(NavigationView navi) {
            navi.setData(items);
        }

        protected void bindCollection(WDIMECollectionView view) {
            view.setIcons(iconStates);
        }

        protected void resetSelection() {
            selectedIndex = -1;
            barView.getNavigationView().setChecked(selectedIndex);
        }

        public void toggleItem(int index) {
            // A one-shot action ends here and leaves the selection untouched.
            if (!handleAction(items.get(index).getId())) {
                dismissDragLayer(true);

                // A new tab is selected. Tapping the selected tab again keeps it only for a
                // Selectable panel that returns true, and otherwise clears it; e.g. tapping index
                // 2 twice on a plain panel goes 2, then -1, which shows key 0.
                if (selectedIndex == -1 || selectedIndex != index) {
                    selectedIndex = index;
                    AnalyticsManager.trackClick(AnalyticsManager.getTabName(items.get(index).getId()));
                } else {
                    View view = findInputView(items.get(selectedIndex).getId());
                    if (!(view instanceof Selectable) || !((Selectable) view).isSelectable()) {
                        selectedIndex = -1;
                    }
                }

                barView.getNavigationView().setChecked(selectedIndex);
                // -1 maps to input key 0; otherwise the item's id is the panel key.
                showInputView(selectedIndex == -1 ? 0 : items.get(selectedIndex).getId());
            }
        }

        public void onClose() {
            // Asks the platform to hide the keyboard window, with flags 0.
            requestHideSelf(0);
        }
    }

    /**
     * Fills items and iconStates from the two icon id lists and the badge ids at construction and
     * on every callback; it registers in its constructor, so unregister is needed to stop the
     * callbacks.
     */
    private class MenuLoader implements BadgeManager.BadgeCallback, IconConfigStore.IconChangeCallback {
        /**
         * items feeds the navigation bar from the second list; iconStates feeds the collection
         * panel from the first list, pairing each id with its badge flag.
         */
        protected ArrayList<ToolbarItem> items = new ArrayList<>();
        protected ArrayList<Pair<Integer, Boolean>> iconStates = new ArrayList<>();

        public MenuLoader() {
            IconConfigStore.registerListener(this);
            BadgeManager.addBadgeListener(getApplicationContext(), this);
            loadItems();
        }

        public void refresh() {
            BadgeManager.refreshBadges(getApplicationContext());
        }

        public void unregister() {
            IconConfigStore.unregisterListener(this);
            BadgeManager.removeBadgeListener(getApplicationContext(), this);
        }

        @Override
        public void onBadgeChanged() {
            loadItems();
        }

        @Override
        public void onConfigChanged() {
            loadItems();
        }

        private void loadItems() {
            Pair<List<Integer>, List<Integer>> icons = IconConfigStore.loadIcons();
            List<Integer> badges = BadgeManager.getBadges(getApplicationContext());

            // Both lists are emptied before refilling, so a null icons pair leaves them empty;
            // null ids are skipped.
            items.clear();
            iconStates.clear();

            if (icons != null) {
                List<Integer> ids = icons.first;
                boolean collectionBadged = false;

                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        Integer id = ids.get(i);
                        if (id != null) {
                            // A null badge list means nothing is badged.
                            Boolean badged = badges == null ? Boolean.FALSE : badges.contains(id);
                            if (badged) {
                                collectionBadged = true;
                            }

                            iconStates.add(new Pair<Integer, Boolean>(id, badged));
                        }
                    }
                }

                ids = icons.second;

                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        Integer id = ids.get(i);
                        if (id != null) {
                            Boolean badged = badges == null ? Boolean.FALSE : badges.contains(id);
                            // Any badged collection icon also badges bar item 1, the collection
                            // panel; e.g. collection ids [20, 21] with badges [21] badge item 1
                            // even though 1 is not in the badge list.
                            if (collectionBadged && id == 1) {
                                badged = Boolean.TRUE;
                            }

                            items.add(new MenuEntry(id, badged));
                        }
                    }
                }
            }
        }

        private class MenuEntry implements ToolbarItem {
            private Integer typeId;
            private Boolean badged;

            public MenuEntry(int id, boolean hasBadge) {
                typeId = id;
                badged = hasBadge;
            }

            @Override
            public int getId() {
                return typeId;
            }

            @Override
            public String getTitle() {
                // The badge travels as the title: "" when badged, null when not.
                return badged ? "" : null;
            }
        }
    }
}
