package com.quanelix.rastermaster;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.Snowbnd;

/**  The img_proc class is not a public interface. The class
contains routines used by the client application that directly manipulate the bitmap buffer. */

public final class img_proc {

   /** This function shifts the bitmap in the Snowbnd.
   <DL>
   Parameter: </DL> <DL><DT>snowbnd   - <DD>Reference to Snowbnd whose bitmap is shifted.</DL>
   <DL><DT>shift     - <DD>pixel displacement of horizontal shifting (right).</DL>
   <DL><DT>rowShift  - <DD>raster displacement of vertical shifting.</DL>
   <DL><DT>Return: </DL><DT>0.   */
/*****************************************************************************/
   public static int shift_bitmap(Snowbnd snowbnd, int shift,int rowShift )
/*****************************************************************************/
   {
   // The crop window is saved here and restored before returning, because it is rewritten below to
   // span every raster while the rows are moved.
   int index;
   int rast_len;
   int copy_len;
   int xs,xe,ys,ye;
   int end_index, step;

   int pixel_count;
   int dest_start;

   xs = snowbnd.dis_crop_xs;
   ys = snowbnd.dis_crop_ys;
   xe = snowbnd.dis_crop_xe;
   ye = snowbnd.dis_crop_ye;
   byte[] buffer = null;
   int[] runs = null;
   // pixel_count is the size of the horizontal shift, whichever its direction.
   if(shift < 0)
      pixel_count = -shift;
   else
      pixel_count = shift;

   copy_len = SnbdUtil.size_for_long((snowbnd.dis_dib.header.biWidth - pixel_count),snowbnd.dis_dib.header.biBitCount);
   rast_len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);
   buffer = new byte[rast_len * 2];
   // Scratch run list, with five entries per pixel column.
   runs = new int[snowbnd.dis_dib.header.biWidth * 5];
   byte[] rast_ptr ;
   if(shift < 0)
   {
      dest_start = 0;

      snowbnd.dis_crop_xs = -shift;
      snowbnd.dis_crop_xe = snowbnd.dis_dib.header.biWidth -pixel_count;
   }
   else
   {
      // A right shift writes the kept bytes starting at the byte offset of shift pixels. A left
      // shift writes them from byte 0.
      dest_start = SnbdUtil.size_for_long(shift,snowbnd.dis_dib.header.biBitCount);
      snowbnd.dis_crop_xs = 0;
      snowbnd.dis_crop_xe = snowbnd.dis_dib.header.biWidth;
   }
   snowbnd.dis_crop_ys = 0;
   snowbnd.dis_crop_ye = snowbnd.dis_dib.header.biHeight;

   rast_ptr = new byte[rast_len * 2];

