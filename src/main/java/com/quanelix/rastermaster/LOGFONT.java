package com.quanelix.rastermaster;

/** A logical font request (after the Windows LOGFONT): height and width in device units, escapement in
 *  degrees, a java.awt.font.TextAttribute weight, italic/underline/strike-out flags, and the face name
 *  as a zero-terminated byte string (32 bytes). lfPitchAndFamily carries the family name to fall back to. */
public class LOGFONT
{
	private int lfHeight;
	/**
	 * Width and escapement are floats, unlike lfHeight, so they keep fractions.
	 */
	private float lfWidth;
	private float lfEscapement;
	private int lfOrientation;
	/**
	 * Boxed Float, so unlike the other fields it can be null.
	 */
	private Float lfWeight;
	private int lfItalic;
	private int lfUnderline;
	private int lfStrikeOut;
	private byte lfQuality;
	private String lfPitchAndFamily;
	/**
	 * The getter returns this array itself, so callers write the name straight into it and end it
	 * with a zero byte within 32 bytes.
	 */
	private final byte[] lfFaceName = new byte[32];

	public int getLfHeight() { return lfHeight; }
	public void setLfHeight(int v) { lfHeight = v; }
	public float getLfWidth() { return lfWidth; }
	public void setLfWidth(float v) { lfWidth = v; }
	public float getLfEscapement() { return lfEscapement; }
	public void setLfEscapement(float v) { lfEscapement = v; }
	public int getLfOrientation() { return lfOrientation; }
	public void setLfOrientation(int v) { lfOrientation = v; }
	public Float getLfWeight() { return lfWeight; }
	public void setLfWeight(Float v) { lfWeight = v; }
	public int getLfItalic() { return lfItalic; }
	public void setLfItalic(int v) { lfItalic = v; }
	public int getLfUnderline() { return lfUnderline; }
	public void setLfUnderline(int v) { lfUnderline = v; }
	public int getLfStrikeOut() { return lfStrikeOut; }
	public void setLfStrikeOut(int v) { lfStrikeOut = v; }
	public byte getLfQuality() { return lfQuality; }
	public void setLfQuality(byte v) { lfQuality = v; }
	public String getLfPitchAndFamily() { return lfPitchAndFamily; }
	public void setLfPitchAndFamily(String v) { lfPitchAndFamily = v; }
	public byte[] getLfFaceName() { return lfFaceName; }
}
