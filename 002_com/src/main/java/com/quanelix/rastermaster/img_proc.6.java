package com.quanelix.rastermaster;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.Snowbnd;

public final class img_proc {
    /**
     * Converts the display image to 1 bit through put_raster, leaving the pixels as runs in
     * dis_runs_ptrs. Returns -21 if the image is already 1 bit, a negative put_raster result on
     * failure, else 0.
     */
    public static int thresh_mono(Snowbnd snowbnd)
    {
        int     rgb_result = 0;
        int     y;
        int     wRowsize_file, wRowsize_mem;
       
        int num_runs;
        int []  in;
        int cnt;
        int     wbit_count;
        
        Dib_Head dib_inf;
        
     
       dib_inf = snowbnd.dis_dib.header;
      

       if ( dib_inf.biBitCount == 1 ) {
            return( -21 );
        }

        // Window level is switched off and both LUTs released whatever the depth.
        if ( snowbnd.isWindow_level() == true ) {
            if ( dib_inf.biBitCount == 16 ) {
                snowbnd.setWl_lut16(null);
           }
            else snowbnd.setWl_lut8(null);
            snowbnd.setWindow_level(false);
            snowbnd.setWl_lut16(null);
            snowbnd.setWl_lut8(null);
        }

        wbit_count = 1;
        wRowsize_file = SnbdUtil.size_for_long( dib_inf.biWidth, wbit_count );
        wRowsize_mem = snowbnd.getDis_rast_size();

        // Note no clue if this is too generous or not!!!!
        in = new int[snowbnd.dis_width * 8+100];

        /* allocate mem for run lengths*/
        if ( snowbnd.dis_height > snowbnd.dis_width)
            num_runs = snowbnd.dis_height + 200 + snowbnd.dis_height/2 ;
        else
            num_runs = snowbnd.dis_width + 200 + snowbnd.dis_width/2 ;

        snowbnd.dis_runs_ptrs = new int [num_runs][] ;

        for (cnt=0; cnt<num_runs; cnt++)
            snowbnd.dis_runs_ptrs[cnt] = null;

        /* get input raster lines and apply processing */
        for (y=0;y!=dib_inf.biHeight;y++) {
            /* get dib raster line */
            snowbnd.get_save_raster(in, y, wRowsize_mem);
            /* put processed/converted raster line */
       
                rgb_result = snowbnd.put_raster(in, y, in[0]) ;

            if (rgb_result<0)
                return rgb_result;
        }
        
        /* reset info on the dib */
        snowbnd.dis_dib.pRgb = new Rgbquad [2];
        snowbnd.dis_dib.pRgb[0] = new Rgbquad();
        snowbnd.dis_dib.pRgb[1] = new Rgbquad();

        snowbnd.dis_dib.header.biBitCount = 1;
        SnbdUtil.create_dib_palette(snowbnd.dis_dib,"tiff");
        snowbnd.dis_dib.header.biBitCount = wbit_count;

        // The size uses the 1-bit row size from size_for_long, not the old raster size.
        snowbnd.dis_dib.header.biSizeImage = wRowsize_file *
                                snowbnd.dis_dib.header.biHeight;

        // dib_ptr is dropped, so the pixels live only in the run buffers from here on.
        snowbnd.dis_dib.dib_ptr = null;

        snowbnd.setDis_rast_size(wRowsize_file);
        snowbnd.setDis_runs_buff(true) ;

        return(0);
    }
    
