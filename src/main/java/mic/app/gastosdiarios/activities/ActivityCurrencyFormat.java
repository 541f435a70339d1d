/*
 * Hosts FragmentCurrencyFormat under a themed toolbar. onCreate first builds the toolbar and its
 * add button and publishes the button in a static field. Only then does it commit the fragment,
 * which wires the button to its dialog. Back, from the navigation icon or the hardware key,
 * finishes with the slide-right animation.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityCurrencyFormat extends AppCompatActivity {

    /**
     * Toolbar button that FragmentCurrencyFormat wires to its new-currency dialog. It is set before
     * the fragment is added, so the fragment always finds it.
     */
    public static ImageButton actionButtonAdd;

    public void onBackPressed(View view) {
        super.onBackPressed();
        // Set after super.onBackPressed, so the exit plays these animations rather than the
        // default.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_format);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.dialog_currency_format);
        toolbar.setNavigationIcon(theme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Must stay before the fragment transaction below. Each new instance overwrites the static
        // field, so it holds the button of the activity created last.
        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);

        // replace puts a fresh fragment in place even when one was restored after recreation.
        // commitAllowingStateLoss does not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer,new FragmentCurrencyFormat())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on. The method returns false for every key and never calls
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        return false;
    }
}
