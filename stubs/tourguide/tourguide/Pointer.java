/*
 * Stand-in for the TourGuide library (tourguide.tourguide), which is not served by Maven
 * Central: the dot a tour draws on the centre of its target view. A tour given no Pointer
 * (setPointer(null)) draws none.
 */
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {

    int color = Color.WHITE;
}
