/*
 * Abstract base for the input method's local store, joining the useful-word, clipboard and pinyin
 * lookup contracts under one set of type parameters. Server reply content reaches storage through
 * two helpers: a whole category's responses are turned into WORD values by the subclass's
 * convertToContents and then passed to saveCategory, while a single response is unpacked into
 * addContent. It also decides from a private preference whether stored data must be rebuilt for
 * the current app version.
 */
package com.jalnelix.sword.common.util.imedb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;

import java.util.List;

public abstract class BaseImeDatabase<CATEGORY, WORD, CLIP, PINYIN, T9>
        implements UsefulWordStore<CATEGORY, WORD>, ClipboardStore<CLIP>, PinyinLookup<PINYIN, T9> {

    /**
     * Returns false only when the recorded version string equals "2.5.3"; an absent, empty or
     * different record yields true. The preference is written only on that false path.
     */
    public boolean needsUpgrade(Context context) {
        boolean needsUpgrade = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ime_realm_config",
                Context.MODE_PRIVATE);
        String appVerRecord = sharedPreferences.getString("app_version_record", "");
        if (!TextUtils.isEmpty(appVerRecord) && TextUtils.equals(appVerRecord, "2.5.3")) {
            sharedPreferences.edit().putString("app_version_record", "2.5.3").apply();
            needsUpgrade = false;
        }
        return needsUpgrade;
    }

    /**
     * The subclass decides what WORD is; this method only chains the conversion into saveCategory.
     */
    public void saveCategoryWithResponses(Long categoryId, String categoryName, int categoryOrder, List<CommonReplyResponse.ContentResponse> responses) {
        List<WORD> contents = convertToContents(responses);
        saveCategory(categoryId, categoryName, categoryOrder, contents);
    }

    abstract List<WORD> convertToContents(List<CommonReplyResponse.ContentResponse> responses);

    public void addContentResponse(Long categoryId, CommonReplyResponse.ContentResponse response) {
        // As in convertToContents, only the first keyword is stored, and "" when there is none.
        String keywords = response.keywords != null && response.keywords.size() > 0
                ? response.keywords.get(0) : "";
        addContent(categoryId, response.contentId, response.text, response.contentOrder, keywords);
    }

    public abstract void loadDictionaries();

    public boolean containsCategory(String categoryName) {
        return getCategoryByName(categoryName) != null;
    }

    /**
     * DatabaseHolder.getInstanceOf compares this against the requested class.
     */
    abstract Class getManagerClass();

    public abstract void clearAllData();

    public abstract void closeRealm();
}
