package com.quanelix.office;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Snowbnd;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final
class excel extends FormatFilter
            implements DocumentInputInterface
{
   private static int drawObject (BiffContext biffContext, Graphics2D g2, PageLayout2 plobj, 
                           Rectangle mediaBox, int i100_dpi)
   {
      int transform;
      int rotation;
      int status = 0;

      Bundle bndl = new Bundle ();
      ColorFill lndata = new ColorFill ();
      LineStyle mdfdata = new LineStyle ();
      GradientStyle cxFlp = new GradientStyle ();
      BorderProps imgreprec = new BorderProps();
      Transform2 csprec = new Transform2 ();
      PageGeometry trxdata = new PageGeometry ();
      ImageProps iSize = new ImageProps ();
      ShapeFrame bpsprec = new ShapeFrame ();
      TextBoxProps fsp = new TextBoxProps ();
      
      ShapeRenderer.readTextProps (plobj.spanCount, plobj.cells, lndata);
      ShapeRenderer.readParaProps (plobj.spanCount, plobj.cells, mdfdata);
      ShapeRenderer.readFrameProps (plobj.spanCount, plobj.cells, csprec);
      ShapeRenderer.readScale (plobj.spanCount, plobj.cells, cxFlp);
      ShapeRenderer.readBorderProps (plobj.spanCount, plobj.cells, imgreprec);
      ShapeRenderer.readPageGeometry (plobj.spanCount, plobj.cells, trxdata);
      ShapeRenderer.readImageProps (plobj.spanCount, plobj.cells, iSize);
      ShapeRenderer.applyFrameRecords (plobj.spanCount, plobj.cells, bpsprec);
      ShapeRenderer.applyTextRecords (plobj.spanCount, plobj.cells, fsp);
      
      bndl.slotI = new Placeholder ();
      bndl.slotO = new EmptyHolder ();
      bndl.slotR = new FontStyle ();
      bndl.slotS = new ShapeGeometry ();
      bndl.slotT = new TextBox ();
      bndl.slotU = new PageGeometry ();
      
      status = scaleTwips ((short) i100_dpi, 2*imgreprec.extent.value, imgreprec.extent.unit);
      if (-1.0 == iSize.height)
      {
         if (0 == mediaBox.height - mediaBox.y)
            iSize.height = 0x24 * i100_dpi / 72.0;
         else
            iSize.height = mediaBox.height - mediaBox.y;
      }
      else
      {
        iSize.height *= i100_dpi;
        iSize.height /= 72.0;
      }
      
      bndl.slotL = lndata;
      bndl.slotQ = mdfdata;
      bndl.slotV = cxFlp;
      bndl.slotH = csprec;
      bndl.slotM = imgreprec;
      bndl.slotN = iSize;
      bndl.slotF = bpsprec;
      bndl.slotG = fsp;
      
      // convert from EMUs
      mdfdata.width /= 9525;
      
      Rectangle extents = new Rectangle();
      extents.x = mediaBox.x;
      extents.y = mediaBox.y;
      extents.width = mediaBox.width;
      extents.height = mediaBox.height;
      
      transform = plobj.flags;
      rotation = plobj.indexA;
      
      /* 0x40: flipped hor
         0x80: flipped ver */
      int flipHor, flipVer, tempSwap;
  
      flipHor = (plobj.flags & 0x40);
      flipVer = (plobj.flags & 0x80);

      if ((0 != flipHor) && (20 != rotation) && (88 != rotation) && (176 != rotation))
      {
         tempSwap = extents.x;
         extents.x = extents.width;
         extents.width = tempSwap;
      }
      if ((0 != flipVer) && (20 != rotation) && (88 != rotation) && (176 != rotation))
      {
         tempSwap = extents.y;
         extents.y = extents.height;
         extents.height = tempSwap;
      }
      bndl.countA = flipHor;
      bndl.countB = flipVer;
	
      // the renderer itself
      if ((75 == rotation) || (0 != (transform & 1)))
         return status;

      status = ShapeRenderer.renderShape (g2, extents, rotation, bndl, biffContext.mainInfo.stream, biffContext.mainInfo.visible);
      return status;
   }

   private static int processObjectRecords (BiffContext biffContext)
   {
      int tmp_p = biffContext.heightValue;
      int bVisible = 1;
      int bHidden = 0;
      int bPrint = 1;
      short tmp_shrt;
      int dim_area = 0;
      int i;

      tmp_shrt = readLeShort (biffContext.tailBytes, tmp_p);
      dim_area = tmp_shrt - 2;
      tmp_p+=2;

      if (21 != readLeShort (biffContext.tailBytes, tmp_p))
         return(0);

      // walk the sub-records of the object
      for(;tmp_p < biffContext.heightValue+dim_area;)
      {
         switch (readLeShort (biffContext.tailBytes, tmp_p))
         {
          case 0x12:
            tmp_p+=2;
            tmp_shrt = readLeShort (biffContext.tailBytes, tmp_p);
            tmp_p+=2;
            readLeShort (biffContext.tailBytes, tmp_p);
            tmp_p+=tmp_shrt;
            continue;

          case 0x0015:
            biffContext.tableInfo = readBoundsRecord (biffContext, tmp_p);
            tmp_p+=2;
            tmp_p+=2;
            tmp_p+=biffContext.tableInfo.top;

            bVisible = (0 != (biffContext.tableInfo.gap & 0x10)) ? 1 : 0;
            bHidden = (0 != (biffContext.tableInfo.gap & 0x80)) ? 1 : 0;
            bPrint = (0 != (biffContext.tableInfo.gap & 8)) ? 1 : 0;
            continue;

          default:
            tmp_p+=2;
            tmp_shrt = readLeShort (biffContext.tailBytes, tmp_p);
            tmp_p+=2;
            tmp_p+=tmp_shrt;
            continue;
         }
      }

      if (null == biffContext.tableInfo)
         return (0);

      if (0 == bVisible || 1 == bHidden || (0 == bPrint && 0 != biffContext.mainInfo.printing))
         return (0);

      if (8 == biffContext.tableInfo.right)
      {
         int page;

         page = biffContext.zoomValue;
         i = biffContext.countU;

         if (1 == (( 0 != ((biffContext.frames[i]).flags & 8)) ? 1 : 0 ))
         {
            return(0);
         }
         if (biffContext.frames[i].position.y + biffContext.frames[i].size.y > biffContext.mainInfo.maxY)
            biffContext.mainInfo.maxY = biffContext.frames[i].position.y + biffContext.frames[i].size.y;

         if ((1 == biffContext.mainInfo.styleB) && (biffContext.offsetB >= biffContext.mainInfo.startOffset) && 
            (null != biffContext.rowsInfo[page].data) && (0 < i))
         {
            Snowbnd doc = new Snowbnd ();
            int ret;

            DataInputStream rSP = new DataInputStream (new ByteArrayInputStream (biffContext.rowsInfo[page].data));
            ret = doc.IMG_decompress_bitmap (rSP, 0);
            if (0 <= ret)
            {
               if ((1 == biffContext.mainInfo.bitsPerPixel) && (1 < doc.getOrig_bits_pix()))
               {
                  doc.IMG_diffusion_mono ();
               }
               else if ((24 == biffContext.mainInfo.bitsPerPixel) && (24 > doc.getOrig_bits_pix()))
               {
                  doc.IMG_promote_24 ();
               }

               int flip_vert, flip_horz;

               flip_horz = (0 != (biffContext.frames[i].flags & 64)) ? 1 : 0;
               flip_vert = (0 != (biffContext.frames[i].flags & 128)) ? 1 : 0;

               if (1 == flip_horz)
               {
                  ret = doc.IMG_flip_bitmapx ();
                  if (0 > ret)
                     return(ret);
               }
               if (1 == flip_vert)
               {
                  ret = doc.IMG_flip_bitmapy ();
                  if (0 > ret)
                     return(ret);
               }

               int sbdoc_width, sbdoc_height, img_width, img_height;

               sbdoc_width = doc.getWidth();
               sbdoc_height = doc.getHeight();
                     
               //--- get crop rectangle ---
               if (0 == biffContext.frames[i].crop.x && 0 == biffContext.frames[i].crop.y 
                 && 0 == biffContext.frames[i].crop.width && 0 == biffContext.frames[i].crop.height)
               {
                  // no crop: fit the image into the frame keeping its aspect ratio
                  double ratio = (double)sbdoc_width / (double)sbdoc_height;
                  img_height = biffContext.frames[i].size.y;
                  img_width = (int)(ratio * img_height);
                  if (img_width > biffContext.frames[i].size.x)
                  {
                     img_width = biffContext.frames[i].size.x;
                     img_height = (int)((double)img_width / ratio);
                  }
               }
               else
               {
                  double double_x_fraction;
                  double double_y_fraction;
                  double double_width_fraction;
                  double double_height_fraction;
                  int int_x_pixel;
                  int int_y_pixel;
                  int int_width_pixel;
                  int int_height_pixel;
                  int int_right;
                  int int_bottom;
                  
                  // crop values are 16.16 fixed point fractions
                  double_x_fraction = ((biffContext.frames[i].crop.x & 0xFFFF0000) + (biffContext.frames[i].crop.x & 0x0000FFFF)/65536.0);
                  double_width_fraction = ((biffContext.frames[i].crop.width & 0xFFFF0000) + (biffContext.frames[i].crop.width & 0x0000FFFF)/65536.0);
                  double_y_fraction = ((biffContext.frames[i].crop.y & 0xFFFF0000) + (biffContext.frames[i].crop.y & 0x0000FFFF)/65536.0);
                  double_height_fraction = ((biffContext.frames[i].crop.height & 0xFFFF0000) + (biffContext.frames[i].crop.height & 0x0000FFFF)/65536.0);
                         
                  int_x_pixel = (int)(double_x_fraction * sbdoc_width);
                  int_width_pixel = (int)(double_width_fraction * sbdoc_width);
                  int_y_pixel = (int)(double_y_fraction * sbdoc_height);
                  int_height_pixel = (int)(double_height_fraction * sbdoc_height);
                  int_right = sbdoc_width - int_x_pixel - int_width_pixel;
                  int_bottom = sbdoc_height - int_y_pixel - int_height_pixel;

                  if (int_right < 0)
                     int_right = -int_right;
                  if (int_bottom < 0)
                     int_bottom = -int_bottom;

                  doc.IMG_set_croprect (int_x_pixel,int_y_pixel,int_right,int_bottom);

                  img_width = biffContext.frames[i].size.x;
                  img_height = biffContext.frames[i].size.y;
               }

               if ((biffContext.frames[i].position.y >= biffContext.mainInfo.viewTop) && (biffContext.frames[i].position.y <= biffContext.mainInfo.viewBottom))
               {
                  //--- location and dimensions ---
                  if (false == biffContext.mainInfo.visible)
                  {
                     doc.IMG_display_bitmap (biffContext.mainInfo.graphics, biffContext.frames[i].position.x, 
                              (biffContext.frames[i].position.y - biffContext.mainInfo.viewTop), img_width, img_height);
                  }
                  else
                  {
                     docext.snbd_add_fillcolor (biffContext.mainInfo.stream, Color.white.hashCode());
                     docext.snbd_add_image (biffContext.mainInfo.stream, biffContext.rowsInfo[page].data, biffContext.rowsInfo[page].dataLength, 0, 0, biffContext.mainInfo.bitsPerPixel, docext.SNBDDOC_IMAGE, 0);
                     docext.snbd_draw_bitmap (biffContext.mainInfo.stream, (float)(biffContext.frames[i].position.x * 72.0 / biffContext.mainInfo.dpi), 
                                          (float)((biffContext.frames[i].position.y - biffContext.mainInfo.viewTop)* 72.0 / biffContext.mainInfo.dpi), 
                                          (float)(img_width * 72.0 / biffContext.mainInfo.dpi), (float)(img_height * 72.0 / biffContext.mainInfo.dpi));
                  }
               }
            }
         }
      }
      else if ((6 == biffContext.tableInfo.right) || (2 == biffContext.tableInfo.right))
      {
         i = biffContext.countU;
      }
      else if ((30 == biffContext.tableInfo.right) && (1 == biffContext.mainInfo.styleB))
      {
         for (i = 0; i < biffContext.countV; i++)
         {
            if ((biffContext.frames[i].index & 0xff) == biffContext.countW)
            {
               Rectangle extents = new Rectangle();
               extents.x = biffContext.frames[i].position.x;
               extents.y = biffContext.frames[i].position.y;
               extents.width = biffContext.frames[i].position.x + biffContext.frames[i].size.x;
               extents.height = biffContext.frames[i].position.y + biffContext.frames[i].size.y;

               if (0 == (biffContext.frames[i].flags & 1))
                  drawObject (biffContext, biffContext.mainInfo.graphics, biffContext.frames[i], extents, biffContext.mainInfo.dpi);
            }
         }
      }
		
      return 0;
   }
	   
   private static int advanceRows (BiffContext biffContext, int tgtRow)
   {
      int i;
      int tStatus = 0;

      for (i = biffContext.mainInfo.row; i < tgtRow; i++)
      {
         if ((i < 0) || (i >= biffContext.tabStops.length) || (0 == biffContext.tabStops[i]))
            biffContext.mainInfo.position.y += biffContext.mainInfo.defaultRowHeight;
         else
            biffContext.mainInfo.position.y += biffContext.tabStops[i];
      }
      if ((tgtRow < 0) || (tgtRow >= biffContext.tabStops.length) || (0 == biffContext.tabStops[tgtRow]))
         biffContext.mainInfo.rowHeight = biffContext.mainInfo.defaultRowHeight;
      else
         biffContext.mainInfo.rowHeight = biffContext.tabStops[tgtRow];

      biffContext.mainInfo.row = tgtRow;
      if (1 == biffContext.mainInfo.styleB)
      {
         if (biffContext.mainInfo.currentPage == biffContext.mainInfo.targetPage)
         {
            if ((biffContext.mainInfo.position.y + biffContext.mainInfo.margins.top) >= (biffContext.mainInfo.pageSize.y - biffContext.mainInfo.margins.bottom))
            {
               biffContext.mainInfo.position.y = 0;
               tStatus = 100;
            }
         }
      }
      else if (0 == biffContext.mainInfo.styleC)
      {
         if ((biffContext.mainInfo.position.y + biffContext.mainInfo.margins.top) >= (biffContext.mainInfo.pageSize.y - biffContext.mainInfo.margins.bottom))
         {
            biffContext.mainInfo.currentPage++;
            biffContext.mainInfo.position.y = 0;
            if (biffContext.mainInfo.currentPage == biffContext.mainInfo.targetPage)
               biffContext.mainInfo.styleB = 1;
         }
      }

      return(tStatus);
   }

   private static int processCellRecord (BiffContext biffContext, int tmp_p, int what)
   {
      int tStatus = 0;
      int i;
      int innerI;
      int h,g,j;
      int curRowHeight;

      StreamInfo exlData = new StreamInfo();

      tmp_p+=2;

      exlData.row = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      exlData.column = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      exlData.xfIndex = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      exlData.firstWord = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p+=4;
      exlData.secondWord = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p+=4;
      exlData.trailer = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;

      if (biffContext.debug)
      {
         moveToRow (biffContext, exlData.row);
      }
      else
      {
         tStatus = advanceRows (biffContext, exlData.row);
      }

      if (((false == biffContext.debug) || (exlData.row == biffContext.mainInfo.row)) && (100 != tStatus))
      {
         if (biffContext.debug)
         {
            while (biffContext.mainInfo.column < exlData.column)
            {
               advanceX (biffContext);
               (biffContext.mainInfo.column)++;
            }
         }
         else
         {
            // set the new column
            biffContext.mainInfo.position.x = 0;
            for (i = 0; (i < exlData.column) && (i < biffContext.boundsInfo.length); i++)
            {
               biffContext.mainInfo.position.x += biffContext.boundsInfo[i].width;
            }
            (biffContext.mainInfo.column) = exlData.column;
         }

         curRowHeight = getRowHeight (biffContext);
         h = biffContext.mainInfo.column;
         g = biffContext.mainInfo.row;
         j = biffContext.mainInfo.rowHeight;
            
         if ((1 == biffContext.mainInfo.styleB) && (0 < curRowHeight))
         {
            // see if the cell is merged with others
            i = 0;
            innerI = 0;
            while ((0 == i) && (innerI < biffContext.countS))
            {
               if ((biffContext.namesInfo[innerI].firstRow == biffContext.mainInfo.row) && (biffContext.namesInfo[innerI].firstColumn == biffContext.mainInfo.column))
               {
                  i = 1;
                  break;
               }
               innerI++;
            }

            if (1 == i)
            {
               while (biffContext.mainInfo.column < biffContext.namesInfo[innerI].lastColumn)      // in columns?
               {
                  biffContext.mainInfo.column++;
                  curRowHeight += getRowHeight (biffContext);
               }
               while (biffContext.mainInfo.row < biffContext.namesInfo[innerI].lastRow)      // in rows?
               {
                  biffContext.mainInfo.row++;
                  biffContext.mainInfo.rowHeight += j;
               }
            }
            biffContext.mainInfo.cellWidth = curRowHeight;
            biffContext.mainInfo.cellRight = getCellRightEdge (biffContext);
            // draw
            formatCellValue (biffContext, exlData, what);

            if (1 == i)
               biffContext.namesInfo[innerI].endColumn = biffContext.mainInfo.column;

            // restore the saved position
            biffContext.mainInfo.column = h;
            biffContext.mainInfo.row = g;
            biffContext.mainInfo.rowHeight = j;
         }

         biffContext.mainInfo.rowHeight = j;  // restore the row height
               
         advanceX (biffContext);

         if (biffContext.debug)
            (biffContext.mainInfo.column)++;

         if (biffContext.mainInfo.column > biffContext.sizeInfo.maxColumn)
            biffContext.sizeInfo.maxColumn = (short)biffContext.mainInfo.column;
      }
      return(tStatus);
   } // processCellRecord()

   private static int processFormulaRecord (BiffContext biffContext, int tmp_p)
   {
      int tStatus = 0;
      int i,ct;
      int innerI;
      int h,g,j;
      int curRowHeight;
      short fmla_len;
      int tmp_p2;
      int tmp_end;

      short origHcell = (short)biffContext.mainInfo.column;

      fmla_len = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      tmp_p2 = tmp_p+fmla_len;
      tmp_end = tmp_p+fmla_len;

      TrackInfo trkdata = new TrackInfo();

      //--- Grab the cell ---
      trkdata.row = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.column = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.xfIndex = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.value = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p+=4;

      if (biffContext.debug)
      {
         moveToRow (biffContext, trkdata.row);
      }
      else
      {
         tStatus = advanceRows (biffContext, trkdata.row);
      }

      if (((false == biffContext.debug) || (trkdata.row == biffContext.mainInfo.row)) && (100 != tStatus))
      {
         if (biffContext.debug)
         {
            while (biffContext.mainInfo.column < trkdata.column)
            {
               advanceX (biffContext);
               (biffContext.mainInfo.column)++;
            }
         }
         else
         {
            // set the new column
            biffContext.mainInfo.position.x = 0;
            for (i = 0; (i < trkdata.column) && (i < biffContext.boundsInfo.length); i++)
            {
               biffContext.mainInfo.position.x += biffContext.boundsInfo[i].width;
            }
            (biffContext.mainInfo.column) = trkdata.column;
         }

         curRowHeight = getRowHeight (biffContext);
         h = biffContext.mainInfo.column;
         g = biffContext.mainInfo.row;
         j = biffContext.mainInfo.rowHeight;
            
         if ((1 == biffContext.mainInfo.styleB) && (0 < curRowHeight))
         {
            // see if the cell is merged with others
            i = 0;
            innerI = 0;
            while ((0 == i) && (innerI < biffContext.countS))
            {
               if ((biffContext.namesInfo[innerI].firstRow == biffContext.mainInfo.row) && (biffContext.namesInfo[innerI].firstColumn == biffContext.mainInfo.column))
               {
                  i = 1;
                  break;
               }
               innerI++;
            }

            if (1 == i)
            {
               while (biffContext.mainInfo.column < biffContext.namesInfo[innerI].lastColumn)      // in columns?
               {
                  biffContext.mainInfo.column++;
                  curRowHeight += getRowHeight (biffContext);
               }
               while (biffContext.mainInfo.row < biffContext.namesInfo[innerI].lastRow)      // in rows?
               {
                  biffContext.mainInfo.row++;
                  biffContext.mainInfo.rowHeight += j;
               }
            }
            else 
            {
               if ((trkdata.xfIndex >= 0) && (trkdata.xfIndex < biffContext.linesInfo.length) &&
                   (0x06 == (biffContext.linesInfo[trkdata.xfIndex].values[2] & 0x7)))
               {
                  // widen the cell up to the last column of the following 0xBE record
                  if (0xBE == readLeShort (biffContext.bodyBytes, tmp_p2))
                  {
                     int len;

                     tmp_p2+= 2;
                     len = readLeShort (biffContext.bodyBytes, tmp_p2);
                     ct = readLeShort (biffContext.bodyBytes, tmp_p2+len);

                     while ((biffContext.mainInfo.column < ct) && (curRowHeight < biffContext.mainInfo.pageSize.x))
                     {
                        biffContext.mainInfo.column++;
                        curRowHeight += getRowHeight (biffContext);
                     }
                  }
               }
               else if ((tmp_p2 < tmp_end) && (0x201 != readLeShort (biffContext.bodyBytes, tmp_p2)) && 
                        (0xBE != readLeShort (biffContext.bodyBytes, tmp_p2)) &&
                        (biffContext.mainInfo.row == readLeShort (biffContext.bodyBytes, tmp_p2+4)) &&
                        (((biffContext.mainInfo.column + 1) == readLeShort (biffContext.bodyBytes, tmp_p2+6))))
               {
                  // the next record is a cell in the adjacent column of this row
                  biffContext.mainInfo.nextCellOccupied = 1;
               }
            }
            biffContext.mainInfo.cellWidth = curRowHeight;
            biffContext.mainInfo.cellRight = getCellRightEdge (biffContext);
            // draw
            tStatus = drawCell (biffContext, trkdata);

            if (1 == i)
               biffContext.namesInfo[innerI].endColumn = biffContext.mainInfo.column;

            // restore the saved position
            biffContext.mainInfo.column = h;
            biffContext.mainInfo.row = g;
            biffContext.mainInfo.rowHeight = j;
         }

         advanceX (biffContext);

         if (biffContext.debug)
            (biffContext.mainInfo.column)++;

         if (biffContext.mainInfo.column > biffContext.sizeInfo.maxColumn)
            biffContext.sizeInfo.maxColumn = (short)biffContext.mainInfo.column;
      }
      return(tStatus);
   } // processFormulaRecord

   private static int processNumberRecord (BiffContext biffContext, int tmp_p)
   {
      int tStatus = 0;
      int i;
      int high, low;

      tmp_p += 2;
      Scale trkdata = new Scale();
      trkdata.row = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p += 2;
      trkdata.column = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p += 2;
      trkdata.xfIndex = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p += 2;
      low = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p += 4;
      high = readLeInt (biffContext.bodyBytes, tmp_p);

      if (biffContext.debug)
        moveToRow (biffContext, trkdata.row);
      else
        tStatus = advanceRows (biffContext, trkdata.row);

      if (((!biffContext.debug) || (trkdata.row == biffContext.mainInfo.row)) && (100 != tStatus))
      {
         int val_sgn;
         int current;
         double exp_result;
         double sig_high;
         double sig_low;

         // decode the IEEE double from its two 32-bit words
         if ((high & 0x80000000) != 0)
            val_sgn = -1;
         else
            val_sgn = 1;

         current = high & 0x7fffffff;
         exp_result = Math.pow ((double)2.0, (current >> 20) - 1023);

         sig_high = current & 0xfffff;
         for (i=0; i<20; i++)
            sig_high /= 2.0;

         sig_low = low >> 1 & 0x7fffffff;
         for (i=0; i<51; i++)
            sig_low /= 2.0;

         trkdata.value = exp_result * (sig_high + 1.0) * (double) val_sgn; /* 1.0 adds the implicit bit */
         trkdata.value += exp_result * sig_low * val_sgn;

         if (biffContext.debug)
         {
            while (biffContext.mainInfo.column < trkdata.column)
            {
               advanceX (biffContext);
               (biffContext.mainInfo.column)++;
            }
         }
         else
         {
            // set the new column
            biffContext.mainInfo.position.x = 0;
            for (i = 0; (i < trkdata.column) && (i < biffContext.boundsInfo.length); i++)
               biffContext.mainInfo.position.x += biffContext.boundsInfo[i].width;
            (biffContext.mainInfo.column) = trkdata.column;
         }

         // --- Display a cell ---
         if ((1 == biffContext.mainInfo.styleB) && (0 < getRowHeight (biffContext)))
            tStatus = drawNumberCell (biffContext, trkdata);

         advanceX (biffContext);
      
         if (biffContext.debug)
            (biffContext.mainInfo.column)++;

         if (biffContext.mainInfo.column > biffContext.sizeInfo.maxColumn)
            biffContext.sizeInfo.maxColumn = (short)biffContext.mainInfo.column;
      }

      return(tStatus);
   } // processNumberRecord()

   // draws a run of cells that share one record
   private static int processBlankCells (BiffContext biffContext, int tmp_p)
   {
      int tStatus = 0;
      int ct;
      TrackInfo trkdata = new TrackInfo();
      short last_cell;

      ct = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      last_cell = readLeShort (biffContext.bodyBytes, tmp_p+ct-2);

      trkdata.row = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.column = (short)(readLeShort (biffContext.bodyBytes, tmp_p) & 0x7FFF);
      tmp_p+=2;

      if (biffContext.debug)
      {
         moveToRow (biffContext, trkdata.row);
      }
      else
      {
         tStatus = advanceRows (biffContext, trkdata.row);
      }

      if (((false == biffContext.debug) || (trkdata.row == biffContext.mainInfo.row)) && (100 != tStatus))
      {
         while ((biffContext.mainInfo.column != trkdata.column) &&
                (biffContext.mainInfo.column < trkdata.column) &&
                (biffContext.mainInfo.column <= last_cell))
         {
            advanceX (biffContext);
            (biffContext.mainInfo.column)++;
         }

         while (biffContext.mainInfo.column <= last_cell)
         {
            trkdata.xfIndex = readLeShort (biffContext.bodyBytes, tmp_p);
            tmp_p+=2;
            trkdata.value = readLeInt (biffContext.bodyBytes, tmp_p);
            tmp_p+=4;
            if ((1 == biffContext.mainInfo.styleB) && (0 < getRowHeight (biffContext)))
            {
               biffContext.mainInfo.cellWidth = getRowHeight (biffContext);
               biffContext.mainInfo.cellRight = getCellRightEdge (biffContext);
               tStatus = drawCell (biffContext, trkdata);
            }

            advanceX (biffContext);
            (biffContext.mainInfo.column)++;
         }
      }
      return(tStatus);
   }
}
