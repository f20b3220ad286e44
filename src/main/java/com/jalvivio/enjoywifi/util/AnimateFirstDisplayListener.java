package com.jalvivio.enjoywifi.util;

import com.jalvivio.enjoywifi.function.mine.MessageDetailActivity;

/**
 * Image loading listener that fades an image in the first time its uri is displayed; the work is
 * done by MessageDetailActivity.ImageViewLister (a SimpleImageLoadingListener).
 */
public class AnimateFirstDisplayListener extends MessageDetailActivity.ImageViewLister {
}
