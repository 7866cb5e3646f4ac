/*
 * A mutable RGBA color for Office XML drawing that can be built from hex strings, color names, 0–1
 * floats, java.awt colors or DrawingML color elements. The element constructor also stores the
 * element's children as a transform table keyed by local name. getDisplayColor copies the color
 * and resolves a scheme name through the render info's theme lookup. getTransformedColor then
 * applies tint, shade, satMod, lumMod, lumOff and alpha to that copy, leaving the receiver
 * unchanged. The static HSL helpers convert between java.awt.Color and hue in degrees with
 * saturation and luminance in percent.
 */
package com.quanelix.office.officex.helper;

import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.render.PptxPageRenderInfo;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class Color
  implements Cloneable
{
  private int red;
  private int green;
  private int blue;
  private int alpha;
  private String schemeName;
  /**
   * Keys are child element names without their first two characters, so a:lumMod becomes lumMod.
   * Values are raw attribute strings, or "" when none was found; getTransformedColor skips the
   * empty ones.
   */
  private Hashtable<String, String> colorTransforms = new Hashtable();

  public String getSchemeName()
  {
    return this.schemeName;
  }

  public int getRed()
  {
    return this.red;
  }

  public void setRed(int red)
  {
    this.red = red;
  }

  public int getGreen()
  {
    return this.green;
  }

  public void setGreen(int green)
  {
    this.green = green;
  }

  public int getBlue()
  {
    return this.blue;
  }

  public void setBlue(int blue)
  {
    this.blue = blue;
  }

  public int getAlpha()
  {
    return this.alpha;
  }

  public void setAlpha(int alpha)
  {
    this.alpha = alpha;
  }

  public Hashtable<String, String> getColorTransforms()
  {
    return this.colorTransforms;
  }

  public void setColorTransforms(Hashtable<String, String> transforms)
  {
    // Copies the caller's table, so later edits to it do not reach this color.
    this.colorTransforms = new Hashtable(transforms);
  }

  /**
   * Alpha is 0 here, so a default instance is fully transparent black; copy() relies on this and
   * then overwrites every channel.
   */
  public Color()
  {
    setRed(0);
    setGreen(0);
    setBlue(0);
    setAlpha(0);
  }

  public Color(java.awt.Color color)
  {
    this.red = color.getRed();
    this.green = color.getGreen();
    this.blue = color.getBlue();
    this.alpha = color.getAlpha();
  }

  /**
   * Each string is parsed in base 16 and passed through the range-checked int constructor, so
   * "1FF" (511) becomes 0 and a non-hex string throws NumberFormatException.
   */
  public Color(String redHex, String greenHex, String blueHex)
  {
    Color color = new Color(Integer.parseInt(redHex, 16), Integer.parseInt(greenHex, 16), Integer.parseInt(blueHex, 16));
    setRed(color.getRed());
    setGreen(color.getGreen());
    setBlue(color.getBlue());
    setAlpha(255);
  }

  /**
   * An out-of-range channel becomes 0 rather than being clamped to 255, so 300 and -5 both give 0.
   */
  public Color(int red, int green, int blue)
  {
    if ((red >= 0) && (red <= 255))
      setRed(red);
    else
      setRed(0);
    if ((green >= 0) && (green <= 255))
      setGreen(green);
    else
      setGreen(0);
    if ((blue >= 0) && (blue <= 255))
      setBlue(blue);
    else
      setBlue(0);
    setAlpha(255);
  }

  /**
   * The channels are truncated, not rounded, so 0.5 gives 127 (from 127.5) and 1.0 gives 255.
   */
  public Color(float red, float green, float blue)
  {
    setRed((int)(255.0F * red));
    setGreen((int)(255.0F * green));
    setBlue((int)(255.0F * blue));
    setAlpha(255);
  }

  /**
   * A "#rgb" form is first widened by OfficeHelper.convertToSixLetters. Then characters 1–6 are
   * read as three hex pairs, so anything after the seventh character is ignored. "white" is
   * matched with contains, so "whitesmoke" also gives 255,255,255. Unknown names give black.
   */
  public Color(String name)
  {
    String value = name.toLowerCase();
    if (value.startsWith("#"))
    {
      if (value.length() == 4)
        value = OfficeHelper.convertToSixLetters(value);
      setRGB(Integer.parseInt(value.substring(1, 3), 16), Integer.parseInt(value.substring(3, 5), 16), Integer.parseInt(value.substring(5, 7), 16));
    }
    else if (value.equals("aliceblue"))
    {
      setRGB(240, 248, 255);
    }
    else if (value.equals("aqua"))
    {
      setRGB(0, 255, 255);
    }
    else if (value.equals("black"))
    {
      setRGB(0, 0, 0);
    }
    else if (value.equals("blue"))
    {
      setRGB(0, 0, 255);
    }
    else if (value.equals("fuchsia"))
    {
      setRGB(255, 0, 255);
    }
    else if (value.equals("gray"))
    {
      setRGB(128, 128, 128);
    }
    else if (value.equals("green"))
    {
      setRGB(0, 128, 0);
    }
    else if (value.equals("lime"))
    {
      setRGB(0, 255, 0);
    }
    else if (value.equals("maroon"))
    {
      setRGB(128, 0, 0);
    }
    else if (value.equals("navy"))
    {
      setRGB(0, 0, 128);
    }
    else if (value.equals("olive"))
    {
      setRGB(128, 128, 0);
    }
    else if (value.equals("purple"))
    {
      setRGB(128, 0, 128);
    }
    else if (value.equals("red"))
    {
      setRGB(255, 0, 0);
    }
    else if (value.equals("silver"))
    {
      setRGB(192, 192, 192);
    }
    else if (value.equals("teal"))
    {
      setRGB(0, 128, 128);
    }
    else if (value.contains("white"))
    {
      setRGB(255, 255, 255);
    }
    else if (value.equals("yellow"))
    {
      setRGB(255, 255, 0);
    }
    else
    {
      setRGB(0, 0, 0);
    }
    setAlpha(255);
  }

  public Color(Node node)
  {
    // Set first so every branch is opaque unless an alpha child transform later changes the
    // result.
    setAlpha(255);
    // An unrecognised element, or a recognised one with its attribute missing, keeps the black RGB
    // inherited from the zeroed fields.
    if (node.getNodeName().equals("a:scrgbClr"))
    {
      float r = 0.0F;
      float g = 0.0F;
      float b = 0.0F;
      for (int i = 0; i < node.getAttributes().getLength(); i++)
      {
        Node attribute = node.getAttributes().item(i);
        if (attribute.getNodeName().equals("r"))
          r = parseChannelFraction(attribute.getNodeValue());
        else if (attribute.getNodeName().equals("g"))
          g = parseChannelFraction(attribute.getNodeValue());
        else if (attribute.getNodeName().equals("b"))
          b = parseChannelFraction(attribute.getNodeValue());
      }
      // scrgbClr values are percentages or thousandths of a percent, so "50%" and "50000" map to 0.5 and then to 127.
      Color parsed = new Color(r, g, b);
      this.red = parsed.red;
      this.green = parsed.green;
      this.blue = parsed.blue;
    }
    else if (node.getNodeName().equals("a:srgbClr"))
    {
      if (node.getAttributes().getNamedItem("val") != null)
      {
        // Prefixing "#" routes the six-digit val through the hex branch of the name constructor.
        Color parsed = new Color("#" + node.getAttributes().getNamedItem("val").getNodeValue());
        this.red = parsed.red;
        this.green = parsed.green;
        this.blue = parsed.blue;
      }
    }
    // HSL colors are not converted
    else if (node.getNodeName().equals("a:hslClr"));
    else if (node.getNodeName().equals("a:sysClr"))
    {
      if (node.getAttributes().getNamedItem("lastClr") != null)
      {
        // Only the cached lastClr RGB is read; the system color name itself is not consulted.
        Color parsed = new Color("#" + node.getAttributes().getNamedItem("lastClr").getNodeValue());
        this.red = parsed.red;
        this.green = parsed.green;
        this.blue = parsed.blue;
      }
    }
    else if (node.getNodeName().equals("a:schemeClr"))
    {
      // Only the scheme name is kept here; RGB stays 0 until getDisplayColor looks it up in the
      // theme.
      if (node.getAttributes().getNamedItem("val") != null)
        this.schemeName = node.getAttributes().getNamedItem("val").getNodeValue();
    }
    else if ((node.getNodeName().equals("a:prstClr")) && (node.getAttributes().getNamedItem("val") != null))
    {
      Color parsed = new Color(node.getAttributes().getNamedItem("val").getNodeValue());
      this.red = parsed.red;
      this.green = parsed.green;
      this.blue = parsed.blue;
    }
    // Every child node is recorded, and a repeated element name overwrites the earlier entry for
    // that key.
    int childCount = node.getChildNodes().getLength();
    for (int j = 0; j < childCount; j++)
    {
      Node child = node.getChildNodes().item(j);
      String val = OfficeHelper.getVal(child);
      this.colorTransforms.put(child.getNodeName().substring(2), val == null ? "" : val);
    }
  }

  /**
   * The theme color supplies RGBA only, and the receiver's own transforms stay on the copy and are
   * applied afterwards. Clearing schemeName marks the copy as resolved.
   */
  public Color getDisplayColor(PptxPageRenderInfo info, PptxSlide slide)
  {
    Color color = copy();
    if (this.schemeName != null)
    {
      Color themeColor = info.getThemeColor(this);
      color.red = themeColor.red;
      color.green = themeColor.green;
      color.blue = themeColor.blue;
      color.alpha = themeColor.alpha;
      color.schemeName = null;
    }
    color = color.getTransformedColor();
    return color;
  }

  /**
   * A positive tint moves each channel toward 255 by that fraction: 100 with 0.5 gives 100 + 155 ×
   * 0.5 = 177. A negative tint darkens it: 100 with -0.25 gives 75. Zero leaves the color
   * unchanged.
   */
  public void applyTintXlsx(float tint)
  {
    if (tint > 0.0F)
    {
      this.red = (int)(this.red + (255 - this.red) * tint);
      this.green = (int)(this.green + (255 - this.green) * tint);
      this.blue = (int)(this.blue + (255 - this.blue) * tint);
    }
    else if (tint < 0.0F)
    {
      this.red = (int)(this.red + tint * this.red);
      this.green = (int)(this.green + tint * this.green);
      this.blue = (int)(this.blue + tint * this.blue);
    }
  }

  /**
   * A positive tint keeps that fraction of the channel and fills the rest with white: 100 with 0.4
   * gives 40 + 153 = 193. A negative value is a shade that scales the channel by its magnitude:
   * -0.6 turns 100 into 60.
   */
  public void applyTint(float tint)
  {
    if (tint > 0.0F)
    {
      this.red = (int)(this.red * tint + 255.0F * (1.0F - tint));
      this.green = (int)(this.green * tint + 255.0F * (1.0F - tint));
      this.blue = (int)(this.blue * tint + 255.0F * (1.0F - tint));
    }
    else if (tint < 0.0F)
    {
      float shade = tint * -1.0F;
      this.red = (int)(this.red * shade);
      this.green = (int)(this.green * shade);
      this.blue = (int)(this.blue * shade);
    }
  }

  /**
   * This works in HSB (brightness), not HSL. Saturation is scaled and capped at 1, while hue,
   * brightness and alpha are kept.
   */
  public void applySaturation(float saturation)
  {
    int r = getJavaColor().getRed();
    int g = getJavaColor().getGreen();
    int b = getJavaColor().getBlue();
    float[] hsb = java.awt.Color.RGBtoHSB(r, g, b, null);
    java.awt.Color adjusted = java.awt.Color.getHSBColor(hsb[0], Math.min(hsb[1] * saturation, 1.0F), hsb[2]);
    this.red = adjusted.getRed();
    this.green = adjusted.getGreen();
    this.blue = adjusted.getBlue();
  }

  /**
   * HSL lightness is multiplied and capped at 100%: lightness 60 with factor 0.75 gives 45. A
   * negative result makes HSLtoRGB throw IllegalArgumentException.
   */
  public void applyLuminance(float factor)
  {
    java.awt.Color color = getJavaColor();
    float[] hsl = getHSL(color);
    float luminance = hsl[2] / 100.0F * factor;
    color = HSLtoRGB(hsl[0], hsl[1], Math.min(luminance, 1.0F) * 100.0F, getAlpha() / 255.0F);
    this.red = color.getRed();
    this.green = color.getGreen();
    this.blue = color.getBlue();
  }

  /**
   * Adds the offset to lightness as a 0–1 fraction, so 0.2 raises 45% to 65%, capped at 100%.
   */
  public void applyLuminanceOffset(float offset)
  {
    java.awt.Color color = getJavaColor();
    float[] hsl = getHSL(color);
    float luminance = hsl[2] / 100.0F + offset;
    color = HSLtoRGB(hsl[0], hsl[1], Math.min(luminance, 1.0F) * 100.0F, getAlpha() / 255.0F);
    this.red = color.getRed();
    this.green = color.getGreen();
    this.blue = color.getBlue();
  }

  /**
   * For pure red (1,0,0) the max is r, so hue = (360 + 0) % 360 = 0 and luminance = 0.5.
   * Saturation = 1 / 1, so the result is {0, 100, 50}.
   */
  public static float[] getHSL(java.awt.Color color)
  {
    float[] components = color.getRGBColorComponents(null);
    float r = components[0];
    float g = components[1];
    float b = components[2];
    float min = Math.min(r, Math.min(g, b));
    float max = Math.max(r, Math.max(g, b));
    float hue = 0.0F;
    if (max == min)
      hue = 0.0F;
    else if (max == r)
      hue = (360.0F + (g - b) * 60.0F / (max - min)) % 360.0F;
    else if (max == g)
      hue = 120.0F + 60.0F * (b - r) / (max - min);
    else if (max == b)
      hue = 240.0F + 60.0F * (r - g) / (max - min);
    float luminance = (max + min) / 2.0F;
    float saturation = 0.0F;
    if (max == min)
      saturation = 0.0F;
    else if (luminance <= 0.5F)
      saturation = (max - min) / (max + min);
    else
      saturation = (max - min) / (2.0F - max - min);
    float[] hsl = { hue, saturation * 100.0F, luminance * 100.0F };
    return hsl;
  }

  /**
   * Hue is taken modulo 360 and saturation and luminance are percentages. Out-of-range saturation,
   * luminance or alpha throws. For {0, 100, 50}: q = 0.5 + 1 − 0.5 = 1 and p = 0, and hueChannel
   * gives r = 1, g = 0 and b = 0.
   */
  public static java.awt.Color HSLtoRGB(float hue, float saturation, float luminance, float alpha)
  {
    if ((saturation < 0.0F) || (saturation > 100.0F))
      throw new IllegalArgumentException("Color parameter outside of expected range - Saturation");
    if ((luminance < 0.0F) || (luminance > 100.0F))
      throw new IllegalArgumentException("Color parameter outside of expected range - Luminance");
    if ((alpha < 0.0F) || (alpha > 1.0F))
      throw new IllegalArgumentException("Color parameter outside of expected range - Alpha");
    hue %= 360.0F;
    float h = hue / 360.0F;
    float s = saturation / 100.0F;
    float l = luminance / 100.0F;
    float p = 0.0F;
    float q = 0.0F;
    if (l < 0.5D)
      q = l * (1.0F + s);
    else
      q = l + s - s * l;
    p = 2.0F * l - q;
    float r = Math.max(0.0F, hueChannel(p, q, h + 0.33333334F));
    float g = Math.max(0.0F, hueChannel(p, q, h));
    float b = Math.max(0.0F, hueChannel(p, q, h - 0.33333334F));
    r = Math.min(r, 1.0F);
    g = Math.min(g, 1.0F);
    b = Math.min(b, 1.0F);
    return new java.awt.Color(r, g, b, alpha);
  }

  /**
   * t is wrapped into 0–1 once, then read as a piecewise ramp: rising from p to q for t below 1/6,
   * flat at q below 1/2, falling back toward p below 2/3, and p otherwise.
   */
  private static float hueChannel(float p, float q, float t)
  {
    if (t < 0.0F)
      t += 1.0F;
    if (t > 1.0F)
      t -= 1.0F;
    if (6.0F * t < 1.0F)
      return p + (q - p) * 6.0F * t;
    if (2.0F * t < 1.0F)
      return q;
    if (3.0F * t < 2.0F)
      return p + (q - p) * 6.0F * (0.6666667F - t);
    return p;
  }

  public Color getTransformedColor()
  {
    Color color = copy();
    // Transforms run in the Hashtable's key iteration order, which is not tied to the order of the
    // elements in the document.
    for (String key : this.colorTransforms.keySet())
      if (this.colorTransforms.get(key).length() > 0)
      {
        float value = parseTransformValue(this.colorTransforms.get(key));
        if (key.equals("tint"))
          color.applyTint(value);
        else if (key.equals("shade"))
          color.applyTint(-value);
        else if (key.equals("satMod"))
          color.applySaturation(value);
        else if (key.equals("lumMod"))
          color.applyLuminance(value);
        else if (key.equals("lumOff"))
          color.applyLuminanceOffset(value);
        else if (key.equals("alpha"))
          color.alpha = (int)(value * 255.0F);
      }
    return color;
  }

  /**
   * "75%" and "75000" both give 0.75. Integer.parseInt makes a decimal such as "7.5%" throw
   * NumberFormatException.
   */
  private float parseTransformValue(String value)
  {
    if (value.endsWith("%"))
      return Integer.parseInt(value.substring(0, value.length() - 1)) / 100.0F;
    return Integer.parseInt(value) / 100000.0F;
  }

  /**
   * Same scale as parseTransformValue, but Float.parseFloat also accepts decimal values.
   */
  private static float parseChannelFraction(String value)
  {
    if (value.endsWith("%"))
      return Float.parseFloat(value.substring(0, value.length() - 1)) / 100.0F;
    return Float.parseFloat(value) / 100000.0F;
  }

  /**
   * True when the channel sum reaches half of 765, so (128,128,127) = 383 counts as light. Alpha
   * is ignored.
   */
  public boolean checkOneBitScale()
  {
    return this.red + this.green + this.blue >= 382.5F;
  }

  public java.awt.Color getJavaColor()
  {
    // The float constructor of java.awt.Color throws IllegalArgumentException for any channel
    // outside 0–255 after scaling.
    return new java.awt.Color(getRed() / 255.0F, getGreen() / 255.0F, getBlue() / 255.0F, getAlpha() / 255.0F);
  }

  /**
   * Because the name is capitalised, this does not override Object.clone; it only delegates to
   * copy().
   */
  public Object Clone()
  {
    return copy();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Only RGB is compared, so colors that differ in alpha, scheme name or transforms are still
    // equal.
    if (!(obj instanceof Color))
      return false;
    Color other = (Color)obj;
    if (other.green != this.green)
      return false;
    if (other.red != this.red)
      return false;
    if (other.blue != this.blue)
      return false;
    return true;
  }

  public Color copy()
  {
    Color color = new Color();
    color.setRed(this.red);
    color.setGreen(this.green);
    color.setBlue(this.blue);
    color.setAlpha(this.alpha);
    if (this.schemeName != null)
      color.schemeName = this.schemeName;
    // A new table, so transforms applied to the copy never reach this instance's map.
    color.colorTransforms = new Hashtable(this.colorTransforms);
    return color;
  }

  /**
   * Unlike the int constructor, there is no range check here, and alpha is left as it was.
   */
  public void setRGB(int red, int green, int blue)
  {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }
}
