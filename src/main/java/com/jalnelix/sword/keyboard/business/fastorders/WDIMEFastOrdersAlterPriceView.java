/*
 * Provides a price-editing panel with its own numeric keypad for the locally stored fast orders.
 * onInit inflates the layout, wires each keypad button to insert at the cursor or delete behind
 * it, suppresses the system keyboard and selection menus, and enables the send button only while
 * the field has text. onShow stores the callback, reloads orders from FastOrderStore and computes
 * the total and the minimum allowed price, or hides if there are none. Send validates the entered
 * price against those bounds and posts an AlterPriceRequest; on success the callback receives the
 * returned id. Prices are held as doubles in fen and divided by 100 for display and for the
 * request.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.AlterPriceRequest;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 闪电订单改价页面
 */
public class WDIMEFastOrdersAlterPriceView extends WDIMEWindow<WDIMEFastOrdersAlterPriceView.AlterPriceCallback> implements View.OnClickListener {

    private TextView sendButton;
    private View   backButton;
    private EditText priceInput;
    private TextView  totalPriceText;
    private TextView warnText;
    private ImageView loadingIcon;
    //订单商品集合
    private List<WDIMEFastOrdersListView.OrderInfo> orders = new ArrayList<>();
    /**
     * The service instance is created once per view, when the view is constructed.
     */
    private SwordVapApi alterPriceApi = VapCore.getInstance().createService(SwordVapApi.class);
    private AlterPriceCallback listener;
    //订单总价(分)
    private double totalPrice;
    //最低优惠价格(分)
    private double minPrice;
    //改价请求进行中
    private boolean submitting;

    public WDIMEFastOrdersAlterPriceView(Context context) {
        super(context);
    }

    public WDIMEFastOrdersAlterPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEFastOrdersAlterPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface AlterPriceCallback {
        /**
         * Receives the Integer returned by changePrice, widened to Long.
         */
        void onSuccess(Long saleOrderId);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_fast_orders_alter_price, this);

        this.setClickable(true);

        sendButton = (TextView) findViewById(R.id.ime_fast_orders_alter_price_send_btn);
        sendButton.setOnClickListener(this);

        backButton = findViewById(R.id.ime_fast_orders_alter_price_back_btn);
        backButton.setOnClickListener(this);

