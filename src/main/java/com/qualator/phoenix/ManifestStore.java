/*
 * Looks up web-package manifests for a URL and picks one of them. A single, eagerly created
 * instance holds a prefix trie keyed by URLs without their scheme. findManifests strips the scheme
 * and asks the trie for the values of the longest matching prefix. selectManifest then passes that
 * list to a ManifestSelector supplied by the caller.
 */
package com.qualator.phoenix;

import android.text.TextUtils;

import com.qualator.phoenix.selector.ManifestSelector;
import com.qualator.phoenix.util.PrefixTrie;
import com.qualator.phoenix.util.UrlUtils;
import com.qualator.phoenix.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Manifest Store
 */
public class ManifestStore {
    private static final Object LOCK = new Object();


    private PrefixTrie<Manifest> trie;
    private PrefixTrie.TrieNode<Manifest> trieRoot;
    private List<Manifest> manifests;

    private ManifestStore() {
        // 初始化 trie 的空根结点
        trieRoot = PrefixTrie.<Manifest>createRoot();
        manifests = new ArrayList<>();
    }

    private static final ManifestStore INSTANCE = new ManifestStore();

    public static final ManifestStore getInstance() {
        return INSTANCE;
    }


    /**
     * 通过 url 查找匹配的 manifest 列表
     */
    public List<Manifest> findManifests(String url) {
        List<Manifest> manifestList = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // When no trie is set, the caller gets this empty list; null is returned only for an empty
        // url.
        manifestList = new ArrayList<>();
        String prefix = UrlUtils.stripScheme(url);

        if (trie != null) {
            manifestList = trie.findValues(prefix);
        }

        return manifestList;
    }

    /**
     * 选择最合适的 manifest
     */
    public Manifest selectManifest(String url, ManifestSelector selector) {
        Manifest manifest = null;
        List<Manifest> manifestList = findManifests(url);
        // A null list (empty url, or the trie had no values) skips the selector and yields a null
        // manifest.
        if (manifestList != null) {
            manifest = selector.select(manifestList);
        }
        return manifest;
    }

}
