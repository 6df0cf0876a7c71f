// Stand-in for the image loader's controller builder (served only as an AAR that Maven puts on no
// class path). It also stands for the controller it builds: it holds the image that a SimpleDraweeView
// shows.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

public final class PipelineDraweeControllerBuilder {
    public Uri uri;

    public PipelineDraweeControllerBuilder setImageRequest(Uri imageRequest) {
        uri = imageRequest;
        return this;
    }

    /** This stand-in never retries a failed load. */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
        return this;
    }

    /** The view's old controller, a hint for reuse that this stand-in does not take. */
    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeControllerBuilder oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder build() {
        return this;
    }
}
