/*
 * Contract for choosing one manifest out of several candidates.
 */
package com.qualator.phoenix.selector;

import com.qualator.phoenix.model.Manifest;

import java.util.List;

/**
 * Picks the manifest to serve from those matching a url; null for none.
 */
public interface ManifestSelector {

    Manifest select(List<Manifest> manifests);
}