    /**
     * Fills one row of gray values 0–255 for row y, counted from the top. Red, green and blue are
     * weighted 30/59/11 per hundred; for example, pure red 255 gives 76. Rows at or past biHeight
     * and other bit depths leave gray_row untouched. It always returns 0.
     */
    private static int convertRowToGray ( Snowbnd snowbnd, int [] gray_row, int gray_offset, byte [] xfer_row, Dib_Head dib_inf, int y ) {
    	
    	 if ( y >=  dib_inf.biHeight )
    		 return 0 ;

    	 // DIB rows are stored bottom-up, so top row y is stored row biHeight-y-1.
    	 int sy = (int) (dib_inf.biHeight-y-1);
            snowbnd.get_dib_raster(snowbnd.dis_dib.dib_ptr, xfer_row, sy,
                            snowbnd.getDis_rast_size());
       /*--- convert 4 or 8 bit to gray  */
            if ( dib_inf.biBitCount == 4 ) {
            	for (int x=0;x!=dib_inf.biWidth;x++) { // for x
                	int yv;
                	// Even pixels sit in the high nibble, odd ones in the low nibble.
                	if ((x&1) != 0 )
                		yv = (int)(xfer_row[x>>1] & 0x0f);
                	else
                		yv = (int)((xfer_row[x>>1]&0xfF) >> 4 & 0x0f);
                    gray_row[gray_offset+x] = ((int)(snowbnd.dis_dib.pRgb[yv].rgbRed & 0xff) * 30 +
											   (int)(snowbnd.dis_dib.pRgb[yv].rgbGreen&0xff)  * 59 +
											   (int)(snowbnd.dis_dib.pRgb[yv].rgbBlue&0xff) * 11 ) / 100;
                } // for x
            }
            else if ( dib_inf.biBitCount == 8 ) {
                for (int x=0;x!=dib_inf.biWidth;x++) {
                    int yv;
                	// With window level on, the stored index goes through the LUT before the
                	// palette lookup.
                	if ( snowbnd.isWindow_level())
                        yv = snowbnd.getWl_lut8()[(int)(xfer_row[x]&0xff)]&0xff;
                    else
                        yv = xfer_row[x]&0xff ;
                    gray_row[gray_offset+x] = ((int)(snowbnd.dis_dib.pRgb[yv].rgbRed & 0xff) * 30 +
											   (int)(snowbnd.dis_dib.pRgb[yv].rgbGreen&0xff)  * 59 +
											   (int)(snowbnd.dis_dib.pRgb[yv].rgbBlue&0xff) * 11 ) / 100;
                }
            }
            /*    RGB image   */
            else if ( dib_inf.biBitCount == 24 ) {
            for (int x=0; x != dib_inf.biWidth; x++) {
                // 24 and 32 bit pixels are stored blue, green, red. The fourth 32-bit byte is
                // ignored.
                int blue = (int)(xfer_row[x*3]&0xff) ;
                int green = (int)(xfer_row[x*3+1]&0xff) ;
                gray_row[gray_offset+x] = (blue * 11 + green * 59 + (int)((xfer_row[x*3+2]&0xff)  * 30)) / 100 ;
            }
        }
            else if ( dib_inf.biBitCount == 32 ) {
                            // x walks bytes here, so gray_offset is advanced per pixel instead.
                            for (int x=0; x != dib_inf.biWidth*4; x+=4) {
                                int blue = (int)(xfer_row[x]&0xff);
                                int green = (int)(xfer_row[x+1]&0xff) ;
                                int gray_val = (((int)((xfer_row[x+2]&0xff) * 30 ) +  green * 59  + blue * 11) / 100);
          
                                gray_row[gray_offset++] = gray_val;
                            }
           }
       

       return 0;
    }
/**
 * Diffuses each pixel's threshold error with weights out of 42. The next pixel and the one below
 * get 8. Two ahead, the diagonals below and the pixel two rows down get 4. Pixels further out get
 * 2 and 1. gray_row holds three rows of stride width with two padding columns each side, so only
 * width-4 pixels are output and gray_row needs at least 3*width entries. Bits are only ever ORed
 * in, so xfer_row must arrive zeroed.
 */
private static void ditherFloydSteinberg ( byte[] xfer_row, int[] gray_row, int width, int y) {

                                       // Pixels are packed most significant bit first, eight per
                                       // byte.
                                       int bit = 128 ;
                                       int bitindex = 0 ;
                                       int diff;
                                       int thresh = 127 ;
                                       int widthlessone = width;
                                       widthlessone -= 4;
                                       // Even rows run left to right and odd rows right to left
                                       // with mirrored weights, so error is not always pushed the
                                       // same way.
                                       if ( (y&1) == 0) {
                                           for (int x=2; x != widthlessone+2; x++) {
                                                if ( gray_row[x] > thresh ) {
                                                    // A set bit (value above 127) stands for 255, so the
                                                    // error is negative. For example, 200 gives diff
                                                    // -55, spread as -10, -5, -2 and -1 after truncating
                                                    // division.
                                                    diff = gray_row[x] - 255 ;
                                                    xfer_row[bitindex] |= bit ;
                                                }
                                                else
                                                    diff = gray_row[x] ;

                                                int diff8_42 = (int) (diff*8/42) ;
                                                int diff4_42 = (int)(diff*4/42) ;
                                                int diff_21 = (int)(diff/21);
                                                int diff_42 = (int)(diff/42);

                                                /* spread error */
                                                gray_row[x+1] += diff8_42;
                                                gray_row[x+width] += diff8_42;

                                                gray_row[x+2] += diff4_42;
                                                gray_row[x+width + 1] += diff4_42;
                                                gray_row[x+(width<<1)] += diff4_42;
                                                gray_row[x+width - 1] += diff4_42;

                                                gray_row[x+width + 2] += diff_21 ;
                                                gray_row[x+(width<<1) + 1] += diff_21 ;
                                                gray_row[x+(width<<1) - 1] += diff_21 ;
                                                gray_row[x-2+width] += diff_21 ;

                                                gray_row[x+2+(width<<1)] += diff_42 ;
                                                gray_row[x-2+(width<<1)] += diff_42 ;

                                                /* kick to the next bit
                                                   if hit zero kick to the next byte */
                                                bit >>= 1 ;
                                                if ( bit == 0 ) {
                                                    bit = 128 ;
                                                    ++bitindex ;
                                                }
                                            } /* for individual pixels */
                                        }
                                        else {
                                            /* go right to left */
                                            bitindex = (widthlessone - 1) >> 3;
                                            if ( (widthlessone&7) != 0 )
                                                bit = 256 >> (widthlessone & 7) ;
                                            else
                                                bit = 1;

                                            // x runs from widthlessone+1 down to 2, the same
                                            // padded range as the forward pass.
                                            for (int x=widthlessone+1; x >= 2; --x) {
                                                if ( gray_row[x] > thresh ) {
                                                    diff = gray_row[x] - 255 ;
                                                    xfer_row[bitindex] |= bit ;
                                                }
                                                else
                                                    diff = gray_row[x] ;

                                                int diff8_42 = (int) (diff*8/42) ;
                                                int diff4_42 = (int)(diff*4/42) ;
                                                int diff_21 = (int)(diff/21);
                                                int diff_42 = (int)(diff/42);

                                                /* spread error */
                                                gray_row[x-1] += diff8_42;
                                                gray_row[x+width] += diff8_42;

                                                gray_row[x-2] += diff4_42;
                                                gray_row[x+2*width] += diff4_42;
                                                gray_row[x+1+width] += diff4_42;
                                                gray_row[x-1+width] += diff4_42;

                                                gray_row[x+1+(width<<1)] += diff_21 ;
                                                gray_row[x+2+width] += diff_21 ;
                                                gray_row[x-1+(width<<1)] += diff_21 ;
                                                gray_row[x-2+width] += diff_21 ;

                                                gray_row[x-2+(width<<1)] += diff_42 ;
                                                gray_row[x+2+(width<<1)] += diff_42 ;

                                                bit <<= 1 ;
                                                if ( bit == 256 ) {
                                                    bit = 1;
                                                    --bitindex ;
                                                }
                                            } // for individual pixels
                                        } //if opposing rows
            }

