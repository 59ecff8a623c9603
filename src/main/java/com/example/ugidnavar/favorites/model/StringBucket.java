/*
 * Groups strings under a fixed long key in three separate lists, primary, secondary and tertiary,
 * each kept in the order items were added. Duplicates and nulls are stored as given. The getters
 * return the live lists, so any changes made through them show up in the bucket itself.
 */
package com.example.ugidnavar.favorites.model;

import java.util.ArrayList;
import java.util.List;

public class StringBucket {
    private final long key;
    private final List<String> primaryItems = new ArrayList<>();
    private final List<String> secondaryItems = new ArrayList<>();
    private final List<String> tertiaryItems = new ArrayList<>();

    public StringBucket(long key) {
        this.key = key;
    }

    public void addSecondaryItem(String item)
    {
        secondaryItems.add(item);
    }

    public void addPrimaryItem(String item) {
        primaryItems.add(item);
    }

    public void addTertiaryItem(String item) {
        tertiaryItems.add(item);
    }

    public long getKey() {
        return key;
    }

    public List<String> getSecondaryItems() {
        return secondaryItems;
    }

    public List<String> getPrimaryItems() {
        return primaryItems;
    }

    public List<String> getTertiaryItems() {
        return tertiaryItems;
    }
}
