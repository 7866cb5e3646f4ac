package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.CheckBox;
import com.quanelix.office.officex.drawing.render.shapes.IsocelesTriangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.InvisibleCharacter;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.xlsx.helper.XlsxHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxA1Ref;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxBorderLoc;
import com.quanelix.office.officex.xlsx.parse.XlsxCellInfo;
import com.quanelix.office.officex.xlsx.parse.XlsxCfRule;
import com.quanelix.office.officex.xlsx.parse.XlsxCol;
import com.quanelix.office.officex.xlsx.parse.XlsxColor;
import com.quanelix.office.officex.xlsx.parse.XlsxConditionalFormatting;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPic;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxDxf;
import com.quanelix.office.officex.xlsx.parse.XlsxFill;
import com.quanelix.office.officex.xlsx.parse.XlsxFont;
import com.quanelix.office.officex.xlsx.parse.XlsxGrpSp;
import com.quanelix.office.officex.xlsx.parse.XlsxIndexedColors;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;
import com.quanelix.office.officex.xlsx.parse.XlsxRange;
import com.quanelix.office.officex.xlsx.parse.XlsxRow;
import com.quanelix.office.officex.xlsx.parse.XlsxRun;
import com.quanelix.office.officex.xlsx.parse.XlsxSp;
import com.quanelix.office.officex.xlsx.parse.XlsxStyleSheet;
import com.quanelix.office.officex.xlsx.parse.XlsxTheme;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxVmlDrawing;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxXf;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChart;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * render a worksheet
 */
public class XlsxWorksheet extends XlsxSheet
{
	/***************************************************************/
	/************************ MEMBERS	*****************************/
	/***************************************************************/
	
	//default 
	private final float			defaultLeftMargin	= 210.0f	;	
	private final float			defaultRightMargin	= 210.0f	;	
	private final float			defaultTopMargin	= 225.0f	;	
	private final float			defaultBottomMargin	= 225.0f	;	


	/****************Internal (Special Cases) meta-data***********/

	private int					lastRow;	//0-indexed
	private int					lastCol;
	private float				accumulatedWidth;
	private float				accumulatedHeight;

	private int					verticalPageCount;
	
	private int 				resolution;
	

	/*
	 * include mergeRanges so that we do not 
	 * merge across cells sharing a parent
	 */
	private ArrayList<XlsxRange>		mergedRanges;
	

	
	/*
	 * hashtables of row heights and columns
	 */
	private Hashtable<Integer, XlsxRow>		rowOverrides = new Hashtable<Integer, XlsxRow>();
	private Hashtable<Integer, XlsxCol>		columnsByIndex = new Hashtable<Integer, XlsxCol>();
	
	/**************Input meta-data***************************/
    protected XlsxWorksheetData		sheetData;
    protected XlsxTheme			theme;
    protected String			sheetName;
    protected String			vmlSheetName;
    protected ArrayList<Range>	pageRanges;
    
    protected XlsxVmlDrawing	vmlDrawing;
	
    public Hashtable<String, XlsxChart>	charts;
    
    /*
     * drawing rel tables
     */
    protected Hashtable<Integer,OfficeRelData>	vmlRels;
    protected Hashtable<Integer,OfficeRelData>	relTable;		//not used
    protected Hashtable<Integer, OfficeRelData>	drawRelData;
    
    

	/*****************Shared Data sets***********************/
    protected XlsxStyleSheet	styleSheet;
    protected ArrayList<ArrayList<XlsxRun>>		sharedStrings;
    
    
    protected XlsxNumPropertyHelper		formatter;
    
    protected XlsxIndexedColors	indexedColors;			//tracks the default indexed colors
    
    /*
    * drawings parsed from drawing.xml
    */
   public ArrayList<XlsxDrawingAnchor>				regularDrawings;
   
   /*
   * rel table for drawings
   */
  public Hashtable<Integer, OfficeRelData>	regDrawRelTable;


	/*******************Output (Rendered) Data ******************/
	
	protected float			pageHeight;
	protected float			pageWidth;
	
	protected float			pageTopMargin;
	protected float			pageBottomMargin;
	protected float			pageRightMargin;
	protected float			pageLeftMargin;
	
	public Map<Integer, XlsxPage>		pages;
    
	
	
    /******************************************************************************************/
    /****************************			 METHODS				*****************************/
    /******************************************************************************************/
	
	/**
	 * get the page count
	 */
	public int getPageCount()
	{
		return this.pageCount;
	}
	
	
	public int getLastCol()
	{
		return lastCol;
		
	}
	
	@Override
	public boolean hasContent()
	{
		return !(lastRow == -1 && lastCol == -1);
	}


	/*
	 * gets the default width for a column in characters
	 */
	public float getDefaultColumnCharacters()
	{
		float defaultCharacters = (float)8.43;
		if( sheetData.prDefaultColWidth != null )
		{
			return sheetData.defaultColCharacters;
		}

		return defaultCharacters;
	}


	/*
	 * returns the row at the supplied index (overrides first)
	 */
	public XlsxRow getRowAtIndex(int index)
	{
		if( rowOverrides.containsKey(index))
		{
			return rowOverrides.get(index);
		}
		else if( sheetData.getRows().containsKey(index))
		{
			return sheetData.getRows().get(index);
		}

		return null;
	}
	/*****************************************************/
	/*******************CONSTRUCTOR ***********************/
	/*****************************************************/

	public XlsxWorksheet( XlsxWorksheetData currentSheetData, XlsxStyleSheet currentStyleSheet, String sheetName, double givenPageWidth, double givenPageHeight, int resolution, int currentPage)
	{
		super();

		
		this.sheetData			= currentSheetData;
		this.sheetName			= sheetName;
		this.styleSheet			= currentStyleSheet;
		
		this.resolution			= resolution;
		startingPage					= currentPage;
		
		this.setPageSize( givenPageWidth, givenPageHeight);

		setupMargins();

		mergedRanges			= new ArrayList<XlsxRange>();

		this.pageRanges			= new ArrayList<Range>();
		formatter				= new XlsxNumPropertyHelper();

		this.pages				= new HashMap<Integer, XlsxPage>();

		lastCol					= -1;
		lastRow 				= -1;
		
		mapColumns();
		
		hasBeenSetup = false;
	}

	@Override
	public void render()
	{
		initIndexedColors();
		createPages();
	}

	 /// <summary>
    /// this method will render each page. 
    /// this will be the backbone of the renderer.
    /// </summary>
	public void createPages()
	{
		/*
		 * create a page for each range in this worksheet
		 */
		for( int i = 0; i < pageCount ; i++ )
		{
			if( !pages.containsKey(i))
			{
				//create the new page
				XlsxPage newPage = new XlsxPage(sheetData, resolution );
				
				//set the range of cells shown on the page
				newPage.cellRange = pageRanges.get(i);

				//paste on the content
				fillEmptyPage( newPage );
				
				//add charts and drawings
				addCharts( newPage );
				addDrawings( newPage );

				//manipulate page cells to paint borders
				finishPage( newPage );
				
				//add header/footer
				addHeader( newPage );
				addFooter( newPage );
				
				newPage.hasBeenRendered = true;
				
				pages.put(i, newPage);
			}
		}

	}

	private void fillEmptyPage( XlsxPage page )
	{
		if( page.cells.isEmpty() )
		{
			//create Cells
			createEmptyCells( page );
			addCellContent( page );
		}
			
	}
	
	
	public Graphics getPictureFromShapeProperties(ShapeProperties sp, XlsxPage page)
	{
		Picture picture = null;
		Point topLeft = new Point(0,0);
		
    	int imageDataID = sp.imageData;
    	if( sp.height != null )
		{
    		float ySize = sp.height;
    		float xSize = sp.width;
    		if( sp.xlsxAnchorInfo != null )
			{
    			int leftCol = sp.xlsxAnchorInfo.leftColumn;
    			int topRow = sp.xlsxAnchorInfo.topRow;
    			
    			int leftOffset = sp.xlsxAnchorInfo.leftOffset;
    			int topOffset = sp.xlsxAnchorInfo.topOffset;
    			topLeft = getPositionOfCell(leftCol, topRow, page);
    			topLeft.moveRight(leftOffset);
    			topLeft.moveDown(topOffset);
			}

    		String targetValue = vmlSheetName;
    		String pathValue = targetValue.substring( targetValue.lastIndexOf("/drawings") + 10, targetValue.indexOf(".vml") );

    		OfficeRelData data;
    		data = vmlRels.get( imageDataID);
    		String filePath = data.target.substring( data.target.lastIndexOf( "/" ) + 1 );
    		picture = new Picture( xSize, ySize, topLeft, filePath);
		}
		
    	return picture;
	}
	
