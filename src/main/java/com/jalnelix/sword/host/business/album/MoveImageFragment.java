/*
 * Bottom-anchored dialog that lists folders from the server so the user can pick a destination for
 * images. It slides in on start and slides out before dismissing. newInstance stores the current
 * folder id, onCreate reads it and builds the VAP api, and onViewCreated wires the list and back
 * key and calls listFiles. The adapter receives the folders together with the current id. A shared
 * animating flag keeps the slides from overlapping, and the close button and the back key both go
 * through slideOut, which calls dismiss when its animation ends.
 */
package com.jalnelix.sword.host.business.album;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ListFileRequest;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.host.business.album.adapter.AlbumMoveAdapter;
import com.jalnelix.sword.host.view.LoadingView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

/**
 * 移动图片文件处理
 */
public class MoveImageFragment extends DialogFragment implements View.OnClickListener {
    private SwordVapApi api;
    private View decorView;
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    private AlbumMoveAdapter adapter;
    private long parentId;

    private boolean animating = false;
    private AlbumMoveAdapter.OnFolderSelectListener listener;

    private float slideDistance;

    public static MoveImageFragment newInstance(long parentId) {
        MoveImageFragment fragment = new MoveImageFragment();
        Bundle bundle = new Bundle();
        // onCreate reads this key back with a default of 0.
        bundle.putLong("parentid", parentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentNoTitle);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = 0.9f;
        // The screen width divided by 0.9 is used as a vertical offset. For 1080 px that gives
        // 1200 px below the resting position.
        slideDistance = dm.widthPixels / scale;

        api = VapCore.getInstance().createService(SwordVapApi.class);
        parentId = getArguments().getLong("parentid", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_move_image, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupBackKey();

        loadFolders();
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.ime_move_image_back).setOnClickListener(this);
        loadingView = (LoadingView) rootView.findViewById(R.id.ime_move_image_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ime_move_image_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter takes the listener held at this point, so setOnFolderSelectListener must be
        // called before the view is created.
        adapter = new AlbumMoveAdapter(listener);
        recyclerView.setAdapter(adapter);
    }

    private void setupBackKey() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //此处手动设置返回键逻辑
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    slideOut();
                    // Returning true stops the dialog's default cancel, so the slide-out animation
                    // runs first.
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    private void loadFolders() {
        loadingView.setVisibility(View.VISIBLE);
        ListFileRequest request = new ListFileRequest();
        api.listFiles(request, new VapCallback<ListFileResponse>() {
            @Override
            public void onSuccess(ListFileResponse response) {
                // The loading view is hidden on both success and failure. A failure only hides it
                // and changes nothing else.
                adapter.updateFolders(response.data, parentId);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Status status, VapError error) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public void setOnFolderSelectListener(AlbumMoveAdapter.OnFolderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, so returning to the screen slides the dialog in again.
        configureWindow();
        slideIn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ime_move_image_back:
                slideOut();
                break;
        }
    }

    private void configureWindow() {
        if (getDialog().getWindow() != null) {
            // Full width, height of its content, pinned to the bottom, with a 0.3 dim behind.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setDimAmount(0.3f);
        }
    }

    private void slideIn() {
        // Ignored while a slide is running. animating is set in onAnimationStart and cleared in
        // onAnimationEnd.
        if (animating) {
            return;
        }

        // 用整个decorView作为动画View
        if (decorView == null && getDialog().getWindow() != null) {
            // The decor view is cached once, so the whole window, background included, moves.
            decorView = getDialog().getWindow().getDecorView();
        }

        // Moves from slideDistance up to 0 over 300 ms.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(decorView, View.TRANSLATION_Y,
                slideDistance, 0f);
        transAnim.setDuration(300);
        transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        transAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transAnim.start();
    }

    private void slideOut() {
        if (animating) {
            return;
        }

        // 同理
        if (decorView == null && getDialog().getWindow() != null) {
            decorView = getDialog().getWindow().getDecorView();
        }

        ObjectAnimator transAnim = ObjectAnimator.ofFloat(decorView, View.TRANSLATION_Y,
                0f, slideDistance + 100);
        transAnim.setDuration(300);
        transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        transAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The dialog is dismissed only after the slide-out finishes.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transAnim.start();
    }
}
