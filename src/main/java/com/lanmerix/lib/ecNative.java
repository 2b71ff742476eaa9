/*
 * Opens a URL in whichever app handles ACTION_VIEW, started from WC4Activity's stored activity, so
 * WC4Activity.onCreate must have run first.
 */
package com.lanmerix.lib;

import android.content.Intent;
import android.net.Uri;

import com.lanmerix.wc4.WC4Activity;

public class ecNative {
    public static void showWebsite(String url) {
        WC4Activity.GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