	/*
	 * the goal is to take a shape (getter on the page for the picture 
	 * temporarily) and move into the location
	 */
	public Graphics getShapeFromShapeProperties(ShapeProperties sp, XlsxPage page)
	{
		Graphics picture = null;
		Point topLeft = null;
		
		if( sp.xlsxAnchorInfo != null )
		{
			int leftCol = sp.xlsxAnchorInfo.leftColumn;
			int topRow = sp.xlsxAnchorInfo.topRow;
			
			int leftOffsetPixels = sp.xlsxAnchorInfo.leftOffset;
			int topOffsetPixels = sp.xlsxAnchorInfo.topOffset;
			
			topLeft = getPositionOfCell(leftCol, topRow, page);
			topLeft.moveRight(leftOffsetPixels);
			topLeft.moveDown( topOffsetPixels);
			
			if( sp.xlsxAnchorInfo.type != null && sp.xlsxAnchorInfo.type.equals("Checkbox"))
			{
				boolean value = false;
				if( sp.xlsxAnchorInfo.checked )
				{
					value = true;
				}
				
				picture = new CheckBox( value, resolution);
				topLeft.moveDown( 0.25f * picture.getHeight());
				picture.setPosition( topLeft );
			}
		}
		
		
		
		return picture;
	}
	
	
	/*
	 * returns a point at the cell's location
	 */
	public Point getPositionOfCell(int column, int row, XlsxPage page)
	{
		float pageLeft = page.margin.getLeft();
		float pageTop = page.margin.getTop();
		
		int pageRowsStart = (int)page.cellRange.getyMin();
		int pageColStart = (int)page.cellRange.getxMin();

	
		//add the height of each row
		for( int j = pageRowsStart; j < row; j++)
		{
			pageTop += getRowHeight( j );
		}
		
		//add the width of each column
		for( int i = pageColStart; i < column; i++)
		{
			pageLeft += getColumnWidth( i );
		}
		
		return new Point( pageLeft, pageTop );
	}
	
	
	/*
	 * adds footer to this page
	 */
	private void addFooter( XlsxPage newPage )
	{
		XlsxHeaderFooter footer = new XlsxHeaderFooter( newPage, this, 2, startingPage + pages.size(), resolution  );
        
		if( sheetData.headerFooter != null )
        {
        	footer.setup( sheetData.headerFooter );
        	
        	if( footer.getHfString() != null )
        	{
        		footer.render( newPage );
        		newPage.footer = footer;
        	}
        }
	}
	
	/*
	 * add header to this page
	 */
	private void addHeader( XlsxPage newPage )
	{
		XlsxHeaderFooter header = new XlsxHeaderFooter( newPage, this, 1, startingPage + pages.size(), resolution  );
        
		if( sheetData.headerFooter != null )
        {
        	header.setup( sheetData.headerFooter );
        	
        	if( header.getHfString() != null )
        	{
        		header.render( newPage );
        		newPage.header = header;
        	}
        	
        }
	}
	
	
	/*
	 * add Cell Contents
	 */
	private void addCellContent( XlsxPage newPage )
	{
		/*
		 * cycle thru each row of the page
		 */
		for (XlsxRow currRow : sheetData.getRows().values() ) 
		{
			if( !currRow.hidden )
			{
				/*
				 * iterate thru each defined cell
				 */
				for (XlsxCellInfo cellInfo : currRow.getCells() ) 
				{
					if( cellInfo.getRef() != null && newPage.containsCell( cellInfo.getRef().row, cellInfo.getRef().col ) ) 
					{
						//look for already built cell in cells
						XlsxCell iterationCell = findCellForInfo( newPage, cellInfo ); 

						iterationCell.setProperties(cellInfo);

						//apply the border
						applyBorders(iterationCell);
						
						//focus on the merged cells first
						if( !absorbIntoMerge(newPage, iterationCell ))
						{
							//apply the merge 
							applyMerges( newPage, iterationCell);

							//apply the fonts
							applyFonts( iterationCell );

							//apply the cell alignment
							applyCellAlignment(iterationCell);
							

							//apply the value (only if the cell has a size)
							if( iterationCell.getWidth() > 0 && iterationCell.getHeight() > 0)
							{
								appendCellValue( iterationCell );
							}
							
							//apply alignment after contents is in
							applyBasicAlignment( iterationCell );

							//apply the border
							applyBorders(iterationCell);

							//fill it
							applyFill( iterationCell );

							//position the cell relative to the page
							positionCell( iterationCell, newPage);
							
							// now we justify the cell
							iterationCell.align();
							
							//conditional test and override
							applyConditionalFormats( iterationCell );
						}
					}
				}
			}
		}
	}
	
	/*
	 * this insures that every cell (whether defined in the document or not) is represented 
	 * as an empty cell here. this should allow us to have borders/backgrounds where expressed
	 */
	private void createEmptyCells( XlsxPage workingPage )
	{
		int leftPage = (int)workingPage.cellRange.getxMin();
		int rightPage = (int)workingPage.cellRange.getxMax();
		int topPage = (int)workingPage.cellRange.getyMin();
		int botPage = (int)workingPage.cellRange.getyMax();
		
		

		for( int i = leftPage; i < rightPage ; i++)
		{
			for( int j = topPage; j < botPage ; j++)
			{
				XlsxRow row = getRowAtIndex(j);
				
				if( row == null || !row.hidden )
				{
					XlsxCell newCell = new XlsxCell( i, j, this );
					
					positionCell( newCell, workingPage );
					sizeCell( newCell );
					
					//set Borders
					int colNum = newCell.getColumnNumber();
					if( this.columnsByIndex.get(colNum) != null  )
					{
						XlsxCol currCol = this.columnsByIndex.get(colNum);
						
						if( currCol.style != null )
						{
							int xfIndex = currCol.style;
							XlsxXf format = styleSheet.cellXfs.get(xfIndex);
							
							if( format.applyBorder )
							{
								int formatIndex = format.borderId;
								newCell.initBorder(styleSheet.borders.get(formatIndex));
							}
						}
					}

					workingPage.cells.add( newCell );
				}
			}
		}
	}

	
	
	
	/*
	 * search for and add drawings
	 * we make 2 passes - one for vml and one for regular drawings 
	 */
	private void addDrawings( XlsxPage page )
	{
		addAnchoredDrawings( page );
		addVmlShapes( page );
	}


	
	
	/*
	 * adds the chart to the page (if present). makes use 
	 * of the sheets hashed chart and the page's chart collection
	 */
	private void addCharts( XlsxPage page )
	{
		if( this.drawRelData != null )
		{
			for( OfficeRelData data : this.drawRelData.values() )
			{
				if( data.target.contains("chart"))
				{
					//get the chart and load it onto the page
					Integer id = data.Id;
					//then get the drawing marker for the same id
					XlsxChart chart;
					XlsxDrawingAnchor drawing;
					
					int start = data.target.lastIndexOf('/') + 1;
					int end = data.target.lastIndexOf('.');
					String key = data.target.substring(start, end); 
					chart = charts.get( key );
					
					id = id - 1;
					if(id >= 0 && id < regularDrawings.size())
					{
						drawing = regularDrawings.get( id );
					}
					else
					{
						drawing = null;
					}
					
					if( drawing != null )
					{
						if( chart != null && chart.hasChart())
						{
							Point position = new Point();
							Point extent = new Point();
							if( drawing instanceof XlsxTwoCellAnchor )
							{
								XlsxTwoCellAnchor anchor = (XlsxTwoCellAnchor) drawing;
								position = getPositionOfCell( anchor.stCol, anchor.stRow, page);	
								Point bottomRight = getPositionOfCell( anchor.endCol, anchor.endRow, page);
								extent = new Point( bottomRight.getX() - position.getX(), bottomRight.getY() - position.getY() );
							}
							else if( drawing instanceof XlsxAbsoluteAnchor )
							{
								XlsxAbsoluteAnchor anchor = (XlsxAbsoluteAnchor)drawing;
								position = anchor.getPosition();
								extent = anchor.getExtents();
							}
							
							XlsxChartRender chartRender = new XlsxChartRender( chart, extent, position, XlsxTheme.getInstance(), resolution );
							
							page.charts.add( chartRender );
						}
				
					}
				}
			}
			
		}

	}
	