   if(rowShift > 0)
   {                       /* walk from the last raster so source rasters are read before they are overwritten*/
      index = snowbnd.dis_dib.header.biHeight - 1;
      end_index = -1;
      step = -1;
   }
   else
   {
      // When rowShift is zero or negative, each source raster is at or below its destination, so
      // walking downward from 0 reads each source before it is replaced.
      index = 0;
      end_index = snowbnd.dis_dib.header.biHeight;
      step = 1;
   }
   while(index != end_index)
   {
      //rast_ptr values are preset to background color
      // to retain the pad
      SnbdUtil.Fmemset(rast_ptr,0xff,rast_len);      // set to white
      // A destination whose source raster falls outside the bitmap gets only the 0xff fill.
      if((( index - rowShift) < 0)  || (( index - rowShift) >= snowbnd.dis_dib.header.biHeight))
      {
         snowbnd.put_raster(rast_ptr,index,rast_len);
      }else
      {
         // Deeper bitmaps copy bytes. A 1-bit bitmap rewrites its run list instead.
         if(snowbnd.dis_dib.header.biBitCount != 1)
         {
            snowbnd.get_save_raster(buffer,index - rowShift,copy_len);
            System.arraycopy( buffer,0,rast_ptr,dest_start,copy_len);
            snowbnd.put_raster(rast_ptr,index,rast_len);
         }else
         {
            /*adjust the ordered runs to account for shifting*/
            int cnt = 1;
            int dest = 1;
            int width;
            width = snowbnd.dis_dib.header.biWidth;
            if(shift < 0){            /* if shifting towards the left*/
               // Entry 0 of a run list is a header, and transitions start at index 1 in ascending
               // order. The scan is stopped by the terminating entries, which are at least width.
               // For example, with runs 3,7 and shift -5, index 1 (3) is skipped and the scan
               // stops at 7.
               while(snowbnd.dis_runs_ptrs[index - rowShift][cnt] + shift < 0)
                  cnt++;            /*ignore the parts shifted off the
                  left side of the bitmap*/
               if((cnt & 1) == 0)
                  runs[dest++] = 0;       /*add a run to account for
                  mid run(starts at left of bitmap) wether it is 0
                  len long or not*/
               while(snowbnd.dis_runs_ptrs[index - rowShift][cnt] < width)
                  runs[dest++] =  snowbnd.dis_runs_ptrs[index - rowShift][cnt++] + shift;
               // If the scan stopped mid-run, the end of that run is kept, shifted, so the run is
               // closed.
               if((cnt & 1) == 0)
                  runs[dest++] =  snowbnd.dis_runs_ptrs[index - rowShift][cnt++] + shift;
            } else
            {                                    /* if shifting towards the right*/
               // A right shift drops every transition pushed to width or beyond.
               while(snowbnd.dis_runs_ptrs[index - rowShift][cnt]+ shift < width)
                  runs[dest++] = snowbnd.dis_runs_ptrs[index - rowShift][cnt++] + shift;
            }
            // Three width entries terminate the list whatever its parity.
            runs[dest++] = width;    //add enough runs to be in pairs +1
            runs[dest++] = width;
            runs[dest++] = width;
            // The header holds twice the number of entries written.
            runs[0] = (dest) * 2;
            // A new array replaces the row's run list, with ten spare entries.
            snowbnd.dis_runs_ptrs[index] = new int[dest + 10];
            for(int jj =0;jj<dest;jj++){
               snowbnd.dis_runs_ptrs[index][jj] = runs[jj];
            }
         }
      }
      index += step;         /* index the next raster*/
   }
   snowbnd.dis_crop_xs = xs;
   snowbnd.dis_crop_ys = ys;
   snowbnd.dis_crop_xe = xe;
   snowbnd.dis_crop_ye = ye;
   return(0);
}
/*****************************************************************************/
public static  int fill_bitmap_pattern(Snowbnd snowbnd, int xs, int ys,
                  int width, int height, int pat_width, int pat_height,
                  int pat_x,int pat_y, byte[] pat_ptr)
/*****************************************************************************/

{
   int save_ys;
   int save_xs;
   int rast_len;
   int dy_ptr, sr_ptr, mask, x;

   // Only 1-bit and 8-bit bitmaps are filled. Any other depth returns -21.
   if((snowbnd.dis_dib.header.biBitCount != 1) && (snowbnd.dis_dib.header.biBitCount != 8) )
      return(-21);

   save_xs = xs;
   save_ys = ys;

   byte[] buffer = null;

   // The fill rectangle is clipped to the right and bottom edges of the bitmap.
   if((ys+height) > snowbnd.dis_dib.header.biHeight)
      height = snowbnd.dis_dib.header.biHeight-ys;
   if((xs+width) > snowbnd.dis_dib.header.biWidth)
      width = snowbnd.dis_dib.header.biWidth-xs;
   rast_len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);
   buffer = new byte[rast_len+10];
   while(ys< ( save_ys + height))
   {
      snowbnd.get_save_raster(buffer,ys,rast_len);
      sr_ptr = SnbdUtil.size_for_long(xs,snowbnd.dis_dib.header.biBitCount);    //start index

      // The pattern is stored row-major, one byte per pixel and pat_width bytes per row. It wraps
      // in both directions. For example, pat_width 4 and pat_x 3 give columns 3,0,1,2,3 and so on.
      dy_ptr = (pat_y * pat_width);
      x = pat_x;
      // The bits are most significant first. For example, xs 10 gives 10&7 = 2, so the mask is
      // 0x20.
      mask = (128 >> (xs & 0x7));
      while(xs < (save_xs + width))
      {
         if(snowbnd.dis_dib.header.biBitCount == 1){         //1-bit
            // A zero pattern byte clears the bit, and any other value sets it.
            if(pat_ptr[dy_ptr + x] == 0 )
               buffer[sr_ptr] &=((byte) (~mask));
            else
               buffer[sr_ptr] |=( (byte) mask);
            mask >>= 1;
            if(mask == 0){
               mask = 128;
               sr_ptr++;
            }
         }else
            buffer[sr_ptr++] = pat_ptr[dy_ptr + x];

         x++;
         if(x >= pat_width)
            x = 0;
         xs++;
      }
      snowbnd.put_raster(buffer,ys,rast_len);
      // Each row starts again at save_xs. The pattern row advances and wraps at pat_height.
      xs = save_xs;
      pat_y++;
      if(pat_y >= pat_height)
         pat_y = 0;
      ys++;
   }
   return 0;
}
/*****************************************************************************/
   /**
   This function will convert 24-bit display bitmap data to 32-bit CMYK.

   Parameter:
   snowbnd         - Reference to Snowbnd to be converted.
   */
