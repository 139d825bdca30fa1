package com.belvivio.mima.myutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
    public static Bitmap loadBitmap(Context context, int resId) {
        // Decodes at full size, and returns null if the resource is not a decodable image.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
