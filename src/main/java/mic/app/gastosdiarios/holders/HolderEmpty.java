/*
 * Holds only the card view of an empty item, found once by id in the inflated item view.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;

import mic.app.gastosdiarios.R;

public class HolderEmpty extends HolderManager {
    public CardView cardView;


    public HolderEmpty(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
    }

}
