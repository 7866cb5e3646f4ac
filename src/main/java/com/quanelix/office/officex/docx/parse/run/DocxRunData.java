package com.quanelix.office.officex.docx.parse.run;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.docx.parse.paragraph.DocxShadingData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Run Properties Container
 */
public class DocxRunData implements Cloneable {

	public String rStyle;
	public String fontAscii;         
	public String fontAsciiTheme;
	public String fontCs;
	public String fontCsTheme;
	public String fontEastAsia;
	public String fontEastAsiaTheme;
	public String fontHAnsi;         
	public String fontHAnsiTheme;
	public String fontHint;
	Boolean noProof;
	Boolean snapToGrid;
	Boolean specialVanish;
	public DocxShadingData shd;
	private Color color;
	String themeColor;
	Byte themeShade;
	Byte themeTint;
	Color underlineColor;
	Boolean underlineColorAuto;
	String underlineThemeColor;
	Byte underlineThemeShade;
	Byte underlineThemeTint;
	private String underlineStyle;
	Boolean shadow;
	Boolean carriageReturn;
	DocxBorderData border;
	String emphasis;
	String lang;
	public String langEastAsia;
	String bidiLang;
	Float characterScale;
	Boolean complexScript;
	Float fontSize;
	Boolean colorAuto;
	Float fontSizeCs;
	/**
	 * Null until a w:rtl element sets it, so overlapProperties keeps this run's value when the
	 * style does not specify the direction.
	 */
	public Boolean rtl;
	private Boolean bold;
	private Boolean boldCs;
	public Boolean caps;
	Boolean emboss;
	private Boolean italic;
	private Boolean iCs;
	Boolean imprint;
	Boolean strike;
	Boolean vanish;
	public Boolean smallCaps;

	public String highlight;
	String effect;
	Boolean doubleStrike;
	Integer kern;
	Integer position;
	String direction;
	Integer fitTextId;
	Boolean outline;

	Integer eastAsianId;
	Boolean vertical;
	Boolean vertCompress;
	String combineBrackets;
	Boolean combine;
	Float fitTextWidth;
	String spareString;
	public String vertAlign;
	
	
	public Float spacing;
	
	/**Constructs object with default values*/
    public DocxRunData() {
        /*The b element specifies that all of the text runs content as part of 
         * this property shall be formatted using a bold font. Bold text is text 
         * that is easier to identify from the surrounding characters due to 
         * the darker coloring or shading they contain. An example of bold text 
         * is the word bold present in this sentence.
         */
        bold = false;
        boldCs = false;
        /*The i element specifies that all of the text runs content as part of 
         * this property shall be formatted using an italic font.
         */
        italic = false;
        iCs = false;
        /*The caps element specifies that all of the lowercase characters in the 
         * contents of the text run with which it is associated shall be 
         * displayed as their uppercase equivalent characters.
         */
        caps = false;

        /*The emboss element specifies that all level of text be displayed as a 
         * solid colored text box with each character slightly embossed from 
         * it. This makes the individual characters appear as cut out of the 
         * colored background shape.
         */
        emboss = false;

        /*The imprint element specifies that all level of text be displayed as 
         * an imprinted or pressed into page text effect denoted by a 3D colored 
         * outline of each letter present in each run.
         */
        imprint = false;

        /*The outline element specifies that a special 3D effect shall be applied
         *  to all the characters of the text run with which it is associated to 
         *  make each character have the shadow only displayed around the outside 
         *  edges of the text run characters.
         */
        outline = false;

        /*The shadow element specifies that a shaded drop shadow of the 
         * contents of each of the text run characters be used in the 
         * positioning and display of each occurrence of the text run 
         * where this property is specified.
         */
        shadow = false;

        /*The smallCaps element specifies that all of the lowercase characters in
         *  the contents of the text run with which it is associated shall be 
         *  displayed as their uppercase equivalent characters, except reduced to
         *  be approximately two points smaller than the actual point size being 
         *  displayed.
         */
        setSmallCaps(false);

        
        strike = false;
	}
    
