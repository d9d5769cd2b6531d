// Stand-in for Animatoo (animatoolib): activity transitions from the framework's own animations.
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

public class Animatoo {

    /** The activity just started slides in as this one slides out. */
    public static void animateSlideLeft(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
