/*
 * Turns the contact grid into a reorderable list. It hides the action icons, copies the cursor's
 * contact ids into a list supplied by the caller, and keeps that list in step with drags reported
 * by ContactTouchCallback. A long press asks the DragListener to start a drag. Each move shifts
 * the id along its path, notifies the grid, stores a sort direction setting and enables saving
 * through SortSaveListener. A picked-up tile turns gray and scales in; a dropped tile takes a
 * translucent resting color.
 */
package com.example.ugidnavar.favorites.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.ui.sort.DragListener;
import com.example.ugidnavar.favorites.ui.sort.SortSaveListener;
import com.quamelio.favorites.free.R;

import java.util.Collections;
import java.util.List;

public class SortableContactAdapter extends ContactGridAdapter implements ContactTouchCallback.ItemMoveListener {

    private DragListener sortController;
    /**
     * Shared with the caller, who sees the reordered ids; it must be non-null and mutable whenever
     * a non-empty cursor is passed.
     */
    private List<Long> contactIds;
    private final Context context;
    private SortSaveListener sortState;

    public SortableContactAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public SortableContactAdapter(Context context, Cursor cursor, DragListener sortController, List<Long> contactIds,
                                  SortSaveListener sortState) {
        super(context, cursor, false);
        this.sortController = sortController;
        this.context = context;
        this.contactIds = contactIds;
        this.sortState = sortState;
        // Runs after super has stored the cursor; ids are appended, so any entries already in the
        // list stay ahead of them.
        loadContactIds(cursor);
    }

    private void loadContactIds(Cursor cursor) {

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

            // The starting position is restored after the scan, so reading the ids does not move
            // the cursor out from under the grid.
            int currentPosition = cursor.getPosition();

            cursor.moveToFirst();

            do {
                long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                contactIds.add(contactId);
            } while (cursor.moveToNext());


            cursor.moveToPosition(currentPosition);
        }
    }

    /**
     * Shifts one id by adjacent swaps. For example, moving from 1 to 3 in [a,b,c,d] swaps 1-2 and
     * then 2-3, giving [a,c,d,b], which matches what notifyItemMoved shows.
     */
    private void moveItem(int fromPosition, int toPosition) {

        SettingsPrefs.setContactsSortDirection(context, 2);

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(contactIds, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(contactIds, i, i - 1);
            }
        }

        sortState.setSaveEnabled(true);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        // Set listeners
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                sortController.startDrag(holder);

                return true;
            }
        });


        // Forces the name to show for every bound row, overriding the setting the holder applied
        // when it was created.
        holder.itemView.findViewById(R.id.name_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Binding positions already reflect earlier notified moves, so consecutive drag steps
        // chain from wherever the item now sits.
        int sourcePosition = source.getBindingAdapterPosition();
        int targetPosition = target.getBindingAdapterPosition();

        moveItem(sourcePosition, targetPosition);
        notifyItemMoved(sourcePosition,targetPosition);


    }

    @Override
    public void onItemDropped(ContactViewHolder itemViewHolder) {

        // Color c23 at alpha 100 of 255 gives a translucent resting background; clearAnimation
        // stops any scale-in still running.
        itemViewHolder.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.c23), 100));

        itemViewHolder.itemView.clearAnimation();
    }



    @Override
    public void onItemSelected(ContactViewHolder itemViewHolder) {

        itemViewHolder.itemView.setBackgroundColor(Color.GRAY);

        // Make the item scale in
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        itemViewHolder.itemView.startAnimation(scaleAnimation);

    }
}
