package com.quanelix.pdf;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class FontFactory {

  static int state = 0;
  static int defaultAlpha = 100;

  final static int renderRaster(int x, int y, int width, int height,
      GraphicsState gs, Snowbnd stBitmap, ContentStream cs) {
    int i, j, k;
    int tempval, l;
    int nextrow;
    int tempx, visible;
    byte l_rast[] = null;
    int msk = 0x80;
    double alpha = 0;
    int r = 0;
    int g = 0;
    int b = 0;

    if (gs.bitsPerPixel == 24)
      nextrow = gs.width * 3;
    else if (gs.bitsPerPixel == 4)
      nextrow = (gs.width + 0);
    else
      nextrow = (gs.width + 7) / 8;
    // pad each row to a multiple of 4 bytes
    while ((nextrow & 0x03) != 0) nextrow++;

    if (width < 0) {
      stBitmap.IMG_flip_bitmapx();
      width = -width;
    }

    if (height < 0) {
      stBitmap.IMG_flip_bitmapy();
      height = -height;
    }

    if (height == 0) {
      height = 1;
    }

    stBitmap.IMG_resize_bitmap(width, height);
    visible = 1;

    l_rast = new byte[stBitmap.getDis_rast_size() + 20];

    i = 0;
    if (y < 0){
      if (y + gs.height <= 0) return(0);
      i = -y;  /* if start is less than zero offset raster */
    }

    cs.bytesPerPixel = (stBitmap.getBitsPerPixel() / 8);
    while (i < height && y + i < gs.height) {
      stBitmap.IMGLOW_get_raster(i, l_rast);

      if (cs.invert == 1)
        for (k = 0; k < stBitmap.getDis_rast_size(); k++) {
          l_rast[k] ^= 0xff;
        }

      tempval = (y + i) * nextrow;
      j = 0;
      if(x < 0) {
        if (x + gs.width <= 0) return(0);
        j = -x;
      }

      if (gs.bitsPerPixel == 24)
        l = tempval + (x + j) * 3;
      else
        l = tempval + (x + j);

      if (cs.bitsPerPixel == 1)
        tempval = (j + 7) / 8;
      else if (cs.bitsPerPixel == 4)
        tempval = (j + 1) / 2;
      else
        tempval = j * cs.bytesPerPixel;
      for (msk = 0x80; j < width; ++j) {
        if (cs.bytesPerPixel == 3) {
          b = (l_rast[tempval] & 0xff);
          g = (l_rast[tempval + 1] & 0xff);
          r = (l_rast[tempval + 2] & 0xff);
        }
        else if (cs.bytesPerPixel == 4)  { // support for CMYK Images
          int c = (l_rast[tempval] & 0xff);
          int m = (l_rast[tempval + 1] & 0xff);
          int yellow = (l_rast[tempval + 2] & 0xff);
          int k_val = (l_rast[tempval + 3] & 0xff);

          r = 255 - (c + k_val);
          if (r < 0)
            r = 0;
          g = 255 - (m + k_val);
          if (g < 0)
            g = 0;
          b = 255 - (yellow + k_val);
          if (b < 0)
            b = 0;
        }
        else if (cs.bitsPerPixel == 8) {       /* 8 bits per pixel     */
          b = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbBlue & 0xff);
          g = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbGreen & 0xff);
          r = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbRed & 0xff);
        }                          /* 8 bits per pixel     */
        else if (cs.bitsPerPixel == 4) {      /* 4 bits per pixel     */
          if ((j & 1) == 0) {
            b = (stBitmap.dis_dib.pRgb[(l_rast[tempval] >> 4) & 15].rgbBlue & 0xff);
            g = (stBitmap.dis_dib.pRgb[(l_rast[tempval] >> 4) & 15].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[(l_rast[tempval] >> 4) & 15].rgbRed & 0xff);
          }
          else {
            b = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 15].rgbBlue & 0xff);
            g = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 15].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 15].rgbRed & 0xff);
          }
        }
        else if (cs.bitsPerPixel == 1) {    /* 1 bits per pixel     */
          if (cs.imageMask == 1)
            {                         /* masked image mask    */
              if(cs.decodeFlag != 0x0) {
                r = 0;
                g = 0;
                b = 0;
              }
              else {
                r = gs.fillRed;
                g = gs.fillGreen;
                b = gs.fillBlue;
              }
              tempx = (l_rast[tempval] & 0xff);
              if(cs.decodeFlag == 0x0) {
                if ( (tempx&msk) == 0x0)
                  visible = 1;
                else
                  visible = 0;
              }
              else {
                tempx = (tempx>>(7-(j&7)))&0x1;
                if(tempx >= cs.decodeRange[0] && tempx <= cs.decodeRange[1])
                  visible = 0;
                else
                  visible = 1;
              }
            }
          else if ( (l_rast[tempval] & msk) == 0) {
            b = (stBitmap.dis_dib.pRgb[0].rgbBlue & 0xff);
            g = (stBitmap.dis_dib.pRgb[0].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[0].rgbRed & 0xff);
          }
          else {
            b = (stBitmap.dis_dib.pRgb[1].rgbBlue & 0xff);   /* if data bit is one          */
            g = (stBitmap.dis_dib.pRgb[1].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[1].rgbRed & 0xff);
          }
        }                           /* 1 bits per pixel     */

        boolean inRaster = l >= 0 && l + (gs.bitsPerPixel == 24 ? 2 : 0) < gs.raster.length;
        if (gs.bitsPerPixel == 24 && visible == 1 && inRaster) { /* 24 bit image  */
          if (gs.blendMode == 1) { /* multiply blend */
            alpha = (gs.raster[l] & 0xff) / 255.0;
            gs.raster[l] = (byte)(alpha * b);
            alpha = (gs.raster[l + 1] & 0xff) / 255.0;
            gs.raster[l + 1] = (byte)(alpha * g);
            alpha = (gs.raster[l + 2] & 0xff) / 255.0;
            gs.raster[l + 2] = (byte)(alpha * r);
          }
          // multiply blend on inverted values
          else if (gs.blendMode == 2) {
            b = 255 - b;
            g = 255 - g;
            r = 255 - r;

            alpha = (255.0 - (gs.raster[l] & 0xff)) / 255.0;
            gs.raster[l] = (byte)(255.0 - alpha * b);
            alpha = (255.0 - (gs.raster[l + 1] & 0xff)) / 255.0;
            gs.raster[l + 1] = (byte)(255.0 - alpha * g);
            alpha = (255.0 - (gs.raster[l + 2] & 0xff)) / 255.0;
            gs.raster[l + 2] = (byte)(255.0 - alpha * r);
          }
        }
        else if (visible == 1 && inRaster) { /* non-24 bit image */
          gs.raster[l] = (byte)((b + g + r) / 3);
        }

        if (gs.bitsPerPixel == 24)   /* 24 bit image                 */
          l += 3;
        else
          l++;
        if (cs.bitsPerPixel == 1) {    /* 1 bit per pixel image        */
          msk >>= 1;
          if (msk == 0) {
            msk = 0x80;
            tempval++;
          }
        }
        else if (cs.bitsPerPixel == 4) { /* 4 bit per pixel image      */
          if ((j & 1) == 1)
            tempval++;
        }
        else
          tempval += cs.bytesPerPixel;
      }
      i++;
    }
    J2C.pdfFree(l_rast);
    return 0;
  }

  final static int renderMaskedRaster(int x, int y, int width, int height,
      GraphicsState gs,
      Snowbnd bm, ContentStream cs) {

    int i, j;
    int tempval, l;
    int width_1 = 0, width_2;
    int height_1 = 0;
    int nextrow;
    int tempx;
    int resize_factor = 0;
    int scaled = 0;         // set when the transform scales the image
    byte l_rast[] = null;
    byte l_mask[] = null;
    int l_rot = 0;

    int r = 0, g = 0, b = 0;
    int xorg = x;
    int check = 0;

    int scaleXval = 0;


    width_2 = cs.image.width;
    width_1 = cs.width;
    height_1 = cs.height;

    if (gs.ctmA != 0 && gs.ctmB != 0) {
      scaled = 1;
      scaleXval = (int)(2 * (gs.ctmA * gs.scale) + gs.ctmC * gs.scale);

      if (scaleXval < 0)
        scaleXval *= -1;

      if (cs.width < scaleXval) {
        cs.width *= 2;
        cs.height *= 2;
        bm.IMG_resize_bitmap(cs.width, cs.height);

        if (cs.width < scaleXval)
          resize_factor = (scaleXval + (cs.width / 2)) / cs.width;
      }

      width = cs.width;
      height = cs.height;
      x = 0;
      y = 0;
    } else {
      scaled = 0;
    }

    PdfColor.updateGraphicColor(cs);
    if (cs.bitsPerPixel == 0) {
      cs.bitsPerPixel = bm.getBitsPerPixel();
    }

    Snowbnd newBM = new Snowbnd();
    check = newBM.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(cs.image.data)), 0);
    if (check < 0){
      return 0;
    }

    if (newBM.getBitsPerPixel() != 8)
      newBM.IMG_color_gray();

    while ((width_2 & 0x03) != 0) width_2++;

    if(gs.bitsPerPixel == 24)
    {
      nextrow = gs.width * 3;
      while ((nextrow & 0x03) != 0)
        nextrow++;
    }
    else
      nextrow = gs.width;

    if (width < 0)
    {
      newBM.IMG_flip_bitmapx();
      bm.IMG_flip_bitmapx();
      width = -width;
    }

    if (height < 0)
    {
      newBM.IMG_flip_bitmapy();
      bm.IMG_flip_bitmapy();
      height = -height;
    }

    if (height == 0)
    {
      height = 1;
    }

    if(gs.ctmA == 0.0 && gs.ctmD == 0.0)
    {
      l_rot = -(int)((Math.atan(gs.ctmB / gs.ctmA) * 180) / Math.PI);

      newBM.IMG_rotate_bitmap(l_rot * 100);
    }

    if (scaled == 0) {
      bm.IMG_resize_bitmap(width, height);
    }

    newBM.IMG_resize_bitmap(width, height);

    l_rast = new byte[bm.getDis_rast_size() + 20];
    l_mask = new byte[newBM.getDis_rast_size() + 20];

    i = 0;
    if(y < 0){
      if (y + gs.height <= 0)
        return(0);
      i = -y;  /* if start is less than zero offset raster */
    }

    cs.bytesPerPixel = (bm.getBitsPerPixel() / 8);
    if(cs.bytesPerPixel == 0) {
      cs.bytesPerPixel = 1;
    }

    Shape cliprgn = gs.graphics.getClip();
    updateClipBounds(gs);

    if (gs.clipBounds == null) {
      gs.clipBounds = new Rectangle();
      gs.clipBounds.x = 0;
      gs.clipBounds.y = 0;
      gs.clipBounds.width = gs.width;
      gs.clipBounds.height = gs.height;
    }

    if (scaled == 0) {
      if(y < gs.clipBounds.y) {
        if(y >= 0) {
          i += gs.clipBounds.y - y;
          y = gs.clipBounds.y;
        }
        else {
          i += gs.clipBounds.y;
          y = gs.clipBounds.y;
        }
      }
      if(y + height > gs.clipBounds.y + gs.clipBounds.height)
        height = (gs.clipBounds.y + gs.clipBounds.height) - y + i;
      if(y + height < gs.clipBounds.y)
        height = 0;
      if(xorg + width < gs.clipBounds.x)
        width = 0;
    }

    int y_temp = 0;
    while (i < height && (y + i < gs.height || scaled == 1)) {
      bm.IMGLOW_get_raster(i, l_rast);      // get image
      newBM.IMGLOW_get_raster(i, l_mask);   // get mask
      tempval = (y_temp + y) * nextrow;
      y_temp++;
      j = 0;
      tempx = x;
      if(tempx < 0) {
        if (tempx + gs.width  <= 0)
          return(0);
        j = -tempx;
      }

      if (scaled == 0) {
        if(tempx < gs.clipBounds.x) {
          if(tempx >= 0) {
            j += gs.clipBounds.x - tempx;
            tempx = gs.clipBounds.x;
          }
          else {
            j += gs.clipBounds.x;
            tempx = gs.clipBounds.x;
            }
          }
        if(tempx + width  > gs.clipBounds.x + gs.clipBounds.width)
          width = (gs.clipBounds.x + gs.clipBounds.width) - tempx;
      }

      if (gs.bitsPerPixel == 24)
        l = tempval + tempx * 3;
      else
        l = tempval + tempx;

      tempval = j * cs.bytesPerPixel;
      for (; j < width; ++j) {
        boolean inRaster = l >= 0 && l + (gs.bitsPerPixel == 24 ? 2 : 0) < gs.raster.length;
        if ((l_mask[j] & 0xFF) != 0
            && (inRaster || (scaled == 1 && gs.bitsPerPixel != 24))) {
          if (cs.bytesPerPixel == 3) {
            b = (l_rast[tempval] & 0xff);
            g = (l_rast[tempval + 1] & 0xff);
            r = (l_rast[tempval + 2] & 0xff);
          }
          else if (cs.bytesPerPixel == 4)  { // support for CMYK Images
            int c = (l_rast[tempval] & 0xff);
            int m = (l_rast[tempval + 1] & 0xff);
            int yellow = (l_rast[tempval + 2] & 0xff);
            int k = (l_rast[tempval + 3] & 0xff);

            r = 255 - (c + k);
            if (r < 0)
              r = 0;
            g = 255 - (m + k);
            if (g < 0)
              g = 0;
            b = 255 - (yellow + k);
            if (b < 0)
              b = 0;
          }
          else if (cs.bytesPerPixel == 1)  {    /* 1 byte per pixel     */
            if (cs.bitsPerComponent == 8)   {       /* 8 bits per pixel     */
              b = bm.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbBlue;
              g = bm.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbGreen;
              r = bm.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbRed;
            }                          /* 8 bits per pixel     */
            else {      /* 1 bit per pixel     */
              int mask_tempval = j/8;
              b = bm.dis_dib.pRgb[(l_rast[mask_tempval]  >> 7 - (j & 7)) & 1].rgbBlue;
              g = bm.dis_dib.pRgb[(l_rast[mask_tempval]  >> 7 - (j & 7)) & 1].rgbGreen;
              r = bm.dis_dib.pRgb[(l_rast[mask_tempval]  >> 7 - (j & 7)) & 1].rgbRed;
            }
          }

          if (gs.bitsPerPixel == 24)   /* 24 bit image                 */
          {
            r = (r * ((l_mask[j] & 0xFF))) / 255;
            g = (g * ((l_mask[j] & 0xFF))) / 255;
            b = (b * ((l_mask[j] & 0xFF))) / 255;

            r += (gs.raster[l + 2] &0xFF) *  (255 - (l_mask[j] & 0xFF)) / 255;
            g += (gs.raster[l + 1] &0xFF) *  (255 - (l_mask[j] & 0xFF)) / 255;
            b += (gs.raster[l + 0] & 0xFF) *  (255 - (l_mask[j] & 0xFF)) / 255;

            if (scaled == 0) {

              gs.raster[l + 0] = (byte)b;
              gs.raster[l + 1] = (byte)g;
              gs.raster[l + 2] = (byte)r;
            } else { // plot into the scaled target
              plotPixel(gs, cs, j, (cs.height - i - 1), r, g, b, nextrow, cliprgn, resize_factor);
            }
          }
          else /* non-24 bit image */ {
            if (scaled == 0) {
              gs.raster[l + 0] = (byte)((b + g + r) / 3);
            } else {
              plotPixel(gs, cs, j, (cs.height - i - 1), r, g, b, nextrow, cliprgn, resize_factor);
            }
          }
        }

        if (gs.bitsPerPixel == 24)   /* 24 bit image                 */
          l+=3;
        else
          l++;

        tempval += cs.bytesPerPixel;
      }
      i++;
    }
    cs.width = width_1;
    cs.height = height_1;
    J2C.pdfFree(l_rast);
    J2C.pdfFree(l_mask);
    return 0;

  }
}
