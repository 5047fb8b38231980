/*
 * Holds a named list of home items with lookup by id and a shallow copy, and treats two lists as
 * equal based only on their list code, name and tag.
 */
package com.fenvetix.dongsheng.activity.business.homepage.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeItemList implements Cloneable {
    public String listCode = "";
    public List items = new ArrayList();
    public String listName = "";
    public String listTag = "";

    private HomeItemList() {
    }

    public static HomeItemList create() {
        return new HomeItemList();
    }

    public final void addItem(HomeItem item) {
        this.items.add(item);
    }

    public final void removeItem(int position) {
        this.items.remove(position);
    }

    /**
     * Linear scan that returns the first item whose itemId equals id, or null when none does;
     * every stored item needs a non-null itemId.
     */
    public final HomeItem findItemById(String id) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            HomeItem item = (HomeItem) iterator.next();
            if (item.itemId.equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // Items are ignored here, so two lists with the same code, name and tag are equal whatever
        // they hold.
        if (other == null || !(other instanceof HomeItemList)) {
            return false;
        }
        HomeItemList peer = (HomeItemList) other;
        return this.listCode.equals(peer.listCode)
                && this.listName.equals(peer.listName)
                && this.listTag.equals(peer.listTag);
    }

    public final HomeItemList copy() {
        HomeItemList copy = new HomeItemList();
        copy.listName = this.listName;
        copy.listCode = this.listCode;
        copy.listTag = this.listTag;
        // The copy gets a new list holding the same HomeItem objects, so removing from the copy
        // leaves the source list intact, while edits to an item show in both.
        copy.items = new ArrayList(this.items);
        return copy;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
