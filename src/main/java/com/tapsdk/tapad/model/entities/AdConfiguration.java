/*
 * Parsed global config holding the vertical and horizontal default image URLs, read from
 * default_images.*_default_image_info.image_url.
 */
package com.tapsdk.tapad.model.entities;

public class AdConfiguration {
    public DefaultImages defaultImages;

    public static class DefaultImages {
        public ImageInfo verticalDefaultImageInfo;
        public ImageInfo horizontalDefaultImageInfo;
    }

    public static class ImageInfo {
        public String imageUrl;
    }
}
