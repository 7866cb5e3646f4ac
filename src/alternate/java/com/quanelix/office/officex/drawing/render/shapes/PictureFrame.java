package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.layout.OfficePicture;

/***************************************************************************/
/**
 * 
 * Draw a picture frame.
 */
public class PictureFrame extends OfficePicture
   {
   /*******************************************************************/
   /**
    * 
    * create  PictureFrame
    * @param prop 
    */
   public PictureFrame(ShapeProperties prop)
      {
      super(prop);
      
      // Only a negative zIndex is kept, anything else becomes 0
      if(prop.zIndex !=null && prop.zIndex<0)
    	  {
    	  zIndex=prop.zIndex;
    	  }
      else
    	  {
    	  zIndex=0;
    	  }
      }
   }