	private void addAnchoredDrawings( XlsxPage page )
	{
		//for each drawing
		if( this.regularDrawings != null )
		{
			for( XlsxDrawingAnchor drawing : this.regularDrawings )
			{
				if(drawing instanceof XlsxTwoCellAnchor)
				{
					XlsxTwoCellAnchor theDrawing = (XlsxTwoCellAnchor)drawing;
					//if drawing is on page
					if( page.containsCell(theDrawing.stRow, theDrawing.stCol) )
					{
						//parse the body
						if( theDrawing.picture != null )
						{
							Point anchorCoord =	getPositionOfCell(theDrawing.stCol, theDrawing.stRow, page);
							Picture picture;


							if( (theDrawing.picture.spProps.xExtent > 0) || ( theDrawing.picture.spProps.yExtent > 0) )
							{
								//create a new picture
								anchorCoord.moveRight(theDrawing.stColOffset);
								anchorCoord.moveDown(theDrawing.stRowOffset);
								picture	 = new Picture( theDrawing.picture.spProps.xExtent, theDrawing.picture.spProps.yExtent, anchorCoord.copy(), sheetName );
							}
							else
							{
								Point start = getPositionOfCell(theDrawing.stCol, theDrawing.stRow, page);
								start.addRel(theDrawing.stColOffset, theDrawing.stRowOffset);
								Point stop = getPositionOfCell(theDrawing.endCol, theDrawing.endRow, page);
								stop.addRel(theDrawing.endColOffset, theDrawing.endRowOffset);
								picture = new Picture( anchorCoord, stop.subCopy(start), sheetName );
							}
							

							// if there is cropping we create the crop information.
							CroppingInfo	ci = this.buildCropInfo( theDrawing );
							if ( ci != null )
							{
								picture.setCropInfo( ci );
							}
							
							OfficeRelData currData = this.drawRelData.get( theDrawing.picture.embedID);
							if( currData!= null )
							{
								//set path
								int start = currData.target.lastIndexOf('/') + 1; 
								picture.setGraphicContentKey( currData.target.substring(start));

								page.graphics.add(picture);
							}
						}
						// if there is a shape, we may also have text.
						 else if ( theDrawing.textBody != null )
						{
						    XlsxTextBox origTextBox = new XlsxTextBox( theDrawing, resolution );
							Point anchorCoord =	new Point( page.margin.getLeft(), page.margin.getTop() );
							
							if( theDrawing.shapeProperties != null && !theDrawing.shapeProperties.isEmpty() )
							{
									anchorCoord = getPositionOfCell(theDrawing.stCol, theDrawing.stRow, page);
									anchorCoord.moveRight(theDrawing.stColOffset);
									anchorCoord.moveDown(theDrawing.stRowOffset);
									
									if( theDrawing.name != null && theDrawing.name.contains("Isosceles Triangle") )
									{
										Color fillColor = new Color( java.awt.Color.BLACK );
										Color strokeColor = new Color( java.awt.Color.BLACK );
										float width = theDrawing.shapeProperties.xExtent;
										float height = theDrawing.shapeProperties.yExtent;
										float rotation = theDrawing.shapeProperties.rotation;
										IsocelesTriangle triangle = new IsocelesTriangle( width, height, fillColor, strokeColor, rotation );
										
										triangle.setPosition(anchorCoord);
										page.graphics.add(triangle);
									}
							}
							else
							{
								anchorCoord = getPositionOfCell(theDrawing.stCol, theDrawing.stRow, page);
								anchorCoord.moveRight(theDrawing.stColOffset);
								anchorCoord.moveDown(theDrawing.stRowOffset);
								
								if( theDrawing.name != null && theDrawing.name.contains("Check Box") )
								{
									float size = 40f * (resolution / 300f);
									anchorCoord.moveDown( size * 0.5f );
									anchorCoord.moveRight(size * 1.6f );
								}
							}

							origTextBox.move(anchorCoord);
                            
							page.textBoxes.add(origTextBox);
						}
				
						// if there is a group, the real drawings live there.
						else if (theDrawing.groupShape != null)
						{
						    this.addGroupShapes(page, theDrawing.groupShape, this.drawRelData);
						}
					}
				}
			}
		}
	}
	
	
	 /// <summary>
    /// if there is cropping we create the crop
    /// information.
    /// </summary>
    private CroppingInfo buildCropInfo( XlsxTwoCellAnchor	anchor )
    {
        if ( anchor.picture != null && anchor.picture.srcRect != null )
        {
            return new CroppingInfo( anchor.picture.srcRect );
        }

        return null;
    }
    
    /// <summary>
    /// recursively adds all group shapes up the stack
    /// </summary>
    /// <param name="page"></param>
    /// <param name="group"></param>
    /// <param name="source"></param>
    private void addGroupShapes(XlsxPage page, XlsxGrpSp group, Hashtable<Integer, OfficeRelData> source)
    {
        //draw the all pictures, and then the shapes
        for (XlsxDrPic pic : group.pics)
        {
            Point xy =  new Point( page.margin.getLeft(), page.margin.getTop() );
            float w = pic.spProps.xExtent;
            float h = pic.spProps.yExtent;
          
            xy.moveRight(pic.spProps.xOffset);
            xy.moveDown(pic.spProps.yOffset);
            
            Picture temp = new Picture( w , h , xy, sheetName );
            
            OfficeRelData data = source.get( pic.embedID );
            if( data != null )
            {
            	int start = data.target.lastIndexOf('/') + 1; 
            	temp.setGraphicContentKey( data.target.substring(start));
            	
                page.graphics.add(temp);
            }
        }

        for (XlsxDrPic pic : group.pics)
        {
            Point xy =  new Point( page.margin.getLeft(), page.margin.getTop() );
            float w = pic.spProps.xExtent;
            float h = pic.spProps.yExtent;
          
            xy.moveRight(pic.spProps.xOffset);
            xy.moveDown(pic.spProps.yOffset);
            
            Picture temp = new Picture( w, h, xy, sheetName );
            OfficeRelData data = source.get( pic.embedID );
            if( data != null )
            {
            	int start = data.target.lastIndexOf('/') + 1; 
            	temp.setGraphicContentKey( data.target.substring(start));
            	
                page.graphics.add(temp);
            }
        }
        
        
        for (XlsxSp shape : group.shapes)
        {
            if (shape.textBody != null)
            {
                XlsxTextBox textBox = new XlsxTextBox( shape , this.resolution );
                Point position = new Point( page.margin.getLeft(), page.margin.getTop());
                position.moveRight(shape.shapeProperties.xOffset);
                position.moveDown(shape.shapeProperties.yOffset);

                textBox.move(position);
                
                page.textBoxes.add(textBox);
            }
        }
        
        for (XlsxGrpSp subGroup : group.groupShapes)
        {
            addGroupShapes(page, subGroup, source);
        }

    }
	
	/*
	 * parse vml drawings
	 */
	private void addVmlShapes( XlsxPage page )
	{
		if (vmlDrawing != null)
		{
			ArrayList<ShapeProperties> shapeProperties = collectVmlShapes(vmlDrawing, page);	//tracks locations of shapes
			addShapes(shapeProperties, page);
		}
	}

	/*
	 * call all the methods required to finish off the page
	 */
	private void finishPage( XlsxPage workingPage )
	{
		//now set all Edges 
		workingPage.fixOverlap();
		workingPage.fixBorders();
		
		workingPage.adjustWidth( this );
		
		/* If the length of the page is shorter than 1000, we fit it to the page
		 */
		if (workingPage.cellRange.getHeight() < 1000)
		{
		    workingPage.fitSheetToPage();
		}
	}
	


