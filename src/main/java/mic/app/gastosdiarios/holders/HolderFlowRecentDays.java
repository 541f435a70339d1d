/*
 * Resolves the card, title switch, title, a FrameLayout container and the empty-state layout with
 * its message once per holder, and exposes them as public fields. The FrameLayout is only looked
 * up here. Nothing is placed in it and no visibility is set, so binding must supply the content
 * and choose what shows.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class HolderFlowRecentDays extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public FrameLayout frameLayout;
    public RelativeLayout layoutEmpty;
    public TextView textMessage;


    public HolderFlowRecentDays(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        frameLayout = (FrameLayout) itemView.findViewById(R.id.frameLayout);
        layoutEmpty = (RelativeLayout) itemView.findViewById(R.id.layoutEmpty);
        textMessage = (TextView) itemView.findViewById(R.id.textMessage);
    }

}
