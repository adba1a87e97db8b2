/*
 * Mutable holder of optional settings: cell height, four border values and resist as Floats, plus
 * a Background and a Content. Every field starts null, meaning not set. Numeric setters take a
 * primitive float, so once a number is set it cannot be put back to null. Getters return the boxed
 * Float, so callers must check for null before unboxing. toString lists every field and shows
 * unset ones as "null".
 */
package com.jalnelix.sword.common.util.skin.preedit;

import com.jalnelix.sword.common.util.skin.background.Background;
import com.jalnelix.sword.common.util.skin.content.Content;

import java.io.Serializable;

public class Preedit implements Serializable {

    /**
     * Null means not set; no default value is substituted anywhere in this class.
     */
    private Float cellHeight = null;

    private Float borderLeft = null;

    private Float borderTop = null;

    private Float borderRight = null;

    private Float borderBottom = null;

    private Float resist = null;

    private Background background = null;

    private Content content = null;

    public Preedit() {
    }

    public Float getCellHeight() {
        return cellHeight;
    }

    /**
     * Autoboxes the argument. Passing a Float that may be null, for example one from
     * getCellHeight, throws NullPointerException when it is unboxed for this call.
     */
    public void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }

    public Float getBorderLeft() {
        return borderLeft;
    }

    public void setBorderLeft(float borderLeft) {
        this.borderLeft = borderLeft;
    }

    public Float getBorderTop() {
        return borderTop;
    }

    public void setBorderTop(float borderTop) {
        this.borderTop = borderTop;
    }

    public Float getBorderRight() {
        return borderRight;
    }

    public void setBorderRight(float borderRight) {
        this.borderRight = borderRight;
    }

    public Float getBorderBottom() {
        return borderBottom;
    }

    public void setBorderBottom(float borderBottom) {
        this.borderBottom = borderBottom;
    }

    public Float getResist() {
        return resist;
    }

    public void setResist(float resist) {
        this.resist = resist;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as "null", and prints background and content
        // through their own toString.
        return "Preedit{" +
                "cellHeight=" + cellHeight +
                ", borderLeft=" + borderLeft +
                ", borderTop=" + borderTop +
                ", borderRight=" + borderRight +
                ", borderBottom=" + borderBottom +
                ", resist=" + resist +
                ", background=" + background +
                ", content=" + content +
                '}';
    }
}
