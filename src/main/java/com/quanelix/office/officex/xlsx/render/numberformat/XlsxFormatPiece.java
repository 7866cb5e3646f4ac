package com.quanelix.office.officex.xlsx.render.numberformat;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

/**
 * One part of a parsed xlsx number format; subclasses render a value with trueParse once activate
 * has been called.
 */
public abstract class XlsxFormatPiece {
    public XlsxNumFmtRender.NumberKey numberKey;

    /**
     * Characters that mark digit placeholders in a number pattern.
     */
    protected static final String numpie = "0?#";
    /**
     * Characters that may begin date or time tokens, covering both letter cases and the decimal
     * point used for fractional seconds.
     */
    protected static final String datepie = "yYmMdDhHsS.aA";


    public ArrayList<OfficeHelper.Pair<XlsxNumFmtRender.ModType, String>> modifiers;
    public XlsxNumFmtRender.PieceUseCase style;
    public XlsxLocaleProcessor.Key localeOverrideKey;
    public String xlsxFormat;
    public String formatNoText; // does not include case where formatNoText would be a literal partition or reserved characters
    public abstract String trueParse(double val);// must assume items were marked if necessary
    public abstract void activate();

}