/*****************************************************************************/

public static int cmyk_to_rgb(Snowbnd snowbnd)
/*****************************************************************************/
{
        int len;
        int i,j,jj,k;
        int dst_len;
        int cyan,magenta,yellow,key,temp;

        // Only 24-bit data is accepted, and the output uses four bytes per pixel.
        if (snowbnd.dis_dib.header.biBitCount !=24)
           return(-21);

        dst_len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,32);
        len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);

        byte[] scan_buf = new byte[len];
        byte[] dst_buf = new byte[(dst_len * snowbnd.dis_dib.header.biHeight) + 4000];
        jj = 0;
        /* now fill the buffer from the RGB buffer in a bottom up scanline order*/
        for(i=snowbnd.dis_dib.header.biHeight - 1;i >= 0 ; i--)
        {
                // Source rows are read from last to first and written from the start of dst_buf,
                // so the output rows are in reverse order.
                snowbnd.get_save_raster(scan_buf,i,len);
                j=k=0;
                /*convert to CMYK */
                while(j < dst_len)
                {
                        cyan = scan_buf[k] & 0xff;    //blue
                        magenta = scan_buf[k + 1] & 0xff; //green
                        yellow = 255 -(scan_buf[k + 2] & 0xff); //red
                        key = 255 - magenta;      //green
                        temp = 255 - cyan;        //blue
                        if(key > temp)
                           key = temp;
                        if(key > yellow)
                           key = yellow;
                        // Here yellow holds 255-R, magenta holds G and temp holds 255-B. Key is
                        // the smallest of 255-R, 255-G and 255-B. For pure red (B 0, G 0, R 255),
                        // key is 0 and the output is C 0, M 255, Y 255, K 0.
                        cyan = yellow - key;
                        magenta = 255 - magenta - key;
                        yellow = temp - key;
                        if(cyan < 0)
                           cyan = 0;
                        if(magenta < 0)
                           magenta = 0;
                        if(yellow < 0)
                           yellow = 0;
                        dst_buf[j + jj] =(byte) cyan;
                        dst_buf[j + 1 + jj] = (byte) magenta;
                        dst_buf[j + 2 + jj] = (byte) yellow;
                        dst_buf[j + 3 + jj] = (byte) key;
                        j += 4;
                        k += 3;
                }
                jj += dst_len;
        }
                //reset the display bits
        snowbnd.dis_dib.dib_ptr = dst_buf;
        // The header and raster size are updated together, so later raster access uses the 32-bit
        // stride.
        snowbnd.dis_dib.header.biCompression = 0;
        snowbnd.dis_dib.header.biBitCount = 32;
        snowbnd.setDis_rast_size(dst_len);
        return(0);
}
public static int antique_effect(Snowbnd snowbnd)
{
   byte R, G , B;
   int gray;
   int R1,G1,B1;
   if (snowbnd.dis_dib.header.biBitCount !=24)
      return(-21);
   int len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);

   int index;
   byte[] scan_ptr = snowbnd.dis_dib.dib_ptr;
   int scan_line;

   // tint each pixel from its gray value
   for (scan_line = 0; scan_line < snowbnd.dis_dib.header.biHeight; scan_line++) {
      index = scan_line*len;
      for (int scan_idx = index; scan_idx < index + snowbnd.dis_dib.header.biWidth * 3; scan_idx +=3){
         B1 = scan_ptr[scan_idx] & 0xff;
         G1 = scan_ptr[scan_idx + 1] & 0xff;
         R1 = scan_ptr[scan_idx + 2] & 0xff;
         // The weights add up to 127 before the shift by 7, so white gives 255*127>>7 = 253.
         gray = (( R1 * 38) + (G1 * 75) + (B1 * 14)) >> 7;
         B =   (byte)((gray * 0xaa ) / 0xaa);
         G =   (byte)((gray * 0x86 ) / 0xaa);
         R =   (byte)((gray * 0x5e ) / 0xaa);

         scan_ptr[scan_idx] =  R;
         scan_ptr[scan_idx+1]  = G;
         scan_ptr[scan_idx+2]  = B;
      }
   }
   gray = 250;
   B =   (byte)((gray * 0xaa ) / 0xaa);
   G =   (byte)((gray * 0x96 ) / 0xaa);
   R =   (byte)((gray * 0x7d ) / 0xaa);
   // The fill color packs R<<16 | G<<8 | B. For gray 250 this gives R 183, G 220 and B 250.
   int fill_color = ((R & 0xff) << 8);
   fill_color = (fill_color | (G & 0xff));
   fill_color = (fill_color << 8);
   fill_color = (fill_color | (B & 0xff));
   // The border is 2% of the width; for example, width 1000 gives 20. The same inset is used on
   // all four sides.
   int boarder = (int)(snowbnd.dis_dib.header.biWidth * 0.02);
   erase_rect(snowbnd, boarder, boarder,
              snowbnd.dis_dib.header.biWidth - boarder * 2,
              snowbnd.dis_dib.header.biHeight - boarder * 2,
              fill_color, 0,0);
   return(0);
}

