package com.cardinalcommerce.shared.cs.userinterfaces.uielements;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Stand-in for Cardinal Commerce's check box, which no registry serves: its platform base only.
 */
public class a extends CompoundButton {
    public a(Context context) {
        super(context);
    }
}
