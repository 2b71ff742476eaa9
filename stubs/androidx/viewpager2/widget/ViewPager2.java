package androidx.viewpager2.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidX's ViewPager2, whose served AAR cannot construct without the R classes
 * Android's Gradle build generates: its platform base only.
 */
public class ViewPager2 extends ViewGroup {
    public ViewPager2(Context context) {
        super(context);
    }

    /**
     * Lays out no pages, unlike ViewPager2.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
