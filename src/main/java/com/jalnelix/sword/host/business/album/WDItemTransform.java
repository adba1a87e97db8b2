/*
 * Turns a list of Item objects, or one image given by uri, path, name and size, into an ArrayList
 * of ItemImage. The list overload resolves each item's file path from its uri through PathUtils
 * and the held Context.
 */
package com.jalnelix.sword.host.business.album;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import com.jalnelix.sword.host.business.album.model.ItemImage;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Item转化器
 */
public class WDItemTransform implements com.zhihu.matisse.internal.entity.c {
    private Context context;

    public WDItemTransform(Context ctx) {
        this.context = ctx;
    }

    @Override
    public ArrayList<? extends Parcelable> a(List<Item> list) {
        //返回list
        ArrayList<ItemImage> itemImages = new ArrayList<>();
        for (Item item : list) {
            // The Context is used only here, to resolve the uri to a path.
            ItemImage itemImage = new ItemImage(item.uri, PathUtils.getPath(context, item.uri), item.g, item.f);
            itemImages.add(itemImage);
        }
        return itemImages;
    }

    @Override
    public ArrayList<? extends Parcelable> a(Uri uri, String path, String name, String size) {
        ArrayList<ItemImage> itemImages = new ArrayList<>();
        ItemImage itemImage = new ItemImage(uri, path, name, size);
        itemImages.add(itemImage);
        return itemImages;
    }
}
