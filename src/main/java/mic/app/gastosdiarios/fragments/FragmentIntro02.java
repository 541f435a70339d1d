/*
 * Inflates the second intro page and gives its three text views a font loaded from the app's
 * assets. The activity kept in onAttach supplies those assets, so onCreateView relies on onAttach
 * having run first, which the fragment lifecycle does.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Second intro page: a plain page that tells what the app keeps track of.
 */
public class FragmentIntro02 extends Fragment {

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onCreateView can reach the asset manager.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // False leaves attaching to the fragment manager, which adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_intro_02, container, false);

        // Same font as the other intro pages.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Cenolstn.ttf");

        // findViewById gives null for an id missing from the layout, so all three ids must exist
        // in fragment_intro_02 or the setTypeface calls below throw.
        TextView text1 = (TextView) rootView.findViewById(R.id.text1);
        TextView text2 = (TextView) rootView.findViewById(R.id.text2);
        TextView text3 = (TextView) rootView.findViewById(R.id.text3);

        text1.setTypeface(typeFace);
        text2.setTypeface(typeFace);
        text3.setTypeface(typeFace);

        return rootView;
    }
}
