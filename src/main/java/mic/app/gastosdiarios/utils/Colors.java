package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

/**
 * Colour lists for the charts of the home cards, ten colours each, one per category row.
 */
public class Colors {

    private static final int PALETTE_LIGHT = 4;

    /**
     * Strong shades, for the pie chart.
     */
    private static final int[] COLORS_STRONG = {R.color.blue_500, R.color.red_500, R.color.green_500,
            R.color.orange_500, R.color.purple_500, R.color.yellow_700, R.color.pink_500, R.color.cyan_500,
            R.color.blue_grey_500, R.color.grey_500};

    /**
     * Light shades, for the summary by category.
     */
    private static final int[] COLORS_LIGHT = {R.color.blue_300, R.color.red_300, R.color.green_300,
            R.color.orange_500, R.color.purple_300, R.color.yellow_500, R.color.pink_300, R.color.light_blue_300,
            R.color.blue_grey_100, R.color.grey_400};

    private Context context;

    public Colors(Context context) {
        this.context = context;
    }

    /**
     * 4 gives the light palette, any other number the strong one.
     */
    public ArrayList<Integer> getListColors(int palette) {
        int[] resources = palette == PALETTE_LIGHT ? COLORS_LIGHT : COLORS_STRONG;
        ArrayList<Integer> list = new ArrayList<>();
        for (int resource : resources) {
            list.add(ContextCompat.getColor(context, resource));
        }
        return list;
    }
}
