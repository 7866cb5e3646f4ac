package com.quanelix.rastermaster;
import Snow.Dib_Head;
import Snow.IMG_RECT;
import Snow.Snowbnd;

public final class img_proc
{

    /**
     * Picks a 3x3 kernel by conv_type and filters the displayed image. Returns -21 for 1- and
     * 16-bit images; otherwise it returns filterBitmap's result. conv_type 0 takes the first nine
     * entries of mask and divides each sum by 9. Presets 1 to 9 use div 0, which clamps. Any other
     * conv_type leaves all nine weights at zero.
     */
    public static int process_bitmap(Snowbnd doc, int conv_type, int[] mask)
    {
        int result = 0;
        if (doc.dis_dib.header.biBitCount == 16)
            return(-21);
        if(doc.dis_dib.header.biBitCount==1)
        	return -21;
        int[] matrix = new int[10];
        int filter = 0;
        if (conv_type == 0)
        {
            /* use the caller's mask */
            filter = 9;
            matrix[0] = mask[0];
            matrix[1] = mask[1];
            matrix[2] = mask[2];
            matrix[3] = mask[3];
            matrix[4] = mask[4];
            matrix[5] = mask[5];
            matrix[6] = mask[6];
            matrix[7] = mask[7];
            matrix[8] = mask[8];
        }
        else if (conv_type == 1)
        {
            matrix[0] = 0;
            matrix[1] = 1;
            matrix[2] = 0;
            matrix[3] = 1;
            matrix[4] = -4;
            matrix[5] = 1;
            matrix[6] = 0;
            matrix[7] = 1;
            matrix[8] = 0;
        }
        else if (conv_type == 2)
        {
            matrix[0] = -1;
            matrix[1] = -1;
            matrix[2] = -1;
            matrix[3] = -1;
            matrix[4] = 8;
            matrix[5] = -1;
            matrix[6] = -1;
            matrix[7] = -1;
            matrix[8] = -1;
        }
        else if (conv_type == 3)
        {
            matrix[0] = -1;
            matrix[1] = -1;
            matrix[2] = -1;
            matrix[3] =  2;
            matrix[4] =  2;
            matrix[5] =  2;
            matrix[6] = -1;
            matrix[7] = -1;
            matrix[8] = -1;
        }
        else if (conv_type == 4)
        {
            matrix[0] = -1;
            matrix[1] =  2;
            matrix[2] = -1;
            matrix[3] = -1;
            matrix[4] =  2;
            matrix[5] = -1;
            matrix[6] = -1;
            matrix[7] =  2;
            matrix[8] = -1;
        }
        else if (conv_type == 5)
        {
            matrix[0] = -1;
            matrix[1] = -1;
            matrix[2] = 2;
            matrix[3] = -1;
            matrix[4] = 2;
            matrix[5] = -1;
            matrix[6] = 2;
            matrix[7] = -1;
            matrix[8] = -1;
        }
        else if (conv_type == 6)
        {
            matrix[0] =  2;
            matrix[1] = -1;
            matrix[2] = -1;
            matrix[3] = -1;
            matrix[4] =  2;
            matrix[5] = -1;
            matrix[6] = -1;
            matrix[7] = -1;
            matrix[8] =  2;
        }
        else if (conv_type == 7)
        {
            matrix[0] = 0;
            matrix[1] = -1;
            matrix[2] = 0;
            matrix[3] = -1;
            matrix[4] = 5;
            matrix[5] = -1;
            matrix[6] = 0;
            matrix[7] = -1;
            matrix[8] = 0;
        }
        else if (conv_type == 8)
        {
            matrix[0] = 1;
            matrix[1] = 1;
            matrix[2] = 1;
            matrix[3] = 1;
            matrix[4] = 0;
            matrix[5] = 1;
            matrix[6] = 1;
            matrix[7] = 1;
            matrix[8] = 1;
        }
        else if (conv_type == 9)
        {
            matrix[0] = -1;
            matrix[1] = 0;
            matrix[2] = -1;
            matrix[3] = 0;
            matrix[4] = 4;
            matrix[5] = 0;
            matrix[6] = -1;
            matrix[7] = 0;
            matrix[8] = -1;
        }
        result = filterBitmap(doc, matrix, filter);
        return(result);
    }
    static int filterBitmap(Snowbnd document, int[] filter_matrix, int div)
    {
        int line_width, lread, ll, li;
        int nlines;
        byte[] rbuf,copy_buf;
        int lptr = 0, dlptr = 0, rbuf_lines;
        byte[] dlbuf,lbuf;
        Dib_Head phdr;
        if (document.dis_dib.header.biBitCount == 1)
            return(-7);
        // Colour images below 24 bits are turned to grayscale first. A negative result from that
        // step is returned and nothing is filtered.
        if((SnbdUtil.is_color(document.dis_dib)!=0)&&(document.dis_dib.header.biBitCount<24))
        {
            int rcode=img_proc.color_gray(document);
            if(rcode<0)
            	return(rcode);
        }
        phdr = document.dis_dib.header;
        /* create the input raster buffer */
        rbuf=new byte[3*1024*1024];
        if (rbuf == null)
            return(-1);
        /* create the copy raster buffer */
        copy_buf=new byte[3*1024*1024];
        if (copy_buf == null)
            return(-1);
        line_width = SnbdUtil.size_for_long(phdr.biWidth, phdr.biBitCount);
        // This is the band height in lines; three lines of the 3 MB buffer are held back for
        // neighbouring lines. For line_width 1000: 3145728/1000 - 3 = 3142.
        rbuf_lines = 3*1024*1024/line_width-3;
        if (rbuf_lines > phdr.biHeight)
            rbuf_lines = (int)phdr.biHeight;
        dlbuf = document.dis_dib.dib_ptr;  
        ll = 0;
        lread = rbuf_lines;
        lbuf = rbuf;
         document.get_dib_raster(dlbuf, lbuf, 0, (int)line_width);
        do
        {
            int dstptr; /* dst ptr */
            dstptr = 0;
            /* read the next band of lines from the image */
            lbuf = rbuf;
            for (li = 0; li < lread; li++, dstptr+=line_width)
            {
                System.arraycopy(dlbuf,(li+ll)*line_width,rbuf,dstptr,line_width);
            }
            // The line below the band is appended only when the image has one.
            if(lread + ll + 1 < (int)(phdr.biHeight) )
                /* If we have a line after this buffer then read it */
            {
                System.arraycopy(dlbuf,(li+ll)*line_width,rbuf,dstptr,(int)line_width);
            }
            /* copy the input buffer to the copy buffer */
            System.arraycopy(rbuf,0,copy_buf,0,(int)(line_width*(lread+2)));
            /* filter the vertical buffer */
            if (phdr.biBitCount == 8)
                /* handle 8 bit per pixel grayscale data */
                img_proc.convolve8( filter_matrix, rbuf, copy_buf, (int)line_width, lread, (int)div);
            else if (phdr.biBitCount == 16)
                img_proc.convolve16(filter_matrix, rbuf, copy_buf, (int)line_width, lread, (int)div);
            else if (phdr.biBitCount == 24)
                img_proc.convolve24(filter_matrix, rbuf, copy_buf, (int)line_width, lread, (int)div);
            else if (phdr.biBitCount == 32)
                img_proc.convolve32(filter_matrix, rbuf, copy_buf, (int)line_width, lread, (int)div);
            // Copy the filtered data back to the dest
            lptr = 0;
            // Filtered lines are written back to the image starting at row ll.
            dlptr = ll*line_width;
            for (li = 0; li < lread; li++, lptr+=line_width, dlptr+=line_width)
            {
                System.arraycopy(copy_buf,lptr,dlbuf,dlptr,(int)line_width);
            }
            if (ll + lread < (int)(phdr.biHeight) )
                /* shift a line to the start of the next buffer */
            {
                lptr = 0;
                // A line is carried to the head of the buffer so the next band has a line above
                // its first row.
                System.arraycopy(rbuf,(lread-2)*(int)line_width,rbuf,lptr,(int)line_width);
            }
            ll += lread;  /* increment the copied lines */
            nlines = (int)(phdr.biHeight) - ll;
            // The last band shrinks to the lines left, so ll ends exactly at biHeight.
            if (nlines < lread)
            {
                lread = nlines;
            }
        } while (ll < (int)(phdr.biHeight));
        return(0);
    }
    /**
     * Applies a 3x3 kernel to one byte per pixel. f[0..2] weight the row above, f[3..5] the
     * current row and f[6..8] the row below. Reads i_buf and writes o_buf, which must already hold
     * a copy of the input because edge bytes are never written.
     */
    static void convolve8(int[] f, byte[] i_buf, byte[] o_buf, 
		int width, int nrows, int div) 
    {
        int src,dst;
        int x, y;
        int total;
        src = 0;
        // Starts at row 1, column 1, so the row above and the column to the left exist.
        src += width + 1;
        dst = src;
        for (y = 0; y < nrows; ++y)
        {
            for (x = 0; x < width - 2; ++x)
            {
                int k = 0;
                int mptr;
                mptr = src - width - 1;
                total = f[k++]*(i_buf[mptr++] & 0xff); /* row 0 */
                total += f[k++]*(i_buf[mptr++] & 0xff); 
                total += f[k++]*(i_buf[mptr++] & 0xff);
                mptr = src - 1;
                total += f[k++]*(i_buf[mptr++] & 0xff); /* row 1 */
                total += f[k++]*(i_buf[mptr++] & 0xff); 
                total += f[k++]*(i_buf[mptr++] & 0xff); 
                mptr = src + width - 1;
                total += f[k++]*(i_buf[mptr++] & 0xff); /* row 2 */
                total += f[k++]*(i_buf[mptr++] & 0xff); 
                total += f[k++]*(i_buf[mptr++] & 0xff);
                // With div 0 the sum is clamped to 0..255. Preset 7 on a flat area of 100 gives
                // 5*100 - 4*100 = 100. Preset 1 on a 100 ringed by 50s gives -200, which clamps to
                // 0.
                if (div == 0)
                    /* clamp to 0 - 255 */
                {
                    if (total < 0)
                        total = 0;
                    else if (total > 255)
                        total = 255;
                    o_buf[dst++] = (byte)total;
                }
                else
                {
                    // A nonzero div divides without clamping; the byte cast keeps only the low 8
                    // bits.
                    o_buf[dst++] = (byte)(total/div);
                }
                src++;
            }
            // Skips this row's last column and the next row's first, so each row advances by
            // exactly width.
            dst += 2;
            src += 2;
        }
    }

