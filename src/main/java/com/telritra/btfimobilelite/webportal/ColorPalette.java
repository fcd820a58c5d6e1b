/*
 * Fixed colour ints built once at class load with android.graphics.Color.rgb. GREEN and
 * LIGHT_GREEN differ by only one or two units per channel.
 */
package com.telritra.btfimobilelite.webportal;

import android.graphics.Color;

public final class ColorPalette
{
  public static final int BLUE = Color.rgb(24, 127, 196);
  public static final int DARK_BLUE = Color.rgb(0, 64, 152);
  public static final int DARK_GREY = Color.rgb(88, 88, 88);
  public static final int GREEN = Color.rgb(154, 190, 74);
  public static final int LIGHT_GREEN = Color.rgb(155, 192, 74);
  public static final int LIGHT_GREY = Color.rgb(159, 164, 168);
  public static final int LIGHT_ORANGE = Color.rgb(247, 148, 51);
  public static final int ORANGE = Color.rgb(242, 115, 30);
}
