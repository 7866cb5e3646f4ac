package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.XlsxXmlHeaderFooter;

/*
 * Constructs the header or Footer, defines where they must be relative to the page on which they are drawn.
 * 
 * This assumes that the headers and footers have already been parsed.
 * 
 */
public class XlsxHeaderFooter {
	
	/**
	 * rightBox denotes the textbox that is written on the right hand side of the Header/Footer
	 */
	private XlsxTextBox rightBox;
	
	/**
	 * leftBox denotes the textbox that is written on the left hand side of the Header/Footer
	 */
	private XlsxTextBox leftBox;
	
	/**
	 * centerBox denotes the textbox that is written fit in the center of the Header/Footer
	 */
	private XlsxTextBox centerBox;

	/*This encapsulates the format string and null pointer checks for the box computations. 
	 * 
	 */
	private XlsxRenderHFString renderString; 
	
	/*hfString is the string that contains the raw header or footer that we will parse
	 * 
	 */
	private String hfString;
	

	/**
	 * This is the y position of the header or footer. This depends on type (header or footer) 
	 * This will be calculated in the function calculateY Positions. 
	 */
	protected float yPos;
	
	/**
	 * defines whether this is a header object (1) or a footer object(2)
	 * This puts the string in the right spot, and allows the slot that ensures shows first page background images correctly
	 * be distinguished between headers and footers.
	 */
	private int type;
	
	/*
	 * This stores the page number. The starting page of the sheet is subtracted from it
	 * to get the page number within the sheet when creating the string objects.
	 */
	private int pageNumber;
	
	/**
	 * Passed to the text boxes and to XlsxRenderHFString; kept apart from pageNumber.
	 */
	private int pageIndex;
	
	/**
	 * Set in setup from the page number within the sheet, so selectText can choose between the
	 * odd-page and even-page text whenever differentOddEven is set.
	 */
	private boolean isEvenPage;
	
	/*
	 * parent sheet is the sheet that ya'll are part of
	 */
	protected XlsxWorksheet parentSheet;
	
	/*
	 * parent page is the page that ya'll are part of
	 */
	protected XlsxPage parentPage;
	
	/**
	 * Values for type; anything else leaves yPos at 0 and is treated as a footer by buildShapeId.
	 */
	public static final int DEFINES_HEADER = 1;
	public static final int DEFINES_FOOTER = 2;
	
	/**
	 * Constructor for xlsxHeaderFooter - Defines
	 * We treat header and footer the same, with the appropriate flags being set. 
	 */
	public XlsxHeaderFooter(XlsxPage parentPage,XlsxWorksheet parentSheet, int type, int PageNumber, int pageIndex){
		this.parentPage = parentPage;
		this.parentSheet  = parentSheet;
		this.pageIndex = pageIndex;
		this.type = type;
		this.pageNumber = PageNumber;
		// The boxes start empty so draw works before render has built the real ones.
		createBoxes();
	}
	
	public  void calculateYPosition(){
		if(this.type == DEFINES_HEADER){
			this.yPos = getXlsxPage().headerMargin;
		}
		else if(this.type == DEFINES_FOOTER){
			// The footer line sits at the footer margin, measured up from the page height.
			this.yPos = getXlsxPage().getHeight() - getXlsxPage().footerMargin;
		}
	
	
	}
	
	public int getType(){
		return type;
	}
	
	public String getHfString(){
		return this.hfString;
	}

	public void draw(OfficePageRenderInfo oi){
		this.rightBox.draw(oi);
		this.leftBox.draw(oi);
		this.centerBox.draw(oi);
	}


	/**
	 * Must run before render, since render formats hfString; with a null hf or no matching string,
	 * hfString stays null.
	 */
	public void setup(XlsxXmlHeaderFooter hf) {
		// The sheet's first page counts as 0 and is page 1, an odd page.
		isEvenPage = (pageNumber - parentSheet.startingPage) % 2 != 0;
		selectText(hf);
	}
	
