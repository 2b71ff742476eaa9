/*
 * Offers a dialog builder that only subclasses the platform AlertDialog.Builder and adds nothing
 * to it.
 */
package com.lanmerix.lib;

import android.app.AlertDialog;
import android.content.Context;

public class ecDialog {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
