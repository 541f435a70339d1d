/*
 * Finds the card, its title switch and the two add buttons in the inflated item view once, and
 * keeps them in public fields so binding code can set listeners without repeated lookups.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import mic.app.gastosdiarios.R;

public class HolderButtonsAdd01 extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public Button buttonAddIncome;
    public Button buttonAddExpense;


    public HolderButtonsAdd01(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        buttonAddIncome = (Button) itemView.findViewById(R.id.buttonAddIncome);
        buttonAddExpense = (Button) itemView.findViewById(R.id.buttonAddExpense);
    }

}
