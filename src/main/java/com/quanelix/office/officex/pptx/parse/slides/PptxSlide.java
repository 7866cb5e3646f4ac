/*
 * Parses a slide-tree XML node (a slide, layout or master part) into background settings, an
 * ordered list of slide objects, a color map and text styles, and merges two parsed parts with
 * overlay. The constructor fills the fields straight from the DOM. overlay starts from a copy of
 * the bottom part, takes each top value that is set, and rebuilds the object list by matching top
 * placeholders to bottom placeholders, first by index and then by type. Whether a part's name
 * contains "Layout" decides which bottom objects survive the merge.
 */
package com.quanelix.office.officex.pptx.parse.slides;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.shapes.PlaceholderData;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxSlide
{
	/** Name of the slide file */
	private String name;
	/** Background reference index */
	private Integer bgRefIndex;
	/** Background reference color */
	private Color bgRefColor;
	/** Background Fill */
	public Fill bgFill;
	/** Flag for background shading to the title */
	boolean shadeToTitle;
	/** background black and white override value */
	String bwMode;
	/** ordered list of page objects */
	ArrayList<SlideObject> objects = new ArrayList<SlideObject>();
	/** list of image keys */
	public ArrayList<String> imageKeys;
	/** Flag for showing master shapes */
	public boolean showMasterShapes = true;
	/** Color Map */
	public Hashtable<String, String> colorMap;
	/** Title Style for Master xml */
	public ArrayList<ParagraphPropertiesData> titleStyle;
	/** Title default for Master xml */
	public ParagraphPropertiesData titleDefault;
	/** Body Style for Master xml */
	public ArrayList<ParagraphPropertiesData> bodyStyle;
	/** Body default for Master xml */
	public ParagraphPropertiesData bodyDefault;
	/** Other Style for Master xml */
	public ArrayList<ParagraphPropertiesData> otherStyle;
	/** Other Default for Master xml */
	public ParagraphPropertiesData otherDefault;
	
	// Accessors
	
	public ArrayList<SlideObject> getObjects()
	{
		// Returns the live list, so callers that add to it change this slide; overlay relies on
		// this when it appends through ret.getObjects().
		return objects;
	}
	
	public String getName() 
	{
		return name;
	}

	public Integer getBgRefIndex()
	{
		return bgRefIndex;
	}

	public Color getBgRefColor()
	{
		return bgRefColor;
	}

	// Public Methods
	
	/**
	 * Gets all pictures not nested in a group
	 * @return - collection of pictures
	 */
	public ArrayList<PptxPicture> getPics()
	{
		// Only checks top-level entries, so a picture held inside a PptxGroupShape is not
		// returned, because the group is a single entry in objects.
		ArrayList<PptxPicture> ret = new ArrayList<PptxPicture>();
		
		for ( SlideObject slideObject : objects )
		{
			if ( slideObject instanceof PptxPicture )
				ret.add( (PptxPicture)slideObject );
		}
		
		return ret;
	}
	
	/** ---- Helper Methods ---- */
	
	/**
	 *  Overlays the 'top' slide on to the 'bottom' slide
	 * @param bottom - bottom PptxSlide
	 * @param top - top PptxSlide
	 * @return the overlaid slide
	 */
	public static PptxSlide overlay( PptxSlide bottom, PptxSlide top, boolean suite, PptxDocument doc )
	{
		// Fields that top leaves null keep the bottom's copied values. copy does not carry name,
		// so ret.name stays null unless top has one. Both bottom.name and top.name are read with
		// contains below and must be non-null.
		PptxSlide ret = bottom.copy();
		
		if ( top.name != null )
			ret.name = top.name;
		
		if ( top.bgRefIndex != null )
			ret.bgRefIndex = top.bgRefIndex;
		
		// Taken from top unconditionally, since a boolean has no unset state; a top with no
		// shadeToTitle attribute resets it to false.
		ret.shadeToTitle = top.shadeToTitle;
		
		if ( top.bwMode != null )
			ret.bwMode = new String( top.bwMode );
		
		if ( top.bgFill != null )
			ret.bgFill = top.bgFill.copy();
		
		if ( top.bgRefColor != null )
			ret.bgRefColor = top.bgRefColor.copy();
		
		// The objects copied by bottom.copy are discarded; the new list holds the same object
		// references found in bottom.objects and top.objects, or the results of
		// SlideObject.overlay.
		ret.objects = new ArrayList<SlideObject>();
		
		// Parallel to bottom.objects: entry i is set once a top placeholder has claimed bottom
		// object i, and the layout step below uses it to skip claimed objects.
		boolean[] overlayed = new boolean[bottom.objects.size()];
		
		// When the bottom is a layout, its non-placeholder objects go first, ahead of anything
		// from top.
		if ( bottom.name.contains( "Layout" ) )
		{
			// keep layout shapes with no place holder
			for ( SlideObject slideObject : bottom.objects )
			{
				if ( slideObject.getPlaceholder() == null )
					ret.objects.add( slideObject );
			}
		}
		
		// layer objects
		for ( SlideObject slideObject : top.objects )
		{
			// Top objects without a placeholder are appended in their own order, with nothing
			// merged into them.
			if ( slideObject.getPlaceholder() == null )
				ret.getObjects().add( slideObject );
			else
			{
				PlaceholderData pd = slideObject.getPlaceholder();
				
				// Matching runs in two passes, so an index match always beats a type match.
				// Example: for a top placeholder with index 1 and type body, and bottom
				// placeholders [type body, no index] and [index 1, no type], the first pass picks
				// the second bottom entry.
				boolean matched = false;
				for ( SlideObject topSlideObject : bottom.objects )
				{
					if ( topSlideObject.getPlaceholder() == null )
						continue;
					
					PlaceholderData tpd = topSlideObject.getPlaceholder();
					// Both indexes must be non-null; a missing index never matches, even against
					// another missing index.
					if ( pd.index != null && tpd.index != null && pd.index.equals( tpd.index ) )
					{
						matched = true;
						// SlideObject.overlay merges bottom then top; for type pairs it doesn't
						// handle, it returns the top object itself, dropping the bottom one.
						ret.getObjects().add( SlideObject.overlay( topSlideObject, slideObject ) );
						int ix = bottom.objects.indexOf( topSlideObject );
						overlayed[ix] = true;
						// Stops at the first match, so a top placeholder claims at most one bottom
						// object. The overlayed flags are not checked here, so several top
						// placeholders may claim the same bottom object.
						break;
					}
					
				}
				
				if ( matched == false )
				{
					for ( SlideObject topSlideObject : bottom.objects )
					{
						if ( topSlideObject.getPlaceholder() == null )
							continue;
						
						PlaceholderData tpd = topSlideObject.getPlaceholder();
						if ( pd.type != null && tpd.type != null && pd.type.equals( tpd.type ) )
						{
							matched = true;
							ret.getObjects().add( SlideObject.overlay( topSlideObject, slideObject ) );
							int ix = bottom.objects.indexOf( topSlideObject );
							overlayed[ix] = true;
							break;
						}
					}
					
				}
				
				// A top placeholder with no index or type match in the bottom is kept unchanged.
				if ( matched == false )
					ret.getObjects().add( slideObject );
			}
		}
		
		// When the top is a layout with showMasterShapes set, bottom objects that no top
		// placeholder claimed are placed ahead of the top objects, including non-placeholder ones.
		if ( top.name.contains( "Layout" ) )
		{
			// add the bottom objects that were not overlaid
			if ( top.showMasterShapes )
			{
				// insertAt grows with each insert, so unclaimed bottom objects keep their relative
				// order in front of everything already added. Example: bottom [A, B, C] with B
				// claimed gives [A, C, ...previous contents].
				int insertAt = 0;
				for ( int i = 0; i < bottom.objects.size(); i++ )
				{
					if ( overlayed[i] == false )
						ret.objects.add( insertAt++, bottom.objects.get( i ) );
				}
			}
		}
		
		// Each style list replaces the bottom's list as a whole rather than level by level; a null
		// top list leaves the bottom's copy in place.
		if ( top.colorMap != null )
			ret.colorMap = new Hashtable<String, String>( top.colorMap );
		
		if ( top.titleStyle != null )
			ret.titleStyle = new ArrayList<ParagraphPropertiesData>( top.titleStyle );
		
		if ( top.titleDefault != null )
			ret.titleDefault = top.titleDefault.copy();
		
		if ( top.bodyStyle != null )
			ret.bodyStyle = new ArrayList<ParagraphPropertiesData>( top.bodyStyle );
		
		if ( top.bodyDefault != null )
			ret.bodyDefault = top.bodyDefault.copy();
		
		if ( top.otherStyle != null )
			ret.otherStyle = new ArrayList<ParagraphPropertiesData>( top.otherStyle );
		
		if ( top.otherDefault != null )
			ret.otherDefault = top.otherDefault.copy();
		
		return ret;
	}

	/** ---- Node Methods ---- */
	
	/**
	 * private constructor
	 */
	private PptxSlide()
	{
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param node
	 *            - slide xml node
	 * @param rels
	 *            - relationship data for the slide
	 * @param level - theme master level
	 */
	public PptxSlide( Node node, Hashtable<String, OfficeRelData> rels, String fileName, int level )
	{
		// Kept so overlay can test it for "Layout".
		name = fileName;
		
		// Without the attribute, showMasterShapes keeps its default of true.
		if ( node.getAttributes().getNamedItem( "showMasterSp" ) != null )
		{
			showMasterShapes = OfficeHelper.stringToBool( node.getAttributes().getNamedItem( "showMasterSp" ).getNodeValue() );
		}
				
		// walk the slide node
		for ( int i = 0; i < node.getChildNodes().getLength(); i++ )
		{
			Node nd = node.getChildNodes().item( i );
			
			// Element names are compared with their literal prefixes ("p:", "a:"), so only parts
			// that use exactly these prefixes are recognised.
			if ( nd.getNodeName().equals( "p:cSld" ) )
			{
				for( int j = 0; j < nd.getChildNodes().getLength(); j++ )
				{
					Node nnd = nd.getChildNodes().item( j );
					
					if ( nnd.getNodeName().equals( "p:spTree" ) )
					{
						for( int k = 0; k < nnd.getChildNodes().getLength(); k++ )
						{
							Node snd = nnd.getChildNodes().item( k );
							String nodName = snd.getNodeName();
							
							// create new PptxShape
							if ( nodName.equals( "p:sp" ) )
							{
								objects.add (new PptxShape( snd, rels, level ) );
							}
							// create a new PptxShape
							else if ( nodName.equals( "p:cxnSp" ) )
							{
								objects.add (new PptxShape( snd, rels, level ) );
							}
							// create a new PptxPicture
							else if ( nodName.equals( "p:pic" ) )
							{
								objects.add( new PptxPicture( snd, rels, level ) );
							}
							else if ( nodName.equals( "p:graphicFrame" ) )
							{
								objects.add( new PptxGraphicFrame( snd, rels, level ) );
							}
							else if ( nodName.equals( "p:grpSp" ) )
							{
								objects.add( new PptxGroupShape( snd, rels, level ) );
							}
						}
					}
					else if ( nnd.getNodeName().equals( "p:bg" ) )
					{
						// Parentheses aside, this is the raw attribute text; overlay copies it
						// across when top sets it.
						if ( nnd.getAttributes().getNamedItem( "bwMode" ) != null )
							bwMode = ( nnd.getAttributes().getNamedItem( "bwMode" ).getNodeValue() );
					
						for( int k = 0; k < nnd.getChildNodes().getLength(); k++ )
						{
							Node snd = nnd.getChildNodes().item( k );
							if ( snd.getNodeName().equals( "p:bgPr" ) )
							{
								if ( snd.getAttributes().getNamedItem( "shadeToTitle" ) != null )
									shadeToTitle = OfficeHelper.stringToBool( snd.getAttributes().getNamedItem( "shadeToTitle" ).getNodeValue() );
								
								// Each recognised fill child overwrites bgFill, so if several
								// appear the last one wins.
								for( int l = 0; l < snd.getChildNodes().getLength(); l++ )
								{
									Node fnd = snd.getChildNodes().item( l );
									if ( fnd.getNodeName().equals( "a:noFill" ) )
									{
										bgFill = new NoFill();
									}
									else if ( fnd.getNodeName().equals( "a:solidFill" ) )
									{
										bgFill = new SolidFill( fnd );
									}
									else if ( fnd.getNodeName().equals( "a:gradFill" ) )
									{
										bgFill = new GradientFill( fnd );
									}
									else if ( fnd.getNodeName().equals( "a:blipFill" ) )
									{
										bgFill = new BlipFill( fnd, rels, level );
									}
									else if ( fnd.getNodeName().equals( "a:pattFill" ) )
									{
										bgFill = new PatternFill( fnd );
									}
									else if ( fnd.getNodeName().equals( "a:grpFill" ) )
									{
										bgFill = new GroupFill();
									}
								}								
							}
							else if ( snd.getNodeName().equals( "p:bgRef" ) )
							{
								if ( snd.getAttributes().getNamedItem( "idx" ) != null )
								{
									// Integer.parseInt throws NumberFormatException if idx is not
									// a decimal integer.
									bgRefIndex = Integer.parseInt( snd.getAttributes().getNamedItem( "idx" ).getNodeValue() );
								}
								// The count includes every child node type, and the color is built
								// from whichever node comes first.
								if ( snd.getChildNodes().getLength() > 0 )
								{
									Node colorNode = snd.getFirstChild();
									bgRefColor = new Color( colorNode );
								}
							}
						}
					}
				}
			}
			else if ( nd.getNodeName().equals( "p:clrMap" ) )
			{
				// Each attribute becomes one entry, its name mapped to its value (such as bg1 to
				// lt1); a second clrMap element replaces the whole table.
				colorMap = new Hashtable<String, String>();
				for ( int j = 0; j < nd.getAttributes().getLength(); j++ )
				{
					Node snd = nd.getAttributes().item( j );
					colorMap.put( snd.getNodeName(), snd.getNodeValue() );
				}
			}
			else if ( nd.getNodeName().equals( "p:txStyles" ) )
			{
				for ( int j = 0; j < nd.getChildNodes().getLength(); j++ )
				{
					Node snd = nd.getChildNodes().item( j );
					if ( snd.getNodeName().equals( "p:titleStyle" ) )
					{
						// A new list is made for each titleStyle element, so only the last one
						// read is kept.
						titleStyle = new ArrayList<ParagraphPropertiesData>();
						for ( int k = 0; k < snd.getChildNodes().getLength(); k++ )
						{
							Node nnd = snd.getChildNodes().item( k );
							if ( nnd.getNodeName().equals( "a:defPPr" ) )
								titleDefault = new ParagraphPropertiesData( nnd, rels, level );
							else if ( nnd.getNodeName().startsWith( "a:lvl" ) )
							{
								// The level digit is the sixth character: "a:lvl3pPr" gives "3",
								// so ix is 2. add(ix, ...) needs levels in ascending order with no
								// gaps; lvl2pPr arriving first into an empty list throws
								// IndexOutOfBoundsException.
								int ix = Integer.parseInt( nnd.getNodeName().substring( 5, 6 ) ) - 1;
								titleStyle.add( ix, new ParagraphPropertiesData( nnd, rels, level ) );
							}
						}
					}
					else if ( snd.getNodeName().equals( "p:bodyStyle" ) )
					{
						bodyStyle = new ArrayList<ParagraphPropertiesData>();
						for ( int k = 0; k < snd.getChildNodes().getLength(); k++ )
						{
							Node nnd = snd.getChildNodes().item( k );
							if ( nnd.getNodeName().equals( "a:defPPr" ) )
								bodyDefault = new ParagraphPropertiesData( nnd, rels, level );
							else if ( nnd.getNodeName().startsWith( "a:lvl" ) )
							{
								// Same level indexing as the title style; an out-of-order level
								// throws here too.
								int ix = Integer.parseInt( nnd.getNodeName().substring( 5, 6 ) ) - 1;
								bodyStyle.add( ix, new ParagraphPropertiesData( nnd, rels, level ) );
							}
						}
					}
					else if ( snd.getNodeName().equals( "p:otherStyle" ) )
					{
						otherStyle = new ArrayList<ParagraphPropertiesData>();
						for ( int k = 0; k < snd.getChildNodes().getLength(); k++ )
						{
							Node nnd = snd.getChildNodes().item( k );
							if ( nnd.getNodeName().equals( "a:defPPr" ) )
								otherDefault = new ParagraphPropertiesData( nnd, rels, level );
							else if ( nnd.getNodeName().startsWith( "a:lvl" ) )
							{
								// Same level indexing as the title style; an out-of-order level
								// throws here too.
								int ix = Integer.parseInt( nnd.getNodeName().substring( 5, 6 ) ) - 1;
								otherStyle.add( ix, new ParagraphPropertiesData( nnd, rels, level ) );
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies a slide
	 * 
	 * @return a copy of this slide
	 */
	private PptxSlide copy()
	{
		// name is not copied, so the copy's name is null until overlay sets it.
		PptxSlide ret = new PptxSlide();
		if ( bwMode != null )
			ret.bwMode = bwMode;
		
		if ( bgFill != null )
			ret.bgFill = bgFill.copy();
		
		if ( bgRefColor != null )
			ret.bgRefColor = bgRefColor.copy();
		
		ret.shadeToTitle = shadeToTitle;
		ret.bgRefIndex = bgRefIndex;
		
		// Each object is copied with its own copy method, so the copied list shares no entries
		// with this slide.
		for ( SlideObject slideObject : objects )
			ret.objects.add( slideObject.copy() );
		
		ret.showMasterShapes = showMasterShapes;
		
		if ( colorMap != null )
			ret.colorMap = new Hashtable<String, String>( colorMap );
		
		// The style lists are new lists holding the same ParagraphPropertiesData entries, unlike
		// the defaults, which are copied.
		if ( titleStyle != null )
			ret.titleStyle = new ArrayList<ParagraphPropertiesData>( titleStyle );
		
		if ( titleDefault != null )
			ret.titleDefault = titleDefault.copy();
		
		if ( bodyStyle != null )
			ret.bodyStyle = new ArrayList<ParagraphPropertiesData>( bodyStyle );
		
		if ( bodyDefault != null )
			ret.bodyDefault = bodyDefault.copy();
		
		if ( otherStyle != null )
			ret.otherStyle = new ArrayList<ParagraphPropertiesData>( otherStyle );
		
		if ( otherDefault != null )
			ret.otherDefault = otherDefault.copy();
		
		return ret;
	}
}
