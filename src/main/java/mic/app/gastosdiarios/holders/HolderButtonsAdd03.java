/*
 * Same holder shape as the text-based variant, but the income, expense and transfer actions are
 * ImageViews. The constructor resolves them, along with the card and title switch, by id once and
 * keeps them in public fields. An id missing from the layout leaves its field null.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import mic.app.gastosdiarios.R;

public class HolderButtonsAdd03 extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public ImageView imageAddIncome;
    public ImageView imageAddExpense;
    public ImageView imageTransfer;


    public HolderButtonsAdd03(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        imageAddIncome = (ImageView) itemView.findViewById(R.id.imageAddIncome);
        imageAddExpense = (ImageView) itemView.findViewById(R.id.imageAddExpense);
        imageTransfer = (ImageView) itemView.findViewById(R.id.imageTransfer);
    }

}
