/*
 * Represents a free-form polygon whose vertices are held in the shape properties' path list.
 * Position, width and height are derived from the vertices on first request and cached in the
 * inherited fields. Moving shifts the position, each vertex, every container and the collision
 * rectangle together. Drawing truncates the vertices to ints and passes them to the shared polygon
 * routine.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

public class Polygon extends  Shape 
{

	public Polygon(ShapeProperties prop)
	   {
	   super(prop);
	   }
	
	/**
	 * The vertex list is copied, but its Point objects are shared with the caller, so a later move
	 * also shifts the caller's points. Filling is on only when a fill colour is given.
	 */
	public Polygon(ArrayList<Point> verts,Color fill)
	   {
	   super();
	   sp.pathConnectLocs = new ArrayList<Point>(verts);
	   sp.setFilled(fill!=null);
	   sp.fillColor = fill;
	   }
	
	public Polygon(ArrayList<Point> verts,Color fill,Color stroke, float stroke_width)
	   {
	   super();
	   sp.pathConnectLocs = new ArrayList<Point>(verts);
	   sp.setFilled(fill != null);
	   sp.fillColor = fill;
	   sp.setStroked(stroke != null);
	   sp.strokeColor = stroke;
	   sp.strokeWeight = stroke_width;
	   }
	
	@Override
	public Point getPosition()
	   {
	   if (pos == null)
	      if(sp.pathConnectLocs!=null)
	    	  {
	    	  // The top-left corner is the smallest x and the smallest y over all vertices, cached
	    	  // in pos; for (10,5), (40,25) and (20,30) it is (10,5). Without a vertex list the
	    	  // origin is used.
	    	  float left = 1000000;
	    	  float top = 1000000;
	    	  for (Point p : sp.pathConnectLocs)
	    	  	{
	    		left = Math.min(left,p.getX());
	    		top = Math.min(top,p.getY());
	    		}
	    	  pos = new Point(left,top);
	    	  }
	      else
	    	  {
	    	  pos = new Point(0,0);
	    	  }
	   return pos;
	   }

	@Override
	public float getWidth()
	   {
	   // Width is max x minus min x and is recomputed whenever the cached value is zero; the
	   // sample vertices give 40 - 10 = 30, and height likewise gives 30 - 5 = 25.
	   if (width == 0 )
	      if(sp.pathConnectLocs != null)
	    	  {
	    	  float left = 100000;
	    	  float right = -100000;
	    	  for (Point p : sp.pathConnectLocs)
	    	  	{
	    		left = Math.min(left,p.getX());
	    		right = Math.max(right,p.getX());
	    		}
	    	  width = right - left;
	    	  }
	   return  width;
	   }

	@Override
	public float getHeight()
	   {
	   if (height == 0)
		   if(sp.pathConnectLocs != null)
	    	  {
	    	  float top = 100000;
	    	  float bottom = -100000;
	    	  for (Point p : sp.pathConnectLocs)
	    	  	{
	    		top = Math.min(top,p.getY());
	    		bottom = Math.max(bottom,p.getY());
	    		}
	    	  height = bottom - top;
	    	  }
	   return  height;
	   }
	
	/***************************************************************************/
	/**
	 * 
	 * move shape, its vertices and its containers
	 * @param delta
	 * @throws InterruptedException
	 */
	@Override
	public void move(Point delta) throws InterruptedException
	   {
	      // A position computed by getPosition is a new Point, so it has to be moved alongside the
	      // vertices to stay in step with them.
	      getPosition().move(delta);
	        
	      for(Point p : sp.pathConnectLocs )
	      	{
	    	  p.move(delta);
	      	}
	      
	      for (OfficeContainer c : getContainers())
	   	     c.move(delta);
	   	   
	      // Move collision rectangle
	      if (this.barrier != null)
	   	     this.barrier.move(delta);
	   }
	
	/***************************************************************************/
	/**
	 * 
	 * draw element
	 * @param ri
	 * @throws InterruptedException 
	 */
	 @Override
	 public void draw(OfficePageRenderInfo ri) throws InterruptedException
	    {
		 int polygon_size = sp.pathConnectLocs.size();

	     int[] path_x = new int[polygon_size];

	     int[] path_y = new int[polygon_size];

	     for(int i = 0; i < polygon_size; i++)
	     	{
	    	 path_x[i] = (int)sp.pathConnectLocs.get(i).getX();
			 path_y[i] = (int)sp.pathConnectLocs.get(i).getY();
	     	}
		 
	     OfficeGraphics.addPoly(ri,path_x, path_y, polygon_size, sp );
		 
		  super.draw(ri);
	    }

}
