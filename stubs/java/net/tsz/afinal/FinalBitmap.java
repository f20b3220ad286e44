// Stand-in for the afinal library's image loader (net.tsz.afinal.FinalBitmap): display() hands the
// URL to Universal Image Loader, which the Application configures.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FinalBitmap {

    private final Context mContext;

    private FinalBitmap(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    /** An ImageView gets the image as its content; any other view as its background. */
    public void display(final View view, String url) {
        if (view instanceof ImageView) {
            ImageLoader.getInstance().displayImage(url, (ImageView) view);
            return;
        }
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View unused, Bitmap loadedImage) {
                view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadedImage));
            }
        });
    }
}
