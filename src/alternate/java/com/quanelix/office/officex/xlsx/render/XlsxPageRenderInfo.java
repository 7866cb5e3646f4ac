/*
 * Adds to the shared page render info the page width that XlsxPage uses to leave out cells whose
 * right edge reaches it.
 */
package com.quanelix.office.officex.xlsx.render;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeRender;

import java.awt.Graphics2D;
import java.util.Hashtable;

public class XlsxPageRenderInfo extends OfficePageRenderInfo {

	/**
	 * Set only in the constructor, with no setter.
	 */
	private double pageWidth;
	public double getPageWidth(){
		return pageWidth;
	}
	
	public XlsxPageRenderInfo(int pageNum, OfficeRender objToUseForRenderInfo,
			Graphics2D g2Dref, SNBD_EXTSTREAM extractStream,
			boolean useVector, Hashtable<String, byte[]> imageObjectTable, double pageWidth) {
		super(pageNum, objToUseForRenderInfo, g2Dref, extractStream, useVector,
				imageObjectTable);
		this.pageWidth = pageWidth;

	}

}
