/*
 * Reads a drawing transform node into pixel values at a given dpi. Flip flags and rotation come
 * from its attributes, and offset, extents and the group child offset and extents come from its
 * child elements. overlay layers one transform over a copy of another. groupAdjust then maps a
 * shape's offset and extents from a group's child coordinate space into the group's own space,
 * changing them in place.
 */
package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import org.w3c.dom.Node;

public class Transform
{
	public boolean flipH;
	public boolean flipV;
	public Float rot; //The rotation, in degrees
	
	public Point offset;
	public Point extents;
	
	//Children points exist only on group shapes
	public Point childOffset;
	public Point childExtents;
	
	/**
	 * Overlays a specified Transform on to a base Transform by copying the non null fields from the 
	 * overlay Transform
	 */
	public static Transform overlay(Transform base, Transform overrides)
	{
		Transform rval = base.copy();
		// The flips are primitive booleans with no "not given" state, so the overrides' values
		// always win, even when its node had no flip attributes and both are false.
		rval.flipH = overrides.flipH;
		rval.flipV = overrides.flipV;
		if(overrides.rot != null) rval.rot = overrides.rot;
		if(overrides.offset != null) rval.offset = overrides.offset.copy();
		if(overrides.extents != null) rval.extents = overrides.extents.copy();
		if(overrides.childOffset != null) rval.childOffset = overrides.childOffset.copy();
		if(overrides.childExtents != null) rval.childExtents = overrides.childExtents.copy();
		return rval;
	}
	
	/**
	 * Used only by copy.
	 */
	private Transform()
	{
		
	}
	
	/**
	 * Constructor that should be used by a slide parser. Creates a transform object for a transform element
	 * of a drawing object
	 */
	public Transform(Node xfrm, int dpi)
	{
		// Absent flip attributes leave the flags false and an absent rot leaves rot null. rot is
		// in 60000ths of a degree, so 5400000 becomes 90.0.
		int len = xfrm.getAttributes().getLength();
		for(int i = 0; i < len; i++)
		{
			Node n = xfrm.getAttributes().item(i);
			String name = n.getNodeName();
			
			if(name.equals("flipH")) this.flipH = OfficeHelper.stringToBool(n.getNodeValue());
			else if(name.equals("flipV")) this.flipV = OfficeHelper.stringToBool(n.getNodeValue());
			else if(name.equals("rot")) this.rot = Integer.parseInt(n.getNodeValue()) / 60000f;
		}
		
		// Each recognized child replaces its Point with a fresh one, so an x or y that is missing
		// keeps whatever new Point() set. Unrecognized children are ignored.
		len = xfrm.getChildNodes().getLength();
		for(int i = 0; i < len; i++)
		{
			Node n = xfrm.getChildNodes().item(i);
			String name = n.getNodeName();
			
			if(name.equals("a:off"))
			{
				this.offset = new Point();
				int aLen = n.getAttributes().getLength();
				for(int aX = 0; aX < aLen; aX++)
				{
					Node attr = n.getAttributes().item(aX);
					String aValue = attr.getNodeValue();
					float value = 0;
					// The character range '/' < c < ':' is exactly '0' to '9'. A trailing digit
					// means integer EMUs passed to emusToPixf; anything else goes to unitsToPix.
					// An empty value throws StringIndexOutOfBoundsException.
					if(aValue.charAt(aValue.length() - 1) > '/' && aValue.charAt(aValue.length() - 1) < ':') value = OfficeHelper.emusToPixf(Integer.parseInt(aValue), dpi);
					else value = OfficeHelper.unitsToPix(aValue, dpi);
					
					if(attr.getNodeName().equals("x")) this.offset.setX(value);
					else if(attr.getNodeName().equals("y")) this.offset.setY(value);
				}
			}
			else if(name.equals("a:ext"))
			{
				this.extents = new Point();
				int aLen = n.getAttributes().getLength();
				for(int aX = 0; aX < aLen; aX++)
				{
					Node attr = n.getAttributes().item(aX);
					// cx and cy have no unit branch and are always parsed as integer EMUs, so a
					// value with a suffix throws NumberFormatException.
					if(attr.getNodeName().equals("cx")) this.extents.setX(OfficeHelper.emusToPixf(Integer.parseInt(attr.getNodeValue()), dpi));
					else if(attr.getNodeName().equals("cy")) this.extents.setY(OfficeHelper.emusToPixf(Integer.parseInt(attr.getNodeValue()), dpi));
				}
			}
			else if(name.equals("a:chOff"))
			{
				this.childOffset = new Point();
				int aLen = n.getAttributes().getLength();
				for(int aX = 0; aX < aLen; aX++)
				{
					Node attr = n.getAttributes().item(aX);
					String aValue = attr.getNodeValue();
					float value = 0;
					// Same digit test and conversion as for a:off.
					if(aValue.charAt(aValue.length() - 1) > '/' && aValue.charAt(aValue.length() - 1) < ':') value = OfficeHelper.emusToPixf(Integer.parseInt(aValue), dpi);
					else value = OfficeHelper.unitsToPix(aValue, dpi);
					
					if(attr.getNodeName().equals("x")) this.childOffset.setX(value);
					else if(attr.getNodeName().equals("y")) this.childOffset.setY(value);
				}
			}
			else if(name.equals("a:chExt"))
			{
				this.childExtents = new Point();
				int aLen = n.getAttributes().getLength();
				for(int aX = 0; aX < aLen; aX++)
				{
					Node attr = n.getAttributes().item(aX);
					if(attr.getNodeName().equals("cx")) this.childExtents.setX(OfficeHelper.emusToPixf(Integer.parseInt(attr.getNodeValue()), dpi));
					else if(attr.getNodeName().equals("cy")) this.childExtents.setY(OfficeHelper.emusToPixf(Integer.parseInt(attr.getNodeValue()), dpi));
				}
			}
		}
	}
	