        warnText = (TextView) findViewById(R.id.txt_alter_price_format_warn);
        loadingIcon = (ImageView) findViewById(R.id.img_alter_price_confirm_loading);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button_dot).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);

        priceInput = (EditText) findViewById(R.id.edit_alter_price_vip);
        totalPriceText = (TextView) findViewById(R.id.txt_alter_price_total_price);
        // The system keyboard is suppressed; focus is requested so the field has a cursor for
        // keypad inserts.
        disableSoftInput(priceInput);
        priceInput.requestFocus();

        // The send button starts disabled and is enabled by the text watcher.
        sendButton.setSelected(false);
        sendButton.setClickable(false);

        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float src, float dest) {
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float value) {
                // The same cosine easing as the fast-orders container, scaled by this view's own
                // height: value 0 scrolls it a full height down, value 1 leaves it in place.
                float reversed = (float) (Math.cos((value + 1) * Math.PI) / 2.0f) + 0.5f;
                view.scrollTo(0, (int) (view.getHeight() * (reversed - 1)));
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Send is enabled only while the field is non-empty; any edit also hides the
                // warning, restores the normal text colour and resets the button label.
                if (charSequence.length() > 0) {
                    sendButton.setSelected(true);
                    sendButton.setClickable(true);
                } else {
                    sendButton.setSelected(false);
                    sendButton.setClickable(false);
                }
                if (warnText.getVisibility() != View.GONE) {
                    warnText.setVisibility(View.GONE);
                    priceInput.setTextColor(Color.parseColor("#373C43"));
                }
                sendButton.setText("确定");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setupPriceInput(priceInput);
    }

    @Override
    protected void onShow(AlterPriceCallback callback) {
        listener = callback;
        orders.clear();
        sendButton.setText("确定");
        // The button is re-enabled only if text from an earlier showing is still in the field.
        sendButton.setClickable(priceInput.length() > 0);
        //从本地加载闪电订单
        List<WDIMEFastOrdersListView.OrderInfo> loadOrders = FastOrderStore.loadItems(getContext(), WDIMEFastOrdersListView.OrderInfo.class);
        // A null or empty stored list closes the panel at once.
        if (loadOrders != null && loadOrders.size() > 0) {
            orders.addAll(loadOrders);
            refreshTotals();
        } else {
            hide(Boolean.TRUE);
        }
    }

    @Override
    protected void onHidden() {
        // Do nothing
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Editable editable = priceInput.getText();
        // Keypad keys insert at the selection start; delete removes the one character before it
        // and does nothing at position 0.
        int start = priceInput.getSelectionStart();

        switch (id) {
            case R.id.ime_fast_orders_alter_price_back_btn:
                //保存订单并关闭改价页面
                FastOrderStore.saveItems(getContext(), orders);
                hide(Boolean.TRUE);
                AnalyticsManager.trackClick("package_order_change_backward");
                break;
            case R.id.ime_fast_orders_alter_price_send_btn:
                // Ignored while a request is in flight or when there are no orders.
                if (orders.size() != 0 && !submitting) {
                    submitPrice();
                }
                break;
            case R.id.button1:
                editable.insert(start, "1");
                break;
            case R.id.button2:
                editable.insert(start, "2");
                break;
            case R.id.button3:
                editable.insert(start, "3");
                break;
            case R.id.button4:
                editable.insert(start, "4");
                break;
            case R.id.button5:
                editable.insert(start, "5");
                break;
            case R.id.button6:
                editable.insert(start, "6");
                break;
            case R.id.button7:
                editable.insert(start, "7");
                break;
            case R.id.button8:
                editable.insert(start, "8");
                break;
            case R.id.button9:
                editable.insert(start, "9");
                break;
            case R.id.button0:
                editable.insert(start, "0");
                break;
            case R.id.button_dot:
                editable.insert(start, ".");
                break;
            case R.id.button_delete:
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交改价请求
     */
    private void submitPrice() {
        String vipPrice = priceInput.getText().toString();
        // Accepts digits with an optional one- or two-digit fraction: "12", "12.5" and "12.50"
        // pass, while ".5", "12." and "12.345" fail.
        if (!Pattern.matches("(\\d+\\.\\d{1,2})|(\\d+)", vipPrice)) {
            priceInput.setTextColor(Color.parseColor("#FE5A4C"));
            warnText.setVisibility(View.VISIBLE);
            warnText.setText("请输入正确价格");
        } else {
            //折后价(分)
            double vip = Double.parseDouble(vipPrice) * 100;
            // Checks run in order: zero, then not below the total, then below the minimum; the
            // first that fails sets the warning.
            if (vip == 0) {
                priceInput.setTextColor(Color.parseColor("#FE5A4C"));
                warnText.setVisibility(View.VISIBLE);
                warnText.setText("价格不得为0");
            } else if (vip >= totalPrice) {
                priceInput.setTextColor(Color.parseColor("#FE5A4C"));
                warnText.setVisibility(View.VISIBLE);
                warnText.setText("优惠价需低于订单总价");
            } else if (vip < minPrice) {
                priceInput.setTextColor(Color.parseColor("#FE5A4C"));
                warnText.setVisibility(View.VISIBLE);
                warnText.setText("优惠价过低");
            } else {
                submitting = true;
                sendButton.setText("");
                showLoading(loadingIcon);
                //提交改价
                AlterPriceRequest request = new AlterPriceRequest();
                request.sellerId = WDIMELoginManager.getSellerId();
                // Both amounts go back to yuan as strings, e.g. a total of 1250.0 becomes "12.5".
                request.totalPrice = String.valueOf(totalPrice / 100);
                request.changePrice = String.valueOf(vip / 100);
                List<AlterPriceRequest.AlterPriceItem> items = new ArrayList<>();
                for (WDIMEFastOrdersListView.OrderInfo order : orders) {
                    //只提交可改价的商品
                    if (order.canChangePrice == 1) {
                        // An empty item or SKU id becomes -1 and an empty amount becomes 0; lines
                        // with canChangePrice other than 1 are left out of the list.
                        Long itemId = TextUtils.isEmpty(order.itemId) ? -1 : Long.parseLong(order.itemId);
                        Long skuId = TextUtils.isEmpty(order.itemSkuInfo.skuId) ? -1 : Long.parseLong(order.itemSkuInfo.skuId);
                        int quantity = TextUtils.isEmpty(order.itemSkuInfo.amount) ? 0 : Integer.parseInt(order.itemSkuInfo.amount);
                        AlterPriceRequest.AlterPriceItem item = new AlterPriceRequest.AlterPriceItem(itemId, skuId, quantity);
                        items.add(item);
                    }
                }
                request.itemDOList = items;
                alterPriceApi.changePrice(request, new VapCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        submitting = false;
                        loadingIcon.setVisibility(View.GONE);
                        sendButton.setText("改价完成");
                        sendButton.setClickable(false);
                        // The listener is the one stored by the latest onShow.
                        listener.onSuccess(data.longValue());
                    }

                    @Override
                    public void onFailure(Status status, VapError vapError) {
                        submitting = false;
                        loadingIcon.setVisibility(View.GONE);
                        sendButton.setText("确定");
                        // A null status gives a generic toast, code 2 shows nothing, and any other
                        // code shows the server message, or the generic toast if that message is
                        // empty.
                        if (status == null) {
                            CustomToast.show(getContext(), "网络开小差，请稍后重试");
                        } else if (status.getCode() == 2) {
                            //code为2 不给提示
                        } else {
                            String errMsg = status.getMessage();
                            if (!TextUtils.isEmpty(errMsg)) {
                                CustomToast.show(getContext(), errMsg);
                            } else {
                                CustomToast.show(getContext(), "网络开小差，请稍后重试");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新合计/计算最低价
     */
    private void refreshTotals() {
        totalPrice = 0;
        // The minimum starts at 1 fen and adds every line that cannot be repriced. Example: 2 ×
        // 500 changeable plus 1 × 300 fixed gives a total of 1300 and a minimum of 301, so the
        // hint reads "最低至3.01元".
        minPrice = 1;
        for (int i = 0; i < orders.size(); i++) {
            // Each line is amount × price, with unparsable values counted as 0.
            double price = AndroidUtils.parseIntOrDefault(orders.get(i).itemSkuInfo.amount, 0) * AndroidUtils.parseDoubleOrDefault(orders.get(i).itemSkuInfo.price, 0.0);
            totalPrice = totalPrice + price;
            if (orders.get(i).canChangePrice == 0) {
                minPrice = minPrice + price;
            }
        }
        String totalPriceStr = formatPrice(totalPrice);
        String minPriceStr = formatPrice(minPrice);
        totalPriceText.setText(totalPriceStr);
        priceInput.setHint(String.format("最低至%s元", minPriceStr));
    }

    /**
     * 价格格式化
     */
    private String formatPrice(double price) {
        String resultBefore = null;
        String resultAfter = null;
        try {
            // Formatting with US symbols guarantees a '.' separator for the split; e.g. 1300
            // becomes 13.0, then "13.00", then "13" and "00".
            DecimalFormat usFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            price = price / 100;
            String[] resultArray = String.valueOf(usFormat.format(price)).split("\\.");
            if (resultArray.length >= 1) {
                resultBefore = String.format("%s", resultArray[0]);
            }
            if (resultArray.length >= 2) {
                resultAfter = String.format("%s", resultArray[1]);
            }
        } catch (Exception ex) {
            resultBefore = null;
        }
        // If formatting throws, the result falls back to "0.00".
        if (resultBefore == null) {
            resultBefore = "0";
        }
        if (resultAfter == null) {
            resultAfter = "00";
        }
        return TextUtils.concat(resultBefore, ".", resultAfter).toString();
    }

    /**
     * 屏蔽系统输入法
     */
    public static void disableSoftInput(EditText editText) {
        // On HONEYCOMB and later, setShowSoftInputOnFocus(false) is called by reflection; on older
        // versions the input type is set to none instead. Reflection failures are only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * 加载中动画
     */
    private void showLoading(View view) {
        view.setVisibility(View.VISIBLE);
        // Spins the icon indefinitely, one full turn per second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f);
        animator.setRepeatCount(-1);
        animator.setDuration(1000);
        animator.start();
    }


    /**
     * 屏蔽长按、选择菜单等弹框
     */
    private void setupPriceInput(EditText input) {
        if (input != null) {
            try {
                input.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View paramView) {
                        // Long presses are consumed so no selection or paste popup opens.
                        return true;
                    }
                });
                input.setLongClickable(false);
                input.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                        // Editor handles are switched off on every press; returning false lets the
                        // touch still place the cursor.
                        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            setInsertionDisabled(input);
                        }
                        return false;
                    }
                });
                // Each callback returns false, so no selection action mode is started.
                input.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
                    public boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem) {
                        return false;
                    }

                    public boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu) {
                        return false;
                    }

                    public void onDestroyActionMode(ActionMode paramActionMode) {
                    }

                    public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 反射关闭插入和选择控制器
     */
    private void setInsertionDisabled(EditText editText) {
        try {
            // Reaches the TextView's internal editor by reflection and turns off both its
            // insertion and selection controllers; any failure is printed and ignored.
            Field editorField = android.widget.TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);

            Class editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);

            Field mSelectionControllerEnabledField = editorClass.getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabledField.setAccessible(true);
            mSelectionControllerEnabledField.set(editorObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
