/*
 * Looks up the card, its title switch and three text views with the ids textAddIncome,
 * textAddExpense and textTransfer once per holder, and exposes them as public fields. Unlike the
 * button variant, these actions are TextViews.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class HolderButtonsAdd02 extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textAddIncome;
    public TextView textAddExpense;
    public TextView textTransfer;


    public HolderButtonsAdd02(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textAddIncome = (TextView) itemView.findViewById(R.id.textAddIncome);
        textAddExpense = (TextView) itemView.findViewById(R.id.textAddExpense);
        textTransfer = (TextView) itemView.findViewById(R.id.textTransfer);
    }

}
