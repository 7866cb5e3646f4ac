package com.quanelix.office.officex.xlsx.render.numberformat;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.math3.fraction.Fraction;

public class XlsxNumberProcessor
{
   private Map<Integer,XlsxNumFmtRender> renderCache;
   private ArrayList<XlsxNumFmtRender> chartRenders;

    /**
     * The Locale parent class declaration for localization.
     */
    protected Locale locale;

   public XlsxNumberProcessor()
   {
        locale = Locale.getDefault();
        renderCache = new HashMap<Integer,XlsxNumFmtRender>();
        chartRenders = new ArrayList<XlsxNumFmtRender>();
   }

    /**
     * Constructor which can specify the locale for localization.
     *
     */
    public XlsxNumberProcessor(Locale locale)
   {
       this.locale = locale;
       renderCache = new HashMap<Integer,XlsxNumFmtRender>();
       chartRenders = new ArrayList<XlsxNumFmtRender>();
   }


    public OfficeHelper.ColoredCell convertGeneral(double value, XlsxNumFmt fmt){
        return convertGeneral(value,fmt,1000000000d);
    }

    public OfficeHelper.ColoredCell convertGeneral(double value, XlsxNumFmt fmt, double size){
        // no format code: use the built-in format id.
        if(fmt.formatCode==null){
            return convertById(value,fmt.numFmtId,size);
        }
        else{
            return convertByStyle(value,fmt);
        }
    }

