// Stand-in for the image loader's controller and its builder, under the short name its callers use
// (no served package has it): it holds the image that a SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c_2 {
    public Uri uri;

    /** Sets the image request. */
    public c_2 a(Uri imageRequest) {
        uri = imageRequest;
        return this;
    }

    /** Tap to retry; this stand-in never retries a failed load. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** The view's old controller, a hint for reuse that this stand-in does not take. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    /** Builds the controller. */
    public c_2 c() {
        return this;
    }
}
