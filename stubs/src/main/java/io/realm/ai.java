/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import android.support.v7.widget.RecyclerView;

/**
 * RealmRecyclerViewAdapter (realm-android-adapters) by its shortened name: rows come from a Realm
 * collection; with autoUpdate the list is redrawn after each write.
 */
public abstract class ai<T extends ac, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final OrderedRealmCollection<T> data;

    public ai(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        if (autoUpdate) {
            // Registered at construction for the adapter's whole life, where
            // realm-android-adapters listens only while attached to a RecyclerView.
            Store.listen(this);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /** getData */
    public OrderedRealmCollection<T> e() {
        return data;
    }
}
