/*
 * Replaces a layout's parameters with a fixed width and height, optionally adding 30-pixel left
 * and right margins. Each call builds fresh LinearLayout.LayoutParams, so weight, gravity and
 * other margins set earlier are discarded.
 */
package com.belvivio.util;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutUtil {
    public static void setLinearLayoutSizeWithMargins(LinearLayout layout,
                                                      int width , int height){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
        // LayoutParams margins are in raw pixels, so the visible gap varies with screen density.
        layoutParams.leftMargin = 30;
        layoutParams.rightMargin = 30;
        layout.setLayoutParams(layoutParams);
    }

    public static void setRelativeLayoutSizeWithMargins(RelativeLayout layout,
                                                        int width , int height){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
        layoutParams.leftMargin = 30;
        layoutParams.rightMargin = 30;
        layout.setLayoutParams(layoutParams);
    }

    public static void setRelativeLayoutSize(RelativeLayout layout,
                                             int width , int height){
        // Same as the method above but without margins, so left and right margins become 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
        layout.setLayoutParams(layoutParams);
    }
}
