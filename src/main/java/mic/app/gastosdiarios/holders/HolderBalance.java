/*
 * Caches the views of one balance card so binding code can fill them without repeated lookups. The
 * constructor finds each child of the inflated item view by id once and stores it in a public
 * field. An id absent from the layout leaves its field null rather than failing here.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class HolderBalance extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView textIncome;
    public TextView textExpense;
    public TextView textBalance;
    public TextView textCurrencyUsed;


    public HolderBalance(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        textSubTitle = (TextView) itemView.findViewById(R.id.textSubTitle);
        // The generic fields text1 to text3 map to the textBalance1 to textBalance3 ids, so code
        // reading text1 gets the textBalance1 view.
        text1 = (TextView) itemView.findViewById(R.id.textBalance1);
        text2 = (TextView) itemView.findViewById(R.id.textBalance2);
        text3 = (TextView) itemView.findViewById(R.id.textBalance3);
        textIncome = (TextView) itemView.findViewById(R.id.textIncome);
        textExpense = (TextView) itemView.findViewById(R.id.textExpense);
        textBalance = (TextView) itemView.findViewById(R.id.textBalance);
        textCurrencyUsed = (TextView) itemView.findViewById(R.id.textCurrencyUsed);
    }

}
