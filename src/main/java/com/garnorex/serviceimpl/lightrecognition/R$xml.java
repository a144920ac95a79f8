/*
 * Holds constant int identifiers for XML resources covering a standalone badge and its gravity and
 * offset variants.
 */
package com.garnorex.serviceimpl.lightrecognition;

public final class R$xml {
  public static final int standalone_badge = 0x7f14000e;

  public static final int standalone_badge_gravity_bottom_end = 0x7f14000f;

  public static final int standalone_badge_gravity_bottom_start = 0x7f140010;

  public static final int standalone_badge_gravity_top_start = 0x7f140011;

  public static final int standalone_badge_offset = 0x7f140012;

  /**
   * The private constructor keeps this constants holder from being instantiated.
   */
  private R$xml() {}
}
