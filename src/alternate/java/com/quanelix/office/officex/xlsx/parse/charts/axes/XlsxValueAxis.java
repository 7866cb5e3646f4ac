/*
 * Reads a value axis. After the base constructor fills the shared fields, a second pass re-reads
 * crosses and majorUnit, which the base already parsed, and looks for the axis title. The title is
 * found under title, c:tx and c:rich as an a:p paragraph and is stored as an XlsxDrPar.
 */
package com.quanelix.office.officex.xlsx.parse.charts.axes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxValueAxis extends XlsxAxis {

	public XlsxDrPar axisTitle;
	
	public XlsxValueAxis(NodeList ndl, int themeNumber) {
		super(ndl,themeNumber);
		int len = ndl.getLength();

		for (int i = 0; i < len; i++)
		{
			Node nd = ndl.item(i);
			String nds = nd.getNodeName().substring(2);

			if (nds.equals("crosses"))
			{
				// Stores the same value the base constructor already set from this element, so the
				// result does not change.
				this.crossLocation = OfficeHelper.getVal(nd);
			}
			else if (nds.equals("crossBetween"))
			{
				//val-only 'between' or 'midCat' false if midCat
			} else if (nds.equals("majorUnit"))
			{
				// A non-numeric val throws NumberFormatException here, as it would in the base
				// pass.
				majorUnit = Double.parseDouble(OfficeHelper.getVal(nd));
			} else if (nds.equals("title")) 
			{
				//This is the title of the axis
				int slen = nd.getChildNodes().getLength();
				// Child names are compared with their full prefixes. With several a:p paragraphs,
				// the last one becomes the title.
				for(int j = 0; j<slen; j++)
				{
					Node sub = nd.getChildNodes().item(j);
					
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
