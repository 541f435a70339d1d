package mic.app.gastosdiarios.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperViewHolder;

/**
 * Base of the holders of the home cards, so one adapter can hold every kind of card. While a card
 * is dragged or swiped it is shown faded, and it is shown whole again when it is let go.
 */
public class HolderManager extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private static final float ALPHA_SELECTED = 0.7f;
    private static final float ALPHA_FULL = 1.0f;

    public HolderManager(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemSelected() {
        itemView.setAlpha(ALPHA_SELECTED);
    }

    @Override
    public void onItemClear() {
        itemView.setAlpha(ALPHA_FULL);
    }

}
