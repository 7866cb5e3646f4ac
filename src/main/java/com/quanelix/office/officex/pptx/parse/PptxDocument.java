/*
 * Loads a presentation package from a ZIP archive, keeps its parsed parts in name-keyed tables,
 * and assembles finished slides on demand. parse copies the input to a temporary file and reads
 * [Content_Types].xml to map part names to content types. It then makes one pass over the entries
 * to parse every relationship file, and a second pass to build slides, layouts, masters, themes,
 * table styles, charts, diagrams and media. Relationships come first because each part parser
 * receives its rel table, and the slide ids stored from the presentation part resolve through
 * presentationRels. After loading, parse derives each slide's theme name and links charts to their
 * theme overrides; createSlide later layers master, layout and content for one slide index and
 * caches the result.
 */
package com.quanelix.office.officex.pptx.parse;

import Snow.SnbdFileio;

import com.quanelix.office.officex.OfficeDocument;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.OfficeThemeOverride;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.pptx.parse.TableStyles.TableStyle;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.rastermaster.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PptxDocument extends OfficeDocument
{
   /**
    * Relationships from the package root _rels/.rels file; parse replaces this table wholesale.
    */
   public Hashtable<String, OfficeRelData> metaRels = new Hashtable<String, OfficeRelData>();
   /**
    * Relationships of the presentation part; createSlide and buildSlideThemeNames resolve slide
    * ids through it.
    */
   public Hashtable<String, OfficeRelData> presentationRels = new Hashtable<String, OfficeRelData>();

   /**
    * Per-part relationship tables, each keyed by the local name of the .rels entry it came from
    * and filled in the first pass of parse before any part is built.
    */
   public Hashtable<String, Hashtable<String, OfficeRelData>> slideRels = new Hashtable<String, Hashtable<String, OfficeRelData>>();
   public Hashtable<String, Hashtable<String, OfficeRelData>> slideLayoutRels = new Hashtable<String, Hashtable<String, OfficeRelData>>();
   public Hashtable<String, Hashtable<String, OfficeRelData>> slideMasterRels = new Hashtable<String, Hashtable<String, OfficeRelData>>();
   public Hashtable<String, Hashtable<String, OfficeRelData>> themeRels = new Hashtable<String, Hashtable<String, OfficeRelData>>();
   public Hashtable<String, Hashtable<String, OfficeRelData>> chartRels = new Hashtable<String, Hashtable<String, OfficeRelData>>();
   public Hashtable<String, Hashtable<String, OfficeRelData>> diagramRels = new Hashtable<String, Hashtable<String, OfficeRelData>>();


   /**
    * Relationship ids from p:sldIdLst in document order; a slide index is a position in this list
    * and is resolved to a part through presentationRels.
    */
   public ArrayList<String> slideIds;
   /**
    * Parsed parts keyed by the local name of their zip entry; names returned by getLayoutName and
    * getMasterName must match these keys for createSlide to find a layout and master.
    */
   private Hashtable<String, PptxSlide> contentSlides;
   private Hashtable<String, PptxSlide> layoutSlides;
   private Hashtable<String, PptxSlide> masterSlides;
   public Hashtable<String, OfficeTheme> themes;
   /**
    * Charts and diagram drawings keyed by the local name of their part.
    */
   private Hashtable<String, Chart> charts = new Hashtable<String, Chart>();
   private Hashtable<String, PptxGroupShape> diagrams = new Hashtable<String, PptxGroupShape>();
   /**
    * Fallback id consulted by getTableStyle; may be null.
    */
   public String tableStyleDefaultId;
   private Hashtable<String, TableStyle> tableStyles;
   
   /**
    * Looks up the exact id first, then the fallback id, and returns null when neither is stored.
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
      return null;
   }
   
   /**
    * Returns the theme recorded for a zero-based slide index by buildSlideThemeNames, or null when
    * that list has not been built, the index lies past its end, or the named theme was not loaded.
    */
   public OfficeTheme getThemeForSlide(int slideNumber)
   {
      if (slideThemeNames != null)
      {
         if (slideThemeNames.size() > slideNumber)
         {
            String themeName = slideThemeNames.get(slideNumber);
            if (themes.containsKey(themeName)&&(themes.get(themeName) != null))
            {
               return themes.get(themeName);
            }
         }
      }
      return null;
   }
   
   /**
    * Slide width and height in pixels, converted from EMUs at the document resolution when p:sldSz
    * is read.
    */
   public Point slideSize;
   String slideSizeType;
   boolean photoAlbumBlackWhite;
   String photoAlbumFrame;
   String photoAlbumLayout;
   boolean photoAlbumShowCaptions;
   String kinsokuInvalEndChars;
   String kinsokuInvalStartChars;
   String kinsokuLang;
   public ParagraphPropertiesData defaultParagraphProperties;
   public ArrayList<ParagraphPropertiesData> defaultLevelProperties;


   /**
    * Every lookup table starts empty, so queries made before parse, or after a failed one, return
    * null or zero instead of failing.
    */
   public PptxDocument(int resolution, int bitDepth)
   {
      this.resolution = resolution;
      this.bitsPerPixel = bitDepth;
      slideSize = new Point();
      slideIds = new ArrayList<String>();
      contentSlides = new Hashtable<String, PptxSlide>();
      layoutSlides = new Hashtable<String, PptxSlide>();
      masterSlides = new Hashtable<String, PptxSlide>();
      themes = new Hashtable<String, OfficeTheme>();
      tableStyles = new Hashtable<String, TableStyle>();
      defaultLevelProperties = new ArrayList<ParagraphPropertiesData>();
      media = new Hashtable<String, byte[]>();
      createdSlides = new Hashtable<Integer, PptxSlide>();
   }
   
   /**
    * True only when the name is a stored content slide with a non-null value.
    */
   public boolean hasSlideNamed(String name)
   {
      return (contentSlides.containsKey(name) && contentSlides.get(name) != null);
   }
   
   /**
    * Counts loaded content slide parts, which may differ from the number of ids in slideIds.
    */
   public int slideCount()
   {
      return contentSlides.size();
   }

   /**
    * Reads the root of the presentation part: slide id order, slide size, photo album and kinsoku
    * settings, and the default text style. Child elements are matched by qualified name and others
    * are ignored. parse calls this in its second pass, after presentationRels has been filled.
    */
   public void build(Node presentationNode)
   {
      for (int i = 0; i < presentationNode.getChildNodes().getLength(); i++)
      {
         Node node = presentationNode.getChildNodes().item(i);
         if (node.getNodeName().equals("p:sldIdLst"))
         {
            for (int j = 0; j < node.getChildNodes().getLength(); j++)
            {
               Node childNode = node.getChildNodes().item(j);
               // The null check on attributes skips text and comment children, because DOM returns
               // null attributes for non-element nodes.
               for (int k = 0; childNode.getAttributes() != null && k < childNode.getAttributes().getLength(); k++)
               {
                  Node attributeNode = childNode.getAttributes().item(k);
                  if (attributeNode.getNodeName().equals("r:id"))
                  {
                     slideIds.add(attributeNode.getNodeValue());
                  }
               }
            }
         }
         else if (node.getNodeName().equals("p:sldSz"))
         {
            for (int j = 0; j < node.getAttributes().getLength(); j++)
            {
               Node childNode = node.getAttributes().item(j);
               if (childNode.getNodeName().equals("cx"))
               {
                  slideSize.setX(OfficeHelper.emusToPixf(Integer.parseInt(childNode.getNodeValue()), resolution));
               }
               else if (childNode.getNodeName().equals("cy"))
               {
                  slideSize.setY(OfficeHelper.emusToPixf(Integer.parseInt(childNode.getNodeValue()), resolution));
               }
               else if (childNode.getNodeName().equals("type"))
               {
                  slideSizeType = childNode.getNodeValue();
               }
            }
         }
         else if (node.getNodeName().equals("p:photoAlbum"))
         {
            for (int j = 0; j < node.getAttributes().getLength(); j++)
            {
               Node childNode = node.getAttributes().item(j);
               if (childNode.getNodeName().equals("bw"))
               {
                  photoAlbumBlackWhite = OfficeHelper.stringToBool(childNode.getNodeValue());
               }
               else if (childNode.getNodeName().equals("frame"))
               {
                  photoAlbumFrame = childNode.getNodeValue();
               }
               else if (childNode.getNodeName().equals("layout"))
               {
                  photoAlbumLayout = childNode.getNodeValue();
               }
               else if (childNode.getNodeName().equals("showCaptions"))
               {
                  photoAlbumShowCaptions = OfficeHelper.stringToBool(childNode.getNodeValue());
               }
            }
         }
         else if (node.getNodeName().equals("p:kinsoku"))
         {
            for (int j = 0; j < node.getAttributes().getLength(); j++)
            {
               Node childNode = node.getAttributes().item(j);
               if (childNode.getNodeName().equals("invalEndChars"))
               {
                  kinsokuInvalEndChars = childNode.getNodeValue();
               }
               else if (childNode.getNodeName().equals("invalStChars"))
               {
                  kinsokuInvalStartChars = childNode.getNodeValue();
               }
               else if (childNode.getNodeName().equals("lang"))
               {
                  kinsokuLang = childNode.getNodeValue();
               }
            }
         }
         else if (node.getNodeName().equals("p:defaultTextStyle"))
         {
            for (int j = 0; j < node.getChildNodes().getLength(); j++)
            {
               Node childNode = node.getChildNodes().item(j);
               if (childNode.getNodeName().equals("a:defPPr"))
               {
                  defaultParagraphProperties = new ParagraphPropertiesData(childNode, presentationRels, resolution);
               }
               else if (childNode.getNodeName().startsWith("a:lvl"))
               {
                  // a:lvl1pPr is inserted at index 0, a:lvl2pPr at 1 and so on; inserting by index
                  // relies on the levels arriving in ascending order from lvl1, because
                  // ArrayList.add throws when the index exceeds the current size.
                  defaultLevelProperties.add(Integer.parseInt(childNode.getNodeName().substring(5, 6)) - 1,
                     new ParagraphPropertiesData(childNode, presentationRels, resolution));
               }
            }
         }
      }
   }

   /**
    * Finished slides keyed by slide index, so each index is overlaid only once per document.
    */
   private Hashtable<Integer, PptxSlide> createdSlides;

   /**
    * Builds the rendered slide for a zero-based index by resolving its rel id to a content part,
    * that part's layout and the layout's master. Returns null when the index is past the last
    * slide id or any of the three parts cannot be found; for example, with three slide ids, index
    * 3 returns null at once.
    */
   public PptxSlide createSlide(int slideNumber)
   {
      if (slideNumber > slideIds.size() - 1)
      {
         return null;
      }

      //already created and cached? return it
      if (createdSlides.containsKey(slideNumber))
      {
         return createdSlides.get(slideNumber);
      }

      //get the slide id from the entry
      String slide = presentationRels.get(slideIds.get(slideNumber)).target;
      //get the content slide
      slide = OfficeHelper.getLocalName(slide);
      PptxSlide content = null;
      PptxSlide layout = null;
      PptxSlide master = null;
      PptxSlide base = null;

      if (contentSlides.containsKey(slide))
      {
         content = contentSlides.get(slide);

         //grab the layout
         slide = getLayoutName(slide);
         if (layoutSlides.containsKey(slide))
         {
            layout = layoutSlides.get(slide);
         }

         //grab the master
         slide = getMasterName(slide);
         if (masterSlides.containsKey(slide))
         {
            master = masterSlides.get(slide);
         }
      }

      // A slide is built only when content, layout and master all resolved, so no partial slide is
      // cached.
      if (content == null || layout == null || master == null)
      {
         return null;
      }

      // Order matters: the master is the base, the layout goes over it with the layout's
      // showMasterShapes flag, and the content slide goes last over that result with the flag set
      // to true.
      base = PptxSlide.overlay(master, layout, layout.showMasterShapes, this);
      base = PptxSlide.overlay(base, content, true, this);

      createdSlides.put(slideNumber, base);
      return base;
   }

   /**
    * Theme name per slide index, aligned with positions in slideIds; null until parse has finished
    * loading.
    */
   private ArrayList<String> slideThemeNames;

   /**
    * Creates a cache, to include the theme that each slide is associated to a given index
    */
   private void buildSlideThemeNames()
   {
      // Follows slide to layout to master through the rel tables, and takes the target of the
      // first theme relationship met in the master's rel table as the slide's theme name.
      slideThemeNames = new ArrayList<String>(slideCount());
      
      int count = slideCount();
      
      for (int index = 0; index < count; index++)
      {
         // Uses the rel id at this position in slideIds, so the index matches createSlide's
         // numbering.
         String slideName = OfficeHelper.getLocalName(presentationRels.get(slideIds.get(index)).target);
         
         if (hasSlideNamed(slideName))
         {
            String layoutName = getLayoutName(slideName);
            String masterName = getMasterName(layoutName);
            Hashtable<String, OfficeRelData> masterRels = slideMasterRels.get(masterName);
            // A slide whose master has no rel table gets no entry at its index; a later slide with
            // a theme pads over the gap.
            if (masterRels == null)
               continue;
            for (OfficeRelData masterRel : masterRels.values())
            {
               if (masterRel.type.endsWith("/theme"))
               {
                  // Pads missing earlier positions so the name lands at its slide index; for
                  // example, if slide 0 got no entry and slide 1 has a theme, one placeholder is
                  // added first and the name goes to position 1.
                  while (slideThemeNames.size() < index)
                     slideThemeNames.add("");
                  slideThemeNames.add(index, OfficeHelper.getLocalName(OfficeHelper.getLocalName(masterRel.target)));
                  break;
               }
            }
         }
      }
   }
   
   /**
    * Finds the slideLayout relationship in the content slide's rel table and returns the target's
    * file name without folder or .xml, e.g. ../slideLayouts/slideLayout2.xml gives slideLayout2.
    * Returns an empty string when the slide has no rels or no such relationship. Hashtable order
    * is unspecified, so with several matches any one of them may be returned.
    */
   public String getLayoutName(String contentSlideName)
   {
      if (slideRels.containsKey(contentSlideName))
      {
         // The local variable shadows the field, so the field is reached through this.
         Hashtable<String, OfficeRelData> slideRels = this.slideRels.get(contentSlideName);
         for (String id : slideRels.keySet())
         {
            OfficeRelData slideRel = slideRels.get(id);
            if (slideRel.type.endsWith("slideLayout"))
            {
               return slideRel.target.substring(slideRel.target.lastIndexOf("/") + 1, slideRel.target.lastIndexOf(".xml"));
            }
         }
      }
      
      return "";
   }

   /**
    * Same lookup one step up: callers pass a layout name, and this searches slideLayoutRels for
    * the slideMaster relationship and strips folder and .xml from its target.
    */
   public String getMasterName(String contentSlideName)
   {
      if (slideLayoutRels.containsKey(contentSlideName))
      {
         Hashtable<String, OfficeRelData> slideLayoutRels = this.slideLayoutRels.get(contentSlideName);
         for (String id : slideLayoutRels.keySet())
         {
            OfficeRelData slideLayoutRel = slideLayoutRels.get(id);
            if (slideLayoutRel.type.endsWith("slideMaster"))
            {
               return slideLayoutRel.target.substring(slideLayoutRel.target.lastIndexOf("/") + 1, slideLayoutRel.target.lastIndexOf(".xml"));
            }
         }
      }

      return "";
   }
   
   private void putContentSlide(String name, PptxSlide val)
   {
      contentSlides.put(name, val);
   }

   public PptxSlide getContentSlide(String name)
   {
      if (contentSlides.containsKey(name))
      {
         return contentSlides.get(name);
      }
      else
      {
         return null;
      }
   }

   private void putLayoutSlide(String name, PptxSlide val)
   {
      layoutSlides.put(name, val);
   }

   public PptxSlide getLayoutSlide(String name)
   {
      if (layoutSlides.containsKey(name))
      {
         return layoutSlides.get(name);
      }
      else
      {
         return null;
      }
   }

   private void putMasterSlide(String name, PptxSlide val)
   {
      masterSlides.put(name, val);
   }

   public PptxSlide getMasterSlide(String name)
   {
      if (masterSlides.containsKey(name))
      {
         return masterSlides.get(name);
      }
      else
      {
         return null;
      }
   }

   private void putTableStyle(String id, TableStyle val)
   {
      tableStyles.put(id, val);
   }


   private void putDiagram(String name, PptxGroupShape val)
   {
      diagrams.put(name, val);
   }

   public PptxGroupShape getDiagram(String name)
   {
      return diagrams.get(name);
   }
   
   private void putChart(String name, Chart chart)
   {
      charts.put(name, chart);
   }
   public Chart getChart(String name)
   {
      return charts.get(name);
   }
   
   /**
    * Loads the whole package. Every failure inside is caught and printed, and the theme and chart
    * post-processing at the end still runs on whatever was loaded.
    */
   @Override
   public void parse(SnbdFileio fileHandler)
   {
      InputStream inputStream = null;
      ZipInputStream zipInputStream = null;
      File pptxFile = null;
      ZipFile zipFile = null;
      int bytesRead;

      //mapping for content type information read from the [Content_Types].xml file
      Hashtable<String, String> contentTypeMap = new Hashtable<String, String>();

      try
      {
         //copy the pptx data into a temporary file so it can be opened as a zip file
         pptxFile = File.createTempFile("quanelix-pptx", ".pptx");
         byte[] temp;
         
         // A random-access source is read in full from offset 0; otherwise the stream is reset and
         // drained in 1 KB chunks.
         if (fileHandler.getRas() != null)
         {
            temp = new byte[(int) fileHandler.getRas().length()];
            fileHandler.getRas().seek(0);
            fileHandler.getRas().readFully(temp);
         }
         else
         {
            inputStream = fileHandler.getDis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[1024];
            // reset rewinds to the stream's mark so that earlier reads do not cut off the start;
            // it needs a stream that supports mark and reset.
            inputStream.reset();
            while ((bytesRead = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1)
            {
               baos.write(byteBuffer, 0, bytesRead);
            }
            baos.flush();
            temp = baos.toByteArray();
         }

         FileOutputStream fileOutputStream = new FileOutputStream(pptxFile);
         fileOutputStream.write(temp);
         fileOutputStream.close();

         //create the zip file from the file
         zipFile = new ZipFile(pptxFile);
         Node rootNode;
         Node childNode;
         ZipEntry zipEntry = zipFile.getEntry("[Content_Types].xml");
         // One secure DocumentBuilder from XmlUtils is reused for every XML entry.
         DocumentBuilder builder = XmlUtils.getSecureDocumentBuilderFactory().newDocumentBuilder();
         Document document = builder.parse(zipFile.getInputStream(zipEntry));
         rootNode = document.getChildNodes().item(0);

         for (int i = 0; i < rootNode.getChildNodes().getLength(); i++)
         {
            childNode = rootNode.getChildNodes().item(i);
            // Only children carrying both PartName and ContentType are mapped, so Default entries,
            // which carry Extension instead of PartName, are skipped.
            if (childNode.hasAttributes() &&
               childNode.getAttributes().getNamedItem("PartName") != null &&
               childNode.getAttributes().getNamedItem("ContentType") != null)
            {
               String key = childNode.getAttributes().getNamedItem("PartName").getNodeValue();
               // A leading slash is removed so keys match zip entry names, e.g.
               // /ppt/slides/slide1.xml becomes ppt/slides/slide1.xml; parts not ending in .xml
               // are not mapped.
               if (key.startsWith("/"))
               {
                  key = key.substring(1);
               }
               if (key.endsWith(".xml"))
               {
                  contentTypeMap.put(key, childNode.getAttributes().getNamedItem("ContentType").getNodeValue());
               }
            }
         }

         //create the zip input stream
         zipInputStream = new ZipInputStream(new FileInputStream(pptxFile));

         ZipEntry zEntry = null;
         Hashtable<String, OfficeRelData> rels;

         //get the rels files
         while ((zEntry = zipInputStream.getNextEntry()) != null)
         {
            String fileName = zEntry.getName();
            if (fileName.endsWith(".rels"))
            {
               document = builder.parse(zipFile.getInputStream(zEntry));
               Node entryRoot = document.getDocumentElement();
               // The package root rels are matched first; the remaining .xml.rels files are sorted
               // by folder, and rels in other folders are not kept.
               if (fileName.endsWith("_rels/.rels"))
               {
                  metaRels = parseRels(entryRoot.getChildNodes());
               }
               else if (fileName.endsWith(".xml.rels"))
               {
                  if (fileName.endsWith("presentation.xml.rels"))
                  {
                     presentationRels = parseRels(entryRoot.getChildNodes());
                  }
                  else if (fileName.contains("/slides/"))
                  {
                     rels = parseRels(entryRoot.getChildNodes());
                     slideRels.put(OfficeHelper.getLocalName(fileName), rels);
                  }
                  else if (fileName.contains("/slideMasters/"))
                  {
                     rels = parseRels(entryRoot.getChildNodes());
                     slideMasterRels.put(OfficeHelper.getLocalName(fileName), rels);
                  }
                  else if (fileName.contains("/slideLayouts/"))
                  {
                     rels = parseRels(entryRoot.getChildNodes());
                     slideLayoutRels.put(OfficeHelper.getLocalName(fileName), rels);
                  }
                  else if (fileName.contains("/theme/"))
                  {
                     rels = parseRels(entryRoot.getChildNodes());
                     themeRels.put(OfficeHelper.getLocalName(fileName), rels);
                  }
                  else if (fileName.contains("/charts/")) 
                  {
                     rels = parseRels(entryRoot.getChildNodes());
                     chartRels.put(OfficeHelper.getLocalName(fileName), rels);
                  }
                  else if (fileName.contains("/diagrams/")) { //diagram entries
                     rels = parseRels(entryRoot.getChildNodes());
                     diagramRels.put(OfficeHelper.getLocalName(fileName), rels);
                  }
            }
         }
         }
         zipInputStream.close();

         // The second pass reopens the file because the first stream has been consumed.
         zipInputStream = new ZipInputStream(new FileInputStream(pptxFile));

         PptxSlide slide;
         Hashtable<String, OfficeRelData> slideRelation;
         String key;

         //process the zip entries
         while ((zEntry = zipInputStream.getNextEntry()) != null)
         {
            String fileName = zEntry.getName();
            // Only parts named in [Content_Types].xml are parsed, and the suffix of the content
            // type chooses the parser.
            if (contentTypeMap.containsKey(fileName))
            {
               document = builder.parse(zipFile.getInputStream(zEntry));
               Node entryRoot = document.getDocumentElement();
               String contentType = contentTypeMap.get(fileName);
               if (contentType.endsWith("presentation.main+xml") ||
                  contentType.endsWith("presentationml.slideshow.main+xml"))
               {
                  // Fills slideIds and slide size; presentationRels, which build passes to its
                  // paragraph parsers, is already loaded by the first pass.
                  build(entryRoot);
               }
               else if (contentType.endsWith("presentationml.slide+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  // Defaults to an empty rel table when the part has no rels file, so the
                  // constructor never gets null.
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (slideRels.containsKey(key))
                  {
                     slideRelation = slideRels.get(key);
                  }

                  slide = new PptxSlide(entryRoot, slideRelation, key, resolution);
                  putContentSlide(key, slide);
               }
               else if (contentType.endsWith("presentationml.slideLayout+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (slideLayoutRels.containsKey(key))
                  {
                     slideRelation = slideLayoutRels.get(key);
                  }

                  slide = new PptxSlide(entryRoot, slideRelation, key, resolution);
                  putLayoutSlide(key, slide);
               }
               else if (contentType.endsWith("presentationml.slideMaster+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (slideMasterRels.containsKey(key))
                  {
                     slideRelation = slideMasterRels.get(key);
                  }

                  slide = new PptxSlide(entryRoot, slideRelation, key, resolution);
                  putMasterSlide(key, slide);
               }
               else if (contentType.endsWith("officedocument.themeOverride+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (themeRels.containsKey(key))
                  {
                     slideRelation = themeRels.get(key);
                  }

                  // Overrides are stored in the same themes table as full themes, keyed by local
                  // name.
                  OfficeThemeOverride themeOverride = new OfficeThemeOverride(entryRoot, slideRelation, resolution);
                  themeOverride.fileName = key;
                  themes.put(key, themeOverride);
               }
               else if (contentType.endsWith("officedocument.theme+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (themeRels.containsKey(key))
                  {
                     slideRelation = themeRels.get(key);
                  }

                  OfficeTheme theme = new OfficeTheme(entryRoot, slideRelation, resolution);
                  theme.fileName = key;
                  themes.put(key, theme);
               }
               else if (contentType.endsWith("presentationml.tableStyles+xml"))
               {
                  // Each child of the table style list becomes a TableStyle keyed by its own id; a
                  // later style with the same id replaces the earlier one.
                  for (int i = 0; i < entryRoot.getChildNodes().getLength(); i++)
                  {
                     Hashtable<String, OfficeRelData> rel = new Hashtable<String, OfficeRelData>(); //TODO unknown rel table
                     TableStyle tableStyle = new TableStyle(entryRoot.getChildNodes().item(i), rel, resolution);
                     putTableStyle(tableStyle.getId(), tableStyle);
                  }
               }
               else if (contentType.endsWith("drawingml.chart+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (chartRels.containsKey(key))
                  {
                     slideRelation = chartRels.get(key);
                  }
                  putChart(key, new Chart(entryRoot, slideRelation, resolution));
               }
               else if (contentType.endsWith("drawingml.diagramDrawing+xml"))
               {
                  key = OfficeHelper.getLocalName(fileName);
                  slideRelation = new Hashtable<String, OfficeRelData>();

                  if (diagramRels.containsKey(key))
                  {
                     slideRelation = diagramRels.get(key);
                  }
                  
                  // The first child of the diagram drawing's root is handed to the group shape
                  // parser.
                  putDiagram(key, new PptxGroupShape(entryRoot.getFirstChild(), slideRelation, resolution)); 
               }
            }
            else if (fileName.contains("/media/"))
            {
               ByteArrayOutputStream bos = null;
               InputStream is = null;
               // A read error on one media entry drops only that entry, and the loop moves on to
               // the next.
               try
               {
                  key = fileName.substring(fileName.lastIndexOf("/") + 1);
                  is = zipFile.getInputStream(zEntry);
                  bos = new ByteArrayOutputStream();

                  int readLength;
                  byte[] buffer = new byte[16384];
                  while ((readLength = is.read(buffer, 0, buffer.length)) != -1)
                  {
                     bos.write(buffer, 0, readLength);
                  }

                  media.put(key, bos.toByteArray());
               }
               catch (IOException e)
               {
               }
               finally
               {
                  if(is != null)
                  {
                     is.close();
                  }
                  if(bos != null)
                  {
                     bos.close();
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         // Exceptions are only printed; parse has no failure result, so callers see missing data
         // rather than an error.
         e.printStackTrace();
      }

      finally
      {
         //clean up the input streams
         try
         {
            if (zipInputStream != null)
            {
               zipInputStream.close();
            }

            if (zipFile != null)
            {
               zipFile.close();
            }

            if (pptxFile != null)
            {
               // The temporary copy is deleted once both zip handles are closed.
               pptxFile.delete();
            }

         }
         catch (IOException e)
         {
         }
      }

      // Both steps run after the tables are filled; they use presentationRels, the slide, layout
      // and master rels, and the chart rels from the first pass.
      buildSlideThemeNames();
      linkChartThemeOverrides();
   } // END parse


   /**
    * Sets each chart's chartThemeOverride to the local name of a themeOverride relationship target
    * from the chart's rel table. When there are several such relationships, the last one in
    * Hashtable iteration order wins.
    */
   private void linkChartThemeOverrides()
   {
      for(String chartId: charts.keySet()){
         Hashtable<String, OfficeRelData> rels = chartRels.get(chartId);
         //will not always have a rel map
         if(rels != null)
         {
            for(OfficeRelData rel: rels.values())
            {
               if (rel.type.endsWith("themeOverride"))
               {
                  charts.get(chartId).chartThemeOverride = OfficeHelper.getLocalName(rel.target);
               }
            }
         }          
      }   
   }
} // END PptxDocument
