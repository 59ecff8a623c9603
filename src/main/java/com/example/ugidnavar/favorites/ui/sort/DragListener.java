/*
 * Asks the host to start dragging a row; SortFragment forwards it to ItemTouchHelper.
 */
package com.example.ugidnavar.favorites.ui.sort;

import androidx.recyclerview.widget.RecyclerView;

public interface DragListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