	public void render(XlsxPage page){	
		// The page number is made relative to the sheet by subtracting the sheet's starting page,
		// so the sheet's first page counts as 0.
		renderString = new XlsxRenderHFString(hfString, pageIndex, pageNumber - parentSheet.startingPage, parentSheet.pageCount);
		// yPos must be computed before the boxes, since each box is placed at it.
		calculateYPosition();  
		createRightBox();
		createCenterBox();
		createLeftBox();	
		drawBackgroundGraphics(page);
	}

	/**
	 * A very tall fixed box height, so the text is limited only by the box width.
	 */
	public static float TEXTBOX_HEIGHT = 100000f;
	private void createCenterBox() {
		// The printable width is split into three equal columns. For example, width 900 with
		// margins 50 and 50 gives 800/3 ≈ 266.7 per box. The center box starts one column width
		// after the left margin.
		float maxBoxWidth = (getXlsxPage().getWidth()-getXlsxPage().margin.getRight() - getXlsxPage().margin.getLeft())/3;
		Point location = new Point(getXlsxPage().margin.getLeft() + maxBoxWidth,yPos);
		XlsxTextBox b = new XlsxTextBox(pageIndex, maxBoxWidth,TEXTBOX_HEIGHT,  renderString.centerStrings, renderString.centerColors, renderString.centerFonts, "center");
		b.move(location);
		centerBox = b;
	}

	private void createRightBox() {
		float maxBoxWidth = (getXlsxPage().getWidth() -getXlsxPage().margin.getRight() -getXlsxPage().margin.getLeft())/3;
		// The right box ends at the right margin.
		float x = getXlsxPage().getWidth() -getXlsxPage().margin.getRight() - maxBoxWidth;
		Point location = new Point(x,yPos);
		XlsxTextBox b = new XlsxTextBox(pageIndex,maxBoxWidth,TEXTBOX_HEIGHT, renderString.rightStrings, renderString.rightColors,renderString.rightFonts, "right" );
		b.move(location);
		rightBox = b;
	}

	private void createLeftBox() {
		float maxBoxWidth = (getXlsxPage().getWidth() -getXlsxPage().margin.getRight() -getXlsxPage().margin.getLeft())/3;
		float x =getXlsxPage().margin.getLeft();
		Point location = new Point(x,yPos);
		XlsxTextBox b = new XlsxTextBox(pageIndex,maxBoxWidth,TEXTBOX_HEIGHT ,renderString.leftStrings,renderString.leftColors,renderString.leftFonts, "left" );
		b.move(location);
		leftBox=b;
	}
	/*Returns the page this header or footer belongs to.
	 * 
	 */
	protected XlsxPage getXlsxPage(){
		return this.parentPage;
	}
	

	private void drawBackgroundGraphics(XlsxPage page) {
		if(renderString.hasCenterPicture==true){
			placeGraphic("center",page);
		}
		if(renderString.hasRightPicture==true){
			placeGraphic("right",page);
		}
		if(renderString.hasLeftPicture==true){
			placeGraphic("left",page);
		}
	}
	
	private void placeGraphic(String alignment, XlsxPage page){
		Graphics gr = findGraphic(alignment, page);	
		if(gr==null){
			return;
		}
		// findGraphic has already moved the graphic to this position; it is set again here before
		// adding it to the page background.
		gr.setPosition(computeGraphicPosition(gr, alignment));
		getXlsxPage().backgroundGraphics.add(gr);
	}
	
	private Graphics findGraphic(String alignment, XlsxPage page){
		String id = buildShapeId(alignment);
		// Only the first shape with a matching id is used, even if getPictureFromShapeProperties
		// gives null for it.
		for(ShapeProperties sp : parentSheet.vmlDrawing.drawingList){
			if (sp.id.equals(id)){
				Graphics gr = parentSheet.getPictureFromShapeProperties(sp, page);
				if(gr!=null){
					gr.move(computeGraphicPosition(gr, alignment));
					return gr;
				}
				return null;
			}
		}
		return null;
	}
	
