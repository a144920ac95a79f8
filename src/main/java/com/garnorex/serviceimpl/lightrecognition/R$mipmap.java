/*
 * Holds constant int identifiers for mipmap images, used only through static fields.
 */
package com.garnorex.serviceimpl.lightrecognition;

public final class R$mipmap {
  public static final int ic_launcher = 0x7f0e0003;

  public static final int launch_logo_aidot = 0x7f0e0006;

  private R$mipmap() {}
}
