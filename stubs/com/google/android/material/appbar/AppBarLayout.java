package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for Material's AppBarLayout, whose served AAR cannot construct without the R classes
 * Android's Gradle build generates: its platform base only.
 */
public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        // Orientation stays horizontal, unlike AppBarLayout, which is vertical.
        super(context);
    }
}
