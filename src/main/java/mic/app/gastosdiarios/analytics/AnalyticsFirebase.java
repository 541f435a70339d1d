/*
 * Sends Firebase Analytics select-content events. One overload names an activity by its simple
 * class name; the other takes an id, name and content type from the caller.
 */
package mic.app.gastosdiarios.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsFirebase {

    private FirebaseAnalytics firebaseAnalytics;


    public AnalyticsFirebase(Context context) {

        // The instance is obtained once here, and both logEvent overloads reuse it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    public void logEvent(Activity activity) {

        Bundle bundleEvent = new Bundle();
        // The simple class name fills both the item id and the item name. For example, an activity
        // class ActivityMain logs id ActivityMain and name ActivityMain with content type
        // activity.
        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_ID, activity.getClass().getSimpleName());
        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        bundleEvent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleEvent);

    }

    public void logEvent(String id, String name, String type) {

        Bundle bundleEvent = new Bundle();
        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundleEvent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleEvent);

    }

}
