/*
 * Collects the description of one font from a w:font element: its name, alternate names, charset,
 * family, pitch, panose and signature values, plus the key, relationship id and subsetting flag of
 * each embedded style variant. Everything is read once in the constructor by matching each child
 * element's name; children with other names are ignored, and fields for absent elements keep their
 * defaults of null or false. The alternate-name string is split by hand so that commas and spaces
 * between names are dropped.
 */
package com.quanelix.office.officex.docx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * (Font Identifier information)
 * 
 */
public class DocxFontData 
{
	  public String name;
	  /**
	   * Only the last w:altName element counts, since each one replaces this list; the field is
	   * null when the element is absent.
	   */
	  Vector<String> altNames;
	  String charset;
	  boolean embedBoldSubsetted;
	  boolean embedBoldItalicSubsetted;
	  boolean embedItalicSubsetted;
	  boolean embedRegularSubsetted;
	  boolean embedSystemFonts;
	  boolean embedTrueTypeFonts;
	  String embedBoldFontKey;
	  String embedBoldRelId;
	  String embedBoldItalicFontKey;
	  String embedBoldItalicRelId;
	  String embedItalicFontKey;
	  String embedItalicRelId;
	  String embedRegularFontKey;
	  String embedRegularRelId;
	  String family;
	  boolean notTrueType;
	  String panose1;
	  String pitch;
	  boolean saveSubsetFonts;
	  /**
	   * Raw w:sig attributes keyed by each attribute's qualified name, prefix included; null when
	   * there is no w:sig element.
	   */
	  Hashtable<String, String> signature;
	  
