// Stand-in for the ad SDK's icon loader: shows the image through Universal Image Loader, which the
// Application configures.
package com.bridetia.android.common.util;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
