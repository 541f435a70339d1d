package mic.app.gastosdiarios.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     * @param viewHolder the holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
