/*
 * Base holder for rows in the supply message list; each subclass fills its item view from a single
 * message item in bind.
 */
package com.jalnelix.sword.keyboard.business.supply;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelix.sword.common.util.vap.response.ListMsgResponse;

public abstract class SupplyMessageViewHolder extends RecyclerView.ViewHolder {
    public SupplyMessageViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(ListMsgResponse.MsgItem item);
}
