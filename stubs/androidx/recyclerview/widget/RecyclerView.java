package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidX's RecyclerView, whose served AAR cannot construct without the R classes
 * Android's Gradle build generates: its platform base only.
 */
public class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Lays out no children, unlike RecyclerView.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