    /**
     * Crops a 1-bit run-length image to the box holding its runs, grown by margin and clamped to
     * the image. Each row array keeps four times its entry count at [0], then transitions from [1]
     * on in start/end pairs, ended by values not below biWidth. A row whose [1] equals biWidth is
     * empty. Returns -21 for other bit depths. It returns 0 unchanged when the first non-empty row
     * is the last row or the last non-empty row is the first.
     */
    public static final int autocrop_bitmap(Snowbnd snowbnd, int margin)
    {
        int row,p;
        int xpos;
        int xmin,xmax,ymin,ymax;
        int img_width;
        int new_rastsize;
        int
                i;

        if ( snowbnd.dis_dib.header.biBitCount != 1 ) {
            return( -21 );
        }
    
        row=0;
        xpos = (int) snowbnd.dis_runs_ptrs[row][1];
        // Skip Empty Lines at top of Image...
       while (true) {
            if (xpos == snowbnd.dis_dib.header.biWidth){
                row++;
                if (row == snowbnd.dis_dib.header.biHeight) break;
                xpos = (int) snowbnd.dis_runs_ptrs[row][1];
            }
            else{
                break;
            }
        }
        ymin = row;
        
        
        if (ymin >=snowbnd.dis_dib.header.biHeight  -1) {
            return 0;
        }
       
        /* Search for end of image from bottom up */
        row = (int) (snowbnd.dis_dib.header.biHeight - 1);
        xpos = (int) snowbnd.dis_runs_ptrs[row][1];
        while (true) {
            if (xpos == snowbnd.dis_dib.header.biWidth){
                row--;
                if (row < 0) break;
                xpos = (int) snowbnd.dis_runs_ptrs[row][1];
            }
            else{
                break;
            }
        }
        ymax = row;
        if (ymax <= 0) {
            return 0;
        }
        /* find the horizontal extent of the remaining rows */
        img_width = snowbnd.dis_dib.header.biWidth ;
        xmax = 0;
        // img_width ends as the smallest first transition, the leftmost run start.
        for (row=ymin;row<ymax;row++) {
            if (snowbnd.dis_runs_ptrs[row][1] < img_width) {
                img_width = (int)(snowbnd.dis_runs_ptrs[row][1] & 0xffff);
            }
            xpos = 1;
            while ((int) (snowbnd.dis_runs_ptrs[row][xpos]) < snowbnd.dis_dib.header.biWidth) xpos++;
            // The terminator sits at an even index when the last run has no end entry, so that run
            // reaches the right edge.
            if ((xpos & 1) == 0) {
                if (snowbnd.dis_dib.header.biWidth > xmax) xmax = snowbnd.dis_dib.header.biWidth;
            }
            else{
                if ((int)(snowbnd.dis_runs_ptrs[row][xpos-1]) > xmax) xmax = (int) (snowbnd.dis_runs_ptrs[row][xpos-1] & 0xffff);
            }
        }
        /* make sure that we don't go off the image */

        xmin = img_width - margin;
        ymin = ymin - margin;
        xmax = xmax + margin;
        ymax = ymax + margin;

        if (xmin < 0)
            xmin = 0;
        if (ymin < 0)
            ymin = 0;
        if (xmax > snowbnd.dis_dib.header.biWidth)
            xmax = snowbnd.dis_dib.header.biWidth;
        if (ymax > snowbnd.dis_dib.header.biHeight)
            ymax = snowbnd.dis_dib.header.biHeight;

        /*  move everything over x-skew from that specified,
         re-allocate the raster line memory respectively */

        int xSize = xmax - xmin;
         int ySize= ymax - ymin;
        SnbdUtil.size_for_long( snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount );
        new_rastsize = SnbdUtil.size_for_long(xSize,snowbnd.dis_dib.header.biBitCount);

        int source=ymin;
        // Rows move up by ymin. When dest equals source the row is rewritten in place; otherwise a
        // new array is sized from the source's [0].
        for (int dest = 0; dest < ySize; dest++, source++) {
            if (dest != source) {
                snowbnd.dis_runs_ptrs[dest] = new int[snowbnd.dis_runs_ptrs[source][0] / 4 + 4];
            }
            p=4;
            i=1;
            int dest_p = 1;

            if (snowbnd.dis_runs_ptrs[source][i] == 0) {
                i++; dest_p++;
            }
            if ((int)(snowbnd.dis_runs_ptrs[source][1]) == xmin) {
                snowbnd.dis_runs_ptrs[dest][1] = 0; i=2;dest_p=2;
            }
            while (((int)(snowbnd.dis_runs_ptrs[source][i]) < xmax)) {
                snowbnd.dis_runs_ptrs[dest][dest_p]=(int)(snowbnd.dis_runs_ptrs[source][i] - xmin);
                p+=4;i++;dest_p++;
            }
            snowbnd.dis_runs_ptrs[dest][i++]=xSize;
            snowbnd.dis_runs_ptrs[dest][i++]=xSize;
            snowbnd.dis_runs_ptrs[dest][i++]=xSize;
            // [0] counts four per entry: the header, the copied transitions and three terminators.
            // For example, 3 copied entries give 4+12+12 = 28.
            snowbnd.dis_runs_ptrs[dest][0]=p+12;
        }
       // Header, display size and crop rectangle all follow the new box.
       snowbnd.dis_dib.header.biSizeImage = new_rastsize * ySize;
       snowbnd.dis_dib.header.biWidth = xSize;
       snowbnd.dis_dib.header.biHeight= ySize;
       snowbnd.setDis_rast_size(new_rastsize);
       snowbnd.dis_width = xSize ;
       snowbnd.dis_height= ySize ;
       snowbnd.dis_xsize= xSize ;
       snowbnd.dis_ysize= ySize ;
       snowbnd.dis_crop_xs=0;
       snowbnd.dis_crop_ys=0;
       snowbnd.dis_crop_xe=xSize;
       snowbnd.dis_crop_ye=ySize;
       return 0;
    }