    /**
     * Same byte-by-byte walk as convolve8.
     */
    static void convolve16(int[] f, byte[] i_buf, byte[] o_buf, 
            int width, int nrows, int div)
    {
        int src,dst;
        int x, y;
        int total;
        src = 0;
        src += width + 1;
        dst = src;
        for (y = 0; y < nrows; ++y)
        {
            for (x = 0; x < width - 2; ++x)
            {
                int k = 0;
                int mptr;
                mptr = src - width - 1;
                total = f[k++]*(i_buf[mptr++] & 0xff); /* row 0 */
                total += f[k++]*(i_buf[mptr++] & 0xff); 
                total += f[k++]*(i_buf[mptr++] & 0xff) ;
                mptr = src - 1;
                total += f[k++]*(i_buf[mptr++] & 0xff); /* row 1 */
                total += f[k++]*(i_buf[mptr++] & 0xff);
                total += f[k++]*(i_buf[mptr++] & 0xff);
                mptr = src + width - 1;
                total += f[k++]*(i_buf[mptr++] & 0xff); /* row 2 */
                total += f[k++]*(i_buf[mptr++] & 0xff);
                total += f[k++]*(i_buf[mptr++] & 0xff);
                if (div == 0)
                    /* clamp to 0 - 255 */
                {
                    if (total < 0)
                        total = 0;
                    else if (total > 255)
                        total = 255;
                    o_buf[dst++] = (byte)total;
                }
                else
                {
                    o_buf[dst++] = (byte)(total/div);
                }
                src++;
            }
            dst += 2;
            src += 2;
        }
    }

