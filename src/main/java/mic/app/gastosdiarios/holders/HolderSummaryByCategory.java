/*
 * Caches the views of a per-category summary card: the card, titles, list and frame containers,
 * empty-state views, and ten fixed rows. The constructor calls addViews for rows 1 to 10. Each
 * call looks up the row layout and its colour, description and amount text views and appends them
 * to four parallel lists, so index i in each list is row i + 1. The colour marker is a TextView,
 * not an image, and is blanked like the other texts.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

public class HolderSummaryByCategory extends HolderManager {
    /**
     * The lists are created at declaration, so they exist when the constructor body starts
     * appending. All four grow together to ten entries each.
     */
    public ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
    public ArrayList<TextView> listColors = new ArrayList<>();
    public ArrayList<TextView> listDescriptions = new ArrayList<>();
    public ArrayList<TextView> listAmounts = new ArrayList<>();

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public LinearLayout layoutList;
    public FrameLayout frameLayout;
    public RelativeLayout layoutEmpty;
    public ImageView imageView;
    public TextView textMessage;


    public HolderSummaryByCategory(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        textSubTitle = (TextView) itemView.findViewById(R.id.textSubTitle);
        layoutList = (LinearLayout) itemView.findViewById(R.id.layoutList);
        frameLayout = (FrameLayout) itemView.findViewById(R.id.frameLayout);
        layoutEmpty = (RelativeLayout) itemView.findViewById(R.id.layoutEmpty);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        textMessage = (TextView) itemView.findViewById(R.id.textMessage);

        // Row order fixes list order: listColors.get(2) and listAmounts.get(2) both belong to
        // layoutItem3.
        addViews(itemView, R.id.layoutItem1, R.id.textColor1, R.id.textDescription1, R.id.textAmount1);
        addViews(itemView, R.id.layoutItem2, R.id.textColor2, R.id.textDescription2, R.id.textAmount2);
        addViews(itemView, R.id.layoutItem3, R.id.textColor3, R.id.textDescription3, R.id.textAmount3);
        addViews(itemView, R.id.layoutItem4, R.id.textColor4, R.id.textDescription4, R.id.textAmount4);
        addViews(itemView, R.id.layoutItem5, R.id.textColor5, R.id.textDescription5, R.id.textAmount5);
        addViews(itemView, R.id.layoutItem6, R.id.textColor6, R.id.textDescription6, R.id.textAmount6);
        addViews(itemView, R.id.layoutItem7, R.id.textColor7, R.id.textDescription7, R.id.textAmount7);
        addViews(itemView, R.id.layoutItem8, R.id.textColor8, R.id.textDescription8, R.id.textAmount8);
        addViews(itemView, R.id.layoutItem9, R.id.textColor9, R.id.textDescription9, R.id.textAmount9);
        addViews(itemView, R.id.layoutItem10, R.id.textColor10, R.id.textDescription10, R.id.textAmount10);
    }


    private RelativeLayout addRelativeLayout(View itemView, int id) {
        return (RelativeLayout) itemView.findViewById(id);
    }


    /**
     * Clears the text of each row view on lookup. A missing id makes findViewById return null and
     * setText throw, which aborts the constructor.
     */
    private TextView addTextView(View itemView, int id) {
        TextView textView = (TextView) itemView.findViewById(id);
        textView.setText("");
        return  textView;
    }


    /**
     * Appends one view to each list per call, so all four stay index-aligned. A missing row layout
     * id appends null rather than failing.
     */
    private void addViews(View itemView, int idRelativeLayout, int idTextColor, int idTextDescription, int idTextAmount) {
        listLayouts.add(addRelativeLayout(itemView, idRelativeLayout));
        listColors.add(addTextView(itemView, idTextColor));
        listDescriptions.add(addTextView(itemView, idTextDescription));
        listAmounts.add(addTextView(itemView, idTextAmount));
    }

}
