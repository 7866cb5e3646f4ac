package com.quanelix.office.officex.pptx.parse.slides;

import com.quanelix.office.officex.drawing.parse.graphics.SourceRect;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.shapes.PlaceholderData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxPicture extends SlideObject
{
	// Shape Properties
	private ShapePropertiesData shapeProperties;
	
	public ShapePropertiesData getShapeProperties()
	{
		return shapeProperties;
	}

	public void setShapeProperties( ShapePropertiesData shapeProperties )
	{
		this.shapeProperties = shapeProperties;
	}

	/** Target of the embedded relationship */
	public String embedTarget;
	/** Picture ID */
	public int id;
	/** Source Rectangle */
	public SourceRect srcRect;
	
	/** ---- Helper Methods ---- */
	
	/**
	 *  Overlays the 'top' picture on to the 'bottom' picture
	 * @param bottom - bottom picture
	 * @param top - top picture
	 * @return the overlaid picture
	 */
	public static PptxPicture overlay( PptxPicture bottom, PptxPicture top )
	{
		// Bottom values stay unless the top replaces them; embedTarget and id always come from the
		// top, even when they are null or 0.
		PptxPicture ret = bottom.copy();
		
		// Shape Data
		if ( top.getShapeProperties() != null )
		{
			// Shape properties are merged only when both sides have them; otherwise the top ones
			// are copied.
			if ( bottom.getShapeProperties() == null )
				ret.setShapeProperties( top.getShapeProperties().copy() );
			else
				ret.setShapeProperties( ShapePropertiesData.overlay( bottom.getShapeProperties(), top.getShapeProperties() ) );
		}
		
		ret.embedTarget = top.embedTarget;
		ret.id = top.id;
		
		if ( top.srcRect != null )
			ret.srcRect = top.srcRect.copy();
		
		return ret;
	}
	
	/** ---- Node Methods ---- */
	
	/**
	 * Constructor
	 * 
	 * @param node
	 *            - pptx picture xml node
	 * @param rels
	 *            - relationship data
	 * @param level - theme master level
	 */
	public PptxPicture( Node node, Hashtable<String, OfficeRelData> rels, int level )
	{
		// walk the pictures xml node
		for ( int i = 0; i < node.getChildNodes().getLength(); i++ )
		{
			Node nd = node.getChildNodes().item( i );
			String nodeName = OfficeHelper.getNodeName( nd );
			
			if ( nodeName.equals( "blipFill" ) )
			{
				// walk the blip to find the embed node to get rel value
				for ( int j = 0; j < nd.getChildNodes().getLength(); j++ )
				{
					Node child = nd.getChildNodes().item( j );
					String childName = OfficeHelper.getNodeName( child );
					
					if ( childName.equals( "blip" ) )
					{
						// get embed attribute
						for( int k = 0; k < child.getAttributes().getLength(); k++ )
						{
							Node node3 = child.getAttributes().item( k );
							// The attribute is matched by its literal prefixed name, so only an
							// "r:" prefix is recognised.
							if ( node3.getNodeName().equals( "r:embed" ) )
							{
								String rId = node3.getNodeValue();
								
								// An embed id with no relationship entry leaves embedTarget
								// unchanged.
								if ( rels.containsKey( rId ) )
								{
									embedTarget = rels.get( rId ).target;
								}
							}
						}
					}
					else if ( childName.equals( "srcRect" ) )
					{
						srcRect = new SourceRect( child );
					}
				}
			}
			else if ( nodeName.equals( "spPr" ) )
			{
				// ShapeProperties for fill, line and effects
				setShapeProperties( new ShapePropertiesData( nd, rels, level ) );
			}
			else if ( nodeName.equals( "nvPicPr" ) )
			{
				// get non-visual properties
				for ( int j = 0; j < nd.getChildNodes().getLength(); j++ )
				{
					Node child = nd.getChildNodes().item( j );
					String childName = OfficeHelper.getNodeName( child );
					
					// A cNvPr without an id leaves id at 0; a non-numeric id throws
					// NumberFormatException.
					if ( childName.equals( "cNvPr" ) && child.getAttributes().getNamedItem( "id" ) != null )
					{
						id = Integer.parseInt( child.getAttributes().getNamedItem( "id" ).getNodeValue() );
					}
					else if( childName.equals( "nvPr" ) )
					{
						for ( int k = 0; k < child.getChildNodes().getLength(); k++ )
						{
							Node node3 = child.getChildNodes().item( k );
							// A ph element makes this picture a placeholder, so slide overlays can
							// match it against a layout or master object.
							if ( OfficeHelper.getNodeName( node3 ).equals("ph") )
							{
								setPlaceholder( new PlaceholderData( node3 ) );
							}
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Empty constructor
	 */
	public PptxPicture()
	{
		
	}
	
	@Override
	public PptxPicture copy()
	{
		// Shape properties and srcRect are copied; embedTarget is a shared String and the
		// placeholder is not copied.
		PptxPicture pptxPic = new PptxPicture();
		
		if ( getShapeProperties() != null )
			pptxPic.setShapeProperties( getShapeProperties().copy() );
		
		pptxPic.embedTarget = embedTarget;
		pptxPic.id = id;
		
		if ( srcRect != null )
			pptxPic.srcRect = srcRect.copy();
		
		return pptxPic;
	}
}