	private void initIndexedColors()
	{
		indexedColors = new XlsxIndexedColors();
        
        if(styleSheet.indexColors != null)
        {
        	this.indexedColors.overrideColors(styleSheet.indexColors);
        }
	}

	
	/*
	 * returns the final indexColor for the declared color
	 */
	protected Color findCustomXlsxColor(XlsxColor colorSelection, XlsxTheme currentTheme)
	{
		//default color is black
		Color color = new Color( 0, 0, 0 );
		
		if( colorSelection != null )
		{
			if( colorSelection.argbColor != null )
			{
				color = colorSelection.argbColor.copy();
			}
			
			if( currentTheme != null && colorSelection.theme != null )
			{
				if( colorSelection.theme == 0)
				{
					colorSelection.theme = 1;
					color = resolveThemeColor( currentTheme, colorSelection );

					//put the value back
					colorSelection.theme = 0;
				}
				else if( colorSelection.theme == 1 )
				{
					colorSelection.theme = 0;
					color = resolveThemeColor( currentTheme, colorSelection );
					
					//put the value back
					colorSelection.theme = 1;
				}
				else
				{
					color = resolveThemeColor( currentTheme, colorSelection );
				}
			}
			
			if( colorSelection.indexColor != null )
			{
				color = new Color( indexedColors.findColorAt(colorSelection.indexColor) );
			}
			
		}
		
		return color;

	}

	
	//resolves the theme color and applies the tint
	private static Color resolveThemeColor(XlsxTheme currentTheme, XlsxColor colorSelection)
	{
		Color retVal = null;	

		if( currentTheme.getThemeByIndex( colorSelection.theme ).getColor() != null )
		{
			retVal = currentTheme.getThemeByIndex( colorSelection.theme ).getColor().copy();
		}

		if( retVal != null)
		{
			
			if( colorSelection.tint != null )
			{
				retVal.applyTintXlsx( colorSelection.tint );
			}
		}
		else
		{
			retVal = new Color( 0,0,0 );
		}

		return retVal;
	}


	//one method to read all margins 
	private void setupMargins()
	{
		/*
		 * use the given margins if declared in the workbook otherwise as default
		 */
		if( this.sheetData.pageMargins != null )
		{
			this.pageTopMargin = this.sheetData.pageMargins.top ;
			this.pageBottomMargin = this.sheetData.pageMargins.bottom ;
			
			this.pageRightMargin = this.sheetData.pageMargins.right;
			this.pageLeftMargin = this.sheetData.pageMargins.left;
		}
		else
		{
			this.pageTopMargin	= defaultTopMargin * (resolution / 300f);
			this.pageBottomMargin = defaultBottomMargin * (resolution / 300f);
			
			this.pageRightMargin = defaultRightMargin	* (resolution / 300f);
			this.pageLeftMargin = defaultLeftMargin * (resolution / 300f);
		}
	}
	
	//one method to set page size
	private void setPageSize( double givenWidth, double givenHeight )
	{
		
		if( this.sheetData.pageSetup != null && this.sheetData.pageSetup.orientation.equals("landscape") )
		{
			this.pageHeight 			= (float)(8.5f * resolution);
			this.pageWidth 				= (float)(11.00f * resolution);
		}
		else
		{
			this.pageHeight 			= (float)(11.00f * resolution);
			this.pageWidth 				= (float)(8.5f * resolution);
		}
		
		
		if( givenWidth > 0 )
		{
			this.pageWidth = (float)givenWidth;
		}
		
		if( givenHeight > 0 )
		{
			this.pageHeight = (float)givenHeight;
		}
	}
	
	
	/*
	 * calculates the number of pages in this worksheet and the ranges
	 * for each page
	 */	
	public void calcPageCount()
	{
		loadPrintArea();
		computePageRanges();
	}
	
	/*
	 * inspects the printArea and loads the rowOverrides
	 */
	private void loadPrintArea()
	{
		if ( this.sheetData.printArea == null )
		{
			// If there is no print area defined, we need to manually calculate the used range.
			findUsedExtent();
			extendToDrawings();
		}
		else
		{
			// find the lastRow, lastCol
			lastRow = this.sheetData.printArea.botRight.row;
			lastCol	= this.sheetData.printArea.botRight.col;
			
			// And the row heights
			for(XlsxRow row : this.sheetData.getRows().values())
			{
				if(row.height != null)
				{
					rowOverrides.put(row.rowNumber - 1, row);
				}
			}
		}
	}

	
	private void extendToDrawings()
	{
		if (this.regularDrawings != null )
		{
			for (XlsxDrawingAnchor drawing : this.regularDrawings)
			{
				if (drawing instanceof XlsxTwoCellAnchor)
				{
					XlsxTwoCellAnchor anchor = (XlsxTwoCellAnchor)drawing;
					
					if(anchor.stCol > lastCol)
					{
						lastCol = anchor.stCol;
					}
					if(anchor.stRow > lastRow)
					{
						lastRow = anchor.stRow;
					}
				}
			}
		}

	}
	/**
	 * run thru non-empty cells for the required meta-data
	 * for getting page extents sets the row heights as we go
	 */
	private void findUsedExtent()
	{
		int		xfIndex;
		boolean hasContent;
		XlsxXf	xfFormat;
		
		// Loop through all the rows, finding the rows heights.
		for(XlsxRow currRow : this.sheetData.getRows().values())
		{
			if(currRow.height != null)
			{
				rowOverrides.put(currRow.rowNumber - 1, currRow);
			}

			// Are there any contents on this row. 
			// Get the content size. Start a lastCol and lastRow.
			for (XlsxCellInfo currInfo : currRow.getCells() )
			{
				boolean fillPresent = false;
				boolean borderPresent = false;
				
				hasContent = 	currInfo.getValue() != null;
						
				if( !hasContent && currInfo.getStyle() != null)
				{
					xfIndex = (int) currInfo.getStyle();					
					xfFormat = this.styleSheet.cellXfs.get(xfIndex);
					
					if ( xfFormat.applyFill )
					{
						XlsxFill	fill = this.styleSheet.fills.get(xfFormat.fillId);
						
						if ( null != fill && null != fill.bgColor )
						{
							fillPresent	= true;
						}
					}
					
					if ( xfFormat.applyBorder ) 
					{
					    // look for one that is not null
					    for ( XlsxBorderLoc loc : this.styleSheet.borders.get( xfFormat.borderId ).getBorders() )
					    {
					        if ( null != loc.color )
					        {
					            borderPresent	= true;
					            break;
					        }
					    }
					}
				}

				if( hasContent || fillPresent || borderPresent )
				{
					//check for a new edge
					if( currInfo.getRef().col > lastCol )
					{
						lastCol = currInfo.getRef().col;
					}
					
					//again check for new edge
					if( currInfo.getRef().row > lastRow )
					{
						lastRow = currInfo.getRef().row;
					}
				}
			}
		}
	}
	/*
	 * the rows are accumulated against the page height to find
	 * the vertical page breaks; the columns are accumulated against
	 * the page width to find the horizontal page ranges
	 */
	private void computePageRanges()
	{
		boolean hasContent = (!(lastRow == -1 && lastCol == -1));
		if( !hasContent )
		{
			pageCount = 0;
			return;
		}
		
		//track the height used on the current page
		this.accumulatedHeight	= pageTopMargin;
		float rowHeightDefault = this.sheetData.defaultRowHeight;
		
		float	defaultColumnWidthForPage = getDefaultColumnWidth();
		
		//initialze these values to 1, to assume there is at least one page if there is any content
		int vPages = 1;		
		int hPages = 1;
		
		ArrayList<Integer> horizontalPageColumns = new ArrayList<Integer>(); //left-most column of each page
		ArrayList<Integer> verticalPageRows = new ArrayList<Integer>();		//top-most row of each page
		horizontalPageColumns.add( 0 );
		verticalPageRows.add(0);
		
		// calculate some page ranges here...
		float currHeight = 0;
		
		//section for adding pages
		for ( int i = 0; i <= lastRow; i ++ )
		{	
			currHeight = rowHeightDefault; 
			
			XlsxRow currRow = this.getRowAtIndex(i); 
			
			//update values based on row properties
			if ( currRow != null )
			{
				//if it is hidden then skip
				if( currRow.hidden )
				{
					continue;
				}
				
				//if declared update current row height
				if( currRow.height != null )
				{
					currHeight =  currRow.height;
				}
			}
			
			//update page height and page top (if required)
			this.accumulatedHeight += currHeight;	
			
			//check the page height against boundary 
			if ( this.accumulatedHeight > (pageHeight - pageBottomMargin) )
			{
				// start a new page. Track this height 
				this.accumulatedHeight = pageTopMargin + currHeight;
				
				vPages++;
				verticalPageRows.add(i);
			}
		}

		// Is there extra space at the bottom?
		int i = lastRow + 1;	
		do
		{
			currHeight = rowHeightDefault; 
			
			XlsxRow currRow = this.rowOverrides.get(i);
			
			if ( currRow != null )
			{
				currHeight = currRow.height;
			}
			
			if ( currHeight == 0)
			{
				currHeight = 10;
			}
			this.accumulatedHeight += currHeight;
			i++;
		}
		while ( this.accumulatedHeight < (pageHeight - pageBottomMargin) );
		-- i;
		verticalPageRows.add(i); 
		
		
		//************************SECTION FOR CALCULATING HORIZONTAL PAGE RANGES*****************************
		
		/*
		 * follows same theme as page height. an accumulator
		 * tracks the total width of the used columns
		 */	
		for ( i = 0; i <= lastCol; i++ )
		{
			float currWidth =  defaultColumnWidthForPage;
			
			
			XlsxCol currentCol = (XlsxCol)(this.columnsByIndex.get(i)); 
	
			if ( currentCol != null )
			{
				currWidth = currentCol.width;
			}
		

			this.accumulatedWidth += currWidth;
			
		}
		
		int j = lastCol + 1;
		
		if ( accumulatedWidth > pageWidth )
		{
			//loop until width is sufficient for a new page
			do
			{
				float currWidth =  defaultColumnWidthForPage;
				
				XlsxCol currentCol = (XlsxCol)(this.columnsByIndex.get(j)); 
		
				if ( currentCol != null )
				{
					currWidth= currentCol.width;
				}
				
				
				this.accumulatedWidth += currWidth;
				
				j++;
			}
			while ( accumulatedWidth < (pageWidth - pageRightMargin) );
			horizontalPageColumns.add( j - 1 ); 
		}
		else
		{
			// For extra pages on the right.
			horizontalPageColumns.add( j ); 
		}

		//assign page ranges (if any)
		int currVPage = 0;
		int currHPage = 0;
		
		if( this.sheetData.fitToPage && (lastRow + 1 < 1000) )
		{
			this.pageRanges.add( new Range( new Point(0, 0), lastCol + 1, lastRow + 1 ));
			this.pageCount++;
		}
		else
		{
			this.pageCount = hPages * vPages;
			for( i = 0; i < this.pageCount; i++ )
			{
				if( ((currVPage % vPages) == 0) && (currVPage != 0) )
				{
					//reset current vertical page
					currVPage = 0;
					currHPage++;
				}

				int leftCol, rightCol, upperRow, lowerRow;

				leftCol 			= horizontalPageColumns.get(currHPage);
				rightCol			= horizontalPageColumns.get(currHPage + 1);
				upperRow			= verticalPageRows.get(currVPage);
				lowerRow			= verticalPageRows.get(currVPage + 1);
				
				float newRangeWidth	= rightCol - leftCol;
				float newRangeHeight= lowerRow - upperRow;

				Point upperCorner	= new Point( leftCol, upperRow );
				Range	newRange	= new Range(upperCorner, newRangeWidth, newRangeHeight );

				//create range
				this.pageRanges.add( newRange );
				
				//increment page cell range
				currVPage++;
			}
				
		}
		
	}
	
