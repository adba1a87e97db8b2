/*
 * Shows a quantity between minus and plus buttons and enables or disables them against the shown
 * amount and maxAmount. A button tap goes to changeAmount. With fromFlag 100, the default,
 * submitAmount sends the new count through CommonServerService.modifyCart and updates the shown
 * amount only on success. Any other flag changes the amount locally at once. Both paths report
 * amounts to OnAmountChangedListener. update sets the item id, limit and amount together, and it
 * should run before a server request so itemId is set.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.util.ToastUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.commonserver.CommonServerService;
import com.jalnelix.sword.common.util.vap.commonserver.model.ModifyQuantityProxyReqDTO;
import com.jalnelix.sword.keyboard.util.NumberUtils;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品数量加减组件
 */
public class ItemAmountAlterView extends LinearLayout implements View.OnClickListener {

    /**
     * No limit until update or setMaxAmount sets one.
     */
    private int maxAmount = Integer.MAX_VALUE;
    private int currentAmount;
    private String itemId;
    /**
     * Only 200 selects the two-corner drawables; any other value, including the default 0, uses
     * the plain ones.
     */
    private int showType;
    /**
     * Chooses the toast that the disabled plus button shows: the stock-out message when true, the
     * purchase-limit message when false.
     */
    private boolean canIncrease = true;

    private View btnMinus;
    private View btnAdd;

    private TextView txtAmount;

    private OnAmountChangedListener callback;

    private int fromFlag = 100;

    private Context context;

    public ItemAmountAlterView(Context context) {
        this(context, null);
    }

