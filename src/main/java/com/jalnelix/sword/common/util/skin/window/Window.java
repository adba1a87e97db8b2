/*
 * Holds the settings of one window as nullable fields: layout numbers, a transition flag, a
 * background, six pairs of default and selected content, a region, three dividers and a sound.
 * Setters store their arguments without checks, and getters return the stored references. For the
 * Float and Boolean fields, null means the value was never set. toString prints every field, using
 * each nested type's own toString.
 */
package com.jalnelix.sword.common.util.skin.window;

import com.jalnelix.sword.common.util.skin.background.Background;
import com.jalnelix.sword.common.util.skin.content.Content;
import com.jalnelix.sword.common.util.skin.divider.Divider;
import com.jalnelix.sword.common.util.skin.region.Region;
import com.jalnelix.sword.common.util.skin.sound.Sound;

import java.io.Serializable;

public class Window implements Serializable {

    /**
     * Float rather than float so that an unset value is null; the setters take a primitive and
     * autobox it, so once a field is set this class cannot clear it back to null.
     */
    private Float cellHeight = null;// 单元格高度
    private Float cellRatio = null;// 宽高比

    private Float borderVertical = null;// 垂直边框
    private Float borderHorizontal = null;// 水平边框

    private Float divideHorizontal = null;// 水平分割

    private Float resist = null;// 阻力

    private Float location = null;// 定位

    /**
     * Null until setTransition is called; within this class it is only stored, returned and
     * printed.
     */
    private Boolean transition = null;

    private Background background = null;// 背景

    /**
     * Each content is an independent field with no shared state: setting one leaves the others
     * unchanged, and nothing here checks that a default and its selected variant are both present.
     */
    private Content content = null;// 默认内容
    private Content contentSelect = null;// 选中内容
    private Content content1 = null;// 默认内容1
    private Content contentSelect1 = null;// 选中内容1
    private Content content2 = null;// 默认内容2
    private Content contentSelect2 = null;// 选中内容2
    private Content content3 = null;// 默认内容3
    private Content contentSelect3 = null;// 选中内容3
    private Content content4 = null;// 默认内容4
    private Content contentSelect4 = null;// 选中内容4
    private Content content5 = null;// 默认内容5
    private Content contentSelect5 = null;// 选中内容5

    private Region region = null;// 区域

    private Divider divider = null;// 分割线
    private Divider divider1 = null;// 分割线1
    private Divider divider2 = null;// 分割线2

    /**
     * Any Sound subclass, such as SystemSound or CustomSound. It is null when unset, and
     * Sound.parse also returns null for input it does not recognise.
     */
    private Sound sound;

    public Float getCellHeight() {

        return cellHeight;
    }

    /**
     * Autoboxes the argument with no range check, so negative, zero, NaN or infinite values are
     * stored as given.
     */
    public void setCellHeight(float cellHeight) {

        this.cellHeight = cellHeight;
    }

    public Float getCellRatio() {

        return cellRatio;
    }

    public void setCellRatio(float cellRatio) {

        this.cellRatio = cellRatio;
    }

    public Float getBorderVertical() {

        return borderVertical;
    }

    public void setBorderVertical(float borderVertical) {

        this.borderVertical = borderVertical;
    }

    public Float getBorderHorizontal() {

        return borderHorizontal;
    }

    public void setBorderHorizontal(float borderHorizontal) {

        this.borderHorizontal = borderHorizontal;
    }

    public Float getDivideHorizontal() {

        return divideHorizontal;
    }

    public void setDivideHorizontal(float divideHorizontal) {

        this.divideHorizontal = divideHorizontal;
    }

    public Float getResist() {

        return resist;
    }

    public void setResist(float resist) {

        this.resist = resist;
    }

    public Float getLocation() {

        return location;
    }

    public void setLocation(float location) {

        this.location = location;
    }

    public Boolean getTransition() {

        return transition;
    }

    /**
     * Takes a primitive, so once a transition setting is given it can be changed but not removed.
     */
    public void setTransition(boolean transition) {

        this.transition = transition;
    }

    public Background getBackground() {

        return background;
    }

