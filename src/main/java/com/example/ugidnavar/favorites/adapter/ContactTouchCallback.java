/*
 * Drives drag-to-reorder for the contact grid. Dragging is allowed in every direction and swiping
 * is off. Each move is forwarded to an ItemMoveListener, which is also told when a
 * ContactGridAdapter holder is picked up and when it is released. Long-press dragging is disabled
 * here, so a drag begins only when other code starts it, such as the long-click listener in
 * SortableContactAdapter.
 */
package com.example.ugidnavar.favorites.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ContactTouchCallback extends ItemTouchHelper.Callback {

        private final ItemMoveListener adapter;

        public ContactTouchCallback(ItemMoveListener adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Drag in every direction, no swipe
            final int defaultFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.START | ItemTouchHelper.END;
            // Zero swipe flags mean no swipe direction is accepted, so onSwiped is not reached.
            return makeMovementFlags(defaultFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // Returning true tells ItemTouchHelper the move happened; the listener must reorder
            // its data and notify the adapter itself, as SortableContactAdapter does.
            adapter.onItemMoved(source, target);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            // Currently not enabled as functionality
        }

        @Override
        public boolean isLongPressDragEnabled() {

            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {

            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            // Only non-idle states count as a pick-up; the idle call, which can carry a null
            // holder, goes straight to the superclass.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ContactGridAdapter.ContactViewHolder) {

                ContactGridAdapter.ContactViewHolder itemViewHolder = (ContactGridAdapter.ContactViewHolder) viewHolder;
                adapter.onItemSelected(itemViewHolder);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // The superclass clears the drag offsets first; the listener then restores the item's
            // resting look.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof ContactGridAdapter.ContactViewHolder) {

                ContactGridAdapter.ContactViewHolder itemViewHolder = (ContactGridAdapter.ContactViewHolder) viewHolder;
                adapter.onItemDropped(itemViewHolder);
            }
        }

        /**
         * Implemented by the adapter that owns the item order; move positions are taken from the
         * two holders.
         */
        public interface ItemMoveListener {

            void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

            void onItemSelected(ContactGridAdapter.ContactViewHolder contactViewHolder);

            void onItemDropped(ContactGridAdapter.ContactViewHolder itemViewHolder);
     }
}