    /**
     * Every run pixel votes into a histogram of |x·cos θ + y·sin θ|/2 for θ from 88° to 91° and
     * 178° to 181°. When the width exceeds 100, pixels within a border of width/10 are left out.
     * The tallest bin decides angleP[0]. It is 0 when the bin is among the first angles, where
     * runs line up along rows, and 90 otherwise. A bin needs more than 2 votes to win, so an empty
     * image reports 0.
     */
    public static final int auto_orient ( Snowbnd snowbnd, int [] angleP ) {
        int count, y, angle;
        int val;
        int x, ii;
        int xlim;
        int pos;
        int tempIndex;
        int max=2;
        int max_angle;
        int num_bits, len_seq;
        int seqIndex;
        int [] runptr;
        int [] x_vals;
        // With these bounds num_bits is 94, so indices 0–3 are 88°–91° and 90–93 are 178°–181°.
        // The angles between are never evaluated.
        int angle_min = -2+90;
        int angle_max = 92+90;
        int rad_len = (int) (Math.pow(Math.pow(snowbnd.dis_dib.header.biWidth - 1, 2.0) + Math.pow(snowbnd.dis_dib.header.biHeight - 1,2.0),0.5));
        Dib_Head dib_inf;

        dib_inf = snowbnd.dis_dib.header;

        if ( dib_inf.biBitCount != 1 ){
            return(-21);
        }

        num_bits = angle_max - angle_min;
        // rad_len is the image diagonal, which bounds the distance, so each angle gets rad_len
        // bins.
        int rad_len_size = rad_len*num_bits+2000;
        int [] histarray = new int[rad_len_size];
        
        int histptrPIndex = rad_len*(num_bits/2);
        for (count=0;count<rad_len_size;count++) {
            histarray[count] = 0;
        }
        double [] cosarray = new double[num_bits];
        double [] sinarray = new double[num_bits];
        int [] sinseq = new int[num_bits];
        int [] xvalcos = new int[num_bits*dib_inf.biWidth+1000];

        for (count =0,y=angle_min; count<num_bits; count++,y++) {
            cosarray[count] = (Math.cos(y*Math.PI/180));
            sinarray[count] = (Math.sin(y*Math.PI/180));
        }
        /* precompute x*cos for the first and last four angles */
        seqIndex = 0;
        for (y=0;y<4;y++) {
            for (count=0;count<dib_inf.biWidth;count++) {
                xvalcos[seqIndex++] = (int)(cosarray[y]*count);
            }
        }
        seqIndex = (num_bits-4)*dib_inf.biWidth;
        for (y=num_bits-4;y<num_bits;y++) {
            for (count=0;count<dib_inf.biWidth;count++) {
                xvalcos[seqIndex++] = (int)(cosarray[y]*count);
            }
        }

        int maximage = 0;
        if (dib_inf.biWidth > 100) {
            maximage = (int) (dib_inf.biWidth/10) ;
        } 
        
        for ( y=maximage; y < dib_inf.biHeight-maximage; y++) {
            runptr = snowbnd.dis_runs_ptrs[y];
            count=1;
            // sinseq is only refreshed for rows holding a run, since only those vote.
            if ( runptr[count] < dib_inf.biWidth ) {
                for (int k=0;k<4;k++) {
                    sinseq[k] = (int)(sinarray[k]*y);
                }
                for (int k=num_bits-4;k<num_bits;k++) {
                    sinseq[k] = (int)(sinarray[k]*y);
                }
            }
            while ( runptr[count] < dib_inf.biWidth ) {
                x = runptr[count];
                count++;
                xlim = runptr[count];
                count++;
                while (x < xlim) {
                    if (x > maximage && x < (dib_inf.biWidth-maximage)) {
                        ii = 0;
                        x_vals = xvalcos;
                        tempIndex = 0;
                        for (int k=0;k<4;k++) {
                            // Dividing by 2 makes each bin two pixels wide. A negative distance is
                            // folded to its absolute value.
                            pos = (x_vals[x+tempIndex] + sinseq[k]) / 2 ;
                            if (pos >= 0) {
                                histarray[pos+ii]++;
                            }
                            else
                                histarray[-pos+ii]++;
                            ii += rad_len;
                            tempIndex += dib_inf.biWidth;
                        }
                        
                        histptrPIndex = (num_bits-4)* rad_len;
                        x_vals = xvalcos;
                        val =  (num_bits-4) * dib_inf.biWidth;
                        for (int k=num_bits-4;k<num_bits;k++) {
                        	pos = (int) (x_vals[x+val] + sinseq[k]);
                        	pos /= 2.0;
                            if (pos >= 0) {
                                 histarray[pos+histptrPIndex]++;
                            }
                            else{
                                histarray[(int) (-pos+histptrPIndex)]++;
                            }
                            histptrPIndex += rad_len;
                            val += dib_inf.biWidth;          
                        }
                    }
                    x++;
                }
            }
        }
        max = 2;
        max_angle = 0;
        count = 0;
        for ( angle = 0; angle < 4; angle++) {
            for (val=0;val<rad_len;val++) {
                int histValue = histarray[count];
                if ( histValue > max ) {
                    max = histValue;
                    max_angle = angle;
                }
                 count++;
           }
        }

            len_seq = (num_bits-4)*rad_len;
            for ( angle = (num_bits-4); angle < num_bits; angle++) {
                for (val=0;val<rad_len;val++) {
                	int histValue = histarray[len_seq];
                    len_seq++;
                    if ( histValue > max ) {
                        max = histValue;
                        max_angle = angle;
                    }
                }
            }

            // Only indices 0–3 and 90–93 are ever scanned, so anything above 9 is a near-vertical
            // angle.
            if (max_angle <= 9 ) {
               max_angle = 0;
            }
            else max_angle = 90;
            angleP[0] = max_angle;

        	cosarray=null;
        	sinarray=null;
        	sinseq=null;
        	xvalcos=null;
        	histarray=null;
            
        return( 0 );
    }

