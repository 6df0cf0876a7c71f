// Stand-in for the image loader's entry point (served only as an AAR that Maven puts on no class
// path): newDraweeControllerBuilder() starts a new controller.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