	/**
	 * populates structure for columns explained by this sheet 
	 */
	private void mapColumns()
	{
		//map columns to array for 0-Indexed access
		if( this.sheetData.getCols() != null )
		{
			for( XlsxCol col : this.sheetData.getCols() )
			{
				for( int i = col.min; i <= col.max; i++ )
				{
					columnsByIndex.put(i - 1, col); 
				}
			}
		}
			
		return;
	}
	
	
	private float getRowHeight( int rowIndex )
	{
		float rowHeight = 0;
		if( rowOverrides.containsKey( rowIndex ) )
		{

			XlsxRow row	= rowOverrides.get(rowIndex);
			rowHeight	= row.height;

			if ( row.hidden )
			{
				rowHeight = 0;
			}
		}
		else
		{
			XlsxRow row = null;
			if( this.sheetData.getRows().containsKey( rowIndex ) )
			{
				row = this.sheetData.getRows().get(rowIndex);
			}

			if( row != null && row.hidden )
			{
				rowHeight = 0;
			}
			else
			{
				rowHeight = this.sheetData.defaultRowHeight;
			}
		}
		
		return rowHeight;
	}
	
	/*
	 * gets the width of the given column
	 */
	private float getColumnWidth( int colIndex )
	{
		float columnWidth = 0;
		if( this.columnsByIndex.containsKey( colIndex ) )
		{
			columnWidth = columnsByIndex.get( colIndex ).width;
		}
		else
		{
			columnWidth = this.getDefaultColumnWidth();
		}

		return columnWidth;
	}
	

	/// <summary>
    ///  gets the declared default column width or returns a default
    ///  scaled to the resolution
    /// </summary>
    private float getDefaultColumnWidth()
    {
    	float columnWidth = 0;
  		
    	//calc the width of the default column
    	if( this.sheetData.prDefaultColWidth != null )
    	{
    		columnWidth = (float) this.sheetData.prDefaultColWidth;
    	}
    	else
    	{
    		//alter length on differing resolutions
    		columnWidth = 200 * (resolution / 300f);
    	}

        return columnWidth;
    }
	
    
    /*
     * returns the object with the same indices for either col or row number
     */
    private XlsxCell findCellForInfo( XlsxPage page, XlsxCellInfo info)
    {
    	XlsxCell matchingCell = null;
    	for( XlsxCell cell : page.cells )
		{
        	if( cell.getRowNumber() == info.getRef().row && cell.getColumnNumber() == info.getRef().col)
			{
				matchingCell = cell;
				break;
				
			}
		}
    	
	    return matchingCell;
    }
    
    
	//check again merged. if yes edit the merged value and remove from array 
	private boolean absorbIntoMerge(XlsxPage page, XlsxCell cell )
	{
		boolean hasOverlap = false;    	
		for( XlsxCell mergedCell : page.mergedCells )
		{
			if(cellOverlaps( mergedCell, cell ))
			{
				hasOverlap = true;
				
				//add this to the mergedCell collection
				mergedCell.getMergedCells().add(cell);
				
				//remove cell
				page.cells.remove(cell);
			}
		}
		
		return hasOverlap;
	}

	
	
	/*
	 * applies each not yet registered merge range
	 * that contains the supplied cell
	 */
	private void applyMerges(XlsxPage page, XlsxCell cell )
	{
		//check for mergedRange Status
		for( XlsxRange mRange : this.sheetData.mergeCells )
		{
			if(rangeContainsCell(mRange, cell) && !isMergeRegistered(mRange) )
			{
				applyMerge( cell, mRange );
				cell.getCellsInMerge().add(cell);
				
				//also save it in the collection of merged cells
				page.mergedCells.add( cell );
			}
		}
	}
	
