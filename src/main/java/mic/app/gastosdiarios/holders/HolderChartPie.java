/*
 * Holds a pie-chart card and sets up its chart once, when the holder is created. The constructor
 * resolves the card, titles, empty-state views and the PieChart, then fixes the chart's look and
 * touch behaviour. Hole colours come from Theme's card background. No entries are set here.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

public class HolderChartPie extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public RelativeLayout layoutEmpty;
    public ImageView imageView;
    public TextView textMessage;
    public PieChart chartView;

    public HolderChartPie(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        switchTitle = (Switch) itemView.findViewById(R.id.switchTitle);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        textSubTitle = (TextView) itemView.findViewById(R.id.textSubTitle);
        layoutEmpty = (RelativeLayout) itemView.findViewById(R.id.layoutEmpty);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        textMessage = (TextView) itemView.findViewById(R.id.textMessage);

        Theme theme = new Theme(itemView.getContext(), itemView);

        chartView = (PieChart) itemView.findViewById(R.id.chartView);

        // Slice values are drawn as percentages of the total, so entries of 30 and 90 show as 25 %
        // and 75 %.
        chartView.setUsePercentValues(true);
        chartView.setDescription("");
        chartView.setHoleColor(theme.getCardviewBackgroundColor());
        chartView.setTransparentCircleColor(theme.getCardviewBackgroundColor());
        // Alpha runs from 0 to 255, so 110 makes the ring about 43 % opaque.
        chartView.setTransparentCircleAlpha(110);

        // Radii are percentages of the pie radius: the hole covers the inner 40 %, and the
        // translucent ring shows between 40 % and 50 %.
        chartView.setHoleRadius(40f);
        chartView.setTransparentCircleRadius(50f);

        chartView.setDrawCenterText(true);

        chartView.setRotationAngle(0);
        chartView.setRotationEnabled(true);
        chartView.setHighlightPerTapEnabled(true);

        // The 1400 ms animation starts in the constructor, so it is tied to holder creation, not
        // to binding.
        chartView.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        chartView.setDragDecelerationFrictionCoef(0.95f);
    }

}
