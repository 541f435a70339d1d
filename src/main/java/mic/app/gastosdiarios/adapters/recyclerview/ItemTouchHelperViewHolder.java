package mic.app.gastosdiarios.adapters.recyclerview;

/**
 * A view holder that ItemTouchCallback tells when its item is picked up and let go.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the item is selected for a drag or a swipe.
     */
    void onItemSelected();

    /**
     * Called when the drag or swipe is over and the item is back at rest.
     */
    void onItemClear();

}
