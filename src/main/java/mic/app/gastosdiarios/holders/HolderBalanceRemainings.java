/*
 * Caches the views of a balance card that, beyond the plain balance card's views, has a fourth
 * numbered line and a remaining-amount text. The constructor resolves each view by id from the
 * inflated item view once and exposes it as a public field for binding code. An id absent from the
 * layout leaves its field null instead of failing here.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class HolderBalanceRemainings extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView textIncome;
    public TextView textRemaining;
    public TextView textExpense;
    public TextView textBalance;
    public TextView textCurrencyUsed;


    public HolderBalanceRemainings(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        textSubTitle = (TextView) itemView.findViewById(R.id.textSubTitle);
        // The fields text1 to text4 are bound to the ids textBalance1 to textBalance4, not to ids
        // named after the fields.
        text1 = (TextView) itemView.findViewById(R.id.textBalance1);
        text2 = (TextView) itemView.findViewById(R.id.textBalance2);
        text3 = (TextView) itemView.findViewById(R.id.textBalance3);
        text4 = (TextView) itemView.findViewById(R.id.textBalance4);
        textIncome = (TextView) itemView.findViewById(R.id.textIncome);
        textRemaining = (TextView) itemView.findViewById(R.id.textRemaining);
        textExpense = (TextView) itemView.findViewById(R.id.textExpense);
        textBalance = (TextView) itemView.findViewById(R.id.textBalance);
        textCurrencyUsed = (TextView) itemView.findViewById(R.id.textCurrencyUsed);
    }

}
