/*
 * Holds formatting values for a chart text run; every field is a boxed type, so each may be null.
 */
package com.quanelix.office.officex.xlsx.render.charts;

public class ChartRunProperties {
    public Float baseline;
    public Float spacing;
    public Float kern;
    public Boolean strike;
    public String underline;
    public Boolean italics;
    public Boolean bold;
    public Float size;
}
