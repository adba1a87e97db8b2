/*
 * Callback that receives the action id of a tapped collection icon.
 */
package com.jalnelix.sword.keyboard.business.collection;

public interface IconClickListener {
    /**
     * 处理图标点击事件
     * @param action 图标 id
     */
    void onIconClick(int action);
}