	  public DocxFontData(Node fontNode, int jDocVer)
	  {
		  if(fontNode.getAttributes().getNamedItem("w:name").getNodeValue() != null)
		  {
			  name = fontNode.getAttributes().getNamedItem("w:name").getNodeValue();
		  }
		  
		  for(int i=0; i<fontNode.getChildNodes().getLength(); i++)
		  {
			  Node fontAttrNode = fontNode.getChildNodes().item(i);
			  
			  if (fontAttrNode.getNodeName().equals("w:altName"))
			  {
				  altNames = new Vector<String>();
				  String val = fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
				  // Worked example: for "Arial, Helvetica", Arial is added at the comma, the inner
				  // loop skips the space and sets startIndex to 7, and the tail Helvetica is added
				  // after the loop.
				  int startIndex = 0;
				  
				  for(int j=0; j<val.length(); j++)
				  {
					  if(val.charAt(j) == ',')
					  {
						  // Each comma closes a name; the text after the last comma is added once
						  // the loop ends.
						  altNames.add(val.substring(startIndex, j));
						  // Moving startIndex to the end first means no tail name is added later
						  // when only commas and spaces follow, so "A, ," yields just A.
						  startIndex = val.length();
						  int k = j+1;
						  
						  // skip separators to find the start of the next name
						  for(; k<val.length(); k++)
						  {
							  if(val.charAt(k) == ',' || val.charAt(k) == ' ')
								  continue;
							  else
							  {
								  startIndex = k;
								  break;
							  }
						  }
						  
						  // Setting j to k-1 lets the outer loop's j++ resume scanning at k, the
						  // first character of the next name, or end the loop when k reached the
						  // end of the string.
						  j = k-1;
					  }
				  }
				  
				  if(startIndex < val.length())
					  altNames.add(val.substring(startIndex));
			  }
			  else if (fontAttrNode.getNodeName().equals("w:charset"))
			  {
				  // Both w:characterSet and w:val fill charset; if both are present, the attribute
				  // visited later overwrites the other, and DOM attribute maps promise no order.
				  for(int k=0; k<fontAttrNode.getAttributes().getLength(); k++)
				  {
					  Node csetNode = fontAttrNode.getAttributes().item(k);
					  
					  if(csetNode.getNodeName().equals("w:characterSet"))
					  {
						  charset = csetNode.getNodeValue();
					  }
					  else if(csetNode.getNodeName().equals("w:val"))
					  {
						  charset = csetNode.getNodeValue();
					  }
				  }
			  }
			  else if(fontAttrNode.getNodeName().equals("w:embedBold"))
			  {
				  // The four embed blocks share one pattern: w:fontKey, r:id and w:subsetted each
				  // go to the matching field for that style variant, and any other attribute is
				  // skipped.
				  for(int k=0; k<fontAttrNode.getAttributes().getLength(); k++)
				  {
					  Node ebNode = fontAttrNode.getAttributes().item(k);
					  
					  if(ebNode.getNodeName().equals("w:fontKey"))
						  embedBoldFontKey = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("r:id"))
						  embedBoldRelId = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("w:subsetted"))
						  embedBoldSubsetted = OfficeHelper.stringToBool(ebNode.getNodeValue());
				  }
			  }
			  else if(fontAttrNode.getNodeName().equals("w:embedBoldItalic"))
			  {
				  for(int k=0; k<fontAttrNode.getAttributes().getLength(); k++)
				  {
					  Node ebNode = fontAttrNode.getAttributes().item(k);
					  
					  if(ebNode.getNodeName().equals("w:fontKey"))
						  embedBoldItalicFontKey = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("r:id"))
						  embedBoldItalicRelId = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("w:subsetted"))
						  embedBoldItalicSubsetted = OfficeHelper.stringToBool(ebNode.getNodeValue());
				  }
			  }
			  else if(fontAttrNode.getNodeName().equals("w:embedItalic"))
			  {
				  for(int k=0; k<fontAttrNode.getAttributes().getLength(); k++)
				  {
					  Node ebNode = fontAttrNode.getAttributes().item(k);
					  
					  if(ebNode.getNodeName().equals("w:fontKey"))
						  embedItalicFontKey = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("r:id"))
						  embedItalicRelId = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("w:subsetted"))
						  embedItalicSubsetted = OfficeHelper.stringToBool(ebNode.getNodeValue());
				  }
			  }
			  else if(fontAttrNode.getNodeName().equals("w:embedRegular"))
			  {
				  for(int k=0; k<fontAttrNode.getAttributes().getLength(); k++)
				  {
					  Node ebNode = fontAttrNode.getAttributes().item(k);
					  
					  if(ebNode.getNodeName().equals("w:fontKey"))
						  embedRegularFontKey = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("r:id"))
						  embedRegularRelId = ebNode.getNodeValue();
					  else if(ebNode.getNodeName().equals("w:subsetted"))
						  embedRegularSubsetted = OfficeHelper.stringToBool(ebNode.getNodeValue());
				  }
			  }
			  else if(fontAttrNode.getNodeName().equals("w:embedSystemFonts"))
			  {
				  embedSystemFonts = OfficeHelper.stringToBool(fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue());
			  }
			  else if(fontAttrNode.getNodeName().equals("w:embedTrueTypeFonts"))
			  {
					embedTrueTypeFonts = OfficeHelper.stringToBool(fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue());
			  }
			  else if(fontAttrNode.getNodeName().equals("w:family"))
			  {
					family = fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			  }
			  else if(fontAttrNode.getNodeName().equals("w:notTrueType"))
			  {
					// A bare w:notTrueType element with no attributes counts as true; otherwise
					// its w:val decides.
					if(fontAttrNode.getAttributes().getLength() > 0)
					{
						notTrueType = OfficeHelper.stringToBool(fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue());
					}
					else
						notTrueType = true;
			  }
			  else if(fontAttrNode.getNodeName().equals("w:panose1"))
			  {
					panose1 = fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			  }
			  else if(fontAttrNode.getNodeName().equals("w:pitch"))
			  {
					pitch = fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			  }
			  else if(fontAttrNode.getNodeName().equals("w:saveSubsetFonts"))
			  {
					saveSubsetFonts = OfficeHelper.stringToBool(fontAttrNode.getAttributes().getNamedItem("w:val").getNodeValue());
			  }
			  else if(fontAttrNode.getNodeName().equals("w:sig"))
			  {
					// Each w:sig element starts a fresh table, so only the attributes of the last
					// one remain.
					signature = new Hashtable<String, String>();
					
					for(int k=0; k<fontAttrNode.getAttributes().getLength(); k++)
					{
						Node sigNode = fontAttrNode.getAttributes().item(k);
						signature.put(sigNode.getNodeName(), sigNode.getNodeValue());
					}
			  }
		  }
	  }
}
