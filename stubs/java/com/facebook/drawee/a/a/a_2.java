// Stand-in for the image loader's entry point, under the short name its callers use (no served
// package has it): a.b() starts a new controller.
package com.facebook.drawee.a.a;

public final class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}
