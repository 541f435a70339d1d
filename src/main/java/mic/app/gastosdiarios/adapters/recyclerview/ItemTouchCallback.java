package mic.app.gastosdiarios.adapters.recyclerview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;
    private final ItemTouchHelperAdapter mAdapter;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Implement this method to inform the RecyclerView if user action is on DRAG or SWIPE events
     * The method also defines whether a child view may be dragged in a direction by returning the combination of { @code directionFlags}
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Set movement flags based on the layout manager
        final int dragFlags, swipeFlags;
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Enables swiping of item views.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Enables the RecyclerView's built-in long press item drag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Called by the ItemTouchHelper when the user interaction with an element is over and the element itself has completed the animation.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            // Tell the view holder's implementation that it's been cleared
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    /**
     * While swiping, rotates the subtitle instead of moving the item; other actions use the default drawing.
     */
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            TextView txtSubTitle = (TextView) viewHolder.itemView.findViewById(R.id.textSubTitle);
            if (txtSubTitle != null) {
                txtSubTitle.setRotationY(dX);
            }
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Notifies the ViewHolder when it gets selected for a drag or swipe
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Tell the view holder's implementation that it's been selected
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Implement this method to perform actions when an item is dragged and supports the drag and drop
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of view type 99 can't be moved or be a move target
        if (source.getItemViewType() != 99 && target.getItemViewType() != 99) {
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        return false;
    }

    /**
     * Implement this method in order to get notified when an item in the RecyclerView is swiped away
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {
        mAdapter.onItemSwiped(source.getAdapterPosition(), direction);
    }

}