    /**
     * Stores the caller's object itself rather than a copy, so both share it; null is accepted and
     * clears the field.
     */
    public void setBackground(Background background) {

        this.background = background;
    }

    public Content getContent() {

        return content;
    }

    /**
     * Like every content setter, stores the caller's object unchanged and accepts null.
     */
    public void setContent(Content content) {

        this.content = content;
    }

    public Content getContentSelect() {

        return contentSelect;
    }

    public void setContentSelect(Content contentSelect) {

        this.contentSelect = contentSelect;
    }

    public Content getContent1() {

        return content1;
    }

    public void setContent1(Content content1) {

        this.content1 = content1;
    }

    public Content getContentSelect1() {

        return contentSelect1;
    }

    public void setContentSelect1(Content contentSelect1) {

        this.contentSelect1 = contentSelect1;
    }

    public Content getContent2() {

        return content2;
    }

    public void setContent2(Content content2) {

        this.content2 = content2;
    }

    public Content getContentSelect2() {

        return contentSelect2;
    }

    public void setContentSelect2(Content contentSelect2) {

        this.contentSelect2 = contentSelect2;
    }

    public Content getContent3() {

        return content3;
    }

    public void setContent3(Content content3) {

        this.content3 = content3;
    }

    public Content getContentSelect3() {

        return contentSelect3;
    }

    public void setContentSelect3(Content contentSelect3) {

        this.contentSelect3 = contentSelect3;
    }

    public Content getContent4() {

        return content4;
    }

    public void setContent4(Content content4) {

        this.content4 = content4;
    }

    public Content getContentSelect4() {

        return contentSelect4;
    }

    public void setContentSelect4(Content contentSelect4) {

        this.contentSelect4 = contentSelect4;
    }

    public Content getContent5() {

        return content5;
    }

    public void setContent5(Content content5) {

        this.content5 = content5;
    }

    public Content getContentSelect5() {

        return contentSelect5;
    }

    public void setContentSelect5(Content contentSelect5) {

        this.contentSelect5 = contentSelect5;
    }

    public Region getRegion() {

        return region;
    }

    /**
     * Accepts null, which clears the region.
     */
    public void setRegion(Region region) {

        this.region = region;
    }

    public Divider getDivider() {

        return divider;
    }

    /**
     * Each of the three divider setters writes only its own field; getDivider does not fall back
     * to divider1 or divider2 when its own field is empty.
     */
    public void setDivider(Divider divider) {

        this.divider = divider;
    }

    public Divider getDivider1() {

        return divider1;
    }

    public void setDivider1(Divider divider1) {

        this.divider1 = divider1;
    }

    public Divider getDivider2() {

        return divider2;
    }

    public void setDivider2(Divider divider2) {

        this.divider2 = divider2;
    }

    public Sound getSound() {

        return sound;
    }

    /**
     * Stores the sound without converting it; its URI is built only when getUri or toString is
     * called on it.
     */
    public void setSound(Sound sound) {

        this.sound = sound;
    }

    @Override
    public String toString() {

        // Unset fields print as "null". The sound prints as its URI through Sound.toString, and
        // shows as "null" when getUri returns null.
        return "Window{" +
                       "cellHeight=" + cellHeight +
                       ", cellRatio=" + cellRatio +
                       ", borderVertical=" + borderVertical +
                       ", borderHorizontal=" + borderHorizontal +
                       ", divideHorizontal=" + divideHorizontal +
                       ", resist=" + resist +
                       ", location=" + location +
                       ", transition=" + transition +
                       ", background=" + background +
                       ", content=" + content +
                       ", contentSelect=" + contentSelect +
                       ", content1=" + content1 +
                       ", contentSelect1=" + contentSelect1 +
                       ", content2=" + content2 +
                       ", contentSelect2=" + contentSelect2 +
                       ", content3=" + content3 +
                       ", contentSelect3=" + contentSelect3 +
                       ", content4=" + content4 +
                       ", contentSelect4=" + contentSelect4 +
                       ", content5=" + content5 +
                       ", contentSelect5=" + contentSelect5 +
                       ", region=" + region +
                       ", divider=" + divider +
                       ", divider1=" + divider1 +
                       ", divider2=" + divider2 +
                       ", sound=" + sound +
                       '}';
    }
}
