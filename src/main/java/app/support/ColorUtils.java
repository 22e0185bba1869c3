/*
 * Converts between sRGB-encoded and linear channel values and blends two packed ARGB colors in
 * linear space, decoding with srgbToLinear, combining channels through a_2.a and encoding back
 * with linearToSrgb.
 */
package app.support;

public abstract class ColorUtils {
   /**
    * Standard sRGB encoding curve: a linear segment at or below 0.0031308, otherwise a power of
    * about 1/2.4 scaled by 1.055 minus 0.055.
    */
   public static float linearToSrgb(float linear) {
      return linear <= 0.0031308F?linear * 12.92F:(float)(Math.pow((double)linear, 0.4166666567325592D) * 1.0549999475479126D - 0.054999999701976776D);
   }

   // Color channels are converted to linear light before being combined; alpha is combined as is.
   public static int blendColors(int from, float fraction, int to) {
      // Identical inputs return unchanged, skipping the float conversion and rounding.
      if(from == to) {
         return from;
      } else {
         // Channels are unpacked from ARGB by shifting 24, 16, 8 and 0 bits and scaled to 0..1.
         float alpha = (float)(from >> 24 & 255) / 255.0F;
         float red = (float)(from >> 16 & 255) / 255.0F;
         red = srgbToLinear(red);
         float green = (float)(from >> 8 & 255) / 255.0F;
         green = srgbToLinear(green);
         float blue = (float)(from & 255) / 255.0F;
         blue = srgbToLinear(blue);
         float endRed = (float)(to >> 16 & 255) / 255.0F;
         endRed = srgbToLinear(endRed);
         float endGreen = (float)(to >> 8 & 255) / 255.0F;
         endGreen = srgbToLinear(endGreen);
         float endBlue = (float)(to & 255) / 255.0F;
         endBlue = srgbToLinear(endBlue);
         alpha = co.belrabex.hvqrmodule.objects.a_2.a((float)(to >> 24 & 255) / 255.0F, alpha, fraction, alpha);
         red = co.belrabex.hvqrmodule.objects.a_2.a(endRed, red, fraction, red);
         green = co.belrabex.hvqrmodule.objects.a_2.a(endGreen, green, fraction, green);
         blue = co.belrabex.hvqrmodule.objects.a_2.a(endBlue, blue, fraction, blue);
         // Each color channel is re-encoded to sRGB and scaled back to 0..255 before rounding;
         // alpha is scaled during packing.
         red = linearToSrgb(red);
         red *= 255.0F;
         green = linearToSrgb(green);
         green *= 255.0F;
         blue = linearToSrgb(blue);
         blue *= 255.0F;
         return Math.round(alpha * 255.0F) << 24 | Math.round(red) << 16 | Math.round(green) << 8 | Math.round(blue);
      }
   }

   /**
    * Inverse of linearToSrgb; for example 0.5 gives ((0.5 + 0.055) / 1.055)^2.4, about 0.214.
    */
   public static float srgbToLinear(float srgb) {
      float linear;
      if(srgb <= 0.04045F) {
         linear = srgb / 12.92F;
      } else {
         linear = ((float)Math.pow((double)((srgb + 0.055F) / 1.055F), 2.4000000953674316D));
      }

      return linear;
   }
}
