package common.image.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 把图片资源缩放到指定大小后显示
 */
public class ImageScaler {
    private final Context context;
    private final int width;
    private final int height;

    public ImageScaler(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setScaledImage(ImageView view, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // Scales to exactly width by height whatever the source's aspect ratio, with filtering.
        // For example, a 200×100 image at 50×50 is squashed to a square.
        if (width > 0 && height > 0) { // 屏幕尺寸未知时按原图显示
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        view.setImageBitmap(bitmap);
    }
}