    /**
     * Unlike the no-argument constructor, this one does not call this(), so bold, italic, caps,
     * strike and the other toggles stay null unless their element appears. Null means "not
     * specified", which applyProps treats differently from false.
     */
    public DocxRunData(Node runPropertiesNode, int dpi) {
    	/*This element specifies the set of run properties which shall be applied 
    	 * to the contents of this run in addition to those resolved properties 
    	 * defined by the styles specified by a parent part of this document such 
    	 * as the paragraph.
    	 * These paragraph run properties form the set which all run properties 
    	 * inherit from whenever an attribute is omitted from a Run Properties 
    	 * (CT_rPr) structure. This run properties structure defines the fallback 
    	 * values for all attributes which are not specified directly as part of 
    	 * the run properties structure for this run.
    	 * If an attribute is omitted 
    	 * from this element, then its value is determined by the stylistic 
    	 * hierarchy for this run, even if the containing structure with which it 
    	 * is associated has no such attribute to associate it with a particular 
    	 * style. Runs with no associated style shall use these values as their 
    	 * current properties
    	 */
        
        if (runPropertiesNode!=null) {
        	// Child nodes include whitespace text nodes. Those have no attributes (nnm is null, so
        	// nnmSize is 0) and match none of the names below, so they are skipped.
        	NodeList nl=runPropertiesNode.getChildNodes();
    	   	int nlSize=nl.getLength();
    	   	for (int i=0; i<nlSize; i++){
    	   		Node cNode = nl.item(i);
    	   		String nodeName = cNode.getNodeName();	
    	   		NamedNodeMap nnm=cNode.getAttributes();
    	   		int nnmSize=0;
	    		if (nnm!=null) nnmSize=nnm.getLength();
	    		
    	   		if (nodeName.equals("w:b")) {
    	   			/*The b element specifies that all of the text runs content as part of 
    	   			 * this property shall be formatted using a bold font. Bold text is text 
    	   			 * that is easier to identify from the surrounding characters due to 
    	   			 * the darker coloring or shading they contain. An example of bold text 
    	   			 * is the word bold present in this sentence.
    	   			 */
    	   			if (nnmSize==0) {
    	   				setBold(true);
    	   			}
    	   			else {
    	   				setBold(OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue()));
    	   			}
    	   		} else if (nodeName.equals("w:bCs")) {
    	   		    /**This element specifies that for all complex script characters, the contents of the text run 
    	   		     *  with which it is associated shall be formatted using a bold font. 
    	   		     *  If this element is specified without a val attribute, 
    	   		     *  then a value of true is implied.
    	   		     */
	   		     // ----If this element is specified without a val attribute, then a value of true is implied
	   		     if(nnmSize==0) {
	   		     setbCs(true);
	   		     } else {
	   		     setbCs(OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue()));
	   			 }
    	   		} else if (nodeName.equals("w:bdr")) {
    	   			// The border parser receives the same dpi, so its measurements are in the same
    	   			// pixel scale as the rest of this run.
    	   			border=new DocxBorderData(cNode, dpi);
    	   		} else if (nodeName.equals("w:caps")) {
    	   			/*The caps element specifies that all of the lowercase characters in the 
    	   			 * contents of the text run with which it is associated shall be 
    	   			 * displayed as their uppercase equivalent characters.
    	   			 */
    	   			// ----If this element is specified without a val attribute, then a value of true is implied
	   		     	caps=OfficeHelper.parseBool(cNode);
    	   		} else if (nodeName.equals("w:color")) {
    	   			// Attributes are read in document order. If w:val is "auto", colorAuto is true
    	   			// and color keeps its previous value (null on a fresh parse).
    	   			for (int j=0; j<nnmSize; j++){
    	   				Node aNode = nnm.item(j);
    	   				String attName = aNode.getNodeName();
    	   				if (attName.equals("w:themeColor")) {
    	   				    //todo -- map this to the theme value
    	   					themeColor=aNode.getNodeValue();// this comes as a string name-not as a hex number.
    	   				} else if (attName.equals("w:themeShade")) {
    	   					// Shade is a two-digit hex value cast to a signed byte. For example
    	   					// "BF" is parsed as 191 and stored as -65, so readers must mask with
    	   					// 0xFF to get 0..255 back.
    	   					themeShade= (byte) Integer.parseInt(aNode.getNodeValue(),16);
    	   				} else if (attName.equals("w:themeTint")) {
    	   					themeTint= (byte) Integer.parseInt(aNode.getNodeValue(),16);
    	   				} else if (attName.equals("w:val")) {
    	   					if (aNode.getNodeValue().equals("auto")){
    	   						colorAuto=true;
    	   					}
    	   					else{
    	   						colorAuto=false;
    	   						// A non-auto value must have at least six characters, as in
    	   						// RRGGBB. For example "FF8000" is split into "FF", "80", "00". Any
    	   						// characters after the sixth are ignored.
    	   						setColor(new Color(aNode.getNodeValue().substring(0,2),aNode.getNodeValue().substring(2,4),aNode.getNodeValue().substring(4,6)));
    	   					}
    	   				}	   								
    	   			}
    	   		} else if (nodeName.equals("w:cr")) {
    	   			// Presence alone sets carriageReturn. There is no val attribute to read.
    	   			carriageReturn=true;
    	   		} else if (nodeName.equals("w:cs")) {
    	   			/**This element specifies whether this runs contents shall have complex script properties 
    	   			 * applied to it or shall use the same formatting properties as other Latin text.
    	   			 * If this element is omitted, then the val of the cs element is inferred from the 
    	   			 * contents of the text (e.g., w:cs is on for Bengali text only). If this element is 
    	   			 * present without a val attribute, then a value of true is implied.
    	   			 */
	   		     // ----If this element is specified without a val attribute, then a value of true is implied
	   		     if(nnmSize==0) {
	   		     	// An attribute-free w:cs means true. If attributes exist but w:val is absent,
	   		     	// complexScript stays as it was (null), and isCs then reports false.
	   		     	setCs(true);
	   		     } else if(cNode!=null&&cNode.hasAttributes()&&cNode.getAttributes().getNamedItem("w:val")!=null&&cNode.getAttributes().getNamedItem("w:val").getNodeValue()!=null) {
	   		     	setCs(OfficeHelper.stringToBool(cNode.getAttributes().getNamedItem("w:val").getNodeValue()));
	   			 }
    	   		} else if (nodeName.equals("w:dir")) {
    	   			direction = nnm.getNamedItem("w:val").getNodeValue();
    	   		} else if (nodeName.equals("w:dstrike")) {
    	   			/*The dstrike element specifies that all of the text runs content as part of 
    	   			 * this property shall be formatted with a double strikethrough line 
    	   			 * removing all characters from the display. This removal from the 
    	   			 * display is performed post any language specific formatting 
    	   			 * performed with the w:strike element.
    	   			 */
    	   			// ---- If this element is specified without a val attribute, then a value of true is implied.
	   		     	if(nnmSize==0) {
	   		     		doubleStrike=true;
	   		     	} else {
	   		     		doubleStrike=OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue());
	   			 	}
    	   		} else if (nodeName.equals("w:eastAsianLayout")) {
    	   			//This data has no getters and setters and is not exposed to the actual API.
    	   			if (nnmSize==0) continue;
	   				else{
	   					for (int j=0; j<nnmSize; j++){
    	   					Node aNode = nnm.item(j);
    	   					String attName = aNode.getNodeName();
    	   					/*The combine attribute specifies whether or not a string of characters 
    	   					 * in complex script text shall be displayed rotated at 90 degrees. The 
    	   					 * rotated characters are combined in one line in one character space in order
    	   					 *  to improve the readability of horizontal or vertical text on a vertical line.
    	   					 */
    	   					if (attName.equals("w:combine")) {
    	   						combine=OfficeHelper.stringToBool(aNode.getNodeValue());
    	   					} else if (attName.equals("w:combineBrackets")) {
    	   						combineBrackets=aNode.getNodeValue();
    	   					} else if (attName.equals("w:id")) {
    	   						// The id is parsed as a decimal integer. A non-numeric value
    	   						// throws NumberFormatException out of the constructor.
    	   						eastAsianId=Integer.parseInt(aNode.getNodeValue());
    	   					} else if (attName.equals("w:vert")) {
    	   						vertical=OfficeHelper.stringToBool(aNode.getNodeValue());
    	   					} else if (attName.equals("w:vertCompress")) {
    	   						vertCompress=OfficeHelper.stringToBool(aNode.getNodeValue());
    	   					}
    	   				}
    	   			}                    
    	   		} else if (nodeName.equals("w:effect")) {
					effect = nnm.getNamedItem("w:val").getNodeValue();
    	   		} else if (nodeName.equals("w:em")) {
	   				/*The em element specifies the emphasis mark which shall be displayed as an extra 
	   	    	     * mark with each character associated with each run. This emphasis mark is only 
	   	    	     * used in East Asian languages and shall be generally placed under each 
	   	    	     * character with some languages placing it above the characters.
	   	    	     */
    	   			emphasis = nnm.getNamedItem("w:val").getNodeValue(); 
    	   		} else if (nodeName.equals("w:emboss")) {
    	   			/*The emboss element specifies that all level of text be displayed as a solid colored 
    	   			 * text box with each character slightly embossed from it. This makes the individual 
    	   			 * characters appear as cut out of the colored background shape.
    	   			 */
    	   			emboss=OfficeHelper.parseBool(cNode);
				} else if (nodeName.equals("w:fitText")) {
						/*the fitText element specifies properties that shall be used to take the 
						 * contents of the current run and scale them so they take up a specific 
						 * width when displayed in the document
						 */
					for (int j=0; j<nnmSize; j++){
						Node aNode = nnm.item(j);
						String attName = aNode.getNodeName();
						/*The id child element specifies the ID that shall be shared by all other 
						 * runs which are a part of this same set of runs which should be scaled to fit
						 * within the same space when displayed in the document
						 */
						if (attName.equals("w:id")) {
							// Runs that share this id are meant to be fitted together into one
							// width. The id is decimal, not hex.
							fitTextId = Integer.parseInt(aNode.getNodeValue());
							/*The val child element specifies the specific fixed width which shall be used
							 * to display all runs which have this run as part of their set. The set of all
							 * runs which are to fit this width are determined by looking for runs which
							 * have the same id value specified.
							 */
						} else if (attName.equals("w:val")) {
							// The width is given in twips (1/20 pt) and converted to pixels at the
							// given dpi.
							fitTextWidth = OfficeHelper.twipsToPixF(aNode.getNodeValue(), dpi);
						}
					}

    	   		} else if (nodeName.equals("w:highlight")) {
    	   			highlight = nnm.getNamedItem("w:val").getNodeValue();	
    	   		} else if (nodeName.equals("w:i")) {
    	   			/*The i element specifies that all of the text runs content as part of 
    	   			 * this property shall be formatted using an italic font.
    	   			 */
    	   			 // ----If this element is specified without a val attribute, then a value of true is implied
	   		     	if(nnmSize==0) {
	   		     	setItalic(true);
	   		     	} else {
	   		     	setItalic(OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue()));
	   			 	}
    	   		} else if (nodeName.equals("w:iCs")) {
    	   			/*This element specifies that for all complex script characters, the contents of the text run with 
    	   			 * which it is associated shall be formatted using an italic font. If this element is specified 
    	   			 * without a val attribute, then a value of true is implied
    	   			 */
	   		     	setiCs(OfficeHelper.parseBool(cNode));
	   		} else if (nodeName.equals("w:imprint")) {
	    	   			/*The imprint element specifies that all level of text be displayed as an 
	    	   			 * imprinted or pressed into page text effect denoted by a 3D colored 
	    	   			 * outline of each letter present in each run
	    	   			 */
	   		     	imprint=OfficeHelper.parseBool(cNode);
    				
	   		} else if (nodeName.equals("w:kern")) {
    	   			/*This element specifies the minimal font size at which character spacing adjustments shall 
    	   			 * be applied between two consecutive characters in the contents of the text run associated
    	   			 *  with this run property. This value is specified in half-point measurements. [Example: 
    	   			 *  If the kern element is specified with a value of 28, and a given text run (X1) is
    	   			 *  associated with this property in a document where the font size of this text run is
    	   			 *   specified as 16 (8 pts), and a text run (X2) proceeds the first in the contents of
    	   			 *    the document which has a font size also specified as 16 (8 pts). In that case the 
    	   			 *    implementation would reduce the spacing between these characters by some extra 
    	   			 *    amount to make the text look better.
    	   			 *  
    	   			 */
	   		     	kern=OfficeHelper.hpsToPix(nnm.getNamedItem("w:val").getNodeValue(), dpi);		   		     	
	   		} else if (nodeName.equals("w:lang")) {
    	   			/*This element specifies the language which shall be used for non-East Asian and 
    	   			 * non-Complex script runs of text. Russian Hebrew and Arabic if present shall be 
    	   			 * displayed using the default Russian Hebrew and Arabic settings respectively
    	   			 */
    	   			/* If these attributes are omitted, then their values are determined by the 
    	   			 * contents of the text within this run. Where the language information present 
    	   			 * in these settings does not contradict with the display language information 
    	   			 * for this same run, then the values specified by these attributes shall be 
    	   			 * used for display purposes. in the case that the language tag specified is 
    	   			 * not supported by the generating or consuming applications, the default 
    	   			 * language should be used instead
    	   			 */
    	   			for (int j=0; j<nnmSize; j++){
    	   					Node aNode = nnm.item(j);
    	   					String attName = aNode.getNodeName();
    	   					if (attName.equals("w:bidi")) {
    	   						bidiLang=aNode.getNodeValue();	   						
    	   					} else if (attName.equals("w:eastAsia")) {
    	   						langEastAsia=aNode.getNodeValue();
    	   					} else if (attName.equals("w:val")) {
    	   						lang=aNode.getNodeValue();
    	   					}
    	   			}
    	   		} else if (nodeName.equals("w:noProof")) {
    	   			/*The noProof element specifies that the contents of the run with which this element is
    	   			 *  associated shall be omitted from any spelling and grammar checks which are 
    	   			 *  displayed in the generating application
    	   			 */
    	   			// ----If this element is specified without a val attribute, then a value of true is implied
	   		     	if(nnmSize==0) {
	   		     		noProof=true;
	   		     	} else{
	   		     		noProof=OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue());
	   			 	}
    	   		} else if (nodeName.equals("w:outline")) {
    	   			/*The outline element specifies that a special 3D effect shall be applied to all the 
    	   			 * characters of the text run with which it is associated to make each character 
    	   			 * have the shadow only displayed around the outside edges of the text run 
    	   			 * characters.
    	   			 */
    	   			// ----If this element is specified without a val attribute, then a value of true is implied
	   		     	outline=OfficeHelper.parseBool(cNode);
    	   		} else if (nodeName.equals("w:position")) {
    	   			/*The position element specifies an amount by which text shall be raised or lowered for 
    	   			 * this run in relation to the default baseline of the surrounding non-positioned text
    	   			 */
    	   			
	   		     	position=OfficeHelper.hpsToPix(nnm.getNamedItem("w:val").getNodeValue(), dpi);
    	   		} else if (nodeName.equals("w:rFonts")) {
    	   			// Each script slot (ascii, hAnsi, eastAsia, cs) and its theme variant is kept
    	   			// separately. An attribute that is absent leaves its field null for style
    	   			// merging.
    	   			for (int j=0; j<nnmSize; j++){
    	   					Node aNode = nnm.item(j);
    	   					String attName = aNode.getNodeName();
    	   					/* ASCII range is 0 to 127 (0-7F) and there are 128 of them. Of these 128,
    	   					 *  95 are "printable" values from 32-127 (0x20-0x7f). These "printable"
    	   					 *  chars include upper and lower case alphabetical letters, numbers, 
    	   					 *  punctuation marks, space and a few special symbols.
    	   					 */
    	   					if (attName.equals("w:ascii")) {
    	   						fontAscii=aNode.getNodeValue();
    	   					} else if (attName.equals("w:asciiTheme")) {
    	   						fontAsciiTheme=aNode.getNodeValue();
    	   					} else if (attName.equals("w:cs")) {
    	   						fontCs=aNode.getNodeValue();
    	   					} else if (attName.equals("w:cstheme")) {
    	   						fontCsTheme=aNode.getNodeValue();
    	   					} else if (attName.equals("w:eastAsia")) {
    	   						fontEastAsia=aNode.getNodeValue();
    	   					} else if (attName.equals("w:eastAsiaTheme")) {
    	   						fontEastAsiaTheme=aNode.getNodeValue();   	   						
    	   					} else if (attName.equals("w:hAnsi")) {
    	   						fontHAnsi=aNode.getNodeValue();   				   						
    	   					} else if (attName.equals("w:hAnsiTheme")) {
    	   						fontHAnsiTheme=aNode.getNodeValue();
    	   					} else if (attName.equals("w:hint")) {
    	   						fontHint=aNode.getNodeValue();     	   						
    	   					} 	   					    	   					
    	   			}
    	   			
    	   		} else if (nodeName.equals("w:rStyle")) {
					// TODO determine the names of the styles
    	   			rStyle = nnm.getNamedItem("w:val").getNodeValue();
    	   		} else if (nodeName.equals("w:rtl")) {
    	   		     // ----If this element is specified without a val attribute, a value of true is implied
    	   		     if (nnmSize==0) {
    	   		    	 rtl=true;
    	   		     } else {
    	   		     	rtl=OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue());
    	   			 }
    	   		} else if (nodeName.equals("w:shadow")) {
                    /*The shadow element specifies that a shaded drop shadow of the 
                     * contents of each of the text run characters be used in the 
                     * positioning and display of each occurrence of the text run 
                     * where this property is specified.
                     */
                     // ----If this element is specified without a val attribute, then a value of true is implied
                     shadow=OfficeHelper.parseBool(cNode);
                } else if (nodeName.equals("w:shd")) {
                	// The shading parser receives the same dpi as this run.
                	shd = new DocxShadingData(cNode, dpi);	
    	   		} else if (nodeName.equals("w:smallCaps")) {
                    /*The smallCaps element specifies that all of the lowercase characters in
                     *  the contents of the text run with which it is associated shall be 
                     *  displayed as their uppercase equivalent characters, except reduced to
                     *  be approximately two points smaller than the actual point size being 
                     *  displayed.
                     */ //---- If this element is specified without a val attribute, then a value of true is implied
                     if(nnmSize==0) {
                    	 setSmallCaps(true);
                     } else {
                    	 setSmallCaps(OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue()));
                     }
                } else if (nodeName.equals("w:snapToGrid")) {
                    /*The snapToGrid element specifies that the contents of this run shall
                     *  snap to the grid if the parent paragraph has text inter line 
                     *  spacing sized on a document grid. The document grid shall
                     *  be defined via the docGrid element.
                     */
                    // ----If this element is specified without a val attribute, then a value of true is implied
                    if(nnmSize==0) {
                    	snapToGrid=true;
                    } else {
                    	snapToGrid=OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue());
                    }
                } else if (nodeName.equals("w:spacing")) {
                	/*This element specifies an amount by which subsequent characters as part of this run 
                	 * shall be expanded or compressed in the document. This allows the user to spread
                	 *  out or compact the characters in a run inside of a given paragraph to aid in space taken
                	 */
                	spacing = OfficeHelper.twipsToPixF(nnm.getNamedItem("w:val").getNodeValue(), dpi);
                } else if (nodeName.equals("w:specVanish")) {
                    /*The specVanish element specifies that this runs contents and 
                     * paragraph mark shall remain hidden when the user toggles the 
                     * appropriate display option for showing formatting mark characters 
                     * within WordprocessingML documents. That is, if this element is 
                     * present, then this runs contents shall not be displayed when this 
                     * run is being used to display the paragraph mark (e.g., the last run 
                     * within a paragraph). Only enabling to automatically display hidden text 
                     * shall cause these characters to be displayed.
                     */
                    // ----If this element is specified without a val attribute then a value of true is implied.
                       	 if(nnmSize==0) {
                    		 specialVanish = true;
                    	 } else{
                    		 specialVanish = OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue()); 
                    	 }
                } else if (nodeName.equals("w:strike")) {
                    /*The strike element specifies that all of the run text shall
                     *  be formatted using a strikethrough font. A strikethrough 
                     *  font is one which has a line drawn horizontally on a 
                     *  line at the approximate middle of the text so that each 
                     *  character is bisected by such a line.
                     */
                    //---- If this element is specified without a val attribute, then a value of true is implied.
                    if(nnmSize==0) {
                    	strike = true;
                    } else{
                    	strike = OfficeHelper.stringToBool(nnm.getNamedItem("w:val").getNodeValue());   
                    }          
                } else if (nodeName.equals("w:sz")) {
                    /*This element specifies that all non-complex
                     *  script text in the parent run shall be displayed at
                     *  the specified font size (in half point values)
                     */
                	setSz(OfficeHelper.hpsToPts(nnm.getNamedItem("w:val").getNodeValue(),0));
                } else if (nodeName.equals("w:szCs")) {
                    /*This element specifies the font size which shall be used to
                     *  display all runs with the tag of this run property in the
                     *  case that they are complex script runs (contain complex
                     *  script characters). This font size specification shall
                     *  be used by runs with this association regardless of
                     *  the complex script typography requirements.
                     */
                    setSzCs(OfficeHelper.hpsToPts(nnm.getNamedItem("w:val").getNodeValue(),0));
                } else if (nodeName.equals("w:u")) {
                    /*This element specifies that all of the text runs content
                     *  as part of this property shall be formatted using an underlined font. 
                     */
                    for (int j=0; j<nnmSize; j++){
	   					// The underline colour follows the same rules as w:color: "auto" sets only
	   					// the flag, and other values must be RRGGBB hex.
	   					Node aNode = nnm.item(j);
	   					String attName = aNode.getNodeName();
	   					/*Specifies the color which shall be used to render
	   					 *  any underline applied to this text run. 
	   					 */
	   					if (attName.equals("w:color")) {
	   						if (aNode.getNodeValue().equals("auto")){
	   							underlineColorAuto=true;
	   						} else{
	   							underlineColorAuto=false;
	   							underlineColor=new Color(aNode.getNodeValue().substring(0,2),aNode.getNodeValue().substring(2,4),aNode.getNodeValue().substring(4,6));
	   						}
	   					} else if (attName.equals("w:themeColor")) {
	   						underlineThemeColor=aNode.getNodeValue();
	   					} else if (attName.equals("w:themeShade")) {
	   						// These use the same two-digit hex to signed-byte conversion as the
	   						// text theme shade and tint.
	   						underlineThemeShade= (byte) Integer.parseInt(aNode.getNodeValue(), 16);
	   					} else if (attName.equals("w:themeTint")) {
	   						underlineThemeTint= (byte) Integer.parseInt(aNode.getNodeValue(), 16);
	   					} else if (attName.equals("w:val")) {
	   						// The underline style name (for example "single") is stored as given.
	   						// No underline element leaves it null.
	   						setUnderlineStyle(aNode.getNodeValue());
	   					}
	   				}
                } else if (nodeName.equals("w:vanish")) {
                    /*The vanish element specifies that specific content contained within
                     *  this run shall be treated as vanish text as defined above by the
                     *  toggle property.
                     *  Text contained within the run that has this property specified shall
                     *  be hidden from display in the current view. Because this property
                     *  specifies that specific runs content shall be hidden, only those 
                     *  characters within the specified run shall be vanished, and any other runs 
                     *  within the document that shall not be affected by this property (shall continue to 
                     *  be displayed).
                     *  [Example: Consider a short document that contains the following document contents
                     * within a single run
                     * 
                     * The quick brown fox jumps over the lazy dog
                     * 
                     * If all characters within that run have the vanish property applied to them, then all 
                     * characters withi that particular run shall not be displayed within the current view,
                     * leaving the text aS
                     *The brown jumps over the lazy dog
                     *If the display of formatting characters is enabled on the implementation consuming 
                     *this Office Open XML WordprocessingML document and this text is displayed, the word quick
                     *shall have a dotted line below it indicating that the contents of this run have been hidden 
                     *from the main document text. end example]
                     */
                    //---- If this element is specified without a val attribute, then a value of true is implied.
                    vanish=OfficeHelper.parseBool(cNode);
                } else if (nodeName.equals("w:vertAlign")) {
                		vertAlign = nnm.getNamedItem("w:val").getNodeValue();
                } else if (nodeName.equals("w:w")) {
                	/*This element specifies that the characters in the contents of this run shall consume 
                	 * a certain percent of their default width (i.e. shrink or expand them). For example,
                	 *  setting this value to fifty percent would make each character half as wide. This
                	 *   makes it possible to display all of the characters in a string in the space available
                	 */
                	
                	
                	String charScale = nnm.getNamedItem("w:val").getNodeValue();
                	
                	// A trailing percent sign is dropped. For example "90%" and "90" both become 0.9.
                	if (charScale.endsWith("%"))
                		charScale = charScale.substring(0, charScale.length()-1);

                	// A value such as "%" leaves an empty string. In that case characterScale
                	// stays null and is inherited.
                	if (!charScale.isEmpty())
                		characterScale = Float.parseFloat(charScale) / 100;
                	
   		     	}
    	   	}
    	   	
    	}
    }
    
    /**
     * Cloning goes through copy() rather than Object.clone, so the result is always built by the
     * no-argument constructor.
     */
    @Override
	public Object clone(){
		return copy();		
	}
	
	/*
	 * copy
	 */
	public DocxRunData copy(){
		// The new object starts with the no-argument defaults (toggles false). Every toggle is
		// then overwritten from this object, including with null.
		DocxRunData newClone = new DocxRunData();
		newClone.setbCs(boldCs); 
		// border, shd, color and underlineColor are copied as references. The copy and the
		// original share those objects, so changing one through the other is visible in both.
		newClone.border=border;
		newClone.setBold(bold); 
		newClone.themeColor=themeColor;
		newClone.themeShade=themeShade;
		newClone.themeTint=themeTint;
		newClone.setColor(color); 
		newClone.caps=caps;
		newClone.carriageReturn=carriageReturn;
		newClone.direction=direction;
		newClone.doubleStrike=doubleStrike;
		newClone.combine=combine;
		newClone.combineBrackets=combineBrackets;
		newClone.eastAsianId=eastAsianId;
		newClone.vertical=vertical;
		newClone.vertCompress=vertCompress;
		newClone.effect=effect;
		newClone.emphasis=emphasis;
		newClone.emboss=emboss; 
		newClone.fitTextId=fitTextId;
		newClone.fitTextWidth=fitTextWidth;
		newClone.highlight=highlight;
		newClone.setiCs(iCs); 
		newClone.italic=italic; 
		newClone.imprint=imprint; 
		newClone.kern=kern;
		newClone.bidiLang=bidiLang;
		newClone.langEastAsia=langEastAsia;
		newClone.lang=lang;
		newClone.noProof=noProof;
		newClone.outline=outline;
		newClone.position=position;
		newClone.fontAscii=fontAscii;
		newClone.fontAsciiTheme=fontAsciiTheme;
		newClone.fontCs=fontCs;
		newClone.fontCsTheme=fontCsTheme;
		newClone.fontEastAsia=fontEastAsia;
		newClone.fontEastAsiaTheme=fontEastAsiaTheme;
		newClone.fontHAnsi=fontHAnsi;
		newClone.fontHAnsiTheme=fontHAnsiTheme;
		newClone.fontHint=fontHint;
		newClone.rtl=rtl;
		newClone.shadow=shadow;
		newClone.shd=shd;
		newClone.setSmallCaps(smallCaps); 
		newClone.snapToGrid=snapToGrid; 
		newClone.spacing = spacing;
		newClone.specialVanish=specialVanish;
		newClone.setStrike(strike); 
		newClone.setSz(fontSize); 
		newClone.setSzCs(fontSizeCs); 
		newClone.underlineColor=underlineColor;
		newClone.underlineColorAuto=underlineColorAuto;
		newClone.underlineThemeColor=underlineThemeColor;
		newClone.underlineThemeShade=underlineThemeShade;
		newClone.underlineThemeTint=underlineThemeTint;
		newClone.setUnderlineStyle(underlineStyle); 
		newClone.vanish=vanish;
		newClone.vertAlign=vertAlign;
		newClone.characterScale = characterScale;
		newClone.rStyle=rStyle;
		newClone.colorAuto=colorAuto;
		newClone.complexScript=complexScript;
		newClone.spareString=spareString;
		return newClone;
	}
    
	/*Only those properties that are specified shall be applied to the given text run.
	 * For every value not specified, the parent run property's value shall be used.
	 */
	public DocxRunData applyProps(DocxRunData linkedStyleRunProps) {
		DocxRunData rResult;
		rResult = overlapProperties(linkedStyleRunProps);
		if (linkedStyleRunProps==null) {
			return rResult;
		}
		// The toggle rule is the same for each property below. A style value of true flips this
		// run's value (true becomes false, false becomes true) or sets it to true when this run's
		// value is null. A style value of false forces false. A style value of null leaves this
		// run's value unchanged.
		if (linkedStyleRunProps.getbCs()!=null) {
			if (rResult.getbCs()!=null && linkedStyleRunProps.getbCs()) {
				rResult.setbCs(!rResult.getbCs());
			} else if (rResult.getbCs()==null && linkedStyleRunProps.getbCs()) {
				rResult.setbCs(true);
			} else {
				rResult.setbCs(false);
			}
		}
		
		if (linkedStyleRunProps.getBold()!=null) {
			if (rResult.getBold()!=null && linkedStyleRunProps.getBold()) {
				rResult.setBold(!rResult.getBold());
			} else if (rResult.getBold()==null && linkedStyleRunProps.getBold()) {
				rResult.setBold(true);
			} else {
				rResult.setBold(false);
			}
		}
		
		if (linkedStyleRunProps.caps!=null) {
			if (rResult.caps!=null && linkedStyleRunProps.caps) {
				rResult.caps=!rResult.caps;
			} else if (rResult.caps==null && linkedStyleRunProps.caps) {
				rResult.caps=true;
			} else {
				rResult.caps=false;
			}
		}
		
		if (linkedStyleRunProps.emboss!=null) {
			if (rResult.emboss!=null && linkedStyleRunProps.emboss) {
				rResult.emboss=!rResult.emboss;
			} else if (rResult.emboss==null && linkedStyleRunProps.emboss) {
				rResult.emboss=true;
			} else {
				rResult.emboss=false;
			}
		}
				
		if (linkedStyleRunProps.getiCs()!=null) {
			if (rResult.getiCs()!=null && linkedStyleRunProps.getiCs()) {
				rResult.setiCs(!rResult.getiCs());
			} else if (rResult.getiCs()==null && linkedStyleRunProps.getiCs()) {
				rResult.setiCs(true);
			} else {
				rResult.setiCs(false);
			}
		}
				
		if (linkedStyleRunProps.imprint!=null) {
			if (rResult.imprint!=null && linkedStyleRunProps.imprint) {
				rResult.imprint=!rResult.imprint;
			} else if (rResult.imprint==null && linkedStyleRunProps.imprint) {
				rResult.imprint=true;
			} else {
				rResult.imprint=false;
			}
		}
						
		if (linkedStyleRunProps.getItalic()!=null) {
			if (rResult.getItalic()!=null && linkedStyleRunProps.getItalic()) {
				rResult.setItalic(!rResult.getItalic());
			} else if (rResult.getItalic()==null && linkedStyleRunProps.getItalic()) {
				rResult.setItalic(true);
			} else {
				rResult.setItalic(false);
			}
		}
						
		if (linkedStyleRunProps.outline!=null) {
			if (rResult.outline!=null && linkedStyleRunProps.outline) {
				rResult.outline=!rResult.outline;
			} else if (rResult.outline==null && linkedStyleRunProps.outline) {
				rResult.outline=true;
			} else {
				rResult.outline=false;
			}
		}
						
		if (linkedStyleRunProps.shadow!=null) {
			if (rResult.shadow!=null && linkedStyleRunProps.shadow) {
				rResult.shadow=!rResult.shadow;
			} else if (rResult.shadow==null && linkedStyleRunProps.shadow) {
				rResult.shadow=true;
			} else {
				rResult.shadow=false;
			}
		}
						
		if (linkedStyleRunProps.getSmallCaps()!=null) {
			if (rResult.getSmallCaps()!=null && linkedStyleRunProps.getSmallCaps()) {
				rResult.setSmallCaps(!rResult.getSmallCaps());
			} else if (rResult.getSmallCaps()==null && linkedStyleRunProps.getSmallCaps()) {
				rResult.setSmallCaps(true);
			} else {
				rResult.setSmallCaps(false);
			}
		}
						
		if (linkedStyleRunProps.getStrike()!=null) {
			if (rResult.getStrike()!=null && linkedStyleRunProps.getStrike()) {
				rResult.setStrike(!rResult.getStrike());
			} else if (rResult.getStrike()==null && linkedStyleRunProps.getStrike()) {
				rResult.setStrike(true);
			} else {
				rResult.setStrike(false);
			}
		}
				
		if (linkedStyleRunProps.vanish!=null) {
			if (rResult.vanish!=null && linkedStyleRunProps.vanish) {
				rResult.vanish=!rResult.vanish;
			} else if (rResult.vanish==null && linkedStyleRunProps.vanish) {
				rResult.vanish=true;
			} else {
				rResult.vanish=false;
			}
		}
		
		// TODO need to handle rFonts element, which has several different ways to signify 
		// a combination of possible fonts
		
		return rResult;				
	}
	
	/**
	 * This differs from applyProps: a non-null toggle in the linked style replaces this run's
	 * value outright, with no flipping. A null toggle keeps this run's value.
	 */
	public DocxRunData buildLinkedStyle(DocxRunData linkedStyleRunProps) {
		DocxRunData rResult;
		rResult = overlapProperties(linkedStyleRunProps);
		if (linkedStyleRunProps==null) {
			return rResult;
		}
		if (linkedStyleRunProps.getbCs()!=null) {
			if (linkedStyleRunProps.getbCs()) {
				rResult.setbCs(true);
			} else {
				rResult.setbCs(false);
			}
		}
		
		if (linkedStyleRunProps.getBold()!=null) {
			if (linkedStyleRunProps.getBold()) {
				rResult.setBold(true);
			} else {
				rResult.setBold(false);
			}
		}
		
		if (linkedStyleRunProps.caps!=null) {
			if (linkedStyleRunProps.caps) {
				rResult.caps=true;
			} else {
				rResult.caps=false;
			}
		}
		
		if (linkedStyleRunProps.emboss!=null) {
			if (linkedStyleRunProps.emboss) {
				rResult.emboss=true;
			} else {
				rResult.emboss=false;
			}
		}
				
		if (linkedStyleRunProps.getiCs()!=null) {
			if (linkedStyleRunProps.getiCs()) {
				rResult.setiCs(true);
			} else {
				rResult.setiCs(false);
			}
		}
				
		if (linkedStyleRunProps.imprint!=null) {
			if (linkedStyleRunProps.imprint) {
				rResult.imprint=true;
			} else {
				rResult.imprint=false;
			}
		}
						
		if (linkedStyleRunProps.getItalic()!=null) {
			if (linkedStyleRunProps.getItalic()) {
				rResult.setItalic(true);
			} else {
				rResult.setItalic(false);
			}
		}
						
		if (linkedStyleRunProps.outline!=null) {
			if (linkedStyleRunProps.outline) {
				rResult.outline=true;
			} else {
				rResult.outline=false;
			}
		}
						
		if (linkedStyleRunProps.shadow!=null) {
			if (linkedStyleRunProps.shadow) {
				rResult.shadow=true;
			} else {
				rResult.shadow=false;
			}
		}
						
		if (linkedStyleRunProps.getSmallCaps()!=null) {
			if (linkedStyleRunProps.getSmallCaps()) {
				rResult.setSmallCaps(true);
			} else {
				rResult.setSmallCaps(false);
			}
		}
						
		if (linkedStyleRunProps.getStrike()!=null) {
			if (linkedStyleRunProps.getStrike()) {
				rResult.setStrike(true);
			} else {
				rResult.setStrike(false);
			}
		}
				
		if (linkedStyleRunProps.vanish!=null) {
			if (linkedStyleRunProps.vanish) {
				rResult.vanish=true;
			} else {
				rResult.vanish=false;
			}
		}
		
		return rResult;		
	}

	/*
	 * overlapProperties
	 */
	public DocxRunData overlapProperties(DocxRunData styleProps){
		
		// This object is copied first, so neither this object nor styleProps is modified. The
		// returned object is always a new instance.
		DocxRunData newClone = (DocxRunData) this.clone();
		if (styleProps==null) {
			return newClone;
		}
		// In each line below, a non-null field in styleProps wins over this object's value. Only
		// null in styleProps means "inherit". A style false or empty string still overrides.
		if (styleProps.border!=null) newClone.border = styleProps.border;
		if (styleProps.themeColor!=null) newClone.themeColor = styleProps.themeColor;
		if (styleProps.themeShade!=null) newClone.themeShade = styleProps.themeShade;
		if (styleProps.themeTint!=null) newClone.themeTint = styleProps.themeTint;
		if (styleProps.getColor()!=null) newClone.setColor(styleProps.getColor());
		if (styleProps.colorAuto != null) newClone.colorAuto = styleProps.colorAuto;
		if (styleProps.carriageReturn != null) newClone.carriageReturn = styleProps.carriageReturn;
		if (styleProps.complexScript != null) newClone.complexScript = styleProps.complexScript;
		if (styleProps.direction != null) newClone.direction = styleProps.direction;
		if (styleProps.doubleStrike != null) newClone.doubleStrike = styleProps.doubleStrike;
		if (styleProps.combine != null) newClone.combine = styleProps.combine;
		if (styleProps.combineBrackets != null) newClone.combineBrackets = styleProps.combineBrackets;
		if (styleProps.eastAsianId != null) newClone.eastAsianId = styleProps.eastAsianId;
		if (styleProps.vertical != null) newClone.vertical = styleProps.vertical;
		if (styleProps.vertCompress != null) newClone.vertCompress = styleProps.vertCompress;
		if (styleProps.effect != null) newClone.effect = styleProps.effect;
		if (styleProps.emphasis != null) newClone.emphasis = styleProps.emphasis;
		if (styleProps.fitTextId != null) newClone.fitTextId = styleProps.fitTextId;
		if (styleProps.fitTextWidth != null) newClone.fitTextWidth = styleProps.fitTextWidth;
		if (styleProps.highlight != null) newClone.highlight = styleProps.highlight;
		if (styleProps.kern != null) newClone.kern = styleProps.kern;
		if (styleProps.bidiLang != null) newClone.bidiLang = styleProps.bidiLang;
		if (styleProps.langEastAsia != null) newClone.langEastAsia = styleProps.langEastAsia;
		if (styleProps.lang != null) newClone.lang = styleProps.lang;
		if (styleProps.noProof != null) newClone.noProof = styleProps.noProof;
		if (styleProps.position != null) newClone.position = styleProps.position;
		if (styleProps.fontAscii != null) newClone.fontAscii = styleProps.fontAscii;
		if (styleProps.fontAsciiTheme != null) newClone.fontAsciiTheme = styleProps.fontAsciiTheme;
		if (styleProps.fontCs != null) newClone.fontCs = styleProps.fontCs;
		if (styleProps.fontCsTheme != null) newClone.fontCsTheme = styleProps.fontCsTheme;
		if (styleProps.fontEastAsia != null) newClone.fontEastAsia = styleProps.fontEastAsia;
		if (styleProps.fontEastAsiaTheme != null) newClone.fontEastAsiaTheme = styleProps.fontEastAsiaTheme;
		if (styleProps.fontHAnsi != null) newClone.fontHAnsi = styleProps.fontHAnsi;
		if (styleProps.fontHAnsiTheme != null) newClone.fontHAnsiTheme = styleProps.fontHAnsiTheme;
		if (styleProps.fontHint != null) newClone.fontHint = styleProps.fontHint;
		if (styleProps.rStyle != null) newClone.rStyle = styleProps.rStyle;
		if (styleProps.rtl != null) newClone.rtl = styleProps.rtl;
		if (styleProps.spareString != null) newClone.spareString = styleProps.spareString;
		if (styleProps.shd != null) newClone.shd = styleProps.shd;
		if (styleProps.snapToGrid != null) newClone.snapToGrid = styleProps.snapToGrid;
		if (styleProps.spacing != null) newClone.spacing = styleProps.spacing;
		if (styleProps.specialVanish != null) newClone.specialVanish = styleProps.specialVanish;
		// Font sizes are in points on both sides, so no conversion is needed when merging.
		if (styleProps.getSz() != null) newClone.setSz(styleProps.getSz());
		if (styleProps.getSzCs() != null) newClone.setSzCs(styleProps.getSzCs());
		if (styleProps.underlineColor != null) newClone.underlineColor = styleProps.underlineColor;
		if (styleProps.underlineColorAuto != null) newClone.underlineColorAuto = styleProps.underlineColorAuto;
		if (styleProps.underlineThemeColor != null) newClone.underlineThemeColor = styleProps.underlineThemeColor;
		if (styleProps.underlineThemeShade != null) newClone.underlineThemeShade = styleProps.underlineThemeShade;
		if (styleProps.underlineThemeTint != null) newClone.underlineThemeTint = styleProps.underlineThemeTint;
		if (styleProps.getUnderlineStyle() != null) newClone.setUnderlineStyle(styleProps.getUnderlineStyle());
		if (styleProps.vertAlign != null) newClone.vertAlign = styleProps.vertAlign;
		if (styleProps.characterScale != null) newClone.characterScale = styleProps.characterScale;
		return newClone;
		
	}

	public boolean isCs() {
		// An unset complex-script flag reads as false.
		return complexScript==null ? false : complexScript;
	}

	public void setCs(boolean cs) {
		// The flag is stored as a boxed value so that null can stay distinct from false until it
		// is set.
		complexScript = new Boolean(cs);
	}

	/**
	 * @return the fontSize
	 */
	public Float getSz() {
		return fontSize;
	}

	/**
	 * @param i the fontSize to set
	 */
	public void setSz(Float i) {
		this.fontSize = i;
	}

	/**
	 * @return the strike
	 */
	public Boolean getStrike() {
		return strike;
	}

	/**
	 * @param b the strike to set
	 */
	public void setStrike(Boolean b) {
		this.strike = b;
	}
	
	/**
	 * @return the fontSizeCs
	 */
	public Float getSzCs() {
		return fontSizeCs;
	}

	/**
	 * @param f the fontSizeCs to set
	 */
	public void setSzCs(Float f) {
		this.fontSizeCs = f;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	public Boolean getiCs() {
		return iCs;
	}

	public void setiCs(Boolean iCs) {
		this.iCs = iCs;
	}

	public Boolean getbCs() {
		return boldCs;
	}

	public void setbCs(Boolean boldCs) {
		this.boldCs = boldCs;
	}

	public Boolean getItalic() {
		return italic;
	}

	public void setItalic(Boolean italic) {
		this.italic = italic;
	}

	public Boolean getBold() {
		return bold;
	}
	
	public void setBold(Boolean bold) {
		this.bold = bold;
	}
	
	/**
	 * @return the underlineStyle
	 */
	public String getUnderlineStyle() {
		return underlineStyle;
	}

	/**
	 * @param underlineStyle the underlineStyle to set
	 */
	public void setUnderlineStyle(String underlineStyle) {
		this.underlineStyle = underlineStyle;
	}

	

	public Boolean getSmallCaps() {
		return smallCaps;
	}

	public void setSmallCaps(Boolean smallCaps) {
		this.smallCaps = smallCaps;
	}

}// class
