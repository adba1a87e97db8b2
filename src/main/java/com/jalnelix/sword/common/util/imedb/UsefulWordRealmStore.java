/*
 * Concrete store that keeps useful-word categories, their entries and the clipboard history in the
 * ime.realm file, on top of the inherited pinyin tables. Categories are PinyinGroup rows holding a
 * list of PinyinIndex entries: an entry's pinyin field carries its text, initial carries its first
 * keyword and priority carries its order. Clipboard entries are PinyinWord rows with numeric ids.
 * The constructor configures Realm with the given schema version and ImeRealmMigration, and each
 * data call afterwards goes through Realm.n(). Updates rebuild a full unmanaged object from the
 * stored one plus the supplied changes and hand it to UpdateTransaction.
 */
package com.jalnelix.sword.common.util.imedb;

import android.content.Context;

import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.common.util.reply.model.PinyinIndex;
import com.jalnelix.sword.common.util.reply.model.PinyinWord;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UsefulWordRealmStore extends PinyinRealmStore {

    /**
     * Holds the RealmConfiguration built in initRealm, not a Realm instance; resetRealm receives
     * it.
     */
    private RealmConfiguration realm;

    public UsefulWordRealmStore(Context context, long version) {
        initRealm(context, version);
    }

    /**
     * Must run before any data call, since every query goes through Realm.n(). Realm.init receives
     * the application context. If the first Realm.n() throws RealmError or RealmFileException,
     * resetRealm is called with the same configuration and the error is not rethrown.
     */
    public void initRealm(Context context, long version) {
        Realm.init(context.getApplicationContext());

        RealmConfiguration config = new RealmConfiguration.Builder().a("ime.realm")
                .schemaVersion(version)
                .migration(new ImeRealmMigration())
                .a();
        this.realm = config;
        Realm.b(realm);
        try {
            // opening the default instance surfaces realm file errors.
            Realm.n();
        } catch (RealmError | RealmFileException e) {
            resetRealm(realm);
        }
    }

    /**
     * Reuses the same configuration, so the retry keeps the file name, schema version and
     * migration.
     */
    private void resetRealm(RealmConfiguration realm) {
        // try remove local realm data.
        Realm.c(realm);
        // try init again.
        Realm.b(realm);
    }

    /**
     * Returns the runtime class, so getInstanceOf succeeds only with the exact class of this
     * object, not with a superclass of it.
     */
    @Override
    Class getManagerClass() {
        return getClass();
    }

    /**
     * Maps each response to an unmanaged PinyinIndex: contentId goes to id, text to pinyin,
     * contentOrder to priority, and the first keyword (or "" when there is none) to initial. Null
     * or empty input gives an empty list, never null.
     */
    @Override
    List convertToContents(List responses) {
        List<PinyinIndex> indexes = new ArrayList<>();
        if (responses != null && responses.size() > 0) {
            for (CommonReplyResponse.ContentResponse response : (List<CommonReplyResponse.ContentResponse>) responses) {
                PinyinIndex index = new PinyinIndex();
                index.setId(response.contentId);
                index.setPinyin(response.text);
                index.setPriority(response.contentOrder);
                index.setInitial(response.keywords != null && response.keywords.size() > 0
                        ? response.keywords.get(0) : "");
                indexes.add(index);
            }
        }
        return indexes;
    }

    /**
     * Ordered by sortOrder, smallest first.
     */
    public List<PinyinGroup> getCategories() {
        return Realm.n().a(PinyinGroup.class).a("sortOrder", Sort.ASCENDING);
    }

    @Override
    public long countCategories() {
        return Realm.n().a(PinyinGroup.class).b();
    }

    @Override
    public void saveCategory(Long categoryId, String categoryName, int categoryOrder, List contents) {
        upsertCategory(categoryId, categoryName, categoryOrder, contents);
    }

    /**
     * When the category exists, passing null for the order and contents makes upsertCategory keep
     * their stored values.
     */
    @Override
    public void updateCategoryName(Long categoryId, String categoryName) {
        upsertCategory(categoryId, categoryName, null, null);
    }

    /**
     * When the category exists, passing null for the name and contents keeps their stored values.
     */
    @Override
    public void updateCategoryOrder(Long categoryId, int categoryOrder) {
        upsertCategory(categoryId, null, categoryOrder, null);
    }


    /**
     * Does nothing when no category has the id; otherwise passes the found managed object to a
     * DeleteTransaction. Entries are not looked up here.
     */
    @Override
    public void deleteCategory(Long categoryId) {
        PinyinGroup category = findCategoryById(categoryId);
        if (category == null)
            return;
        Realm.n().a(new DeleteTransaction(category));
    }

    /**
     * A null set is ignored and ids with no category are skipped; every lookup and deletion
     * happens inside a single transaction.
     */
    @Override
    public void deleteCategories(final Set categoryIds) {
        if (categoryIds == null)
            return;
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Long id : (Set<Long>) categoryIds) {
                    PinyinGroup pinyinGroup = findCategoryById(id);
                    if (pinyinGroup != null) {
                        RealmObject.a(pinyinGroup);
                    }
                }
            }
        });
    }

    @Override
    public Object getCategoryByName(String name) {
        return findCategoryByName(name);
    }

    public PinyinGroup findCategoryById(Long categoryId) {
        PinyinGroup group = Realm.n().a(PinyinGroup.class)
                .a("id", categoryId).d();
        return group == null ? null : group;
    }

    public PinyinGroup findCategoryByName(String categoryName) {
        PinyinGroup group = Realm.n().a(PinyinGroup.class)
                .a("groupName", categoryName).d();
        return group == null ? null : group;
    }

    @Override
    public void addContent(Long categoryId, Long contentId, String text, int priority, String keywords) {
        upsertContent(categoryId, contentId, text, priority, keywords);
    }

    @Override
    public void updateContentOrder(Long contentId, int order) {
        upsertContent(null, contentId, null, order, null);
    }

    @Override
    public void updateContent(Long contentId, String text, String keywords) {
        upsertContent(null, contentId, text, null, keywords);
    }

    @Override
    public void deleteContent(Long contentId) {
        PinyinIndex index = findContentById(contentId);
        if (index == null)
            return;
        Realm.n().a(new DeleteTransaction(index));
    }

    @Override
    public void deleteContents(final Set contentIds) {

        if (contentIds == null)
            return;
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Long id : (Set<Long>) contentIds) {
                    PinyinIndex pinyinIndex = findContentById(id);
                    if (pinyinIndex != null)
                        RealmObject.a(pinyinIndex);
                }
            }
        });
    }

    public PinyinIndex findContentById(Long contentId) {
        PinyinIndex index = Realm.n().a(PinyinIndex.class)
                .a("id", contentId).d();
        return index == null ? null : index;
    }

    /**
     * Exact match on the keyword (kept in the "initial" field), not a substring search.
     */
    public List<PinyinIndex> findContentsByKeyword(String keyword) {
        RealmResults<PinyinIndex> indexes = Realm.n().a(PinyinIndex.class)
                .a("initial", keyword).c();
        return indexes == null ? null : indexes;
    }

    /**
     * Collects the pinyin field, which holds the entry text, from each entry whose keyword
     * matches, in result order. Returns an empty list rather than null when nothing matches.
     */
    public List<String> findTextsByKeyword(String keyword) {
        List<String> texts = new ArrayList<>();
        List<PinyinIndex> indexes = findContentsByKeyword(keyword);
        if (indexes != null) {
            for (int i = 0; i < indexes.size(); i++) {
                texts.add(indexes.get(i).getPinyin());
            }
        }
        return texts;
    }

    /**
     * Runs inside one transaction. Empty text is ignored. When the table has rows, they are sorted
     * by id descending, and the text is dropped if it equals the word of the row that c() returns
     * from that result. Otherwise a new row is created with the id from nextClipId.
     */
    @Override
    public void addClip(final String word) {
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (word.isEmpty()) return;

                RealmResults<PinyinWord> words = null;
                if (realm.a(PinyinWord.class).b() != 0)
                    words = realm.a(PinyinWord.class).a("id", Sort.DESCENDING);

                if (words != null && words.c().getWord().contentEquals(word))
                    return;


                // Removal happens only at an exact count of 10, and one row is then added back, so
                // once the table reaches 10 rows it stays at 10.
                if (words != null && countClips() == 10) {
                    PinyinWord oldest = words.d();
                    oldest.deleteFromRealm();
                }

                PinyinWord clip = realm.a(PinyinWord.class, nextClipId());
                clip.setWord(word);
            }
        });
    }

    /**
     * Newest ids first.
     */
    public RealmResults<PinyinWord> getClips() {
        return Realm.n().a(PinyinWord.class).a("id", Sort.DESCENDING);
    }

    @Override
    public long countClips() {
        return Realm.n().a(PinyinWord.class).b();
    }

    /**
     * Looks the clip up before opening the transaction and returns without one when the id is
     * absent.
     */
    @Override
    public void deleteById(long id) {
        final PinyinWord clip = findClipById(id);
        if (clip == null)
            return;

        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                clip.deleteFromRealm();
            }
        });
    }

    /**
     * Passes only PinyinWord.class; categories and entries are left to clearAllData, and the
     * pinyin tables to clearPinyin.
     */
    @Override
    public void clearAll() {
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.b(PinyinWord.class);
            }
        });
    }


    public PinyinWord findClipById(long id) {
        PinyinWord clip = Realm.n().a(PinyinWord.class)
                .a("id", id).d();
        return clip == null ? null : clip;
    }


    /**
     * Starts at 1 for an empty table; otherwise returns one more than the id of the row that d()
     * returns from the id-ascending results.
     */
    private long nextClipId() {
        long nextId = 1;
        RealmResults<PinyinWord> clips = Realm.n().a(PinyinWord.class)
                .a("id", Sort.ASCENDING);
        if (clips != null && clips.size() > 0) {
            PinyinWord highestWord = clips.d();
            nextId = highestWord == null ? 1 : highestWord.getId() + 1;
        }
        return nextId;
    }

    /**
     * Covers categories, entries and clipboard rows; the PinyinModel and T9Model tables are left
     * to clearPinyin.
     */
    @Override
    public void clearAllData() {
        Realm.n().a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.b(PinyinGroup.class);
                realm.b(PinyinIndex.class);
                realm.b(PinyinWord.class);
            }
        });
    }

    @Override
    public void closeRealm() {
        if (!Realm.n().k()) {
            Realm.n().close();
        }
    }

    /**
     * @param categoryName can be null if not updating
     * @param categoryOrder can be null if not updating
     * @param contents can be null if not updating
     */
    public void upsertCategory(final Long categoryId, final String categoryName, final Integer categoryOrder,
                               final List<PinyinIndex> contents) {
        // Always builds a new unmanaged PinyinGroup instead of editing the managed one. For a new
        // id the given values are used as they are, and null contents becomes an empty list. For
        // an existing id, a null name, order or contents falls back to the stored value, and a
        // non-null contents list replaces the items entirely. Example: updateCategoryName(7,
        // "Greetings") on existing category 7 keeps its order and items.
        PinyinGroup existingGroup = findCategoryById(categoryId);
        final PinyinGroup pinyinGroup = new PinyinGroup();
        if (existingGroup == null) {
            pinyinGroup.setId(categoryId);
            pinyinGroup.setGroupName(categoryName);
            pinyinGroup.setSortOrder(categoryOrder);
            if (contents == null) {
                pinyinGroup.setItems(new RealmList<PinyinIndex>());
            } else {
                RealmList<PinyinIndex> indexes = new RealmList<>();
                indexes.addAll(contents);
                pinyinGroup.setItems(indexes);
            }
            Realm.n().a(new InsertTransaction(pinyinGroup));
        } else {
            pinyinGroup.setId(categoryId);
            pinyinGroup.setGroupName(categoryName == null ? existingGroup.getGroupName() : categoryName);
            pinyinGroup.setSortOrder(categoryOrder == null ? existingGroup.getSortOrder() : categoryOrder);
            RealmList<PinyinIndex> indexes = new RealmList<>();
            // keep the existing items when contents is null
            indexes.addAll(contents == null ? existingGroup.getItems() : contents);
            pinyinGroup.setItems(indexes);
            Realm.n().a(new UpdateTransaction(pinyinGroup));
        }
    }

    /**
     * An unknown contentId is added only when categoryId names an existing group: the entry is
     * stored and appended to that group's items in one transaction. An unknown id with a null
     * categoryId or a missing group does nothing. A known id is rebuilt, with null arguments taken
     * from the stored entry, and written through UpdateTransaction. categoryId is ignored in that
     * case, so this method never moves an entry between groups.
     */
    public void upsertContent(Long categoryId, Long contentId, String text, Integer order, String keywords) {
        PinyinIndex index = findContentById(contentId);
        final PinyinIndex newIndex = new PinyinIndex();
        if (index == null && categoryId != null) {
            // try to insert to the target group
            final PinyinGroup group = findCategoryById(categoryId);
            if (group != null) {
                newIndex.setId(contentId);
                newIndex.setPinyin(text);
                newIndex.setPriority(order);
                newIndex.setInitial(keywords);
                Realm.n().a(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.a(newIndex);
                        group.getItems().add(newIndex);
                    }
                });
            }
        } else if (index != null) {
            newIndex.setId(contentId);
            newIndex.setPinyin(text == null ? index.getPinyin() : text);
            newIndex.setPriority(order == null ? index.getPriority() : order);
            newIndex.setInitial(keywords == null ? index.getInitial() : keywords);
            Realm.n().a(new UpdateTransaction(newIndex));
        }
    }

    /**
     * basic realm database operations.
     */
    public class InsertTransaction implements Realm.Transaction {

        /**
         * upsertCategory passes an unmanaged, newly built PinyinGroup here.
         */
        private RealmModel realmObject;

        public InsertTransaction(RealmModel realmObject) {
            this.realmObject = realmObject;
        }

        @Override
        public void execute(Realm realm) {
            realm.c(realmObject);
        }
    }

    public class DeleteTransaction implements Realm.Transaction {

        /**
         * Receives a managed object already found by findCategoryById or findContentById.
         */
        private RealmModel realmObject;

        public DeleteTransaction(RealmModel realmObject) {
            this.realmObject = realmObject;
        }

        @Override
        public void execute(Realm realm) {
            RealmObject.a(realmObject);
        }
    }

    public class UpdateTransaction implements Realm.Transaction {

        /**
         * Receives an unmanaged object rebuilt by upsertCategory or upsertContent, carrying an
         * existing id.
         */
        private RealmModel realmObject;

        public UpdateTransaction(RealmModel realmObject) {
            this.realmObject = realmObject;
        }

        @Override
        public void execute(Realm realm) {
            realm.b(realmObject);
        }
    }
}