    /**
     * Builtin number format converter which uses the format id and the Locale information
     * to format the value.
     *
     * @param value
     * @param id
     * @param maxWidth
     * @return the formatted cell, or null for an unknown id
     */
    public OfficeHelper.ColoredCell convertById(double value, int id,double maxWidth){
        OfficeHelper.ColoredCell cCell = new OfficeHelper.ColoredCell();
        DecimalFormat df=new DecimalFormat();
        df.setRoundingMode(RoundingMode.HALF_UP);

        switch(id){
            case 0:
            case 49:
                return formatGeneralWithWidth(value, maxWidth);

            case 1: //rounded to an integer.
                df.applyPattern("");
                cCell.number=df.format(Math.round(value));
                break;
            case 2:
                df.applyPattern("");
                String number=df.format(value);
                cCell.number=number;
                break;

            case 3: //rounded to an integer.
                DecimalFormat num=new DecimalFormat("");
                cCell.number=num.format(Math.round(value));
                break;
            case 4:
                df.applyPattern("");
                cCell.number=df.format(value);
                break;

            case 5:
                //rounds to nearest integer value for both positive and negative numbers.
                df.applyPattern("");
                if(value<0){
                    cCell.number="" + df.format(Math.round(value*-1d)) + "";
                }
                else{
                    cCell.number= "" +  df.format(Math.round(value)) + ((char)27) + "" ;
                }
                break;
            case 6://colored in red if number is negative.
                //rounds to nearest integer value for both positive and negative numbers.
                df.applyPattern("");
                if(value<0){
                    cCell.number= "" +  df.format(Math.round(value*-1d)) + "";
                    cCell.color=new Color("Red");
                }
                else{
                    cCell.number=  "" +  df.format(Math.round(value)) + ((char)27) + "" ;
                }
                break;
            case 7:
                df.applyPattern("");
                df.setRoundingMode(RoundingMode.HALF_UP);
                if(value<0){
                    cCell.number=   "" + df.format(value*-1d) + ((char)27) + ""  ;
                }
                else{
                    cCell.number=  "" + df.format(value)+ ((char)27) +  ""  ;
                }
                break;
            case 8:
                //colored in red if number is negative.
                df.applyPattern("");
                if(value<0){
                    cCell.number="" + df.format(value*-1d) + "";
                    cCell.color=new Color("Red");
                }
                else{
                    cCell.number=  "" + df.format(value)+ ((char)27) +  ""  ;
                }
                break;
            case 9: //percentage with no decimal places.
                cCell.number=Math.round(value*100d) + "";
                break;
            case 10: //percentage.
                df.applyPattern("");
                cCell.number=df.format(value*100d) + "";
                break;
            case 11: //scientific notation.
                df.applyPattern("");
                String sciNumber =df.format(value);
                String base = sciNumber.substring(0,sciNumber.indexOf('E') + 1);
                if(value<1 && value> 0)
                    cCell.number=base + sciNumber.substring(sciNumber.indexOf('E') + 1);
                else
                    cCell.number=base + "" + sciNumber.substring(sciNumber.indexOf('E') + 1);
                break;

            case 12: // fraction with a denominator of at most 10.
                df.applyPattern("");
                String doubleValue = df.format(value);
                if (doubleValue.contains(""))
                {
                    //create the fraction parts of the displayed number.
                    df.applyPattern("");
                    String intPart;
                    if (value >= 0)
                        intPart = df.format(Math.floor(value));
                    else
                        intPart = df.format(Math.ceil(value));

                    String fractionPart = doubleValue.substring(doubleValue.indexOf('.'));
                    //approximate the decimal part with a denominator of at most 10.
                    Fraction fraction = new Fraction(Double.parseDouble(fractionPart), 10);
                    if (fraction.getDenominator() == fraction.getNumerator() ) // a/a = 1
                    {
                        if (fraction.getDenominator() == 0) //a/0 = undefined
                            cCell.number="";
                        else
                            cCell.number="";
                    }
                    else // fraction is well defined and a != 1
                    {
                        if (fraction.getNumerator() == 0 || fraction.getDenominator() == 0) //a/0 = undefined
                            cCell.number=intPart + "   ";
                        else
                        {
                            //remove the zero integer part
                            if (intPart.equals(""))
                                intPart = "";
                            cCell.number=intPart + " " + fraction.getNumerator() + "" + fraction.getDenominator();
                        }
                    }
                }
                else
                    cCell.number=doubleValue + "    ";
                break;

            case 13: //fraction with a denominator of at most 100.
                df.applyPattern("");
                doubleValue = df.format(value);
                if (doubleValue.contains(""))
                {
                    //create the fraction parts of the displayed number.
                    df.applyPattern("");
                    String intPart;
                    if (value >= 0)
                        intPart = df.format(Math.floor(value));
                    else
                        intPart = df.format(Math.ceil(value));
                    //remove the zero integer part
                    if (intPart.equals(""))
                        intPart = "";
                    String fractionPart = doubleValue.substring(doubleValue.indexOf('.'));
                    //approximate the decimal part with a denominator of at most 100.
                    Fraction fraction = new Fraction(Double.parseDouble(fractionPart), 100);
                    if (fraction.getNumerator() == 0 || fraction.getDenominator() == 0) //a/0 = undefined
                        cCell.number=intPart + "     ";
                    else
                        cCell.number=intPart + " " + fraction.getNumerator() + "" + fraction.getDenominator();
                }
                else
                    cCell.number=doubleValue + "      ";
                break;

            case 14: //locale default date

                if(value >= 0) {
                    cCell.number=XlsxLocaleProcessor.format(value,locale, XlsxLocaleProcessor.Key.DEFAULT);
                }else{
                    cCell.number="######";
                }
                break;
            case 15: //day, short month and two-digit year

                if(value >= 0) {
                    XlsxDateTime date15= new XlsxDateTime(value,locale);
                    cCell.number=""+ date15.getDay() + "" + date15.month_3Digit()+ "" + date15.year_2Digit();
                }else{
                    cCell.number="######";
                }
                break;
            case 16: //day and short month

                if(value >= 0) {
                    XlsxDateTime date16= new XlsxDateTime(value,locale);
                    cCell.number=""+ date16.getDay() + "" + date16.month_3Digit();
                }else{
                    cCell.number="######";
                }
                break;
            case 17: //short month and two-digit year

                if(value >= 0) {
                    XlsxDateTime date17= new XlsxDateTime(value,locale);
                    cCell.number=""+ date17.month_3Digit() + "" + date17.year_2Digit();
                }else{
                    cCell.number="######";
                }
                break;
            case 18: // 12-hour time with minutes and AM/PM
                if(value >= 0) {
                    XlsxDateTime date18= new XlsxDateTime(value,locale);
                    cCell.number=""+ date18.hours_Standard() + "" + date18.minutes_2Digit()+ " " + date18.ampm_2Digit(true) ;
                }else{
                    cCell.number="######";
                }
                break;
            case 19:  // 12-hour time with minutes, seconds and AM/PM
               if(value >= 0) {
                    XlsxDateTime date19= new XlsxDateTime(value,locale);
                   cCell.number=""+ date19.hours_Standard() + ""+ date19.minutes_2Digit() + "" + date19.seconds_2Digit(true)+ " " + date19.ampm_2Digit(true) ;
                }else{
                    cCell.number="######";
                }
                break;
            case 20: // 24-hour time with minutes
               if(value >= 0) {
                    XlsxDateTime date20= new XlsxDateTime(value,locale);
                   cCell.number=""+date20.hours_Military()+ ""+date20.minutes_2Digit();
               }else{
                   cCell.number="######";
               }
              break;
            case 21:  // 24-hour time with minutes and seconds
               if(value >= 0) {
                   XlsxDateTime date21= new XlsxDateTime(value,locale);
                   cCell.number=""+date21.hours_Military()+""+date21.minutes_2Digit()+"" + date21.seconds_2Digit(true);
               }else{
                   cCell.number="######";
               }
              break;
            case 22: //locale date and time

                if(value >= 0) {

                    cCell.number=XlsxLocaleProcessor.format(value,locale, XlsxLocaleProcessor.Key.FMT22);
                }else{
                    cCell.number="######";
                }
                break;
            case 31:

                if(value >= 0) {
                    XlsxDateTime date31= new XlsxDateTime(value,locale);
                    cCell.number=""+ date31.month_2Digit() + "" + date31.day_2Digit() + "" + date31.getYear() ;
                }else{
                    cCell.number="######";
                }
                break;

            case 37:  // rounds to nearest integer for pos and neg nums
                df.applyPattern("");
                if(value < 0){
                    cCell.number="" + df.format(Math.round(value*-1d)) + "";
                }else{
                    cCell.number= df.format(Math.round(value))+ ((char)27) +  "";
                }
                break;
            case 38:
                df.applyPattern("");
                // rounds to nearest integer for pos and neg nums
                if (value < 0) {
                    cCell.number = "" + df.format(Math.round(value * -1d)) + "";
                    cCell.color = new Color("red");
                } else {
                    cCell.number = df.format(Math.round(value)) + ((char) 27) + "";
                }
                break;
            case 39:
                df.applyPattern("");
                if(value < 0){
                    cCell.number= "" + df.format(value*-1d) + "" ;
                }else{
                    cCell.number=   "" + df.format(value) + ((char)27) +  ""  ;
                }
                break;
            case 40:
                df.applyPattern("");
                if(value < 0){
                    cCell.number= "" +  df.format(value*-1d) + "" ;
                    cCell.color=new Color("red");
                }else{
                    cCell.number= "" +  df.format(value) + ((char)27) +  ""  ;
                }
                break;
            case 41:
                if(value < 0){
                    df.applyPattern("");
                    cCell.number= "" +  df.format(Math.round(value*-1d)) + "" ;
                }
                else if(value > 0) {
                    df.applyPattern("");
                    cCell.number= "" +  df.format(Math.round(value)) + ((char)27) +  "" ;
                }
                else if(value == 0){
                    cCell.number= "" ;
                }
                else{
                    cCell.number= "" +  value + 27 +  "" ;
                }
                break;
            case 42:
                if(value < 0){
                    df.applyPattern("");
                    cCell.number= "" +  df.format(Math.round(value)) + "" ;
                }
                else if(value > 0)  {
                    DecimalFormat formatter = new DecimalFormat("");
                    cCell.number= "" +  formatter.format(Math.round(value)) + ((char)27) +  "" ;
                }
                else if(value == 0)  {
                    cCell.number= ""  ;
                }
                else{

                    cCell.number= "" +  value + ((char)27) +  "";
                }
                break;
            case 43:
                if(value < 0){
                    df.applyPattern("");
                    cCell.number= "" +  df.format(value) + "" ;
                }
                else if(value > 0) {
                    df.applyPattern("");
                    cCell.number= "" +  df.format(value) + ((char)27) +  "" ;
                }
                else if(value == 0) {
                    cCell.number= "" + value + ((char)27)+""  ;
                }
                else{

                    cCell.number=   "" + value + ((char)27)+""  ;
                }
                break;
            case 44:
                if(value < 0){
                    df.applyPattern("");
                    cCell.number= "" +  df.format(value) + "" ;
                }
                else if(value > 0) {
                    df.applyPattern("");
                    cCell.number=   "" + df.format(value) + ((char)27) +  "" ;
                }
                else if(value == 0) {
                    cCell.number= "" + value + ((char)27) +  ""  ;
                }
                else{
                    cCell.number= "" + value + ((char)27) +  ""  ;
                }
                break;
            case 45: //minutes and seconds

                if(value >= 0) {
                    XlsxDateTime date45= new XlsxDateTime(value,locale);
                    cCell.number=""+ date45.minutes_2Digit() + ""+date45.seconds_2Digit(false);

                }else{
                    cCell.number="######";
                }
                break;
            case 46:  //elapsed hours, minutes and seconds
                 if(value >= 0) {
                     XlsxDateTime date46= new XlsxDateTime(value,locale);
                     df.applyPattern("");
                     if (value<1)
                     {
                         cCell.number=""+ date46.getHour() + "" +date46.minutes_2Digit() + ""+date46.seconds_2Digit(false);
                     }
                     else
                         cCell.number=""+ df.format(Math.floor(value)*24 + date46.hour) + "" +date46.minutes_2Digit() + ""+date46.seconds_2Digit(false) ;
                 }else{
                     cCell.number="######";
                 }
                break;
            case 47: //minutes, seconds and one millisecond digit

                if(value >= 0) {
                    XlsxDateTime date47= new XlsxDateTime(value,locale);
                    cCell.number=""+ date47.minutes_2Digit() + "" + date47.seconds_2Digit(true) +"" + date47.milliseconds_1Digit() ;
                }else{
                    cCell.number="######";
                }
                break;
            case 48: //scientific notation with at most 2 fraction digits
                df.applyPattern("");
                df.setMaximumFractionDigits(2);
                String expNumber =df.format(value);
                String expBase = expNumber.substring(0,expNumber.indexOf('E') + 1);
                if(value<1 && value> 0)
                    cCell.number=expBase + expNumber.substring(expNumber.indexOf('E') + 1);
                else
                    cCell.number=expBase + "" + expNumber.substring(expNumber.indexOf('E') + 1);

                break;
            default:
                System.err.println("");
                return null;
        }
        return cCell;
   }


