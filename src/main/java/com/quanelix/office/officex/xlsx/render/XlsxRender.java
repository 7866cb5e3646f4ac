/*
 * Turns a parsed spreadsheet document into rendered pages and pools the embedded media those pages
 * need. The constructor takes resolution and bits per pixel from the document and starts every
 * sheet with its print-area flag set to true, which acceptConfigs may then change per sheet index.
 * renderDocument builds the style sheet renderer and then walks the sheets in order: worksheets
 * are linked to their drawings, charts and VML drawings, have their media gathered, compute
 * defaults and page counts and create pages, while chartsheets are linked, gathered and turned
 * into one chart page. Media found along the way is stored once per graphic content key in
 * mediaList, and getMediaOnPage later picks out only the entries a given page references. The
 * thread's interrupt flag is checked between steps and surfaces as InterruptedException.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.graphics.DmlGraphicFrame;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxChartsheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxDocument;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxSheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxVmlDrawing;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

public class XlsxRender extends OfficeRender
{
   /**
    * Pages from every sheet, appended by renderDocument in sheet order, so pages of an earlier
    * sheet always come before those of a later one.
    */
   public ArrayList<XlsxPage> pagesRendered = new ArrayList();
   public XlsxDocument parsedDocument;
   public XlsxStyleSheetRender styleRender;
   /**
    * Media bytes keyed by graphic content key and shared by all sheets; putIfAbsent keeps the
    * first content seen, so an image used on several sheets is stored once.
    */
   public Hashtable<String, byte[]> mediaList = new Hashtable();
   public Locale locale;
   /**
    * Page size passed unchanged to each worksheet and chartsheet render this object creates.
    */
   private double pageHeight;
   private double pageWidth;

   @Deprecated
   public int maxPageRender;

   @Deprecated
   private boolean pagesReduced;

   @Deprecated
   public boolean numberOfPagesReduced()
   {
      return this.pagesReduced;
   }
   
   /**
    * One flag per sheet, indexed in orderedSheets order; all true after construction until
    * acceptConfigs changes them.
    */
   public boolean[] printAreaSheetArray;
   public int maxColumnRendered;

   private XlsxRender()
   {      
   }

   /**
    * The document must already hold orderedSheets, since the print-area array is sized from it
    * here.
    */
   public XlsxRender(double pageWidth, double pageHeight, XlsxDocument document, Locale locale)
   {
      this();
      this.parsedDocument = document;
      setResolution(parsedDocument.resolution);
      setBitsPerPixel(parsedDocument.bitsPerPixel);
      numberOfPages = 0;
      this.pageHeight = pageHeight;
      this.pageWidth = pageWidth;
      this.locale = locale;
      printAreaSheetArray = new boolean[parsedDocument.orderedSheets.size()];
      Arrays.fill(printAreaSheetArray, true);
   }

   /**
    * An empty printAreaSheets applies arePrintAreasRespected to every sheet; otherwise it is a
    * comma list of zero-based sheet indices. Example with three sheets and "0, 2,x,9": spaces are
    * removed, giving "0","2","x","9"; "x" fails the digits-only filter and 9 is out of range, so
    * only sheets 0 and 2 are set while sheet 1 keeps its earlier flag.
    */
   public void acceptConfigs(boolean arePrintAreasRespected, String printAreaSheets, int maxColumnRendered)
   {
      if(printAreaSheets.isEmpty())
      {
         Arrays.fill(printAreaSheetArray, arePrintAreasRespected);
      }
      else
      {
         Arrays.stream(printAreaSheets.replace(" ", "").split(","))
            .filter(Pattern.compile("^[\\d]+$").asPredicate())
            .mapToInt(Integer::parseInt)
            .filter((i) -> {return i < printAreaSheetArray.length;})
            .forEach((i) -> {printAreaSheetArray[i] = arePrintAreasRespected;});
      }
      this.maxColumnRendered = maxColumnRendered;
   }
   
   @Override
   public OfficeTheme getTheme(int themeIndex)
   {
      // return the default theme regardless of theme index
      return parsedDocument.themes.get("DEFAULT");
   }

   @Override
   public void renderDocument() throws InterruptedException
   {
      // Built before the sheet loop so it is in place when the sheet renders, which receive this
      // object, are created.
      styleRender =
         new XlsxStyleSheetRender(parsedDocument.styleSheet, 
            parsedDocument.getWorkbookTheme(), this.getResolution());

      for(int sheetIndex = 0; sheetIndex < parsedDocument.orderedSheets.size(); sheetIndex++)
      {
         XlsxSheetData sheetData = parsedDocument.orderedSheets.get(sheetIndex);

         // Checked at the start of each sheet and after each step so a cancelled thread stops
         // between steps; pages already appended stay in pagesRendered.
         if(Thread.currentThread().isInterrupted())
         {
            throw new InterruptedException();
         }

         // Sheets that are neither worksheets nor chartsheets produce no pages.
         if(sheetData instanceof XlsxWorksheetData)
         {
            // Linking has to come before addSheetMedia, because media collection walks the anchor
            // drawings and VML drawings that linking attaches to the render.
            XlsxWorksheetRender workSheet= new XlsxWorksheetRender((XlsxWorksheetData)sheetData, sheetIndex, pageWidth, pageHeight, this);
            
            // links all drawing and chart relationship data to the worksheet render object.
            linkWorksheetDrawings(workSheet);
            if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
            
            // Grab all of the media associated with the worksheet render objects
            addSheetMedia(workSheet);
            if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
            
            workSheet.calculateRowAndColumnDefaults();
            if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
            
            workSheet.calcPageCount();
            if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
            
            pagesRendered.addAll(workSheet.createPages());            
         }
         else if (sheetData instanceof XlsxChartsheetData)
         {            
            XlsxChartsheetRender chartRender = new XlsxChartsheetRender((XlsxChartsheetData)sheetData, sheetIndex, pageWidth, pageHeight, this);
            linkChartsheetDrawings(chartRender);
            if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
            
            addSheetMedia(chartRender);
            if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
            
            pagesRendered.add(chartRender.createChartPage());
         }
         if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
      }
   }

   /*
    * Link all relationship objects found in the worksheet render to the anchored drawings. 
    */
   private void linkWorksheetDrawings(XlsxWorksheetRender workSheet) throws InterruptedException
   {
      int startIndex;
      int endIndex;

      // A sheet with no relationships gets no drawings, charts or VML drawings at all, since the
      // method returns before any linking.
      Hashtable<String, OfficeRelData> relObjects = parsedDocument.worksheetRels.get(workSheet.sheetData.sheetRef);

      if(relObjects == null || relObjects.size() == 0)
         return;

      XlsxWorksheetData worksheetData = workSheet.sheetData;
      if(worksheetData.drawingTarget != null && !worksheetData.drawingTarget.isEmpty())
      {
         // at this point relObjects is a list of relationship items for the worksheet.
         // derive the drawing name from the worksheet's drawing target.
         startIndex = worksheetData.drawingTarget.lastIndexOf("/drawing") + 1;
         endIndex = worksheetData.drawingTarget.indexOf(".xml");
         String drawingName = worksheetData.drawingTarget.substring(startIndex, endIndex);

         if(parsedDocument.drawings.containsKey(drawingName))
         {
            // get access to the list of drawings for the worksheet and copy into workSheet render.
            for(XlsxDrawingAnchor anchor : parsedDocument.drawings.get(drawingName))
            {
               // Only two-cell and absolute anchors are wrapped; any other anchor kind in the list
               // is skipped and never rendered.
               if(anchor instanceof XlsxTwoCellAnchor)
                  workSheet.anchorDrawings.add(new XlsxTwoCellAnchorRender((XlsxTwoCellAnchor)anchor, workSheet));
               else if(anchor instanceof XlsxAbsoluteAnchor)
                  workSheet.anchorDrawings.add(new XlsxAbsoluteAnchorRender((XlsxAbsoluteAnchor) anchor, workSheet));
            }
         }
      }

      // now manually link all the found charts from the drawings to the anchors
      for(XlsxDrawingAnchorRender drawing : workSheet.anchorDrawings)
      {
         // Recovers the parsed anchor from whichever of the two render types wraps it, so both
         // kinds share the chart lookup below.
         XlsxDrawingAnchor anchor = drawing instanceof XlsxTwoCellAnchorRender ? ((XlsxTwoCellAnchorRender)drawing).anchor
               : ((XlsxAbsoluteAnchorRender)drawing).anchor;
         if (anchor.graphicFrame != null && anchor.graphicFrame.chartTarget != null)
         {            
            // Example: "../charts/chart3.xml" is cut after the last slash and before the last dot
            // to give "chart3"; a chart that is missing or has no content leaves drawing.chart
            // unset.
            startIndex = anchor.graphicFrame.chartTarget.lastIndexOf('/') + 1;
            endIndex = anchor.graphicFrame.chartTarget.lastIndexOf('.');
            String targetChart = anchor.graphicFrame.chartTarget.substring(startIndex, endIndex);
                        
            Chart chart = parsedDocument.charts.getOrDefault(targetChart, null);
            
            if(chart != null && chart.hasChart())
            {               
               drawing.chart = chart;
            }
         }
         
         if(anchor.groupShape != null)
         {
            // Only frames placed directly in the group are scanned here; charts found are added to
            // the render's own group shape in frame order.
            for(DmlGraphicFrame frame : anchor.groupShape.graphicFrames)
            {
               if (frame.chartTarget != null)
               {
                  startIndex = frame.chartTarget.lastIndexOf('/') + 1;
                  endIndex = frame.chartTarget.lastIndexOf('.');
                  String targetChart = frame.chartTarget.substring(startIndex, endIndex);
                  
                  Chart chart = parsedDocument.charts.getOrDefault(targetChart, null);
                  if(chart != null && chart.hasChart())
                  {                     
                     drawing.groupShape.charts.add(chart);
                  }   
               }
            }
         }
      }

      // The legacy drawing is found through the relationship keyed by legacyDrawingTarget; a
      // target such as "../drawings/vmlDrawing1.vml" yields the name "vmlDrawing1", which keys
      // both the VML drawing and its relationships.
      if (relObjects.containsKey(workSheet.sheetData.legacyDrawingTarget))
      {
         String targetDrawingName = relObjects.get(workSheet.sheetData.legacyDrawingTarget).target;
         String drawingName = targetDrawingName.substring(targetDrawingName.lastIndexOf("/") + 1, targetDrawingName.indexOf(".vml"));

         XlsxVmlDrawing vmlDrawing = parsedDocument.vmlDrawingList.getOrDefault(drawingName, null);
         if (vmlDrawing != null)
         {
            workSheet.vmlDrawing = new XlsxVmlDrawingRender(vmlDrawing, parsedDocument.drawingRels.get(drawingName), workSheet);
            // Only the legacy drawing's drawables are sorted; the header/footer drawing below
            // keeps its parsed order.
            workSheet.vmlDrawing.drawables.sort(XlsxVmlDrawingRender.ascendingComparator());
         }
      }

      // Header and footer images use the same name derivation but are stored in hfDrawing, which
      // addSheetMedia reads for any sheet type.
      if (relObjects.containsKey(workSheet.sheetData.hfDrawingTarget))
      {
         String targetHeaderDrawingName = relObjects.get(workSheet.sheetData.hfDrawingTarget).target;
         String headerDrawingName = targetHeaderDrawingName.substring(targetHeaderDrawingName.lastIndexOf("/") + 1, targetHeaderDrawingName.indexOf(".vml"));

         XlsxVmlDrawing vmlDrawing = parsedDocument.vmlDrawingList.getOrDefault(headerDrawingName, null);
         if (vmlDrawing != null)
         {
            workSheet.hfDrawing = new XlsxVmlDrawingRender(vmlDrawing, parsedDocument.drawingRels.get(headerDrawingName), workSheet);
         }

      }
	  }

	  /*
	   * Grabs all of the graphics for the active sheet and places a copy into the media list of the document render object
	   */
	  private void addSheetMedia(XlsxSheetRender sheetRender)
	  {
	     // Worksheets contribute anchor pictures, nested group pictures and legacy VML pictures;
	     // header/footer pictures are collected for both worksheets and chartsheets. Keys with no
	     // media in the document are skipped, because Hashtable rejects null values.
	     String mediaKey;
	     byte[] mediaContent;
	     if(sheetRender instanceof XlsxWorksheetRender)
	     {
	        XlsxWorksheetRender workSheetRender = (XlsxWorksheetRender) sheetRender;

	        // Add the media items for any of the anchor drawings that have them
	        for(XlsxDrawingAnchorRender drawing : workSheetRender.anchorDrawings)
	        {
	           if (drawing.picture != null)
	           {
	              mediaKey = drawing.picture.getGraphicContentKey();
	              mediaContent = parsedDocument.getMedia(mediaKey);

	              // add to sheet render if it is not already in the media.
	              if(mediaContent != null)
	                 mediaList.putIfAbsent(mediaKey, mediaContent);
	           }
	           
	           // get the pictures from a group shape, if applicable
	           if(drawing.groupShape != null)
	              addGroupMedia(drawing.groupShape);	              
	        }

	        if(workSheetRender.vmlDrawing != null)
	        {
	           // Add the contents of the VML drawing for the sheet         
	           for(XlsxVmlDrawingRender.Drawable2 vml : workSheetRender.vmlDrawing.drawables)
	           {
	              if(vml.picture != null)
	              {
	                 mediaKey = vml.picture.getGraphicContentKey();
	                 mediaContent = parsedDocument.getMedia(mediaKey);



	                 if (mediaContent != null)
	                    mediaList.putIfAbsent(mediaKey, mediaContent);
	              }
	           }
	        }
	     }

	     // Add the contents of the headers and footers for the sheet.
	     if(sheetRender.hfDrawing != null)
	     {         
	        for(XlsxVmlDrawingRender.Drawable2 vml : sheetRender.hfDrawing.drawables)
	        {
	           if(vml.picture != null)
	           {
	              mediaKey = vml.picture.getGraphicContentKey();
	              mediaContent = parsedDocument.getMedia(mediaKey);
	              if (mediaContent != null)
	                 mediaList.putIfAbsent(mediaKey, mediaContent);
	           }
	        }
	     }
	  }
   
   /**
    * Depth-first walk over a group shape and all nested groups, adding each picture's bytes to
    * mediaList if not already present.
    */
   private void addGroupMedia(XlsxGroupShapeRender shape)
   {
      String mediaKey;
      byte[] mediaContent;
      
      for (Picture p : shape.pictures)
      {
         mediaKey = p.getGraphicContentKey();
         mediaContent = parsedDocument.getMedia(mediaKey);

         if (mediaContent != null)
         {
            mediaList.putIfAbsent(mediaKey, mediaContent);
         }
      }
      for (XlsxGroupShapeRender group : shape.groupShapes)
      {
         addGroupMedia(group);
      }
   }

   private void linkChartsheetDrawings(XlsxChartsheetRender chartRender) throws InterruptedException
   {
      int startIndex, endIndex;
      // Chartsheets use their own relationship table; with no entries the chart page is created
      // without an anchor or header/footer drawing.
      Hashtable<String, OfficeRelData> relObjects = parsedDocument.chartsheetRels.get(chartRender.sheetData.sheetRef);

      if(relObjects == null || relObjects.size() == 0)
         return;

      if(chartRender.sheetData.drawingTarget != null && !chartRender.sheetData.drawingTarget.isEmpty())
      {         
         // Same name derivation as for worksheets, e.g. "../drawings/drawing2.xml" gives
         // "drawing2".
         startIndex = chartRender.sheetData.drawingTarget.lastIndexOf("/drawing") + 1;
         endIndex = chartRender.sheetData.drawingTarget.lastIndexOf(".xml");
         String drawingName = chartRender.sheetData.drawingTarget.substring(startIndex, endIndex);

         if(parsedDocument.drawings.containsKey(drawingName))
         {
            // A chartsheet uses only the first anchor of its drawing, read as an absolute anchor,
            // and only the first relationship whose target contains "chart" in the table's
            // iteration order, after which the loop stops.
            XlsxDrawingAnchor anchor = parsedDocument.drawings.get(drawingName).get(0);
            for(OfficeRelData relData : parsedDocument.drawingRels.get(drawingName).values())
            {
               if(relData.target.contains("chart"))
               {
                  chartRender.anchor = new XlsxAbsoluteAnchorRender((XlsxAbsoluteAnchor)anchor, chartRender);

                  // Example: "../charts/chart1.xml" matches the last "/chart", giving "chart1"; a
                  // name missing from parsedDocument.charts leaves anchor.chart null.
                  startIndex = relData.target.lastIndexOf("/chart") + 1;
                  endIndex = relData.target.lastIndexOf(".xml");
                  chartRender.anchor.chart = parsedDocument.charts.get(relData.target.substring(startIndex, endIndex));
                  break;
               }
            }
         }
      }

      if(relObjects.contains(chartRender.sheetData.hfDrawingTarget))
      {
         startIndex = chartRender.sheetData.drawingTarget.lastIndexOf("/drawing") + 1;
         endIndex = chartRender.sheetData.drawingTarget.indexOf(".xml");
         String drawingName = chartRender.sheetData.drawingTarget.substring(startIndex, endIndex);

         XlsxVmlDrawing vmlDrawing = parsedDocument.vmlDrawingList.getOrDefault(drawingName, null);
         if (vmlDrawing != null)
         {
            chartRender.hfDrawing = new XlsxVmlDrawingRender(vmlDrawing, parsedDocument.drawingRels.get(drawingName), chartRender);
         }
      }
   }
   
   /**
    * Returns a media list of all the media items that should be on a page.
    * 
    * @param page
    * XlsxPage to search for media
    * @return
    * A hashtable of all the media
    */
   public Hashtable<String,byte[]> getMediaOnPage(XlsxPage page)
   {
      Hashtable<String,byte[]>  pageMedia = new Hashtable<String,byte[]>();
      
      // Absolute and two-cell anchors are checked the same way, including every picture inside
      // their nested group shapes.
      for(XlsxAbsoluteAnchorRender anchor : page.absoluteAnchorsInPage)
      {
         if(anchor.picture != null)
         {
            putPageMedia(pageMedia, anchor.picture.getGraphicContentKey());
         }
         if(anchor.groupShape != null)
         {            
            pageMedia.putAll(getGroupMediaMap(anchor.groupShape));
         }
      }
      for(XlsxTwoCellAnchorRender anchor : page.twoAnchorsInPage)
      {
         if(anchor.picture != null)
         {
            putPageMedia(pageMedia, anchor.picture.getGraphicContentKey());
         }
         if(anchor.groupShape != null)
         {            
            pageMedia.putAll(getGroupMediaMap(anchor.groupShape));
         }
      }      
      for(XlsxVmlDrawingRender.Drawable2 drawable : page.anchoredVmlInPage)
      {
         if(drawable.picture != null)
         {
            putPageMedia(pageMedia, drawable.picture.getGraphicContentKey());
         }         
      }
      for(XlsxVmlDrawingRender.Drawable2 drawable : page.absoluteVmlDrawings)
      {
         if(drawable.picture != null)
         {
            putPageMedia(pageMedia, drawable.picture.getGraphicContentKey());
         }
      }
      
      // Header and footer images are included only when the page carries a header/footer render
      // with a VML drawing.
      if(page.hfRender!= null && page.hfRender.vmlDrawing != null)
      {
         for(XlsxVmlDrawingRender.Drawable2 drawable : page.hfRender.vmlDrawing.drawables)
         {
            if(drawable.picture != null)
            {
               putPageMedia(pageMedia, drawable.picture.getGraphicContentKey());
            }
         }
      }    
      
      return pageMedia;
   }
   
   /**
    * Builds a fresh table at each nesting level and merges child results upward, so all pictures
    * of deeply nested groups reach the caller.
    */
   private Hashtable<String, byte[]> getGroupMediaMap(XlsxGroupShapeRender render)
   {
      Hashtable<String, byte[]> pageMedia = new Hashtable<String, byte[]>();
      for(Picture picture : render.pictures)
      {
         putPageMedia(pageMedia, picture.getGraphicContentKey());
      }
      for(XlsxGroupShapeRender shape : render.groupShapes)
      {
         pageMedia.putAll(getGroupMediaMap(shape));
      }
      return pageMedia;
   }

   /**
    * The null check is needed because Hashtable.put throws on a null value; keys not pooled in
    * mediaList are simply dropped.
    */
   private void putPageMedia(Hashtable<String, byte[]> pageMedia, String mediaKey)
   {
      byte[] content = mediaList.get(mediaKey);
      if(content != null)
         pageMedia.put(mediaKey, content);
   }
}
