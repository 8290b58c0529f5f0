package com.dorvenex.mobile.utils.AsyncURLImage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loading images with third party library.
 * 
 */
public class AsyncImageUtils {
    
    /**
     * Prepended to any url that does not start with HTTP_PREFIX, so the loader reads it as a local
     * file.
     */
    public static final String FILE_PREFIX = "file://";
    /**
     * Matches both http and https urls, since only the start of the string is compared.
     */
    public static final String HTTP_PREFIX = "http";
    
    /**
     * Loads with no fail image (-1) and no listener, so a white placeholder shows while loading.
     */
    public static void loadUriIntoImageContainer(ImageView petImage, String url) {
        loadUriIntoImageContainer(petImage, url, -1, null);
    }
    
    public static void loadUriIntoImageContainer(ImageView petImage, String url, int imageOnFail) {
        loadUriIntoImageContainer(petImage, url, imageOnFail, null);
    }
    
    /**
     * The scale type and tag are set only after a successful load, so the view keeps its current
     * scale type while loading and after a failure.
     */
    public static void loadUriIntoImageContainerAndScale(final ImageView petImage, String url, int imageOnFail,
            final ImageView.ScaleType scaleType, final String tag) {
        
        loadUriIntoImageContainer(petImage, url, imageOnFail, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                petImage.setScaleType(scaleType);
                petImage.setTag(tag);
            }
        });
    }
    
    public static void loadUriIntoImageContainer(ImageView petImage, String url, int imageOnFail,
            SimpleImageLoadingListener imageLoadingListener) {
        // Nothing to load without a url.
        if (url != null) {
            // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
            // ARGB_8888. considerExifParams makes the loader follow the EXIF orientation.
            DisplayImageOptions.Builder builderDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(new ColorDrawable(Color.WHITE)).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
            // Add showImageOnFail if specified
            if (imageOnFail != -1) {
                // The fail drawable also replaces the white placeholder during loading, since a
                // later showImageOnLoading call overrides the earlier one.
                builderDisplayOptions.showImageOnLoading(imageOnFail).showImageOnFail(imageOnFail);
            }
            DisplayImageOptions displayImageOptions = builderDisplayOptions.build();
            
            String uriToUse = formatUrlForImageLoader(url);
            if (imageLoadingListener != null) {
                ImageLoader.getInstance().displayImage(uriToUse, petImage, displayImageOptions, imageLoadingListener);
            } else {
                ImageLoader.getInstance().displayImage(uriToUse, petImage, displayImageOptions);
            }
        }
    }
    
    private static String formatUrlForImageLoader(String url) {
        if (url.startsWith(HTTP_PREFIX)) {
            return url;
        } else {
            return FILE_PREFIX + url;
        }
    }
}
