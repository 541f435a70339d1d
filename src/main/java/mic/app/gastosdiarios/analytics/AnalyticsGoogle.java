package mic.app.gastosdiarios.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application: holds the one Google Analytics tracker that SetAnalytics sends screens and
 * events to.
 */
public class AnalyticsGoogle extends Application {

    private Tracker mTracker;

    /**
     * The tracker is made on first use and kept for the life of the process. It is named after
     * the app's package.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getPackageName());
        }
        return mTracker;
    }
}
