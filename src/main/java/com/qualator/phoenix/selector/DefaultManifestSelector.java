/*
 * Picks one manifest from a list by version number. It walks the list once, keeping the best seen
 * so far and replacing it only when compare finds a strictly higher version. compare splits both
 * versions on dots and compares the numeric parts in order.
 */
package com.qualator.phoenix.selector;

import com.qualator.phoenix.model.Manifest;

import java.util.List;

/**
 * Picks the manifest with the highest version (compared part by part, e.g. 1.10 > 1.9).
 */
public class DefaultManifestSelector implements ManifestSelector {

    /**
     * An empty list returns null. A null list throws NullPointerException in the for-each loop.
     * When two versions are equal, such as "1.0" and "1", the earlier manifest is kept.
     */
    @Override
    public Manifest select(List<Manifest> manifests) {
        Manifest best = null;
        for (Manifest manifest : manifests) {
            if (best == null || compare(manifest.getVersion(), best.getVersion()) > 0) {
                best = manifest;
            }
        }
        return best;
    }

    /**
     * Missing parts count as 0, so "1" equals "1.0". Parts compare as numbers, so "1.10" against
     * "1.9" gives 10 > 9 and returns 1. A null version counts as all zeros.
     */
    private static int compare(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * A part that is not a number, such as "beta" in "1.beta", counts as 0. So does the empty part
     * that "".split gives.
     */
    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
