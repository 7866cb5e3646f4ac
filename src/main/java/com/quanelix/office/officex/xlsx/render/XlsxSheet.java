/*
 * Abstract base for a rendered sheet: subclasses report whether they have content and render
 * themselves.
 */
package com.quanelix.office.officex.xlsx.render;

public abstract class XlsxSheet
{
   abstract public boolean hasContent();
   public int pageCount;
   public int startingPage;
   public boolean hasBeenSetup;
   abstract public void render() throws InterruptedException;
   
}