	/*
	 * square off the height and width given a 
	 * valid merge
	 */
	private void applyMerge( XlsxCell cell, XlsxRange merge )
	{
		int colSpan		= 0;
		int rowSpan	= 0;

		float totalWidth = 0;
		float totalHeight = 0;
		
		float defaultColumnWidth = 0;
		defaultColumnWidth = getDefaultColumnWidth();

		//increment the cell spanning values
		for( int j = merge.topLeft.row; j <= merge.bottomRight.row; j++ )
		{
			float currHeight = this.sheetData.defaultRowHeight;
			
			XlsxRow	row = (XlsxRow)this.rowOverrides.get(j);
			if( row != null )
			{
				currHeight = row.height; 
			}
			totalHeight += currHeight;
			rowSpan++;
		}

		for( int i = merge.topLeft.col; i <= merge.bottomRight.col; i++ )
		{
			float currWidth = defaultColumnWidth;
			XlsxCol col = (XlsxCol)this.columnsByIndex.get(i);
			if( col != null )
			{
				currWidth = col.width;
			}
			
			totalWidth += currWidth;
			colSpan++;
		}

		//update the mergeCell collection on completion
		this.mergedRanges.add(merge);
		
		//properties of the merged cell 
		cell.setMerged(true);
		cell.setRowsSpanned(rowSpan);
		cell.setColumnSpanned(colSpan);

		//set the total width and the height on this figure
		cell.setWidth(totalWidth);
		cell.setHeight(totalHeight);
	}

	
	/*
	 * return boolean if this merge has already been added
	 */
	private boolean isMergeRegistered( XlsxRange range )
	{
		boolean foundRange = false;

		//check for range in array
		for( XlsxRange merge : this.mergedRanges )
		{
			if( merge == range )
			{
				foundRange = true;
				break;
			}
		}
		return foundRange;
	}

	
	/*
	 * returns boolean indicating is the presented cell overlaps the subject (Cell)
	 */
	private boolean cellOverlaps( XlsxCell subject, XlsxCell test )
	{
		boolean overlaps = true;
		
		//check for col intersection
		if( test.getXMLData().getRef().col < subject.getColumnNumber() )
		{
			overlaps = false;
		}
		else if( test.getXMLData().getRef().col > (subject.getColumnNumber() + (subject.getColumnSpanned() - 1 )))
		{
			overlaps = false;
		}

		//check for row intersection 
		if( test.getXMLData().getRef().row < subject.getRowNumber() )
		{
			overlaps = false;
		}
		else if( test.getXMLData().getRef().row > (subject.getRowNumber() + (subject.getRowSpanned() - 1 )))
		{
			overlaps = false;
		}
		
		return overlaps;
	}

	
	
	
	/*
	 * return boolean indicating if the provided range contains the cell
	 */
	private boolean rangeContainsCell( XlsxRange range, XlsxCell cell )
	{
		boolean merged = true;

		//check for col intersection
		if( cell.getXMLData().getRef().col < range.topLeft.col )
		{
			merged = false;
		}
		else if( cell.getXMLData().getRef().col > range.bottomRight.col )
		{
			merged = false;
		}

		//check for row intersection 
		if( cell.getXMLData().getRef().row < range.topLeft.row )
		{
			merged = false;
		}
		else if( cell.getXMLData().getRef().row > range.bottomRight.row )
		{
			merged = false;
		}
		
		return merged;
	}

	
	/*
	 * get the xfFormat for the cell
	 * check for justification
	 */
	private void applyCellAlignment( XlsxCell workingCell )
	{
		XlsxXf format = getCellXf(workingCell);
		if( format != null )
		{
			if( format.applyAlignment && format.alignment != null )
			{
				//set the alignment properties
				workingCell.setHorizontalAlignment( format.alignment.horizontal );
				workingCell.setVerticalAlignment( format.alignment.vertical );		

				if( format.alignment.shrinkToFit )
				{
				}
				if( format.alignment.wrapText != null )
				{
					workingCell.setWrapText( format.alignment.wrapText );
				}
				if( format.alignment.indent != null )
				{
					//each indent level is 7.5pt
					int intVal = (int)format.alignment.indent;
					
					float newIndent = 7.5f  * intVal;
					float indentVal = OfficeHelper.unitsToPixF( newIndent + "pt", resolution );
					
 					if ( workingCell.getXlsxCellAlignment().horizontal.equals("left") )
 					{
 						workingCell.setLeftIndent(indentVal);
 						
 						Point p = workingCell.getCurrPosition();
 						p.setX(indentVal);
					}
 					else if ( workingCell.getXlsxCellAlignment().horizontal.equals("right") )
 					{
 						workingCell.setRightIndent(indentVal);
 					}
				}
			}
		}
	}
	
	
	/*
	 * get the xfFormat for the cell
	 * check for justification
	 */
	private void applyBasicAlignment( XlsxCell workingCell )
	{
		XlsxXf format = getCellXf(workingCell);
		if( format != null )
		{
			if( format.applyAlignment && format.alignment != null )
			{
				//set the alignment properties
				if( format.alignment.horizontal != null )
				{
					workingCell.setHorizontalAlignment( format.alignment.horizontal );
				}
				if( format.alignment.vertical != null )
				{
					workingCell.setVerticalAlignment( format.alignment.vertical );	
				}		
			}
		}
	}
	
	
	/*
	 * apply the default font, then the cellStyleXf font, then the cellXf font
	 */
	private void applyFonts( XlsxCell workingCell)
	{
		//apply default font
		applyDefaultFont( workingCell );
		
		//***************************cellStyleXf*********************************
		if( getCellStyleXf( workingCell ) != null )
		{
			XlsxXf format = getCellStyleXf(workingCell);
			if( format.applyFont && format.fontId != null )
			{
				int fontId = (int)format.fontId;
				XlsxFont xlsxFont = styleSheet.fonts.get(fontId );
				OfficeFont tempFont = FontHelper.createFontFromXlsxFont( xlsxFont, resolution );
				Color tempColor = findCustomXlsxColor( xlsxFont.color, this.theme );

				workingCell.setCurrFont( tempFont );
				workingCell.setCurrFontColor( tempColor );
			}
		}
		

		//***************************CellXf*********************************
		if( getCellXf(workingCell) != null )
		{
			XlsxXf format = getCellXf(workingCell);
			if( format.applyFont && format.fontId != null )
			{
				int fontId = (int)format.fontId;
				XlsxFont xlsxFont = styleSheet.fonts.get(fontId );
				OfficeFont tempFont = FontHelper.createFontFromXlsxFont( xlsxFont, resolution );
				Color tempColor = findCustomXlsxColor( xlsxFont.color, this.theme );

				workingCell.setCurrFont( tempFont );
				workingCell.setCurrFontColor( tempColor );
			}
		}
	}


