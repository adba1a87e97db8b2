/*
 * Shows a small edit/delete menu as an undimmed dialog next to a list item's view. A caller sets a
 * BoundsProvider and an ItemActionListener, then calls showAtAnchor, which decides whether the
 * menu goes above or below the anchor and places the window in pixels. A button click reports the
 * anchor from the last showAtAnchor call to the listener and closes the menu.
 */
package com.jalnelix.sword.host.business.usefulword.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.StatusBarUtil;
import com.jalnelix.wrapper.PositionHelper;

/**
 * 弹出出现在Button旁边小菜单，供用户进行选中项的相关操作
 */
public class PopupMenu extends AppCompatDialog implements View.OnClickListener {
    private View contentView;
    private View anchorView; //当前actionItem对应的View.当edit和del点击时，需要给出
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private BoundsProvider boundsProvider;
    private ItemActionListener itemListener;
    private View editButton;
    private View deleteButton;
    private View divider;
    private PositionHelper positionHelper = new PositionHelper(-1);

    public PopupMenu(Context context){
        super(context);
        initViews();
    }

    /**
     * Below API 22 the inflated layout is wrapped in PopupMenuShadowView, which draws its own
     * shadow; from API 22 the window elevation gives the shadow instead.
     */
    private void initViews(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { // API 22+ 设置了阴影内部已经处理
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.ime_popup_menu, null);
        } else { // API 21- 设置View阴影
            contentView = new PopupMenuShadowView(getContext(), R.layout.ime_popup_menu);
        }

        setContentView(contentView);
        window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 去除半透明背景效果
        // With TOP|LEFT gravity, layoutParams.x and y set in showAtAnchor are offsets from the
        // window's top-left corner.
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {  // API 22+ 设置View阴影
            window.setElevation(AndroidUtils.dipToPx(getContext(), 3));
        }

        layoutParams = window.getAttributes();
        editButton = contentView.findViewById(R.id.ime_popup_menu_edit);
        editButton.setOnClickListener(this);
        deleteButton = contentView.findViewById(R.id.ime_popup_menu_del);
        deleteButton.setOnClickListener(this);
        divider = contentView.findViewById(R.id.ime_popup_menu_div);
    }

    /**
     * 设置BoundsProvider
     */
    public void setBoundsProvider(BoundsProvider provider) {
        this.boundsProvider = provider;
    }

    /**
     * 添加Item点击事件监听器
     */
    public void setItemListener(final ItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * 显示弹窗, 参考在anchor view
     */
    public void showAtAnchor(View anchorView,boolean hasEdit) {
        // While the menu is showing, a second call is ignored, so the stored anchor is not
        // replaced.
        if (isShowing() == true)
            return;

        int offset = 0; //弹窗与anchor偏差
        if(hasEdit == true){
            editButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // The offset is in dp and is how far above the anchor the menu is raised when placed
            // above it. The two-button layout uses 71, and the delete-only layout uses 35.
            offset = 71;
        }else{
            editButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            offset = 35;
        }

        this.anchorView = anchorView;

        int x = positionHelper.getPosition(this.anchorView);
        int y = 0;
        final int specialCond = 2;
        //anchor close to the edges of the bounds
        if(boundsProvider != null){
            // The menu goes below the anchor unless the anchor is within 2 of the last visible
            // position. For example, with first=10 and last=20, x=19 gives 20-19=1 ≤ 2, so the
            // menu goes above. If both checks hold, the first one wins and the menu goes below.
            // With no provider, the menu always goes below.
            if(x - boundsProvider.getFirstVisiblePosition() <= specialCond) {
                y = 0;
            }else if(boundsProvider.getLastVisiblePosition() - x <= specialCond) {
                y = AndroidUtils.dipToPx(this.anchorView.getContext(), offset);
            }
        }


        int location[] = new int[2];
        this.anchorView.getLocationInWindow(location); //include status and action bar

        // The menu's left edge is set 59 dp left of the anchor's left edge. The decor view's
        // padding is subtracted so the visible content, not the padded window, lines up.
        x = location[0] - AndroidUtils.dipToPx(this.anchorView.getContext(), 59) - window.getDecorView().getPaddingLeft();

        // Zero here means "below". The status bar height is removed because the anchor's window
        // location includes it.
        if (y == 0){ //below the anchor
            y = location[1] + this.anchorView.getHeight() - window.getDecorView().getPaddingTop()-StatusBarUtil.getStatusBarHeight(getContext());
        } else { //above the anchor
            y = location[1] - y - window.getDecorView().getPaddingTop() -StatusBarUtil.getStatusBarHeight(getContext());
        }

        //set popup menu layout params and show
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        show();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing and the menu stays open.
        if(itemListener == null)
            return;

        switch (view.getId()){
            case R.id.ime_popup_menu_edit:
                itemListener.ItemEdit(anchorView);
                dismiss();
                break;
            case R.id.ime_popup_menu_del:
                itemListener.ItemDelete(anchorView);
                dismiss();
                break;
            default:
        }

    }

    /**
     * Menu中Item点击事件Listener.
     */
    public interface ItemActionListener {
        void ItemEdit(View itemView);
        void ItemDelete(View itemView);
    }

    /**
     * 当Menu宽度超出边界时，根据Bounds的宽度进行偏移
     */
    public interface BoundsProvider {
        int getFirstVisiblePosition();
        int getLastVisiblePosition();
    }
}
