package com.quanelix.rastermaster;

import Snow.Snowbnd;

/**
 * Miscellaneous utility methods for processing raster data
 */
public final class img_proc
{
	/**
	 * Rotate the image the requested number of degrees.
	 *
	 * @param snowbnd the Snowbnd to rotate
	 * @param angle the amount to rotate (angle*100). This argument is
	 * <b>not</b> a radian value.  360.00 degrees is expressed as
	 * 36000 in the angle argument.
	 * @return the status.  A zero value is returned when successful.
	 */
	public static int rotate_bitmap(Snowbnd snowbnd, int angle)
	{
		int x,y;
		int new_w,size_needed;
		byte[] dib_ptr,new_dib_ptr;
		int[] width_ext = new int[1],height_ext = new int[1];

		if (angle == 0)
			return 0;
		// Negative angles become 0..35999. Example: -4500 becomes 31500. Values above 36000 are
		// not reduced.
		if (angle==-9000)
			angle = 27000;
		else if (angle==-27000)
			angle =  9000;
		else if (angle < 0)
			angle = 36000 + angle;
		// 180 degrees is done in place as two flips. If the first fails, the second is not
		// attempted and the image stays mirrored in one axis.
		if (angle==18000) // rotate by 180
			{
			y = flip_bitmapx(snowbnd); // flip up-down, and left-right
			if (y < 0)
				return y;
			else
				return(flip_bitmapy(snowbnd)); // flip up-down, and left-right
			}

		int bihi;
		if((angle == 9000) || (angle == 27000)) // 90 or 270 degrees
			{
			width_ext[0] = 0;
			height_ext[0] = 0;
			// This size must match the 300000 used per pass in rotateRunsBy90.
			if (snowbnd.isDis_runs_buff())
				size_needed = 300000; // fixed work buffer for run data
			else
				size_needed = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight+1,
					snowbnd.dis_dib.header.biBitCount) *   // biStride
						(snowbnd.dis_dib.header.biWidth+33);
			}
		else
			{
			width_ext[0] = snowbnd.dis_dib.header.biWidth;
			height_ext[0] = snowbnd.dis_dib.header.biHeight;
			computeRotatedBounds(angle, width_ext, height_ext);// compute extra h,w
			size_needed = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth + width_ext[0],
										snowbnd.dis_dib.header.biBitCount) *   // biStride
						  (snowbnd.dis_dib.header.biHeight  + height_ext[0]);			
			}

		size_needed += 8192; // extra slack

		try
			{
			// Allocation failure, including OutOfMemoryError, is caught and reported as -1 with
			// the image unchanged.
			new_dib_ptr = new byte[size_needed];
			}
		catch(Throwable e)
			{
			return -1;
			}
		dib_ptr = snowbnd.dis_dib.dib_ptr;
		// Only the raster 90/270 path skips the 255 fill. Bytes it does not write stay 0, as Java
		// allocates them.
		if (snowbnd.isDis_runs_buff())
			SnbdUtil.Fmemset(new_dib_ptr,255,size_needed);
		else if ((snowbnd.dis_dib.header.biBitCount==1) &&
			(angle!=9000) &&  (angle!=27000))
			SnbdUtil.Fmemset(new_dib_ptr,255,size_needed);
		else if ((angle!=9000) && (angle!=27000))
			SnbdUtil.Fmemset(new_dib_ptr,255,size_needed); // mark new lines,colums as unused by white space

		// from here on new_dib_ptr holds the newly formed raster data,
		// dib_ptr points to the original raster data.
		int dib_ptr_offset = 0;
		if ((angle==9000) || (angle==27000)) // 90 or 270 degrees
			{
			if (!snowbnd.isDis_runs_buff())
				{
				y = rotateRasterBy90(new_dib_ptr, dib_ptr,
					snowbnd.getDis_rast_size(),
					snowbnd,snowbnd.dis_dib.header.biHeight);
				}
			else
				y=rotateRunsBy90(new_dib_ptr,snowbnd,angle);
			// A failure returns before the header is touched, leaving the old geometry.
			if (y < 0)
				return y;
			// swap width and height, x and y resolution
			bihi = snowbnd.dis_dib.header.biHeight;
			snowbnd.dis_dib.header.biHeight = snowbnd.dis_dib.header.biWidth;
			snowbnd.dis_dib.header.biWidth = bihi;
			new_w = snowbnd.dis_dib.header.biXPelsPerMeter;
			snowbnd.dis_dib.header.biXPelsPerMeter  = snowbnd.dis_dib.header.biYPelsPerMeter;
			snowbnd.dis_dib.header.biYPelsPerMeter = new_w;
			snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biWidth*
				SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight,snowbnd.dis_dib.header.biBitCount); 

			// orig_width and orig_height are also reset to the rotated size.
			snowbnd.dis_height = snowbnd.dis_dib.header.biHeight;
			snowbnd.dis_width = snowbnd.dis_dib.header.biWidth;
			snowbnd.orig_width = snowbnd.dis_width;
			snowbnd.orig_height = snowbnd.dis_height;
			snowbnd.setDis_rast_size(SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,
				snowbnd.dis_dib.header.biBitCount)); // biStride recomputed

			// Crop start and extent are swapped with the axes. xe and ye are extents, because the
			// start is mirrored below as width - (start + extent).
			x = snowbnd.dis_crop_xs;
			snowbnd.dis_crop_xs = snowbnd.dis_crop_ys;
			snowbnd.dis_crop_ys = x;
			x = snowbnd.dis_crop_xe;
			snowbnd.dis_crop_xe = snowbnd.dis_crop_ye;
			snowbnd.dis_crop_ye = x;

			snowbnd.dis_xsize = snowbnd.dis_dib.header.biWidth;
			snowbnd.dis_ysize = snowbnd.dis_dib.header.biHeight;
			// Raster data mirrors both crop starts. Run data mirrors only the one matching the
			// rotation direction.
			if (!snowbnd.isDis_runs_buff() || (angle==9000)) //rotated by 90
				snowbnd.dis_crop_xs = snowbnd.dis_width - (snowbnd.dis_crop_xs + snowbnd.dis_crop_xe);
			if (!snowbnd.isDis_runs_buff() || (angle==27000)) //rotated by 270
				snowbnd.dis_crop_ys = snowbnd.dis_height - (snowbnd.dis_crop_ys + snowbnd.dis_crop_ye);
			}
		else // some arbitrary degrees
			{
			if (!snowbnd.isDis_runs_buff())
				y = rotateRasterArbitrary(new_dib_ptr, dib_ptr,
					snowbnd, angle, width_ext[0], height_ext[0]);
			else
				{
				// temp original runs raster map
				try{
					dib_ptr = new byte[size_needed];
					}
				catch(Throwable e)
					{
					return -1;
					}
				for (y=0; y<snowbnd.dis_dib.header.biHeight; y++)//need run to raster
					SnbdUtil.wrthl_all(snowbnd.dis_width,
						snowbnd.dis_runs_ptrs[y], dib_ptr,y*snowbnd.getDis_rast_size());
				// Run data is rotated by the negated angle, unlike the raster path.
				y = rotateRasterArbitrary(new_dib_ptr, dib_ptr,
						snowbnd, -angle, width_ext[0], height_ext[0]);
				}
			if (y < 0)
				return y;
			snowbnd.dis_dib.header.biWidth  = snowbnd.dis_dib.header.biWidth+width_ext[0];
			snowbnd.dis_dib.header.biHeight = snowbnd.dis_dib.header.biHeight+height_ext[0];
			snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biWidth*
				SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight,snowbnd.dis_dib.header.biBitCount); 
			snowbnd.dis_crop_xs = 0; 
			snowbnd.dis_crop_ys = 0;
			snowbnd.dis_crop_xe = snowbnd.dis_dib.header.biWidth;
			snowbnd.dis_crop_ye = snowbnd.dis_dib.header.biHeight;

			snowbnd.dis_width = snowbnd.dis_dib.header.biWidth;
			snowbnd.dis_height = snowbnd.dis_dib.header.biHeight;
			snowbnd.dis_xsize = snowbnd.dis_crop_xe; 
			snowbnd.dis_ysize = snowbnd.dis_crop_ye;
			snowbnd.setDis_rast_size(SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,
						snowbnd.dis_dib.header.biBitCount)); // biStride recomputed
			if (snowbnd.isDis_runs_buff())
				{

				// The run pointer array is sized from the larger side as (max+200+max/2)*4
				// entries. Example: 1000x600 gives 6800.
				if (snowbnd.dis_dib.header.biHeight > snowbnd.dis_dib.header.biWidth)
					snowbnd.dis_runs_ptrs = new int[(snowbnd.dis_dib.header.biHeight
					+200+snowbnd.dis_dib.header.biHeight/2)*4][];
				else
					snowbnd.dis_runs_ptrs = new int[(snowbnd.dis_dib.header.biWidth
					+200+snowbnd.dis_dib.header.biWidth/2)*4][];
				x = 0;
				dib_ptr_offset =0;
				y=snowbnd.getDis_rast_size()*5; 
				byte[] byteStream = new byte[y];//tmp for stream
				y=snowbnd.dis_width*3;
				int[] byteRuns = new int[y];//tmp for runs
				// convert each rotated scanline back to runs
				for (y=0; y<snowbnd.dis_dib.header.biHeight; y++)
					{
					System.arraycopy(new_dib_ptr,dib_ptr_offset,byteStream,0,snowbnd.getDis_rast_size());
					x = SnbdUtil.convert_to_runs(byteStream,snowbnd,y,
								snowbnd.dis_dib.header.biWidth,
								byteRuns);
					if (x < 0)
						return x;
					dib_ptr_offset += snowbnd.getDis_rast_size();
					}
				// Run data returns here, so dis_dib.dib_ptr is not replaced and no mirror flip
				// follows.
				return 0;
				}
			}
		// copy new raster into DIB
		if (!snowbnd.isDis_runs_buff())
			{
			snowbnd.dis_dib.dib_ptr = new_dib_ptr;
			// These flips run after the header swap, so they use the rotated width and height.
			if (angle==9000) // 90 degree mirror
				{
				y = flip_bitmapy(snowbnd);
				if (y < 0)
					return y;
				}
			else if (angle==27000) // 270 degree mirror
				{
				y = flip_bitmapx(snowbnd);
				if (y < 0)
					return y;
				}
			}
		return 0;
	} //end of rotate_bitmap()

	private static void computeRotatedBounds(int angle,
		int[] width_ext, int[] height_ext)
		{
		double deg;
		int x,y,half_w,half_h,new_w,new_h;
		double wi,hi;
		double cosine,sine;

		//compute the difference in rotated vs unrotated size here
		deg = angle/100.0;
		// The angle is folded into 0..90 degrees because rotations by d, 180-d, 180+d and 360-d
		// give the same bounding box. Example: 13500 becomes 45.
		if (deg >= 270.0)
			deg = 360.0 - deg;
		else if (deg >= 180.0)
			deg = deg - 180.0;
		else if (deg >= 90.0)
			deg = 180.0 - deg;
		x = width_ext[0];
		y = height_ext[0];
		while(deg > 90.0)
			deg -= 90.0;
		deg = deg * 3.1415926535897931 / 180.0;

		half_w = x / 2;
		half_h = y / 2;
		cosine = Math.cos(deg);
		sine = Math.sin(deg);
		// Rounds half away from zero.
		wi = half_w + half_w * cosine - (0 - half_h) * sine;
		if (wi >= 0.0)
			new_w = (int)(wi + .5);
		else
			new_w = (int)(wi - .5);
		hi = half_h + half_w * sine + half_h * cosine;
		if (hi >= 0.0)
			new_h = (int)(hi + .5);
		else
			new_h = (int)(hi - .5);
		// Example: 100x50 at 45 degrees gives wi 103 and hi 78, so the extents are (103-100)*2 = 6
		// and (78-50)*2 = 56.
		width_ext[0] = new_w - x;
		height_ext[0] = new_h - y;
		// wi and hi are half the original size plus half the rotated size, so the difference is
		// half the growth. Doubling gives the full growth, which is always even.
		width_ext[0] *= 2; // doubled to leave a margin
		height_ext[0] *= 2;
		}

	private static int rotateRasterBy90(byte[] new_dib_ptr, byte[] dib_ptr,
			int biStride, Snowbnd snowbnd, int bihi)
		{
		int y;
		// y is the output stride, since a rotated row holds bihi pixels.
		y = SnbdUtil.size_for_long(bihi,snowbnd.dis_dib.header.biBitCount);
		if (snowbnd.dis_dib.header.biBitCount==1)
		 pack_1bit_planes(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==4)
		 pack_4bit_planes(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==8)
		 copy_strided_8bit(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==16)
		 copy_strided_16bit(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==24)
		 copy_strided_24bit(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==32)
		 copy_strided_32bit(dib_ptr,new_dib_ptr,biStride,y,bihi);
		return (0);
		}

	private static int rotateRunsBy90(byte[] new_dib_ptr, Snowbnd snowbnd,
				int angle)
		{
		int t,y;
		int [][]run_ptrs;
		int[] count = new int[1];
		int x,sx;
		int stride;

		stride =  SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight+1,snowbnd.dis_dib.header.biBitCount);
		byte[] tmp_raster_buff = new byte[stride*3];//leave a little room above for addl length
		// The row pointers are copied first because each pass overwrites dis_runs_ptrs[x+t] with
		// finished columns, while later passes still read the original rows.
		run_ptrs = new int[snowbnd.dis_dib.header.biHeight+2][];
		for (t=0;t!=snowbnd.dis_dib.header.biHeight;t++)
			run_ptrs[t] = snowbnd.dis_runs_ptrs[t];
		x = 0;
		int [] tmp_run_buff = new int[snowbnd.dis_height*3];
		// Columns per pass are limited by the 300000-byte run work buffer allocated in
		// rotate_bitmap, so both numbers must change together. Example: stride 400 gives 750
		// columns per pass.
		count[0] = 300000/stride; // columns handled per pass
		if (count[0] > snowbnd.dis_dib.header.biWidth)
			count[0] = snowbnd.dis_dib.header.biWidth;
		while(x<snowbnd.dis_dib.header.biWidth)
			{
			SnbdUtil.Fmemset(new_dib_ptr,255,stride*count[0]);
			if (angle == 9000)
				{
				// For 90 degrees, source row t lands in output column dis_height-1-t. The 270
				// branch instead reads columns from the right end and emits output rows bottom-up.
				for (t=0,sx=snowbnd.dis_height-1;sx>=0;t++,sx--)
					SnbdUtil.transpose_runs(count[0],run_ptrs[t],
						new_dib_ptr,sx,stride,x);
				y=0;
				for (t=0;t<count[0];t++)
					{
					System.arraycopy(new_dib_ptr,y,tmp_raster_buff,0,stride);
					sx = SnbdUtil.raster_to_runs(tmp_raster_buff,
						tmp_run_buff,snowbnd.dis_height)/4;
					snowbnd.dis_runs_ptrs[x+t] = new int[sx];
					System.arraycopy(tmp_run_buff,0,
						snowbnd.dis_runs_ptrs[x+t],0,sx);
					y += stride;
					}
				}
			else
				{
				for (t=0;t<snowbnd.dis_height;t++)
					{
					SnbdUtil.transpose_runs(count[0],run_ptrs[t],
						new_dib_ptr,t,stride,
						snowbnd.dis_width-x-count[0]); 
					}
				y = (count[0] - 1) * stride;
				for (t=0;t<count[0];t++)
					{
					System.arraycopy(new_dib_ptr,y,tmp_raster_buff,0,stride);
					sx = SnbdUtil.raster_to_runs(tmp_raster_buff,
						tmp_run_buff,snowbnd.dis_height)/4;
					snowbnd.dis_runs_ptrs[x+t] = new int[sx];
					System.arraycopy(tmp_run_buff,0,
						snowbnd.dis_runs_ptrs[x+t],0,sx);
					y -= stride;
					}
				}
			x += count[0];
			// The last pass shrinks count to the columns left, so no pass reads past biWidth.
			if ((x + count[0]) > snowbnd.dis_dib.header.biWidth)
				count[0] = snowbnd.dis_dib.header.biWidth - x;
			}
		return(0);
		}//rotateRunsBy90

	private static int rotateRasterArbitrary(byte[] new_dib_ptr, byte[] dib_ptr,
		Snowbnd snowbnd, int angle,
		int width_ext, int height_ext)
		{
		double deg;
		int x,y,new_w;
		int stride;
		double wi,hi;
		double cosine,sine;
		int newXs,newYs;
		int nw,nh;
		int xo,yo;
		int xi,yi;
		int row,col;
		int rowofs;
		int kb;

		deg = angle/100.0;
		deg = deg * 3.1415926535897931 / 180.0;
		stride = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,
							snowbnd.dis_dib.header.biBitCount); // input
		new_w = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth+width_ext,
			snowbnd.dis_dib.header.biBitCount);// output buffer width
		cosine = Math.cos(deg);
		sine = Math.sin(deg);
		newYs = snowbnd.dis_dib.header.biWidth + width_ext; // new output width
		nh  = newYs;
		nw  = snowbnd.dis_dib.header.biHeight + height_ext;
		// Steps are 16.16 fixed point: nh*cos is truncated, shifted, then divided by nh. With nh
		// 106 and cos 0.7071: (74<<16)/106 = 45751, about 0.698 source pixels per output column.
		newXs  =  (((int)(nh * cosine))<<16)/newYs; // 16.16 fixed point steps
		newYs  =  (((int)(nh * sine))<<16)/newYs;

		int cy,cx,px;
		cx = snowbnd.dis_dib.header.biWidth/2;
		cy = snowbnd.dis_dib.header.biHeight/2;
		xo = 0 - (width_ext>>1);
		yo = 0 - (height_ext>>1);

		wi = cx + (xo - cx)*cosine;
		hi = cy + (xo - cx)*sine;
		// rowofs starts one row before 0 so the first increment lands on offset 0.
		rowofs = - new_w;
		// xo and yo are minus half the extents, so the loops cover biWidth+width_ext columns and
		// biHeight+height_ext rows, centred on the source.
		for (y = yo;y < (snowbnd.dis_dib.header.biHeight-yo);y++)
			{
			rowofs  += new_w;
			px = rowofs;
			kb = 128;
			xi = (int)(wi - sine*(y-cy));
			yi = (int)(hi + cosine*(y-cy));
			// After the 16-bit shift, coordinates stay exact only while their magnitude is below
			// 32768.
			xi <<= 16;
			yi <<= 16;
			for (x=xo;x<(snowbnd.dis_dib.header.biWidth-xo);x++)
				{
				col = xi>>16;
				row = yi>>16;
				xi+=newXs;
				yi+=newYs;

				if ((row < 0) || (col < 0) || (row >= snowbnd.dis_dib.header.biHeight) || (col >= snowbnd.dis_dib.header.biWidth))
					{
					// outside the source: leave the output white
					}
				else if (snowbnd.dis_dib.header.biBitCount==1)
					{
					// 1-bit output only clears bits for black source pixels, so it depends on the
					// buffer having been filled with 255 beforehand.
					if (((128>>(col&7))&dib_ptr[row*stride + (col>>3)])==0)
						new_dib_ptr[px] &=(~kb); //px is the dest byte
					}
				else if (snowbnd.dis_dib.header.biBitCount==8)
					{
					new_dib_ptr[px] = dib_ptr[row*stride  + col];
					}
				else if (snowbnd.dis_dib.header.biBitCount==16)
					{
					row*=stride;
					row+=col*2;
					new_dib_ptr[px]=dib_ptr[row];
					new_dib_ptr[px+1]=dib_ptr[row+1];
					}
				else if (snowbnd.dis_dib.header.biBitCount==24)
					{
					row*=stride;
					row+=col*3;
					new_dib_ptr[px]=dib_ptr[row++];
					new_dib_ptr[px+1]=dib_ptr[row++];
					new_dib_ptr[px+2]=dib_ptr[row];
					}
				else if (snowbnd.dis_dib.header.biBitCount==32)
					{
					row*=stride;
					row+=col*4;
					new_dib_ptr[px]=dib_ptr[row++];
					new_dib_ptr[px+1]=dib_ptr[row++];
					new_dib_ptr[px+2]=dib_ptr[row++];
					new_dib_ptr[px+3]=dib_ptr[row];
					}
				else if (snowbnd.dis_dib.header.biBitCount==4)
					{
					row*=stride;
					row+=col>>1;
					if ((col&1)!=0)
						col = (0x0f & dib_ptr[row]);
					else
						col = ((dib_ptr[row] >> 4) & 0x0f);
					// even output pixels go to the high nibble
					row = (0x0f & new_dib_ptr[px]);
					if ((x&1)==0)
						col <<= 4;
					else
						row = (0x0f0 & new_dib_ptr[px]);
					new_dib_ptr[px]=(byte)(row|col);
					}

				// 4-bit output moves to the next byte only after an odd x, matching the nibble
				// choice above.
				if (snowbnd.dis_dib.header.biBitCount==1)
					{
					kb >>=1;
					if (kb==0)
						{
						kb = 128;
						px++;
						}
					}
				else if (snowbnd.dis_dib.header.biBitCount==16)
					px+=2;
				else if (snowbnd.dis_dib.header.biBitCount==24)
					px+=3;
				else if (snowbnd.dis_dib.header.biBitCount==32)
					px+=4;
				else if (snowbnd.dis_dib.header.biBitCount==8)
					px++;
				else if ((x&1)!=0)
					px++;
				}
			}
		return (0);
		}//end of rotateRaster	


	public static int flip_bitmapx(Snowbnd snowbnd)
		{
		int biStride2;
		int x,y;
		int[] new_run;
		int rlcnt;
		int cnt,wcnt;
		biStride2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);
		if (!snowbnd.isDis_runs_buff())
			{
			// row buffers
			byte[] old_dib_ptr = new byte[biStride2+10];
			byte[] new_dib_ptr = new byte[biStride2+10];
			for(y=0;y!=snowbnd.dis_dib.header.biHeight;y++)
				{
				snowbnd.get_dib_raster(snowbnd.dis_dib.dib_ptr,old_dib_ptr,y,biStride2);
				if (snowbnd.dis_dib.header.biBitCount == 1)
					align_1bit_row(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 4)
					swap_nibbles(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 8 )
					reverse_bytes(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 16 )
					reverse_16bit_pixels(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 24 )
					reverse_24bit_pixels(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 32 )
					reverse_32bit_pixels(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				x = snowbnd.put_dib_raster_mes(new_dib_ptr,snowbnd.dis_dib.dib_ptr,y,biStride2,
								snowbnd.dis_dib.header.biHeight);
				if (x < 0)
					return x;
				}
			}
		else
			{
			new_run = new int[snowbnd.dis_width * 5+200];
			for(y=0;y<snowbnd.dis_dib.header.biHeight;y++)
				{
				rlcnt  = 0;
				cnt = 0;
				// Element 0 is a length word and is skipped. The scan stops at the first boundary
				// not below biWidth, so each row needs a terminating width entry.
				while (snowbnd.dis_runs_ptrs[y][rlcnt+1] < snowbnd.dis_dib.header.biWidth)
					{
					wcnt = snowbnd.dis_dib.header.biWidth - snowbnd.dis_runs_ptrs[y][rlcnt+1];
					// A boundary at 0 mirrors to biWidth and is dropped here.
					if ((wcnt > 0) && (wcnt < snowbnd.dis_dib.header.biWidth))
						new_run[cnt++] = wcnt;
					++rlcnt;
					}
				int revrun[] = new int[cnt+8];
				wcnt = 0; // set length of first run-pair based on #run's
				// An odd boundary count gets an extra leading 0 entry, which the length word
				// counts as cnt+5 ints instead of cnt+4, at 4 bytes each.
				if ((rlcnt & 1)!=0) // odd number of runs
					{
					rlcnt = (cnt+5)*4; // 4 bytes per int; rlcnt is reused here
					if (rlcnt==biStride2)
						revrun[wcnt++] = rlcnt+4;
					else
						revrun[wcnt++] = rlcnt;
					revrun[wcnt++] = 0; // first value always 0
					}
				else
					{
					rlcnt = (cnt+4)*4; // 4 bytes per int; rlcnt is reused here
					if (rlcnt==biStride2)
						revrun[wcnt++] = rlcnt+4;
					else
						revrun[wcnt++] = rlcnt;
					}
				cnt--;
				while(cnt>=0) // copy the flipped values in reverse order
					{
					revrun[wcnt++] = new_run[cnt--];
					}
				// Three biWidth entries terminate the row, as the scan above expects.
				revrun[wcnt++] = snowbnd.dis_dib.header.biWidth; // terminating widths
				revrun[wcnt++] = snowbnd.dis_dib.header.biWidth;
				revrun[wcnt++] = snowbnd.dis_dib.header.biWidth;
				snowbnd.dis_runs_ptrs[y] = revrun;
				}
			}
		// Mirrors the crop start. Example: width 100, xs 10, xe 30 gives xs 60.
		snowbnd.dis_crop_xs = snowbnd.dis_width - (snowbnd.dis_crop_xs + snowbnd.dis_crop_xe);
		return 0;
		} //end of flip_bitmapx(snowbnd)

}