    /**
     * Each value v becomes (num_colors-1) times the fraction of pixels at or below v. For example,
     * 8 bit with half the pixels at 0 and half at 255 maps 0 to 127 and 255 to 255. Only gray 8
     * bit or 16 bit is accepted, otherwise -21.
     */
    public static final int histogram_equalize(Snowbnd snowbnd)
    {
        int i, x, y;
        int num_colors;
        double prob;
        double last_prob;
        int val;
        int count;
        int []  histarray;
        int []  lutarray;
        int hptr;
        
        Dib_Head dib_inf;

        dib_inf = snowbnd.dis_dib.header;

        if (dib_inf.biBitCount != 16 && dib_inf.biBitCount != 8) {
            return -21;
        }
        if (dib_inf.biBitCount == 8 && SnbdUtil.is_color(snowbnd.dis_dib) != 0) {
            return -21;
        }
        num_colors = (int) Math.pow(2,dib_inf.biBitCount);

        histarray = new int [65536];

        for (count=0;count<65536;count++) {
            histarray[count] = 0;
        }

        x = dib_inf.biWidth*dib_inf.biHeight;
        last_prob= 0.0;

        for (y=0;y<dib_inf.biHeight;y++) {
            hptr = y* snowbnd.getDis_rast_size();
            for (i=0;i<dib_inf.biWidth;i++) {
                // One byte is read per pixel at stride getDis_rast_size.
                histarray[(snowbnd.dis_dib.dib_ptr[hptr] & 0xff)]++;
                hptr++;
            }
        }
        lutarray = new int[num_colors+10];
        for (count=0;count<num_colors;count++) {//Initialize flut
            prob = (double)((double)histarray[count] / (double)x);
            prob += last_prob;
            last_prob = prob;

            lutarray[count] = (int)((double)(num_colors-1) * (prob));
        }
        for (y=0;y<dib_inf.biHeight;y++) {
            hptr = y* snowbnd.getDis_rast_size();
            for (i=0;i<dib_inf.biWidth;i++) {
                // Only the low byte of the mapped value is written back.
                val = (lutarray[(snowbnd.dis_dib.dib_ptr[hptr] & 0xff)]&0xff);
                snowbnd.dis_dib.dib_ptr[hptr] = (byte) val;
                hptr++;
            }
        }

        histarray = null;
        lutarray = null;

        return 0;
    }
}
