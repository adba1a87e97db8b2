/*
 * Plain settings holder with public fields. UT, crash reporting and a 10 percent self-sampling
 * rate are on by default, the other numbers start at 0, and the map and lists stay null until they
 * are filled.
 */
package com.jalnelix.android.lib.ut.bean.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The online UT settings (config key utConfig).
 */
public class Config {
    public boolean utEnabled = true;
    public boolean utCrashEnabled = true;
    /**
     * A Tactics ordinal.
     */
    public int utUploadStrategy;
    /**
     * Events per upload by network: "wifi", "mobile".
     */
    public HashMap<String, Integer> utBatchNumOfUpload;
    /**
     * Seconds in the background after which a new session starts.
     */
    public int utDurationOfResetSession;
    /**
     * One entry per event id; null until set.
     */
    public ArrayList<Priority> utEventPriorityList;
    public ArrayList<Sampling> utSampleRateList;
    /**
     * Percent of UT's own upload calls that are sampled.
     */
    public int utSelfSampleRate = 10;
}
