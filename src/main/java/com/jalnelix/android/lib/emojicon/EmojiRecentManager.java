/*
 * A singleton list of recent emojis that loads itself from preferences once. After every push it
 * rewrites the whole list as a JSON array of emoji strings.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.emojicon.emoji.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used emojis, newest first, kept in shared preferences.
 */
public class EmojiRecentManager extends ArrayList<Emoji> {

    private static final String PREFS = "emoji_recent";
    private static final String KEY = "recents";
    private static final int MAX = 40;

    private static EmojiRecentManager instance;

    private final Context context;

    private EmojiRecentManager(Context context) {
        // Only the application context is kept, so the static instance never holds an Activity.
        this.context = context.getApplicationContext();
        String json = prefs().getString(KEY, null);
        if (json != null) {
            List<String> saved = JSON.parseArray(json, String.class);
            // Each saved string is turned back into an emoji through Emoji.fromChars, pairing with
            // the getEmoji strings that push writes.
            for (String s : saved) {
                super.add(Emoji.fromChars(s));
            }
        }
    }

    public static synchronized EmojiRecentManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiRecentManager(context);
        }
        return instance;
    }

    public void push(Emoji emoji) {
        // remove(Object) drops the first equal entry, so a reused emoji moves to the front instead
        // of appearing twice. Entries beyond 40 are then cut from the oldest end.
        remove(emoji);
        add(0, emoji);
        while (size() > MAX) {
            remove(size() - 1);
        }
        List<String> texts = new ArrayList<>();
        for (Emoji e : this) {
            texts.add(e.getEmoji());
        }
        prefs().edit().putString(KEY, JSON.toJSONString(texts)).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
