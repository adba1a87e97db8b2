/*
 * Two upload strategies, with ordinal 0 as BATCH and 1 as INSTANT, so reordering them changes what
 * a stored ordinal means.
 */
package com.jalnelix.android.lib.ut.bean.config;

/**
 * Upload strategies, stored in Config by ordinal.
 */
public enum Tactics {
    BATCH,
    INSTANT
}