	public Transform copy()
	{
		// Null Points stay null in the copy, and present ones are copied through Point.copy.
		Transform rval = new Transform();
		rval.flipH = this.flipH;
		rval.flipV = this.flipV;
		rval.rot = this.rot;
		
		if(this.offset != null) rval.offset = this.offset.copy();
		if(this.extents != null) rval.extents = this.extents.copy();
		if(this.childOffset != null) rval.childOffset = this.childOffset.copy();
		if(this.childExtents != null) rval.childExtents = this.childExtents.copy();
		return rval;
	}
	
	/**
	 * Adjusts the points of the transform based on the specified group shape's transform points and then stores
	 * the new position
	 * @param group the transform of the containing group shape
	 */
	public void groupAdjust(Transform group)
	{
		// The group must have extents and childExtents. The factor is the group's real size over
		// its child space size: ext cx giving 200 px with chExt giving 100 px makes xFactor 2. A
		// zero child extent gives an infinite or NaN factor under float division.
		float xFactor = group.extents.getX() / group.childExtents.getX(); //Value used to multiply the point
		float yFactor = group.extents.getY() / group.childExtents.getY(); //Value used to multiply the point
		
		if(group.childOffset != null)
		{
			// Shifts into the child space origin, scales, then moves to the group's offset. For
			// example, group offset x 50, child offset x 10, this offset x 30 and factor 2 give 50
			// + (30 - 10) * 2 = 90.
			this.offset.setX(group.offset.getX() + ((this.offset.getX() - group.childOffset.getX()) * xFactor));
			this.offset.setY(group.offset.getY() + ((this.offset.getY() - group.childOffset.getY()) * yFactor));
		}
		
		if(group.childExtents != null)
		{
			// The size is scaled by the same factor, so width 40 with factor 2 becomes 80. The
			// values are changed in place, so a second call would scale them again.
			this.extents.setX(this.extents.getX() * xFactor);   
			this.extents.setY(this.extents.getY() * yFactor);
		}
	}
}
