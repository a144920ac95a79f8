/*
 * Holds a constant int identifier for one plurals resource, used only statically.
 */
package com.garnorex.serviceimpl.lightrecognition;

public final class R$plurals {
  public static final int mtrl_badge_content_description = 0x7f0f0000;

  private R$plurals() {}
}
