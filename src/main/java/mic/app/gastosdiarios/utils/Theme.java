/*
 * Maps one stored theme name to the colors, drawables and sizes that the app's screens use, and
 * applies them to views. The constructor reads the name saved under "color_app" in the app's
 * shared preferences, rewrites older names to the light_ or dark_ form, saves the result and keeps
 * it in the public field color. Lookup methods turn that name into either an Android resource id
 * or a resolved ARGB int through chains of string comparisons. The set… methods find a view by id
 * inside the root view given to the constructor, push those values into it and return it.
 * setNewTheme and update can change the name later, but views that were already styled keep their
 * old colors until the setters run again.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import mic.app.gastosdiarios.R;

/**
 * Each instance holds one theme name, the Context used to resolve resources and the root View that
 * every setter searches, so an instance belongs to one screen or dialog layout. The annotation
 * turns off the IDE's constant-condition inspection for the whole class; most setters use
 * findViewById results without a null check.
 */
@SuppressWarnings("ConstantConditions")
public class Theme {

    /**
     * With SRC_IN the filter color replaces the drawable's own colors but keeps the drawable's
     * alpha, so only the drawn shape shows the tint. It is used on the backgrounds of text fields,
     * spinners and pickers.
     */
    private final static PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    /**
     * With SRC_ATOP the filter color is painted over the drawable's opaque pixels and transparent
     * areas stay transparent, so an icon takes a single flat color. It is used by
     * changeDrawableColor and setActionButton.
     */
    private final static PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;

    /**
     * Resolves every resource id in this class and supplies the display density that getDP uses.
     */
    private Context context;
    /**
     * Root view that every setter searches by id, and the view that setNewTheme and update
     * invalidate; any id passed to a setter must exist below it unless that setter checks for
     * null.
     */
    private View view;
    /**
     * Store for the theme name under "color_app". Other Theme instances built on the same
     * preferences see writes from this one through update.
     */
    private SharedPreferences preferences;

    /**
     * Public and mutable. A value outside the sixteen light_ or dark_ names matches no branch, so
     * each lookup returns its first assignment, and the contains-based tests decide on substrings.
     */
    public String color;

    public Theme(Context context, View view) {
        this.view = view;
        this.context = context;
        // The Function object is created only to obtain the preferences; the theme name is both
        // read from and written back to them.
        this.preferences = new Function(context).getSharedPreferences();
        // When no name is stored the value is light_black. light_black is not a legacy name, so
        // nothing is written back and the key stays absent until setNewTheme or a rename stores
        // one.
        this.color = preferences.getString("color_app", "light_black");
        // Records whether a legacy name was rewritten. The ifs below run as a single pass: every
        // target name starts with light_ or dark_, and no condition tests those, so once one
        // branch fires all later comparisons fail and at most one rename happens. Example:
        // gradient_green sets color to light_green and this flag to true; solid_yellow becomes
        // dark_yellow.
        boolean update = false;
        // Colores claros.
        if (color.equals("black")) {
            // Plain color names become the light variants, so black and gradient_black both end up
            // as light_black.
            update = true;
            color = "light_black";
        }
        if (color.equals("blue")) {
            update = true;
            color = "light_blue";
        }
        if (color.equals("green")) {
            update = true;
            color = "light_green";
        }
        if (color.equals("pink")) {
            update = true;
            color = "light_pink";
        }
        if (color.equals("purple")) {
            update = true;
            color = "light_purple";
        }
        if (color.equals("red")) {
            update = true;
            color = "light_red";
        }
        if (color.equals("white")) {
            update = true;
            color = "light_white";
        }
        if (color.equals("yellow")) {
            update = true;
            color = "light_yellow";
        }
        // Colores claros degradados.
        if (color.equals("gradient_black")) {
            // gradient_ names collapse onto the same light_ names as the plain ones, so no
            // separate gradient theme remains after the constructor runs.
            update = true;
            color = "light_black";
        }
        if (color.equals("gradient_blue")) {
            update = true;
            color = "light_blue";
        }
        if (color.equals("gradient_green")) {
            update = true;
            color = "light_green";
        }
        if (color.equals("gradient_pink")) {
            update = true;
            color = "light_pink";
        }
        if (color.equals("gradient_purple")) {
            update = true;
            color = "light_purple";
        }
        if (color.equals("gradient_red")) {
            update = true;
            color = "light_red";
        }
        if (color.equals("gradient_white")) {
            update = true;
            color = "light_white";
        }
        if (color.equals("gradient_yellow")) {
            update = true;
            color = "light_yellow";
        }
        // Colores oscuros.
        if (color.equals("solid_black")) {
            // Only solid_ names lead to the dark_ variants.
            update = true;
            color = "dark_black";
        }
        if (color.equals("solid_blue")) {
            update = true;
            color = "dark_blue";
        }
        if (color.equals("solid_green")) {
            update = true;
            color = "dark_green";
        }
        if (color.equals("solid_pink")) {
            update = true;
            color = "dark_pink";
        }
        if (color.equals("solid_purple")) {
            update = true;
            color = "dark_purple";
        }
        if (color.equals("solid_red")) {
            update = true;
            color = "dark_red";
        }
        if (color.equals("solid_white")) {
            update = true;
            color = "dark_white";
        }
        if (color.equals("solid_yellow")) {
            update = true;
            color = "dark_yellow";
        }
        // The canonical name is saved only when a rename happened, so a later construction finds
        // it already canonical and skips the write. apply() stores asynchronously, while this
        // instance's field already holds the new name.
        if (update) preferences.edit().putString("color_app", color).apply();
    }

    // Color de los dígitos en la calculadora.
    private int getCalculatorTextColor() {
        // The light_ branches assign nothing, so all light themes keep grey_900; every dark_ name
        // chooses grey_300. The result goes through getColor, so callers get an ARGB int they can
        // pass to setTextColor or to a color filter.
        int color = R.color.grey_900;
        if (this.color.equals("light_black")) {
        }
        if (this.color.equals("light_blue")) {
        }
        if (this.color.equals("light_green")) {
        }
        if (this.color.equals("light_pink")) {
        }
        if (this.color.equals("light_purple")) {
        }
        if (this.color.equals("light_red")) {
        }
        if (this.color.equals("light_white")) {
        }
        if (this.color.equals("light_yellow")) {
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_300;
        }
        return getColor(color);
    }

