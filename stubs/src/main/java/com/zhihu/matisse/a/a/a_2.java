/* Stand-in for Matisse's image engine, by its shortened name (see Matisse): loads nothing, the chooser is the system's. */
package com.zhihu.matisse.a.a;

public class a_2 {
}
