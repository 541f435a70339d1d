/*
 * Shows a screen for buying the PRO version. The Buy button is disabled when the app already
 * reports PRO, and the message text is hidden otherwise. A click on the button opens the store
 * listing. Each resume sends an analytics event named after this class.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.utils.Function;

public class FragmentAboutPRO extends Fragment {

    private Context context;
    private Activity activity;
    private Function func;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host activity is cached on attach because the click handler and onResume both use it
        // later.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_pro, container, false);
        // The context comes from the parent container, and onResume also passes it to the
        // analytics call.
        context = container.getContext();
        func = new Function(context);
        //Button's definitions
        Button buttonBuy = (Button) view.findViewById(R.id.buttonBuy);
        TextView textMessage = (TextView) view.findViewById(R.id.textMessage);
        if(func.isPRO()) {
            buttonBuy.setEnabled(false);
        }
        else{
            textMessage.setVisibility(View.GONE);
        }
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://" + func.getPackageLicense())));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                }
            }
        });
        return view;
    }

    //On resume
    @Override
    public void onResume(){
        super.onResume();
        // The analytics event is created on every resume, not only the first one.
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }
}
