/*
 * Character trie whose nodes carry lists of values. findValues walks a key one char per level
 * through array-indexed children and returns the values of the deepest node reached, which is the
 * longest matched prefix. toString prints the tree recursively. TrieNode is a separate list-based
 * node type, and createRoot makes one.
 */
package com.qualator.phoenix.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典树
 *
 * @param <T> 结点存储的值类型
 */
public final class PrefixTrie<T> {

    /**
     * A shared zero-length array, so childless nodes need no allocation; childFor returns null for
     * every char on them.
     */
    private static final PrefixTrie<?>[] EMPTY_CHILDREN = new PrefixTrie[0];

    private char firstChar;
    @SuppressWarnings("unchecked")
    private PrefixTrie<T>[] children = (PrefixTrie<T>[]) EMPTY_CHILDREN;
    public List<T> values;

    public PrefixTrie<T> childFor(char c) {
        // Children cover a contiguous char range that starts at firstChar. With firstChar 'a' and
        // three slots, the node serves 'a' to 'c', while 'd' or '`' give null.
        int n = c - firstChar;
        return (n >= 0 && n < children.length) ? children[n] : null;
    }

    public List<T> findValues(String key) {
        PrefixTrie<T> node = this;

        // An empty or null key returns null, not the root's values.
        if (!TextUtils.isEmpty(key)) {
            int n = 0;
            PrefixTrie<T> v = this;
            // Stops at the first char that has no child. node keeps the last child found, starting
            // from this, so a key whose first char has no match returns this node's values.
            while (v != null && n < key.length()) {
                v = v.childFor(key.charAt(n++));
                if (v != null) {
                    node = v;
                }
            }
            return node != null ? node.values : null;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    private void appendTo(StringBuilder out, int depth) {
        out.append(values).append(" {");

        ++depth;
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                out.append('\n');

                // indent
                for (int j = depth; --j >= 0; ) {
                    out.append("  ");
                }

                out.append('\'').append((char) (firstChar + i)).append("':");

                children[i].appendTo(out, depth);
            }
        }
        out.append("}");
    }

    /**
     * Creates an empty root node.
     */
    public static <S> TrieNode<S> createRoot() {
        // TrieNode adds its value to values, so the root's list holds one null element.
        return new TrieNode<S>((S) null, '\0');
    }

    /**
     * A node in the trie.
     */
    public final static class TrieNode<S> {

        List<S> values = new ArrayList<S>();
        final List<TrieNode<S>> children = new ArrayList<TrieNode<S>>();
        final char key;

        TrieNode(S value, char key) {
            values.add(value);
            this.key = key;
        }
    }
}
