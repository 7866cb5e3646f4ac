/*
 * Abstract sheet type holding page-start and page-count fields alongside content-check and render
 * hooks.
 */
package com.quanelix.office.officex.xlsx.render;

public abstract class XlsxSheet {

	public int startingPage;
	public int pageCount;
	public boolean hasBeenSetup;
	public abstract boolean hasContent();
	public abstract void render();
}
