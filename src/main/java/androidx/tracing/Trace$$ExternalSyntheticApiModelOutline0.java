/*
 * Static helpers that each build one platform object or forward one call to a widget, returning
 * the result unchanged. The methods hold no state and do not depend on one another, so they can be
 * called in any order; each adds no checks of its own beyond the call it wraps.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.slice.Slice;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.service.credentials.Action;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.BeginGetCredentialRequest;
import android.service.credentials.CredentialEntry;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cardinalcommerce.shared.cs.userinterfaces.uielements.a;
import com.google.android.material.appbar.AppBarLayout;

import dalvik.system.DelegateLastClassLoader;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Action createAction(Slice slice) {
        return new Action(slice);
    }

    /**
     * Passes the two strings and the bundle straight to the option constructor, in the same order
     * as received.
     */
    public static BeginGetCredentialOption createBeginGetCredentialOption(String str, String str2, Bundle bundle) {
        return new BeginGetCredentialOption(str, str2, bundle);
    }

    public static BeginGetCredentialRequest.Builder createBeginGetCredentialRequestBuilder() {
        return new BeginGetCredentialRequest.Builder();
    }

    public static CredentialEntry createCredentialEntry(BeginGetCredentialOption beginGetCredentialOption, Slice slice) {
        return new CredentialEntry(beginGetCredentialOption, slice);
    }

    /**
     * The returned loader searches its own path before asking the parent loader, the reverse of
     * the usual parent-first lookup.
     */
    public static DelegateLastClassLoader createDelegateLastClassLoader(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * The string is the keystore alias and the int is the purposes bitmask; both go to the builder
     * unchanged.
     */
    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    /**
     * Arguments map to package name, process id and user id, in that order.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    /**
     * Forwards to the argument's own getButtonDrawable and returns whatever that call returns.
     */
    public static Drawable getButtonDrawable(a aVar) {
        return aVar.getButtonDrawable();
    }

    /**
     * The two trailing ints are the default style attribute and default style resource, forwarded
     * as given.
     */
    public static void saveRecyclerViewAttributeData(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void saveViewPagerAttributeData(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Passing true marks the layout as the root of a keyboard navigation cluster; false clears it.
     */
    public static void setAppBarKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    // Empty outline stubs; they intentionally do nothing.
    public static void noOpOutline() {}

    public static void noOpClassCheck() {}

    public static void noOpApiCheck() {}

    public static void noOpVerification() {}
}
