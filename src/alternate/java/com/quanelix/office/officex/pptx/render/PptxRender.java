/*
 * Builds slides from a parsed presentation and collects the image keys each slide needs.
 * buildSlide records the background image first, then every picture and blip-filled shape,
 * descending into groups. Keys go into the slide's imageKeys list. Relationship ids are resolved
 * in the master, layout or content-slide map chosen by the owner's slide name. The lookups also
 * store the bare file name on the object as sourcePath.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.PptxTheme;
import com.quanelix.office.officex.pptx.parse.fills.BlipFill;
import com.quanelix.office.officex.pptx.parse.fills.Fill;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.ArrayList;

public class PptxRender extends OfficeRender {

	/**
	 * Keeps keys in insertion order and drops nulls and repeats; contains is a linear scan over
	 * the keys already held.
	 */
	private class ImageKeyCollector
	{
		private ArrayList<String> keys = new ArrayList<String>();
		
		public ImageKeyCollector()
		{
		}
		
		public void addKey(String key)
		{
			if(key != null && !keys.contains(key))
			{
				keys.add(key);
			}
		}
		
		public ArrayList<String> getKeys()
		{
			return keys;
		}
	}
	
	public PptxDocument presentation;

	public PptxDocument getPresentation() {
		return presentation;
	}

	@Override
	public int getNumberOfPages() {
		return presentation.slideCount();
	}
	
	public PptxRender(PptxDocument presentation) {
		this.presentation = presentation;
		setResolution(this.presentation.resolution);
		setBitsPerPixel(this.presentation.bitsPerPixel);
	}
	
	public void renderDocument()
	{
		// nothing to do here; slides are built individually
	}

	public PptxSlide buildSlide(int x)
	{
		PptxSlide s = presentation.createSlide(x);
		ImageKeyCollector collector = new ImageKeyCollector();
		addBackgroundImageKey(s, x, collector);
		collectImageKeys(s.getObjects(), collector);
		s.imageKeys = collector.getKeys();
		return s;
	}
	
	private void addBackgroundImageKey(PptxSlide slide, int page, ImageKeyCollector collector)
	{
		if ((slide.bgFill != null) && (slide.bgFill instanceof BlipFill))
		{
			BlipFill bf = (BlipFill)slide.bgFill;

			if (bf.embedId != null) {
				// The page index selects a slide id whose relationship gives the slide part path;
				// its name between the last '/' and ".xml" keys the layout and master lookups.
				String slideRef = presentation.presentationRels.get(presentation.slideIds.get(page)).target;
				String slideName = slideRef.substring(slideRef.lastIndexOf("/") + 1, slideRef.lastIndexOf(".xml"));
				String layoutName = presentation.getLayoutName(slideName);
				String masterName = presentation.getMasterName(layoutName);
				OfficeRelData d = null;
				
				// The id is resolved in the map of the first slide in content, layout, master
				// order that defines a background fill. The key is the target minus its first two
				// characters.
				if (presentation.getContentSlide(slideName).getBgFill() != null) {
					d = presentation.slideRels.get(slideName).get(bf.getEmbedId());
				} else if (presentation.getLayoutSlide(layoutName).getBgFill() != null) {
					d = presentation.slideLayoutRels.get(layoutName).get(bf.getEmbedId());
				} else if (presentation.getMasterSlide(masterName).getBgFill() != null) {
					d = presentation.slideMasterRels.get(masterName).get(bf.getEmbedId());
				}

				if (d != null) {
					String sourcePath = d.target.substring(2);
					collector.addKey(sourcePath);
				} 
			}
		}
		else if (slide.getBgRefIndex() != null && slide.getBgRefIndex() % 1000 != 0)
		{
	
			// The background reference points into the theme's fill style lists
			PptxTheme theme = presentation.getThemeForSlide(page);
			Fill fill = null;
			// Indexes above 1000 pick the theme's background fill list and lower ones the plain
			// fill list, both one-based: 1001 gives background entry 0 and 3 gives fill entry 2.
			// An index past the list end leaves fill null.
			if (slide.getBgRefIndex() > 1000) {
				int bgIdx = slide.getBgRefIndex()-1001;
				if (theme.backgroundFillStyleList.size() > bgIdx) {
					fill = theme.backgroundFillStyleList.get(bgIdx);
				}
			} else {
				int bgIdx = slide.getBgRefIndex()-1;
				if (theme.fillStyleList.size() > bgIdx) {
					fill = theme.fillStyleList.get(bgIdx);
				}
			}

			if (fill != null && fill instanceof BlipFill) {
				BlipFill bgFill = (BlipFill) fill;
				int embedId = bgFill.embedId;
				String target = presentation.themeRels.get(theme.fileName).get(embedId).target;
				// Theme images are keyed by the bare file name, unlike slide images, which keep
				// the target minus its first two characters.
				collector.addKey(target.substring(target.lastIndexOf('/')+1));
			}
		}
	}
	
	private void collectImageKeys(ArrayList<SlideObject> objects, ImageKeyCollector collector) 
	{

		for (SlideObject so : objects) {
			if (so instanceof PptxPicture) {
				PptxPicture p = (PptxPicture) so;
				String sourcePath = findPic(p);

				collector.addKey(sourcePath);
			} else if (so instanceof PptxShape) {
				PptxShape s = (PptxShape) so;
				String sourcePath = findBlipShape(s);

				collector.addKey(sourcePath);
			} else if (so instanceof PptxGroupShape) {
				PptxGroupShape g = (PptxGroupShape) so;
				collectImageKeys(g.getObjects(), collector);
			}
		}
	}

	/**
	 * Returns null when the relationship id has no entry; otherwise it also overwrites
	 * p.sourcePath.
	 */
	public String findPic(PptxPicture p) {

		String path = null;
		com.quanelix.office.officex.helper.OfficeRelData d = null;
		String slideName = p.getSlideName();

		if (p.getSlideName().contains("Master")) {
			d =  presentation.slideMasterRels.get(slideName).get(p.embedID); //p.embedID is rel ID of graphic content
		} else if (p.getSlideName().contains("Layout")) {
			d =  presentation.slideLayoutRels.get(slideName).get(p.embedID);
		} else {
			d =  presentation.slideRels.get(slideName).get(p.embedID);
		}

		if (d != null) {
			int idx = d.target.lastIndexOf('/');
			p.sourcePath = d.target.substring(idx + 1); //p.sourcePath is the file name of the graphic content
			path = d.target.substring(2);
		}

		return path;
	}

	/**
	 * Only a BlipFill with a null tile scale is resolved; any other case returns null and leaves
	 * sourcePath untouched.
	 */
	public String findBlipShape(PptxShape p) 
	{
		String path = null;
		if(p.shapeProps != null)
		{
			if(p.shapeProps.getFill() != null && p.shapeProps.getFill() instanceof BlipFill)
			{
				BlipFill bf = (BlipFill) p.shapeProps.getFill();

				if(bf.getTileScale() == null)
				{
					OfficeRelData d = null;
					String slideName = p.getSlideName();

					if (slideName.contains("Master")) {
						d = presentation.slideMasterRels.get(slideName).get(bf.embedId); //bf.embedId is the ID to graphic relationship
					} else if (slideName.contains("Layout")) {
						d = presentation.slideLayoutRels.get(slideName).get(bf.embedId);
					} else {
						d = presentation.slideRels.get(slideName).get(bf.embedId);
					}
	
					if (d != null) {
						p.sourcePath = d.target.substring(d.target.lastIndexOf("/") +1); 
						path = d.target.substring(2);
					}
				}
			}
		}
		return path;
	}
}
