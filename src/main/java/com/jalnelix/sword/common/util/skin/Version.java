/*
 * Serializable holder for two integer version numbers, an absolute and a relative one, with a
 * debugging toString.
 */
package com.jalnelix.sword.common.util.skin;

import java.io.Serializable;

/**
 * <pre>
 *    desc   : 版本号
 * </pre>
 *
 */

public class Version implements Serializable {

    private Integer absolute;//绝对“大版本号”

    private Integer relative;//相对"大版本号"

    /**
     * The constructor and setters take primitives, so fields set through them are never null even
     * though the getters return boxed Integers.
     */
    public Version(int absolute, int relative) {
        this.absolute = absolute;
        this.relative = relative;
    }

    public Integer getAbsolute() {
        return absolute;
    }

    public void setAbsolute(int absolute) {
        this.absolute = absolute;
    }

    public Integer getRelative() {
        return relative;
    }

    public void setRelative(int relative) {
        this.relative = relative;
    }

    @Override
    public String toString() {
        return "Version{" +
                "absolute=" + absolute +
                ", relative=" + relative +
                '}';
    }
}
