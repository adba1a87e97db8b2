/*
 * Callback run when the unread-message banner is tapped.
 */
package com.jalnelix.sword.keyboard.business.collection;

public interface MessageClickListener {
    /**
     * 处理消息点击事件
     */
    void onMessageClick();
}
