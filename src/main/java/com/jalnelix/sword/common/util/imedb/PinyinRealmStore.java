/*
 * Realm-backed pinyin and T9 dictionary layer that the concrete store inherits. loadDictionaries
 * copies the bundled Dictionaries into PinyinModel and T9Model rows inside a Realm.Transaction,
 * using each entry's position as its id. searchPinyin turns typed keys into every leading prefix
 * and queries T9 rows on their t9 field with those prefixes. It then expands each row's
 * comma-separated pinyin list and returns the matching PinyinModel rows, longest first.
 * getT9ByPinyin goes the other way for a single spelling.
 */
package com.jalnelix.sword.common.util.imedb;

import android.text.TextUtils;

import com.jalnelix.android.lib.ime.Dictionaries;
import com.jalnelix.android.lib.ime.t9.Pinyin;
import com.jalnelix.android.lib.ime.t9.T9;
import com.jalnelix.sword.common.util.TextChecks;
import com.jalnelix.sword.common.util.reply.model.PinyinModel;
import com.jalnelix.sword.common.util.reply.model.T9Model;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public abstract class PinyinRealmStore<CATEGORY, WORD, CLIP> extends BaseImeDatabase<CATEGORY, WORD, CLIP, PinyinModel, T9Model> {

    /**
     * clearPinyinTables and both dictionary walks share one Realm.Transaction and the realm it
     * passes in. Each row's id is the index supplied by its own walk, so pinyin ids and T9 ids are
     * numbered independently of each other.
     */
    @Override
    public void loadDictionaries() {
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(final Realm realm) {
                clearPinyinTables(realm);
                Dictionaries.forEachPinyin(new Dictionaries.IndexedConsumer<Pinyin>() {
                    @Override
                    public void accept(int index, Pinyin pinyin) {
                        PinyinModel model = new PinyinModel();
                        model.setId(index);
                        model.setPinyin(pinyin.pinyin);
                        model.setFrequency(pinyin.frequency);
                        model.setLength(pinyin.length);
                        insertPinyin(realm, model);
                    }
                });
                Dictionaries.forEachT9(new Dictionaries.IndexedConsumer<T9>() {
                    @Override
                    public void accept(int index, T9 t9) {
                        T9Model model = new T9Model();
                        model.setId(index);
                        model.setT9(t9.t9);
                        model.setPinyin(t9.pinyin);
                        model.setFrequency(t9.frequency);
                        insertT9(realm, model);
                    }
                });
            }
        });
    }

    @Override
    public void clearPinyin() {
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.b(PinyinModel.class);
                realm.b(T9Model.class);
            }
        });
    }

    /**
     * Takes the transaction's realm as a parameter rather than opening one, so it can run inside
     * the loadDictionaries transaction.
     */
    private void clearPinyinTables(Realm realm) {
        realm.b(PinyinModel.class);
        realm.b(T9Model.class);
    }

    private void insertT9(Realm realm, T9Model model) {
        realm.a(model);
    }

    private void insertPinyin(Realm realm, PinyinModel pinyinModel) {
        realm.a(pinyinModel);
    }

    /**
     * Returns null for a null or empty argument. The first prefix becomes a t9 condition directly,
     * and every later prefix is preceded by query.a(); the `first` flag only records whether a
     * condition exists yet. Results are ordered by frequency, highest first.
     */
    public List<T9Model> findT9ByPrefix(String... prefixes) {
        RealmResults<T9Model> models = null;
        if (prefixes == null || prefixes.length == 0)
            return models;
        RealmQuery<T9Model> query =
                Realm.n().a(T9Model.class);
        // 前缀有多个
        boolean first = false;
        for (int i = 0; i < prefixes.length; i++) {
            if (!first) {
                query.a("t9", prefixes[i]);
                first = true;
            } else {
                query.a();
                query.a("t9", prefixes[i]);
            }
        }
        models = query.a("frequency", Sort.DESCENDING);
        return models;
    }

    /**
     * Returns null for null or empty input; null entries and entries with empty pinyin are
     * skipped. T9Model.pinyin holds one spelling or several joined by commas, and each non-empty
     * spelling becomes a pinyin condition, joined as in findT9ByPrefix. Example: rows holding "a"
     * and "ba,ca" yield conditions for a, ba and ca. Results are sorted by length descending, then
     * by frequency descending.
     */
    public List<PinyinModel> findPinyinByT9Models(List<T9Model> models) {
        RealmResults<PinyinModel> pinyinModels = null;
        if (models == null || models.size() == 0)
            return pinyinModels;
        String pinyin;
        RealmQuery<PinyinModel> query = Realm.n().a(PinyinModel.class);
        boolean first = false;
        for (int i = 0; i < models.size(); i++) {
            T9Model model = models.get(i);
            if (model != null) {
                if (TextUtils.isEmpty(model.getPinyin())) continue;
                pinyin = model.getPinyin();
                if (!pinyin.contains(",")) {
                    if (!first) {
                        query.a("pinyin", pinyin);
                        first = true;
                    } else {
                        query.a();
                        query.a("pinyin", pinyin);
                    }
                } else {
                    String[] pinyins = pinyin.split(",");
                    for (int j = 0; j < pinyins.length; j++) {
                        if (TextUtils.isEmpty(pinyins[j])) continue;
                        if (!first) {
                            query.a("pinyin", pinyins[j]);
                            first = true;
                        } else {
                            query.a();
                            query.a("pinyin", pinyins[j]);
                        }
                    }
                }
            }

        }
        pinyinModels = query.a("length", Sort.DESCENDING, "frequency", Sort.DESCENDING);
        return pinyinModels;
    }

    /**
     * Only the first six characters are used. The method returns null for empty input or when
     * TextChecks.isUnsearchable rejects the shortened text. Example: "7464", if it passes that
     * check, gives the prefixes "7", "74", "746" and "7464" to findT9ByPrefix.
     */
    public List<PinyinModel> searchPinyin(String word) {
        List<PinyinModel> models = null;
        if (TextUtils.isEmpty(word))
            return models;
        if (word.length() > 6) {
            word = word.substring(0, 6);
        }
        if (TextChecks.isUnsearchable(word))
            return models;
        String[] prefixes = new String[word.length()];
        for (int i = 0; i < word.length(); i++) {
            prefixes[i] = word.substring(0, i + 1);
        }
        List<T9Model> t9list = findT9ByPrefix(prefixes);
        models = findPinyinByT9Models(t9list);
        return models;
    }

    /**
     * Returns null for an empty spelling or when the query's d() yields no row; otherwise returns
     * that row's t9.
     */
    @Override
    public String getT9ByPinyin(String pinyin) {
        String t9 = null;
        if (TextUtils.isEmpty(pinyin))
            return t9;

        T9Model model = Realm.n().a(T9Model.class)
                .a("pinyin", pinyin).d();
        t9 = model == null ? null : model.getT9();
        return t9;
    }
}
