/*
 * Represents a rectangular block of cells as two Points. X is the column number, with A as 1, and
 * Y is the row number; both corners are inclusive. A range can come from A1-style text, from a
 * reader attribute or from explicit coordinates, and text is turned into points by parseCellPoint.
 * The other methods test containment and overlap, order ranges by their top-left corner, and make
 * copies.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class XlsxIntRange {
    private Point topLeft;
    private Point bottomRight;

    /**
     * Private accessor used as the key extractor by the two comparator factories.
     */
    private Point _topLeft(){
        return topLeft;
    }

    public Point getTopLeft(){
        return topLeft;
    }

    public Point getBottomRight(){
        return bottomRight;
    }

    /**
     * Corner differences, so a single cell has width and height 0 and a range spans width()+1
     * columns.
     */
    public int width(){
        return (int)(bottomRight.getX() - topLeft.getX());
    }
    public int height(){
        return (int)(bottomRight.getY() - topLeft.getY());
    }

    public XlsxIntRange(SnowReader reader) {
        reader.forEachAttribute((attrName, attrValue) -> {
            String refString = attrValue;
            if (refString.contains(":")) {
                topLeft = parseCellPoint(refString.substring(0, refString.indexOf(":")));
                bottomRight = parseCellPoint(refString.substring(refString.indexOf(":") + 1));
            } else {
                topLeft = parseCellPoint(refString);
                bottomRight = parseCellPoint(refString);
            }
        });
    }

    public XlsxIntRange(String toParse){
        // Absolute markers are dropped first, so "$A$1:$C$3" becomes "A1:C3" and gives corners
        // (1,1) and (3,3). The reader constructor does no such stripping, so a ref containing '$'
        // yields (-1,-1) there.
        String strToParse = StringUtils.remove(toParse, '$');
        if (strToParse.contains(":")) {
            topLeft = parseCellPoint(strToParse.substring(0, strToParse.indexOf(":")));
            bottomRight = parseCellPoint(strToParse.substring(strToParse.indexOf(":") + 1));
        } else {
            // Here both fields refer to the same Point object, whereas the reader constructor
            // parses a separate Point for each corner.
            topLeft = bottomRight = parseCellPoint(strToParse);
        }
    }

    /**
     * Arguments come in the order top, bottom, left, right. The first corner is built from left
     * and top because X holds the column.
     */
    public XlsxIntRange(int top, int bottom, int left, int right){
        topLeft = new Point(left, top);
        bottomRight = new Point(right, bottom);
    }

    public XlsxIntRange(Point topLeft, Point bottomRight){
        this.topLeft = topLeft.copy();
        this.bottomRight = bottomRight.copy();
    }

    public XlsxIntRange(Point topLeft, int ptBotX, int ptBotY){
        this.topLeft = topLeft.copy();
        bottomRight = new Point(ptBotX, ptBotY);
    }

    public XlsxIntRange(int ptTopX, int ptTopY, Point bottomRight){
        this.topLeft = new Point(ptTopX, ptTopY);
        this.bottomRight = bottomRight.copy();
    }


    /**
     * Only checks that each side of the first colon is made of letters and digits once '$' is
     * removed; it does not check their order.
     */
    public static boolean isValidRange(String range){
        String strToParse = StringUtils.remove(range, '$');
        if (strToParse.contains(":")) {
            return (StringUtils.isAlphanumeric(strToParse.substring(0, strToParse.indexOf(":"))) &&
                    StringUtils.isAlphanumeric(strToParse.substring(strToParse.indexOf(":") + 1)));
        }
        return StringUtils.isAlphanumeric(strToParse);
    }

    /**
     * Returns (-1,-1) for any text that is not purely letters and digits, which includes an empty
     * string under commons-lang3.
     */
    private Point parseCellPoint(String ref) {
        if(!StringUtils.isAlphanumeric(ref)){
            return new Point(-1, -1);
        }
        int colNum = 0, i = 0;
        String chars = ref.toUpperCase();
        while (i < chars.length() && chars.charAt(i) >= 'A') {
            // Letters accumulate as base-26 digits with A as 1. For "AB": A gives 1, then B gives
            // 2 + 26*1 = 28.
            colNum = (chars.charAt(i) - 64) + (26 * colNum);
            ++i;
        }
        int row = 0;
        // A row is read only when letters were found and something follows them. So "C" gives
        // (3,0) and "12" gives (0,0), while text such as "A1B" makes parseInt throw
        // NumberFormatException.
        if (i > 0 && i < chars.length()) {
            row = Integer.parseInt(chars.substring(i));
        }
        return new Point(colNum, row);
    }

    public boolean contains(int ptX, int ptY){
        return (ptX >= this.topLeft.getX() && ptX <= bottomRight.getX() && ptY >= this.topLeft.getY() && ptY <= bottomRight.getY());
    }

    public boolean contains(Point p){
        return (p.getX() >= this.topLeft.getX() && p.getX() <= bottomRight.getX() && p.getY() >= this.topLeft.getY() && p.getY() <= bottomRight.getY());
    }
    /* Does not cover the case where two ranges overlap at a single coordinate or line.
     *  For that kind of overlap use the contains() method.
     */
    public boolean collidesWith(XlsxIntRange range)
    {
        // Traced example: this = B2:D4 and range = C3:E5. 2 >= 3+2 fails, 2+2 < 3 fails, and the
        // two row tests fail the same way, so the ranges collide. Two equal single cells fail at
        // the first test, since 1 >= 1+0.
        if(this.topLeft.getX() >= range.topLeft.getX() + range.width() ||
                this.topLeft.getX() + this.width() < range.topLeft.getX() ||
                this.topLeft.getY() >= range.topLeft.getY() + range.height() ||
                this.topLeft.getY() + this.height() < range.topLeft.getY()){
            return false;
        }
        return true; //The ranges intersect
    }

    public boolean startsAt(int ptX, int ptY){
        return this.topLeft.getX() == ptX && this.topLeft.getY() == ptY;
    }
    public boolean endsAt(int ptX, int ptY){
        return this.bottomRight.getX() == ptX && this.bottomRight.getY() == ptY;
    }



    public float compare(XlsxIntRange oRect){
        // Compares by column, then by row when the columns match. A negative result means this
        // range starts earlier.
        if(oRect.topLeft.getX() == this.topLeft.getX()){
            return this.topLeft.getY() - oRect.topLeft.getY();
        }
        return this.topLeft.getX() - oRect.topLeft.getX();
    }

    public static Comparator<XlsxIntRange> descendingComparator(){
        // Sorts by row and then by column, smaller first. For example, C1 comes before A2, and A2
        // before B2.
        return Comparator.comparing(XlsxIntRange::_topLeft, (p1, p2) -> {
            if(p2.getY() == p1.getY()){
                return (int)(p1.getX() - p2.getX());
            }
            return (int)(p1.getY() - p2.getY());
        });
    }

    public static Comparator<XlsxIntRange> ascendingComparator(){
        // The reversed subtraction sorts by column and then by row, larger first. For example, B1
        // comes before A5, and A5 before A2.
        return Comparator.comparing(XlsxIntRange::_topLeft, (p1, p2) -> {
            if(p2.getX() == p1.getX()){
                return (int)(p2.getY() - p1.getY());
            }
            return (int)(p2.getX() - p1.getX());
        });
    }

    @Override
    public XlsxIntRange clone(){
        return new XlsxIntRange(this.topLeft, this.bottomRight); //Constructor makes internal Points copies
    }

    @Override
    public String toString(){
        StringBuilder concat = new StringBuilder();
        concat.append( "Top Left: ").append(this.topLeft.getX()).append(", ").append(this.topLeft.getY()).append("  ");
        concat.append("Bot Right: ").append(this.bottomRight.getX()).append(", ").append(this.bottomRight.getY());
        return concat.toString();
    }

}
