package com.ixdelio.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets a font from the assets on every TextView of a view tree.
 */
public class FontHelper {
    private static final HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();

    /** root may be null (then nothing is done); assetFontFile is a file name in src/main/assets. */
    public static void applyFont(Context context, View root, String assetFontFile) {
        if (root == null) {
            return;
        }
        Typeface font = sFonts.get(assetFontFile);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), assetFontFile);
            sFonts.put(assetFontFile, font);
        }
        setFont(root, font);
    }

    private static void setFont(View view, Typeface font) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Keeps a bold or italic style the view already has.
            Typeface old = text.getTypeface();
            text.setTypeface(font, old != null ? old.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i), font);
            }
        }
    }
}
