package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.shapes.CustomGeometry;
import com.quanelix.office.officex.drawing.parse.shapes.paths.Path;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

/***************************************************************************/
/**
 * 
 * Draws a shape from custom OOX geometry: every path of the geometry, scaled from its own
 * coordinate space to the shape's size.
 */
public class CustomShape extends Shape
{
	private CustomGeometry geometry;

	public CustomShape(ShapeProperties prop, CustomGeometry geometry)
	   {
	   super(prop);
	   this.geometry = geometry;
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
	   // With no paths, only the base class draws.
	   if (geometry.paths != null)
	      {
	      boolean filled = sp.isFilled();
	      boolean stroked = sp.isStroked();
	      // addPath passes the weight on as it is; a missing one is 1 pixel, as for rectangles
	      if (sp.strokeWeight == null)
	         sp.strokeWeight = 1f;
	      for (Path p : geometry.paths)
	         {
	         // A path without w/h is given in EMUs of the shape itself.
	         float emuScale = OfficeHelper.emusToPixf(914400, ri.getResolution()) / 914400f;
	         // A maxSize above zero maps the path's own space onto the shape: a 100 wide path on a
	         // 200 wide shape scales x by 2. Otherwise the coordinates are EMUs and go through
	         // emuScale.
	         Point scale = new Point(p.maxSize.getX() > 0 ? sp.width / p.maxSize.getX() : emuScale,
	               p.maxSize.getY() > 0 ? sp.height / p.maxSize.getY() : emuScale);
	         Path placed = p.copy();
	         placed.scale(scale);
	         placed.move(getPosition());
	         // A path draws fill or stroke only if both the path and the shape allow it.
	         sp.setFilled(filled && p.isFilled());
	         sp.setStroked(stroked && p.isStroked());
	         OfficeGraphics.addPath(ri, placed, sp);
	         }
	      // Restores the shape's flags so the base class and later draws do not see the last
	      // path's values. The strokeWeight default set above stays.
	      sp.setFilled(filled);
	      sp.setStroked(stroked);
	      }
	   super.draw(ri);
	   }
}
