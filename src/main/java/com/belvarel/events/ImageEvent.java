package com.belvarel.events;

/**
 * An image was uploaded; the server serves it under this URL.
 */
public class ImageEvent {

    public final String imageUrl;

    public ImageEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
