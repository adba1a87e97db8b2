/*
 * Shows the user's saved symbols in a RecyclerView and lets them be reordered by long-press drag
 * only while the toolbar's edit toggle is on. onCreate wires the toolbar button first, then builds
 * the adapter from SymbolConfig with placeholder entries around the symbols, then attaches the
 * layout manager and the ItemTouchHelper. The adapter saves its list on every onStop and is
 * cleaned up on onDestroy, when pending work on the main-thread handler is also dropped.
 */
package com.jalnelix.sword.host.business.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.SymbolConfig;
import com.jalnelix.sword.host.business.mine.adapter.CustomSymbolAdapter;
import com.jalnelix.sword.host.business.mine.helper.CustomSymbolManager;
import com.jalnelix.sword.host.business.mine.helper.ReorderCallback;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

import java.util.LinkedList;
import java.util.List;

public class CustomSymbolActivity extends IMEBaseActivity{
    /**
     * Static, so it is shared by every instance; each initAdapter replaces it, and onDestroy
     * clears whichever handler is current at that moment.
     */
    private static Handler mainHandler;
    private RecyclerView recyclerView;
    private CustomSymbolAdapter adapter;
    /**
     * Starts false, so drag stays off until the button is tapped; the same flag drives the
     * adapter's edit state and the drag callback.
     */
    private boolean editing=false;
    private ReorderCallback dragCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_symbol);

        recyclerView= (RecyclerView) findViewById(R.id.rec_custom_symbol);

        initEditButton();
        initAdapter();
        initRecyclerView();
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.ime_base_bg;
    }

    /**
     * Because of the two framing entries, adapter positions sit one above SymbolConfig order: with
     * three loaded symbols the adapter gets five entries and the first symbol is at position 1.
     */
    private void initAdapter(){
        List<String> symbols= SymbolConfig.loadSymbols(this);
        LinkedList<String> list = new LinkedList<>();
        // head and foot are placeholder entries framing the symbol list
        list.add("head");
        for (String s : symbols) {
            list.add(s);
        }
        list.add("foot");
        // The handler is created on the main looper and handed to the adapter, and onDestroy
        // clears it through the static field.
        mainHandler = new Handler(Looper.getMainLooper());
        adapter=new CustomSymbolAdapter(list,mainHandler);
    }

    private void initRecyclerView(){
        recyclerView.setAdapter(adapter);
        CustomSymbolManager layoutManager = new CustomSymbolManager(CustomSymbolActivity.this);
        recyclerView.setLayoutManager(layoutManager);


        dragCallback = new ReorderCallback(adapter);
        // Drag starts disabled because editing is still false here.
        dragCallback.setLongPressDragEnabled(editing);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void initEditButton(){
        setMoreText("编辑");
        setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, the adapter's edit state and the flag are switched together, so the
                // next tap takes the other branch.
                if(editing){
                    setMoreText("编辑");
                    exitEditMode();
                    editing=false;
                }else{
                    setMoreText("完成");
                    enterEditMode();
                    editing=true;
                }
                // The callback is null only if the toolbar click comes before initRecyclerView has
                // run.
                if(dragCallback!=null)dragCallback.setLongPressDragEnabled(editing);
            }
        });
    }

    private void exitEditMode() {
            adapter.setEditing(false);
    }

    private void enterEditMode() {
            adapter.setEditing(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(adapter!=null){
            // Saving on every stop keeps the order persisted whenever the screen leaves view, not
            // only when it is finished.
            adapter.saveSymbols();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null)adapter.cleanupSymbols();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected String getTitleText() {
        return "自定义符号";
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }
}
