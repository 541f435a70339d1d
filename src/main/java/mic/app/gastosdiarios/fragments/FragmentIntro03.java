/*
 * Last intro page: an animated start button that, when tapped, shows a rotating wait image and,
 * one second later, sets the notification alarm, opens ActivityMain and finishes the intro
 * activity. The button's frame animation runs only between onResume and onPause.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.AlarmNotification;

public class FragmentIntro03 extends Fragment {

    private Activity activity;
    /**
     * Frame animation of the start button, started in onResume and stopped in onPause.
     */
    private AnimationDrawable animationPush;
    /**
     * Rotation played on the wait image after a tap.
     */
    private Animation animationWait;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context taken from the parent view; it loads the rotation and is handed to the alarm.
        context = container.getContext();
        final View rootView = inflater.inflate(R.layout.fragment_intro_03, container, false);

        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Cenolstn.ttf");

        TextView text1 = (TextView) rootView.findViewById(R.id.text1);
        TextView text2 = (TextView) rootView.findViewById(R.id.text2);
        TextView text3 = (TextView) rootView.findViewById(R.id.text3);
        TextView text4 = (TextView) rootView.findViewById(R.id.text4);
        TextView text5 = (TextView) rootView.findViewById(R.id.text5);

        text1.setTypeface(typeFace);
        text2.setTypeface(typeFace);
        text3.setTypeface(typeFace);
        text4.setTypeface(typeFace);
        text5.setTypeface(typeFace);

        // The same drawable instance is shown by the button and driven by onPause and onResume.
        animationPush = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_start_button);
        animationWait = AnimationUtils.loadAnimation(context, R.anim.rotate);

        final ImageView imageButton = (ImageView) rootView.findViewById(R.id.imageButton);
        imageButton.setImageDrawable(animationPush);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the wait image and rotates it as feedback during the delay.
                imageButton.setImageResource(R.drawable.wait_button);
                imageButton.startAnimation(animationWait);
                // Retardo al abrir la nueva actividad
                new Handler().postDelayed(new Runnable() {
                    // Runs on the thread that created the Handler, the UI thread here, one second
                    // after the tap; the alarm is set for 20:30 before ActivityMain starts, and
                    // finishing the activity removes the intro from the back stack.
                    @Override
                    public void run() {
                        // The user left the intro during the delay: nothing is opened.
                        if (!isAdded()) return;
                        // Al iniciar la app crea la alarma para enviar las notificaciones
                        // inicializando un temporizador.
                        // El primer parámetro indica la hora en formato 24 horas.
                        // El segundo parámetro indica los minutos.
                        new AlarmNotification(context, false).set(20, 30);

                        // Arranca la actividad principal.
                        startActivity(new Intent(activity, ActivityMain.class));
                        // Fin de la actividad.
                        activity.finish();
                    }
                }, 1000); // Tiempo.
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the frame animation while the page is hidden; onResume restarts it.
        animationPush.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also starts the animation the first time the page is shown, since onCreateView only
        // attaches the drawable.
        animationPush.start();
    }
}
