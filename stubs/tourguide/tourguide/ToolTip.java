/*
 * Stand-in for the TourGuide library (tourguide.tourguide), which is not served by Maven
 * Central: what a tour step says (title and description), its colours, and on which side of the
 * target view it stands (Gravity flags).
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {

    String title = "";
    String description = "";
    int textColor = Color.WHITE;
    int backgroundColor = Color.rgb(63, 81, 181);
    int gravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
