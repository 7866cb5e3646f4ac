/*
 * Builds a tree for a drawing group by sorting each child element into nested groups, shapes,
 * pictures or graphic frames, and keeps the group's own xfrm as groupTransform. Nested groups
 * recurse through the same constructor, which passes down the relationship table and resolution.
 * Once all children are read, each picture's transform is adjusted by the group transform, so the
 * result is the same whether grpSpPr comes before or after the pictures. The offset and extents
 * reported for layout come from that transform.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.parse.LocationalFunctions;
import com.quanelix.office.officex.drawing.parse.graphics.DmlGraphicFrame;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;
import java.util.Hashtable;

public class XlsxGrpSp implements LocationalFunctions {

    public ArrayList<XlsxGrpSp> groupShapes;
    public ArrayList<Pic> pics;
    public ArrayList<XlsxSp> shapes;
    public ArrayList<DmlGraphicFrame> graphicFrames;
    public Transform groupTransform;

    private XlsxGrpSp() {
        groupShapes = new ArrayList<>();
        pics = new ArrayList<>();
        shapes = new ArrayList<>();
        graphicFrames = new ArrayList<>();
    }

    public XlsxGrpSp(SnowReader reader, Hashtable<String, OfficeRelData> relations, int resolution) {
        this();
        reader.forEachChildElement((tag) -> {
            switch (tag){
                case "sp":{
                    XlsxSp pSp;
                    pSp = new XlsxSp(reader, relations, resolution);
                    shapes.add(pSp);
                    break;}
                case "grpSp":{
                    groupShapes.add(new XlsxGrpSp(reader, relations, resolution));
                    break;}
                case "pic":{
                    pics.add(new Pic(reader, relations, resolution));
                    break;}
                // Only the xfrm child of the group properties is read; any other property is
                // ignored.
                case "grpSpPr":{
                    reader.forEachChildElement((prTag) -> {
                        switch (prTag) {
                            case "xfrm": {
                                groupTransform = new Transform(reader, resolution);
                                break;
                            }

                        }
                    });
                    break; }
                case "graphicFrame":{
                    graphicFrames.add(new DmlGraphicFrame(reader, relations, resolution));
                    break;}
            }
        });
        // Runs after the loop, once groupTransform is known. Only pictures are adjusted here;
        // shapes, graphic frames and nested groups keep their transforms as parsed.
        convertPicsUnits(resolution);
    }

    @Override
    public Point getOffset() {
        // Returns null when the group carried no xfrm or the transform has no offset, so callers
        // must handle a missing position.
        if(groupTransform != null  && groupTransform.offset != null){
            return groupTransform.offset ;
        }
        return null;
    }

    @Override
    public Point getExtents() {
        if(groupTransform != null && groupTransform.extents != null){
            return groupTransform.extents;
        }
        return null;
    }

    /**
     * Does nothing when there is no group transform, and skips any picture that lacks shape
     * properties or a transform.
     */
    public void convertPicsUnits(int resolution){
        if(groupTransform != null ){
            for(Pic p : pics){
                if(p.spProps != null && p.spProps.transform != null)
                    p.spProps.transform.groupAdjust(this.groupTransform);
            }
        }
    }
}
