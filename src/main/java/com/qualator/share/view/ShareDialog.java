/*
 * Bottom-anchored dialog that lays out share targets in a grid and reports the tapped target's id
 * to an ItemClickListener. A static table, built once when the class loads and keyed by appName at
 * that moment, maps item ids to an icon and a label. Callers pick items with getItem and pass them
 * as the top line. The layout, the window background and each item's view come from ShareUtil's
 * dialogResIds and background setting when set, with bundled defaults otherwise. While offline,
 * taps on items that need the network are blocked with a toast; any other tap notifies the
 * listener and then closes the dialog.
 */
package com.qualator.share.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.qualator.share.GridLayout;
import com.qualator.share.R;
import com.qualator.share.util.ShareUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Item id, drawable resource and label, none changed after construction. The id becomes the
     * view tag that onClick passes to the listener.
     */
    public static class ShareItem {
        private int id;
        private int iconRes;
        private String label;

        public ShareItem(int id, int iconRes, String label) {
            this.id = id;
            this.iconRes = iconRes;
            this.label = label;
        }

    }

    /**
     * LinkedHashMap keeps insertion order, so iteration follows the order of the puts below.
     */
    private static final Map<Integer, ShareItem> itemsById = new LinkedHashMap<>();
    static {
        // Runs once when the class loads, so ShareUtil.init must already have set appName and
        // dialogResIds; changes made later do not rebuild this table.
        if(ShareUtil.appName.equals("wdbuyer")) {
            // Falls back to the persisted ids when the array is missing or too short. The loaded
            // array always has 20 slots, so indexes 2 to 11 are then in range. Slots 0 and 1 hold
            // layouts, and slots from 2 on hold icons.
            if(ShareUtil.dialogResIds == null || ShareUtil.dialogResIds.length < 11) {
                ShareUtil.dialogResIds = ShareUtil.loadDialogResIds();
            }
            itemsById.put(5, new ShareItem(5, ShareUtil.dialogResIds[2], "微博"));
            itemsById.put(1, new ShareItem(1, ShareUtil.dialogResIds[3], "微信好友"));
            itemsById.put(2, new ShareItem(2, ShareUtil.dialogResIds[4], "朋友圈"));
            itemsById.put(3, new ShareItem(3, ShareUtil.dialogResIds[5], "QQ好友"));
            itemsById.put(4, new ShareItem(4, ShareUtil.dialogResIds[6], "QQ空间"));
            itemsById.put(7, new ShareItem(7, ShareUtil.dialogResIds[7], "复制链接"));
            itemsById.put(6, new ShareItem(6, ShareUtil.dialogResIds[8], "保存图片"));
            itemsById.put(12, new ShareItem(12, ShareUtil.dialogResIds[9], "二维码分享"));
            itemsById.put(15, new ShareItem(15, ShareUtil.dialogResIds[10], ShareUtil.recommendLabel));

            // Item 16 is added only when a twelfth slot exists, which always holds after a reload.
            if(ShareUtil.dialogResIds.length >= 12)
                itemsById.put(16, new ShareItem(16, ShareUtil.dialogResIds[11], "微店好友"));
        } else if(ShareUtil.appName.equals("tuwen")) {
            if(ShareUtil.dialogResIds == null || ShareUtil.dialogResIds.length < 10) {
                ShareUtil.dialogResIds = ShareUtil.loadDialogResIds();
            }
            itemsById.put(5, new ShareItem(5, ShareUtil.dialogResIds[2], "微博"));
            itemsById.put(1, new ShareItem(1, ShareUtil.dialogResIds[3], "微信好友"));
            itemsById.put(2, new ShareItem(2, ShareUtil.dialogResIds[4], "朋友圈"));
            itemsById.put(3, new ShareItem(3, ShareUtil.dialogResIds[5], "QQ好友"));
            itemsById.put(4, new ShareItem(4, ShareUtil.dialogResIds[6], "QQ空间"));
            itemsById.put(7, new ShareItem(7, ShareUtil.dialogResIds[7], "复制链接"));
            itemsById.put(6, new ShareItem(6, ShareUtil.dialogResIds[8], "保存图片"));
            itemsById.put(12, new ShareItem(12, ShareUtil.dialogResIds[9], "二维码分享"));

            // Ids 10 and 11 reuse the WeChat friend and Moments icons under their own ids.
            itemsById.put(10, new ShareItem(10, ShareUtil.dialogResIds[3], "微信"));
            itemsById.put(11, new ShareItem(11, ShareUtil.dialogResIds[4], "朋友圈"));
        } else {
            itemsById.put(5, new ShareItem(5, R.drawable.share_icon_sina, "新浪微博"));
            itemsById.put(1, new ShareItem(1, R.drawable.share_icon_weixin, "微信好友"));
            itemsById.put(2, new ShareItem(2, R.drawable.share_icon_weixin_friend, "朋友圈"));
            itemsById.put(3, new ShareItem(3, R.drawable.share_icon_qq, "QQ好友"));
            itemsById.put(4, new ShareItem(4, R.drawable.share_icon_qzone, "QQ空间"));
            itemsById.put(7, new ShareItem(7, R.drawable.share_icon_copy_link, "复制链接"));
            itemsById.put(6, new ShareItem(6, R.drawable.share_icon_save_pic, "保存图片"));
            itemsById.put(8, new ShareItem(8, R.drawable.share_icon_report, "举报"));
            itemsById.put(9, new ShareItem(9, R.drawable.share_icon_copyurl_add_title, "复制链接+标题"));
            itemsById.put(12, new ShareItem(12, R.drawable.share_icon_save_pic, "二维码分享"));

            itemsById.put(10, new ShareItem(10, R.drawable.share_icon_weixin, "微信"));
            itemsById.put(11, new ShareItem(11, R.drawable.share_icon_weixin_friend, "朋友圈"));
            // Reuses key 12: the entry keeps its first position in iteration order but now carries
            // the "微信视频" label.
            itemsById.put(12, new ShareItem(12, R.drawable.share_icon_save_pic, "微信视频"));
            itemsById.put(13, new ShareItem(13, R.drawable.share_icon_save_pic, "朋友圈视频"));
        }
    }

    private Context context;
    protected ItemClickListener listener;
    GridLayout gridLayout;
    private Animation slideAnimation;

    public static interface ItemClickListener {
        /**
         *
         * @param id id of the selected item
         */
        public void onItemSelected(int id);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null for ids missing from the current appName's table, for example 9 outside the default
     * branch; such nulls are skipped during layout.
     */
    public static ShareItem getItem(int id) {
        return itemsById.get(id);
    }

    /**
     * Default items 1, 2, 5, 3, 4 and 9, with no title, no listener and at most 4 columns.
     */
    public ShareDialog(Context context) {
        this(context, null, new ShareItem[]{
                        getItem(1),
                        getItem(2),
                        getItem(5),
                        getItem(3),
                        getItem(4),
                        getItem(9)},
                null, null);
    }

    public ShareDialog(Context context, ShareItem[] topLine,
                       ItemClickListener listener, int maxColumns) {
        this(context, null, topLine, null, listener, maxColumns);
    }

    /**
     * Passes null for both title and bottom line, and fixes the column limit at 4.
     */
    public ShareDialog(Context context, String title, ShareItem[] topLine,
                       ShareItem[] bottomLine, ItemClickListener listener) {
        this(context, null, topLine, null, listener, 4);
    }

    public ShareDialog(Context context, String title, ShareItem[] topLine,
                       ShareItem[] bottomLine, ItemClickListener listener, int maxColumns) {
        super(context, R.style.ShareDialogStyle);
        setupDialog(context, title, topLine, bottomLine, listener, maxColumns);
    }

    private void setupDialog(Context context, String title, ShareItem[] topLine,
                             ShareItem[] bottomLine, ItemClickListener listener, int maxColumns) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.listener = listener;
        //show different dialogLayout
        if(ShareUtil.dialogResIds[0] > 0) {
            // A positive slot 0 selects the caller's layout, which must provide the gridLayout,
            // cancel and title views that the bundled share_dialog_wdb has.
            setContentView(ShareUtil.dialogResIds[0]);
        } else {
            setContentView(R.layout.share_dialog_wdb);
        }
        // Pins the dialog to the bottom edge at full screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // Uses the configured colour resource when nonzero, otherwise share_white.
        if(ShareUtil.getBackgroundColorRes() != 0) {
            getWindow().setBackgroundDrawableResource(ShareUtil.getBackgroundColorRes());
        } else {
            getWindow().setBackgroundDrawableResource(R.color.share_white);
        }

        gridLayout = (GridLayout) findViewById(R.id.gridLayout);

        // set cancel listener
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        // columns counts the non-null items added. The grid gets min(maxColumns, count) columns: 6
        // items with maxColumns 4 give 4, 3 items give 3, and a null or empty top line gives 0.
        int columns = 0;
        if (topLine != null) {

            for (ShareItem shareData : topLine) {
                if (shareData == null) {
                    continue;
                }
                ShareView sv = new ShareView(getContext());
                sv.setIconAndName(shareData.iconRes, shareData.label);
                // The item id is stored as the tag and read back in onClick.
                sv.setTag(shareData.id);
                sv.setOnClickListener(this);
                gridLayout.addView(sv);
                columns++;
            }
        }
        gridLayout.setColumns(Math.min(maxColumns, columns));

        // For wdbuyer only, the grid starts invisible; 100 ms later, on the looper of the thread
        // that built the dialog, it slides in and becomes visible.
        if(ShareUtil.appName.equals("wdbuyer")) {
            // Load and start the animation
            slideAnimation = AnimationUtils.loadAnimation(context, R.anim.sm_push_bottom_in_view);
            //should set visibility unvisibility if want animation to effect
            gridLayout.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridLayout.startAnimation(slideAnimation);
                    gridLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        int id = (Integer) v.getTag();
        //6,7,9 (save picture, copy link, copy link + title) do not require network
        if (id != 6 && id != 7 && id != 9) {
            // An offline tap on any other item shows networkErrorText and returns before dismiss,
            // so the dialog stays open and the listener is not called.
            if (!ShareUtil.isNetworkAvailable(context)) {
                ShareUtil.makeToast(context, ShareUtil.networkErrorText, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // dismiss runs even when no listener is set.
        if (listener != null)
            listener.onItemSelected(id);
        dismiss();
    }

}