    /**
     * Loads a drawable resource through the Context's Resources. getDialogBackgroundDrawable and
     * setProgressDrawable use it to hand out Drawable objects instead of ids.
     */
    private Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * Returns an R.color id without resolving it. Light colored themes give the 900 shade of their
     * hue and dark colored themes the 500 shade. light_black, light_white, dark_black and an
     * unknown name give white, and dark_white gives grey_500.
     */
    private int getDrawableColor() {
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.white;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.white;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_500;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_500;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_500;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_500;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_500;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_500;
        }
        return color;
    }

    /**
     * Chooses the tint for the drawer icon in setImageDrawer and resolves it at the end. Both
     * black themes map to blue_900, and each colored theme maps to its own 900 shade in both light
     * and dark forms, so the icon is the same for light_x and dark_x. The white pair is the
     * exception: light_white gives blue_500 and dark_white grey_500.
     */
    private int getDrawerImageColor() {
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_500;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return getColor(color);
    }

    /**
     * Recolors the text field inside a platform NumberPicker. The id is looked up by name in the
     * "android" package of the system Resources, so it finds the framework's own child view rather
     * than an app id. The result is cast to TextView and recolored directly, so the picker passed
     * in must contain that child.
     */
    private void setNumberPickerTextColor(View view, int color, Resources system) {
        TextView textView = (TextView) view.findViewById(system.getIdentifier("numberpicker_input", "id", "android"));
        textView.setTextColor(color);
    }

    /**
     * Puts an SRC_ATOP filter on the ImageView's current drawable, so opaque pixels take the given
     * color and transparency is kept. color must be an ARGB int, for example from getTextColor,
     * not an R.color id. The same drawable object is set back on the view.
     */
    public void changeDrawableColor(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(color, MODE_ATOP));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Puts a MULTIPLY filter built from getDrawableColor() on the given drawable and returns that
     * same object, so the call can sit inside setImageDrawable as in updateDrawableTint. MULTIPLY
     * only darkens: white pixels take the filter value fully and black pixels stay black.
     */
    public Drawable changeDrawableTint(Drawable drawable) {
        drawable.setColorFilter(new PorterDuffColorFilter(getDrawableColor(), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    // Devuelve el color de fondo del elemento seleccionado.
    public int getAccentBackgroundResource() {
        // Returns an R.color id that getAccentColor resolves. The accent is a contrasting hue:
        // light_blue gives red_500, light_green orange_500, light_pink purple_500 and light_purple
        // pink_500. The dark_ names use the 900 shade of the same pairings, except dark_green,
        // which gives yellow_900. Black, red and white themes, and unknown names, fall on blue.
        int color = R.color.blue_500;
        if (this.color.equals("light_black")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.red_500;
        }
        if (this.color.equals("light_green")) {
            color = R.color.orange_500;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.purple_500;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.pink_500;
        }
        if (this.color.equals("light_red")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_white")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.red_500;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.red_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.red_900;
        }
        return color;
    }

    // Devuelve el color del elemento seleccionado.
    public int getAccentColor() {
        // Resolves the id from getAccentBackgroundResource, so the two always agree; setTabLayout
        // uses it for the selected-tab indicator.
        return getColor(getAccentBackgroundResource());
    }

    // Devuelve el color de los textos de los elementos seleccionados.
    public int getAccentTextColor() {
        // Unlike the background accent, light and dark themes share the same 500 shades here:
        // dark_x always returns what light_x returns. Example: light_green and dark_green both
        // give yellow_500, while the background accent gives orange_500 and yellow_900. It is the
        // SRC_IN tint for edit text, spinner, date picker and date-time backgrounds, and the text
        // color in setTextEffect.
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.red_500;
        }
        if (this.color.equals("light_green")) {
            color = R.color.yellow_500;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.red_500;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.red_500;
        }
        if (this.color.equals("light_red")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_white")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.red_500;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.red_500;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.yellow_500;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.red_500;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.red_500;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.red_500;
        }
        return getColor(color);
    }

    /**
     * Resolved form of getBackgroundResource, for callers that need an ARGB int rather than a
     * value that setBackgroundResource accepts.
     */
    public int getBackgroundColor() {
        return getColor(getBackgroundResource());
    }

    // Color de fondo de la aplicacion.
    public int getBackgroundResource() {
        // Returns an R.color id, which is what the layout and scroll setters pass to
        // setBackgroundResource. Light colored themes use the 200 shade of their hue, and
        // light_black and light_white use grey_300. Every dark_ name shares grey_900, so dark
        // themes differ only in their accents, not in the screen background. An unknown name gets
        // grey_100.
        int color = R.color.grey_100;
        if (this.color.equals("light_black")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_200;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_200;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_200;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_200;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_200;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_200;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_900;
        }
        return color;
    }

    // Fondo de los botones que no poseen imagen.
    public int getButtonResource() {
        // Drawable id for buttons without an image. Light themes get their button_gradient_light_
        // drawable and dark themes their button_dark_ drawable. The initial button_light_black is
        // reached only by a name outside the sixteen, because each of the sixteen has its own
        // branch.
        int color = R.drawable.button_light_black;
        if (this.color.equals("light_black")) {
            color = R.drawable.button_gradient_light_black;
        }
        if (this.color.equals("light_blue")) {
            color = R.drawable.button_gradient_light_blue;
        }
        if (this.color.equals("light_green")) {
            color = R.drawable.button_gradient_light_green;
        }
        if (this.color.equals("light_pink")) {
            color = R.drawable.button_gradient_light_pink;
        }
        if (this.color.equals("light_purple")) {
            color = R.drawable.button_gradient_light_purple;
        }
        if (this.color.equals("light_red")) {
            color = R.drawable.button_gradient_light_red;
        }
        if (this.color.equals("light_white")) {
            color = R.drawable.button_gradient_light_white;
        }
        if (this.color.equals("light_yellow")) {
            color = R.drawable.button_gradient_light_yellow;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            color = R.drawable.button_dark_black;
        }
        if (this.color.equals("dark_blue")) {
            color = R.drawable.button_dark_blue;
        }
        if (this.color.equals("dark_green")) {
            color = R.drawable.button_dark_green;
        }
        if (this.color.equals("dark_pink")) {
            color = R.drawable.button_dark_pink;
        }
        if (this.color.equals("dark_purple")) {
            color = R.drawable.button_dark_purple;
        }
        if (this.color.equals("dark_red")) {
            color = R.drawable.button_dark_red;
        }
        if (this.color.equals("dark_white")) {
            color = R.drawable.button_dark_white;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.drawable.button_dark_yellow;
        }
        return color;
    }

    // Contorno de los botones que poseen imagen.
    public int getButtonResourceColor() {
        // Each of the sixteen names returns an unresolved R.color id: the 300 shade of the hue for
        // light themes (grey_300 for black and white) and the 600 shade for dark themes (grey_600
        // for black and white). Callers must pass it through getColor or setBackgroundResource.
        int color = R.drawable.button_light_black;
        if (this.color.equals("light_black")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_300;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_300;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_300;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_300;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_300;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_300;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_600;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_600;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_600;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_600;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_600;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_600;
        }
        return color;
    }

    // Devuelve el color de los textos de los botones.
    public int getButtonTextColor() {
        // Resolved text color for setButton. Light themes use the 900 shade of their hue, and
        // light_black and light_white both use grey_900. Dark themes use the 300 shade (grey_300
        // for dark_black), and dark_white uses white.
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_300;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_300;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_300;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_300;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_300;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_300;
        }
        return getColor(color);
    }

    /**
     * Oval drawable id for the focused calendar day. The oval's hue follows the same pairing as
     * getAccentTextColor: blue for black, red and white; red for blue, pink, purple and yellow;
     * yellow for green. light_ names take the oval_light_ form and dark_ names the oval_dark_
     * form, except dark_white, which takes oval_light_blue. An unknown name gets
     * cell_focused_black.
     */
    public int getCalendarFocusedDay() {
        int drawable = R.drawable.cell_focused_black;
        if (this.color.equals("light_black")) {
            drawable = R.drawable.oval_light_blue;
        }
        if (this.color.equals("light_blue")) {
            drawable = R.drawable.oval_light_red;
        }
        if (this.color.equals("light_green")) {
            drawable = R.drawable.oval_light_yellow;
        }
        if (this.color.equals("light_pink")) {
            drawable = R.drawable.oval_light_red;
        }
        if (this.color.equals("light_purple")) {
            drawable = R.drawable.oval_light_red;
        }
        if (this.color.equals("light_red")) {
            drawable = R.drawable.oval_light_blue;
        }
        if (this.color.equals("light_white")) {
            drawable = R.drawable.oval_light_blue;
        }
        if (this.color.equals("light_yellow")) {
            drawable = R.drawable.oval_light_red;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            drawable = R.drawable.oval_dark_blue;
        }
        if (this.color.equals("dark_blue")) {
            drawable = R.drawable.oval_dark_red;
        }
        if (this.color.equals("dark_green")) {
            drawable = R.drawable.oval_dark_yellow;
        }
        if (this.color.equals("dark_pink")) {
            drawable = R.drawable.oval_dark_red;
        }
        if (this.color.equals("dark_purple")) {
            drawable = R.drawable.oval_dark_red;
        }
        if (this.color.equals("dark_red")) {
            drawable = R.drawable.oval_dark_blue;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.oval_light_blue;
        }
        if (this.color.equals("dark_yellow")) {
            drawable = R.drawable.oval_dark_red;
        }
        return drawable;
    }

    /**
     * Card color that keeps a hue in dark themes. Dark names use a 400 or 500 shade of their own
     * color, with grey_500 for dark_black and blue_grey_500 for dark_white. Light themes use the
     * pale 50 shade of their hue, or white for black and white. Resolved before return.
     */
    public int getCardviewBackgroundColor() {
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.white;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_50;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_50;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_50;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_50;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_50;
        }
        if (this.color.equals("light_white")) {
            color = R.color.white;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_50;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_500;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_500;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_400;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_400;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_400;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.blue_grey_500;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_500;
        }
        return getColor(color);
    }

    /**
     * Used by setCardView. It matches getCardviewBackgroundColor for every light_ name, but all
     * eight dark_ names return grey_800 instead of a colored shade. That grey_800 is distinct from
     * the grey_900 that getBackgroundResource gives the same themes.
     */
    public int getCardviewBackgroundColor2() {
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.white;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_50;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_50;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_50;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_50;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_50;
        }
        if (this.color.equals("light_white")) {
            color = R.color.white;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_50;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_800;
        }
        return getColor(color);
    }

    /**
     * Card body text is a dark grey for all sixteen names: grey_900 for dark_green, dark_pink and
     * dark_purple, and grey_800 for the rest. Only a name outside the sixteen reaches the white
     * default.
     */
    public int getCardviewTextColor() {
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_green")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_red")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_800;
        }
        return getColor(color);
    }

    /**
     * Light themes title cards with the 900 shade of their hue (grey_900 for light_black, grey_600
     * for light_white). Every dark_ name uses grey_900, so on dark themes titles keep one grey
     * whatever the hue.
     */
    public int getCardviewTitleColor() {
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_900;
        }
        return getColor(color);
    }

    // Fondo de las celdas del calendario con saldos.
    public int getCellBalanceResource() {
        // Drawable id for calendar cells that show a balance. Light themes get their
        // cell_gradient_light_ drawable. All dark themes, and any unknown name, share
        // cell_dark_black.
        int drawable = R.drawable.cell_dark_black;
        if (this.color.equals("light_black")) {
            drawable = R.drawable.cell_gradient_light_black;
        }
        if (this.color.equals("light_blue")) {
            drawable = R.drawable.cell_gradient_light_blue;
        }
        if (this.color.equals("light_green")) {
            drawable = R.drawable.cell_gradient_light_green;
        }
        if (this.color.equals("light_pink")) {
            drawable = R.drawable.cell_gradient_light_pink;
        }
        if (this.color.equals("light_purple")) {
            drawable = R.drawable.cell_gradient_light_purple;
        }
        if (this.color.equals("light_red")) {
            drawable = R.drawable.cell_gradient_light_red;
        }
        if (this.color.equals("light_white")) {
            drawable = R.drawable.cell_gradient_light_white;
        }
        if (this.color.equals("light_yellow")) {
            drawable = R.drawable.cell_gradient_light_yellow;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_blue")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_green")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_pink")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_purple")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_red")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_yellow")) {
            drawable = R.drawable.cell_dark_black;
        }
        return drawable;
    }

    // Fondo al tocar las celdas del calendario.
    public int getCellFocusedResource() {
        // Drawable id for a touched calendar cell. Light themes have one cell_focused_ drawable
        // per hue, while all eight dark themes share cell_focused. An unknown name falls back to
        // cell_focused_black, the same drawable light_black gets.
        int drawable = R.drawable.cell_focused_black;
        if (this.color.equals("light_black")) {
            drawable = R.drawable.cell_focused_black;
        }
        if (this.color.equals("light_blue")) {
            drawable = R.drawable.cell_focused_blue;
        }
        if (this.color.equals("light_green")) {
            drawable = R.drawable.cell_focused_green;
        }
        if (this.color.equals("light_pink")) {
            drawable = R.drawable.cell_focused_pink;
        }
        if (this.color.equals("light_purple")) {
            drawable = R.drawable.cell_focused_purple;
        }
        if (this.color.equals("light_red")) {
            drawable = R.drawable.cell_focused_red;
        }
        if (this.color.equals("light_white")) {
            drawable = R.drawable.cell_focused_white;
        }
        if (this.color.equals("light_yellow")) {
            drawable = R.drawable.cell_focused_yellow;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_blue")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_green")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_pink")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_purple")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_red")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.cell_focused;
        }
        if (this.color.equals("dark_yellow")) {
            drawable = R.drawable.cell_focused;
        }
        return drawable;
    }

    // Fondo de las celdas del calendario normales.
    public int getCellNormalResource() {
        // Drawable id for ordinary calendar cells; setCalculatorButtonNumber also uses it for
        // number keys. light_black shares cell_light_white with light_white, and dark_black uses
        // cell_dark_grey. The fallback for an unmatched name is cell_light_black.
        int drawable = R.drawable.cell_light_black;
        if (this.color.equals("light_black")) {
            drawable = R.drawable.cell_light_white;
        }
        if (this.color.equals("light_blue")) {
            drawable = R.drawable.cell_light_blue;
        }
        if (this.color.equals("light_green")) {
            drawable = R.drawable.cell_light_green;
        }
        if (this.color.equals("light_pink")) {
            drawable = R.drawable.cell_light_pink;
        }
        if (this.color.equals("light_purple")) {
            drawable = R.drawable.cell_light_purple;
        }
        if (this.color.equals("light_red")) {
            drawable = R.drawable.cell_light_red;
        }
        if (this.color.equals("light_white")) {
            drawable = R.drawable.cell_light_white;
        }
        if (this.color.equals("light_yellow")) {
            drawable = R.drawable.cell_light_yellow;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            drawable = R.drawable.cell_dark_grey;
        }
        if (this.color.equals("dark_blue")) {
            drawable = R.drawable.cell_dark_blue;
        }
        if (this.color.equals("dark_green")) {
            drawable = R.drawable.cell_dark_green;
        }
        if (this.color.equals("dark_pink")) {
            drawable = R.drawable.cell_dark_purple;
        }
        if (this.color.equals("dark_purple")) {
            drawable = R.drawable.cell_dark_pink;
        }
        if (this.color.equals("dark_red")) {
            drawable = R.drawable.cell_dark_red;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.cell_dark_white;
        }
        if (this.color.equals("dark_yellow")) {
            drawable = R.drawable.cell_dark_yellow;
        }
        return drawable;
    }

    // Fondo del domingo en el calendario.
    public int getCellSundayResource() {
        // Drawable id for Sunday cells, also used for calculator operator keys and by
        // setImageButtonCell. On light themes most names take the cell_dark_ drawable of their own
        // hue, and light_black and light_white take cell_light_blue. Every dark theme, and any
        // unknown name, uses cell_dark_black.
        int drawable = R.drawable.cell_dark_black;
        if (this.color.equals("light_black")) {
            drawable = R.drawable.cell_light_blue;
        }
        if (this.color.equals("light_blue")) {
            drawable = R.drawable.cell_dark_blue;
        }
        if (this.color.equals("light_green")) {
            drawable = R.drawable.cell_dark_green;
        }
        if (this.color.equals("light_pink")) {
            drawable = R.drawable.cell_dark_pink;
        }
        if (this.color.equals("light_purple")) {
            drawable = R.drawable.cell_dark_purple;
        }
        if (this.color.equals("light_red")) {
            drawable = R.drawable.cell_dark_red;
        }
        if (this.color.equals("light_white")) {
            drawable = R.drawable.cell_light_blue;
        }
        if (this.color.equals("light_yellow")) {
            drawable = R.drawable.cell_dark_yellow;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_blue")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_green")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_pink")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_purple")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_red")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.cell_dark_black;
        }
        if (this.color.equals("dark_yellow")) {
            drawable = R.drawable.cell_dark_black;
        }
        return drawable;
    }

    // Color de los numeros del domingo en el calendario.
    public int getCellSundayTextColor() {
        // Paired with getCellSundayResource in setCellSunday and in the calculator operator keys.
        // Every light_ name and any unknown name gives grey_900. Dark_ names give grey_100, except
        // dark_white, which gives grey_500.
        int color = R.color.grey_900;
        if (this.color.equals("light_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.grey_900;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_500;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_100;
        }
        return getColor(color);
    }

    /**
     * Turns an R.color id into an ARGB int through the Context's Resources; every lookup here that
     * returns a resolved color ends here. An id that is not a color resource makes Resources throw
     * Resources.NotFoundException.
     */
    public int getColor(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Compares only the first four characters instead of exact names, so every dark_ name gives
     * red_400 and everything else gives red_900. Example: dark_green → "dark" → red_400;
     * light_green → "ligh" → red_900. substring(0, 4) throws StringIndexOutOfBoundsException for a
     * name shorter than four characters.
     */
    public int getColorExpense() {
        int color = context.getResources().getColor(R.color.red_900);
        String substringColor = this.color.substring(0, 4);
        if (substringColor.equals("dark")) {
            color = context.getResources().getColor(R.color.red_400);
        }
        return color;
    }

    /**
     * Same prefix test as getColorExpense with green shades: green_400 when the name starts with
     * dark, green_900 otherwise. isDark uses contains instead, so a name with "dark" only after
     * its start is dark there but not here.
     */
    public int getColorIncome() {
        int color = context.getResources().getColor(R.color.green_900);
        String substringColor = this.color.substring(0, 4);
        if (substringColor.equals("dark")) {
            color = context.getResources().getColor(R.color.green_400);
        }
        return color;
    }

    // Convertir DP en pixeles.
    public int getDP(int dp) {
        // Multiplies by the display density and casts to int, which truncates toward zero rather
        // than rounding. Example: 5 dp at density 2.625 is 13.125 and comes back as 13 px; 1 dp at
        // density 0.75 gives 0.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // Fondo de las ventanas de dialogo.
    public Drawable getDialogBackgroundDrawable() {
        // Each of the sixteen names maps to the dialog_ drawable with its own prefix and hue, so
        // the default dialog_light_black is also what light_black gets. Unlike most lookups here,
        // it returns a loaded Drawable rather than an id.
        int drawable = R.drawable.dialog_light_black;
        if (color.equals("light_black")) {
            drawable = R.drawable.dialog_light_black;
        }
        if (color.equals("light_blue")) {
            drawable = R.drawable.dialog_light_blue;
        }
        if (color.equals("light_green")) {
            drawable = R.drawable.dialog_light_green;
        }
        if (color.equals("light_pink")) {
            drawable = R.drawable.dialog_light_pink;
        }
        if (color.equals("light_purple")) {
            drawable = R.drawable.dialog_light_purple;
        }
        if (color.equals("light_red")) {
            drawable = R.drawable.dialog_light_red;
        }
        if (color.equals("light_white")) {
            drawable = R.drawable.dialog_light_white;
        }
        if (color.equals("light_yellow")) {
            drawable = R.drawable.dialog_light_yellow;
        }
        // Colores oscuros.
        if (color.equals("dark_black")) {
            drawable = R.drawable.dialog_dark_black;
        }
        if (color.equals("dark_blue")) {
            drawable = R.drawable.dialog_dark_blue;
        }
        if (color.equals("dark_green")) {
            drawable = R.drawable.dialog_dark_green;
        }
        if (color.equals("dark_pink")) {
            drawable = R.drawable.dialog_dark_pink;
        }
        if (color.equals("dark_purple")) {
            drawable = R.drawable.dialog_dark_purple;
        }
        if (color.equals("dark_red")) {
            drawable = R.drawable.dialog_dark_red;
        }
        if (color.equals("dark_white")) {
            drawable = R.drawable.dialog_dark_white;
        }
        if (color.equals("dark_yellow")) {
            drawable = R.drawable.dialog_dark_yellow;
        }
        return getDrawable(drawable);
    }

    // Fondo del menu flotante
    public int getDrawerBackgroundResource() {
        // R.color id for the drawer list and the drawer title. Light colored themes use their 700
        // shade and dark colored themes their 900 shade. Both black themes share grey_900,
        // light_white uses grey_200 and dark_white grey_500; an unknown name gets grey_700.
        int color = R.color.grey_700;
        if (this.color.equals("light_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_700;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_700;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_700;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_700;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_700;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_200;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_700;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_500;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return color;
    }

    // Color de la linea en el menu flotante.
    public int getDrawerDividerColor() {
        // light_black has an empty branch and keeps the grey_500 default, which light_white also
        // returns. Light colored themes use their 300 shade, and light_yellow uses yellow_500.
        // Dark themes use their 700 shade, with grey_700 for dark_black and dark_white. Resolved
        // before return.
        int color = R.color.grey_500;
        if (this.color.equals("light_black")) {
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_300;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_300;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_300;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_300;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_300;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_500;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_500;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_700;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_700;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_700;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_700;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_700;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_700;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_700;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_700;
        }
        return getColor(color);
    }

    // Color del texto para el menu flotante.
    public int getDrawerTextColor() {
        // White for every light theme except light_white, which gets grey_900 to sit on its
        // grey_200 drawer. Dark themes get the 100 shade of their hue (grey_100 for dark_black),
        // and dark_white gets grey_900 on its grey_500 drawer.
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.white;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.white;
        }
        if (this.color.equals("light_green")) {
            color = R.color.white;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.white;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.white;
        }
        if (this.color.equals("light_red")) {
            color = R.color.white;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.white;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            color = R.color.grey_100;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_100;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_100;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_100;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_100;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_100;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_100;
        }
        return getColor(color);
    }

    // Devuelve el color de los textos de los elementos EditText.
    public int getEditTextColor() {
        // Light themes have empty branches and keep grey_900. Dark themes use their 600 shade,
        // with grey_300 for dark_black and white for dark_white. It is also the selected-tab text
        // color in setTabLayout and the text color in setDateTime and setSpinner.
        int color = R.color.grey_900;
        if (this.color.equals("light_black")) {
        }
        if (this.color.equals("light_blue")) {
        }
        if (this.color.equals("light_green")) {
        }
        if (this.color.equals("light_pink")) {
        }
        if (this.color.equals("light_purple")) {
        }
        if (this.color.equals("light_red")) {
        }
        if (this.color.equals("light_white")) {
        }
        if (this.color.equals("light_yellow")) {
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_600;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_600;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_600;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_600;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_600;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_600;
        }
        return getColor(color);
    }

    /**
     * Drawable id for the floating action button. The hue is one step from the background accent:
     * black, red and white give blue; blue and yellow give red; green gives yellow; pink gives
     * purple and purple gives pink. light_x and dark_x always share the same drawable, and an
     * unknown name gets the blue one.
     */
    public int getFloatingButtonBackgroundDrawable() {
        int drawable = R.drawable.floating_button_blue;
        if (color.equals("light_black")) {
            drawable = R.drawable.floating_button_blue;
        }
        if (color.equals("light_blue")) {
            drawable = R.drawable.floating_button_red;
        }
        if (color.equals("light_green")) {
            drawable = R.drawable.floating_button_yellow;
        }
        if (color.equals("light_pink")) {
            drawable = R.drawable.floating_button_purple;
        }
        if (color.equals("light_purple")) {
            drawable = R.drawable.floating_button_pink;
        }
        if (color.equals("light_red")) {
            drawable = R.drawable.floating_button_blue;
        }
        if (color.equals("light_white")) {
            drawable = R.drawable.floating_button_blue;
        }
        if (color.equals("light_yellow")) {
            drawable = R.drawable.floating_button_red;
        }
        // Colores oscuros.
        if (color.equals("dark_black")) {
            drawable = R.drawable.floating_button_blue;
        }
        if (color.equals("dark_blue")) {
            drawable = R.drawable.floating_button_red;
        }
        if (color.equals("dark_green")) {
            drawable = R.drawable.floating_button_yellow;
        }
        if (color.equals("dark_pink")) {
            drawable = R.drawable.floating_button_purple;
        }
        if (color.equals("dark_purple")) {
            drawable = R.drawable.floating_button_pink;
        }
        if (color.equals("dark_red")) {
            drawable = R.drawable.floating_button_blue;
        }
        if (color.equals("dark_white")) {
            drawable = R.drawable.floating_button_blue;
        }
        if (color.equals("dark_yellow")) {
            drawable = R.drawable.floating_button_red;
        }
        return drawable;
    }

    // Fondo de la cabecera.
    public int getHeaderBackgroundResource() {
        // R.color id behind header text. Light themes use the pale 100 shade of their hue, with
        // blue_100 for light_black and light_blue_100 for light_white. Dark themes use their 800
        // shade, with grey_800 for dark_black and grey_300 for dark_white. An unknown name gets
        // blue_800.
        int color = R.color.blue_800;
        if (this.color.equals("light_black")) {
            color = R.color.blue_100;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_100;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_100;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_100;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_100;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_100;
        }
        if (this.color.equals("light_white")) {
            color = R.color.light_blue_100;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_100;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_800;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_800;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_800;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_800;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_800;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_800;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_800;
        }
        return color;
    }

    // Color de los textos de la cabecera.
    public int getHeaderTextColor() {
        // Paired with getHeaderBackgroundResource in setHeaderText. Light themes put the 600 shade
        // of their hue on the 100 background (grey_600 for light_black, grey_900 for light_white).
        // Most dark themes use black on their 800 background; dark_black gets white and
        // dark_yellow gets yellow_900.
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_600;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_600;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_600;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_600;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_600;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_600;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.black;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.black;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.black;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.black;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.black;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.black;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return getColor(color);
    }

    // Fondo de las listas.
    public int getListviewBackgroundResource() {
        // R.color id for list, expandable list, grid and recycler backgrounds. Light colored
        // themes use the 200 shade of their hue, light_black and light_white use grey_200, and
        // every dark theme uses grey_900. It differs from getBackgroundResource only for
        // light_black, light_white (grey_200 against grey_300) and unknown names (white against
        // grey_100).
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.grey_200;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_200;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_200;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_200;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_200;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_200;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_200;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_200;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_900;
        }
        return color;
    }

    // Color de la linea divisoria de las listas.
    public int getListviewDividerColor() {
        // Light themes return the same 200 shade that getListviewBackgroundResource gives them.
        // Dark themes use the 600 shade of their hue, with grey_600 for black and white. The value
        // is resolved because callers wrap it in a ColorDrawable rather than passing an id.
        int color = R.color.grey_200;
        if (this.color.equals("light_black")) {
            color = R.color.grey_200;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_200;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_200;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_200;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_200;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_200;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_200;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_200;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_600;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_600;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_600;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_600;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_600;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_600;
        }
        return getColor(color);
    }

    // Devuelve el icono del boton superior izquierdo.
    public int getNavigationIcon() {
        // Only the two white themes switch to the black arrow. Every other name, unknown ones
        // included, keeps left_white.
        int drawable = R.drawable.left_white;
        if (this.color.equals("light_white")) {
            drawable = R.drawable.left_black;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.left_black;
        }
        return drawable;
    }

    // Fondo de las filas.
    public int getRowBackgroundResource() {
        // Drawable id for list rows. A name with a branch gets the row_ drawable with its own
        // prefix and hue, except dark_black, which uses row_dark_grey. A name without a branch
        // falls back to row_light_black.
        int drawable = R.drawable.row_light_black;
        if (this.color.equals("light_black")) {
            drawable = R.drawable.row_light_black;
        }
        if (this.color.equals("light_blue")) {
            drawable = R.drawable.row_light_blue;
        }
        if (this.color.equals("light_green")) {
            drawable = R.drawable.row_light_green;
        }
        if (this.color.equals("light_pink")) {
            drawable = R.drawable.row_light_pink;
        }
        if (this.color.equals("light_red")) {
            drawable = R.drawable.row_light_red;
        }
        if (this.color.equals("light_white")) {
            drawable = R.drawable.row_light_white;
        }
        if (this.color.equals("light_yellow")) {
            drawable = R.drawable.row_light_yellow;
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            drawable = R.drawable.row_dark_grey;
        }
        if (this.color.equals("dark_blue")) {
            drawable = R.drawable.row_dark_blue;
        }
        if (this.color.equals("dark_green")) {
            drawable = R.drawable.row_dark_green;
        }
        if (this.color.equals("dark_pink")) {
            drawable = R.drawable.row_dark_pink;
        }
        if (this.color.equals("dark_purple")) {
            drawable = R.drawable.row_dark_purple;
        }
        if (this.color.equals("dark_red")) {
            drawable = R.drawable.row_dark_red;
        }
        if (this.color.equals("dark_white")) {
            drawable = R.drawable.row_dark_white;
        }
        if (this.color.equals("dark_yellow")) {
            drawable = R.drawable.row_dark_yellow;
        }
        return drawable;
    }

    // Color de los textos de las filas.
    public int getRowTextColor() {
        // Light themes use the 900 shade of their hue for row text (grey_900 for light_black,
        // grey_700 for light_white). Dark themes also use a 900 shade: dark_blue, dark_green and
        // dark_yellow keep their hue and the others use grey_900. It is also used for calculator
        // number keys and row switches.
        int color = R.color.grey_900;
        if (this.color.equals("light_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_700;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        // Colores oscuro.
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return getColor(color);
    }

    // Color de los textos discretos de las filas.
    public int getRowTextDiscreteColor() {
        // Uses contains rather than exact names, so any name holding "dark" gets grey_800 and
        // everything else, unknown names included, gets grey_600.
        int color;
        if (this.color.contains("dark")) {
            color = R.color.grey_800;
        } else {
            color = R.color.grey_600;
        }
        return getColor(color);
    }

    // Color de navegacion en las tabs.
    public int getTabNavigationColor() {
        // Decides on the substring "light": names containing it get black and all others get
        // white. An unknown name without either word is therefore treated as dark here, while the
        // exact-match lookups give it their defaults.
        int color;
        if (this.color.contains("light")) {
            color = R.color.black;
        } else {
            color = R.color.white;
        }
        return getColor(color);
    }

    // Color de la pestaña activada.
    public int getTabSelectedColor() {
        // Returns an unresolved R.color id: grey_900 for light themes, whose branches assign
        // nothing, and grey_300 for every dark theme. Callers must pass it through getColor before
        // using it as a color.
        int color = R.color.grey_900;
        if (this.color.equals("light_black")) {
        }
        if (this.color.equals("light_blue")) {
        }
        if (this.color.equals("light_green")) {
        }
        if (this.color.equals("light_pink")) {
        }
        if (this.color.equals("light_purple")) {
        }
        if (this.color.equals("light_red")) {
        }
        if (this.color.equals("light_white")) {
        }
        if (this.color.equals("light_yellow")) {
        }
        // Colores oscuros.
        if (this.color.equals("dark_black")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_300;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.grey_300;
        }
        return color;
    }

    // Devuelve el color de los textos de los elementos TextView.
    public int getTextColor() {
        // Default text color for text views, checkboxes, switches, radio buttons, edit-text hints
        // and unselected tabs, and the tint for plain image views and image buttons. Light themes
        // use the 700 shade of their hue (grey_600 for black, grey_700 for white). Dark themes use
        // the 300 shade, with grey_600 for both dark_black and dark_white. An unknown name gets
        // white.
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_700;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_700;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_700;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_700;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_700;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_700;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_700;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_300;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_300;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_300;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_300;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_300;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_600;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_300;
        }
        return getColor(color);
    }

    // Color del fondo de titulo de las ventanas flotantes.
    public int getTitleBackgroundResource() {
        // R.color id for dialog title bars. Light themes use the 500 shade of their hue, with
        // blue_800 for light_black and light_blue_300 for light_white. Dark themes use the 900
        // shade, with grey_900 for dark_black and blue_grey_900 for dark_white. An unknown name
        // gets blue_500.
        int color = R.color.blue_500;
        if (this.color.equals("light_black")) {
            color = R.color.blue_800;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_500;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_500;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_500;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_500;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_500;
        }
        if (this.color.equals("light_white")) {
            color = R.color.light_blue_300;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_500;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.blue_grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return color;
    }

    // Color del texto de titulo en las ventanas flotantes.
    public int getTitleTextColor() {
        // Dialog title text, applied by setTitleDialog. Light themes use the 900 shade of their
        // hue, with black for light_black and grey_900 for light_white. Dark colored themes also
        // return their 900 shade, while dark_black and dark_white switch to white.
        int color = R.color.black;
        if (this.color.equals("light_black")) {
            color = R.color.black;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return getColor(color);
    }

    /**
     * R.color id for the toolbar: the 900 shade of the hue in both light and dark themes, so
     * light_x and dark_x share a toolbar color. The white pair is the exception, with
     * light_blue_200 for light_white and blue_grey_600 for dark_white. Black themes and unknown
     * names get grey_900.
     */
    public int getToolbarBackgroundResource() {
        int color = R.color.grey_900;
        if (this.color.equals("light_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("light_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("light_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("light_white")) {
            color = R.color.light_blue_200;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.yellow_900;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.blue_900;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.green_900;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.pink_900;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.purple_900;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.red_900;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.blue_grey_600;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.yellow_900;
        }
        return color;
    }

    // Color de la barra superior.
    public int getToolbarColor() {
        // Resolved ARGB form of the toolbar background; delegating to getToolbarBackgroundResource
        // keeps the two in step.
        return getColor(getToolbarBackgroundResource());
    }

    // Color de los textos del Toolbar.
    public int getToolbarTextColor() {
        // White on every toolbar except the two white themes, which get grey_900 on their pale
        // toolbars. setActionButton also uses this color to tint toolbar action icons.
        int color = R.color.white;
        if (this.color.equals("light_black")) {
            color = R.color.white;
        }
        if (this.color.equals("light_blue")) {
            color = R.color.white;
        }
        if (this.color.equals("light_green")) {
            color = R.color.white;
        }
        if (this.color.equals("light_pink")) {
            color = R.color.white;
        }
        if (this.color.equals("light_purple")) {
            color = R.color.white;
        }
        if (this.color.equals("light_red")) {
            color = R.color.white;
        }
        if (this.color.equals("light_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("light_yellow")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_black")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_blue")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_green")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_pink")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_purple")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_red")) {
            color = R.color.white;
        }
        if (this.color.equals("dark_white")) {
            color = R.color.grey_900;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.color.white;
        }
        return getColor(color);
    }

    // Fondo de los elementos al tocarlos.
    public int getTouchBackgroundResource() {
        // Drawable id for the pressed background of toolbar image buttons and card close buttons.
        // Only the hue matters: light_x and dark_x return the same background_touch_ drawable, and
        // black is the fallback.
        int color = R.drawable.background_touch_black;
        if (this.color.equals("light_black")) {
            color = R.drawable.background_touch_black;
        }
        if (this.color.equals("light_blue")) {
            color = R.drawable.background_touch_blue;
        }
        if (this.color.equals("light_green")) {
            color = R.drawable.background_touch_green;
        }
        if (this.color.equals("light_pink")) {
            color = R.drawable.background_touch_pink;
        }
        if (this.color.equals("light_purple")) {
            color = R.drawable.background_touch_purple;
        }
        if (this.color.equals("light_red")) {
            color = R.drawable.background_touch_red;
        }
        if (this.color.equals("light_white")) {
            color = R.drawable.background_touch_white;
        }
        if (this.color.equals("light_yellow")) {
            color = R.drawable.background_touch_yellow;
        }
        if (this.color.equals("dark_black")) {
            color = R.drawable.background_touch_black;
        }
        if (this.color.equals("dark_blue")) {
            color = R.drawable.background_touch_blue;
        }
        if (this.color.equals("dark_green")) {
            color = R.drawable.background_touch_green;
        }
        if (this.color.equals("dark_pink")) {
            color = R.drawable.background_touch_pink;
        }
        if (this.color.equals("dark_purple")) {
            color = R.drawable.background_touch_purple;
        }
        if (this.color.equals("dark_red")) {
            color = R.drawable.background_touch_red;
        }
        if (this.color.equals("dark_white")) {
            color = R.drawable.background_touch_white;
        }
        if (this.color.equals("dark_yellow")) {
            color = R.drawable.background_touch_yellow;
        }
        return color;
    }

    /**
     * True for any name that contains "dark" anywhere, the same test that setTimePicker and
     * getRowTextDiscreteColor use. getColorExpense and getColorIncome test only the first four
     * characters instead.
     */
    public boolean isDark() {
        return color.contains("dark");
    }

    /**
     * Tints an ImageButton's icon with the toolbar text color through SRC_ATOP, so action icons
     * match the toolbar title. The view and its drawable are used without a check, so a missing id
     * or an empty button throws NullPointerException.
     */
    public ImageButton setActionButton(int id) {
        ImageButton action = view.findViewById(id);
        Drawable drawable = action.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(getToolbarTextColor(), MODE_ATOP));
        action.setImageDrawable(drawable);
        return action;
    }

    /**
     * Gives a text button the themed text color and background drawable, then 5 dp of padding on
     * every side. Setting a background can replace the view's padding with the drawable's own, so
     * the padding is set after the background.
     */
    public Button setButton(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getButtonTextColor());
        button.setBackgroundResource(getButtonResource());
        int p = getDP(5);
        button.setPadding(p, p, p, p);
        return button;
    }

    /**
     * Number keys of the calculator use the row text color on the ordinary calendar-cell
     * background, so they match the normal cells of the same theme.
     */
    public Button setCalculatorButtonNumber(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getRowTextColor());
        button.setBackgroundResource(getCellNormalResource());
        return button;
    }

    /**
     * Operator keys reuse the Sunday-cell background and text color, which sets them apart from
     * the number keys styled by setCalculatorButtonNumber.
     */
    public Button setCalculatorCalculatorOperator(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getCellSundayTextColor());
        button.setBackgroundResource(getCellSundayResource());
        return button;
    }

    /**
     * Tints the delete icon with getCalculatorTextColor, the same color that
     * setCalculatorTextResult gives the result text: grey_900 on light themes and grey_300 on dark
     * ones.
     */
    public ImageView setCalculatorImageDelete(int id) {
        ImageView delete = view.findViewById(id);
        changeDrawableColor(delete, getCalculatorTextColor());
        return delete;
    }

    /**
     * Uses the calculator digit color rather than getTextColor, so the result stays grey_900 or
     * grey_300 whatever the hue.
     */
    public TextView setCalculatorTextResult(int id) {
        TextView textResult = view.findViewById(id);
        textResult.setTextColor(getCalculatorTextColor());
        return textResult;
    }

    /**
     * Uses the second card-background lookup, which turns every dark theme's cards grey_800
     * instead of a colored shade.
     */
    public CardView setCardView(int id) {
        CardView cardView = view.findViewById(id);
        cardView.setCardBackgroundColor(getCardviewBackgroundColor2());
        return cardView;
    }

    /**
     * Only the background changes, to the theme's pressed-state drawable; the icon keeps its own
     * colors.
     */
    public ImageButton setCardviewCloseButton(int id) {
        ImageButton closeButton = view.findViewById(id);
        closeButton.setBackgroundResource(getTouchBackgroundResource());
        return closeButton;
    }

    /**
     * Tints the card's icon with the general text color through changeDrawableColor, so the view
     * must already hold a drawable.
     */
    public ImageView setCardviewImageView(int id) {
        ImageView image = view.findViewById(id);
        changeDrawableColor(image, getTextColor());
        return image;
    }

    /**
     * Ordinary calendar day: general text color on the theme's normal cell drawable.
     */
    public TextView setCellNormal(int id) {
        TextView cell = view.findViewById(id);
        cell.setTextColor(getTextColor());
        cell.setBackgroundResource(getCellNormalResource());
        return cell;
    }

    /**
     * Sunday cell: its own text color and background, both chosen per theme by the Sunday lookups.
     */
    public TextView setCellSunday(int id) {
        TextView cell = view.findViewById(id);
        cell.setTextColor(getCellSundayTextColor());
        cell.setBackgroundResource(getCellSundayResource());
        return cell;
    }

    // Estilos para los checkbox de la aplicacion.
    public CheckBox setCheckBox(int id) {
        // Only the label color changes; the box and check mark keep their default look.
        CheckBox checkBox = view.findViewById(id);
        checkBox.setTextColor(getTextColor());
        return checkBox;
    }

    /**
     * mutate() gives this background its own state before the SRC_IN tint, so other views that use
     * the same drawable resource are not tinted too. The picker must have a background, or
     * getBackground returns null and the call throws.
     */
    public DatePicker setDatePicker(int id) {
        DatePicker datePicker = view.findViewById(id);
        datePicker.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return datePicker;
    }

    /**
     * A date or time shown as text is styled like an edit field: edit-text color plus the accent
     * tint on a mutated copy of its background. The view must have a background.
     */
    public TextView setDateTime(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getEditTextColor());
        text.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return text;
    }

    /**
     * Returns null without styling when the id is absent, so callers must check the result; the id
     * is looked up twice, once to test and once to cast.
     */
    public LinearLayout setDialogLayout(int id) {
        LinearLayout layout = null;
        if (view.findViewById(id) != null) {
            layout = view.findViewById(id);
            layout.setBackgroundResource(getBackgroundResource());
        }
        return layout;
    }

    /**
     * Same null-when-absent contract as setDialogLayout, for a RelativeLayout root.
     */
    public RelativeLayout setDialogRelativeLayout(int id) {
        RelativeLayout layout = null;
        if (view.findViewById(id) != null) {
            layout = view.findViewById(id);
            layout.setBackgroundResource(getBackgroundResource());
        }
        return layout;
    }

    /**
     * Text, hint and underline use three different lookups: edit-text color, general text color
     * and the accent tint. The background is mutated before tinting so the shared drawable
     * resource stays untouched.
     */
    public EditText setEditText(int id) {
        EditText editText = view.findViewById(id);
        editText.setTextColor(getEditTextColor());
        editText.setHintTextColor(getTextColor());
        editText.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return editText;
    }

    /**
     * Divider is a ColorDrawable of the resolved divider color, one dp high after getDP
     * truncation; at density 0.75 that height becomes 0 px.
     */
    public ExpandableListView setExpandableListView(int id) {
        ExpandableListView elv = view.findViewById(id);
        elv.setBackgroundResource(getListviewBackgroundResource());
        elv.setDivider(new ColorDrawable(getListviewDividerColor()));
        elv.setDividerHeight(getDP(1));
        return elv;
    }

    /**
     * Only the background is themed; the grid's cells are left to their own adapters.
     */
    public GridView setGridView(int id) {
        GridView gridView = view.findViewById(id);
        gridView.setBackgroundResource(getListviewBackgroundResource());
        return gridView;
    }

    /**
     * Header text and header background come from the paired header lookups, so they always change
     * together.
     */
    public TextView setHeaderText(int id) {
        TextView header = view.findViewById(id);
        header.setTextColor(getHeaderTextColor());
        header.setBackgroundResource(getHeaderBackgroundResource());
        return header;
    }

    // Devuelve el icono superior del menu flotante.
    public ImageView setIconDrawer(int id) {
        // Returns the view with no styling applied; a missing id gives null.
        return view.findViewById(id);
    }

    /**
     * The icon takes the general text color while the background is the text-button drawable. The
     * 5 dp padding is set after the background for the same reason as in setButton.
     */
    public ImageButton setImageButton(int id) {
        ImageButton button = view.findViewById(id);
        changeDrawableColor(button, getTextColor());
        button.setBackgroundResource(getButtonResource());
        int p = getDP(5);
        button.setPadding(p, p, p, p);
        return button;
    }

    /**
     * Only the background changes, to the Sunday-cell drawable, so the button blends into the
     * calendar's Sunday column.
     */
    public ImageButton setImageButtonCell(int id) {
        ImageButton add = view.findViewById(id);
        add.setBackgroundResource(getCellSundayResource());
        return add;
    }

    /**
     * Returns null when the id is absent, so one toolbar helper can serve layouts without this
     * button; otherwise it sets the pressed-state background.
     */
    public ImageButton setImageButtonToolbar(int id) {
        ImageButton imageButton = null;
        if (view.findViewById(id) != null) {
            imageButton = view.findViewById(id);
            imageButton.setBackgroundResource(getTouchBackgroundResource());
        }
        return imageButton;
    }

    // Devuelve el icono del menu flotante.
    public ImageView setImageDrawer(int id) {
        // SCREEN blends the tint with the icon so that no pixel comes out darker than either the
        // icon or the tint. The drawable is filtered in place and set back on the same view.
        ImageView drawerIcon = view.findViewById(id);
        Drawable drawable = drawerIcon.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(getDrawerImageColor(), PorterDuff.Mode.SCREEN));
        drawerIcon.setImageDrawable(drawable);
        return drawerIcon;
    }

    /**
     * Tints the icon with getTextColor through SRC_ATOP; the view must already hold a drawable.
     */
    public ImageView setImageView(int id) {
        ImageView image = view.findViewById(id);
        changeDrawableColor(image, getTextColor());
        return image;
    }

    /**
     * Returns null when the id is absent, otherwise paints the screen background from
     * getBackgroundResource.
     */
    public LinearLayout setLayoutMain(int id) {
        LinearLayout layoutMain = null;
        if (view.findViewById(id) != null) {
            layoutMain = view.findViewById(id);
            layoutMain.setBackgroundResource(getBackgroundResource());
        }
        return layoutMain;
    }

    /**
     * Clearing the divider and setting its height to 0 removes separator lines, so drawer rows sit
     * directly on the drawer background.
     */
    public ListView setListDrawer(int id) {
        ListView listView = view.findViewById(id);
        listView.setBackgroundResource(getDrawerBackgroundResource());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return listView;
    }

    /**
     * Styled exactly like setListView(int): list background plus a 1 dp divider of the list
     * divider color.
     */
    public ListView setListSettings(int id) {
        ListView listView = view.findViewById(id);
        listView.setBackgroundResource(getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(getListviewDividerColor()));
        listView.setDividerHeight(getDP(1));
        return listView;
    }

    /**
     * ListView setDivider can reset the divider height to the new drawable's height, so the height
     * is set after the divider.
     */
    public ListView setListView(int id) {
        ListView listView = view.findViewById(id);
        listView.setBackgroundResource(getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(getListviewDividerColor()));
        listView.setDividerHeight(getDP(1));
        return listView;
    }

    /**
     * heightDp goes through getDP, so 0 hides the divider and fractional results truncate.
     * Example: 3 dp at density 1.5 is 4.5, which gives 4 px.
     */
    public ListView setListView(int id, int heightDp) {
        ListView listView = view.findViewById(id);
        listView.setBackgroundResource(getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(getListviewDividerColor()));
        listView.setDividerHeight(getDP(heightDp));
        return listView;
    }

    /**
     * Saves the new name first, then switches this instance to it. No legacy-name mapping is
     * applied, and an unknown name makes every lookup use its fallback. invalidate() only redraws
     * the root view; views that were already styled keep their colors until the setters run again.
     */
    public void setNewTheme(String newTheme) {
        preferences.edit().putString("color_app", newTheme).apply();
        this.color = newTheme;
        view.invalidate();
    }

    /**
     * A newly loaded drawable starts with empty bounds, so the old progress drawable's bounds are
     * read before the swap and copied onto the replacement, which then draws at the same size. The
     * bar must already have a progress drawable.
     */
    public ProgressBar setProgressDrawable(int id, int drawable) {
        ProgressBar progressBar = view.findViewById(id);
        Drawable d = getDrawable(drawable);
        Rect bound = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(d);
        progressBar.getProgressDrawable().setBounds(bound);
        return progressBar;
    }

    /**
     * Only the label color changes; the radio circle keeps its default tint.
     */
    public RadioButton setRadioButtonDialog(int id) {
        RadioButton radioButton = view.findViewById(id);
        radioButton.setTextColor(getTextColor());
        return radioButton;
    }

    /**
     * Installs a new vertical LinearLayoutManager on every call, replacing any layout manager
     * already set, and then themes the background.
     */
    public RecyclerView setRecyclerView(int id) {
        RecyclerView recyclerView = view.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setBackgroundResource(getListviewBackgroundResource());
        return recyclerView;
    }

    /**
     * Null-when-absent contract like setLayoutMain, with the screen background applied to a
     * RelativeLayout.
     */
    public RelativeLayout setRelativeLayout(int id) {
        RelativeLayout layoutMain = null;
        if (view.findViewById(id) != null) {
            layoutMain = view.findViewById(id);
            layoutMain.setBackgroundResource(getBackgroundResource());
        }
        return layoutMain;
    }

    /**
     * Returns null when the id is absent; otherwise gives the frame the row background drawable.
     */
    public FrameLayout setRowFrameLayout(int id) {
        FrameLayout frame = null;
        if (view.findViewById(id) != null) {
            frame = view.findViewById(id);
            frame.setBackgroundResource(getRowBackgroundResource());
        }
        return frame;
    }

    /**
     * Returns the view without styling; a missing id gives null.
     */
    public ImageView setRowImage(int id) {
        return view.findViewById(id);
    }

    /**
     * Row background drawable on a LinearLayout; a missing id throws, because the result is used
     * without a check.
     */
    public LinearLayout setRowLayout(int id) {
        LinearLayout layout = view.findViewById(id);
        layout.setBackgroundResource(getRowBackgroundResource());
        return layout;
    }

    /**
     * Same row background as setRowLayout, for a RelativeLayout row.
     */
    public RelativeLayout setRowRelativeLayout(int id) {
        RelativeLayout layout = view.findViewById(id);
        layout.setBackgroundResource(getRowBackgroundResource());
        return layout;
    }

    /**
     * The switch label uses the row text color so it matches the other text in the row.
     */
    public Switch setRowSwitch(int id) {
        Switch rowSwitch = view.findViewById(id);
        rowSwitch.setTextColor(getRowTextColor());
        return rowSwitch;
    }

    /**
     * Primary row text; light and dark themes both use a 900 shade here.
     */
    public TextView setRowText(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getRowTextColor());
        return text;
    }

    /**
     * Secondary row text in grey, chosen by the "dark" substring rather than the exact name.
     */
    public TextView setRowTextDiscrete(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getRowTextDiscreteColor());
        return text;
    }

    /**
     * Returns null when the id is absent; otherwise paints the screen background behind the scroll
     * content.
     */
    public ScrollView setScrollMain(int id) {
        ScrollView scroll = null;
        if (view.findViewById(id) != null) {
            scroll = view.findViewById(id);
            scroll.setBackgroundResource(getBackgroundResource());
        }
        return scroll;
    }

    /**
     * Styled like setDateTime: edit-text color plus the accent tint on a mutated background, so
     * the view must have one.
     */
    public TextView setSpinner(int id) {
        TextView spinner = view.findViewById(id);
        spinner.setTextColor(getEditTextColor());
        spinner.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return spinner;
    }

    /**
     * Only the label color changes; thumb and track keep their default look.
     */
    public Switch setSwitch(int id) {
        Switch s = view.findViewById(id);
        s.setTextColor(getTextColor());
        return s;
    }

    /**
     * Returns the switch, or null when the id is absent, without applying any style.
     */
    public Switch setSwitchTitleDialog(int id) {
        Switch aSwitch = null;
        if (view.findViewById(id) != null) {
            aSwitch = view.findViewById(id);
        }
        return aSwitch;
    }

    /**
     * setTabTextColors takes the normal color first and the selected color second, so unselected
     * tabs use getTextColor and the selected tab uses getEditTextColor. The indicator uses the
     * resolved accent.
     */
    public TabLayout setTabLayout(int id) {
        TabLayout tabLayout = view.findViewById(id);
        tabLayout.setTabTextColors(getTextColor(), getEditTextColor());
        tabLayout.setBackgroundResource(getBackgroundResource());
        tabLayout.setSelectedTabIndicatorColor(getAccentColor());
        return tabLayout;
    }

    /**
     * Dialog body text uses the general text color.
     */
    public TextView setTextDialog(int id) {
        TextView textDialog = view.findViewById(id);
        textDialog.setTextColor(getTextColor());
        return textDialog;
    }

    /**
     * Drawer entries use the drawer text color, which contrasts with the drawer background lookup.
     */
    public TextView setTextDrawer(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getDrawerTextColor());
        return text;
    }

    /**
     * Highlighted text uses the accent text color, which is the same for light_x and dark_x.
     */
    public TextView setTextEffect(int id) {
        TextView textView = view.findViewById(id);
        textView.setTextColor(getAccentTextColor());
        return textView;
    }

    /**
     * Plain text uses the general text color; the background is left alone.
     */
    public TextView setTextView(int id) {
        TextView textView = view.findViewById(id);
        textView.setTextColor(getTextColor());
        return textView;
    }

    /**
     * The pickers inside a TimePicker are platform views, so their ids are looked up by name in
     * the "android" package of the system Resources. Text is black unless the name contains
     * "dark", then white, whatever the hue.
     */
    public TimePicker setTimePicker(int id) {
        TimePicker timePicker = view.findViewById(id);
        Resources system = Resources.getSystem();
        int color = Color.BLACK;
        if (this.color.contains("dark")) {
            color = Color.WHITE;
        }
        // getIdentifier returns 0 when a name does not exist in the platform resources; the null
        // checks below then skip any picker that was not found.
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int amPmNumberPickerId = system.getIdentifier("amPm", "id", "android");
        // Obtener vistas desde el numberPickers.
        View hourNumberPicker = timePicker.findViewById(hourNumberPickerId);
        View minuteNumberPicker = timePicker.findViewById(minuteNumberPickerId);
        View amPmNumberPicker = timePicker.findViewById(amPmNumberPickerId);
        // Each picker is recolored only if the time picker actually contains it, so layouts
        // without hour, minute or am/pm pickers leave the rest intact.
        if (hourNumberPicker != null) {
            setNumberPickerTextColor(hourNumberPicker, color, system);
        }
        if (minuteNumberPicker != null) {
            setNumberPickerTextColor(minuteNumberPicker, color, system);
        }
        if (amPmNumberPicker != null) {
            setNumberPickerTextColor(amPmNumberPicker, color, system);
        }
        return timePicker;
    }

    /**
     * Returns null when the id is absent; otherwise applies the dialog title text color.
     */
    public TextView setTitleDialog(int id) {
        TextView textTitle = null;
        if (view.findViewById(id) != null) {
            textTitle = view.findViewById(id);
            textTitle.setTextColor(getTitleTextColor());
        }
        return textTitle;
    }

    /**
     * Drawer title uses the drawer text color on the drawer background, so it blends with the
     * drawer list below it.
     */
    public TextView setTitleDrawer(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getDrawerTextColor());
        text.setBackgroundResource(getDrawerBackgroundResource());
        return text;
    }

    /**
     * Paints the toolbar with the toolbar background id.
     */
    public Toolbar setToolbar(int id) {
        Toolbar toolbar = view.findViewById(id);
        // The toolbar must contain a TextView with id textTitle; the lookup is cast and
        // dereferenced without a check.
        toolbar.setBackgroundResource(getToolbarBackgroundResource());
        ((TextView) toolbar.findViewById(R.id.textTitle)).setTextColor(getToolbarTextColor());
        return toolbar;
    }

    /**
     * Uses the general text color and then clears the background with resource id 0, so any
     * background from the layout is removed.
     */
    public TextView setTotalText(int id) {
        TextView total = view.findViewById(id);
        total.setTextColor(getTextColor());
        // 0 is not a resource; setBackgroundResource treats it as removing the background.
        total.setBackgroundResource(0);
        return total;
    }

    /**
     * Reloads the name from preferences, for example after another Theme instance saved a new one.
     * Legacy names are not rewritten here, and an absent key gives light_black. invalidate() only
     * redraws; setters must run again for views to change.
     */
    public void update() {
        this.color = preferences.getString("color_app", "light_black");
        view.invalidate();
    }

    /**
     * Replaces the image's drawable with the same drawable carrying changeDrawableTint's MULTIPLY
     * filter; the view must already hold a drawable.
     */
    public void updateDrawableTint(ImageView image) {
        image.setImageDrawable(changeDrawableTint(image.getDrawable()));
    }
}
