/*
 * Parses a slide, layout or master part into a list of drawing objects plus background, color map
 * and text style settings, and merges two such parts with overlay. The constructor first reads the
 * root's showMasterSp attribute, then the p:cSld, p:clrMap and p:txStyles children. overlay starts
 * from a private copy of the lower part, takes each setting the upper part defines, and rebuilds
 * the object list by pairing the upper part's placeholders with the lower part's. getObjects and
 * getPics expose the result.
 */
package com.quanelix.office.officex.pptx.parse.slides;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.fills.BlipFill;
import com.quanelix.office.officex.pptx.parse.fills.Fill;
import com.quanelix.office.officex.pptx.parse.fills.GradientFill;
import com.quanelix.office.officex.pptx.parse.fills.GroupFill;
import com.quanelix.office.officex.pptx.parse.fills.NoFill;
import com.quanelix.office.officex.pptx.parse.fills.PatternFill;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.PlaceholderData;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxSlide
{
	/**
	 * Objects in p:spTree document order; overlay replaces this list with a reordered one.
	 */
	ArrayList<SlideObject> objects = new ArrayList<SlideObject>();
	private String name;
	String bwMode;
	boolean shadeToTitle;
	public Fill bgFill;
	/**
	 * idx attribute of p:bgRef, or null when the background is not given as a reference.
	 */
	private Integer bgRefIndex;
	private Color bgRefColor;
	/**
	 * Attribute name to value pairs copied from p:clrMap; null when that element is absent.
	 */
	public Hashtable<String, String> colorMap;
	/**
	 * Index i holds the properties parsed from a:lvl(i+1)pPr, while titleDefault holds a:defPPr;
	 * the body and other lists follow the same layout.
	 */
	public ArrayList<ParagraphProperties> titleStyle;
	public ParagraphProperties titleDefault;
	public ArrayList<ParagraphProperties> bodyStyle;
	public ParagraphProperties bodyDefault;
	public ArrayList<ParagraphProperties> otherStyle;
	public ParagraphProperties otherDefault;
	public ArrayList<String> imageKeys;

	/**
	 * Returns the live list, and overlay adds to it through this getter.
	 */
	public ArrayList<SlideObject> getObjects()
	{
		return objects;
	}

	/**
	 * Taken from showMasterSp and true when that attribute is absent. In overlay, a layout top
	 * with this flag set pulls in the bottom objects that were not merged.
	 */
	public boolean showMasterShapes = true;

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the bgFill
	 */
	public Fill getBgFill()
	{
		return bgFill;
	}

	/**
	 * @param bgFill
	 *            the bgFill to set
	 */
	public void setBgFill(Fill bgFill)
	{
		this.bgFill = bgFill;
	}

	/**
	 * @return the bgRefIndex
	 */
	public Integer getBgRefIndex()
	{
		return bgRefIndex;
	}

	/**
	 * @return the bgRefColor
	 */
	public Color getBgRefColor()
	{
		return bgRefColor;
	}

	/**
	 * Builds a new list on each call, keeping the order of the PptxPicture entries in objects.
	 */
	public ArrayList<PptxPicture> getPics()
	{
		ArrayList<PptxPicture> ret = new ArrayList<PptxPicture>();

		for (SlideObject so : objects)
		{
			if (so instanceof PptxPicture)
			{
				ret.add((PptxPicture)so);
			}
		}
		return ret;
	}

	/**
	 * Settings from top replace bottom's only when top has them, except shadeToTitle, which is
	 * always top's; showMasterShapes keeps bottom's value from copy. Each top placeholder is
	 * paired with the first bottom placeholder that has an equal index, or failing that an equal
	 * type, and the pair is merged by SlideObject.overlay.
	 */
	public static PptxSlide overlay(PptxSlide bottom, PptxSlide top, boolean loopFromTop, PptxDocument parent)
	{
		// never merge to bottom, always to top

		PptxSlide ret = bottom.copy();

		// copy leaves name unset, so ret's name comes only from top here.
		if (top.name != null)
			ret.name = top.name;
		if (top.bgRefIndex != null)
			ret.bgRefIndex = top.bgRefIndex;
		ret.shadeToTitle = top.shadeToTitle;
		if (top.bwMode != null)
			ret.bwMode = new String(top.bwMode);
		if (top.getBgFill() != null)
			ret.setBgFill(top.getBgFill().copy());
		if (top.bgRefColor != null)
			ret.bgRefColor = top.bgRefColor.copy();

		// The objects copied by copy are discarded; the list is rebuilt from scratch below.
		ret.objects = new ArrayList<SlideObject>();

		// addedToRet[i] records that bottom.objects.get(i) was merged into ret, so the insertion
		// pass after the loop skips it.
		boolean[] addedToRet = new boolean[bottom.objects.size()];

		// When bottom is a layout, its non-placeholder objects go first. They are added as
		// bottom's own instances, not copies, and its placeholders are left to the pairing below.
		if (bottom.name.contains("Layout"))
		{
			for (SlideObject so : bottom.objects)
			{
				if (so.getPlaceholder() == null)
					ret.objects.add(so);
			}
		}

		for (SlideObject topSo : top.objects)
		{
			PlaceholderData topPl = topSo.getPlaceholder();
			if (topPl == null)
			{
				// Non-placeholder top objects are added as the same instances top holds.
				ret.getObjects().add(topSo);
				continue;
			}

			boolean merged = false;

			for (SlideObject bottomSo : bottom.objects)
			{
				PlaceholderData bottomPl = bottomSo.getPlaceholder();
				if (bottomPl == null)
					continue;

				// Example: a top placeholder with index 2 pairs with the first bottom placeholder
				// that has index 2. If either index is null, this pass finds nothing and the type
				// pass runs.
				if ((topPl.index != null && bottomPl.index != null) && topPl.index.equals(bottomPl.index))
				{
					ret.getObjects().add(SlideObject.overlay(bottomSo, topSo));
					merged = true;
					// Stores the bottom object's list position so the front insertion below leaves
					// it out.
					addedToRet[bottom.objects.indexOf(bottomSo)] = true;
					break;
				}
			}

			if (!merged)
			{
				for (SlideObject bottomSo : bottom.objects)
				{
					PlaceholderData bottomPl = bottomSo.getPlaceholder();
					if (bottomPl == null)
						continue;

					// Second pass: a top placeholder of type "title" with no index match pairs
					// with the first bottom placeholder of type "title". addedToRet is not
					// checked, so one bottom placeholder can pair with several top ones.
					if ((topPl.type != null && bottomPl.type != null) && topPl.type.equals(bottomPl.type))
					{
						ret.getObjects().add(SlideObject.overlay(bottomSo, topSo));
						merged = true;
						addedToRet[bottom.objects.indexOf(bottomSo)] = true;
						break;
					}
				}
			}

			// An unpaired top placeholder is kept as it is and inherits nothing.
			if (!merged)
				ret.getObjects().add(topSo);
		}

		// When top is a layout that shows master shapes, bottom objects not merged above are placed
		// ahead of top's, placeholders included, so they are drawn behind them.
		int insertAt = 0;
		// insertAt grows with each insertion, so unmerged bottom objects keep their relative order
		// at the front. For bottom [A, B, C] with B merged, ret becomes [A, C, then the rest].
		if (top.name.contains("Layout") && top.showMasterShapes)
			for (int i = 0; i < bottom.objects.size(); i++)
				if (!addedToRet[i])
					ret.objects.add(insertAt++, bottom.objects.get(i));

		// New lists are built, but they share their ParagraphProperties elements with top; the
		// defaults are duplicated with copy().
		if (top.colorMap != null)
			ret.colorMap = new Hashtable<String, String>(top.colorMap);
		if (top.titleStyle != null)
			ret.titleStyle = new ArrayList<ParagraphProperties>(top.titleStyle);
		if (top.titleDefault != null)
			ret.titleDefault = top.titleDefault.copy();
		if (top.bodyStyle != null)
			ret.bodyStyle = new ArrayList<ParagraphProperties>(top.bodyStyle);
		if (top.bodyDefault != null)
			ret.bodyDefault = top.bodyDefault.copy();
		if (top.otherStyle != null)
			ret.otherStyle = new ArrayList<ParagraphProperties>(top.otherStyle);
		if (top.otherDefault != null)
			ret.otherDefault = top.otherDefault.copy();

		return ret;
	}

	/**
	 * Used only by copy; every field starts empty or null.
	 */
	private PptxSlide()
	{
	}

	/**
	 * fileName becomes this slide's name and is also given to every parsed object as its slide
	 * name. slideNo goes to the object, fill and paragraph parsers, and unrecognized children are
	 * ignored.
	 */
	public PptxSlide(Node slide, String fileName, int slideNo)
	{
		Node child;
		Node child2;

		this.name = fileName;

		if (slide.getAttributes().getNamedItem("showMasterSp") != null)
		{
			showMasterShapes = OfficeHelper.stringToBool(slide.getAttributes().getNamedItem("showMasterSp")
					.getNodeValue());
		}

		for (int i = 0; i < slide.getChildNodes().getLength(); i++)
		{
			child = slide.getChildNodes().item(i);
			if (child.getNodeName().equals("p:cSld"))
			{
				for (int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					child2 = child.getChildNodes().item(j);
					if (child2.getNodeName().equals("p:spTree"))
					{
						Node sp;
						for (int k = 0; k < child2.getChildNodes().getLength(); k++)
						{
							sp = child2.getChildNodes().item(k);
							String nodeName = sp.getNodeName();
							// Both plain shapes and connector shapes are parsed as PptxShape.
							if (nodeName.equals("p:sp"))
							{
								objects.add(new PptxShape(sp, this.name, slideNo));
							}
							else if (nodeName.equals("p:cxnSp"))
							{
								objects.add(new PptxShape(sp, this.name, slideNo));
							}
							else if (nodeName.equals("p:pic"))
							{
								objects.add(new PptxPicture(sp, this.name, slideNo));
							}
							else if (nodeName.equals("p:graphicFrame"))
							{
								objects.add(new PptxGraphicFrame(sp, this.name, slideNo));
							}
							else if (nodeName.equals("p:grpSp"))
							{
								objects.add(new PptxGroupShape(sp, this.name, slideNo));
							}
						}
					}
					else if (child2.getNodeName().equals("p:bg"))
					{
						if (child2.getAttributes().getNamedItem("bwMode") != null)
						{
							bwMode = child2.getAttributes().getNamedItem("bwMode").getNodeValue();
						}
						for (int k = 0; k < child2.getChildNodes().getLength(); k++)
						{
							Node ref = child2.getChildNodes().item(k);
							if (ref.getNodeName().equals("p:bgPr"))
							{

								// shadeToTitle stays false when the attribute is absent.
								if (ref.getAttributes().getNamedItem("shadeToTitle") != null)
								{
									shadeToTitle = OfficeHelper.stringToBool(ref.getAttributes()
											.getNamedItem("shadeToTitle").getNodeValue());
								}
								for (int n = 0; n < ref.getChildNodes().getLength(); n++)
								{
									// Each recognized fill child replaces bgFill, so the last one
									// wins; other child names are skipped.
									Node fill = ref.getChildNodes().item(n);
									if (fill.getNodeName().equals("a:noFill"))
									{
										setBgFill(new NoFill());
									}
									else
										if (fill.getNodeName().equals("a:solidFill"))
										{
											setBgFill(new SolidFill(fill));
										}
										else
											if (fill.getNodeName().equals("a:gradFill"))
											{
												setBgFill(new GradientFill(fill));
											}
											else
												if (fill.getNodeName().equals("a:blipFill"))
												{
													setBgFill(new BlipFill(fill, slideNo));
												}
												else
													if (fill.getNodeName().equals("a:pattFill"))
													{
														setBgFill(new PatternFill(fill));
													}
													else
														if (fill.getNodeName().equals("a:grpFill"))
														{
															setBgFill(new GroupFill());
														}
								}
							}
							else
								if (ref.getNodeName().equals("p:bgRef"))
								{
									// background color index and scheme
									// reference

									if (ref.getAttributes().getNamedItem("idx") != null)
									{
										// The idx value is parsed as an int, and a non-numeric
										// value throws NumberFormatException.
										bgRefIndex = Integer
												.parseInt(ref.getAttributes().getNamedItem("idx").getNodeValue());
									}
									if (ref.getChildNodes().getLength() > 0)
									{
										// The color is built from the first child node of p:bgRef.
										bgRefColor = new Color(ref.getFirstChild());
									}
								}
						}
					}
				}
			}
			else
				if (child.getNodeName().equals("p:clrMap"))
				{
					// A new map is created for each p:clrMap, so a later one would replace an
					// earlier one.
					colorMap = new Hashtable<String, String>();
					for (int k = 0; k < child.getAttributes().getLength(); k++)
					{
						Node node2 = child.getAttributes().item(k);

						colorMap.put(node2.getNodeName(), node2.getNodeValue());
					}
				}
				else
					if (child.getNodeName().equals("p:txStyles"))
					{
						for (int k = 0; k < child.getChildNodes().getLength(); k++)
						{
							Node node2 = child.getChildNodes().item(k);
							if (node2.getNodeName().equals("p:titleStyle"))
							{
								titleStyle = new ArrayList<ParagraphProperties>();
								for (int n = 0; n < node2.getChildNodes().getLength(); n++)
								{
									Node node3 = node2.getChildNodes().item(n);
									if (node3.getNodeName().equals("a:defPPr"))
									{
										titleDefault = new ParagraphProperties(node3, slideNo);
									}
									else
										if (node3.getNodeName().startsWith("a:lvl"))
										{
											// "a:lvl3pPr".substring(5, 6) is "3", giving level 2,
											// and only one digit is read. add(level, …) throws
											// IndexOutOfBoundsException when level is larger than
											// the current size, so levels have to arrive in order
											// starting from lvl1.
											int level = Integer.parseInt(node3.getNodeName().substring(5, 6)) - 1;
											titleStyle.add(level, new ParagraphProperties(node3, slideNo));
										}
								}
							}
							else
								if (node2.getNodeName().equals("p:bodyStyle"))
								{
									bodyStyle = new ArrayList<ParagraphProperties>();
									for (int n = 0; n < node2.getChildNodes().getLength(); n++)
									{
										Node node3 = node2.getChildNodes().item(n);
										if (node3.getNodeName().equals("a:defPPr"))
										{
											bodyDefault = new ParagraphProperties(node3, slideNo);
										}
										else
											if (node3.getNodeName().startsWith("a:lvl"))
											{
												// Same level rule as the title style list.
												int level = Integer.parseInt(node3.getNodeName().substring(5, 6)) - 1;
												bodyStyle.add(level, new ParagraphProperties(node3, slideNo));
											}
									}
								}
								else
									if (node2.getNodeName().equals("p:otherStyle"))
									{
										otherStyle = new ArrayList<ParagraphProperties>();
										for (int n = 0; n < node2.getChildNodes().getLength(); n++)
										{
											Node node3 = node2.getChildNodes().item(n);
											if (node3.getNodeName().equals("a:defPPr"))
											{
												otherDefault = new ParagraphProperties(node3, slideNo);
											}
											else
												if (node3.getNodeName().startsWith("a:lvl"))
												{
													// Same level rule as the title style list.
													int level = Integer.parseInt(node3.getNodeName().substring(5, 6)) - 1;
													otherStyle.add(level, new ParagraphProperties(node3, slideNo));
												}
										}
									}
						}
					}
		}
	}

	/**
	 * Each object is duplicated through its own copy(), as are the fill, reference color and
	 * defaults. The style lists are new lists that share their elements, and name and imageKeys
	 * are left unset.
	 */
	private PptxSlide copy()
	{
		PptxSlide ret = new PptxSlide();

		if (bwMode != null)
			ret.bwMode = bwMode;
		if (getBgFill() != null)
			ret.setBgFill(getBgFill().copy());
		if (bgRefColor != null)
			ret.bgRefColor = bgRefColor.copy();

		ret.shadeToTitle = shadeToTitle;
		ret.bgRefIndex = bgRefIndex;

		for (SlideObject so : objects)
		{
			ret.objects.add(so.copy());
		}

		ret.showMasterShapes = showMasterShapes;

		if (colorMap != null)
			ret.colorMap = new Hashtable<String, String>(colorMap);
		if (titleStyle != null)
			ret.titleStyle = new ArrayList<ParagraphProperties>(titleStyle);
		if (titleDefault != null)
			ret.titleDefault = titleDefault.copy();
		if (bodyStyle != null)
			ret.bodyStyle = new ArrayList<ParagraphProperties>(bodyStyle);
		if (bodyDefault != null)
			ret.bodyDefault = bodyDefault.copy();
		if (otherStyle != null)
			ret.otherStyle = new ArrayList<ParagraphProperties>(otherStyle);
		if (otherDefault != null)
			ret.otherDefault = otherDefault.copy();

		return ret;
	}

}
