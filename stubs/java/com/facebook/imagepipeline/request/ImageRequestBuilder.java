// Stand-in for the image loader's image request builder (served only as an AAR that Maven puts on no
// class path): a request for a bundled resource or for an image at a URL.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resourceId) {
        return new ImageRequestBuilder(Uri.parse("res:///" + resourceId));
    }

    /** Builds the request: the image's URI. */
    public Uri build() {
        return uri;
    }
}
