/*
 * Models an RGBA color with an optional theme-scheme name and a table of named color transforms. A
 * color can be built from an AWT color, hex or color-name strings, float or int channels, a DOM
 * node, or a SnowReader positioned on a color element. In each XML path the element kind picks how
 * red, green and blue are filled, and child elements become transform entries. getDisplayColor
 * swaps in the theme color through pageRenderInfo when a scheme name is set, then runs the stored
 * transforms on a copy. The tint, saturation and luminance helpers change this instance in place,
 * so callers work on a copy to keep the source intact.
 */
package com.quanelix.office.officex.helper;

import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.render.PptxPageRenderInfo;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class Color implements Cloneable
{
	public String getSchemeName( )
	{
		return schemeName;
	}
	/**
	 * Channels are meant to hold 0 to 255, but the setters store any int without a range check.
	 */
	private int red;
	public int getRed( )
	{
		return red;
	}
	public void setRed( int value )
	{
		red = value;
	}

	private int green;
	public int getGreen( )
	{
		return green;
	}
	public void setGreen( int value )
	{
		green = value;
	}

	private int blue;
	public int getBlue( )
	{
		return blue;
	}
	public void setBlue( int value )
	{
		blue = value;
	}

	private int alpha;
	public int getAlpha( )
	{
		return alpha;
	}
	public void setAlpha( int value )
	{
		alpha = value;
	}

	/**
	 * When non-null, the color refers to a theme entry, and red, green and blue are placeholders
	 * until getDisplayColor replaces them.
	 */
	private String schemeName;
	
	/**
	 * Keys are transform names without a namespace prefix, such as lumMod. Values are the raw
	 * attribute text, or an empty string when the element had no val.
	 */
	private Hashtable<String, String> colorTransforms = new Hashtable<String, String>( );
	public Hashtable<String, String> getColorTransforms( )
	{
		return colorTransforms;
	}
	public void setColorTransforms( Hashtable<String, String> value )
	{
		// The table is copied, so later edits to the caller's table do not reach this color.
		colorTransforms = new Hashtable<String, String>( value );
	}

	/**
	 * Gives fully transparent black (alpha 0), while the string, int and float constructors set
	 * alpha to 255.
	 */
	public Color( )
	{
		setRed( 0 );
		setGreen( 0 );
		setBlue( 0 );
		setAlpha( 0 );
	}

	public Color( java.awt.Color jcolor )
	{
		red = jcolor.getRed( );
		green = jcolor.getGreen( );
		blue = jcolor.getBlue( );
		alpha = jcolor.getAlpha( );
	}

	public Color( String r, String g, String b )
	{
		// Each string is read as hex; a value above 255, such as "1FF" giving 511, becomes 0
		// through the int constructor, and non-hex text throws NumberFormatException.
		Color color = new Color( Integer.parseInt( r, 16 ), Integer.parseInt( g, 16 ), Integer.parseInt( b, 16 ) );
		setRed( color.getRed( ) );
		setGreen( color.getGreen( ) );
		setBlue( color.getBlue( ) );
		setAlpha( 255 );
	}

	public Color( int r, int g, int b )
	{
		// Out-of-range channels are replaced with 0 rather than clamped, so 300 gives 0, not 255.
		if ( r >= 0 && r <= 255 )
			setRed( r );
		else
			setRed( 0 );

		if ( g >= 0 && g <= 255 )
			setGreen( g );
		else
			setGreen( 0 );

		if ( b >= 0 && b <= 255 )
			setBlue( b );
		else
			setBlue( 0 );
		setAlpha(255);
	}

	
	public Color( float r, float g, float b )
	{
		// Fractions are scaled by 255 and truncated, so 0.5 gives 127. No clamping is done here,
		// so 1.2 gives 306.
		setRed( (int) ( r * 255 ) );
		setGreen( (int) ( g * 255 ) );
		setBlue( (int) ( b * 255 ) );
		setAlpha(255);
	}
	
	public Color( String color )
	{
		// Matching is case-insensitive. Text such as "red [x]" containing both a space and a
		// bracket is cut at the first space, leaving "red".
		String newColor = color.toLowerCase( );
		if ( newColor.contains( " " ) && newColor.contains( "[" ) )
		{
			newColor = newColor.substring( 0, newColor.indexOf( " " ) );
		}
		if ( newColor.startsWith( "#" ) )
		{
			if ( newColor.length( ) == 4 )
			{
				// A short form like "#abc" is passed to OfficeHelper.convertToSixLetters before
				// the digits are read.
				newColor = OfficeHelper.convertToSixLetters( newColor );
			}
			// Reads characters 1 to 6 as three hex pairs and ignores anything after them. A string
			// shorter than seven characters, such as "#abcd", throws
			// StringIndexOutOfBoundsException.
			setRGB( Integer.parseInt( newColor.substring( 1, 3 ), 16 ), Integer.parseInt( newColor.substring( 3, 5 ), 16 ), Integer.parseInt( newColor.substring( 5, 7 ), 16 ) );
		}
		else if ( newColor.equals( "aliceblue" ) )
		{
			setRGB( 240, 248, 255 );
		}
		else if ( newColor.equals( "aqua" ) )
		{
			setRGB( 0, 255, 255 );
		}
		else if ( newColor.equals( "black" ) )
		{
			setRGB( 0, 0, 0 );
		}
		else if ( newColor.equals( "blue" ) )
		{
			setRGB( 0, 0, 255 );
		}
		else if ( newColor.equals( "fuchsia" ) )
		{
			setRGB( 255, 0, 255 );
		}
		else if ( newColor.equals( "gray" ) )
		{
			setRGB( 128, 128, 128 );
		}
		else if ( newColor.equals( "green" ) )
		{
			setRGB( 0, 128, 0 );
		}
		else if ( newColor.equals( "lime" ) )
		{
			setRGB( 0, 255, 0 );
		}
		else if ( newColor.equals( "maroon" ) )
		{
			setRGB( 128, 0, 0 );
		}
		else if ( newColor.equals( "navy" ) )
		{
			setRGB( 0, 0, 128 );
		}
		else if ( newColor.equals( "olive" ) )
		{
			setRGB( 128, 128, 0 );
		}
		else if ( newColor.equals( "purple" ) )
		{
			setRGB( 128, 0, 128 );
		}
		else if ( newColor.equals( "red" ) )
		{
			setRGB( 255, 0, 0 );
		}
		else if ( newColor.equals( "silver" ) )
		{
			setRGB( 192, 192, 192 );
		}
		else if ( newColor.equals( "teal" ) )
		{
			setRGB( 0, 128, 128 );
		}
		else if ( newColor.contains( "white" ) || newColor.equals( "window" ) )
		{
			// Matched by substring, so any name containing "white", such as "ghostwhite", gives
			// white.
			setRGB( 255, 255, 255 );
		}
		else if ( newColor.equals( "yellow" ) )
		{
			setRGB( 255, 255, 0 );
		}
		else if ( newColor.equals( "cyan" ) )
		{
			setRGB( 0, 255, 255 );
		}
		else
		{
			// Unrecognized names fall back to black, with alpha still set to 255 below.
			setRGB( 0, 0, 0 );
		}
		setAlpha( 255 );
	}
	
	/**
	 * Dispatches on the prefixed element name. For hslClr and schemeClr the channels stay 0, and
	 * schemeClr only records the scheme name for later theme lookup.
	 */
	public Color( Node item )
	{
		setAlpha( 255 );

		if ( item.getNodeName( ).equals( "a:scrgbClr" ) )
		{
			float r = 0, g = 0, b = 0;
			for ( int i = 0; i < item.getAttributes( ).getLength( ); i++ )
			{
				Node attr = item.getAttributes( ).item( i );

				if ( attr.getNodeName( ).equals( "r" ) )
					r = parseScrgbChannel( attr.getNodeValue( ) );
				else if ( attr.getNodeName( ).equals( "g" ) )
					g = parseScrgbChannel( attr.getNodeValue( ) );
				else if ( attr.getNodeName( ).equals( "b" ) )
					b = parseScrgbChannel( attr.getNodeValue( ) );

			}

			// r, g and b are already fractions of full intensity.
			Color that = new Color( r, g, b );
			this.red = that.red;
			this.green = that.green;
			this.blue = that.blue;
		}
		else if ( item.getNodeName( ).equals( "a:srgbClr" ) )
		{
			if ( item.getAttributes( ).getNamedItem( "val" ) != null )
			{
				// val holds bare hex, so "FF0000" becomes "#ff0000", which gives 255, 0, 0.
				Color that = new Color( "#" + item.getAttributes( ).getNamedItem( "val" ).getNodeValue( ) );
				this.red = that.red;
				this.green = that.green;
				this.blue = that.blue;
			}
		}
		else if ( item.getNodeName( ).equals( "a:hslClr" ) )
		{
		}
		else if ( item.getNodeName( ).equals( "a:sysClr" ) )
		{
			if ( item.getAttributes( ).getNamedItem( "lastClr" ) != null )
			{
				// Uses lastClr, the stored RGB value of the system color.
				Color that = new Color( "#" + item.getAttributes( ).getNamedItem( "lastClr" ).getNodeValue( ) );
				this.red = that.red;
				this.green = that.green;
				this.blue = that.blue;
			}
		}
		else if ( item.getNodeName( ).equals( "a:schemeClr" ) )
		{
			if ( item.getAttributes( ).getNamedItem( "val" ) != null )
			{
				schemeName = item.getAttributes( ).getNamedItem( "val" ).getNodeValue( );
			}
		}
		else if ( item.getNodeName( ).equals( "a:prstClr" ) )
		{
			if ( item.getAttributes( ).getNamedItem( "val" ) != null )
			{
				// val is matched against the name table in the string constructor, so unknown
				// preset names give black.
				Color that = new Color( item.getAttributes( ).getNamedItem( "val" ).getNodeValue( ) );
				this.red = that.red;
				this.green = that.green;
				this.blue = that.blue;
			}
		}

		int count = item.getChildNodes( ).getLength( );
		for ( int i = 0; i < count; i++ )
		{
			Node colorTransform = item.getChildNodes( ).item( i );
			String value = OfficeHelper.getVal( colorTransform );
			// Strips a two-character prefix, so a child named "a:lumMod" is stored under "lumMod".
			// A null value from getVal is stored as an empty string, which applyTransforms skips.
			String key = colorTransform.getNodeName( ).substring( 2 );
			this.colorTransforms.put( key, ( value == null ) ? "" : value );
		}
	}
	
	public Color( SnowReader reader, String elementLocalName )
	{
		setAlpha( 255 );

		// The same dispatch as the Node constructor, keyed on the local name without a prefix.
		switch ( elementLocalName )
		{
			case "scrgbClr":
			{
				// Zeroing first makes a missing r, g or b attribute count as 0. The fields briefly
				// hold whole percents until they are scaled at the Color(float) call.
				red = 0;
				green = 0;
				blue = 0;

				reader.forEachAttribute( ( attrName, attrValue ) ->
				{
					switch ( attrName )
					{
						case "r":
							// Strips "%" and parses a whole number, so "50%" and "50" both become
							// 50, then 0.5, then 127. A fractional value throws
							// NumberFormatException.
							red = Integer.parseInt( attrValue.replace( "%", "" ) );
							break;
						case "g":
							green = Integer.parseInt( attrValue.replace( "%", "" ) );
							break;
						case "b":
							blue = Integer.parseInt( attrValue.replace( "%", "" ) );
							break;
					}
				} );

				Color that = new Color( (float)red / 100f, (float)green / 100f, (float)blue / 100f );
				this.red = that.red;
				this.green = that.green;
				this.blue = that.blue;
			}
				break;
			case "srgbClr":
				reader.forEachAttribute( ( attrName, attrValue ) ->
				{
					if ( attrName.equals( "val" ) )
					{
						Color that = new Color( "#" + attrValue );
						this.red = that.red;
						this.green = that.green;
						this.blue = that.blue;
					}
				} );
				break;
			case "hslClr":
				break;
			case "sysClr":
				reader.forEachAttribute( ( attrName, attrValue ) ->
				{
					if ( attrName.equals( "lastClr" ) )
					{
						Color that = new Color( "#" + attrValue );
						this.red = that.red;
						this.green = that.green;
						this.blue = that.blue;
					}
				} );
				break;
			case "schemeClr":
				reader.forEachAttribute( ( attrName, attrValue ) ->
				{
					if ( attrName.equals( "val" ) )
						this.schemeName = attrValue;
				} );
				break;
			case "prstClr":
				reader.forEachAttribute( ( attrName, attrValue ) ->
				{
					if ( attrName.equals( "val" ) )
					{
						Color that = new Color( attrValue );
						this.red = that.red;
						this.green = that.green;
						this.blue = that.blue;
					}
				} );
				break;
		}

		// Each child's val is stored under its local name. A child without val still gets an
		// empty-string entry, so the key is present but ignored by applyTransforms.
		reader.forEachChildElement( ( childLocalName ) ->
		{
			reader.forEachAttribute( ( attrName, attrValue ) ->
			{

				if ( attrName.equals( "val" ) )
				{
					this.colorTransforms.put( childLocalName, attrValue );
				}
			} );
			
			if (!this.colorTransforms.containsKey( childLocalName ))
			{
				this.colorTransforms.put( childLocalName, "" );
			}
		} );
		
	}
	

	public Color getDisplayColor( PptxPageRenderInfo pageRenderInfo, PptxSlide slide )
	{
		// Works on a copy, so this color keeps its scheme name and placeholder channels.
		Color output = this.copy( );

		if (this.schemeName != null)
		{
			Color sColor = pageRenderInfo.getThemeColor(this);
			output.red = sColor.red;
			output.green = sColor.green;
			output.blue = sColor.blue;
			output.alpha = sColor.alpha;
			// Clearing the scheme name marks the output as already resolved to concrete RGB.
			output.schemeName = null;
		}
		
		return output.getTransformedColor(); 
	}
	
	/**
	 * A positive tint moves each channel toward 255 by that fraction: red 100 with tint 0.5 gives
	 * 100 + 155 × 0.5 = 177. A negative tint scales toward 0: 100 with -0.25 gives 75. A tint of
	 * zero changes nothing.
	 */
	public void applyTintXlsx( float tint )
	{
		if (tint > 0)
		{
			this.red = (int)(this.red + (255-this.red) * tint);
			this.green = (int)(this.green + (255-this.green) * tint);
			this.blue = (int)(this.blue + (255-this.blue) * tint);
		}
		else if (tint < 0)
		{
			this.red = (int)(this.red + this.red * tint);
			this.green = (int)(this.green + this.green * tint);
			this.blue = (int)(this.blue + this.blue * tint);
			
		}
	}

	/**
	 * A positive tint keeps that fraction of the color and fills the rest with white: 100 with 0.4
	 * gives 40 + 153 = 193. A negative value comes from shade and multiplies by its magnitude: 100
	 * with a shade of 0.75 gives 75.
	 */
	public void applyTint( float tint )
	{
		if (tint > 0)
		{
			this.red = (int)((float)this.red * tint + 255*(1-tint));
			this.green = (int)((float)this.green * tint + 255*(1-tint));
			this.blue = (int)((float)this.blue * tint + 255*(1-tint));
		}
		else if (tint < 0)
		{
			tint = -1 * tint;
			this.red = (int)((float)this.red * tint);
			this.green = (int)((float)this.green * tint);
			this.blue = (int)((float)this.blue * tint);
		}
	}

	/**
	 * Goes through AWT HSB, multiplying saturation by sat and capping it at 1, while hue and
	 * brightness stay the same. Alpha is left untouched.
	 */
	public void applySaturation( float sat )
	{
		java.awt.Color jc = this.getJavaColor( );
		float[] hsb = java.awt.Color.RGBtoHSB( jc.getRed( ), jc.getGreen( ), jc.getBlue( ), null );

		java.awt.Color newColor = java.awt.Color.getHSBColor( hsb[0], Math.min( hsb[1] * sat, 1f ), hsb[2] );
		this.red = newColor.getRed( );
		this.green = newColor.getGreen( );
		this.blue = newColor.getBlue( );
	}

	public void applyLuminance( float lum )
	{
		java.awt.Color jc = this.getJavaColor( );
		
		float[] hslValues = Color.getHSL( jc );
		// getHSL returns lightness in percent, so it is divided to a fraction and then scaled: L
		// 80 with lumMod 0.75 gives 0.6, which is passed on as 60.
		hslValues[2] = hslValues[2] / 100 * lum;
		
		java.awt.Color newColor = Color.HSLtoRGB(hslValues[0], hslValues[1], Math.min( 1f , hslValues[2]) * 100, (float)this.getAlpha( ) / 255f );
		this.red = newColor.getRed( );
		this.green = newColor.getGreen( );
		this.blue = newColor.getBlue( );
		
	}
	
	public void applyLuminanceOffset( float offset )
	{
		java.awt.Color jc = this.getJavaColor( );
		
		float[] hslValues = Color.getHSL( jc );
		// The offset is added to the lightness fraction: 0.4 plus 0.2 gives 0.6. A result below 0,
		// such as 0.1 minus 0.2, is passed as -10 and makes HSLtoRGB throw
		// IllegalArgumentException.
		hslValues[2] = hslValues[2] / 100 + offset;
		
		java.awt.Color newColor = Color.HSLtoRGB(hslValues[0], hslValues[1], Math.min( 1f , hslValues[2]) * 100, (float)this.getAlpha( ) / 255f );
		this.red = newColor.getRed( );
		this.green = newColor.getGreen( );
		this.blue = newColor.getBlue( );
		
	}




	/**
	 * Returns hue in degrees and saturation and lightness in percent. Pure red (1, 0, 0) gives max
	 * 1, min 0, so L is 0.5, H is 0 and S is 1, returned as {0, 100, 50}.
	 */
	public static float[] getHSL(java.awt.Color c)
	{
		float[] comps = c.getRGBColorComponents(null);

		float red = comps[0];
		float green = comps[1];
		float blue = comps[2];
		
		float min = Math.min( red, Math.min( green, blue ) );    //Min. value of RGB
		float max = Math.max( red, Math.max( green, blue ) );    //Max. value of RGB
		float delta = max - min;             //Delta RGB value 

		float L = ( max + min ) / 2f;
		float H = 0f;
		float S = 0f;
		if ( max == min )
		{
			H = 0;
		}
		else 
		{
			if ( max == red )
			{
				// Adding 360 before the modulo keeps hue non-negative when blue exceeds green.
				H = ( 60 * ( green - blue ) / delta + 360 ) % 360;
			}
			else if ( max == green )
			{
				H = 60 * ( blue - red ) / delta + 120;
			}
			else if ( max == blue )
			{
				H = 60 * ( red - green ) / delta + 240;
			}
		}
		
		float del_R = 0;
		if ( max == min )
		{
			S = 0f;
		}
		else
		{
			if ( L <= 0.5f )
			{
				S = ( max - min ) / ( max + min );
			}
			else
			{
				S = ( max - min ) / ( 2f - max - min );
			}
		}

		// Convert to percentage
		S = S * 100f;
		L = L * 100f;
		return new float[] { H, S, L };
	}


	/**
	 * Expects hue in degrees, saturation and lightness from 0 to 100, and alpha from 0 to 1.
	 * Example: hue 0, saturation 100, lightness 50 gives v2 = 1 and v1 = 0, so the channels come
	 * out as 1, 0, 0, which is red.
	 */
	public static java.awt.Color HSLtoRGB( float hu, float sa, float l, float al )
	{
		float r = 0f;
		float g = 0f;
		float b = 0f;

		if ( sa < 0.0f || sa > 100.0f )
		{
			throw new IllegalArgumentException( "Color parameter outside of expected range - Saturation" );
		}
		if ( l < 0.0f || l > 100.0f )
		{
			throw new IllegalArgumentException( "Color parameter outside of expected range - Luminance" );
		}
		if ( al < 0.0f || al > 1.0f )
		{
			throw new IllegalArgumentException( "Color parameter outside of expected range - Alpha" );
		}
		//Formula needs input h between 0 and 1.
		float h = (float)( hu % 360.0 ) / 360.0f;	
		sa /= 100.0f;
		l /= 100.0f;

		float v1, v2;
		float hue = ( h ) ;
		float var_R = 0f, var_G = 0f, var_B = 0f;

		v2 = ( l < 0.5 ) ? ( l * ( 1 + sa ) ) : ( ( l + sa ) - ( sa * l ) );
		v1 = 2 * l - v2;

		var_R = Math.max( 0 , hueToRgb( v1, v2, hue + ( 1.0f / 3.0f ) ) );
		var_G = Math.max( 0 , hueToRgb( v1, v2, hue ) );
		var_B = Math.max( 0 , hueToRgb( v1, v2, hue - ( 1.0f / 3.0f ) ) );
		// Clamping to [0, 1] keeps rounding error from reaching the AWT float constructor, which
		// rejects values outside that range.
		r = Math.min( var_R , 1 );
		g = Math.min( var_G , 1 );
		b = Math.min( var_B , 1 );

		
		return new java.awt.Color( r, g, b, al );
	}

	/**
	 * Wraps vH once into [0, 1], then picks one of four pieces: a rising ramp below 1/6, a plateau
	 * at v2 below 1/2, a falling ramp below 2/3, and v1 otherwise.
	 */
	private static float hueToRgb( float v1, float v2, float vH )
	{
		if ( vH < 0.0f )
			vH += 1;

		if ( vH > 1.0f )
			vH -= 1;

		if ( 6.0f * vH < 1.0f )
			return v1 + ( v2 - v1 ) * 6.0f * vH;

		if ( 2.0f * vH < 1.0f )
			return v2;

		if ( 3.0f * vH < 2.0f )
			return v1 + ( v2 - v1 ) * 6.0f * ( ( 2.0f / 3.0f ) - vH );

		return v1;
	}


	public Color getTransformedColor(  )
	{
		return applyTransforms( this.colorTransforms );
	}

	/**
	 * Runs on a copy, so this color is unchanged. The Hashtable's key order is unspecified, so
	 * transforms are not applied in document order. Keys with empty values and unknown keys are
	 * skipped.
	 */
	public Color applyTransforms( Hashtable<String, String> xtraColorTransforms )
	{
		Color sColor = this.copy( );
		for ( String key : xtraColorTransforms.keySet( ) )
		{
			if ( xtraColorTransforms.get( key ).length( ) > 0 )
			{
				float value = parseFactor( xtraColorTransforms.get( key ) );

				if ( key.equals( "tint" ) )
				{
					sColor.applyTint(  value );
				}
				else if ( key.equals( "shade" ) )
				{
					sColor.applyTint( -value );
				}
				else if ( key.equals( "satMod" ) )
				{
					sColor.applySaturation( value );
				}
				else if ( key.equals( "lumMod" ) )
				{
					sColor.applyLuminance( value );
				}
				else if ( key.equals( "lumOff" ) )
				{
					sColor.applyLuminanceOffset( value );
				}
				else if ( key.equals( "alpha" ) )
				{
					// Alpha is set outright, not multiplied: "50000" gives 0.5, which gives 127.
					sColor.alpha = (int)(value * 255);
				}
			}
		}
		
		return sColor;
	}

	/**
	 * "50%" gives 0.5, and a plain "75000" is read as thousandths of a percent, giving 0.75.
	 * Non-integer text throws NumberFormatException.
	 */
	private float parseFactor( String input )
	{
		if ( input.endsWith( "%" ) )
		{
			return (float)Integer.parseInt( input.substring( 0, input.length( ) - 1 ) ) / 100f;
		}
		else
		{
			return (float)Integer.parseInt( input ) / 100000f;
		}
	}

	public boolean checkOneBitScale( )
	{ 
		// True for light colors whose channel sum is at least 382.5. For example, 128, 128, 128
		// sums to 384.
		if ( red + green + blue >= 255 * 1.5f )
			return true; 
		else 
			return false; 
	}

	public java.awt.Color getJavaColor( )
	{
		// Packs the channels as ARGB, masking each to 8 bits, so a channel of 256 wraps to 0. The
		// true flag keeps the alpha byte instead of forcing it opaque.
		return new java.awt.Color( ( ( this.getAlpha( ) & 0xFF ) << 24 ) | ( ( this.getRed( ) & 0xFF ) << 16 ) | ( ( this.getGreen( ) & 0xFF ) << 8 ) | ( ( this.getBlue( ) & 0xFF ) ), true );
	}

   /**
    * Capitalized, so it does not override Object.clone. It returns the result of copy().
    */
   public Object Clone( )
   {
      return copy( );
   }

	@Override
	public boolean equals( Object obj )
	{
		// Only red, green and blue are compared. Alpha, scheme name and transforms are ignored, so
		// two unresolved scheme colors with different names are equal.
		if ( !( obj instanceof Color ) )
			return false;

		Color that = (Color)obj;
		if ( that.green != this.green )
			return false;
		if ( that.red != this.red )
			return false;
		if ( that.blue != this.blue ) 
			return false;

		return true;
	}
   public Color copy( )
   {
      Color newColor = new Color( );
      newColor.setRed( this.red );
      newColor.setGreen( this.green );
      newColor.setBlue( this.blue );
      newColor.setAlpha( this.alpha );
      if (this.schemeName != null)
      {
	      newColor.schemeName = this.schemeName;
      }
      // A fresh table means editing the copy's transforms does not touch the original.
      newColor.colorTransforms = new Hashtable<String, String>(this.colorTransforms);
      return newColor;
   }
   
   /**
    * A trailing "%" means percent; otherwise the value is in thousandths of a percent.
    */
   private static float parseScrgbChannel( String value )
   {
      // "25%" gives 0.25, and "25000" also gives 0.25.
      if ( value.endsWith( "%" ) )
         return Float.parseFloat( value.substring( 0, value.length( ) - 1 ) ) / 100f;
      return Float.parseFloat( value ) / 100000f;
   }

   public void setRGB( int red, int green, int blue )
   {
	   // No range check is done here, and alpha is left as it was.
	   this.red = red;
	   this.green = green;
	   this.blue = blue;
   }
}
