package com.jalnelix.sword.common.util.reply.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Named Realm group with an ordered list of PinyinIndex rows. Each group stores its own sortOrder.
 */
public class PinyinGroup extends RealmObject {

    public long id;

    public String groupName;

    public int sortOrder;

    public RealmList<PinyinIndex> items;


    public long getId() {
        return id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * items stays null until it is set here.
     */
    public void setItems(RealmList<PinyinIndex> items) {
        this.items = items;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public RealmList<PinyinIndex> getItems() {
        return items;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
