// Stand-in for the lcw ImagePicker library's ImageLoader interface (com.lcw.library:imagepicker
// is not served). The app supplies an implementation that loads a file into an ImageView.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
