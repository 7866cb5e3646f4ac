/*
 * Turns a VML group into a flat list of drawable shapes whose sizes and positions are mapped out
 * of the nested group coordinate systems. The constructor reads the outer group's properties and
 * uses flattenShapeNodes to collect every non-group element below it in document order. Each
 * element goes to the node-based adjustShapeProperties, which walks the enclosing v:group
 * ancestors from the outside in, compounding each group's width-to-coordsize scale and summing
 * offsets. Shapes whose properties are missing or invisible are dropped. The second
 * adjustShapeProperties overload instead rescales an already built shape against a given origin
 * and the outer group's scale.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.drawing.parse.ShapeType;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;

public class DocxGroupShapeContent extends DocxRunContent
{
    /**
     * Only shapes that passed the visibility filter, in the order flattenShapeNodes returned them.
     */
    public ArrayList<ShapeContent> shapeContentList=new ArrayList<ShapeContent>();

    /**
     * Properties of the outermost group node; the second adjustShapeProperties overload takes its
     * scale from here.
     */
    public ShapeProperties groupProperties;

    public ArrayList<Point> originalShapePositions = new ArrayList<Point>();

    public DocxGroupShapeContent(Node content, int dpi, DocxDocument document)
    {
        // Each ShapeProperties gets its own copy of the document relationships table.
        this.groupProperties=new ShapeProperties(content, new Hashtable<String, OfficeRelData>(document.docRels), dpi);
        ArrayList<Node> childNodes = flattenShapeNodes(content, dpi);
        for(Node node : childNodes)
        {
            ShapeContent sc = adjustShapeProperties( node, dpi, document);
            if(null!=sc.shpProps && sc.shpProps.visibility) // do not load hidden shapes
                this.shapeContentList.add(sc);
        }
    }

    /**
     * Returns the ShapeContent with mapped properties set for lines and other shapes. When the
     * built shape is null, it is returned without setShpProps being called.
     */
    public ShapeContent adjustShapeProperties(Node node, int dpi, DocxDocument document )
    {
        String idStr = "";
        // The shape-type key is the type attribute minus its first character. A registered type
        // wins, a non-v:shape element without one gets a blank ShapeType, and a plain v:shape uses
        // the three-argument constructor.
        if(node.getAttributes().getNamedItem("type") != null)
            idStr = node.getAttributes().getNamedItem("type").getNodeValue().substring(1);
        ShapeProperties sp;
        Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>(document.docRels);
        String childName = node.getNodeName();
        if(document.getShapeType(idStr)!= null)
        {
            sp = new ShapeProperties(node, rels, dpi, document.getShapeType(idStr));

        }
        else if (!childName.equals("v:shape"))
        {
            sp = new ShapeProperties(node, rels, dpi, new ShapeType());
        }
        else
        {
            sp = new ShapeProperties(node, rels, dpi);
        }
        ShapeContent sc = new ShapeContent(node, dpi, document);

        // collect the chain of enclosing groups, outermost first
        ArrayList<Node> list = new ArrayList<Node>();
        // list becomes the chain of v:group ancestors from outermost to innermost, followed by the
        // node itself. tempNode stops at the outermost group, or at the node when it has no group
        // parent.
        list.add(0, node);
        Node tempNode = node;
        while(tempNode.getParentNode() != null && tempNode.getParentNode().getNodeName().equals("v:group"))
        {
            Node parentNode = tempNode.getParentNode();
            list.add(0, parentNode);
            tempNode = parentNode;
        }

        float x = 0f, y=0f;  // net amount to adjust group positions by
        float xo = 0f;
        float yo = 0f;
        float xAdj = 0f;
        float yAdj = 0f;
        Point lastCoordOrig = null;
        Point lastScale = new Point();
        Point thisScale = new Point();
        boolean isFirstGroup = true;

        // handle lines and "normal" shapes separately
        ShapeProperties groupProp = new ShapeProperties(tempNode, rels, dpi);

        // is this a line?
        Shape s = sc.getShape();
        // Lines need their endpoints mapped and the whole line moved, while other shapes get their
        // box scaled and repositioned.
        if(null != s && (s instanceof Line))
        {
            Line line = (Line)s;
            // After this loop groupProp holds the line node's own properties, since the node is
            // the last entry in list.
            for(Node currentNode : list)
            {
                groupProp = new ShapeProperties(currentNode, rels, dpi);
                String tagName = currentNode.getNodeName();
                if(tagName.equals("v:group"))
                {
                    xAdj = 0;
                    yAdj = 0;
                    if(isFirstGroup)
                    {
                        // Scale is the group width divided by its coordsize width; for example,
                        // width 200 over coordsize 1000 gives 0.2. coordSize must be non-null.
                        thisScale.setX(groupProp.width/groupProp.coordSize.getX());
                        thisScale.setY(groupProp.height/groupProp.coordSize.getY());

                        // Only the outermost group contributes its margins. Nested groups
                        // contribute their left and top, measured from the parent's coordinate
                        // origin and scaled by the parent's scale.
                        xAdj = groupProp.marginLeft;
                        yAdj = groupProp.marginTop;
                    }
                    else
                    {
                        if(null!=lastCoordOrig && null != groupProp.left && null != groupProp.top)
                        {
                            // For example, left 300 inside a parent with coordorigin x 100 and
                            // scale 0.2 adds (300 - 100) * 0.2 = 40.
                            xAdj = (groupProp.left-lastCoordOrig.getX())*lastScale.getX() ;
                            yAdj = (groupProp.top-lastCoordOrig.getY())*lastScale.getY();
                        }
                        // a nested group maps its children through its own coordinate size as well
                        if(null != groupProp.coordSize && null != groupProp.width && null != groupProp.height)
                            thisScale = new Point(lastScale.getX() * groupProp.width / groupProp.coordSize.getX(),
                                    lastScale.getY() * groupProp.height / groupProp.coordSize.getY());
                    }

                    // calculate the net amounts to adjust the group position by
                    x+=xAdj;
                    y+=yAdj;

                    isFirstGroup = false;
                    lastScale=thisScale;
                    lastCoordOrig = groupProp.coordOrig;
                }
            }

            // adjust the from,to properties
            if(groupProp.from != null)
            {
                if(null==lastCoordOrig)
                    lastCoordOrig = new Point();
                // The line's from and to endpoints are mapped with the innermost group's scale,
                // relative to the last coordorigin seen.
                xo = (groupProp.from.getX() - lastCoordOrig.getX()) * thisScale.getX() ;
                yo = (groupProp.from.getY() - lastCoordOrig.getY()) * thisScale.getY();
                groupProp.from = new Point(xo, yo);
            }
            if(groupProp.to != null)
            {
                if(null==lastCoordOrig)
                    lastCoordOrig = new Point();
                xo = (groupProp.to.getX() - lastCoordOrig.getX()) * thisScale.getX() ;
                yo = (groupProp.to.getY() - lastCoordOrig.getY()) * thisScale.getY();
                groupProp.to = new Point(xo, yo);
            }

            sc.setShpProps( groupProp );
            // The summed group offsets shift the whole line once, after its endpoints are in the
            // group's scaled space.
            line.move(new Point(x, y));
        }

        // this (else) is not a line
        else if(null!=s)
        {
            // Here the first entry only sets the starting scale and contributes no offset, so the
            // final left and top are relative to the outermost group's own position.
            for(Node currentNode : list)
            {
                groupProp = new ShapeProperties(currentNode, rels, dpi);


                if(isFirstGroup)
                {
                    // The first entry's width, height and coordSize must be present.
                    thisScale.setX(groupProp.width/groupProp.coordSize.getX());
                    thisScale.setY(groupProp.height/groupProp.coordSize.getY());
                    xo = 0; // the first group has no offset
                    yo = 0;

                    isFirstGroup = false;
                }
                else // not the first group
                {
                    xo = 0;
                    yo = 0;
                    // if the last group has a coordinate origin...
                    if( null != lastCoordOrig)
                    {
                        // the top-left corner of the shape should not be used, because this is not aligned to a group coordinate system
                        // but the position of this nested group is
                        if(null!=groupProp.left)
                            xo = (groupProp.left - lastCoordOrig.getX()) * lastScale.getX() ;
                        if(null!=groupProp.top)
                            yo = (groupProp.top - lastCoordOrig.getY()) * lastScale.getY();
                    }
                    // not the first group, and the last group did not have a coordinate origin
                    else if( null == lastCoordOrig)
                    {
                        if(null!=groupProp.left)
                        {
                            // With no parent coordinate origin, the child's left and top are
                            // scaled from zero, and the shape is flagged as not relative to its
                            // sibling shapes.
                            xo = groupProp.left * lastScale.getX() ;
                        }
                        if(null!=groupProp.top)
                        {
                            yo = groupProp.top * lastScale.getY() ;
                        }
                        s.setRelativeToOtherShapesInGroup(false);
                    }

                    // calculate the net amounts to adjust the group position by
                    x+=xo;
                    y+=yo;

                    // a nested group maps its children through its own coordinate size as well
                    if(currentNode.getNodeName().equals("v:group") && null != groupProp.coordSize
                            && null != groupProp.width && null != groupProp.height)
                        thisScale = new Point(lastScale.getX() * groupProp.width / groupProp.coordSize.getX(),
                                lastScale.getY() * groupProp.height / groupProp.coordSize.getY());
                }

                lastScale=thisScale;
                lastCoordOrig = groupProp.coordOrig;
            }

            // adjust the group properties
            if(null != groupProp.height) sp.height = groupProp.height * thisScale.getY();
            if(null != groupProp.width) sp.width = groupProp.width * thisScale.getX();

            // top and left are overwritten only when the shape itself has them, and then they take
            // the summed offsets rather than a scaled copy of their own values.
            if(null != groupProp.top) sp.top = y;
            if(null != groupProp.left) sp.left = x;

            sc.setShpProps( sp );
        }

        return sc;
    }

    /**
     * Maps an already built shape into a group whose coordinate origin comes from groupProp but
     * whose scale comes from groupProperties. A missing origin counts as 0, a missing size leaves
     * the scale at 1, and the vertical scale falls back to the horizontal one.
     */
    public void adjustShapeProperties( ShapeContent sc, ShapeProperties groupProp, int dpi) throws InterruptedException
    {
        float y = 0.0f;
        float x = 0.0f;
        float groupScale = 1.0f;
        float groupScaleY = 1.0f;
        {
            Shape s = sc.getShape();
            ShapeProperties prop = s.sp;
            if(groupProp.coordOrig != null)
                y = groupProp.coordOrig.getY();
            if(groupProp.coordOrig != null)
                x = groupProp.coordOrig.getX();
            if(groupProperties.coordSize != null && groupProperties.width != null)
                groupScale = groupProperties.width / groupProperties.coordSize.getX();
            groupScaleY = groupScale;
            if(groupProperties.coordSize != null && groupProperties.height != null)
                groupScaleY = groupProperties.height / groupProperties.coordSize.getY();

            if(s instanceof Line)
            {
                Line l = (Line)s;
                Float ptWid;

                float newX, newY;
                float origX, origY;

                if(prop.from != null)
                {
                    // The line's points are treated as pixels: the origin is converted from points
                    // to pixels and subtracted, then the difference is converted back to points
                    // before scaling.
                    origX = OfficeHelper.pointsToPixF(x, dpi);
                    origY = OfficeHelper.pointsToPixF(y, dpi);

                    newX = prop.from.getX()-origX;
                    newY = prop.from.getY()-origY;

                    ptWid = OfficeHelper.pixFToPoints(newX, dpi);
                    float adjustedX = ptWid*groupScale;
                    ptWid = OfficeHelper.pixFToPoints(newY, dpi);
                    float adjustedY = ptWid*groupScaleY;

                    prop.from = new Point(adjustedX, adjustedY);
                    // setPosition is called for from and then for to, before adjustLine runs.
                    l.setPosition(prop.from);
                }
                if(prop.to != null)
                {
                    origX = OfficeHelper.pointsToPixF(x, dpi);
                    origY = OfficeHelper.pointsToPixF(y, dpi);

                    newX = prop.to.getX()-origX;
                    newY = prop.to.getY()-origY;

                    ptWid = OfficeHelper.pixFToPoints(newX, dpi);
                    float adjustedX = ptWid*groupScale;
                    ptWid = OfficeHelper.pixFToPoints(newY, dpi);
                    float adjustedY = ptWid*groupScaleY;

                    prop.to = new Point(adjustedX, adjustedY);
                    l.setPosition(prop.to);
                }
                l.adjustLine();
            }
            else
            {
                // Other shapes have their size scaled and their top and left taken relative to the
                // origin before scaling; for example, left 600 with origin x 100 and scale 0.5
                // becomes 250.
                if( prop.height != null)
                    prop.height =prop.height*groupScaleY;
                if( prop.width != null)
                    prop.width = prop.width*groupScale;
                if( prop.top != null)
                    prop.top = (prop.top-y)*groupScaleY;
                if( prop.left != null)
                    prop.left = (prop.left-x)*groupScale;
            }
        }
    }

    /**
     * Depth-first flattening in document order. v:group nodes themselves are never returned, but
     * every other element child is. Text and other non-element nodes are skipped.
     */
    private ArrayList<Node> flattenShapeNodes( Node content, int dpi)
    {
        // Children are pushed in reverse so that popping the stack visits them in document order.
        // A group's children are pushed the same way, so they come out before the group's later
        // siblings.
        ArrayList<Node> retList = new ArrayList<Node>();
        Stack<Node> s = new Stack<Node>();

        Node next;

        for(int i=content.getChildNodes().getLength()-1; i>=0; i--)
        {
            Node child = content.getChildNodes().item(i);
            s.add(child);
        }

        while (!s.isEmpty())
        {
            next = s.pop();

            // text and other non-element nodes carry no shape
            if(next.getNodeType() != Node.ELEMENT_NODE)
                continue;

            // not a group, just add it
            if(!next.getNodeName().equals("v:group"))
            {
                retList.add(next);
            }
            // continue to drill down into child group nodes
            else
            {
                for(int i=next.getChildNodes().getLength()-1; i>=0; i--)
                {
                    Node child = next.getChildNodes().item(i);
                    s.add(child);
                }
            }
        }

        return retList;
    }

}