/** This function will convert the bitmap data to an 8-bit grayscale.
<DL>
Parameter:
</DL>
<DL><DT>snowbnd         - <DD>Reference to Snowbnd to be converted to grayscale.</DL>
<DL><DT>Return:</DL><DT>An error value if negative else 0.<DD>*/

public static int color_gray(Snowbnd snowbnd)
{
   int num_color;
   int scan_line;
   int index, len, src_len;
   int i;

   if (snowbnd.dis_dib.header.biBitCount !=24)
      return(-21);

   src_len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);
   len =  SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,8);

   byte[] scan_ptr = snowbnd.dis_dib.dib_ptr;

   // The output uses one byte per pixel, with rows len bytes apart.
   byte[] ptr = new byte[(len * snowbnd.dis_dib.header.biHeight) + 300];
   int temp_index;
   int temp_scan;
   int value;
   int R , G , B;
   for (scan_line = 0; scan_line < snowbnd.dis_dib.header.biHeight; scan_line++) {

      index = scan_line*src_len;
      temp_scan = scan_line*len;
      temp_index = temp_scan;

      for (i = index; i < index + (snowbnd.dis_dib.header.biWidth*3); i +=3){

         R = scan_ptr[i] & 0xff;
         G = scan_ptr[i+1] & 0xff;
         B = scan_ptr[i+2] & 0xff;

         // The weights are 14, 75 and 38 for bytes 0, 1 and 2, and the result fits 0 to 253.
         value = ((( R * 14) + (G * 75) + (B * 38)) >> 7);
         ptr[temp_index++] = (byte)value;
      }
   }
   //reset display bits
   snowbnd.dis_dib.dib_ptr = ptr;
   snowbnd.dis_dib.header.biBitCount = 8;
   // The pixel data, size, raster length and palette are all replaced, so that they agree on 8
   // bits.
   snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biHeight*len;
   snowbnd.setDis_rast_size(len);
   //create a mapping for gray
   num_color = 256;
   // An identity gray ramp, so each pixel value is its own gray level.
   snowbnd.dis_dib.pRgb = new Rgbquad[256];

   for(i=0;i<num_color;i++){
     snowbnd.dis_dib.pRgb[i]=new Rgbquad();
     snowbnd.dis_dib.pRgb[i].rgbRed =(byte) i;
     snowbnd.dis_dib.pRgb[i].rgbGreen =(byte) i;
     snowbnd.dis_dib.pRgb[i].rgbBlue =(byte) i;
   }
    return(0);
}
/**
Remove_Red_Eye is a function that will remove red eye from an RGB type document loaded into the viewer.
The red eye can be removed over the whole image or a selected area of the image.

<DL>
Parameter:
</DL>
<DL><DT>snowbnd - <DD>Reference to Snowbnd to remove the red eye from.</DD>
<DD><DT>sx, sy, sw, sh - <DD>(optional) Determine the area of the red eye removal with an X,Y and a width, height.
If any of them is -1 the whole image is used.</DD>
<DL><DT> Return:</DL><DT>An error value as follows:
<DT>  -21 - BitsCount errors. </DL>
The function looks for a red color that is greater than green and blue
combined and where red is greater than 128.  Once red eye has been
found it is removed by replacing the red value with the smaller of the
green and blue values.

</DD></DL> */

