/*
 * Holds process-wide OCR settings in static fields: a language code that defaults to "eng" and a
 * location path that defaults to empty.
 */
package com.quanelix.ocr;

public class TesseractOCR 
{
    private static String language = "eng";
    private static String location = "";
    
    public static void setLanguage(String lang) {
        language = lang;
    }
    
    public static String getLanguage()
    {
    	return language;
    }
    
    public static String getLocation()
    {
    	return location;
    }
    
    /**
     * A null argument is ignored and the old location stays; setLanguage has no such check.
     */
    public static void setLocation(String loc) 
    {
    	if (null != loc)
            location = loc;
    }
}
