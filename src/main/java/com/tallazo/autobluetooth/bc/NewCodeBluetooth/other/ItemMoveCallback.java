/*
 * Lets a RecyclerView reorder rows by dragging up or down, with no swipe and no long-press start.
 * Each step of a drag goes to the adapter's ItemTouchHelperContract as onRowMoved. The adapter
 * also hears when a row is picked up (onRowSelected) and when it is let go (onRowClear). Those two
 * calls happen only for PriorityDeviceAdapter.ViewHolder rows.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.other;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters.PriorityDeviceAdapter;

/**
 * Up and down drags only, started from a row's handle rather than a long press; no swipe.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    /**
     * The adapter that receives moves and selection changes; set once here.
     */
    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag begins only when startDrag is called on the ItemTouchHelper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags UP and DOWN, swipe flags 0.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Called for every step a dragged row passes over, e.g. 0 to 1 and then 1 to 2. Returning
        // true tells ItemTouchHelper the adapter has already moved the item.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a non-idle state (a drag starting) is reported. Other holder types are ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof PriorityDeviceAdapter.ViewHolder) {
            mAdapter.onRowSelected((PriorityDeviceAdapter.ViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super resets the view first; onRowClear then lets the adapter restore the row's look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof PriorityDeviceAdapter.ViewHolder) {
            mAdapter.onRowClear((PriorityDeviceAdapter.ViewHolder) viewHolder);
        }
    }

    /**
     * Order per drag: onRowSelected once, onRowMoved zero or more times, then onRowClear.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(PriorityDeviceAdapter.ViewHolder myViewHolder);

        void onRowClear(PriorityDeviceAdapter.ViewHolder myViewHolder);
    }
}
