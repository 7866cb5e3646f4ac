/*
 * Reads a Word package into the public maps and fields of this object, for rendering at the pixel
 * resolution given to the constructor. parse copies the source bytes to a temporary file and
 * records each part's content type from [Content_Types].xml. It then walks the zip entries three
 * times: first relationships, then custom XML items, then the parts themselves (dispatched by
 * content type) and media. The first pass has to come before the third, because headers, footers,
 * themes and charts copy the relationship maps it fills. Body content goes through parseBLC, which
 * groups tables and paragraphs into sections. Entries under a "/glossary/" folder fill a separate
 * DocxDocument held in glossary.
 */
package com.quanelix.office.officex.docx.parse;

import Snow.SnbdFileio;

import com.quanelix.office.officex.OfficeDocument;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.customXML.CustomXML;
import com.quanelix.office.officex.docx.parse.customXML.CustomXMLProp;
import com.quanelix.office.officex.docx.parse.numbering.DocxAbsNum;
import com.quanelix.office.officex.docx.parse.numbering.DocxActiveNum;
import com.quanelix.office.officex.docx.parse.numbering.DocxNum;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.paragraph.DocxShadingData;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.section.DocxFooterInfo;
import com.quanelix.office.officex.docx.parse.section.DocxHeaderInfo;
import com.quanelix.office.officex.docx.parse.section.DocxSection;
import com.quanelix.office.officex.docx.parse.section.DocxSectionData;
import com.quanelix.office.officex.docx.parse.table.DocxTbl;
import com.quanelix.office.officex.drawing.parse.ShapeType;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.rastermaster.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocxDocument extends OfficeDocument
{
  /**
   * Created by parse the first time an entry path containing "/glossary/" is met, and left null
   * when the package has none; glossary rels and parts are stored on it instead of on this
   * document.
   */
  public DocxDocument glossary = null;

  public Map<String,OfficeRelData> mainRels; //package rels
  public Map<String,OfficeRelData> docRels; //document rels
  /**
   * Keyed by OfficeHelper.getLocalName of the .rels entry path. The part pass looks a header or
   * footer up by getLocalName of the part's own path, so its relationships are found only when
   * both paths yield the same key.
   */
  public Map<String,Map<String,OfficeRelData>> headerFooterRels; //header and footer rels
  public Map<String,Map<String,OfficeRelData>> chartRels; //chart rels
  public Map<String,Map<String,OfficeRelData>> otherRels; //rels of other parts, e.g. themes

  /**
   * Maps a part path, without its leading slash, to its content type; in the third pass only
   * entries found here and ending in ".xml" are parsed as XML parts.
   */
  public Map<String,String> components;//content-types

  public Map<String,DocxHeaderInfo> headers;
  public Map<String,DocxFooterInfo> footers;

  /**
   * Stays null until a footnotes part is parsed; maps each w:id to the paragraphs and tables of
   * that footnote in document order.
   */
  public Map<Integer, ArrayList<DocxBLC>> footnotes;

  public Map<String,OfficeTheme> themes;

  public Map<String, Chart> charts;

  /**
   * Keyed by the local name of each chart color part; the list keeps the part's non-text child
   * elements in order.
   */
  public Map<String,ArrayList<Color>> chartColors;
  /**
   * Outer key is the local name of a chart style part, inner key the name each DocxChartStyle
   * reports; a repeated inner name replaces the earlier entry.
   */
  public Map<String,Map<String,DocxChartStyle>> chartStyles;

  public Map<String, DocxFontData> fontTable;
  public Map<String,DocxStyle> stylesheet;
  /**
   * Keyed by style type and holding only styles flagged as default; a later default of the same
   * type replaces an earlier one.
   */
  public Map<String,DocxStyle> defaultStyles;

  /**
   * Starts empty and accumulates the run properties under w:rPrDefault through applyProps, with
   * each call's result replacing the field.
   */
  public DocxRunData docDefaultRunPr;
  public DocxParagraphProperties docDefaultParPr;
  /**
   * Set from 720 twips in the constructor and replaced when settings contain w:defaultTabStop.
   */
  public float defaultTabStop;

  public DocxShadingData backgroundColor;

  /**
   * abstractNums and activeNums share the w:abstractNumId key, and getNumbering creates a fresh
   * DocxActiveNum for each abstract definition; nums is keyed by w:numId.
   */
  public Map<Integer,DocxAbsNum> abstractNums;
  public Map<Integer,DocxNum> nums;
  public Map<Integer,DocxActiveNum> activeNums;

  /**
   * Closed sections in document order. pendingBlocks holds blocks read since the last section
   * break, and the recursive parseBLC calls for content controls share it, so blocks inside sdt
   * content join the enclosing section.
   */
  private ArrayList<DocxSection> sections = new ArrayList<DocxSection>();
  private ArrayList<DocxBLC> pendingBlocks = new ArrayList<DocxBLC>();

  /**
   * Text of dcterms:modified from the core properties, kept as the raw string; null when that
   * element is absent.
   */
  public String LastModifiedDateTime = null;

  /**
   * True unless the settings part contains w:doNotShadeFormData.
   */
  public boolean ShadeFormData = true;

  /**
   * Both maps are keyed by the digits in the entry path minus one, so "customXml/item1.xml" and
   * "customXml/itemProps1.xml" both land at key 0.
   */
  public HashMap<Integer, CustomXMLProp> CustomXMLProps = new HashMap<Integer, CustomXMLProp>();
  public HashMap<Integer, CustomXML> CustomXMLs = new HashMap<Integer, CustomXML>();


  /**
   * Stores the inherited resolution and bitsPerPixel, then creates every collection empty so the
   * parse passes can put into them directly; fontTable and footnotes are left null and are created
   * by their own parsers. The default tab stop starts at 720 twips converted to pixels at this
   * resolution. parse calls this constructor again, with the same arguments, for the glossary.
   */
  public DocxDocument(int resolution, int bitsPerPixel)
  {
    this.resolution  = resolution;
    this.bitsPerPixel = bitsPerPixel;
    defaultTabStop = OfficeHelper.twipsToPix("720",this.resolution);
    mainRels = new HashMap<String,OfficeRelData>();
    docRels = new Hashtable<String, OfficeRelData>();
    otherRels = new HashMap<String,Map<String,OfficeRelData>>();
    chartRels = new HashMap<String,Map<String,OfficeRelData>>();
    headerFooterRels = new HashMap<String,Map<String,OfficeRelData>>();
    components = new HashMap<String, String>();

    headers = new Hashtable<String,DocxHeaderInfo>();
    footers = new Hashtable<String,DocxFooterInfo>();

    charts = new HashMap<String,Chart>();
    chartColors = new HashMap<String,ArrayList<Color>>();
    chartStyles = new HashMap<String,Map<String,DocxChartStyle>>();

    stylesheet = new HashMap<String, DocxStyle>();
    defaultStyles = new HashMap<String, DocxStyle>();

    docDefaultRunPr = new DocxRunData();
    docDefaultParPr = new DocxParagraphProperties();

    abstractNums = new HashMap<Integer,DocxAbsNum>();
    nums = new HashMap<Integer,DocxNum>();
    activeNums = new HashMap<Integer,DocxActiveNum>();

    themes = new HashMap<String, OfficeTheme>();

    media = new Hashtable<String, byte[]>();
  }

  /**
   * Returns the key view of the media map itself. Keys are bare file names with the folder
   * stripped, so two media entries with the same name in different folders share one key and the
   * later one wins.
   */
  public Set<String> getMediaKeys()
  {
    return media.keySet();
  }
  
  private Hashtable<String,ShapeType> shapeTypes;
  /**
   * The table is created on first use, so getShapeType has to handle it being null. Removing
   * before putting leaves the same mapping a single put would; Hashtable throws
   * NullPointerException for a null ID or shape.
   */
  public void addShapeType(String ID, ShapeType shapeTp)
  {
    if (shapeTypes == null)
    {
      shapeTypes = new Hashtable<String,ShapeType>();
    }
    if (shapeTypes.containsKey(ID))
    {
      shapeTypes.remove(ID);
      shapeTypes.put(ID, shapeTp);
    }
    else
    {
      shapeTypes.put(ID, shapeTp);
    }
  }

  /**
   * Any exception, including a missing content-types entry or a non-numeric custom XML key, is
   * printed by the outer catch and parse returns normally, keeping whatever the fields held by
   * then.
   */
  @Override
  public void parse(SnbdFileio fileio)
  {
    ZipInputStream zis = null;
    ZipFile zf = null;
    File tempFile = null;
    try
    {
      // The bytes go to a temporary file because ZipFile needs a file for random access to
      // entries, while ZipInputStream is used to walk the entries in stored order.
      tempFile = File.createTempFile("docx-import", ".docx");

      byte[] docData = null;
      // With a random-access source, the whole length is read from offset 0. Otherwise the stream
      // is reset to its mark and drained in 1 KB chunks; reset throws IOException on a stream that
      // does not support mark/reset, which ends the parse through the outer catch.
      if (fileio.getRas() != null)
      {
        docData = new byte[(int) fileio.getRas().length()];
        fileio.getRas().seek(0);
        fileio.getRas().readFully(docData);
      } else
      {
        InputStream dis = fileio.getDis();
        dis.reset();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        while ((nRead = dis.read(data, 0, data.length)) != -1)
        {
          buffer.write(data, 0, nRead);
        }
        buffer.flush();
        docData = buffer.toByteArray();
      }

      FileOutputStream fos = new FileOutputStream(tempFile);
      fos.write(docData);
      fos.close();

      zf = new ZipFile(tempFile);

      // If the package has no [Content_Types].xml, getEntry returns null, getInputStream throws,
      // and the parse ends in the outer catch. The builder created here is reused for every XML
      // part read below.
      ZipEntry contentType = zf.getEntry("[Content_Types].xml");
      InputStream is = zf.getInputStream(contentType);
      DocumentBuilderFactory builderFactory = XmlUtils.getSecureDocumentBuilderFactory();
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document contentTypeXml = builder.parse(is);

      zis = new ZipInputStream(new FileInputStream(tempFile));
      ZipEntry e;

      // Starts as the root element's children, then the loop replaces it with the children of the
      // last non-text child of the document, which for a plain Types part is that same root.
      NodeList contentNodes = contentTypeXml.getChildNodes().item(0).getChildNodes();
      for(Node n : OfficeHelper.listChildren(contentTypeXml))
      {
        if (n.getNodeType() == Node.TEXT_NODE)
        {
          continue;
        }

        contentNodes = n.getChildNodes();
      }

      for(int i=0; i<contentNodes.getLength();i++)
      {
        Node c = contentNodes.item(i);
        // Only elements carrying both PartName and ContentType, that is Override entries, are
        // recorded; Default entries keyed by Extension are skipped, so a part covered only by a
        // default is absent from components.
        if (c.hasAttributes() && c.getAttributes().getNamedItem("PartName") != null && c.getAttributes().getNamedItem("ContentType") != null)
        {
          String path = c.getAttributes().getNamedItem("PartName").getNodeValue();
          // The leading slash is dropped so keys match zip entry names, e.g. "/word/document.xml"
          // becomes "word/document.xml".
          if (path.startsWith("/"))
          {
            path = path.substring(1);
          }
          components.put(path, c.getAttributes().getNamedItem("ContentType").getNodeValue());
        }
      }

      // Falls back to the main-document type so the body is still parsed when the Types part has
      // no override for it.
      if (!components.containsKey("word/document.xml"))
      {
        components.put("word/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
      }

      while((e = zis.getNextEntry()) != null)
      {
        String entryPath = e.getName();
        if (entryPath.endsWith(".rels"))
        {
          InputStream is2 = zf.getInputStream(e);
          Document relXml = builder.parse(is2);
          NodeList docNodes = relXml.getDocumentElement().getChildNodes();
          // Glossary rels go to the glossary object and skip the checks below;
          // "_rels/document.xml.rels" is tested before the general ".xml.rels" case so it becomes
          // the glossary's docRels.
          if(entryPath.contains("/glossary/"))
          {
            if(glossary == null){
              glossary = new DocxDocument(resolution,bitsPerPixel);
            }

            if(entryPath.endsWith("_rels/document.xml.rels")){
              glossary.docRels = parseRels(docNodes);
            }
            else if (entryPath.endsWith(".xml.rels"))
            {
              glossary.otherRels.put(OfficeHelper.getLocalName(entryPath),parseRels(docNodes));
            }
            continue;
          }


          if (entryPath.equals("_rels/.rels"))
          {
            mainRels = parseRels(docNodes); 
          }
          else if (entryPath.contains("word/_rels/") && entryPath.endsWith("xml.rels"))
          {
            if (entryPath.contains("document"))
            {
              docRels = parseRels(docNodes);
            }
            else if (entryPath.contains("footer") || entryPath.contains("header"))
            {
              headerFooterRels.put(OfficeHelper.getLocalName(entryPath), parseRels(docNodes));
            }
          }
          else if (entryPath.contains("/charts/_rels/"))
          {
            chartRels.put(OfficeHelper.getLocalName(entryPath), parseRels(docNodes));
          }
          else if (entryPath.endsWith(".xml.rels"))
          {
            otherRels.put(OfficeHelper.getLocalName(entryPath), parseRels(docNodes));
          }
        }
      }
      if(zis != null)
      {
        zis.close();
      }
      // A ZipInputStream reads forward only, so each pass reopens the temporary file.
      zis = new ZipInputStream(new FileInputStream(tempFile));
      while((e = zis.getNextEntry()) != null)
      {
        String entryPath = e.getName();
        if (entryPath.contains("customXml/"))
        {
          InputStream is2 = zf.getInputStream(e);
          Document xmlDoc = builder.parse(is2);
          Node signatureNode = xmlDoc.getDocumentElement();
          NodeList defaultContent = signatureNode.getChildNodes();
          if (entryPath.contains("itemProps"))
          {
            // All digits in the path are joined, so "customXml/itemProps1.xml" gives 1 and
            // "item12" gives 12; a path with no digits throws NumberFormatException and ends the
            // parse.
            int key = Integer.parseInt(entryPath.replaceAll("[^0-9]",""));
            CustomXMLProp prop = parseCustomXMLProp(signatureNode);
            if (prop != null)
            {
              // Stored at key - 1 so item1 becomes index 0; nothing is stored when the root is not
              // ds:datastoreItem and parseCustomXMLProp returns null.
              CustomXMLProps.put(key-1, prop);
            }
          }
          // Picks item parts while excluding their property parts and any rels file under
          // customXml.
          if (!entryPath.contains("itemProps") && entryPath.contains("item") && !entryPath.contains("rels"))
          {
            int key = Integer.parseInt(entryPath.replaceAll("[^0-9]",""));
            CustomXML cust = new CustomXML(signatureNode);
            CustomXMLs.put(key-1, cust);
          }
        }
      }
      if(zis != null)
      {
        zis.close();
      }
      zis = new ZipInputStream(new FileInputStream(tempFile));
      ZipEntry ze;
      while((ze = zis.getNextEntry()) != null)
      {
        String entryPath = ze.getName();
        NodeList documentChildNodes;
        // Only parts listed in components and ending in ".xml" are parsed; other entries reach the
        // media branch when their path contains "media/".
        if (components.containsKey(entryPath) && entryPath.endsWith(".xml"))
        {
          String contentsPath = components.get(entryPath);
          InputStream is2 = zf.getInputStream(ze);
          Document xmlDoc = builder.parse(is2);
          documentChildNodes = xmlDoc.getDocumentElement().getChildNodes();
          // Glossary parts go to the glossary object, and its headers and footers take their
          // relationships from glossary.otherRels, which the first pass filled.
          if (entryPath.contains("/glossary/"))
          {
            if(glossary == null)
            {
              glossary = new DocxDocument(resolution, bitsPerPixel);
            }
            if(contentsPath.contains("wordprocessingml.document.main+xml"))
            {
              for(int i=0; i<documentChildNodes.getLength();i++)
              {
                if (documentChildNodes.item(i).getNodeName().equals("w:body"))
                {
                  glossary.parseBLC(documentChildNodes.item(i), glossary.docRels, false);
                }
                else if (documentChildNodes.item(i).getNodeName().equals("w:background"))
                {
                  glossary.backgroundColor = new DocxShadingData(documentChildNodes.item(i),glossary.resolution);
                }
              }
            }
            else if(contentsPath.contains("wordprocessingml.fontTable+xml"))
            {
              glossary.getFontTable(documentChildNodes);
            }
            else if(contentsPath.contains("wordprocessingml.footer+xml"))
            {
              String fileName = OfficeHelper.getLocalName(entryPath);
              Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
              if (glossary.otherRels.containsKey(fileName))
              {
                Map<String, OfficeRelData> relMap = glossary.otherRels.get(fileName);
                for(String k : relMap.keySet())
                {
                  rels.put(k, relMap.get(k));
                }
              }
              DocxFooterInfo footer = new DocxFooterInfo(documentChildNodes, rels, resolution, this);
              glossary.footers.put(fileName, footer);
            }
            else if (contentsPath.contains("wordprocessingml.header+xml"))
            {
              String fileName = OfficeHelper.getLocalName(entryPath);
              Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
              if (glossary.otherRels.containsKey(fileName))
              {
                Map<String, OfficeRelData> relMap = glossary.otherRels.get(fileName);
                for(String k : relMap.keySet())
                {
                  rels.put(k, relMap.get(k));
                }
              }
              DocxHeaderInfo header = new DocxHeaderInfo(documentChildNodes, rels, resolution, this);
              glossary.headers.put(fileName, header);
            }
            else if (contentsPath.contains("wordprocessingml.numbering+xml"))
            {
              glossary.getNumbering(documentChildNodes);
            }
            else if (contentsPath.contains("wordprocessingml.settings+xml"))
            {
              glossary.parseSettings(documentChildNodes);
            }
            else if (contentsPath.contains("wordprocessingml.styles+xml"))
            {
              glossary.parseStyles(documentChildNodes);
            }
            // Keeps glossary parts from reaching the dispatch below and overwriting this
            // document's fields.
            continue;
          }


          // Four content types are treated as the main document: documents and templates, with or
          // without macros.
          if(contentsPath.contains("wordprocessingml.template.main+xml") || contentsPath.contains("wordprocessingml.document.main+xml") || contentsPath.contains("template.macroEnabledTemplate.main+xml") || contentsPath.contains("document.macroEnabled.main+xml")) //document
          {
            for(int i=0; i<documentChildNodes.getLength();i++)
            {
              if (documentChildNodes.item(i).getNodeName().equals("w:body"))
              {
                // isSdt is false here, so blocks left after the last explicit section break are
                // closed into an implied section at the end of parseBLC.
                parseBLC(documentChildNodes.item(i), docRels, false);
              }
              else if (documentChildNodes.item(i).getNodeName().equals("w:background"))
              {
                backgroundColor = new DocxShadingData(documentChildNodes.item(i),resolution);
              }
            }
          }
          else if(contentsPath.contains("wordprocessingml.fontTable+xml"))
          {
            getFontTable(documentChildNodes);
          }
          else if(contentsPath.contains("wordprocessingml.footer+xml"))
          {
            String fileName = OfficeHelper.getLocalName(entryPath);
            // Copies the rels into a fresh Hashtable; it stays empty when the first pass found
            // none for this file name.
            Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
            if (headerFooterRels.containsKey(fileName))
            {
              Map<String, OfficeRelData> relMap = headerFooterRels.get(fileName);
              for(String k : relMap.keySet())
              {
                rels.put(k, relMap.get(k));
              }
            }
            DocxFooterInfo footer = new DocxFooterInfo(documentChildNodes, rels, resolution, this);
            footers.put(fileName, footer);
          }
          else if (contentsPath.contains("wordprocessingml.footnotes+xml"))
          {
            // parseFootnotes replaces the footnotes map, so if several footnote parts appear only
            // the last one is kept.
            parseFootnotes(documentChildNodes);
          }
          else if (contentsPath.contains("wordprocessingml.header+xml"))
          {
            String fileName = OfficeHelper.getLocalName(entryPath);
            Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
            if (headerFooterRels.containsKey(fileName))
            {
              Map<String, OfficeRelData> relMap = headerFooterRels.get(fileName);
              for(String k : relMap.keySet())
              {
                rels.put(k, relMap.get(k));
              }
            }
            DocxHeaderInfo header = new DocxHeaderInfo(documentChildNodes, rels, resolution, this);
            headers.put(fileName, header);
          }
          else if (contentsPath.contains("wordprocessingml.numbering+xml"))
          {
            getNumbering(documentChildNodes);
          }
          else if (contentsPath.contains("wordprocessingml.settings+xml"))
          {
            parseSettings(documentChildNodes);
          }
          else if (contentsPath.contains("wordprocessingml.styles+xml"))
          {
            parseStyles(documentChildNodes);
          }
          else if (contentsPath.contains("officedocument.theme+xml"))
          {
            String fileName = OfficeHelper.getLocalName(entryPath);
            Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
            if (otherRels.containsKey(fileName))
            {
              Map<String, OfficeRelData> relMap = otherRels.get(fileName);
              for (String k : relMap.keySet())
              {
                rels.put(k, relMap.get(k));
              }
            }
            // Themes are keyed by local name with their own relationships, which the first pass
            // stored in otherRels.
            OfficeTheme theme = new OfficeTheme(xmlDoc.getDocumentElement(),rels,resolution);
            themes.put(fileName, theme);
          }
          else if (contentsPath.contains("officedocument.drawingml.chart+xml"))
          {
            String fileName = OfficeHelper.getLocalName(entryPath);
            Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
            if (chartRels.containsKey(fileName))
            {
              Map<String, OfficeRelData> relMap = chartRels.get(fileName);
              for (String k : relMap.keySet())
              {
                rels.put(k,relMap.get(k));
              }
            }
            Chart chart = new Chart(xmlDoc.getDocumentElement(),rels,resolution);
            charts.put(fileName, chart);
          }
          else if (contentsPath.contains("office.chartstyle+xml"))
          {
            // Each non-text child becomes a DocxChartStyle built with an empty relationship table.
            Map<String, DocxChartStyle> styles = new HashMap<String,DocxChartStyle>();
            NodeList n = xmlDoc.getDocumentElement().getChildNodes();
            for(int i = 0; i < n.getLength(); i++)
            {
              if(n.item(i).getNodeType() == Node.TEXT_NODE)
              {
                continue;
              }
              Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
              DocxChartStyle cs = new DocxChartStyle(n.item(i), rels, resolution);
              styles.put(cs.getName(), cs);
            }
            chartStyles.put(OfficeHelper.getLocalName(entryPath), styles);
          }
          else if (contentsPath.contains("office.chartcolorstyle+xml"))
          {
            ArrayList<Color> chartColorList = new ArrayList<Color>();
            NodeList cn = xmlDoc.getDocumentElement().getChildNodes();
            for(int i = 0; i < cn.getLength(); i++)
            {
              if(cn.item(i).getNodeType() == Node.TEXT_NODE)
              {
                continue;
              }
              Color c = new Color(cn.item(i));
              chartColorList.add(c);
            }
            chartColors.put(OfficeHelper.getLocalName(entryPath), chartColorList);
          }
          else if (contentsPath.contains("core-properties+xml"))
          {
            parseCoreProperties(documentChildNodes);
          }
        }
        else if (entryPath.contains("media/"))
        {
          InputStream mediaStream = null;
          ByteArrayOutputStream buffer = null;

          try
          {
            int idx = entryPath.lastIndexOf("/");
            String fName = entryPath.substring(idx + 1);
            mediaStream = zf.getInputStream(ze);

            buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];
            while ((nRead = mediaStream.read(data, 0, data.length)) != -1)
            {
              buffer.write(data, 0, nRead);
            }

            media.put(fName, buffer.toByteArray());
          }
          catch (IOException ex)
          {
          }
          finally
          {
            if (mediaStream != null)
            {
              mediaStream.close();
            }
            if (buffer != null)
            {
              buffer.close();
            }
          }
        }
      }



    }
    catch(Exception e)
    {
      // Parse errors are only printed; callers get no signal other than the fields that were never
      // filled.
      e.printStackTrace();
    }
    finally
    {
      // The zip streams are closed before the delete, since the temporary file may not be
      // deletable while still open.
      try
      {
        if(zis != null)
        {
          zis.close();
        }
        if (zf != null)
        {
          zf.close();
        }
        // closing the zip file releases the temp file so it can be deleted
        if (tempFile != null)
        {
          tempFile.setWritable(true);
          if (tempFile.delete())
          {
            tempFile.deleteOnExit();
          }
        }
      } catch (IOException io)
      {
        io.printStackTrace();
      }
    }
  }

  /**
   * Returns null unless the node is ds:datastoreItem. Otherwise it reads ds:itemID and gathers the
   * ds:uri attributes of children under ds:schemaRefs that match the inner case label. A datastore
   * item without ds:itemID throws here.
   */
  private CustomXMLProp parseCustomXMLProp(Node n)
  {
    CustomXMLProp np = null;
    String id = null;
    String localId = null;
    ArrayList<String> uris = new ArrayList<String>();
    if (n.getNodeName().equals("ds:datastoreItem"))
    {
      id = n.getAttributes().getNamedItem("ds:itemID").getNodeValue();
      for (Node child : OfficeHelper.listChildren(n))
      {
        switch (OfficeHelper.getNodeName(child))
        {
          
          case "ds:schemaRefs":
            for (Node grandchild : OfficeHelper.listChildren(child))
            {
              switch (OfficeHelper.getNodeName(grandchild))
              {
                case "ds:schemaRefs":
                  uris.add(grandchild.getAttributes().getNamedItem("ds:uri").getNodeValue());
                  break;
              }
            }
            break;
        }
      }
      np = new CustomXMLProp(id,uris);
    }
    
    return np;
  }
  
  /**
   * Walks the children of a body or sdtContent node, turning tables and paragraphs into blocks
   * appended to pendingBlocks and closing them into a DocxSection at each section break. The rels
   * are copied into a Hashtable handed to every block constructor. Because pendingBlocks is
   * cleared right after being passed to a new DocxSection, a section keeps its blocks only if
   * DocxSection copies them.
   */
  public void parseBLC(Node n, Map<String,OfficeRelData> rels, boolean isSdt) throws InterruptedException
  {
    Hashtable<String,OfficeRelData> tempRels = new Hashtable<String,OfficeRelData>();
    for (String k : rels.keySet())
    {
      tempRels.put(k, rels.get(k));
    }

    for (Node child : OfficeHelper.listChildren(n))
    {
      switch (OfficeHelper.getNodeName(child))
      {
        case "tbl":
          pendingBlocks.add(new DocxTbl(child, tempRels, resolution, this));
          break;

        // The paragraph is appended before its pPr is checked, so a paragraph carrying a sectPr
        // becomes the last block of the section it closes.
        case "p":
          DocxBLC b = new DocxPar(child, tempRels, resolution, this);
          pendingBlocks.add(b);
          for (Node parChld : OfficeHelper.listChildren(child))
          {
            
            switch (OfficeHelper.getNodeName(parChld))
            {
              case "pPr":
                for (Node pPr : OfficeHelper.listChildren(parChld))
                {
                  
                  switch (OfficeHelper.getNodeName(pPr))
                  {
                    case "sectPr":
                      DocxSection section = new DocxSection(pendingBlocks, new DocxSectionData(pPr, tempRels, resolution));
                      sections.add(section);
                      pendingBlocks.clear();
                      break;
                  }
                }
                
                break;
            }
            
          }
          break;

        // A body-level sectPr closes the final section. When its type is "continuous" and an
        // earlier section exists, then for each header-reference key of the previous section, any
        // header, footer or margin entry this section lacks under that key is copied from it. For
        // example, a previous "default" header carries over to a continuous section that names
        // none.
        case "sectPr":
          DocxSection section = new DocxSection(pendingBlocks, new DocxSectionData(child, tempRels, resolution));
          if (section.sectPr.type.equals("continuous") && !sections.isEmpty())
          {
            DocxSection lastSection = sections.get(sections.size() - 1);
            for (String k : lastSection.sectPr.headerReferences.keySet())
            {
              if (!section.sectPr.headerReferences.containsKey(k))
              {
                section.sectPr.headerReferences.put(k, lastSection.sectPr.headerReferences.get(k));
              }
              if (!section.sectPr.footerReferences.containsKey(k) && lastSection.sectPr.footerReferences.containsKey(k))
              {
                section.sectPr.footerReferences.put(k,lastSection.sectPr.footerReferences.get(k));
              }
              if (!section.sectPr.pgMar.containsKey(k) && lastSection.sectPr.pgMar.containsKey(k))
              {
                section.sectPr.pgMar.put(k, lastSection.sectPr.pgMar.get(k));
              }
            }
          }
          sections.add(section);
          pendingBlocks.clear();
          break;

        // Content-control children are read in order. If a dataBinding with attributes comes
        // before sdtContent, the path is no longer empty and the content is skipped, so data-bound
        // controls add no blocks.
        case "sdt":
          String dataBindingPath = new String();
          for  (Node sdtChild : OfficeHelper.listChildren(child))
          {
            switch (OfficeHelper.getNodeName(sdtChild))
            {
              case "sdtPr":
                for (Node sdtPrChild : OfficeHelper.listChildren(sdtChild))
                {
                  switch (OfficeHelper.getNodeName(sdtPrChild))
                  {
                    case "dataBinding":
                      if (sdtPrChild.hasAttributes())
                        dataBindingPath = sdtPrChild.getAttributes().getNamedItem("w:xpath").getNodeValue();
                      break;
                  }
                }
                break;
              case "sdtContent":
                if (dataBindingPath.isEmpty())
                {
                  // The recursion passes isSdt true, so it does not close pending blocks into an
                  // implied section; they stay pending for the enclosing level.
                  parseBLC(sdtChild, rels, true);
                }
                break;
            }
            
          }
          break;
      }
    }


    // create an "implied" section for any blocks that were not
    // closed by an explicit section element
    if (!isSdt && (!pendingBlocks.isEmpty()))
    {
      // Only the outermost call closes leftover blocks, using default section properties built
      // from the resolution alone.
      sections.add(new DocxSection(pendingBlocks, new DocxSectionData(resolution)));
      pendingBlocks.clear();
    }
  }
  /**
   * Set to true by parseSettings when w:evenAndOddHeaders is present; it is never set back to
   * false in this class.
   */
  public boolean evenAndOddHeaders;

  /**
   * Scans the top-level settings elements. The tab stop is converted from twips in w:val, and
   * every attribute of the color scheme mapping element is copied into the inherited schemeMap
   * under its OfficeHelper node name.
   */
  private void parseSettings(NodeList settingNodes)
  {
    for(int i=0; i<settingNodes.getLength();i++)
    {
      Node s = settingNodes.item(i);
      if (s.getNodeName().equals("w:evenAndOddHeaders"))
      {
        evenAndOddHeaders = true;
      }
      else if(s.getNodeName().equals("w:defaultTabStop"))
      {
        defaultTabStop = OfficeHelper.twipsToPixF(s.getAttributes().getNamedItem("w:val").getNodeValue(),resolution);
      }
      else if(s.getNodeName().endsWith("clrSchemeMapping") && s.hasAttributes())
      {
       for (int a = 0; a < s.getAttributes().getLength(); a++)
        {
          Node attr = s.getAttributes().item(a);
          schemeMap.put(OfficeHelper.getNodeName(attr), attr.getNodeValue());
        }
      }
      else if(s.getNodeName().equals("w:doNotShadeFormData"))
      {
        ShadeFormData = false;
      }
    }
  }

  /**
   * Keeps the first child's value of dcterms:modified as is, without parsing it as a date.
   */
  private void parseCoreProperties(NodeList coreProps) throws InterruptedException
  {
    for (int i=0; i < coreProps.getLength(); i++)
    {
      Node s = coreProps.item(i);
      if (s.getNodeName().equals("dcterms:modified"))
      {
        LastModifiedDateTime = s.getFirstChild().getNodeValue();
      }
    }
  }

  /**
   * For w:docDefaults, every non-text child of w:rPrDefault and w:pPrDefault is parsed and merged
   * through applyProps into the running defaults; paragraph defaults get an empty relationship
   * table. Each w:style is stored by styleId, so a later style with the same id replaces an
   * earlier one.
   */
  private void parseStyles(NodeList styleNodes)
  {
    for(int i=0; i<styleNodes.getLength();i++)
    {
      Node s = styleNodes.item(i);
      if (s.getNodeName().equals("w:docDefaults"))
      {
        for (int z=0; z < s.getChildNodes().getLength(); z++)
        {
          Node c = s.getChildNodes().item(z);
          if (c.getNodeName().equals("w:rPrDefault"))
          {
            for (Node rPr : OfficeHelper.listChildren(c))
            {
              if (rPr.getNodeType() == Node.TEXT_NODE)
                continue;
              docDefaultRunPr = docDefaultRunPr.applyProps(new DocxRunData(rPr, resolution));
            }
          }
          else if (c.getNodeName().equals("w:pPrDefault"))
          {
            for (Node pPr: OfficeHelper.listChildren(c))
            {
              if (pPr.getNodeType() == Node.TEXT_NODE)
                continue;
              docDefaultParPr = docDefaultParPr.applyProps(new DocxParagraphProperties(pPr, new Hashtable<String,OfficeRelData>(),resolution));
            }
          }
        }
      }
      else if (s.getNodeName().equals("w:style"))
      {
        DocxStyle parsed = new DocxStyle(s, resolution);
        stylesheet.put(parsed.styleId, parsed);
        if (parsed.defaultStyle)
        {
          defaultStyles.put(parsed.type, parsed);
        }
      }
    }
  }

  /**
   * Creates the table on first use and adds to it afterwards, so several font tables merge into
   * one map. Entries are keyed by font name, and a repeated name replaces the earlier entry.
   */
  public void getFontTable(NodeList styleNodes)
  {
    if(fontTable == null)
    {
      fontTable = new Hashtable<String, DocxFontData>();
    }
    for(int i=0; i<styleNodes.getLength();i++)
    {
      if(styleNodes.item(i).getNodeType() == Node.TEXT_NODE)
      {
        continue;
      }
      DocxFontData fontData = new DocxFontData(styleNodes.item(i), resolution);
      fontTable.put(fontData.name, fontData);
    }
  }

  /**
   * Both numbering maps key on integers parsed from the id attributes; an id that is not numeric
   * throws NumberFormatException, which parse's outer catch ends up handling.
   */
  public void getNumbering(NodeList numNodes)
  {
    for (int i=0; i < numNodes.getLength(); i++)
    {
      Node s = numNodes.item(i);
      if (s.getNodeName().equals("w:abstractNum"))
      {
        abstractNums.put(Integer.parseInt(s.getAttributes().getNamedItem("w:abstractNumId").getNodeValue()),new DocxAbsNum(s,resolution));

        activeNums.put(Integer.parseInt(s.getAttributes().getNamedItem("w:abstractNumId").getNodeValue()),new DocxActiveNum());
      }
      else if (s.getNodeName().equals("w:num"))
      {
        nums.put(Integer.parseInt(s.getAttributes().getNamedItem("w:numId").getNodeValue()),new DocxNum(s,resolution));
      }
    }
  }

  /**
   * Builds a new map on every call, keyed by the integer w:id. Only direct w:p and w:tbl children
   * become blocks, and they get an empty relationship table, so relationship lookups inside
   * footnotes find nothing.
   */
  private void parseFootnotes(NodeList footnotesNodes) throws InterruptedException
  {
    Hashtable<String,OfficeRelData> footnoteRels = new Hashtable<String,OfficeRelData>();
    footnotes = new HashMap<Integer,ArrayList<DocxBLC>>();
    int nodeCount = footnotesNodes.getLength();
    for (int i = 0; i < nodeCount; i++)
    {
      Node n = footnotesNodes.item(i);
      if (n.getNodeName().equals("w:footnote") && n.getAttributes().getNamedItem("w:id") != null)
      {
        int id = Integer.parseInt(n.getAttributes().getNamedItem("w:id").getNodeValue());
        ArrayList<DocxBLC> footnoteBlocks = new ArrayList<DocxBLC>();
        int childCount = n.getChildNodes().getLength();
        for (int j = 0; j < childCount; j++)
        {
          Node c = n.getChildNodes().item(j);
          String cn = c.getNodeName();
          if (cn.equals("w:p"))
          {
            DocxBLC b = new DocxPar(c, footnoteRels, resolution, this);
            footnoteBlocks.add(b);
          }
          else if (cn.equals("w:tbl"))
          {
            DocxBLC b = new DocxTbl(c, footnoteRels, resolution, this);
            footnoteBlocks.add(b);
          }
        }
        footnotes.put(id, footnoteBlocks);
      }
    }
  }
  
  /**
   * Returns null both when no shape type was ever added and when the id is unknown.
   */
  public ShapeType getShapeType(String id)
  {
    if (shapeTypes != null && shapeTypes.containsKey(id))
    {
      return shapeTypes.get(id);
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the internal list itself, so changes made by a caller alter this document's sections.
   */
  public List<DocxSection> getSections()
  {
    return sections;
  }
}
