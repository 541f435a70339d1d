/*
 * Shows a full-screen ViewGraphics chart with no title bar, after first flashing a short toast
 * that carries a pinch-and-drag hint image.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.graphics.ViewGraphics;

public class ActivityGraph extends AppCompatActivity {

    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ImageView zoomImage = new ImageView(this);
        zoomImage.setImageResource(R.drawable.zoom_drag_pinch);
        // 127 on the 0–255 alpha scale makes the hint image about half transparent.
        zoomImage.setAlpha(127);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(zoomImage);
        toast.show();

        setContentView(new ViewGraphics(this, this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the animated exit. False is returned for all keys, without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        return false;
    }
}
