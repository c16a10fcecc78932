/*
 * Caches Typefaces loaded from app assets by file name in a static map, so each font is created
 * once per process and then reused; a failed load returns null and caches nothing, so the next
 * call retries.
 */
package com.apps.asterios.charger;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = typefaceCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            typefaceCache.put(fontName, typeface);
        }
        return typeface;
    }
}