/*****************************************************************************/
public static int remove_red_eye(Snowbnd snowbnd,int sx,int sy,int sw,int sh)
/*****************************************************************************/
{
   int col;
   int index;
   int xs,xe,ys,ye;
   Dib_Head dib_head = snowbnd.dis_dib.header;
   if (dib_head.biBitCount != 24)
      return(-21);
   // Any -1 argument selects the whole image.
   if(sw == -1 || sh == -1 || sx == -1 || sy == -1){
      xs = 0;
      xe = dib_head.biWidth;
      ys = 0;
      ye = dib_head.biHeight;
   } else{
      xs = sx;
      xe = sw;

      // A given sy counts from the top and is turned into a bottom-up raster. For example, height
      // 100, sy 10 and sh 20 give rows 69 through 88.
      ys = dib_head.biHeight - sy -1 - sh;
      ye = sh;
   }
   int scan_len = SnbdUtil.size_for_long(dib_head.biWidth,dib_head.biBitCount);
   byte[] scan_ptr = snowbnd.dis_dib.dib_ptr;

   int bit_count = dib_head.biBitCount >> 3;
   int start_col = xs * bit_count;
   int end_col = start_col + (xe * bit_count);
   int r_,g_,b_,m_;
   boolean found_region = false;
   // The head node has bounds of -1, so no pixel ever falls inside it and its count stays 0.
   RedEyeRegion top_region = new RedEyeRegion();
   RedEyeRegion ctrl_eye_rgn;
   RedEyeRegion last;
   RegionBounds exclusive = new RegionBounds();
   top_region.bounds = new RegionBounds();
   top_region.count = 0;
   top_region.next = null;
   top_region.bounds.top = -1;
   top_region.bounds.bottom = -1;
   top_region.bounds.right = -1;
   top_region.bounds.left = -1;

   for(int i = ys;i < (ys + ye);i++)
   {
      col = xs;
      index = start_col + (i * scan_len);
      while(index < (end_col + (i * scan_len)))
      {
         /*get the pixels at location 'index'*/

         b_ = scan_ptr[index] & 0xff;
         g_ = scan_ptr[index + 1] & 0xff;
         m_ = scan_ptr[index + 2] & 0xff;

         // A candidate pixel has byte 2 above 128 and greater than bytes 0 and 1 combined.
         if( m_ > (b_ + g_)) {
            if(m_ > 128)
            {   // must check for region
               ctrl_eye_rgn=top_region;
               while(!found_region)
               {
                  if(ctrl_eye_rgn == null) break;
                  // Only the first region containing the pixel counts it. That region grows by one
                  // on each edge the pixel touches.
                  if((col >= ctrl_eye_rgn.bounds.left) && (col <= ctrl_eye_rgn.bounds.right) && (i <= ctrl_eye_rgn.bounds.bottom) && (i >= ctrl_eye_rgn.bounds.top))
                  {
                     found_region = true;
                     ctrl_eye_rgn.count++;
                     if((col == ctrl_eye_rgn.bounds.left) && (col >0))
                        ctrl_eye_rgn.bounds.left--;
                     if((col == ctrl_eye_rgn.bounds.right) && (col < dib_head.biWidth))
                        ctrl_eye_rgn.bounds.right++;
                     if((i == ctrl_eye_rgn.bounds.top) && (i >0))
                        ctrl_eye_rgn.bounds.top--;
                     if((i == ctrl_eye_rgn.bounds.bottom) && (i < dib_head.biHeight))
                        ctrl_eye_rgn.bounds.bottom++;
                  }
                  ctrl_eye_rgn = (RedEyeRegion)ctrl_eye_rgn.next;
               }
               if(!found_region)
               {
                  last = top_region;

                  while (last.next != null)
                  {
                     last = (RedEyeRegion)last.next;
                  }
                  last.next = new RedEyeRegion();
                  last = (RedEyeRegion)last.next;

                  last.bounds = new RegionBounds();
                  last.count = 1;
                  last.next = null;
                  // A new region starts one pixel around the hit, clamped at 0 on the top and
                  // left.
                  if(i > 0) last.bounds.top = i - 1;
                  else      last.bounds.top = i;
                  last.bounds.bottom = i + 1;
                  last.bounds.right = col + 1;
                  if(col > 0) last.bounds.left = col - 1;
                  else        last.bounds.left = col;

               }
               // The flag is cleared so the next candidate searches again.
               found_region = false;
            }//end of greater than 128
         }
         index+=3;
         col+=1;
      }//end of while loop: index to end_col
   }//end of for loop over rows

   int del_row, col_len;
   byte new_val;

   RedEyeRegion found_area;
   ctrl_eye_rgn = top_region;
   found_area = top_region;

   // For each region, the count of every other region with a corner inside its bounds is added to
   // it.
   while(ctrl_eye_rgn!=null){
      last = (RedEyeRegion)top_region.next;
      exclusive.top = ctrl_eye_rgn.bounds.top;
      exclusive.bottom = ctrl_eye_rgn.bounds.bottom;
      exclusive.left = ctrl_eye_rgn.bounds.left;
      exclusive.right = ctrl_eye_rgn.bounds.right;
      boolean overlap = false;

      while(last != null)
      {
         overlap = false;
         if((exclusive.left <= last.bounds.right) && (exclusive.left >= last.bounds.left) && (exclusive.top >= last.bounds.top) && (exclusive.top <= last.bounds.bottom))
            overlap = true;
         if((exclusive.right <= last.bounds.right) && (exclusive.right >= last.bounds.left) && (exclusive.top >= last.bounds.top) && (exclusive.top <= last.bounds.bottom))
            overlap = true;
         if((exclusive.right <= last.bounds.right) && (exclusive.right >= last.bounds.left) && (exclusive.bottom >= last.bounds.top) && (exclusive.bottom <= last.bounds.bottom))
            overlap = true;
         if((exclusive.left <= last.bounds.right) && (exclusive.left >= last.bounds.left) && (exclusive.bottom >= last.bounds.top) && (exclusive.bottom <= last.bounds.bottom))
            overlap = true;
         if(overlap)  {
             if(ctrl_eye_rgn != last)
                 ctrl_eye_rgn.count += last.count;
         }
         last = (RedEyeRegion)last.next;
      }
      ctrl_eye_rgn = (RedEyeRegion)ctrl_eye_rgn.next;
   }

   int len_factor = 800;
   int area_factor = 40000;
   // Regions are corrected only with a count of at least 4 and below width*height/800. For
   // example, 640x480 gives 384.
   int eight_hundo = (dib_head.biHeight * dib_head.biWidth) / len_factor;
   int leastRegion = (dib_head.biHeight * dib_head.biWidth) / area_factor;
   if(leastRegion < 2) leastRegion = 2;
   while(found_area != null)
   {
      if((found_area.count < eight_hundo) && (found_area.count >= 4))
      {

         // In this pass the bottom and right bounds are exclusive.
         for(del_row = found_area.bounds.top;del_row < found_area.bounds.bottom;del_row++){
            col_len = (found_area.bounds.right - found_area.bounds.left) * bit_count;
            index = (del_row * scan_len) + (found_area.bounds.left * bit_count);
            while(index < (col_len + (del_row * scan_len) + (found_area.bounds.left * bit_count)))
            {
               r_  = scan_ptr[index] & 0xff;
               g_  = scan_ptr[index + 1] & 0xff;
               b_  = scan_ptr[index + 2] & 0xff;

               // Byte 2 is lowered to the smaller of bytes 0 and 1 when it is above their average.
               if(2* b_ > (r_ + g_))
               {
                  if(r_ > g_)
                     new_val = (byte)g_;
                  else
                     new_val = (byte)r_;
                  scan_ptr[index] = (byte) r_;
                  scan_ptr[index + 1] = (byte) g_ ;
                  scan_ptr[index + 2] = new_val;

               }
               index += 3;
            }
         }
      }
      ctrl_eye_rgn = (RedEyeRegion)found_area.next;
      found_area=null;
      found_area = ctrl_eye_rgn;
   }
   return(0);
}
/*****************************************************************************/
static public int diffusion_mono(Snowbnd snowbnd)
/*****************************************************************************/
{

    byte[] pixel_buffer;
    byte[] line_buffer;
    int rast_len;
    int y_index;
    int err_code;
    int max_runs;

    Dib_Head dib_head = snowbnd.dis_dib.header;
    // Data that is already 1-bit returns -21.
    if (dib_head.biBitCount == 1)
        return(-21);
    rast_len = snowbnd.getDis_rast_size();
    int runs_len;

    runs_len = SnbdUtil.size_for_long(dib_head.biWidth, 1);
    pixel_buffer = new byte[rast_len + 10];
    // The pixel array holds rows of gray values stride entries apart, with a two-entry margin at
    // each end. Three rows are preloaded, so the rows below are present before the current row is
    // dithered.
    int ac = (dib_head.biWidth + 4) * 4;
    int[] pixels = new int[ac];
    for(int x=0; x < ac; x++)
        pixels[x] = 0;

    line_buffer = new byte[dib_head.biWidth + 20];
    int runs[] = new int[snowbnd.dis_width * 5 + 100];
	// The run table gets the larger display dimension plus half plus 200. For example, 1000 gives
	// 1700 rows, all starting null.
	if ( snowbnd.dis_height>snowbnd.dis_width )
		max_runs = snowbnd.dis_height+200+(snowbnd.dis_height/2);// allow for expansion
	else max_runs = snowbnd.dis_width+200+(snowbnd.dis_width/2);// allow for expansion
	snowbnd.dis_runs_ptrs = new int[max_runs][];
	for(int z=0;z<max_runs;z++)
		snowbnd.dis_runs_ptrs[z] = null;
	int stride = (dib_head.biWidth + 4);
    convertRowToGray(snowbnd, pixels, 2, pixel_buffer, dib_head,0);
    convertRowToGray(snowbnd, pixels, stride+2, pixel_buffer, dib_head,1);
    convertRowToGray(snowbnd, pixels, (stride << 1)+2, pixel_buffer, dib_head,2);
    y_index = 0;
    while(y_index !=  dib_head.biHeight){

        // Only runs_len bytes, 1 bit per pixel, are cleared for each row.
        SnbdUtil.Fmemset(line_buffer,0,runs_len);
        ditherFloydSteinberg( line_buffer,pixels, stride, y_index);
        // The rows move up one slot, and then the next source row is loaded into the third slot.
        System.arraycopy( pixels,stride,pixels,0,(stride<<1));                  //left shift 2 lines by 1 line
        convertRowToGray(snowbnd, pixels,  (stride << 1 ) + 2, pixel_buffer, dib_head, y_index + 3);
        // On error the run table has already been replaced, so the display is left partly
        // converted.
        if((err_code = SnbdUtil.convert_to_runs( line_buffer, snowbnd, y_index, snowbnd.dis_dib.header.biWidth, runs)) < 0)
            return(err_code);
        y_index++;
    }
    /*reset display bits*/
    snowbnd.dis_dib.pRgb = new Rgbquad[2];
    snowbnd.dis_dib.pRgb[0]=new Rgbquad();
    snowbnd.dis_dib.pRgb[1]=new Rgbquad();
    snowbnd.dis_dib.header.biBitCount = 1;
    SnbdUtil.create_dib_palette(snowbnd.dis_dib, "tiff");
    snowbnd.dis_dib.header.biBitCount = 1;
    snowbnd.dis_dib.header.biSizeImage = runs_len * snowbnd.dis_dib.header.biHeight;
    // From here on the image is held only as run lists.
    snowbnd.dis_dib.dib_ptr = null;
    snowbnd.setDis_rast_size(runs_len);
    snowbnd.setDis_runs_buff(true);
    // Window leveling is switched off and both lookup tables are cleared once the data is 1-bit.
    if(snowbnd.isWindow_level()){
        if(dib_head.biBitCount == 16)
            snowbnd.setWl_lut16(null);
        else
            snowbnd.setWl_lut8(null);
        snowbnd.setWindow_level(false);
        snowbnd.setWl_lut16(null);
        snowbnd.setWl_lut8(null);
    }
    return(0);
}
}
