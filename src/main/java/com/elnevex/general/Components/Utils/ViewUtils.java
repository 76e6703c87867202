/*
 * Holds a view animation that scales a view up by a fifth and back, in both axes at once.
 */
package com.elnevex.general.Components.Utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class ViewUtils {

    /**
     * Draws attention to a view: it grows a little and shrinks back.
     */
    public static void bump(Context context, View view) {
        AnimatorSet bump = new AnimatorSet();
        bump.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f));
        // Covers the whole grow and shrink; the 1.2 peak falls in the middle.
        bump.setDuration(300);
        bump.start();
    }

}
