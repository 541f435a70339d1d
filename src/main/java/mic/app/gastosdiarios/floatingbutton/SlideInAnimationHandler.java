/*
 * Animates the sub-items of a floating action menu so that they slide vertically and fade, in on
 * opening and out on closing. Each item gets its own 700 ms ObjectAnimator with a staggered start
 * delay, and each animator reports back through a SubActionItemAnimationListener when it ends or
 * is cancelled. One chosen animator per run also gets a LastAnimationListener. The animating flag
 * is set to true at the start of either animation and is kept in this class's own field.
 */
package mic.app.gastosdiarios.floatingbutton;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideInAnimationHandler extends MenuAnimationHandler {

    /**
     * Backing field for setAnimating and isAnimating; the constructor starts it at false.
     */
    private boolean animating;

    public SlideInAnimationHandler() {
        setAnimating(false);
    }

    @Override
    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void animateMenuClosing(Point center) {
        super.animateMenuOpening(center);
        setAnimating(true);
        Animator lastAnimator = null;
        for (int i = 0; i < menu.getSubActionItems().size(); i++) {
            // Closing pushes each item 1000 px downward through translationY while fading its
            // alpha to 0, with an accelerating interpolator.
            PropertyValuesHolder animY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,1000);
            PropertyValuesHolder animX = PropertyValuesHolder.ofFloat(View.ALPHA,0);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(i).view, animY, animX);

            anim.setDuration(700);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.addListener(new SubActionItemAnimationListener(
                    menu.getSubActionItems().get(i), ActionType.CLOSING));
            // Only the animator of the last item with the longest delay gets the
            // LastAnimationListener attached below.
            lastAnimator = i == Math.min((menu.getSubActionItems().size() + 1) / 2,
                    menu.getSubActionItems().size() - 1) ? anim : lastAnimator;
            // Items in the first half (up to size/2) wait i*100 ms and the rest wait (size-i)*100
            // ms, so the middle items close last; for 5 items the delays are 0, 100, 200, 200, 100
            // and the tracked animator is index min(3,4)=3, at 200 ms.
            if (i <= (menu.getSubActionItems().size() / 2)) {
                anim.setStartDelay(i * 100);
            }
            else{
                anim.setStartDelay((menu.getSubActionItems().size() - i) * 100);
            }
            anim.start();
        }
        // With an empty item list the loop never runs and no animator exists to attach the
        // listener to.
        if (lastAnimator != null) {
            lastAnimator.addListener(new LastAnimationListener());
        }
    }

    @Override
    public void animateMenuOpening(Point center) {
        super.animateMenuOpening(center);
        setAnimating(true);
        Animator lastAnimator = null;
        for (int i = 0; i < menu.getSubActionItems().size(); i++) {
            // Before opening, each item is hidden and its top margin is set 1000 px below its
            // target y, so the animation starts off to the bottom.
            menu.getSubActionItems().get(i).view.setAlpha(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    menu.getSubActionItems().get(i).view.getLayoutParams();
            params.setMargins(menu.getSubActionItems().get(i).x,
                    menu.getSubActionItems().get(i).y + 1000, 0, 0);
            menu.getSubActionItems().get(i).view.setLayoutParams(params);

            // Animating translationY to -1000 cancels the extra 1000 px of margin, so each item
            // ends at its own x,y while fading to full alpha.
            PropertyValuesHolder animY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,-1000);
            PropertyValuesHolder animX = PropertyValuesHolder.ofFloat(View.ALPHA,1);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(i).view, animY, animX);

            anim.setDuration(700);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new SubActionItemAnimationListener(
                    menu.getSubActionItems().get(i), ActionType.OPENING));
            lastAnimator = i == 0 ? anim : lastAnimator;
            // Delays grow with distance from index size/2; for 5 items they are 200, 100, 0, 100,
            // 200 ms, so the tracked item at index 0 shares the longest delay.
            anim.setStartDelay((Math.abs((menu.getSubActionItems().size() / 2) - i)) * 100);
            anim.start();
        }
        if (lastAnimator != null) {
            lastAnimator.addListener(new LastAnimationListener());
        }
    }

    /**
     * Animation listener that notifies the handler when the animation
     * of a sub action item ends or is cancelled.
     */
    protected class SubActionItemAnimationListener
            implements Animator.AnimatorListener {

        /**
         * The item and direction are captured so the handler knows which item finished and whether
         * it was opening or closing.
         */
        private FloatingActionMenu.Item subActionItem;
        private ActionType actionType;

        public SubActionItemAnimationListener(FloatingActionMenu.Item subActionItem,
                                              ActionType actionType) {
            this.subActionItem = subActionItem;
            this.actionType = actionType;
        }

        /**
         * A cancelled animation is reported the same way as a finished one, so the handler is
         * notified in both cases.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            onSubActionItemAnimated(subActionItem, actionType);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            onSubActionItemAnimated(subActionItem, actionType);
        }
        @Override
        public void onAnimationRepeat(Animator animation) {}
        @Override
        public void onAnimationStart(Animator animation) {}
    }
}
