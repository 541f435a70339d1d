/*
 * Caches the views of a card with ten fixed record rows. Besides the card, title and empty-state
 * views, the constructor calls addViews once per row, from 1 to 10. Each call looks up the row
 * layout, icon, category, amount and detail views and appends them to five parallel lists. Index i
 * in every list therefore belongs to row i + 1, and each list ends with ten entries.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

public class HolderLastTenRecords extends HolderManager {
    /**
     * The lists are initialised at declaration, so they exist before the constructor body calls
     * addViews. All five are filled in step and must stay the same length for index lookups to
     * match rows.
     */
    public ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
    public ArrayList<ImageView> listIcons = new ArrayList<>();
    public ArrayList<TextView> listCategories = new ArrayList<>();
    public ArrayList<TextView> listAmounts = new ArrayList<>();
    public ArrayList<TextView> listDetails = new ArrayList<>();

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public LinearLayout layoutList;
    public RelativeLayout layoutEmpty;
    public ImageView imageCategory;
    public TextView textMessage;


    public HolderLastTenRecords(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        layoutList = (LinearLayout) itemView.findViewById(R.id.layoutList);
        layoutEmpty = (RelativeLayout) itemView.findViewById(R.id.layoutEmpty);
        imageCategory = (ImageView) itemView.findViewById(R.id.imageCategory);
        textMessage = (TextView) itemView.findViewById(R.id.textMessage);

        // Order matters: rows are appended 1 through 10, so listAmounts.get(0) is the amount of
        // row 1 and listAmounts.get(9) is the amount of row 10.
        addViews(itemView, R.id.layoutItem1, R.id.imageCategory1, R.id.textCategory1, R.id.textAmount1, R.id.textDetail1);
        addViews(itemView, R.id.layoutItem2, R.id.imageCategory2, R.id.textCategory2, R.id.textAmount2, R.id.textDetail2);
        addViews(itemView, R.id.layoutItem3, R.id.imageCategory3, R.id.textCategory3, R.id.textAmount3, R.id.textDetail3);
        addViews(itemView, R.id.layoutItem4, R.id.imageCategory4, R.id.textCategory4, R.id.textAmount4, R.id.textDetail4);
        addViews(itemView, R.id.layoutItem5, R.id.imageCategory5, R.id.textCategory5, R.id.textAmount5, R.id.textDetail5);
        addViews(itemView, R.id.layoutItem6, R.id.imageCategory6, R.id.textCategory6, R.id.textAmount6, R.id.textDetail6);
        addViews(itemView, R.id.layoutItem7, R.id.imageCategory7, R.id.textCategory7, R.id.textAmount7, R.id.textDetail7);
        addViews(itemView, R.id.layoutItem8, R.id.imageCategory8, R.id.textCategory8, R.id.textAmount8, R.id.textDetail8);
        addViews(itemView, R.id.layoutItem9, R.id.imageCategory9, R.id.textCategory9, R.id.textAmount9, R.id.textDetail9);
        addViews(itemView, R.id.layoutItem10, R.id.imageCategory10, R.id.textCategory10, R.id.textAmount10, R.id.textDetail10);
    }


    private ImageView addImageView(View itemView, int id) {
        return  (ImageView) itemView.findViewById(id);
    }


    private RelativeLayout addRelativeLayout(View itemView, int id) {
        return (RelativeLayout) itemView.findViewById(id);
    }


    /**
     * Blanks each text view as it is collected, so a fresh holder shows no placeholder text from
     * the layout. If the id is missing, findViewById returns null and setText throws, which fails
     * the constructor.
     */
    private TextView addTextView(View itemView, int id) {
        TextView textView = (TextView) itemView.findViewById(id);
        textView.setText("");
        return  textView;
    }


    /**
     * Adds exactly one entry to each of the five lists per call. A missing layout or icon id
     * appends null instead of throwing, so indexes stay aligned even then.
     */
    private void addViews(View itemView, int idRelativeLayout, int idImageView, int idTextCategory, int idTextAmount, int idTextDetail) {
        listLayouts.add(addRelativeLayout(itemView, idRelativeLayout));
        listIcons.add(addImageView(itemView, idImageView));
        listCategories.add(addTextView(itemView, idTextCategory));
        listAmounts.add(addTextView(itemView, idTextAmount));
        listDetails.add(addTextView(itemView, idTextDetail));
    }

}