    /**
     * Number Format converter that interprets the format string embedded into the xlsx file.
     *
     * @param value
     * @param fmt   the number format holding the format code and id.
     * @return the formatted cell
     */
    public OfficeHelper.ColoredCell convertByStyle(double value, XlsxNumFmt fmt)
   {
       //one render is cached per format id.
       if(fmt.formatCode.equalsIgnoreCase("")){
           return formatGeneral(value);

       }else if(renderCache.containsKey(fmt.numFmtId)){
           return renderCache.get(fmt.numFmtId).parse(value);

       }else{
           XlsxNumFmtRender nfr= new XlsxNumFmtRender(fmt,locale);
           renderCache.put(fmt.numFmtId,nfr);
           return nfr.parse(value);
       }
   }

    /**
     * Gets the number formatted value for a label. Used when the number format
     * only specifies a simple numerical format
     *
     * @param value  The value to format
     * @param format The format code to apply
     * @return The formatted value
     */
    public String simpleConvertForCharts(double value, String format)
    {
        if(format.equalsIgnoreCase("")){
            return formatGeneral(value).number;
        }
        for (XlsxNumFmtRender nfr : chartRenders) {
            if (nfr.xlsxFullFormat.equals(format))
                return nfr.simpleParseForCharts(value);
        }

        XlsxNumFmtRender nfr = new XlsxNumFmtRender(format, locale);
        chartRenders.add(nfr);
        return nfr.simpleParseForCharts(value);
    }