	/*
	 * polls the cell to set its value property 
	 */
	private void appendCellValue( XlsxCell workingCell )
	{
    	final String sharedConst = "s";
    	final String stringConst = "str";
    	
    	
		//boolean cells are not written
		if( workingCell.getXMLData().getType() == null || !workingCell.getXMLData().getType().equals("b") )
		{
			if( (workingCell.getXMLData().getType() != null) && (workingCell.getXMLData().getType().equals(sharedConst) ) )
			{
				appendSharedString( workingCell );
			}
			else if( (workingCell.getXMLData().getType() != null) && workingCell.getXMLData().getType().equals(stringConst)  )
			{
				if( workingCell.getXMLData().getValue() != null )
				{
					appendText(workingCell.getXMLData().getValue(), workingCell);
					workingCell.addChar(new NewLineCharacter( workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont)) );
				}
			}
			else
			{
				if( workingCell.getXMLData().getValue() != null )
				{
					if( !workingCell.getXMLData().getValue().contains("#") )
					{
						formatNumber( workingCell );
					}
					else
					{
						appendText(workingCell.getXMLData().getValue(), workingCell);
						workingCell.addChar(new NewLineCharacter( workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont)) );
					}
					
				}
			}
		}
	}

	
	/// <summary>
	/// formats the cell's number given its style and format index.
	/// </summary>
	/// <param name="workingCell"></param>
	private void formatNumber(XlsxCell workingCell)
	{
		XlsxHelper.ColoredCell newCell = new XlsxHelper.ColoredCell();
        double number = Double.parseDouble(workingCell.getXMLData().getValue());
       
        if ( workingCell.getWidth() > 0 )
        {
            XlsxXf format = this.getCellXf( workingCell );
            
            //default on id 
            if ( format != null )
            {
            	//if it is a declared format we have to search thru the declared xfs (this may take some time)
            	if( format.numFmtId != null && (format.applyNumberFormat == null || format.applyNumberFormat) )
            	{
                    //find declared format 
                    if( !formatter.checkDefaultFormatId( format.numFmtId) )
                    {
                    	for( XlsxNumFmt customFormat : this.styleSheet.numFmts )
                    	{
                    		//check for format match prior to routing based on value
                    		if( customFormat.numFmtId == (int)format.numFmtId )
                    		{
                    			//then resolve
                    			newCell = formatter.convertByStyle( number, customFormat.formatCode );
                    			break;
                    		}
                    	}
                    }
                    else
                    {
                    	//route based on id pattern
                    	newCell = formatter.convertById( number, format.numFmtId );
                    }
            	}
            }
            else
            {
            	String numberString;
            	if( (number % 1) == 0 )
            	{
            		numberString = String.valueOf(Math.round(number));	
            	}
            	else
            	{
            		numberString = String.valueOf(number);
            	}

            	newCell = new XlsxHelper.ColoredCell(numberString);
            }

            //cell color override (default black)
            if( newCell.Color != null )
            {
            	workingCell.setCurrFontColor(newCell.Color);	
            }
            
            //append the number to the cell
            appendTextWithBreak( truncateToWidth( newCell.Number, workingCell ), workingCell );
            workingCell.setHorizontalAlignment("right");
        }

        return;
	}


	
	private void appendTextWithBreak( String num, XlsxCell workingCell )
	{
		appendText(num, workingCell);
		workingCell.addChar(new NewLineCharacter( workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont)) );
	}
	
	
	/*
	 * parse to an int and retrieve corresponding string (with formatting)
	 * append to the sharedString export
	 */
	private void appendSharedString(  XlsxCell workingCell)
	{
		int iterator = 0;
		iterator = Integer.parseInt( workingCell.getXMLData().getValue() );
		if( sharedStrings == null || iterator < 0 || iterator >= sharedStrings.size() )
		{
			return;
		}
		for( XlsxRun shRun : sharedStrings.get( iterator ) )
		{
		    if ( shRun.rPr != null )
		    {
    			OfficeFont tempFont = FontHelper.createFontFromXlsxFont( shRun.rPr, resolution );	
    			Color tempColor = findCustomXlsxColor( shRun.rPr.color, this.theme );
	
    			workingCell.setCurrFont( tempFont );    			
    			workingCell.setCurrFontColor( tempColor );
		    }

			String stringVal = shRun.getText();
			if( 0 < workingCell.getWidth() )
			{
				appendText( stringVal, workingCell);
			}
		}
		
		if( 0 < workingCell.getWidth() )
		{
			workingCell.addChar(new NewLineCharacter( workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont)) );	
		}

	}
	
	/*
	 * check for invisible character matches
	 * create a character 
	 * add the character to the cell
	 */
	private void appendText( String value, XlsxCell workingCell )
	{
		com.quanelix.office.officex.layout.Character tempChar = null;
		
		/* copy each charcter of the string, noting that a cr/lf will be a line break
		 */
    	for( int i = 0; i < value.length(); i++ )
		{
			char currChar = value.charAt(i);
			switch( currChar )
			{
				case '\r' :
				case '\n' :
			    {
			        if( workingCell.isWrapText() )
			        {
			            tempChar = new NewLineCharacter( workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont) );
			        }
			        else
			        {
			            tempChar = null;
			        }
			    }
					break;
				case '\u001b' : 
					//invisible character insertion
					i++;	//increment and use the next char for rendering
					if( i < value.length() )
					{
						//adjust the character
						tempChar = new InvisibleCharacter(value.charAt( i ), workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont) );   
					}
					break;
					
				case '\u0007' :
					break;
				case '\u0020' :
					tempChar = new SpaceCharacter( workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont) );
					break;
				default :
					tempChar = new TextCharacter( currChar, workingCell.getCurrPosition(), workingCell.getCurrFont(), workingCell.getCurrFontColor(), FontHelper.getFontMetrics(workingCell.getCurrFont().javaFont));
					break;
			}
			
			if( tempChar != null )
			{
				workingCell.addChar( tempChar );	
			}
		}
	}


	/*
	 * sets the height and width of the cell from its row and column
	 */
	private void sizeCell(XlsxCell modifiedCell)
	{
		int		currRow, currCol;
		float	height, width;

		currRow		= modifiedCell.getRowNumber();
		currCol		= modifiedCell.getColumnNumber();
		
		height		= getRowHeight( currRow );
		width 		= getColumnWidth( currCol );
		
		modifiedCell.setHeight(height);
		modifiedCell.setWidth(width);
	}

	
	/*
	 * get the format for this cell and check FillId
	 * add that the cell list a new data point
	 */
	private void applyFill( XlsxCell workingCell )
	{
		if( workingCell.getXMLData().getStyle() != null )
		{
			int	styleIndex = (int)workingCell.getXMLData().getStyle();
			XlsxXf xfFormat	= styleSheet.cellXfs.get(styleIndex);
			if( xfFormat.applyFill )
			{
				int fillId = xfFormat.fillId;
				workingCell.addFill(styleSheet.fills.get(fillId));
			}
		}
	}
	
	/*
	 * find a conditional format if one is declared that matches this cell
	 */
	private void applyConditionalFormats( XlsxCell workingCell )
	{
		XlsxConditionalFormatting	conFormat;
        boolean matched = false;
		
		if( (conFormat = this.findConditionalFormatting(workingCell)) != null )
		{
			for( XlsxCfRule	rule : conFormat.cfRules )
			{	
			    if( rule.operator.equals("equal"))
			    {
			        String operand = rule.formula;
	                String cellValue = workingCell.toString();	                
	                	                
	                matched = cellValue.equalsIgnoreCase(operand.replace("\"", "")); 
	             
	                if (matched)
	                {
	                    XlsxDxf dxfFormat = this.styleSheet.dxfs.get(rule.dxfId);
	                    if ( dxfFormat.fill != null )
	                    {
	                        workingCell.addFill(dxfFormat.fill);
	                    }
	                }								                    
	            }
	            else if( rule.operator.equals("containsText"))
	            {
	                String operand = rule.text;
	                String cellValue = workingCell.toString();	                
	                	                
	                matched = cellValue.toLowerCase().contains(operand.replace("\"", "").toLowerCase()); 
	             
	                if (matched)
	                {
	                    XlsxDxf dxfFormat = this.styleSheet.dxfs.get(rule.dxfId);
	                    if ( dxfFormat.fill != null )
	                    {
	                        workingCell.addFill(dxfFormat.fill);
	                    }
	                }								                    
	            }
				else if( rule.formula.endsWith("<0") && workingCell.getXmlData().getValue() != null )
				{
					//check for a negative value
					String cellValue = workingCell.getXMLData().getValue();

					double value;
					try
					{
						value = Double.parseDouble(cellValue);
						if( value < 0 )
						{
							if( rule.type.equals("expression") && rule.dxfId != null )
							{
								this.applyDxfFont( rule.dxfId,  workingCell );
							}
						}
					}
					catch(NumberFormatException ex)
					{
					}
				}
			}
		}
	}

	private void applyDxfFont(Integer id, XlsxCell workingCell)
	{
		XlsxDxf dxfFormat = this.styleSheet.dxfs.get( id );														

		//apply the font color
		if( dxfFormat.font != null )
		{
			Color fontColor = findCustomXlsxColor(dxfFormat.font.color, this.theme );
			workingCell.setColorForAllText(fontColor);
		}
	}	
	/// <summary>
	/// truncates the given string to the width of the cell.
	/// we total the column widths to get the total width. and then
	/// determine the fontmetrics of the cell's associated font
	/// an removing the last characters until the width fits the metric
	/// </summary>
	private String truncateToWidth(String number, XlsxCell workingCell)
	{
		ArrayList<Integer> spannedColumnIndices = new ArrayList<Integer>();
        int totalWidth = 0;
        
        int start = workingCell.getColumnNumber();
        int end = workingCell.getColumnNumber() + workingCell.getColumnSpanned();
        
        for( int i = start; i < end; i++ )
        {
        	spannedColumnIndices.add( i + 1);
        }
        
        for (Map.Entry<Integer, XlsxCol> entry : this.columnsByIndex.entrySet())
        {
            XlsxCol cInfo = entry.getValue();

            for( int i = 0; i < spannedColumnIndices.size(); i++ )
            {
            	if ((cInfo.min <= spannedColumnIndices.get(i)) && (cInfo.max >= spannedColumnIndices.get(i)))
                {
                    totalWidth = (int)(totalWidth + cInfo.width);
                    spannedColumnIndices.remove(i);
                    break;
                }
            }

        }
        
        totalWidth = (int)(totalWidth + this.getDefaultColumnWidth() * spannedColumnIndices.size());
        
        String retVal = "";
        if (totalWidth > 0)
        {
        	
        	Font font = workingCell.getCurrFont().javaFont;
            
            char[] numChars = number.toCharArray();
            
            int width = FontHelper.getFontMetrics(font).charsWidth(numChars, 0, number.length());
            
            int i = number.length() - 1;

            if (totalWidth > width)
            {
                retVal = number;
            }
            else
            {
                while (totalWidth < width)
                {
                    width -= FontHelper.getFontMetrics(font).charWidth((char)(number.charAt(i)));
                    i--;
                }
                
                retVal = number.substring(0, i + 1);
            }
            
        }

		return retVal;
	}
	
	/*
	 * apply a declared border (if present)
	 */
	private void applyBorders( XlsxCell workingCell )
	{

		//***************************OVERIDE****************************
		//check col for border specification
		int colNum = workingCell.getColumnNumber();
		if( this.columnsByIndex.get(colNum) != null  )
		{
			XlsxCol currCol = this.columnsByIndex.get(colNum);
			
			if( currCol.style != null )
			{
				int xfIndex = currCol.style;
				XlsxXf format = styleSheet.cellXfs.get(xfIndex);
				
				if( format.applyBorder )
				{
					int formatIndex = format.borderId;
					workingCell.initBorder(styleSheet.borders.get(formatIndex));
				}
			}
		}

		//****************************STYLE*************************************
		if( workingCell.getXMLData().getStyle() != null )
		{
			int xfIndex = workingCell.getXMLData().getStyle();			
			XlsxXf format = styleSheet.cellXfs.get(xfIndex);
			
			if( format.applyBorder )
			{
				int formatIndex = format.borderId;
				workingCell.initBorder(styleSheet.borders.get(formatIndex));
			}
		}
	}

	
	/*
	 * apply correct offsets based on page and cell address
	 */
	private void positionCell( XlsxCell workingCell, XlsxPage page )
	{
		workingCell.move( getPositionOfCell( workingCell.getColumnNumber() , workingCell.getRowNumber(), page));
	}
	

	/*
	 * apply default font when a font is not explicitly attributed
	 */
	private void applyDefaultFont( XlsxCell workingCell )
	{
		//get first font
    	XlsxFont xlsxFont = styleSheet.fonts.get(0);
    	
		OfficeFont tempFont = FontHelper.createFontFromXlsxFont( xlsxFont, resolution );
		Color tempColor = findCustomXlsxColor( xlsxFont.color, this.theme );
		
		workingCell.setCurrFont( tempFont );		
		workingCell.setCurrFontColor( tempColor );
	}

	
	private XlsxXf getCellXf( XlsxCell xlsxCell )
	{
		XlsxXf retVal = null;

		if( xlsxCell.getXMLData().getStyle() == null )
		{
			return null;
		}

		int xfIndex = xlsxCell.getXMLData().getStyle();

		if( xfIndex < 0 || xfIndex >= this.styleSheet.cellXfs.size() )
		{
			return null;
		}

		retVal = styleSheet.cellXfs.get(xfIndex);
		return retVal;
	}

	
	private XlsxXf getCellStyleXf( XlsxCell xlsxCell )
	{
		XlsxXf retVal = null;
		
		if( getCellXf( xlsxCell ) == null )
		{
			return null;
		}

		int xfIndex = getCellXf( xlsxCell ).xfId;
		if(xfIndex >= this.styleSheet.cellStyleXfs.size())
		{
			// the cellXf's xfId may point past the declared cellStyleXfs
			retVal = null;
		}
		else
		{
			retVal = styleSheet.cellStyleXfs.get(xfIndex);
		}
		
		return retVal;
	}
	
	
	/*
	 * return boolean indicating if the cell matches the supplied formatting
	 */
	private boolean matchesFormatting( XlsxCell subject, XlsxConditionalFormatting cFormat)
	{
		boolean containsCell = false;
		XlsxA1Ref sq, eq;
		Point sPoint, ePoint, cPoint;
		
		for( int i = 0; i < cFormat.ranges.size(); i++ )
		{
			ArrayList<XlsxA1Ref> qualifier = (ArrayList<XlsxA1Ref>)cFormat.ranges.get(i);
			if( qualifier.size() == 2 )
			{
				sq = qualifier.get(0);
				eq = qualifier.get(1);	
				
				cPoint = new Point ( subject.getColumnNumber(), subject.getRowNumber());
				sPoint = new Point( sq.col, (sq.row - 1 ) );
				ePoint = new Point( (eq.col + 1 ), (eq.row + 1 ));
				
				if( Range.areRangesContained(new Range( cPoint, subject.getColumnSpanned(), subject.getRowSpanned()), new Range( sPoint, ePoint )) )
				{
					containsCell = true;
					break;
				}
			}
			else
			{
				sq = qualifier.get(0);
				cPoint = new Point ( subject.getColumnNumber(), subject.getRowNumber());
				
				sPoint = new Point( sq.col, (sq.row - 1) );
				ePoint = new Point( sq.col, (sq.row + 1) );

				if( Range.areRangesContained(new Range(cPoint, subject.getColumnSpanned(), subject.getRowSpanned()), new Range(sPoint, ePoint)) )
				{
					containsCell = true;
					break;
				}
			}
		}

		return containsCell;
	}

	
	

	/*
	 * returns the first conditional formatting that matches the cell's position
	 */
	private XlsxConditionalFormatting findConditionalFormatting( XlsxCell subject )
	{
		XlsxConditionalFormatting cFormat = null;
		boolean foundFormat = false;
		
		for( XlsxConditionalFormatting iteration : this.sheetData.conditionalformats )
		{		
			//run matching test for  the subject cell 
			foundFormat = matchesFormatting( subject, iteration );

			//if success return the formatting instance
			if( foundFormat )
			{
				cFormat = iteration;
				break;
			}
		}

		return cFormat;
	}
	
	/*
	 * for each item in the shapelist, check for picture (getter on page)
	 * if a picture create with function above 
	 */
	private void addShapes(ArrayList<ShapeProperties> properties, XlsxPage page)
	{
		Graphics pic;
		for( ShapeProperties iterate : properties )
    	{
    		if( iterate.imageData != null )
    		{
    			//build a picture from the image data
    			pic = getPictureFromShapeProperties(iterate,  page);
    		}
    		else
    		{
    			//build a shape from the anchor properties
    			pic = getShapeFromShapeProperties(iterate, page);
    		}
    		
    		if ( null != pic )
    		{
    			page.graphics.add( pic );
    		}
    	}
	}

	
	/*
	 * accepts an  xlsxVmlDrawing and collects all valid shapes based on the page location
	 */
	private ArrayList<ShapeProperties> collectVmlShapes( XlsxVmlDrawing vmlDrawing, XlsxPage page  )
	{
		ArrayList<ShapeProperties> properties = new ArrayList<ShapeProperties>();
		if (vmlDrawing != null)
		{
			for (ShapeProperties sp : vmlDrawing.drawingList)
			{
				//insure the bounds are valid and have a col spec.
				if( sp.xlsxAnchorInfo != null && (sp.xlsxAnchorInfo.leftColumn != null) )	
				{
					//now we test if this vmlDrawing is on the page
					int col = sp.xlsxAnchorInfo.leftColumn;
					if(  page.containsCell( sp.xlsxAnchorInfo.topRow, col )  && sp != null )
					{
						properties.add( sp );
					}
				}
			}	
		}
		
		return properties;
	}
}