    /**
     * Neighbours are 3 bytes apart, so each byte is weighted with the matching byte of the
     * adjacent pixels in its own row and the rows above and below.
     */
    static void convolve24(int[] f, byte[] i_buf, byte[] o_buf, 
            int width, int nrows, int div)
    {
        int src,dst;
        int x, y;
        int total;
        src = 0;
        src += width + 3;
        dst = src;
        for (y = 0; y < nrows; ++y)
        {
            for (x = 0; x < width - 2; ++x)
            {
                int k = 0;
                int mptr;
                mptr = src - width - 3;
                total = f[k++]*(i_buf[mptr] & 0xff); /* row 0 */
                mptr += 3;
                total += f[k++]*(i_buf[mptr] & 0xff); 
                mptr += 3;
                total += f[k++]*(i_buf[mptr] & 0xff) ;
                mptr = src - 3;
                total += f[k++]*(i_buf[mptr] & 0xff); /* row 1 */
                mptr += 3;
                total += f[k++]*(i_buf[mptr] & 0xff);
                mptr += 3;
                total += f[k++]*(i_buf[mptr] & 0xff);
                mptr = src + width - 3;
                total += f[k++]*(i_buf[mptr] & 0xff); /* row 2 */
                mptr += 3;
                total += f[k++]*(i_buf[mptr] & 0xff);
                mptr += 3;
                total += f[k++]*(i_buf[mptr] & 0xff);
                if (div == 0)
                    /* clamp to 0 - 255 */
                {
                    if (total < 0)
                        total = 0;
                    else if (total > 255)
                        total = 255;
                    o_buf[dst++] = (byte)total;
                }
                else
                {
                    o_buf[dst++] = (byte)(total/div);
                }
                src++;
            }
            dst += 2;
            src += 2;
        }
    }
    /**
     * Neighbours are 4 bytes apart. Each row makes width-8 outputs and then steps 7 bytes.
     */
    static void convolve32(int[] f, byte[] i_buf, byte[] o_buf, 
            int width, int nrows, int div)
    {
        int src,dst;
        int x, y;
        int total;
        src = 0;
        src += width + 4;
        dst = src;
        for (y = 0; y < nrows; ++y)
        {
            for (x = 0; x < width - 8; ++x)
            {
                int k = 0;
                int mptr;
                mptr = src - width - 4;
                total = f[k++]*(i_buf[mptr] & 0xff); /* row 0 */
                mptr += 4;
                total += f[k++]*(i_buf[mptr] & 0xff); 
                mptr += 4;
                total += f[k++]*(i_buf[mptr] & 0xff) ;
                mptr = src - 4;
                total += f[k++]*(i_buf[mptr] & 0xff); /* row 1 */
                mptr += 4;
                total += f[k++]*(i_buf[mptr] & 0xff);
                mptr += 4;
                total += f[k++]*(i_buf[mptr] & 0xff);
                mptr = src + width - 4;
                total += f[k++]*(i_buf[mptr] & 0xff); /* row 2 */
                mptr += 4;
                total += f[k++]*(i_buf[mptr] & 0xff);
                mptr += 4;
                total += f[k++]*(i_buf[mptr] & 0xff);
                if (div == 0)
                    /* clamp to 0 - 255 */
                {
                    if (total < 0)
                        total = 0;
                    else if (total > 255)
                        total = 255;
                    o_buf[dst++] = (byte)total;
                }
                else
                {
                    o_buf[dst++] = (byte)(total/div);
                }
                src++;
            }
            dst += 7;
            src += 7;
        }
    }
    /* 
     * This function looks for lines of darkness that cover the text
     * and removes them from the image data.  Runs longer than max_gap
     * are dropped; vertical lines are handled by rotating the image.
     * Images without run data are filtered with a vertical mask instead.
     */
    public static int remove_lines(Snowbnd document, int remove_horz,
    		int remove_vert, int max_gap)
    {
        Dib_Head phdr;
        int status, i;
        status = 0;
        phdr = document.dis_dib.header;
        SnbdUtil.size_for_long(phdr.biWidth, phdr.biBitCount);
        if (!document.isDis_runs_buff())
        {
            // The column kernel 0,3,0 with process_bitmap's divisor of 9 averages each pixel with
            // the ones above and below it. For example, 0, 255, 0 gives 765/9 = 85.
            int[] filter_matrix = new int[10];
            filter_matrix[0] = 0;
            filter_matrix[1] = 3;
            filter_matrix[2] = 0;
            filter_matrix[3] = 0;
            filter_matrix[4] = 3;
            filter_matrix[5] = 0;
            filter_matrix[6] = 0;
            filter_matrix[7] = 3;
            filter_matrix[8] = 0;
            status = img_proc.process_bitmap(document,0,filter_matrix);
        }
        else
        {
            if (remove_vert != 0)
            {
                // The rotated pass removes only horizontal runs, and the second rotation undoes
                // the first.
                document.IMG_rotate_bitmap(9000);
                status = img_proc.remove_lines(document, 1, 0, max_gap);
                if (status<0)
                	return(status);
                document.IMG_rotate_bitmap(27000);
                if (remove_horz==0)
                	return(0);
            }
            for (i=0; i<(int)phdr.biHeight; i++)
            {
                int[] r = document.dis_runs_ptrs[i];
                // r[0] holds the entry count times 4. The entries after it are run edges taken in
                // pairs, and the first value at or past biWidth ends the row.
                int rcount = (int) r[0] / 4;
                int zj;
                zj = 2;
                // drop runs longer than max_gap
                while (r[zj] < phdr.biWidth)
                {
                    // A run longer than max_gap is removed by sliding the later entries left over
                    // it. zj is not advanced, so the entries that slide in are tested next.
                    if (r[zj]-r[zj-1] > max_gap)
                    {
                        System.arraycopy(r,zj+1,r,zj-1,rcount-zj);
                        rcount--;
                    }
                    else
                        // skip this one
                        zj += 2;
                }
                // The new count is written back in the same times-4 form.
                r[0] = rcount*4;
            }  
        }
        return(0);
    }
    public static int remove_holepunch(Snowbnd document, int remove)
    {
        // The rotated pass is called with remove set to 0, so it does not rotate again. The second
        // rotation restores the starting orientation before the unrotated pass below.
        if (remove!=0)
        {
            document.IMG_rotate_bitmap(9000);
            img_proc.remove_holepunch(document, 0);
            document.IMG_rotate_bitmap(27000);
        }
        Dib_Head phdr = document.dis_dib.header;
        if (phdr.biBitCount!=1)
            return(-21);
        IMG_RECT texclude = new IMG_RECT();
        double spec_ratio = (3.0/34.0);
        double corner_ratio = (3.0/44.0);
        // The text block is the image inset by 3/44 on every side. At 2550 pixels wide that gives
        // left 173 and right 2376 after truncation.
        texclude.left = (int)((double)phdr.biWidth * corner_ratio);
        texclude.right = (int)((double)phdr.biWidth - ((double)phdr.biWidth * corner_ratio));
        texclude.top = (int)((double)phdr.biHeight * corner_ratio);
        texclude.bottom = (int)((double)phdr.biHeight - ((double)phdr.biHeight * corner_ratio));
        /* compute the maximum hole punch diameter based on the image width */
        int max_diameter = (int)(0.047 * (double)phdr.biWidth);
        // Both sizes scale with width: at 2550 pixels, 0.047 gives 119 and 0.0176 gives 44.
        int hole_diameter = (int)(0.0176 * (double)phdr.biWidth);
        int[] ypunch = new int[(int)phdr.biHeight];
        int[] xpunch = new int[(int)phdr.biHeight];
        int[] wpunch = new int[(int)phdr.biHeight];
        int pcount = 0;
        int i,j;
        for (i=0; i<(int)phdr.biHeight; i++)
        {
        	int[] r = document.dis_runs_ptrs[i];
        	// start at the first black run
        	if (r[1]==0)
        		j=4;
        	else
        		j=2;
            // lastx starts at the entry before r[j], so the first boffset is measured from it.
            int lastx = r[j-1];
            // keep going if r[j]<width
            while(r[j] < phdr.biWidth )
            {
                // boffset is the length of the run ending at r[j]. Only lengths above half a hole
                // and below max_diameter become candidates.
                int boffset = r[j] - lastx;
                if ((boffset < max_diameter)&&(boffset>hole_diameter/2))
                {
                    /* skip runs inside the text block */
                    if ((i>texclude.top)&&(i<texclude.bottom)
                    		&&(r[j] > texclude.left)&&(r[j]<texclude.right))
                    {
                        // do nothing
                    }
                    else
                    {
                    	// save this only if it doesn't intersect the text block
                    	if (pcount < ypunch.length)
                    	{
                    		// The three arrays hold one entry per image row, and the check above
                    		// keeps pcount within them.
                    		xpunch[pcount] =  r[j-1];
                    		ypunch[pcount] = i;
                    		wpunch[pcount] = boffset;
                    		pcount++;
                    	}
                    	// Once a row yields a candidate, the rest of its entries are walked past.
                    	while (r[j]<phdr.biWidth)
                    		j++;
                    }
                }
                lastx=r[j+1];
                j+=2;
            }
        }
        // now check them for actual holepunches
        for (i=0; i<pcount; i++)
        {
        	// check to see if there are consecutive y values
        	int rstart = i;
        	int rcount = 0;
        	int rheight = 0;
        	// Candidates were stored in ascending row order, so a group is a stretch whose rows
        	// rise by exactly one. rcount counts the rows after the first, rheight keeps the
        	// widest run below max_diameter, and rstart points at that run.
        	while ((i+1+rcount < pcount)&&(ypunch[i+rcount]+1==ypunch[i+1+rcount]))
        	{
        		if ((wpunch[i+rcount]>rheight)&&(wpunch[i+rcount]<max_diameter))
        		{
        			rheight = wpunch[i+rcount];
        			rstart = i+rcount;
        		}
        		rcount++;
        	}
        	// A group taller than its widest run is rescanned over only its first rheight entries,
        	// so rcount ends no larger than rheight.
        	if (rcount>rheight)
        	{
        		// start looking again for the widest
        		rstart = 0;
        		rcount = 0;
        		int widest = 0;
        		for (; (rcount<rheight)&&(i+rcount<pcount); rcount++)
        		{
        			if ((wpunch[i+rcount]>widest)&&(wpunch[i+rcount]<max_diameter))
        			{
        				rstart = i+rcount;
        				widest = wpunch[i+rcount];
        			}
        		}
        		rheight = widest;
        	}
        	// Groups too short or too tall to be a hole are passed over. At 2550 pixels wide,
        	// hole_diameter is 44 and max_diameter is 119, so a group needs 22 to 128 rows.
        	if ((rcount<hole_diameter/2)||(rcount>=max_diameter+10))
        		continue;
        	// fill with white
        	int ty, tx, thei, twid;
        	// The white box pads the widest run by 2 pixels on each side and is centred vertically
        	// on its row. With rheight 40 and rcount 38, thei is 40, ty is that row minus 20, and
        	// the box is 44 by 44.
        	tx = xpunch[rstart]-2;
        	twid = rheight + 4;
        	if (rcount > rheight) 
        		thei = rheight*2;
        	else
        		thei = rheight;
        	ty = ypunch[rstart]-thei/2;
        	thei +=4;
        	img_proc.fillRect(document, tx, ty, twid, thei, (int)0xffffff, 0x0);
        	// Together with the loop's own increment, this jumps past the rows of the group just
        	// handled.
        	i+=rcount-1;
        }
        int ex_left = texclude.left;
        int ex_top = texclude.top;
        int ex_width = texclude.right - ex_left;
        int ex_height = texclude.bottom - ex_top;
        return(0);
    }

}
