/*
 * Holds one compile-time constant naming the launch logo mipmap resource.
 */
package com.garnorex.night;

public final class R$mipmap {
    public static final int launch_logo_aidot = 2131623942;

    private R$mipmap() {
    }
}
