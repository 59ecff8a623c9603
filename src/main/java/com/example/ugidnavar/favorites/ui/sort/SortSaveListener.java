/*
 * Toggle deciding whether SortFragment's OK button writes the new order.
 */
package com.example.ugidnavar.favorites.ui.sort;

public interface SortSaveListener {
    void setSaveEnabled(boolean enabled);
}