    /**
     * Gets the number formatted value for a label. Used when the number format
     * only specifies a simple numerical format
     *
     * @param date The Date value to format
     * @param format The format code to apply
     * @return The formatted value
     */
    public String simpleConvertForCharts(Date date, String format) {

        XlsxDateTime dateVal = new XlsxDateTime();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        dateVal.year = cal.get(Calendar.YEAR);
        dateVal.month = cal.get(Calendar.MONTH);

        dateVal.day = cal.get(Calendar.DAY_OF_MONTH);
        dateVal.hour = cal.get(Calendar.HOUR_OF_DAY);
        dateVal.minute = cal.get(Calendar.MINUTE);
        dateVal.second = cal.get(Calendar.SECOND);
        dateVal.millisecond = cal.get(Calendar.MILLISECOND);
        dateVal.recalcDateToTime();

        return this.simpleConvertForCharts(dateVal.xlsxnum, format);
    }


    private OfficeHelper.ColoredCell formatGeneral(double value){

        // assume cell width of 11.0.
        return formatGeneralWithWidth(value,11d);
   }

    private OfficeHelper.ColoredCell formatGeneralWithWidth(double value, double maxWidth)
    {
        OfficeHelper.ColoredCell cCell=new OfficeHelper.ColoredCell();

        DecimalFormat df=new DecimalFormat();
        //Maximum 11 exposed digits.

        //must check to see if number fits the width of the Cell.
        df.applyPattern("");
        df.setRoundingMode(RoundingMode.HALF_UP);
        //convert the reported column width from float to integer
         int width = (int) java.lang.Math.floor(maxWidth);
        width = java.lang.Math.min(width, 11);

        int decimalSize=0;
        String absValue=df.format(Math.abs(value));


        if (width<=0)
        {
            cCell.number="";
            return cCell;

        }

        if(absValue.length()<=width){
            df.applyPattern("");
            cCell.number= df.format(value);

        }else{

            if(absValue.contains("")){

                String intPart=absValue.substring(0,absValue.indexOf("")) ;
                if (intPart.isEmpty())
                    intPart = "" ;
                decimalSize=intPart.length();
                if(decimalSize<10){

                    String fracPart = absValue.substring(absValue.indexOf("") + 1);
                    cCell.number = fitFractionDigits(value, intPart, fracPart, width);


                } else if(decimalSize==10 || decimalSize==11 ){
                    //the value is very large.
                    df.applyPattern("");
                    cCell.number= df.format(value);

                }else{ // when decimalSize>11
                    // round to the nearest integer when the value is very large.
                    value= Math.round(value);
                    absValue= df.format(Math.abs(value));
                    cCell.number=formatScientific(value, absValue, width, df); //overflows


                }


            }else{
                // we have to use scientific format for large and small numbers
                cCell.number=formatScientific(value, absValue, width, df); //overflows
            }

        }

        // safe check to ensure column overflow has not occurred.
        int resultSize=0;
        if(cCell.number.contains("")){
            int decimalPosition = cCell.number.indexOf('.');
            String firstPart =  cCell.number.substring(0, decimalPosition);
            resultSize=firstPart.length();
        }else{
            resultSize=cCell.number.length();
        }

        if(resultSize>maxWidth){
            cCell.number=formatScientific(value, absValue, width, df); //overflows
        }

       return cCell;
   }

