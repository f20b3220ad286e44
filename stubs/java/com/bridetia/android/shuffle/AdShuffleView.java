// Stand-in for the ad SDK's shuffle button: an image view showing the drawable the app gives it.
package com.bridetia.android.shuffle;

import android.content.Context;
import android.widget.ImageView;

public class AdShuffleView extends ImageView {

    public AdShuffleView(Context context, int drawableRes) {
        super(context);
        setImageResource(drawableRes);
    }
}
