// Stand-in for the image loader's image request builder, under the short name its callers use (no
// served package has it): a request for a bundled resource or for an image at a URL.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resourceId) {
        return new b_2(Uri.parse("res:///" + resourceId));
    }

    /** Builds the request: the image's URI. */
    public Uri a() {
        return uri;
    }
}
