package mic.app.gastosdiarios.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SetAnalytics {

    private Tracker mTracker;

    private AnalyticsFirebase analyticsFirebase;

    /**
     * Analytics and setting view screen information
     * @param context Context used for Firebase analytics
     * @param activity Activity link to class that will be monitored information
     * @param className String name of the class being monitored
     */
    public SetAnalytics(Context context, Activity activity, String className) {

        analyticsFirebase = new AnalyticsFirebase(context);
        analyticsFirebase.logEvent(activity);

        // Obtain the shared Tracker instance.
        AnalyticsGoogle application = (AnalyticsGoogle) activity.getApplication();

        mTracker = application.getDefaultTracker();
        // [START screen_view_hit]
        mTracker.setScreenName(className);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]

    }


    public void setTracker(String action, String category) {

        // [START send_event]
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(1)
                .build());
        // [END send_event]

        analyticsFirebase.logEvent("event", action, category);

    }

}
