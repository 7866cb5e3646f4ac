/*
 * Loads a PowerPoint package into lookup tables and later assembles full slides from them. parse
 * writes the package bytes to a temporary file and reads [Content_Types].xml to learn each XML
 * part's content type. It then walks every zip entry: relationship files fill the rel tables,
 * media entries fill media, and typed parts become presentation settings (via build), content,
 * layout and master slides, themes, table styles or charts. computeSlideThemeNames then links each
 * slide to its theme. createSlide follows slide, layout and master relationships and overlays the
 * three, while getThemeForSlide, getTableStyle and getThemeColor resolve styling against the
 * loaded tables.
 */
package com.quanelix.office.officex.pptx.parse;

import Snow.SnbdFileio;

import com.quanelix.office.officex.OfficeDocument;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.pptx.parse.TableStyles.TableStyle;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PptxDocument extends OfficeDocument
{
	/**
	 * Filled from every entry ending in _rels/.rels, all into this one table keyed by relationship
	 * Id, so an Id repeated in another such file replaces the earlier entry.
	 */
	public Hashtable<Integer, OfficeRelData> metaRels = new Hashtable<Integer, OfficeRelData>();
	/**
	 * Relationships of presentation.xml; createSlide and computeSlideThemeNames look up each value
	 * of slideIds here to find the slide part's target.
	 */
	public Hashtable<Integer, OfficeRelData> presentationRels = new Hashtable<Integer, OfficeRelData>();
	/**
	 * Per-part relationship tables are keyed by the part's file name with .xml.rels removed, e.g.
	 * ppt/slides/_rels/slide2.xml.rels is stored under slide2, the same key the matching slide
	 * uses in contentSlides.
	 */
	public Hashtable<String, Hashtable<Integer, OfficeRelData>> slideRels = new Hashtable<String, Hashtable<Integer, OfficeRelData>>();
	public Hashtable<String, Hashtable<Integer, OfficeRelData>> slideLayoutRels = new Hashtable<String, Hashtable<Integer, OfficeRelData>>();
	public Hashtable<String, Hashtable<Integer, OfficeRelData>> slideMasterRels = new Hashtable<String, Hashtable<Integer, OfficeRelData>>();
	public Hashtable<String, Hashtable<Integer, OfficeRelData>> themeRels = new Hashtable<String, Hashtable<Integer, OfficeRelData>>();
	public Hashtable<String, Hashtable<Integer, OfficeRelData>> chartRels = new Hashtable<String, Hashtable<Integer, OfficeRelData>>();
	
	/**
	 * One entry per p:sldId in presentation order; the position is the slide index and the value
	 * is the number after rId, used as a presentationRels key.
	 */
	public ArrayList<Integer> slideIds;
	
	/**
	 * Slide tables are keyed by part file name without .xml, e.g. slide3, slideLayout1,
	 * slideMaster1; only parse fills them.
	 */
	private Hashtable<String, PptxSlide> contentSlides;
	private Hashtable<String, PptxSlide> layoutSlides;
	private Hashtable<String, PptxSlide> masterSlides;
	public Hashtable<String, PptxTheme> themes;
	private Hashtable<String, XlsxChart> charts = new Hashtable<String, XlsxChart>();
	private Hashtable<String, TableStyle> tableStyles;
	public String tableStyleDefaultId;
	
	public Point slideSize; // Stored in pixels.
	
	String slideSizeType;
		
	// Photo Album
	boolean photoAlbumBlackAndWhite;
	String
		photoAlbumFrame,
		photoAlbumLayout;
	boolean photoAlbumShowCaptions;
		
	// Kinsoku Rules
	String
		kinsokuInvalEndChars,
		kinsokuInvalStChars,
		kinsokuLanguage;
	
	public ParagraphProperties defaultParagraphProperties;
	/**
	 * Index 0 holds a:lvl1pPr from p:defaultTextStyle, index 1 holds a:lvl2pPr, and so on.
	 */
	public ArrayList<ParagraphProperties> defaultLevelProperties;
	
	/**
	 * Theme file base name per slide index, with "" where a slide had none; stays null until parse
	 * reaches its post-parse step.
	 */
	private ArrayList<String> slideThemeNames;
	
	/**
	 * Falls back to the style named by tableStyleDefaultId when id is unknown, and returns null
	 * when neither is loaded; id must not be null because Hashtable rejects null keys.
	 */
	public TableStyle getTableStyle(String id)
	{
		if (tableStyles.containsKey(id))
		{
			return tableStyles.get(id);
		}
		else if (tableStyleDefaultId != null && tableStyles.containsKey(tableStyleDefaultId))
		{
			return tableStyles.get(tableStyleDefaultId);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns null before parse has run, when index is past the computed list, or when the
	 * recorded name has no loaded theme, which also covers the "" padding entries.
	 */
	public PptxTheme getThemeForSlide(int index)
	{
		if (slideThemeNames != null && slideThemeNames.size() > index)
		{
			String themeName = slideThemeNames.get(index);
			if (themes.containsKey(themeName) && themes.get(themeName) != null)
			{
				return themes.get(themeName);
			}
		}
		
		return null;
	}
	
	/**
	 * resolution is kept for every EMU-to-pixel conversion during parsing; media, declared in
	 * OfficeDocument, must exist before parse stores images in it.
	 */
	public PptxDocument(int resolution, int bitsPerPixel)
	{
		super();
		this.resolution = resolution;
		this.bitsPerPixel = bitsPerPixel;
		this.slideSize = new Point();
		
		slideIds = new ArrayList<Integer>();
		contentSlides = new Hashtable<String, PptxSlide>();
		layoutSlides = new Hashtable<String, PptxSlide>();
		masterSlides = new Hashtable<String, PptxSlide>();
		themes = new Hashtable<String, PptxTheme>();
		tableStyles = new Hashtable<String, TableStyle>();
		defaultLevelProperties = new ArrayList<ParagraphProperties>();
		media = new Hashtable<String, byte[]>();
	}
	
	public boolean hasSlideNamed(String slideName)
	{
		return contentSlides.containsKey(slideName) && contentSlides.get(slideName) != null;
	}
	
	public int slideCount()
	{
		return contentSlides.size();
	}
	
	/**
	 * Reads the root of the presentation part: slide order, slide size, photo album and kinsoku
	 * settings, and the default text style. Unrecognised children are skipped, and repeated
	 * settings overwrite earlier ones, except slide ids, which accumulate.
	 */
	public void build(Node content)
	{
		for (int i = 0; i < content.getChildNodes().getLength(); i++)
		{
			Node child = content.getChildNodes().item(i);
			if(child.getNodeName().equals("p:sldIdLst"))
			{
				for(int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node sldIdLst_child = child.getChildNodes().item(j);
					// Whitespace text nodes between p:sldId elements have no attributes, hence the
					// null check in the loop condition.
					for(int k = 0; sldIdLst_child.getAttributes() != null && k < sldIdLst_child.getAttributes().getLength(); k++)
					{
						Node Id = sldIdLst_child.getAttributes().item(k);
						if(Id.getNodeName().equals("r:id"))
						{
							// substring(3) drops the "rId" prefix, e.g. rId7 becomes 7; a value
							// not in that form throws NumberFormatException.
							this.slideIds.add(Integer.parseInt(Id.getNodeValue().substring(3)));
						}
					}
				}
			}
			else if(child.getNodeName().equals("p:sldSz"))
			{
				for(int j = 0; j < child.getAttributes().getLength(); j++)
				{
					Node attr = child.getAttributes().item(j);
					if(attr.getNodeName().equals("cx"))
					{
						// cx and cy are in EMUs and are converted to pixels at the document's
						// resolution, so slideSize depends on the resolution given to the
						// constructor.
						slideSize.setX(OfficeHelper.emusToPixf(Integer.parseInt(attr.getNodeValue()), resolution));
					}
					else if(attr.getNodeName().equals("cy"))
					{
						slideSize.setY(OfficeHelper.emusToPixf(Integer.parseInt(attr.getNodeValue()), resolution));
					}
					else if(attr.getNodeName().equals("type"))
					{
						slideSizeType = attr.getNodeValue();
					}
				}
			}
			else if(child.getNodeName().equals("p:photoAlbum"))
			{
				for(int j = 0; j < child.getAttributes().getLength(); j++)
				{
					Node attr = child.getAttributes().item(j);
					if(attr.getNodeName().equals("bw"))
					{
						photoAlbumBlackAndWhite = OfficeHelper.stringToBool(attr.getNodeValue());
					}
					else if(attr.getNodeName().equals("frame"))
					{
						photoAlbumFrame = attr.getNodeValue();
					}
					else if(attr.getNodeName().equals("layout"))
					{
						photoAlbumLayout = attr.getNodeValue();
					}
					else if(attr.getNodeName().equals("showCaptions"))
					{
						photoAlbumShowCaptions = OfficeHelper.stringToBool(attr.getNodeValue());
					}
				}
			}
			else if(child.getNodeName().equals("p:kinsoku"))
			{
				for(int j = 0; j < child.getAttributes().getLength(); j++)
				{
					Node attr = child.getAttributes().item(j);
					if(attr.getNodeName().equals("invalEndChars"))
					{
						kinsokuInvalEndChars = attr.getNodeValue();
					}
					else if(attr.getNodeName().equals("invalStChars"))
					{
						kinsokuInvalStChars = attr.getNodeValue();
					}
					else if(attr.getNodeName().equals("lang"))
					{
						kinsokuLanguage = attr.getNodeValue();
					}
				}
			}
			else if(child.getNodeName().equals("p:defaultTextStyle"))
			{
				for(int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node def_child = child.getChildNodes().item(j);
					if(def_child.getNodeName().equals("a:defPPr"))
					{
						defaultParagraphProperties = new ParagraphProperties(def_child, resolution);
					}
					else if(def_child.getNodeName().startsWith("a:lvl"))
					{
						// Skip 5 because "a:lvl" is 5 chars long
						int level = Integer.parseInt(def_child.getNodeName().substring(5, 6)) - 1;
						// level is the digit minus one, e.g. a:lvl3pPr gives 2. It is added only
						// when it is at most the list's size, so levels must arrive in ascending
						// order: with one entry present, a:lvl3pPr (level 2) is dropped.
						// add(level, ...) inserts, so a repeated level shifts later entries up.
						if (level >= 0 && level <= defaultLevelProperties.size())
						{
							defaultLevelProperties.add(level, new ParagraphProperties(def_child, resolution));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds a renderable slide for a presentation index. The index maps through slideIds and
	 * presentationRels to a slide part name, slideRels gives its layout, and slideLayoutRels gives
	 * that layout's master. Returns null if the index is past the list, the slide is not loaded,
	 * or its layout or master is missing.
	 */
	public PptxSlide createSlide(int index)
	{
        PptxSlide returnVal = null;
        
        if (index > slideIds.size() - 1)
        {
            return null;
        }
        
        int rID = slideIds.get(index);
        
        OfficeRelData slideRel = presentationRels.get(rID);
        
        // Takes the file name between the last slash and .xml, e.g. target slides/slide4.xml gives
        // slide4, matching the keys parse used for contentSlides.
        String slideName = slideRel.target.substring(slideRel.target.lastIndexOf("/") + 1, slideRel.target.lastIndexOf(".xml"));
        
        PptxSlide contentSlide = null;
        PptxSlide layoutSlide = null;
        PptxSlide masterSlide = null;
        PptxSlide temp;
        
        if (contentSlides.containsKey(slideName)) // First get our main *slide pptx
        {
            contentSlide = contentSlides.get(slideName);
            String layoutName = getLayoutName(slideName); // Get the layout xml being used by the content slide pptx
            if (layoutSlides.containsKey(layoutName))
            {
                layoutSlide = layoutSlides.get(layoutName);
            }
            
            String masterName = getMasterName(layoutName); // Get the master xml being used by the layout pptx
            if (masterSlides.containsKey(masterName))
            {
                masterSlide = masterSlides.get(masterName);
            }
        }
        else
        {
            return null;
        }
        
        if(contentSlide == null || layoutSlide == null || masterSlide == null)
        {
            return null;
        }
        
        // Master and layout are combined first, with the layout's showMasterShapes passed through;
        // the content slide is then overlaid on that result with true. Both calls receive this
        // document.
        temp = PptxSlide.overlay(masterSlide, layoutSlide, layoutSlide.showMasterShapes, this);
        returnVal = PptxSlide.overlay(temp, contentSlide, true, this);
        
        return returnVal;
	}
	
	/**
	 * Returns the base name of the first relationship whose type ends in slideLayout, or "" when
	 * the slide has no rel table or no such entry. Hashtable iteration order is unspecified, so
	 * when there are several layout relationships the one chosen is not fixed.
	 */
	public String getLayoutName(String slideName)
	{
		String returnVal = "";
		if (slideRels.containsKey(slideName))
		{
			Hashtable<Integer, OfficeRelData> slideRelList = slideRels.get(slideName);
			for (Integer id : slideRelList.keySet())
			{
				OfficeRelData slideRel = slideRelList.get(id);
				if (slideRel.type.endsWith("slideLayout"))
				{
					returnVal = slideRel.target.substring(slideRel.target.lastIndexOf("/") + 1, slideRel.target.lastIndexOf(".xml"));
					break;
				}
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Same lookup one level up: the layout's relationships are searched for a type ending in
	 * slideMaster, returning its target's base name or "".
	 */
	public String getMasterName(String layoutName)
	{
		String returnVal = "";
		if (slideLayoutRels.containsKey(layoutName))
		{
			Hashtable<Integer, OfficeRelData> layoutRelList = slideLayoutRels.get(layoutName);
			for (Integer id : layoutRelList.keySet())
			{
				OfficeRelData layoutRel = layoutRelList.get(id);
				if (layoutRel.type.endsWith("slideMaster"))
				{
					returnVal = layoutRel.target.substring(layoutRel.target.lastIndexOf("/") + 1, layoutRel.target.lastIndexOf(".xml"));
					break;
				}
			}
		}
		
		return returnVal;
	}
	
	private void putContentSlide(String key, PptxSlide object)
	{
		contentSlides.put(key, object);
	}
	
	/**
	 * Returns null for an unknown name, as getLayoutSlide and getMasterSlide do.
	 */
	public PptxSlide getContentSlide(String key)
	{
		if (contentSlides.containsKey(key))
		{
			return contentSlides.get(key);
		}
		
		return null;
	}
	
	private void putLayoutSlide(String key, PptxSlide object)
	{
		layoutSlides.put(key, object);
	}
	
	public PptxSlide getLayoutSlide(String key)
	{
		if (layoutSlides.containsKey(key))
		{
			return layoutSlides.get(key);
		}
		
		return null;
	}
	
	private void putMasterSlide(String key, PptxSlide object)
	{
		masterSlides.put(key, object);
	}
	
	public PptxSlide getMasterSlide(String key)
	{
		if (masterSlides.containsKey(key))
		{
			return masterSlides.get(key);
		}
		
		return null;
	}
	
	private void putTheme(String key, PptxTheme value)
	{
		themes.put(key, value);
	}
	
	private void putTableStyle(String key, TableStyle style)
	{
		tableStyles.put(key, style);
	}
	
	private void putChart(String key, XlsxChart value)
	{
		charts.put(key, value);
	}
	
	public XlsxChart getChart(String key)
	{
		return charts.get(key);
	}
	
	/**
	 * Makes two passes over the package. The temporary file lets ZipFile open entries by name. The
	 * first pass reads only [Content_Types].xml; the second lists entries with a ZipInputStream
	 * and reads their content through zipFile. Each part goes to its own table and
	 * cross-references are resolved later, so the order of zip entries does not matter.
	 */
	@Override
	public void parse(SnbdFileio fileHandler)
	{
		File tempFile = null;
		byte[] bytes = null;
		FileOutputStream fos = null;
		ZipInputStream zipStream = null;
		ZipEntry ze = null;
		ZipFile zipFile = null;
		InputStream zis = null;
		Hashtable<String, String> fileTypes = new Hashtable<String, String>();
		
		try
		{
			tempFile = File.createTempFile("quanelix-pptx", ".pptx");
			
			// A random-access source is read whole from offset 0; its length is cast to int, so
			// the package must fit in one array.
			if (fileHandler.getRas() != null)
			{
				bytes = new byte[(int) fileHandler.getRas().length()];
				fileHandler.getRas().seek(0);
                fileHandler.getRas().readFully(bytes);
			}
			else
			{
                InputStream in = fileHandler.getDis();
    	        ByteArrayOutputStream out = new ByteArrayOutputStream(); 
    	        byte[] buf = new byte[1024];
    	        int n = 0;
    	        // reset returns the stream to its mark before copying; if it fails, the
    	        // IOException ends parsing through the outer catch.
    	        in.reset();
    	        
    	        while ((n = in.read(buf, 0, buf.length)) != -1)
    	        {
    	        	out.write(buf, 0, n);
    	        }
    	        
    	        out.flush();
    	        
    	        bytes = out.toByteArray();
			}
	        
	        fos = new FileOutputStream(tempFile);
	        fos.write(bytes);
	        fos.close();
	        
	        // ZipFile opens entries by name, so [Content_Types].xml is fetched directly.
	        zipFile = new ZipFile(tempFile);
	        
	        // Lets look through the content-types for our xml files so we know what to do with them once we get to them.
	        ze = zipFile.getEntry("[Content_Types].xml");
	        zis = zipFile.getInputStream(ze);
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // Package parts never need a DOCTYPE; refusing it blocks external entities.
	        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        dbf.setExpandEntityReferences(false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(zis);
	        
	        // Assumes the document's first child is the Types root; only its children carrying
	        // both PartName and ContentType are used.
	        NodeList types = doc.getChildNodes().item(0).getChildNodes();
	        
	        for (int i = 0; i < types.getLength(); i++)
	        {
	        	Node typeNode = types.item(i);
	        	if (typeNode.hasAttributes() && typeNode.getAttributes().getNamedItem("PartName") != null && typeNode.getAttributes().getNamedItem("ContentType") != null)
	        	{
	        		String partName = typeNode.getAttributes().getNamedItem("PartName").getNodeValue();
	        		// PartName starts with a slash, e.g. /ppt/slides/slide1.xml, while zip entry
	        		// names do not, so the slash is stripped for the later fileTypes lookup; only
	        		// .xml parts are kept.
	        		if (partName.startsWith("/"))
	        		{
	        			partName = partName.substring(1);
	        		}
	        		if (partName.endsWith(".xml"))
	        		{
	        			fileTypes.put(partName, typeNode.getAttributes().getNamedItem("ContentType").getNodeValue());
	        		}
	        	}
	        }
	        
	        FileInputStream fis = new FileInputStream(tempFile);
	        zipStream = new ZipInputStream(fis);
	        
	        Node relBase, slide;
	        
	        // Branch order matters: presentation.xml.rels is tested before the general .xml.rels
	        // case, so it lands in presentationRels rather than in a per-folder table.
	        while ((ze = zipStream.getNextEntry()) != null)
	        {
	        	String zeName = ze.getName();
	        	if (zeName.endsWith("_rels/.rels"))
	        	{
	        		Document d = db.parse(zipFile.getInputStream(ze));
	        		relBase = d.getDocumentElement();
	        		for (int i = 0; i < relBase.getChildNodes().getLength(); i++)
	        		{
	        			if(relBase.getChildNodes().item(i).getNodeName().equals("Relationship"))
	        			{
	        				OfficeRelData rData = new OfficeRelData(relBase.getChildNodes().item(i));
	        				this.metaRels.put(rData.Id, rData);
	        			}
	        		}
	        	}
	        	else if (zeName.endsWith("presentation.xml.rels"))
	        	{
	        		Document d = db.parse(zipFile.getInputStream(ze));
	                relBase = d.getDocumentElement();
	                
	                for(int j = 0; j < relBase.getChildNodes().getLength(); j++)
	                {
	                	if(relBase.getChildNodes().item(j).getNodeName().equals("Relationship"))
	                	{
	                		OfficeRelData rData = new OfficeRelData(relBase.getChildNodes().item(j));
	                		presentationRels.put(rData.Id, rData);
	                	}
	                }
	        	}
	        	else if (zeName.endsWith(".xml.rels"))
	        	{
	        		Document d = db.parse(zipFile.getInputStream(ze));
	        		relBase = d.getDocumentElement();
	        		// The folder in the entry path picks the table, e.g.
	        		// ppt/slides/_rels/slide1.xml.rels goes to slideRels under slide1;
	        		// relationship files in other folders are parsed but not stored.
	        		if (zeName.contains("/slides/"))
	        		{
	        			Hashtable<Integer, OfficeRelData> relList = new Hashtable<Integer, OfficeRelData>();
	                	for(int j = 0; j < relBase.getChildNodes().getLength(); j++)
	                	{
	                		if(relBase.getChildNodes().item(j).getNodeName().equals("Relationship"))
	                		{
	                			OfficeRelData rData = new OfficeRelData(relBase.getChildNodes().item(j));
	                			relList.put(rData.Id, rData);
	                		}
	                	}
	                	String fn = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.indexOf(".xml.rels"));
	                	slideRels.put(fn, relList);
	        		}
	        		else if (zeName.contains("/slideMasters/"))
	        		{
	        			Hashtable<Integer, OfficeRelData> relList = new Hashtable<Integer, OfficeRelData>();
	                	for(int j = 0; j < relBase.getChildNodes().getLength(); j++)
	                	{
	                		if(relBase.getChildNodes().item(j).getNodeName().equals("Relationship"))
	                		{
	                			OfficeRelData rData = new OfficeRelData(relBase.getChildNodes().item(j));
	                			relList.put(rData.Id, rData);
	                		}
	                	}
	                	String fn = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.indexOf(".xml.rels"));
	                	slideMasterRels.put(fn, relList);
	        		}
	        		else if (zeName.contains("/slideLayouts/"))
	        		{
	        			Hashtable<Integer, OfficeRelData> relList = new Hashtable<Integer, OfficeRelData>();
	                	for(int j = 0; j < relBase.getChildNodes().getLength(); j++)
	                	{
	                		if(relBase.getChildNodes().item(j).getNodeName().equals("Relationship"))
	                		{
	                			OfficeRelData rData = new OfficeRelData(relBase.getChildNodes().item(j));
	                			relList.put(rData.Id, rData);
	                		}
	                	}
	                	String fn = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.indexOf(".xml.rels"));
	                	slideLayoutRels.put(fn, relList);
	        		}
	        		else if (zeName.contains("/theme/"))
	        		{
	        			Hashtable<Integer, OfficeRelData> relList = new Hashtable<Integer, OfficeRelData>();
	                	for(int j = 0; j < relBase.getChildNodes().getLength(); j++)
	                	{
	                		OfficeRelData rData = new OfficeRelData(relBase.getChildNodes().item(j));
	                		relList.put(rData.Id, rData);
	                	}
	                	String fn = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.indexOf(".xml.rels"));
	                	themeRels.put(fn, relList);
	        		}
	        		else if (zeName.contains("/charts/"))
	        		{
	        			Hashtable<Integer, OfficeRelData> relList = new Hashtable<Integer, OfficeRelData>();
	        			for (int r = 0; r < relBase.getChildNodes().getLength(); r++)
	        			{
	        				OfficeRelData relData = new OfficeRelData(relBase.getChildNodes().item(r));
	        				relList.put(relData.Id, relData);
	        			}
	        			String fileName = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.indexOf(".xml.rels"));
	        			chartRels.put(fileName, relList);
	        		}
	        	}
	        	else if (zeName.contains("/media/"))
	        	{
                    InputStream isTemp = null;
                    ByteArrayOutputStream mediaOutputStream = null;
                    try 
	                {
	                	String fileName = zeName.substring(zeName.lastIndexOf("/") + 1);
	                	
	                	isTemp = zipFile.getInputStream(ze);
	                    mediaOutputStream = new ByteArrayOutputStream();

	                    // Copies in 16 KiB chunks until read returns -1.
	                    byte[] buffer = new byte[16384];
	                    int count = 0;

	                    while ((count = isTemp.read(buffer, 0, buffer.length)) != -1)
	                    {
	                        mediaOutputStream.write(buffer, 0, count);
	                    }
	                    
	                    media.put(fileName, mediaOutputStream.toByteArray());
	                }
	                catch (IOException e)
	                {
	                } 
	                finally 
	                {
	                    if (isTemp != null)
	                    {
	                        isTemp.close();
	                    }
	                    if (mediaOutputStream != null)
	                    {
	                        mediaOutputStream.close();
	                    }
	                }
	        	}
	        	else if (fileTypes.containsKey(zeName))
	        	{
	        		String type = fileTypes.get(zeName);
	        		Document d = db.parse(zipFile.getInputStream(ze));
	        		slide = d.getDocumentElement();
	        		
	        		if (type.endsWith("presentation.main+xml"))
	        		{
	        			build(slide);
	        		}
	        		else if (type.endsWith("presentationml.slide+xml"))
	        		{
	        			String name = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml"));
	        			// Slides, layouts and masters are all keyed by file base name, e.g.
	        			// ppt/slideLayouts/slideLayout2.xml becomes slideLayout2, matching the
	        			// names that getLayoutName and getMasterName return.
	        			putContentSlide(zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml")), new PptxSlide(slide, name, resolution));
	        		}
	        		else if (type.endsWith("presentationml.slideLayout+xml"))
	        		{
	        			String name = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml"));
	        			putLayoutSlide(zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml")), new PptxSlide(slide, name, resolution));
	        		}
	        		else if (type.endsWith("presentationml.slideMaster+xml"))
	        		{
	        			String name = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml"));
	        			putMasterSlide(zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml")), new PptxSlide(slide, name, resolution));
	        		}
	        		else if (type.endsWith("officedocument.theme+xml"))
	        		{
	        			String name = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml"));
	                    PptxTheme newTheme = new PptxTheme(slide, resolution);
	                    // The theme keeps its own base name, which is also the key it is stored
	                    // under and the name computeSlideThemeNames records.
	                    newTheme.fileName = name;
	                    putTheme(name, newTheme);
	        		}
	        		else if (type.endsWith("presentationml.tableStyles+xml"))
	        		{
	        			// Every child of the table style list becomes a TableStyle stored under
	        			// its own id; a repeated id replaces the earlier style.
	        			for (int i = 0; i < slide.getChildNodes().getLength(); i++)
	        			{
	        				TableStyle tStyle = new TableStyle(slide.getChildNodes().item(i), resolution);
	        				putTableStyle(tStyle.getId(), tStyle);
	        			}
	        		}
	        		else if (type.endsWith("drawingml.chart+xml"))
	        		{
	        			final String fName = zeName.substring(zeName.lastIndexOf("/") + 1, zeName.lastIndexOf(".xml"));
	                	putChart(fName, new XlsxChart(slide, resolution));
	        		}
	        	}
	        }
	        
		}
		catch (Exception e)
		{
			// Any failure stops the pass and is only printed; the tables keep whatever was loaded
			// before it.
			e.printStackTrace();
		}
		finally
		{
			// Closes the zip handles and deletes the temporary file whether or not parsing
			// succeeded.
			try
	        {
				if (zipStream != null)
				{
					zipStream.close();
				}
				if (zipFile != null)
				{
					zipFile.close();
				}
				
				if (tempFile != null)
				{
					tempFile.delete();
				}
	        }
			catch (IOException e)
	        {
	        }
		}
		
		// Post-parse stuff to compute.
		computeSlideThemeNames();
	}
	
	/**
	 * parse calls this after its finally block, so it runs even when parsing stopped early. For
	 * each slide index it follows slide to layout to master, then records the target base name of
	 * the first master relationship whose type ends in /theme. "" padding keeps names at their
	 * index: if slide 0 has none and slide 1 uses theme1, the size is 0 at index 1, so one "" is
	 * added, then theme1 is inserted, giving ["", theme1].
	 */
	private void computeSlideThemeNames()
	{
		// The count comes from the loaded content slides, while slide names are taken in
		// presentation order from slideIds.
		int slideCount = slideCount();
		
		slideThemeNames = new ArrayList<String>(slideCount);
		
		for (int slideIndex = 0; slideIndex < slideCount; slideIndex++)
		{
			int rID = slideIds.get(slideIndex);
			
			OfficeRelData slideRel = presentationRels.get(rID);
			
			String slideName = slideRel.target.substring(slideRel.target.lastIndexOf("/") + 1, slideRel.target.lastIndexOf(".xml"));
			
			if (hasSlideNamed(slideName))
			{
				String layoutName = getLayoutName(slideName);
				String masterName = getMasterName(layoutName);
				Hashtable<Integer, OfficeRelData> masterRels = slideMasterRels.get(masterName);
				// A master with no rel table yields an empty collection, so the slide gets no
				// theme name of its own.
				Collection<OfficeRelData> masterRelsCollection = masterRels != null ? masterRels.values() : new ArrayList<OfficeRelData>();
				for (OfficeRelData rel : masterRelsCollection)
				{
					if (rel.type.endsWith("/theme"))
					{
						int start = rel.target.lastIndexOf("/") + 1;
						int end = rel.target.lastIndexOf(".xml");
						while (slideThemeNames.size() < slideIndex)
						{
							slideThemeNames.add("");
						}
						slideThemeNames.add(slideIndex, rel.target.substring(start, end));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Resolves a scheme colour against a theme. The slide's colour map may first rename the scheme
	 * name, and the theme's entry is then taken through copy() and given this colour's transforms.
	 * A colour without a scheme name, or whose name the theme lacks, is returned unchanged. slide
	 * and theme must be non-null whenever the colour has a scheme name.
	 */
	public Color getThemeColor(Color color, PptxSlide slide, PptxTheme theme)
	{
		if (color.getSchemeName() != null)
		{
			String schemeName = color.getSchemeName();
			
			if (slide.colorMap != null && slide.colorMap.containsKey(schemeName)) // Look in slide's color map.
			{
				schemeName = slide.colorMap.get(schemeName);
				// By here, we should have the scheme name PPTX knows itself by.
			}
    		if (theme.colorScheme.containsKey(schemeName))
    		{
    			Color copy = theme.colorScheme.get(schemeName).copy();
    			copy.setColorTransforms(color.getColorTransforms());
    			return copy;
    		}
		}
		
		return color;
	}
}
