package mic.app.gastosdiarios.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget with the month's incomes, expenses and balance. The values are filled
 * in by WidgetHandler, here on each periodic update and in ActivityMain when the app resumes.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHandler widget = new WidgetHandler(context, null);
        widget.getValues();
        widget.update();
    }
}
