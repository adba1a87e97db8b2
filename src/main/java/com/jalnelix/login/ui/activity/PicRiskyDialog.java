/*
 * Shows a picture code in a dialog with an input field and reports the user's choice through a
 * PicRiskyCallback set with setListener. Submit passes the typed text, refresh asks the listener
 * for a new picture, and cancel only dismisses. Views are looked up in onCreate, so
 * showDefaultImage and showPicture change nothing until the dialog has been created.
 */
package com.jalnelix.login.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.login.ui.R;

public class PicRiskyDialog extends Dialog implements View.OnClickListener {

    private Bundle arguments;
    private EditText codeInput;
    private TextView cancelView,submitView;
    private ImageView picView, refreshView;
    private PicRiskyCallback listener;

    public void setListener(PicRiskyCallback listener) {
        this.listener = listener;
    }

    public PicRiskyDialog(Context context) {
        super(context);
    }

    public PicRiskyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 显示默认图片
     */
    public PicRiskyDialog showDefaultImage(){
        // picView is null before onCreate has run; the call is then a no-op that still returns
        // this for chaining.
        if (picView != null)
            picView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.vd_login_risky_login));
        return this;
    }

    /**
     * 显示图片
     */
    public void showPicture(final byte[] picByte){
        if (picByte == null)
            return;
        if (picView != null) {
            // Decodes on the calling thread and posts only the setImageBitmap call to the view's
            // message queue, so the view itself is updated on its UI thread.
            final Bitmap picBitmap = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
            picView.post(new Runnable() {
                @Override
                public void run() {
                    picView.setImageBitmap(picBitmap);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        findViews();
        bindListeners();
    }


    private void initLayout(){
        setContentView(R.layout.vd_login_dialog_pic_risky);
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    private void findViews() {
        cancelView = (TextView) findViewById(R.id.cancel);
        submitView = (TextView) findViewById(R.id.submit);
        picView = (ImageView) findViewById(R.id.pic);
        refreshView = (ImageView) findViewById(R.id.refresh);
        codeInput = (EditText) findViewById(R.id.code);
        // Shows a picture passed under pic_code in arguments, if one is present.
        if (arguments != null && arguments.getByteArray("pic_code") != null) {
            byte[] picBytes = arguments.getByteArray("pic_code");
            if (picBytes != null) {
                Bitmap picBitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
                picView.setImageBitmap(picBitmap);
            }
        }
        // Runs after the arguments branch, so the dialog opens showing the default drawable.
        picView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.vd_login_risky_login));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) { //取消
            this.dismiss();
        } else if (id == R.id.submit) { //确定
            if (listener != null) {
                listener.onSubmit(codeInput.getText().toString());
            }
        } else if (id == R.id.refresh) { //刷新图片
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public interface PicRiskyCallback{

        void onSubmit(String code);

        void onRefresh();
    }
}