    public ItemAmountAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sku_item_count_alter, this, true);
        initViews();
    }

    private void initViews() {
        btnMinus = findViewById(R.id.btn_minus);
        btnAdd = findViewById(R.id.btn_add);
        txtAmount = (TextView) findViewById(R.id.txt_amount);
        btnMinus.setOnClickListener(this);
        btnMinus.setEnabled(true);
        // Plus starts enabled; refreshButtons corrects both buttons once an amount is known.
        setAddEnabled(true);
        txtAmount.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("item_id", itemId);
            }
        });
    }

    public void update(int currentAmount, int maxAmount, String itemId, boolean canIncrease) {
        this.itemId = itemId;
        this.canIncrease = canIncrease;
        // The amount and the limit are stored before refreshButtons runs, because it reads both.
        setCurrentAmount(currentAmount);
        setMaxAmount(maxAmount);
        refreshButtons();
    }

    public void setFromFlag(int flag) {
        fromFlag = flag;
    }

    public void setCurrentAmount(int currentAmount) {
        this.currentAmount = currentAmount;
        txtAmount.setText(String.valueOf(currentAmount));
    }

    /**
     * Does not refresh the buttons itself; the new limit shows on the buttons only after update or
     * the next amount change.
     */
    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    private void refreshButtons() {
        // Reads the shown text rather than currentAmount. With maxAmount 5, the text "1" disables
        // minus and enables plus, while "5" enables minus and disables plus.
        if(!TextUtils.isEmpty(txtAmount.getText())){
            if (NumberUtils.parseIntSafe(txtAmount.getText().toString()) <=1){
                btnMinus.setEnabled( false );
            }else {
                btnMinus.setEnabled( true );
            }
            if(NumberUtils.parseIntSafe(txtAmount.getText().toString()) >= maxAmount){
                setAddEnabled(false);
            }else{
                setAddEnabled(true);
            }
        }
    }

    public void changeAmount(int delta) {
        if (fromFlag == 100) {
            submitAmount(delta);//来源为100时直接请求服务端修改数量
        } else {
            // There is no bounds check here; the limits come only from the button states set by
            // refreshButtons.
            setCurrentAmount(currentAmount + delta);
            refreshButtons();
            if (callback != null) {
                callback.onAmountChanged(currentAmount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (fromFlag == 100) {
            Map<String, String> params = new HashMap<>();
            params.put("item_id", itemId);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("item_id", itemId);
        }
        int id = v.getId();
        if (id == R.id.btn_add) {
            changeAmount(1);
        } else if (id == R.id.btn_minus) {
            changeAmount(-1);
        }
    }

    private void submitAmount(final int delta) {
        // Both buttons stay disabled while the request is pending, so a second tap cannot send
        // another count built from the same currentAmount.
        setButtonsEnabled(false);

        // For example, currentAmount 3 and delta -1 request 2, while currentAmount stays 3 until
        // the server answers.
        final int newAmount = currentAmount + delta;

        ModifyQuantityProxyReqDTO request = new ModifyQuantityProxyReqDTO();
        request.setId(itemId);

        request.setCount(newAmount + "");
        request.setCurrentNum(newAmount);
        // The listener gets the new amount before the request is sent; on failure it is given the
        // unchanged currentAmount again.
        if (callback != null) {
            callback.onAmountChanged(newAmount);
        }

        ResultCallback<Void> resultCallback = new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                setButtonsEnabled(true);
                setCurrentAmount(newAmount);
                // This must follow setButtonsEnabled(true), which enables both buttons whatever
                // the amount; at amount 1 it disables minus again.
                refreshButtons();
            }

            @Override
            public void onFailure(Status status) {
                setButtonsEnabled(true);
                // The shown amount and currentAmount keep their old values; only the buttons are
                // restored.
                refreshButtons();
                ToastUtil.show(context,context.getResources().getString(R.string.lib_transaction_item_num_error));
                if (callback != null) {
                    callback.onAmountChanged(currentAmount);
                }
            }
        };

        CommonServerService commonServerService =
                VapCore.getInstance().createService(CommonServerService.class);
        commonServerService.modifyCart(request, resultCallback);
    }

    public int getCurrentAmount(){
        boolean isNum = false;
        String text = txtAmount.getText().toString();//文本为不超过最大数量的正数时返回该数量，否则返回1
        if(!TextUtils.isEmpty(text)&&Integer.parseInt(text)<=maxAmount && Integer.parseInt(text)>0){
            isNum = true;
        }
        return isNum ? Integer.parseInt(text) : 1;
    }

    public void setCallback(OnAmountChangedListener callback) {
        this.callback = callback;
    }

    /**
     * Plus is never disabled with setEnabled here. In the disabled state it gets a grey drawable
     * and a listener that shows a toast with maxAmount instead of changing the amount.
     */
    private void setAddEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (showType == 200){
                btnAdd.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.lib_transaction_add_normal_2corners));
            } else {
                btnAdd.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.lib_transaction_add_normal));
            }
            btnAdd.setOnClickListener(this);
        } else {
            if (showType == 200){
                btnAdd.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.lib_transaction_add_grey_2corners));
            } else {
                btnAdd.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.lib_transaction_add_grey));
            }
            btnAdd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (canIncrease)
                        ToastUtil.show(context, String.format( context.getResources()
                                .getString( R.string.lib_transaction_cart_item_stock_out),
                                String.valueOf(maxAmount )));
                    else {
                        ToastUtil.show(context, String.format( context.getResources()
                                .getString( R.string.lib_transaction_cart_item_restrict),
                                String.valueOf(maxAmount )));
                    }
                }
            });
        }

    }

    private void setButtonsEnabled(boolean enabled) {
        btnAdd.setEnabled(enabled);
        btnMinus.setEnabled(enabled);
    }

    /**
     * setAddEnabled later replaces the plus background with its own normal or grey variant for the
     * same showType.
     */
    public void setShowType(int showType) {
        this.showType = showType;
        Drawable drawable;
        if (this.showType == 200) {
            drawable = context.getResources()
                    .getDrawable(R.drawable.lib_transaction_minus_2corners );
            btnMinus.setBackgroundDrawable(drawable);

            drawable = context.getResources()
                    .getDrawable(R.drawable.lib_transaction_add_2corners);
            btnAdd.setBackgroundDrawable(drawable);
        } else {
            drawable = context.getResources()
                    .getDrawable( R.drawable.lib_transaction_minus );
            btnMinus.setBackgroundDrawable(drawable);

            drawable = context.getResources()
                    .getDrawable(R.drawable.lib_transaction_add);
            btnAdd.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Receives the amount to show, which may come before the server confirms it.
     */
    public interface OnAmountChangedListener {
        void onAmountChanged(int newAmount);
    }
}
