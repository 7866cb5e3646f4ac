/*
 * Reads a category axis. The base constructor first fills the shared axis fields, then a second
 * pass over the same child list picks up the auto flag, label alignment and offset, tick label and
 * tick mark skip counts, and the axis title. The title is found by descending title, then c:tx,
 * then c:rich, to an a:p paragraph that becomes an XlsxDrPar.
 */
package com.quanelix.office.officex.xlsx.parse.charts.axes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxCategoryAxis extends XlsxAxis{

	/**
	 * These defaults apply when the matching element is absent: auto true, offset 0, and both
	 * skips 1.
	 */
	public Boolean autoCategoryAxis = true;
	public String labelAlign = null;
	public Float labelOffset = 0f;
	public Float tickLabelSkip = 1f;
	public Float tickMarkSkip = 1f;
	public XlsxDrPar axisTitle;

	public XlsxCategoryAxis(NodeList ndl, int themeNumber) {
		super(ndl,themeNumber);

		int len = ndl.getLength();
		String str;
		Node nd;

		for (int i = 0; i < len; i++)
		{
			nd = ndl.item(i);
			str = nd.getNodeName().substring(2);

			if (str.equals("auto"))
			{
				String retStr = OfficeHelper.getVal(nd);
				//return Boolean.TRUE if enabled
				autoCategoryAxis = OfficeHelper.stringToBool(retStr);
				
			} else if (str.equals("lblAlgn"))
			{
				labelAlign = OfficeHelper.getVal(nd);
			} else if (str.equals("lblOffset"))
			{
				// A trailing percent sign is removed before parsing, so "100%" gives 100.0; a
				// value that is still non-numeric throws NumberFormatException.
				String valStr = OfficeHelper.getVal(nd);
				if(valStr.endsWith("%"))
					valStr = valStr.substring(0,valStr.length()-1);
				labelOffset = Float.parseFloat(valStr);
			} else if (str.equals("tickLblSkip"))
			{
				tickLabelSkip = Float.parseFloat(OfficeHelper.getVal(nd));			
			} else if (str.equals("tickMarkSkip"))
			{
				tickMarkSkip = Float.parseFloat(OfficeHelper.getVal(nd));
			} else if (str.equals("title")) //axis title
			{			
				int slen = nd.getChildNodes().getLength();
				for(int j = 0; j<slen; j++)
				{
					Node sub = nd.getChildNodes().item(j);
					
					// Unlike the top-level names, these are compared with their full prefixed
					// names, so only c:tx, c:rich and a:p match.
					if (sub.getNodeName().equals("c:tx"))
					{
						int ntlen = sub.getChildNodes().getLength();
						for(int k = 0; k<ntlen; k++)
						{
							Node cdNode = sub.getChildNodes().item(k);
							if (cdNode.getNodeName().equals("c:rich"))
							{
								int rnlen = cdNode.getChildNodes().getLength();
								for(int l = 0; l<rnlen; l++)
								{
									Node nnd = cdNode.getChildNodes().item(l);
									
									if(nnd.getNodeName().equals("a:p"))
									{
										// Each a:p found replaces the previous one, so with
										// several paragraphs only the last is kept.
										axisTitle = new XlsxDrPar(nnd);
									}
									
								}
							}
						}
					}
				}
			}
		}	
	}
}
