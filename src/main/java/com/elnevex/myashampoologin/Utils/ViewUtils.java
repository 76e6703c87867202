/*
 * Styles and moves views for the login screens. It tints progress bars and field backgrounds with
 * colour filters, and slides views sideways by a whole parent width. The two slide methods share
 * one animation builder, and side turns their two flags into a fraction of that width.
 */
package com.elnevex.myashampoologin.Utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.elnevex.myashampoologin.R;

/**
 * The login library's view helpers; the general library's (bump) are shared through the super class.
 */
public class ViewUtils extends com.elnevex.general.Components.Utils.ViewUtils {

    private static final int SLIDE_DURATION = 300;

    public static void setColorProgressBar(ProgressBar progressBar, int color) {
        // mutate gives the drawable its own state, so the tint doesn't spread to other bars that
        // share it.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the underline of each field in the library's colour.
     */
    public static void setColorEditText(Context context, EditText... editTexts) {
        int color = context.getResources().getColor(R.color.fuchsia);
        for (EditText editText : editTexts) {
            editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Shows the view, sliding in from the left or the right side.
     */
    public static void slideIn(Context context, View view, boolean left, boolean right) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slide(side(left, right), 0));
    }

    /**
     * Hides the view, sliding out to the left or the right side.
     */
    public static void slideOut(Context context, View view, boolean left, boolean right) {
        view.startAnimation(slide(0, side(left, right)));
        view.setVisibility(View.GONE);
    }

    private static float side(boolean left, boolean right) {
        // left wins when both flags are set. With neither set the offset is 0, so the view shows
        // or hides in place without moving.
        return left ? -1f : right ? 1f : 0f;
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the parent's width: -1 starts or ends one full width to the
        // left, and 1 one full width to the right.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(SLIDE_DURATION);
        return animation;
    }
}
