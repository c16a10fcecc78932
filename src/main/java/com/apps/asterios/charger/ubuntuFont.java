package com.apps.asterios.charger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView set in the Ubuntu font from the app's assets.
 */
public class ubuntuFont extends TextView {

    public ubuntuFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getTypeface("fonts/Ubuntu-Regular.ttf", context));
    }
}
