/*
 * Contract an adapter implements to receive swipe and drag-move positions.
 */
package mic.app.gastosdiarios.adapters.recyclerview;

public interface ItemTouchHelperAdapter {

    void onItemSwiped(int position, int direction);

    boolean onItemMove(int fromPosition, int toPosition);

}