    private String fitFractionDigits(double value, String intPart, String fracPart, int width)
    {
        DecimalFormat df = new DecimalFormat();
        int sameDigitCount = 0;
        int i=fracPart.length()-1;
        int ri= 0;
        char currentChar = 0;

        for(; i>=0; i--,ri++)
        {
            currentChar = fracPart.charAt(i);
            if(currentChar=='9'){
                sameDigitCount++;
            }
            else{
                sameDigitCount = 0;  // do not grow if there is a different digit
            }

            // a run of four nines: cut the fraction before the run.
            if(sameDigitCount==4){
                if(ri<fracPart.length() -1){
                    // skip the rest of the run of nines.
                    for(; i>=0 && fracPart.charAt(i)=='9'; i--,ri++);

                    StringBuilder sb = new StringBuilder("");
                    for(ri++; i>=0; i--,ri++)
                        sb.append("");
                    df.applyPattern(sb.toString());

                }else{
                    df.applyPattern ("##############");
                }
                return df.format(value);
            }
        }

        if(fracPart.length()>=9 && intPart.length()+1+9<=width){
            df.applyPattern("");

        }else if(fracPart.length()>=8 && intPart.length()+1+8<=width){
            //decimal point + 9 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=7 && intPart.length()+1+7<=width){
            //decimal point + 8 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=7 && intPart.length()+1+6<=width){
            //decimal point + 7 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=5 && intPart.length()+1+5<=width){
            //decimal point + 6 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=4 && intPart.length()+1+4<=width){
            //decimal point + 5 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=3 && intPart.length()+1+3<=width){
            //decimal point + 4 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=2 && intPart.length()+1+2<=width){
            //decimal point + 3 digits will not fit.
            df.applyPattern("");

        }else if(fracPart.length()>=1 && intPart.length()+1+1<=width){
            //decimal point + 2 digits will not fit.
            df.applyPattern("");

        }

        return df.format(value);
    }

    private String formatScientific(double value, String absValue, int width, DecimalFormat df) {

        // scientific notation: mantissa followed by the exponent
        int eSize = absValue.length() - 1;
        double sciValue = value / Math.pow(10, eSize);
        String sValue = df.format(sciValue);
        int decSize = sValue.substring(sValue.indexOf(".") + 1).length();

        //limit the fraction digits to at most 5 and to what the width allows.
        decSize = Math.min(decSize, 5);
        decSize = Math.min(decSize, width - 6);

        //form the pattern for the scientific number
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (decSize > 0)
            sb.append("");

        for (; decSize > 0; decSize--)
            sb.append("");
        df.applyPattern(sb.toString());
        return  df.format(sciValue) + "" + eSize;

    }



}