	/*Defines where the picture will start from. 
	 */
	private Point computeGraphicPosition(Graphics gr, String alignment){
	float width = gr.getWidth();
	float height = gr.getHeight();
	float x = 0;
	float y = 0;

	if(alignment.equals("center")){
		// The center picture is centered on the full page width, ignoring margins.
		x = (getXlsxPage().getWidth() / 2) - width/2;
	}else if (alignment.equals("right")){
		x = getXlsxPage().getWidth() -  getXlsxPage().margin.getRight() - width;
		
	}else if(alignment.equals("left")){
		// The left picture starts at the page edge, not at the left margin.
		x=0;
	}
	
	if(type==DEFINES_HEADER){
		y=0;
	}else if (type==DEFINES_FOOTER){
		// The footer picture's bottom edge rests on the footer line.
		y=getXlsxPage().getHeight() -  getXlsxPage().footerMargin - height;
	} 
			
	return new Point (x,y);	
	}
		

	private void selectText(XlsxXmlHeaderFooter hf) {
		if(hf!=null&&type == DEFINES_FOOTER){
			//-----------------------------Decide which string this is
			if(hf.differentFirst == true && pageNumber - parentSheet.startingPage == 0){
				if(hf.firstFooter!=null){
					hfString = hf.firstFooter;
				} else if(hf.oddFooter!=null){
					hfString = hf.oddFooter;
				} else if(hf.evenFooter!=null){
					hfString = hf.evenFooter;
				}
			} else if (hf.differentOddEven == true && isEvenPage==true){
				if(hf.evenFooter!=null){
					hfString = hf.evenFooter;
				} else if(hf.oddFooter!=null){
					hfString = hf.oddFooter;
				}
			}else if (hf.differentOddEven == true && isEvenPage==false){
				if(hf.oddFooter!=null){
					hfString = hf.oddFooter;
				} else if(hf.evenFooter!=null){
					hfString = hf.evenFooter;
				}
			}else{ 
				if(hf.oddFooter!=null){
					hfString = hf.oddFooter;
				} else if(hf.evenFooter!=null){
					hfString = hf.evenFooter;
				}
			}
		}
		
		if(hf!=null&&type == DEFINES_HEADER){
			//-----------------------------Decide which string this is
			if(hf.differentFirst == true && pageNumber - parentSheet.startingPage == 0){
				if(hf.firstHeader!=null){
					hfString = hf.firstHeader;
				} else if(hf.oddHeader!=null){
					hfString = hf.oddHeader;
				} else if(hf.evenHeader!=null){
					hfString = hf.evenHeader;
				}
			} else if (hf.differentOddEven == true && isEvenPage==true){
				if(hf.evenHeader!=null){
					hfString = hf.evenHeader;
				} else if(hf.oddHeader!=null){
					hfString = hf.oddHeader;
				}
			}else if (hf.differentOddEven == true && isEvenPage==false){
				if(hf.oddHeader!=null){
					hfString = hf.oddHeader;
				} else if(hf.evenHeader!=null){
					hfString = hf.evenHeader;
				}
			}else{ 
				if(hf.oddHeader!=null){
					hfString = hf.oddHeader;
				} else if(hf.evenHeader!=null){
					hfString = hf.evenHeader;
				}
			}
		}
	}
	
	/*Create Shape ID
	 *We create the shape ID that we match with the header/footer.
	 *This allows us to associate the background picture with the header or footer as well as the values center,
	 *right and left. ShapeID is the alignment letter followed by H for a header or F for a footer. 
	 *Based on how excel does things. 
	 */
	private String buildShapeId(String alignment){
		// An unknown alignment leaves only "H" or "F", which cannot match a one-letter-plus-type
		// id such as "CH".
		String id = "";
		String partTwo = "";
		if(alignment.equals("center")){
			id= id + "C";
		} else if (alignment.equals("right")){
			id= id + "R";		
		} else if(alignment.equals("left")){
			id= id + "L";
		}
		if(type == DEFINES_HEADER){
			partTwo = "H";
		}
		else {
			partTwo = "F";
		}
		return id + partTwo;
	}
	
	private void createBoxes(){
		rightBox = new XlsxTextBox();
		leftBox = new XlsxTextBox();
		centerBox = new XlsxTextBox();
	}
}
