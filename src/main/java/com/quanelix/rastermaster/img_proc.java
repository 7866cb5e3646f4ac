/*
 * Changes Snowbnd images in place: turning and mirroring, inversion, resizing and depth
 * conversion, deskewing, despeckling, fills, merges and shifts, color effects, dithering and
 * cropping. It also measures skew, orientation, dominant color, blankness and color use. Pixels
 * are held either as DIB rows in dis_dib.dib_ptr or, when isDis_runs_buff() is true, as one int
 * array of run boundaries per line in dis_runs_ptrs. Most public methods branch on that and on
 * biBitCount, then hand each row to a per-depth private helper. Whenever pixel data is replaced,
 * the header, the dis_ size and crop fields and the raster size are rewritten together. Most
 * methods return 0 or a negative status.
 */
package com.quanelix.rastermaster;

import Snow.Snowbnd;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.IMG_RECT;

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
		// x and y are scratch integers reused throughout. y carries the status of each helper call
		// and is then recycled as a loop index and a buffer size; x does the same for crop swaps
		// and run conversion results.
		int x,y;
		int new_w,size_needed;
		byte[] dib_ptr,new_dib_ptr;
		// Single-element arrays serve as in-out parameters. computeRotatedBounds reads the current
		// width and height from them and writes back the extra width and height the rotated canvas
		// needs. Quarter turns leave both at 0.
		int[] width_ext = new int[1],height_ext = new int[1];

		// Angle 0 returns success at once, without touching the image or its fields.
		if (angle == 0)
			return 0;
		// Negative angles are moved into the positive range. The two negative quarter turns map
		// straight to their positive equivalents, and any other negative angle has 36000 added, so
		// -4500 becomes 31500. Positive angles are used as given.
		if (angle==-9000)
			angle = 27000;
		else if (angle==-27000)
			angle =  9000;
		else if (angle < 0)
			angle = 36000 + angle;
		// A half turn is done as two in-place mirrors, left-right then top-bottom, so no work
		// buffer is allocated. A negative status from the first mirror is returned before the
		// second one runs.
		if (angle==18000) // rotate by 180
			{
			y = flip_bitmapx(snowbnd); // flip up-down, and left-right
			if (y < 0)
				return y;
			else
				return(flip_bitmapy(snowbnd)); // flip up-down, and left-right
			}

		int bihi;
		// Quarter turns keep the pixel count, so the buffer only needs room for the transposed
		// image. For DIB data that is the stride of height+1 pixels times width+33 rows. For run
		// images it is a fixed 300000 bytes, the same figure rotateRunsBy90 divides by its stride
		// to size each band.
		if((angle == 9000) || (angle == 27000)) // 90 or 270 degrees
			{
			width_ext[0] = 0;
			height_ext[0] = 0;
			if (snowbnd.isDis_runs_buff())
				size_needed = 300000; // fixed work buffer for run data
			else
				size_needed = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight+1,
					snowbnd.dis_dib.header.biBitCount) *   // biStride
						(snowbnd.dis_dib.header.biWidth+33);
			}
		else
			{
			// Arbitrary angles enlarge the canvas. Example at 4500 on a 100x50 image:
			// computeRotatedBounds returns extras 6 and 56, so the buffer is the stride of 106
			// pixels times 106 rows.
			width_ext[0] = snowbnd.dis_dib.header.biWidth;
			height_ext[0] = snowbnd.dis_dib.header.biHeight;
			computeRotatedBounds(angle, width_ext, height_ext);// compute extra h,w
			size_needed = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth + width_ext[0],
										snowbnd.dis_dib.header.biBitCount) *   // biStride
						  (snowbnd.dis_dib.header.biHeight  + height_ext[0]);			
			}

		// The same 8192-byte margin is added to every size computed above.
		size_needed += 8192; // extra slack

		// Any Throwable from the allocation, an OutOfMemoryError included, becomes status -1. No
		// image field has been changed at this point.
		try
			{
			new_dib_ptr = new byte[size_needed];
			}
		catch(Throwable e)
			{
			return -1;
			}
		dib_ptr = snowbnd.dis_dib.dib_ptr;
		// The three branches reduce to one rule: the buffer is filled with 255 for run images and
		// for every non-quarter angle, so pixels the rotation never writes keep that value.
		// Quarter turns of DIB data skip the fill, and rotate_1raster clears its own output to 0.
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
				// DIB data is transposed by the per-depth helper. The input row length passed is
				// the current raster size, and the output rows are sized for biHeight pixels.
				y = rotateRasterBy90(new_dib_ptr, dib_ptr,
					snowbnd.getDis_rast_size(),
					snowbnd,snowbnd.dis_dib.header.biHeight);
				}
			else
				y=rotateRunsBy90(new_dib_ptr,snowbnd,angle);
			// A failed rotation returns before any header field is touched.
			if (y < 0)
				return y;
			// swap width and height, x and y resolution
			bihi = snowbnd.dis_dib.header.biHeight;
			// Width and height swap, and so do the horizontal and vertical resolutions, because
			// pixel columns become rows.
			snowbnd.dis_dib.header.biHeight = snowbnd.dis_dib.header.biWidth;
			snowbnd.dis_dib.header.biWidth = bihi;
			new_w = snowbnd.dis_dib.header.biXPelsPerMeter;
			snowbnd.dis_dib.header.biXPelsPerMeter  = snowbnd.dis_dib.header.biYPelsPerMeter;
			snowbnd.dis_dib.header.biYPelsPerMeter = new_w;
			// biSizeImage is recomputed from the already swapped fields, as the new width times
			// the stride of the new height.
			snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biWidth*
				SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight,snowbnd.dis_dib.header.biBitCount); 

			// The display size, the original size and the raster size all take the swapped
			// dimensions, so later row access uses the transposed layout. The raster size becomes
			// the stride of the new width.
			snowbnd.dis_height = snowbnd.dis_dib.header.biHeight;
			snowbnd.dis_width = snowbnd.dis_dib.header.biWidth;
			snowbnd.orig_width = snowbnd.dis_width;
			snowbnd.orig_height = snowbnd.dis_height;
			snowbnd.setDis_rast_size(SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,
				snowbnd.dis_dib.header.biBitCount)); // biStride recomputed

			// The crop origin and crop end swap axes along with the image.
			x = snowbnd.dis_crop_xs;
			snowbnd.dis_crop_xs = snowbnd.dis_crop_ys;
			snowbnd.dis_crop_ys = x;
			x = snowbnd.dis_crop_xe;
			snowbnd.dis_crop_xe = snowbnd.dis_crop_ye;
			snowbnd.dis_crop_ye = x;

			snowbnd.dis_xsize = snowbnd.dis_dib.header.biWidth;
			snowbnd.dis_ysize = snowbnd.dis_dib.header.biHeight;
			// The crop origin is then mirrored as extent minus (start + end), so width 100 with xs
			// 10 and xe 30 gives xs 60. DIB images mirror both axes; run images mirror x only at
			// 9000 and y only at 27000.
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
					// rotateRasterArbitrary reads byte rows, so a run image is first expanded into
					// a temporary raster as large as the output buffer. This second allocation
					// also reports failure as -1.
					dib_ptr = new byte[size_needed];
					}
				catch(Throwable e)
					{
					return -1;
					}
				// Each line's runs are drawn as bits at y times the raster size, giving the
				// temporary raster the same row layout the DIB path uses.
				for (y=0; y<snowbnd.dis_dib.header.biHeight; y++)//need run to raster
					SnbdUtil.wrthl_all(snowbnd.dis_width,
						snowbnd.dis_runs_ptrs[y], dib_ptr,y*snowbnd.getDis_rast_size());
				// The run copy is rotated by the negated angle, while DIB data above is rotated by
				// the angle as given.
				y = rotateRasterArbitrary(new_dib_ptr, dib_ptr,
						snowbnd, -angle, width_ext[0], height_ext[0]);
				}
			if (y < 0)
				return y;
			// Width and height grow by the extras, so the header now describes the enlarged canvas
			// that new_dib_ptr holds.
			snowbnd.dis_dib.header.biWidth  = snowbnd.dis_dib.header.biWidth+width_ext[0];
			snowbnd.dis_dib.header.biHeight = snowbnd.dis_dib.header.biHeight+height_ext[0];
			snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biWidth*
				SnbdUtil.size_for_long(snowbnd.dis_dib.header.biHeight,snowbnd.dis_dib.header.biBitCount); 
			// Any previous crop is discarded: the crop becomes the whole enlarged image, and the
			// display and raster sizes follow the new width and height.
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

				if (snowbnd.dis_dib.header.biHeight > snowbnd.dis_dib.header.biWidth)
					snowbnd.dis_runs_ptrs = new int[(snowbnd.dis_dib.header.biHeight
					+200+snowbnd.dis_dib.header.biHeight/2)*4][];
				else
					snowbnd.dis_runs_ptrs = new int[(snowbnd.dis_dib.header.biWidth
					+200+snowbnd.dis_dib.header.biWidth/2)*4][];
				x = 0;
				dib_ptr_offset =0;
				// Scratch space: five rasters of bytes for the line being converted, and three
				// ints per pixel of width for convert_to_runs.
				y=snowbnd.getDis_rast_size()*5; 
				byte[] byteStream = new byte[y];//tmp for stream
				y=snowbnd.dis_width*3;
				int[] byteRuns = new int[y];//tmp for runs
				// convert each rotated scanline back to runs
				for (y=0; y<snowbnd.dis_dib.header.biHeight; y++)
					{
					// Each rotated row is copied to the scratch line and passed to convert_to_runs
					// with its line number. A negative result is returned at once, after earlier
					// lines have already been converted and the header enlarged.
					System.arraycopy(new_dib_ptr,dib_ptr_offset,byteStream,0,snowbnd.getDis_rast_size());
					x = SnbdUtil.convert_to_runs(byteStream,snowbnd,y,
								snowbnd.dis_dib.header.biWidth,
								byteRuns);
					if (x < 0)
						return x;
					dib_ptr_offset += snowbnd.getDis_rast_size();
					}
				// Arbitrary rotations of run images finish here. The copy and flip below apply
				// only to DIB images.
				return 0;
				}
			}
		// copy new raster into DIB
		if (!snowbnd.isDis_runs_buff())
			{
			// The rotated DIB replaces the old pixel array. Quarter turns are completed with a
			// mirror, top-bottom after 9000 and left-right after 27000, because the per-depth
			// helpers only transpose: input row r becomes output column r.
			snowbnd.dis_dib.dib_ptr = new_dib_ptr;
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

	/**
	 * Computes how much the canvas must grow to hold an image rotated by angle, given in
	 * hundredths of a degree. The angle is folded by symmetry into 0..90 degrees and the rotated
	 * extents are rounded half away from zero. The growth over the input size is doubled and
	 * written back through the arrays. Example: 100x50 at 4500 gives 103 and 78, so the extras are
	 * 6 and 56.
	 */
	private static void computeRotatedBounds(int angle,
		int[] width_ext, int[] height_ext)
		{
		double deg;
		int x,y,half_w,half_h,new_w,new_h;
		double wi,hi;
		double cosine,sine;

		//compute the difference in rotated vs unrotated size here
		deg = angle/100.0;
		// Folding examples: 300 degrees becomes 60, 200 becomes 20 and 120 becomes 60. Each pair
		// has the same |cos| and |sin|, and therefore the same bounding box.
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
		// wi is half_w + half_w*cos + half_h*sin, and hi is half_h + half_w*sin + half_h*cos. At
		// 45 degrees on 100x50 these are 103.03 and 78.03.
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
		width_ext[0] = new_w - x;
		height_ext[0] = new_h - y;
		width_ext[0] *= 2; // doubled to leave a margin
		height_ext[0] *= 2;
		}

	/**
	 * Dispatches a DIB transpose by bit count. biStride is the input row length, and y, the stride
	 * of bihi pixels, is the output row length, since output rows run along the old columns.
	 * Unlisted depths leave the buffer as given, and the status is 0 in every case.
	 */
	private static int rotateRasterBy90(byte[] new_dib_ptr, byte[] dib_ptr,
			int biStride, Snowbnd snowbnd, int bihi)
		{
		int y;
		y = SnbdUtil.size_for_long(bihi,snowbnd.dis_dib.header.biBitCount);
		if (snowbnd.dis_dib.header.biBitCount==1)
		 rotate_1raster(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==4)
		 rotate_4raster(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==8)
		 rotate_8raster(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==16)
		 rotate_16raster(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==24)
		 rotate_24raster(dib_ptr,new_dib_ptr,biStride,y,bihi);
		else if (snowbnd.dis_dib.header.biBitCount==32)
		 rotate_32raster(dib_ptr,new_dib_ptr,biStride,y,bihi);
		return (0);
		}

	/**
	 * Rotates a run image a quarter turn in bands of output lines. Each pass passes every source
	 * line to transpose_runs, which draws it into a 1-bit slab at the start of new_dib_ptr. Each
	 * slab row is then turned into a fresh run array with raster_to_runs and stored as output line
	 * x+t. dis_runs_ptrs entries are replaced as the passes go, so source lines are read through
	 * run_ptrs.
	 */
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
		// run_ptrs keeps the old line arrays, plus two spare slots, because output line x+t
		// overwrites dis_runs_ptrs[x+t] while later passes still need source line x+t.
		run_ptrs = new int[snowbnd.dis_dib.header.biHeight+2][];
		for (t=0;t!=snowbnd.dis_dib.header.biHeight;t++)
			run_ptrs[t] = snowbnd.dis_runs_ptrs[t];
		x = 0;
		// Scratch run buffer of three ints per output pixel; output lines are dis_height pixels
		// long.
		int [] tmp_run_buff = new int[snowbnd.dis_height*3];
		// Band size is 300000 / stride columns, capped at the width. A 400-byte stride allows 750
		// columns per pass, so a 1000-pixel-wide image takes passes of 750 and 250.
		count[0] = 300000/stride; // columns handled per pass
		if (count[0] > snowbnd.dis_dib.header.biWidth)
			count[0] = snowbnd.dis_dib.header.biWidth;
		while(x<snowbnd.dis_dib.header.biWidth)
			{
			// Only the part of the slab this pass uses is reset to 255 before the source lines are
			// drawn into it.
			SnbdUtil.Fmemset(new_dib_ptr,255,stride*count[0]);
			if (angle == 9000)
				{
				// At 9000, source line t goes to slab column height-1-t, so the first source line
				// ends up at the right end of every output line. Slab rows are taken top down as
				// output lines x, x+1, and so on.
				for (t=0,sx=snowbnd.dis_height-1;sx>=0;t++,sx--)
					SnbdUtil.transpose_runs(count[0],run_ptrs[t],
						new_dib_ptr,sx,stride,x);
				y=0;
				for (t=0;t<count[0];t++)
					{
					System.arraycopy(new_dib_ptr,y,tmp_raster_buff,0,stride);
					// raster_to_runs returns a count that is divided by 4. The result is the
					// number of ints copied into a new array of exactly that size for the output
					// line.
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
				// At 27000, source line t goes to slab column t, and the band is taken from the
				// right end, starting at column width-x-count. Slab rows are then read bottom up,
				// so the last slab row becomes output line x.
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
			// x moves on by the columns just done, and the next count shrinks so that x + count
			// never passes the old width.
			x += count[0];
			if ((x + count[0]) > snowbnd.dis_dib.header.biWidth)
				count[0] = snowbnd.dis_dib.header.biWidth - x;
			}
		return(0);
		}//rotateRunsBy90

	/**
	 * Rotates byte rows by inverse mapping with nearest-pixel sampling. For each output pixel it
	 * walks source coordinates in 16.16 fixed point and copies the source pixel found there,
	 * leaving pixels outside the source at the pre-filled value. Output rows run from yo to
	 * height-yo and columns from xo to width-xo, which spans the size plus the extras. px walks
	 * the output row by the pixel size. The status is always 0.
	 */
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
		// stride addresses source rows and new_w addresses output rows; both come from
		// size_for_long at the image's bit count.
		stride = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,
							snowbnd.dis_dib.header.biBitCount); // input
		new_w = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth+width_ext,
			snowbnd.dis_dib.header.biBitCount);// output buffer width
		cosine = Math.cos(deg);
		sine = Math.sin(deg);
		// newYs briefly holds the output width. nh takes that width, and the per-pixel steps
		// become (int)(nh*cos) and (int)(nh*sin) shifted to 16.16 and divided by it, so they
		// approximate cos and sin. An output width of 200 at 30 degrees gives steps 56688 and
		// 32768, about 0.865 and 0.5.
		newYs = snowbnd.dis_dib.header.biWidth + width_ext; // new output width
		nh  = newYs;
		nw  = snowbnd.dis_dib.header.biHeight + height_ext;
		newXs  =  (((int)(nh * cosine))<<16)/newYs; // 16.16 fixed point steps
		newYs  =  (((int)(nh * sine))<<16)/newYs;

		int cy,cx,px;
		// cx, cy is the source centre. xo and yo are the negative half extras, so when the canvas
		// grows the first output pixel lies before the source's first row and column.
		cx = snowbnd.dis_dib.header.biWidth/2;
		cy = snowbnd.dis_dib.header.biHeight/2;
		xo = 0 - (width_ext>>1);
		yo = 0 - (height_ext>>1);

		// wi, hi are the source coordinates for output column xo on the centre row. Each output
		// row y shifts them by (-sin, cos) times (y - cy) before its column walk starts.
		wi = cx + (xo - cx)*cosine;
		hi = cy + (xo - cx)*sine;
		// rowofs starts one output row back, so the first increment lands on offset 0.
		rowofs = - new_w;
		for (y = yo;y < (snowbnd.dis_dib.header.biHeight-yo);y++)
			{
			rowofs  += new_w;
			px = rowofs;
			// kb is the bit for the current output pixel in 1-bit mode, reset to 0x80 at the start
			// of each row.
			kb = 128;
			xi = (int)(wi - sine*(y-cy));
			yi = (int)(hi + cosine*(y-cy));
			// Both coordinates become 16.16 fixed point, so the column walk can add the steps as
			// plain integers.
			xi <<= 16;
			yi <<= 16;
			for (x=xo;x<(snowbnd.dis_dib.header.biWidth-xo);x++)
				{
				// The integer part picks the source pixel before the step is added. Example: xi
				// 0x00053000 gives column 5; adding 0x0000DD70 makes 0x00060D70, so the next pixel
				// reads column 6.
				col = xi>>16;
				row = yi>>16;
				xi+=newXs;
				yi+=newYs;

				// Samples outside the source rectangle are skipped, and those output pixels keep
				// the 255 fill from rotate_bitmap.
				if ((row < 0) || (col < 0) || (row >= snowbnd.dis_dib.header.biHeight) || (col >= snowbnd.dis_dib.header.biWidth))
					{
					// outside the source: leave the output white
					}
				else if (snowbnd.dis_dib.header.biBitCount==1)
					{
					// 1-bit copies only zero bits, by clearing bit kb; the pre-filled 255 supplies
					// every set bit. Source bit col&7 is read with 0x80 first, so column 10 tests
					// 0x20 of byte 1.
					if (((128>>(col&7))&dib_ptr[row*stride + (col>>3)])==0)
						new_dib_ptr[px] &=(~kb); //px is the dest byte
					}
				else if (snowbnd.dis_dib.header.biBitCount==8)
					{
					new_dib_ptr[px] = dib_ptr[row*stride  + col];
					}
				else if (snowbnd.dis_dib.header.biBitCount==16)
					{
					// Multi-byte depths reuse row as the source byte offset, row*stride +
					// col*bytes, and copy the pixel's bytes in order.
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
					// 4-bit takes the source's low nibble for odd columns and its high nibble for
					// even ones. An even output x places it in the high nibble and keeps the
					// destination's low nibble. An odd output x keeps the high nibble and adds it
					// as the low one.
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

				// The output pointer advances by the pixel size. 1-bit moves to the next byte
				// after eight pixels, and 4-bit after each odd x.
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


	/**
	 * Mirrors every line left to right and mirrors the crop origin to match. DIB rows are read one
	 * at a time into a scratch row, reversed by the per-depth helper and written back with
	 * put_dib_raster_mes, whose negative status is returned. Run lines are rebuilt: each boundary
	 * b becomes width - b and the list is reversed, so boundaries stay in increasing order.
	 */
	public static int flip_bitmapx(Snowbnd snowbnd)
		{
		int biStride2;
		int x,y;
		int[] new_run;
		int rlcnt;
		int cnt,wcnt;
		// Both scratch rows use this stride plus 10 bytes. The same stride is also compared with
		// the rebuilt run length below.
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
					flip_1raster(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 4)
					flip_4raster(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 8 )
					flip_8raster(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 16 )
					flip_16raster(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 24 )
					flip_24raster(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				else if (snowbnd.dis_dib.header.biBitCount == 32 )
					flip_32raster(new_dib_ptr,old_dib_ptr,snowbnd.dis_dib.header.biWidth);
				x = snowbnd.put_dib_raster_mes(new_dib_ptr,snowbnd.dis_dib.dib_ptr,y,biStride2,
								snowbnd.dis_dib.header.biHeight);
				if (x < 0)
					return x;
				}
			}
		else
			{
			// Scratch for the mirrored boundaries of one line: five ints per pixel of width, plus
			// 200.
			new_run = new int[snowbnd.dis_width * 5+200];
			for(y=0;y<snowbnd.dis_dib.header.biHeight;y++)
				{
				rlcnt  = 0;
				cnt = 0;
				// Boundaries start at index 1 and end at the first value that is at least the
				// width. Each becomes width - b, and results of 0 or of the width are dropped.
				// Width 100 with boundaries 10, 30 gives 90, 70, which are reversed later to 70,
				// 90.
				while (snowbnd.dis_runs_ptrs[y][rlcnt+1] < snowbnd.dis_dib.header.biWidth)
					{
					wcnt = snowbnd.dis_dib.header.biWidth - snowbnd.dis_runs_ptrs[y][rlcnt+1];
					if ((wcnt > 0) && (wcnt < snowbnd.dis_dib.header.biWidth))
						new_run[cnt++] = wcnt;
					++rlcnt;
					}
				int revrun[] = new int[cnt+8];
				wcnt = 0; // set length of first run-pair based on #run's
				// rlcnt counted every boundary read, dropped ones included, and an odd count puts
				// a 0 boundary ahead of the reversed list. Index 0 receives the byte length: kept
				// ints plus the length slot, the optional 0 and three terminators, times 4. It is
				// raised by 4 when it equals biStride2. Example: two kept boundaries and an even
				// count give (2+4)*4 = 24.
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
				// cnt is the number of kept boundaries. It is decremented first so the copy starts
				// from the last one.
				cnt--;
				while(cnt>=0) // copy the flipped values in reverse order
					{
					revrun[wcnt++] = new_run[cnt--];
					}
				// Three width entries end the line, which is the terminator pattern the run walks
				// in this file stop on.
				revrun[wcnt++] = snowbnd.dis_dib.header.biWidth; // terminating widths
				revrun[wcnt++] = snowbnd.dis_dib.header.biWidth;
				revrun[wcnt++] = snowbnd.dis_dib.header.biWidth;
				snowbnd.dis_runs_ptrs[y] = revrun;
				}
			}
		// The crop origin is mirrored as width - (start + end) for both storage forms.
		snowbnd.dis_crop_xs = snowbnd.dis_width - (snowbnd.dis_crop_xs + snowbnd.dis_crop_xe);
		return 0;
		} //end of flip_bitmapx(snowbnd)


  public static int flip_bitmapy(Snowbnd doc)
  {
    byte[] dp1 = null;
    byte[] dp2 = null;

    int rast_size = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, doc.dis_dib.header.biBitCount);

    byte[] buff = new byte[rast_size+10];
    byte[] swapRow = buff;

    byte[] dis_imageptr = doc.dis_dib.dib_ptr;

    if (!doc.isDis_runs_buff())
    {
      int bi = doc.dis_dib.header.biHeight-1;
      for (int i=0; i < doc.dis_dib.header.biHeight/2; i++,bi--)
      {
        // swap a pair of rasters.
        System.arraycopy(dis_imageptr, i*rast_size, swapRow, 0, rast_size);
        System.arraycopy(dis_imageptr, bi*rast_size, dis_imageptr, i*rast_size, rast_size);
        System.arraycopy(swapRow, 0, dis_imageptr, bi*rast_size, rast_size);
      }
    }
    else
    {
      int bi = doc.dis_dib.header.biHeight-1;
      for (int i=0; i < doc.dis_dib.header.biHeight/2; i++,bi--)
      {
        // swap a pair of rasters.
        int temp[] = doc.dis_runs_ptrs[i];
        doc.dis_runs_ptrs[i] = doc.dis_runs_ptrs[bi];
        doc.dis_runs_ptrs[bi] = temp;
      }
    }

    // Always Calc the Crop
    doc.dis_crop_ys = doc.dis_height - (doc.dis_crop_ys + doc.dis_crop_ye);
    return 0;
  }

  private static void flip_1raster(byte[] out, byte[] in, int wid)
  {
    int mask8 =  0x80;
    // Reading starts at the last pixel, wid - 1, inside the last input byte.
    int mask9 =  0x80 >> ((wid - 1) & 7);
    int outi = 0;

    int stride = (wid + 7) >> 3;

    // first blank out the output raster
    for(int i = 0; i <stride; i++)
      out[i] = (byte)0;

    // read the input bits backwards; the input byte changes once its bits are used up
    int i = (wid - 1) >> 3;
    while(i >= 0)
    {
      if( (in[i] & mask9) != 0) out[outi] |= mask8;
      mask9 <<= 1;
      mask8 >>= 1;
      if( mask8 == 0 )
      {
        mask8 = 0x80;
        ++outi;
      }
      if( mask9 == 0x100)
      {
        mask9 = 1;
        i--;
      }
    }
  }

  private static void flip_4raster(byte[] out, byte[] in, int wid)
  {
    for(int x = 0 ; x < (wid + 1) >> 1; x++){
      out[x] = 0 ;
    }
    if ((wid & 0x1) == 0)
    {
      int stride = wid;
      stride = stride >> 1;
      int outi = 0;

      for(int i = stride-1; i >= 0; i--)
      {
        byte v = in[i];
        out[outi] = (byte)( ((v << 4) & 0xF0) | ((v >> 4) &0xF));
        outi++;
      }
    }
    else
    {
      int stride = (wid+1);
      stride = stride >> 1;
      int outi = 0;
      for(int i = stride-1; i > 0; i--)
      {
        out[outi] = (byte)( (in[i] & 0xF0) | (in[i-1] & 0xF));
        outi++;
      }
      out[stride-1] = (byte)(in[0] & 0xF0);
    }
  }

  private static void flip_8raster(byte[] out, byte[] in, int wid)
  {
    int outi = 0;
    for(int i = wid-1; i >= 0; i--)
    {
      out[outi] = in[i];
      outi++;
    }
  }

  private static void flip_16raster(byte[] out, byte[] in, int wid)
  {
    int stride = wid *2 ;
    int outi = 0;
    for(int i = (stride-2); i >= 0; i -= 2)
    {
      out[outi] = in[i];
      out[outi+1] = in[i+1];
      outi += 2 ;
    }
  }

  private static void flip_24raster(byte[] out, byte[] in, int wid)
  {
    int stride = (wid-1)*3 ;
    int outi = 0;
    for(int i = stride; i >= 0; i -= 3)
    {
      out[outi] = in[i];
      out[outi+1] = in[i+1];
      out[outi+2] = in[i+2];
      outi += 3 ;
    }
  }

  private static void flip_32raster(byte[] out, byte[] in, int wid)
  {
    int stride = (wid-1)*4;
    int outi = 0;
    for(int i = stride; i >= 0; i -= 4)
    {
      out[outi] = in[i];
      out[outi+1] = in[i+1];
      out[outi+2] = in[i+2];
      out[outi+3] = in[i+3];
      outi += 4 ;
    }
  }

  private static void rotate_1raster(final byte[] data, byte[] bigdata, int width, int outStride, int height)
  {
    SnbdUtil.Fmemset(bigdata, 0, height * width);
    int outBit = 0x80;

    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      // Each input row supplies one bit column. outBit picks the bit, and the byte index advances
      // every eight rows.
      int k = row >> 3;
      for (int j = 0; j < width; j++)
      {
        int val;
        byte vbyte = data[i++];
        val = vbyte & 0x80;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | (byte)outBit);
        // outStride is the output row stride here, so each of the eight bits lands one output
        // row further down.
        k += outStride;
        val = vbyte & 0x40;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;
        val = vbyte & 0x20;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;
        val = vbyte & 0x10;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;
        val = vbyte & 8;
        if ((vbyte & 8) != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;
        val = vbyte & 4;
        if ((vbyte & 4) != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;
        val = vbyte & 2;
        if ((vbyte & 2) != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;
        val = vbyte & 1;
        if ((vbyte & 1) != 0)
          bigdata[k] = (byte)(bigdata[k] | outBit);
        k += outStride;

      }
      outBit = outBit >> 1;
      if (outBit == 0)
        outBit = 0x80;
    }
  }

  private static void rotate_4raster(final byte[] data, byte[] bigdata, int width, int outStride, int height)
  {
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row >> 1;
      for (int j = 0; j < width; j++)
      {
        byte vbyte = data[i++];
        if((row & 1) == 0) /* first raster of pair */
        {
          bigdata[k] = (byte)(vbyte & 0xF0);
          k += outStride;
          bigdata[k] = (byte)((vbyte << 4) & 0xF0);
          k += outStride;
        }
        else
        {
          bigdata[k] |= (byte)((vbyte >> 4) & 0x0F);
          k += outStride;
          bigdata[k] |= (byte)(vbyte & 0x0F);
          k += outStride;
        }
      }
    }
  }

  private static void rotate_8raster(final byte[] data, byte[] bigdata, int width, int outStride, int height)
  {
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row;
      for (int j = 0; j < width; j++)
      {
        bigdata[k] = data[i++];
        k += outStride;
      }
    }
  }

  private static void rotate_24raster(final byte[] data, byte[] bigdata, int width, int outStride, int height)
  {
    int band_off = outStride;

    int rowinc = band_off- 3;
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row * 3;

      for (int j = 0; j < width; j += 3)
      {
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        k += rowinc;
      }
    }
  }

  private static void rotate_32raster(final byte[] data, byte[] bigdata, int width, int outStride, int height)
  {
    int band_off = outStride;

    int rowinc = band_off - 4;
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row * 4;

      for (int j = 0; j < width; j += 4)
      {
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        k += rowinc;
      }
    }
  }

  private static void rotate_16raster(final byte[] data, byte[] bigdata, int width, int outStride, int height)
  {
    int band_off = outStride;

    int rowinc = band_off - 2;
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row * 2;

      for (int j = 0; j < width; j += 2)
      {
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        k += rowinc;
      }
    }
  }

  public static int invert_bitmap(Snowbnd doc)
  {
    int i, k;

    int dis_rast_size = doc.getDis_rast_size();

    if (!doc.isDis_runs_buff())  // No Vector Buffer
    {
      byte[] buff = new byte[dis_rast_size+10];
      byte[] dis_imageptr = doc.dis_dib.dib_ptr;

      for (i = 0; i < doc.dis_dib.header.biHeight; i++)
      {
        doc.get_dib_raster(dis_imageptr, buff, i, dis_rast_size);

        for (k = 0; k != dis_rast_size; k++)
          buff[k] ^= 0xFF;
        int rc = doc.put_dib_raster_mes(buff, dis_imageptr, i, dis_rast_size, doc.dis_dib.header.biHeight);
        if (rc < 0)
          return rc;
      }
    }
    else
    {
      for (i = 0; i < doc.dis_dib.header.biHeight; i++)
      {
        int mdel = doc.dis_runs_ptrs[i][0];
        int mst = doc.dis_runs_ptrs[i][1];

        int[] tempruns = new int[(mdel/4 + 15)];
        int nrun;
        int ndelrun;
        if(mst != 0) /* run starts with black */
        {
          nrun = 2;
          tempruns[1] = 0;
          ndelrun = 1;
        }
        else
        {
          nrun = 1;
          ndelrun = 2;
          mdel  = mdel - 4;
        }

        for(int l = ndelrun; doc.dis_runs_ptrs[i][l] < doc.dis_dib.header.biWidth; l++)
          tempruns[nrun++] = doc.dis_runs_ptrs[i][l];
        tempruns[nrun++] = doc.dis_dib.header.biWidth;
        tempruns[nrun++] = doc.dis_dib.header.biWidth;
        tempruns[nrun++] = doc.dis_dib.header.biWidth;
        tempruns[0] = nrun * 4;
        doc.dis_runs_ptrs[i] = tempruns;
      }
    }
    return 0;
  }

  public static int resize_bitmap(Snowbnd doc, int nx, int ny)
  {
    int i, xstep = 0, ystep = 0;

    if (nx < 1) nx = 1 ;
    if (ny < 1) ny = 1 ;

    if (doc.dis_dib == null && doc.dis_runs_ptrs == null)return (-13);

    if(nx != 0)
      xstep = (0x10000 * doc.dis_dib.header.biWidth)/ nx;
    if(ny != 0)
      ystep = (0x10000 * doc.dis_dib.header.biHeight)/ ny;

    int oldx = doc.dis_dib.header.biWidth;
    int oldy = doc.dis_dib.header.biHeight;
    int src_rast_size = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, doc.dis_dib.header.biBitCount);
    byte buff[] = new byte[src_rast_size+10];

    int dst_rast_size = SnbdUtil.size_for_long(nx, doc.dis_dib.header.biBitCount);
    byte newrast[] = new byte[dst_rast_size+10];

    byte[] newptr = null;
    if (doc.dis_dib.header.biBitCount != 1 || !doc.isDis_runs_buff())
    {
      int newsize = dst_rast_size * ny;

      newptr = new byte[newsize+2000];
    }
    byte[] old_dis_imageptr = doc.dis_dib.dib_ptr;

    Snowbnd tdc = new Snowbnd();
    tdc.dis_dib = new Dib();
    tdc.dis_dib.header = new Dib_Head();
    // Just allocate temp dib and set values to match other BMP
    tdc.dis_dib.header.biWidth = nx;
    tdc.dis_dib.header.biHeight = ny;
    tdc.dis_dib.header.biSizeImage = dst_rast_size * tdc.dis_dib.header.biHeight;

    int oxs = doc.dis_crop_xs;
    int oys = doc.dis_crop_ys;
    int oxe = doc.dis_crop_xe;
    int oye = doc.dis_crop_ye;

    doc.dis_crop_xs = 0;
    doc.dis_crop_ys = 0;

    // Full Size for the Outter BMP Copy Loop
    doc.dis_crop_xe = doc.dis_width;
    doc.dis_crop_ye = doc.dis_height;

    if (doc.dis_dib.header.biBitCount == 1 && doc.isDis_runs_buff())  // If 1-Bit Vector Image Do Special Resize Here
    {
      dst_rast_size = SnbdUtil.size_for_long(nx, 8);
      int new_band = dst_rast_size;
      int rows_in_band = 80000 / new_band;
      tdc.dis_dib.dib_ptr = new byte[dst_rast_size * rows_in_band + 1000];
      tdc.dis_dib.header.biBitCount = 8;  // For Down-Loop a 8-Bit Buffer.
      tdc.dis_dib.header.biSizeImage = dst_rast_size * rows_in_band;

      int[][] newRuns =  new int[(200 + ny + (ny/2))*4][];
      buff = new byte[dst_rast_size+100];
      int[][] ps = doc.dis_runs_ptrs;  // source runs

      int[] vruns = new int[nx * 6];

      // render the resized image band by band into the 8-bit buffer
      for (int oi = 0; oi < ny; oi += rows_in_band)
      {
        if (oi+rows_in_band > ny)
          rows_in_band = ny - oi; // Reset Loop Count

        if ((ny < doc.dis_dib.header.biHeight) && (nx < doc.dis_dib.header.biWidth)){
          doc.getDisplay().reduceRows(doc, tdc.dis_dib, rows_in_band, oi, 0); // shrinking in both directions
        }
        else{
          doc.getDisplay().scaleRows(doc, tdc.dis_dib, rows_in_band, oi, (byte[]) null, (int[]) null, 0, null);
        }

        // the band is stored bottom-up, so start with its last row
        i = dst_rast_size * (rows_in_band - 1) ;

        doc.dis_runs_ptrs = newRuns;

        // convert each 8-bit row of the band into runs
        for (int k = 0; k < rows_in_band ; k++)
        {
          System.arraycopy(tdc.dis_dib.dib_ptr,i, buff, 0,dst_rast_size);
          SnbdUtil.rasterToRuns(buff, doc, oi+k, nx, vruns);
          i -= dst_rast_size ;
        }

        // restore the source runs for the next band
        doc.dis_runs_ptrs = ps;
      }

      doc.dis_runs_ptrs = newRuns;

      for (i = 0; i < ny; i ++){
        doc.dis_runs_ptrs[i] = newRuns[i];
      }
    }
    else // Else <if (doc.dis_dib.header.biBit... > for non 1-Bit Vector.
    {
      int yacc = 0;
      for (i = 0; i < ny; i++)
      {
        int row = yacc;
        yacc += ystep;
        row = row >> 16;

        if(row <0){
          row = 0 ;
        }
        else if (row >= (doc.dis_height)){
          row = doc.dis_height - 1 ;
        }
        doc.get_dib_raster(doc.dis_dib.dib_ptr, buff, row, src_rast_size);
        if (doc.dis_dib.header.biBitCount == 1){
          scale_1raster(buff, newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 4){
          scale_4raster(buff, newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 8){
          scale_8raster( buff, 0,newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 16){
          scale_16raster(buff,newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 24){
          scale_24raster(buff,0,newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 32){
          scale_32raster(buff,newrast, xstep, nx);
        }

        int rc = doc.put_dib_raster_mes(newrast, newptr, i, dst_rast_size, ny);
        if (rc < 0)
          return rc;
      }
    }

    doc.dis_dib.dib_ptr = newptr ;

    doc.setDis_rast_size(dst_rast_size);
    doc.dis_width = nx;
    doc.dis_height = ny;

    doc.dis_xsize = nx;
    doc.dis_ysize = ny;

    doc.dis_dib.header.biWidth = nx;
    doc.dis_dib.header.biHeight = ny;
    doc.dis_dib.header.biSizeImage = dst_rast_size * doc.dis_dib.header.biHeight;

    // Reset Crop to Display Size
    if ((doc.dis_crop_xe == oldx) && (doc.dis_crop_ye == oldy))
    {
      doc.dis_crop_xs = 0;
      doc.dis_crop_ys = 0;
      doc.dis_crop_xe = nx;
      doc.dis_crop_ye = ny;
    }
    else  // Keep Same Crop Relative to New Image Size.
    {
      doc.dis_crop_xs = (doc.dis_crop_xs * nx) / oldx;
      doc.dis_crop_ys = (doc.dis_crop_ys * ny) / oldy;
      doc.dis_crop_xe = (doc.dis_crop_xe * nx) / oldx;
      doc.dis_crop_ye = (doc.dis_crop_ye * ny) / oldy;
    }
    return 0;
  }

  public static void scale_1raster(final byte src[], byte dst[], int xstep, int nx)
  {
    int j;
    int acc,i;

    acc = 0;
    int vbit = 0x80;
    int  dsti =0;
    for(j=0;j<nx;j++){
      i = acc >> 16;
      if(((src[i>>3]) & (0x80 >> (i&0x007))) != 0){
        dst[dsti] |= vbit;
      }
      else{
        dst[dsti] &= ~vbit;
      }
      vbit >>= 1;
      if((vbit) == 0){
        vbit = 0x80;
        dsti ++;
      }
      acc += xstep;
    }
  }

  static void scale_4raster(final byte[] src, byte[] dst, int xstep, int nx)
  {
    int j;
    int acc, i;

    acc = 0;
    int nbit = 0x80;

    for (j = 0; j < nx; j++)
    {
      i = acc >> 16;
      byte v = src[i >> 1];
      if ((i & 1) != 0)
      {
        if ((j & 1) != 0)
        {
          dst[j >> 1] = (byte)(dst[j >> 1] | (byte)(v & 0xF));
        }
        else
        {
          dst[j >> 1] = (byte)((v << 4) & 0xF0);
        }
      }
      else
      {
        if ((j & 1) != 0)
        {
          dst[j >> 1] = (byte)(dst[j >> 1] | (byte)((v >> 4) & 0xF));
        }
        else
        {
          dst[j >> 1] = (byte)(v & 0xF0);
        }
      }
      acc += xstep;
    }
  }

  public static void scale_24raster(final byte src[], int srci, byte dst[], int xstep, int nx)
  {
    int j;
    int acc;

    acc = srci;
    int  dsti =0;

    for(j=0;j<nx;j++){
      dst[dsti++] = src[(acc>>16) * 3];
      dst[dsti++] = src[((acc>>16) * 3) + 1];
      dst[dsti++] = src[((acc>>16) * 3) + 2];
      acc += xstep;
    }
  }

  static void scale_32raster(final byte[] src, byte[] dst, int xstep, int nx)
  {
    int j;
    int acc;

    acc = 0;
    int  dsti =0;

    for (j = 0; j < nx; j++)
    {
      dst[dsti++] = src[(acc >> 16) * 4];
      dst[dsti++] = src[((acc >> 16) * 4) + 1];
      dst[dsti++] = src[((acc >> 16) * 4) + 2];
      dst[dsti++] = src[((acc >> 16) * 4) + 3];

      acc += xstep;
    }
  }

  public static void scale_16raster(final byte src[], byte dst[], int xstep, int nx)
  {
    int j;
    int acc;

    acc = 0;
    int  dsti =0;

    for(j=0;j<nx;j++){
      dst[dsti++] = src[(acc>>16) * 2];
      dst[dsti++] = src[((acc>>16) * 2) + 1];
      acc += xstep;
    }
  }

  public static void scale_8raster(final byte src[], int srci, byte out[], int xstep, int nx)
  {
    int j;
    int acc;

    acc = srci;
    int  dsti =0;

    for(j=0;j<nx;j++){
      out[dsti++] = src[acc>>16];
      acc += xstep;
    }
  }

     //============================================
     //===                                                              ===
     //==                    FUNCTION  resize_to_gray()                   ==
     //===                                                             ===
     //===      RESIZES THE BITONAL IMAGE TO GRAYSCALE(8 BITS/PLANE)   ===
     //==============================================================
     public static int resize_to_gray(Snowbnd snowbnd, int width, int height) 
     {
          if (snowbnd.dis_dib.header.biBitCount != 1)
               return(-21);

          int scale_factor = ((snowbnd.dis_dib.header.biWidth / width) * (snowbnd.dis_dib.header.biHeight / height));
          if (scale_factor >= 500) {  // shrink large reductions first with the bitonal resize
               img_proc.resize_bitmap(snowbnd, snowbnd.dis_dib.header.biWidth / (scale_factor/500),
                                    snowbnd.dis_dib.header.biHeight / (scale_factor/500));
          }
          // enlarging is done by the bitonal resize
          if ((width > snowbnd.dis_dib.header.biWidth) || (height > snowbnd.dis_dib.header.biHeight))
               return(img_proc.resize_bitmap(snowbnd, width, height));

          SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);
          int bpl = SnbdUtil.size_for_long(width, 8);
          Snowbnd tmp_img = new Snowbnd();
          tmp_img.dis_dib = new Dib();
          tmp_img.dis_dib.header = new Dib_Head();
          tmp_img.dis_dib.header.biWidth = width;
          tmp_img.dis_dib.header.biHeight = height;
          tmp_img.dis_dib.header.biSizeImage = bpl * tmp_img.dis_dib.header.biHeight;
          tmp_img.dis_dib.dib_ptr = new byte[tmp_img.dis_dib.header.biSizeImage + 1000];
          tmp_img.dis_dib.header.biBitCount = 8;

          // resize the image
          snowbnd.getDisplay().resizeToGray(snowbnd, tmp_img.dis_dib, height, 0);
          snowbnd.dis_runs_ptrs = null;
          snowbnd.setDis_runs_buff(false);  

          snowbnd.dis_dib.pRgb = new Rgbquad[256];
          for(int i=0; i < 256; i++)
              snowbnd.dis_dib.pRgb[i] = new Rgbquad();

          snowbnd.dis_dib.header.biBitCount = 8;
          SnbdUtil.create_dib_palette(snowbnd.dis_dib, "tiff");

          snowbnd.dis_dib.dib_ptr = tmp_img.dis_dib.dib_ptr;

          // reset the variable
          snowbnd.setDis_rast_size(bpl);
          snowbnd.dis_width = width;
          snowbnd.dis_height = height;
          snowbnd.dis_xsize = width;
          snowbnd.dis_ysize = height;

          snowbnd.dis_crop_xs = 0;
          snowbnd.dis_crop_ys = 0;
          snowbnd.dis_crop_xe = snowbnd.dis_crop_xs + snowbnd.dis_width;
          snowbnd.dis_crop_ye = snowbnd.dis_crop_ys + snowbnd.dis_height;

          snowbnd.dis_dib.header.biWidth = width;
          snowbnd.dis_dib.header.biHeight = height;
          snowbnd.dis_dib.header.biSizeImage = bpl * height;

          return(0);
     }

    //==========================================================================
     //==                                                                      ==
     //==            FUNCTION  resize_bitmap_bicubic()                         ==
     //==                                                                      ==
     //==   Reductions of 8 bit gray, 16, 24 and 32 bit images; enlargements   ==
     //==   go to RESIZE_BITMAP                                                ==
     //==========================================================================================
     public static int resize_bitmap_bicubic(Snowbnd snowbnd, int width, int height) {
          Snowbnd tmp_img;
          int    new_bpl;

          if (snowbnd.dis_dib.header.biBitCount < 8)
               return (-21);

          // if this is a COLOR image and it is 8-bits, we cannot
          //   handle it yet in the ZOOM or RESIZE functions
          if ((SnbdUtil.is_color(snowbnd.dis_dib) != 0) && (snowbnd.dis_dib.header.biBitCount == 8))
               return (-22);

          if ((width > snowbnd.dis_dib.header.biWidth) || (height > snowbnd.dis_dib.header.biHeight)) {
               return (img_proc.resize_bitmap(snowbnd, width, height));
          }

          // set the new DIB parms
          tmp_img = new Snowbnd();
          new_bpl = SnbdUtil.size_for_long(width, snowbnd.dis_dib.header.biBitCount);
          tmp_img.dis_dib = new Dib();
          tmp_img.dis_dib.header = new Dib_Head();
          tmp_img.dis_dib.dib_ptr = new byte[new_bpl * height + 2000];
          tmp_img.dis_dib.header.biWidth = width;
          tmp_img.dis_dib.header.biHeight = height;
          tmp_img.dis_dib.header.biSizeImage = new_bpl * tmp_img.dis_dib.header.biHeight;

          tmp_img.dis_dib.header.biSize = 40;
          tmp_img.dis_dib.header.biPlanes = 1;
          tmp_img.dis_dib.header.biBitCount = snowbnd.dis_dib.header.biBitCount;
          tmp_img.dis_dib.header.biCompression = snowbnd.dis_dib.header.biCompression;
          tmp_img.dis_dib.header.biXPelsPerMeter = snowbnd.dis_dib.header.biXPelsPerMeter;
          tmp_img.dis_dib.header.biYPelsPerMeter = snowbnd.dis_dib.header.biYPelsPerMeter;
          tmp_img.dis_dib.header.biClrUsed = snowbnd.dis_dib.header.biClrUsed;
          tmp_img.dis_dib.header.biClrImportant = snowbnd.dis_dib.header.biClrImportant;

          // create the colortable
          if (snowbnd.dis_dib.header.biBitCount == 8) {

               tmp_img.dis_dib.pRgb = new Rgbquad[256];
               for(int i=0; i < 256; i++) {
                   tmp_img.dis_dib.pRgb[i] = new Rgbquad();
                   tmp_img.dis_dib.pRgb[i].rgbRed = snowbnd.dis_dib.pRgb[i].rgbRed;
                   tmp_img.dis_dib.pRgb[i].rgbGreen = snowbnd.dis_dib.pRgb[i].rgbGreen;
                   tmp_img.dis_dib.pRgb[i].rgbBlue = snowbnd.dis_dib.pRgb[i].rgbBlue;
               }
          }

          // resize without rotation, then restore the rotation angle
          int dis_angle = snowbnd.dis_rotate;
          snowbnd.display_angle(0);

          snowbnd.getDisplay().resizeBicubic(snowbnd, tmp_img.dis_dib, height, 0, 0);

          snowbnd.dis_rotate = dis_angle;

          // update image parms
          snowbnd.dis_dib.dib_ptr = tmp_img.dis_dib.dib_ptr;
          snowbnd.setDis_rast_size(new_bpl);
          snowbnd.dis_width = width;
          snowbnd.dis_height = height;
          snowbnd.dis_xsize = width;
          snowbnd.dis_ysize = height;

          snowbnd.dis_crop_xs = 0;
          snowbnd.dis_crop_ys = 0;
          snowbnd.dis_crop_xe = snowbnd.dis_crop_xs + snowbnd.dis_width;
          snowbnd.dis_crop_ye = snowbnd.dis_crop_ys + snowbnd.dis_height;

          snowbnd.dis_dib.header.biWidth = width;
          snowbnd.dis_dib.header.biHeight = height;
          snowbnd.dis_dib.header.biSizeImage = new_bpl * height;

          return (0);
    }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  promote_24()                                                      ==
     //==                                                                                      ==
     //==      Convert a 1, 4, 8, 24 or 32 bit DIB in memory to 24 bit.                        ==
     //==                                                                                      ==
     //==========================================================================================
     public static int promote_24(Snowbnd snowbnd) {
          int                   w1, w2;
          int               source_ptr;
          byte                  line_ptr[];
          byte                  dst_line[];
          byte                  ptr[];

          // calculate size for output file
          w1 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, 24);
          w2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);

          // SETUP FOR 24 BIT CONVERSION

          ptr = new byte[w1 * snowbnd.dis_dib.header.biHeight + 2000 + 2000];
          line_ptr = new byte[w2 + 100];
          dst_line = new byte[w1 + 100];

          source_ptr = 0;
          for (int loop = 0; loop < snowbnd.dis_dib.header.biHeight; loop++) {
              snowbnd.IMGLOW_get_raster(snowbnd.dis_dib.header.biHeight - loop - 1, line_ptr);

              img_proc.rasterToBgr(line_ptr, dst_line, snowbnd.dis_dib, snowbnd.dis_dib.header.biWidth);

              System.arraycopy(dst_line, 0, ptr, source_ptr, w1);
              source_ptr += w1;
          }

          snowbnd.dis_dib.header.biBitCount = 24;
          snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biHeight * w1;
          snowbnd.dis_dib.dib_ptr = ptr;
          snowbnd.setDis_rast_size(w1);
          snowbnd.setDis_runs_buff(false);

          return 0;
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  promote_32()                                                      ==
     //==                                                                                      ==
     //==      Convert a 1, 4, 8 or 24 bit DIB in memory to 32 bit.                            ==
     //==                                                                                      ==
     //==========================================================================================
     public static int promote_32(Snowbnd snowbnd) {
          int                   w1, w2;
          int               source_ptr;
          byte                  line_ptr[];
          byte                  dst_line[];
          byte                  ptr[];

          // calculate size for output file
          w1 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, 32);
          w2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);

          // SETUP FOR 32 BIT CONVERSION!!!

          ptr = new byte[w1 * snowbnd.dis_dib.header.biHeight + 2000 + 2000];
          line_ptr = new byte[w2 + 100];
          dst_line = new byte[w1 + 100];

          source_ptr = 0;
          for (int loop = 0; loop < snowbnd.dis_dib.header.biHeight; loop++) {

              snowbnd.IMGLOW_get_raster(snowbnd.dis_dib.header.biHeight - loop - 1, line_ptr);

              img_proc.rasterToBgra(line_ptr, dst_line, snowbnd.dis_dib, snowbnd.dis_dib.header.biWidth);

              System.arraycopy(dst_line, 0, ptr, source_ptr, w1);
              source_ptr += w1;
          }

          snowbnd.dis_dib.header.biBitCount = 32;
          snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biHeight * w1;
          snowbnd.dis_dib.header.biCompression = 200;
          snowbnd.dis_dib.dib_ptr = ptr;
          snowbnd.setDis_rast_size(w1);
          snowbnd.setDis_runs_buff(false);

          return 0;
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  rasterToBgr()                                                   ==
     //==                                                                                      ==
     //==      Converts one raster line to 24 bit BGR                                          ==
     //==                                                                                      ==
     //==========================================================================================
     static int rasterToBgr(byte line_ptr[], byte dst_line[], Dib dib, int nbytes) {
          int                  mask;
          int                   j;
          int               source_ptr;
          int              table_index;

          // LOOP THROUGH DATA and process
          mask = 128;
          source_ptr = 0;
          int dest_ptr = 0;

          if (dib.header.biBitCount == 1) {
               for (int loop = 0; loop < nbytes; loop++) {
                   table_index = (((line_ptr[source_ptr] & mask) != 0) ? 1 : 0);

                   dst_line[dest_ptr++] = dib.pRgb[table_index].rgbBlue;
                   dst_line[dest_ptr++] = dib.pRgb[table_index].rgbGreen;
                   dst_line[dest_ptr++] = dib.pRgb[table_index].rgbRed;


                   mask >>= 1;
                   if (mask == 0) {
                         mask = 128;
                         source_ptr++;
                   }
               }
          } else if (dib.header.biBitCount == 4) {
               for (int loop = 0; loop < nbytes; loop++) {
                  // pick out 4 bits at a time
                  if ((loop & 0x01) != 0)
                         table_index = (line_ptr[loop >> 1] & 0x0f);
                  else
                         table_index = ((line_ptr[loop >> 1] >> 4) & 0x0f);

                  dst_line[dest_ptr++] = dib.pRgb[table_index].rgbBlue;
                  dst_line[dest_ptr++] = dib.pRgb[table_index].rgbGreen;
                  dst_line[dest_ptr++] = dib.pRgb[table_index].rgbRed;

               }
          } else if (dib.header.biBitCount == 8) {
               for (int loop = 0; loop < nbytes; loop++) {

                    j = line_ptr[loop] & 0xff;
                    dst_line[dest_ptr++] = dib.pRgb[j].rgbBlue;
                    dst_line[dest_ptr++] = dib.pRgb[j].rgbGreen;
                    dst_line[dest_ptr++] = dib.pRgb[j].rgbRed;

               }
          } else if (dib.header.biBitCount == 24) {
               source_ptr = 0;
               for (int loop = 0; loop < (nbytes * 3); loop += 3) {
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
               }
          } else if (dib.header.biBitCount == 32) {
              SnbdUtil.convert_32_to_24(line_ptr, dst_line, nbytes * 4, dib.header.biCompression);
          }

          return(0);
}

     /////////////////////////////////////////////////////////////////////////////
     //  FUNCTION    rasterToBgra()
     //
     //  PURPOSE     Convert one 1, 4, 8 or 24 bit raster line to 32 bit BGRA.  
     //
     //  RETURNS     0 
     /////////////////////////////////////////////////////////////////////////////
     static int rasterToBgra(byte line_ptr[], byte dst_line[], Dib dib, int nbytes) {
          int                  mask;
          int                   j;
          int               source_ptr;
          int              table_index;

          // LOOP THROUGH DATA and process

          mask = 128;
          source_ptr = 0;
          int dest_ptr = 0;

          if (dib.header.biBitCount == 1) {
               for (int loop = 0; loop < nbytes; loop++) {
                   table_index = (((line_ptr[source_ptr] & mask) != 0) ? 1 : 0);

                   dst_line[dest_ptr++] = dib.pRgb[table_index].rgbBlue;
                   dst_line[dest_ptr++] = dib.pRgb[table_index].rgbGreen;
                   dst_line[dest_ptr++] = dib.pRgb[table_index].rgbRed;
                   dst_line[dest_ptr++] = (byte)0xff;


                   mask >>= 1;
                   if (mask == 0) {
                         mask = 128;
                         source_ptr++;
                   }
               }
          } else if (dib.header.biBitCount == 4) {
               for (int loop = 0; loop < nbytes; loop++) {
                  if ((loop & 0x01) != 0)
                         table_index = (line_ptr[loop >> 1] & 0x0f);
                  else
                         table_index = ((line_ptr[loop >> 1] >> 4) & 0x0f);

                  dst_line[dest_ptr++] = dib.pRgb[table_index].rgbBlue;
                  dst_line[dest_ptr++] = dib.pRgb[table_index].rgbGreen;
                  dst_line[dest_ptr++] = dib.pRgb[table_index].rgbRed;
                  dst_line[dest_ptr++] = (byte)0xff;
               }
          } else if (dib.header.biBitCount == 8) {
               for (int loop = 0; loop < nbytes; loop++) {
                    j = line_ptr[loop] & 0xff;
                    dst_line[dest_ptr++] = dib.pRgb[j].rgbBlue;
                    dst_line[dest_ptr++] = dib.pRgb[j].rgbGreen;
                    dst_line[dest_ptr++] = dib.pRgb[j].rgbRed;
                    dst_line[dest_ptr++] = (byte)0xff;
               }
          } else if (dib.header.biBitCount == 24) {
               source_ptr = 0;
               for (int loop = 0; loop < (nbytes * 3); loop += 3) {
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = (byte)0xff;
               }
          }

          return(0);
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  promote_8()                                                     ==
     //==                                                                                      ==
     //==      Convert a 1, 4, 16, 24 bit DIB in memory to 8 bit gray.                         ==
     //==                                                                                      ==
     //==========================================================================================
     public static int promote_8(Snowbnd snowbnd) {
          int                   w1, w2;
          int               source_ptr;
          byte                  line_ptr[];
          byte                  dst_line[];
          byte                  ptr[];

          // if already 8 bits, return
          if (snowbnd.dis_dib.header.biBitCount == 8)
               return(-21);

          // calculate size for output file
          w1 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, 8);
          w2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);

          // SETUP FOR 8 BIT CONVERSION!!!
          ptr = new byte[w1 * snowbnd.dis_dib.header.biHeight + 2000 + 2000];
          line_ptr = new byte[w2 + 100];
          dst_line = new byte[w1 + 100];

          source_ptr = 0;
          for (int loop = 0; loop < snowbnd.dis_dib.header.biHeight; loop++) {

              snowbnd.IMGLOW_get_raster(snowbnd.dis_dib.header.biHeight - loop - 1, line_ptr);

              rasterToGray(line_ptr, dst_line, snowbnd.dis_dib, snowbnd.dis_dib.header.biWidth, snowbnd);

              System.arraycopy(dst_line, 0, ptr, source_ptr, w1);
              source_ptr += w1;
          }

          // window/level no longer valid
          snowbnd.setWl_lut16(null);
          snowbnd.setWl_lut8(null);
          snowbnd.setWindow_level(false);

          snowbnd.dis_dib.pRgb = new Rgbquad[256];
          for(int i=0; i < 256; i++)
               snowbnd.dis_dib.pRgb[i] = new Rgbquad();

          // create LUT AND PALETTE for 8 bit display
          snowbnd.dis_dib.header.biBitCount = 8;
          SnbdUtil.create_dib_palette(snowbnd.dis_dib, "tiff");
          snowbnd.dis_dib.header.biBitCount = 8;

          snowbnd.dis_dib.header.biSizeImage = w1 * snowbnd.dis_dib.header.biHeight;
          snowbnd.dis_dib.dib_ptr = ptr;
          snowbnd.setDis_rast_size(w1);
          snowbnd.setDis_runs_buff(false);

          return 0;
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  rasterToGray()                                                  ==
     //==                                                                                      ==
     //==      Converts one raster line to 8 bit gray; 16 bit data uses the window/level LUT   ==
     //==========================================================================================
     static int rasterToGray(byte line_ptr[], byte dst_line[], Dib dib, int nbytes, Snowbnd snowbnd) {
          int                   mask;
          int                   j, x, b_num, g_num, r_num;
          int               source_ptr, dest_ptr;
          int              table_index;
          byte                  data;

          // LOOP THROUGH DATA and process
          mask = 128;
          source_ptr = 0;
          dest_ptr = 0;

          if (dib.header.biBitCount == 1) {
               for (int loop = 0; loop < nbytes; loop++) {
                   table_index = (((line_ptr[source_ptr] & mask) != 0) ? 1 : 0);

                   data = dib.pRgb[table_index].rgbBlue;
                   j = (data & 0x0ff);
                   b_num = j;
                   data = dib.pRgb[table_index].rgbGreen;
                   j = (data & 0x0ff);
                   g_num = j;
                   data = dib.pRgb[table_index].rgbRed;
                   j = (data & 0x0ff);
                   r_num = j;

                   j = (b_num + g_num + r_num) / 3;

                   dst_line[dest_ptr++] = (byte)j;

                   mask >>= 1;
                   if (mask == 0) {
                         mask = 128;
                         source_ptr++;
                   }
               }
          } else if (dib.header.biBitCount == 4) {
               for (x = 0; x < nbytes; x++) {
                  // pick out 4 bits at a time
                  if ((x & 0x01) != 0)
                  table_index = line_ptr[x >> 1] & 0x0f;
                  else
                       table_index = (line_ptr[x >> 1] >> 4) & 0x0f;

                  data = dib.pRgb[table_index].rgbBlue;
                  j = (data & 0x0ff);
                  b_num = j;
                  data = dib.pRgb[table_index].rgbGreen;
                  j = (data & 0x0ff);
                  g_num = j;
                  data = dib.pRgb[table_index].rgbRed;
                  j = (data & 0x0ff);
                  r_num = j;

                  j = (b_num + g_num + r_num) / 3;

                  dst_line[dest_ptr++] = (byte)j;
               }
          } else if (dib.header.biBitCount == 16) {

               if (snowbnd.getWl_lut16() != null) {
                    for (x = 0; x < (nbytes*2); x += 2) {
                           j = (line_ptr[x] & 0xff) << 8;
                           j |= (line_ptr[x + 1] & 0xff);
                           dst_line[dest_ptr++] = (byte)(snowbnd.getWl_lut16()[j]);
                     }
               }
               else 
               {
                    for (x = 0; x < (nbytes*2); x += 2)
                           dst_line[dest_ptr++] = line_ptr[x];
               }

          } else if (dib.header.biBitCount == 24) {
               source_ptr = 0;
               for (int loop = 0; loop < nbytes; loop++) {

                        b_num = line_ptr[source_ptr++] & 0xff;
                        g_num = line_ptr[source_ptr++] & 0xff;
                        r_num = line_ptr[source_ptr++] & 0xff;

                        j = (b_num + g_num + r_num) / 3;
                        dst_line[loop] = (byte)j;

               }
          }

          return(0);
     }

 //=======================================================================================================
     //==                                                                                                 ====
     //==    Deskews a 1 bit image: shears the runs, rotates 270 degrees, shears again                    ====
     //==    and rotates 90 degrees back.                                                                 ====
     //==                                                                                                 ====
     //=======================================================================================================
     public static int deskew_bitmap(Snowbnd snowbnd, int angle) {
          int    result;
          int    i, skew_step, skew_amount;
          double radian_angle;
          int[]  ptr;
          if (angle == 0)
               return(0);

          if (snowbnd.dis_dib.header.biBitCount != 1)
               return(-21);

          radian_angle = -(angle * 3.14159265358979312 / 180);

          // shear step per line in 16.16 fixed point, centred on the middle line
          skew_step = ((int) (Math.sin(radian_angle) * (double)snowbnd.dis_dib.header.biWidth) << 16) / snowbnd.dis_dib.header.biWidth;
          skew_amount = skew_step * -(snowbnd.dis_dib.header.biHeight / 2);

          for (int j = 0; j < snowbnd.dis_dib.header.biHeight; j++) {
               i = skew_amount >> 16;
               skew_amount += skew_step;

               ptr = snowbnd.dis_runs_ptrs[j];

               for (int k = 1; ptr[k] < snowbnd.dis_dib.header.biWidth; k++) {
                    if (i >= 0)
                         ptr[k] += i;
                    else if (ptr[k] >= -i)
                         ptr[k] += i;
                    else
                         ptr[k] = 0;

                    if (ptr[k] > snowbnd.dis_dib.header.biWidth)
                         ptr[k] = snowbnd.dis_dib.header.biWidth;
               }
          }

          // rotate 270 degrees
          result = img_proc.rotate_bitmap(snowbnd, 27000);
          if (result < 0)
               return(result);

          // second pass
          skew_step = ((int) (Math.sin(radian_angle) * (double)snowbnd.dis_dib.header.biWidth) << 16) / snowbnd.dis_dib.header.biWidth;
          skew_amount = skew_step * -(snowbnd.dis_dib.header.biHeight / 2);

          for (int j = 0; j < snowbnd.dis_dib.header.biHeight; j++) {
               i = skew_amount >> 16;
               skew_amount += skew_step;

               ptr = snowbnd.dis_runs_ptrs[j];

               for (int k = 1; ptr[k] < snowbnd.dis_dib.header.biWidth; k++) {
                    if (i >= 0)
                         ptr[k] += i;
                    else if (ptr[k] >= -i)
                         ptr[k] += i;
                    else
                         ptr[k] = 0;

                    if (ptr[k] > snowbnd.dis_dib.header.biWidth)
                         ptr[k] = snowbnd.dis_dib.header.biWidth;
               }
          }

          result = rotate_bitmap(snowbnd, 9000);
          if (result < 0)
               return(result);

          return(0);
     }

	/**
	 *
	 * Finds the skew angle of a bitonal image. The angles from low to high
	 * degrees are searched: for every run start and every angle a bucket along
	 * the rotated axis is counted, and the angle of the fullest bucket is
	 * returned in angle[0]. Only bitonal images are handled.
	 * <p>
	 * Note: This function does not correct the skew, it only determines the skew
	 * angle. If you want to correct the skew you must rotate the image by the
	 * appropriate angle.
	 *
	 * @param doc
	 *            image to examine
	 * @param angle
	 *            int[] array 1 elem, receives the skew angle
	 * @param low
	 *            - initial angle
	 * @param high
	 *            - end angle
	 * @return 0 no errors, -21 if the image is not bitonal
	 */
	public static int get_deskew_angle(Snowbnd doc, int[] angle, int low, int high) {
		int c, start, end, total_range;
		int x, y, i, angle_index = 0;
		int angle_base, deglength, max_size;
		int[] data;
		int[][] array_of_runs;
		double[] degcos;
		double[] degsin;
		int[] yrot;
		int[] indexes;
		int xps = 0;
		int[] indexes_array;
		int mx = 0;
		int val = 0;
		int z = 0;
		int index;
		int y_index;

		// Handle negative numbers for rotation.
		low += 90;
		high += 90;

		total_range = high - low;

		// This function only handles bitonal images
		if (doc.dis_dib.header.biBitCount != 1)
			return (-21);

		// Find out the size of the image diagonal, the number of buckets per
		// angle.
		deglength = (int) Math.pow(Math.pow(doc.dis_dib.header.biWidth - 1, 2.0)
				+ Math.pow(doc.dis_dib.header.biHeight - 1, 2.0), 0.5);
		max_size = total_range * deglength + 2000;
		angle_base = total_range;
		int[] counter = new int[max_size]; 
		for (i = 0; i < max_size; i++)
			counter[i] = 0;

		// Create some arrays that speed up the process by precalculating
		// values that are used a lot.
		degcos = new double[angle_base + 100];
		degsin = new double[angle_base + 100];
		yrot = new int[angle_base + 100];
		indexes = new int[angle_base * doc.dis_dib.header.biWidth + 1000];

		xps = 0;
		z = 0;
		for (index = low; index < high; index++) {
			degcos[z] = Math.cos(index * 3.141592653589793 / 180.);
			degsin[z] = Math.sin(index * 3.141592653589793 / 180.);
			z++;
		}

		indexes_array = indexes;
		for (y_index = 0; y_index < angle_base; y_index++) {
			for (x = 0; x < doc.dis_dib.header.biWidth; x++)
				indexes_array[xps++] = (int) (degcos[y_index] * x);
		}

		indexes_array = indexes;

		// Margin left out at the edges of the page: a tenth of the width for
		// images wider than 100 pixels.
		int step;
		if (doc.dis_dib.header.biWidth > 100) {
			step = doc.dis_dib.header.biWidth / 10;
		} else {
			step = 0;
		}

		// Count the number of times a run meets another run at a specific
		// degree. When considering more than one degree, the result of the
		// degree's phi is regarded as a number of a sort of bucket, and
		// is incremented in its place each time during the x,y scan.
		// The bucket with the largest value probably will represent the skew
		// angle of the image.
		for (y = step; y < doc.dis_dib.header.biHeight - step; y++) {
			array_of_runs = doc.dis_runs_ptrs;
			if (array_of_runs[y][1] < doc.dis_dib.header.biWidth) {
				for (i = 0; i < angle_base; i++) {
					// y part of the rotation for each angle
					yrot[i] = (int) (degsin[i] * y);
				}
			}

			index = 1;

			while (array_of_runs[y][index] < doc.dis_dib.header.biWidth) {
				// get start and end of run
				start = array_of_runs[y][index++];
				end = array_of_runs[y][index++];

				// Ignore runs that start within the margin at the left or
				// right edge of the image.
				if (start <= step || start >= doc.dis_dib.header.biWidth - step)
					continue;

				data = counter;
				indexes_array = indexes;
				i = 0;
				c = 0;
				for (xps = 0; xps < angle_base; xps++) {
					// bucket of the run start along the rotated axis
					val = (indexes_array[i + start] + yrot[xps]) / 2;
					if (val >= 0)
						data[c + val]++;
					else
						data[c + val * -1]++;
					c += deglength;
					i += doc.dis_dib.header.biWidth;
				}
			}
		}

		// find the largest bucket, its angle gives the skew
		mx = 2;
		z = 0;
		for (xps = 0; xps < angle_base; xps++) {
			for (x = 0; x < deglength; x++) {
				if (counter[z++] > mx) {
					angle_index = xps;
					mx = counter[z - 1];
				}
			}

		}
		angle[0] = 90 - (low + angle_index);
		return (0);

	}

	/**
	 *
	 * img_proc:despeckel_bitmap : This function despeckles a bitonal image.
	 * For every line a grey line is built from its own runs and the runs of
	 * the lines above and below it. The grey values are compared with a
	 * threshold of percentage / 10, kept between 1 and 9: for a positive
	 * percentage the bits of pixels above the threshold are flipped, otherwise
	 * the bits of nonzero pixels below it. The result replaces the runs of the
	 * image.
	 *
	 * @param doc
	 *            image to despeckle
	 * @param percentage
	 *            strength and direction of the filter
	 * @return 0, -21 if the image is not bitonal, or a negative error from the
	 *         run conversion
	 */
	public static int despeckel_bitmap(Snowbnd doc, int percentage) {
		int y; /* Current line */
		int y_index = 0; /* Line whose runs are read, kept off the first and last line */
		int btc_width; /* Width of a bitonal line in bytes */
		int g_width; /* Width of a grey line in bytes */
		int depth; /* Threshold for the grey values */
		int mask; /* Bit of the current pixel */
		int reconversion_width; /* Width in pixels for run reconversion */
		int total_width; /* g_width plus spare room */
		int error;
		byte[] topline; /* Grey line */
		byte[] bitonal_line; /* Bitonal line built from the grey line */
		int[] buffer; /* Scratch space for run conversion */
		int byte_index; /* Byte index into bitonal_line */
		int width = 0; /* Current pixel */
		int[][] p_rec_pts; /* Runs of the original image */

		if (doc.dis_dib.header.biBitCount != 1)
			return -21;

		/* Determine bitmap width in bytes */
		btc_width = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, 1);
		g_width = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, 8);
		total_width = g_width + 200;

		/* Allocate the grey line and the bitonal line */
		topline = new byte[total_width];
		bitonal_line = new byte[btc_width + 200];

		/* set up array of pointers to first runs for each line */
		p_rec_pts = doc.dis_runs_ptrs;
		for (y = 0; y < doc.dis_dib.header.biHeight; y++) {
			p_rec_pts[y] = doc.dis_runs_ptrs[y];
		}

		/* Allocate a new runs array for the result */
		if (doc.dis_dib.header.biHeight > doc.dis_dib.header.biWidth) {
			doc.dis_runs_ptrs = new int[(4 * (doc.dis_dib.header.biHeight + 200 + doc.dis_dib.header.biHeight / 2))][];
		} else {
			doc.dis_runs_ptrs = new int[(4 * (doc.dis_dib.header.biWidth + 200 + (doc.dis_dib.header.biWidth / 2)))][];
		}

		if (percentage >= 0)
			depth = percentage / 10;
		else
			depth = -percentage / 10;
		if (depth == 0)
			depth = 1;
		else if (depth >= 10)
			depth = 9;

		buffer = new int[doc.dis_width * 3];
		for (y = 0; y < doc.dis_dib.header.biHeight; y++) {
			y_index = y;
			if (y_index < 1) {
				y_index = 1;
			} else if (y_index > doc.dis_dib.header.biHeight - 2) {
				y_index = doc.dis_dib.header.biHeight - 2;
			}

			/* Clear the grey line */
			SnbdUtil.Fmemset(topline, 0, g_width);

			/* Add the runs of the line and of its neighbours */
			fillRuns(p_rec_pts[y_index], topline, doc.dis_dib.header.biWidth);
			tintRuns(p_rec_pts[y_index - 1], topline, doc.dis_dib.header.biWidth);
			tintRuns(p_rec_pts[y_index + 1], topline, doc.dis_dib.header.biWidth);

			/* Build the bitonal line from the grey values */
			mask = 128;
			byte_index = 0;
			SnbdUtil.Fmemset(bitonal_line, 255, btc_width);
			for (width = 0; width < doc.dis_dib.header.biWidth; width++) {
				/* Apply the threshold */
				if (percentage > 0) {
					if ((((int) topline[width]) & 0xff) > depth)
						bitonal_line[byte_index] ^= mask;
				} else {
					if ((((int) topline[width]) & 0xff) < depth && topline[width] != 0)
						bitonal_line[byte_index] ^= mask;
				}
				mask = mask >> 1;
				if (mask == 0) {
					mask = 128;
					byte_index++;
				}
			}

			reconversion_width = doc.dis_dib.header.biWidth;

			/* Convert the bitonal line to runs */
			error = SnbdUtil.convert_to_runs(bitonal_line, doc, y, reconversion_width, buffer);
			if (error < 0)
				return error;

		}
		return 0;
	}


	/**
	 *
	 * The img_proc.erase_rect: Fills a rectangular region of an image with a
	 * color, or everything around it. The coordinates are given as the top-left
	 * corner with a width and a height.
	 *
	 * @param doc
	 *            the image to change
	 * @param x1
	 *            - x coordinate top left
	 * @param y1
	 *            - y coordinate top left
	 * @param x2
	 *            width
	 * @param y2
	 *            height
	 * @param color
	 *            color to use on fill
	 * @param simple
	 *            fill rect if 1, otherwise fill the area around it
	 * @param merge_mode
	 *            0 sets the color, otherwise the pixels are XOR-ed with it
	 * @see #fillRect(Snowbnd, int, int, int, int, int, int)
	 * @return int error code
	 */
	public static int erase_rect(Snowbnd doc, int x1, int y1, int x2, int y2, int color, int simple,
			int merge_mode) {
		int error;

		/*
		 * lines of non-bitonal images are stored bottom-up
		 */
		if (doc.dis_dib.header.biBitCount != 1)
			y1 = doc.dis_dib.header.biHeight - y1 - y2;

		/*
		 * either fill the rectangle itself or the four areas around it
		 */
		if (simple == 1) {
			error = fillRect(doc, x1, y1, x2, y2, color, merge_mode);
		} else {
			/*
			 * area 1 - lines before the rectangle
			 */
			fillRect(doc, 0, 0, doc.dis_dib.header.biWidth, y1, color, merge_mode);
			/*
			 * area 2 - to the left
			 */
			fillRect(doc, 0, y1, x1, y2, color, merge_mode);
			/*
			 * area 4 - to the right
			 */
			fillRect(doc, x1 + x2, y1, doc.dis_dib.header.biWidth - x1 - x2, y2, color, merge_mode);
			/*
			 * area 3 - lines after the rectangle
			 */
			error = fillRect(doc, 0, y1 + y2, doc.dis_dib.header.biWidth, doc.dis_dib.header.biHeight - y1 - y2, color,
					merge_mode);
		}
		return error;
	}

	/**
	 * Fills a rectangular region of an image with a color, or XORs it with the
	 * color. Bitonal images are changed through their runs, images of 8, 16,
	 * 24 and 32 bits per pixel directly in their DIB data.
	 *
	 * @param doc
	 *            the image to change
	 * @param x1
	 *            - x coordinate top left
	 * @param y1
	 *            - first line
	 * @param x2
	 *            width
	 * @param y2
	 *            height
	 * @param color
	 *            color to use on fill, for bitonal images nonzero sets the bits
	 * @param merge_mode
	 *            0 sets the color, otherwise the pixels are XOR-ed with it
	 * @return 0, or a negative error from the run conversion
	 */
	static int fillRect(Snowbnd doc, int x1, int y1, int x2, int y2, int color, int merge_mode) {
		int x, y;
		int byte_width;
		byte[] doc_data;
		byte[] stream_array;
		int error;
		int buffer_loc;
		int[] buffer;
		int start_mask;

		/* bytes per line */
		byte_width = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, doc.dis_dib.header.biBitCount);
		doc_data = doc.dis_dib.dib_ptr;

		/* one bitonal line as bits */
		stream_array = new byte[byte_width + 20];

		/* scratch space for run conversion */
		buffer = new int[doc.dis_width * 3];

		for (y = y1; y < y1 + y2; y++) {
			if (doc.dis_dib.header.biBitCount == 1) {
				buffer_loc = x1 >> 3;
				start_mask = 128 >> (x1 & 7);

				/* expand the runs of the line to bits */
				SnbdUtil.wrthl_all(doc.dis_width, doc.dis_runs_ptrs[y], stream_array, 0);

				if (merge_mode == 0) {
					for (x = 0; x < x2; x++) {
						if (color != 0)
							stream_array[buffer_loc] |= start_mask;
						else
							stream_array[buffer_loc] &= ~start_mask;

						start_mask >>= 1;
						if (start_mask == 0) {
							start_mask = 0x80;
							buffer_loc++;
						}
					}
				} else {
					/* merge_mode inverts the bits */
					for (x = 0; x < x2; x++) {
						stream_array[buffer_loc] ^= start_mask;
						start_mask >>= 1;
						if (start_mask == 0) {
							start_mask = 0x80;
							buffer_loc++;
						}
					}
				}

				/* convert the line back to runs */
				error = SnbdUtil.convert_to_runs(stream_array, doc, y, doc.dis_dib.header.biWidth, buffer);
				if (error < 0)
					return error;

			} else if (doc.dis_dib.header.biBitCount == 24) {
				buffer_loc = y * byte_width + x1 * 3;

				if (merge_mode == 0) {
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] = (byte) (color >> 16);
						doc_data[buffer_loc++] = (byte) (color >> 8);
						doc_data[buffer_loc++] = (byte) color;
					}
				} else { /* merge_mode XORs the color */
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] ^= (byte) (color >> 16);
						doc_data[buffer_loc++] ^= (byte) (color >> 8);
						doc_data[buffer_loc++] ^= (byte) color;
					}
				}
			} else if (doc.dis_dib.header.biBitCount == 16) {
				buffer_loc = y * byte_width + x1 * 2;

				if (merge_mode == 0) {
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] = (byte) (color >> 8);
						doc_data[buffer_loc++] = (byte) color;
					}
				} else { /* merge_mode XORs the color */
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] ^= (byte) (color >> 8);
						doc_data[buffer_loc++] ^= (byte) color;
					}
				}
			} else if (doc.dis_dib.header.biBitCount == 32) {
				buffer_loc = y * byte_width + x1 * 4;

				if (merge_mode == 0) {
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] = (byte) (color >> 24);
						doc_data[buffer_loc++] = (byte) (color >> 16);
						doc_data[buffer_loc++] = (byte) (color >> 8);
						doc_data[buffer_loc++] = (byte) color;
					}
				} else { /* merge_mode XORs the color */
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] ^= (byte) (color >> 24);
						doc_data[buffer_loc++] ^= (byte) (color >> 16);
						doc_data[buffer_loc++] ^= (byte) (color >> 8);
						doc_data[buffer_loc++] ^= (byte) color;
					}
				}
			} else if (doc.dis_dib.header.biBitCount == 8) {
				buffer_loc = y * byte_width + x1;

				if (merge_mode == 0) {
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] = (byte) color;
					}
				} else { /* merge_mode XORs the color */
					for (x = 0; x < x2; x++) {
						doc_data[buffer_loc++] ^= (byte) color;
					}
				}

			}
		}
		return 0;
	}

	/**
	 * Marks the runs of a line in a grey line: every run pixel is set to 1,
	 * and 2 is added to the pixels inside the run.
	 * 
	 * @param rec_pnts
	 *            runs of the line
	 * @param doc_data
	 *            grey line
	 * @param width
	 *            width of the line in pixels
	 */
	static void fillRuns(int[] rec_pnts, byte[] doc_data, int width) {
		int x1, x2;
		int index, mask;

		index = 1;

		while (rec_pnts[index] < width) {
			/* get start and end of run */
			x1 = rec_pnts[index++];
			x2 = rec_pnts[index++];
			/* every run pixel becomes 1 */
			for (mask = x1; mask < x2; mask++)
				doc_data[mask] = 1;
			/* fill inside area */
			for (mask = x1 + 1, x2--; mask < x2; mask++)
				doc_data[mask] += 2;

		}
	}

	/**
	 * Adds the runs of a neighbouring line to a grey line: marked pixels under
	 * a run get 1 more, those inside the run 2 more.
	 * 
	 * @param rec_pnts
	 *            runs of the neighbouring line
	 * @param doc_data
	 *            grey line
	 * @param width
	 *            width of the line in pixels
	 */
	static void tintRuns(int[] rec_pnts, byte[] doc_data, int width) {
		int index, x1, x2, mask;

		index = 1;

		while (rec_pnts[index] < width) {
			/* get start and end of run */
			x1 = rec_pnts[index++];
			x2 = rec_pnts[index++];
			/* marked run pixels get 1 more */
			for (mask = x1; mask < x2; mask++)
				if (doc_data[mask] != 0)
					doc_data[mask] += 1;
			/* fill inside area */
			for (mask = x1 + 1, x2--; mask < x2; mask++)
				if (doc_data[mask] != 0)
					doc_data[mask] += 2;

		}
	}
	
	/**
	 * <p>
	 * img_proc.merge_block : Merges the image doc into the image new_doc at the
	 * offset x, y. Both images must have the same bit count.
	 * </p>
	 * <p>
	 * Bitonal images are merged line by line through their runs; with
	 * merge_flag 0 the pixels between the runs of the source are set as well.
	 * For other images the crop window of the source is merged: merge_flag 0
	 * copies, 1 copies the source's zero bytes, 2 its nonzero bytes, 3 darkens
	 * the destination where the source byte is not 0xFF and 4 darkens it where
	 * the source byte is nonzero.
	 * </p>
	 * 
	 * @param doc
	 *            source image
	 * @param new_doc
	 *            destination image, changed
	 * @param x
	 *            x offset in the destination
	 * @param y
	 *            y offset in the destination
	 * @param merge_flag
	 *            how the pixels are combined
	 * @return 0, -21 if the bit counts differ, or a negative error from the run
	 *         conversion
	 */
	public static int merge_block(Snowbnd doc, Snowbnd new_doc, int x, int y, int merge_flag) {
		// temp document
		Snowbnd tmp_doc;
		// contains byte data
		byte[] stream_array = null;
		// run buffer
		int[] runsEncoded = null;
		int src_x_beg;
		int src_y_beg;
		int src_x_end;
		int src_y_end;
		int src_width;
		int src_height;
		int dest_width;
		int dest_height;
		int error;
		int bytes_per_pixel;
		int dst_rect_width; // destination line length, padded to 4 bytes
		if (doc.dis_dib.header.biBitCount != new_doc.dis_dib.header.biBitCount)
			return -21;

		if (doc.dis_dib.header.biBitCount == 1) {
			tmp_doc = doc;
			if (x < 0) {

				tmp_doc = doc.IMG_get_bitmap_block(x * -1, 0, doc.getWidth() + x, doc.getHeight());

				x = 0;

				if (tmp_doc == null)
					return 0;

			}

			// line buffer large enough for either image
			if (new_doc.getDis_rast_size() > tmp_doc.getDis_rast_size())
				stream_array = new byte[new_doc.getDis_rast_size() * 2];
			else
				stream_array = new byte[tmp_doc.getDis_rast_size() * 2];

			int ys;

			ys = tmp_doc.dis_dib.header.biHeight;

			if (ys + y > new_doc.dis_height)
				ys = new_doc.dis_height - y;

			// run BUFFER
			runsEncoded = new int[new_doc.dis_width * 3];

			int i = 0; // source line
			int j = 0; // x offset into the destination line
			if (y < 0) {
				i = y * -1;
				y = 0;
			}

			if (x < 0) {
				j = x * -1;
				x = 0;
			}

			for (; i < ys; i++, y++) {
				// destination line as bits
				SnbdUtil.wrthl_all(new_doc.dis_width, new_doc.dis_runs_ptrs[y], stream_array, j);
				// merge the images
				orRuns(stream_array, tmp_doc.dis_runs_ptrs[i], x, (tmp_doc.dis_width - j), merge_flag);
				// convert the merged line back to runs
				error = SnbdUtil.convert_to_runs(stream_array, new_doc, y, new_doc.dis_dib.header.biWidth, runsEncoded);
				if (error < 0)
					return error;

			}
		} else {
			// crop window of the source
			src_x_beg = doc.dis_crop_xs;
			src_y_beg = doc.dis_crop_ys;
			src_x_end = doc.dis_crop_xe;
			src_y_end = doc.dis_crop_ye;
			src_width = src_x_end;
			src_height = src_y_end;
			dest_width = new_doc.dis_width;
			dest_height = new_doc.dis_height;
			// clip the window to the destination
			if (src_height > dest_height)
				src_height = dest_height;

			if (src_width > dest_width)
				src_width = dest_width;

			if (src_height + y > dest_height)
				src_height = dest_height - y - 1;

			if (src_width + x > dest_width) {
				src_width = dest_width - x - 1;
				src_x_end = src_width;
			}
			bytes_per_pixel = doc.dis_dib.header.biBitCount / 8;
			// Calculate number of bytes per destination line, rounded up to
			// a multiple of 4
			dst_rect_width = dest_width * bytes_per_pixel;
			while ((dst_rect_width & 3) != 0)
				dst_rect_width++;
			if (src_width > 0 && src_height > 0) {
				int np_line_length;
				byte[] tgt_pos_arr;
				byte[] src_pos_arr;
				int tgt_index = 0, src_index = 0;
				int lines_left;
				// bytes per source line, rounded up to a multiple of 4
				np_line_length = doc.dis_dib.header.biWidth * bytes_per_pixel;
				while ((np_line_length & 3) != 0)
					np_line_length++;
				tgt_pos_arr = new_doc.dis_dib.dib_ptr;
				int x_bytes = x * bytes_per_pixel;
				src_pos_arr = doc.dis_dib.dib_ptr;
				int src_x_bytes = src_x_beg * bytes_per_pixel;
				// same line, target to the right of the source start
				if (y == src_y_beg && x > src_x_beg) {
					tgt_index = x_bytes + (dest_height - y - 1) * dst_rect_width;
					src_index = src_x_bytes + (doc.dis_dib.header.biHeight - src_y_beg - 1) * np_line_length;
					lines_left = src_height;
					while (lines_left-- > 0) {
						int rect;

						rect = 0;
						switch (merge_flag) {
						// copy
						case 0:
							for (rect = src_x_end * bytes_per_pixel - 1; rect >= 0; rect--) {
								tgt_pos_arr[tgt_index + rect] = src_pos_arr[src_index + rect];
							}

							break;
						// copy the zero bytes of the source
						case 1:
							for (rect = src_x_end * bytes_per_pixel - 1; rect >= 0; rect--) {
								if ((src_pos_arr[src_index + rect]) == 0) {
									tgt_pos_arr[tgt_index + rect] = src_pos_arr[src_index + rect];
								}
							}

							break;
						// copy the nonzero bytes of the source
						case 2:
							for (rect = src_x_end * bytes_per_pixel - 1; rect >= 0; rect--) {
								if ((src_pos_arr[src_index + rect]) != 0) {
									tgt_pos_arr[tgt_index + rect] = src_pos_arr[src_index + rect];
								}
							}

							break;
						// darken where the source byte is not 0xFF
						case 3:
							for (rect = src_x_end * bytes_per_pixel - 1; rect >= 0; rect--) {
								if ((src_pos_arr[src_index + rect]) != -1) {
									tgt_pos_arr[tgt_index + rect] = (byte) (int) ((tgt_pos_arr[tgt_index + rect] & 0xff) * 0.7);
								}
							}

							break;
						// darken where the source byte is nonzero
						case 4:
							for (rect = src_x_end * bytes_per_pixel - 1; rect >= 0; rect--) {
								if ((src_pos_arr[src_index + rect]) != 0) {
									tgt_pos_arr[tgt_index + rect] = (byte) (int) ((tgt_pos_arr[tgt_index + rect] & 0xff) * 0.7);
								}
							}

							break;
						}
						// move ahead one line in source and target
						src_index -= np_line_length;
						tgt_index -= dst_rect_width;
					}
				}

				else {
					int target_index;
					int source_index;
					int rect_pos = 0;
					int x_skip = 0;
					// lines of the source above the destination are skipped
					if (y < 0) {
						rect_pos = y * -1;
						y = 0;
					}
					// bytes of the source left of the destination are skipped
					if (x < 0) {
						x_skip = bytes_per_pixel * (x * -1);
					}
					target_index = x_bytes + ((dest_height - y - 1) * dst_rect_width + x_skip);
					source_index = src_x_bytes
							+ ((doc.dis_dib.header.biHeight - src_y_beg - 1) * np_line_length - rect_pos * np_line_length
									+ x_skip);
					int i;
					for (i = rect_pos; i < src_height; i++) {
						switch (merge_flag) {
						// copy
						case 0:
							System.arraycopy(src_pos_arr, source_index, tgt_pos_arr, target_index,
									src_x_end * bytes_per_pixel - x_skip);
							break;
						// copy the zero bytes of the source
						case 1:
							for (rect_pos = src_x_end * bytes_per_pixel - 1; rect_pos >= 0; rect_pos--) {
								if ((src_pos_arr[source_index + rect_pos]) == 0) {
									tgt_pos_arr[target_index + rect_pos] = src_pos_arr[source_index + rect_pos];
								}
							}

							break;
						// copy the nonzero bytes of the source
						case 2:
							for (rect_pos = src_x_end * bytes_per_pixel - 1; rect_pos >= 0; rect_pos--) {
								if ((src_pos_arr[source_index + rect_pos]) != 0) {
									tgt_pos_arr[target_index + rect_pos] = src_pos_arr[source_index + rect_pos];
								}
							}

							break;
						// darken where the source byte is not 0xFF
						case 3:
							for (rect_pos = src_x_end * bytes_per_pixel - 1; rect_pos >= 0; rect_pos--) {
								if ((src_pos_arr[source_index + rect_pos]) != -1) {
									tgt_pos_arr[target_index + rect_pos] = (byte) (int) ((tgt_pos_arr[target_index + rect_pos] & 0xff) * 0.7);
								}
							}

							break;
						// darken where the source byte is nonzero
						case 4:
							for (rect_pos = src_x_end * bytes_per_pixel - 1; rect_pos >= 0; rect_pos--) {
								if ((src_pos_arr[source_index + rect_pos]) != 0) {
									tgt_pos_arr[target_index + rect_pos] = (byte) (int) ((tgt_pos_arr[target_index + rect_pos] & 0xff) * 0.7);
								}
							}

							break;
						}
						// move ahead one line in source and target
						source_index -= np_line_length;
						target_index -= dst_rect_width;
					}

				}
			}
		}
		return 0;

	}

	// writes the runs of one bitonal line into a line of bits at x_offset
	static void orRuns(byte[] doc_data, int[] rec_pnts, int x_offset, int width, int merge_flag) {
		int mask;
		int w, r1, r2, cursor;
		int index;

		index = 1;
		r1 = 0;
		w = width;

		while (rec_pnts[index] <= w) {
			/* the gap before the next run is set when merge_flag is 0 */

			cursor = r1;
			r2 = rec_pnts[index]; // start of next run
			mask = 0x80 >> (cursor + x_offset & 7);
			int j = cursor + x_offset >> 3;
			int k;
			for (k = cursor; k < r2; k++) {
				if (merge_flag == 0)
					doc_data[j] |= (byte) mask;

				mask >>= 1;
				if (mask == 0) {
					j++;
					mask = 0x80;
				}
			}

			if (r2 == w)
				break;

			// clear the pixels of the run
			cursor = rec_pnts[index++]; // start of run
			r2 = rec_pnts[index++]; // end of run

			if (r2 > w) {
				r2 = w;
			}

			mask = 0x80 >> ((cursor + x_offset) & 7);
			j = (cursor + x_offset) >> 3;

			for (k = cursor; k < r2; k++) {
				doc_data[j] &= (byte) ~mask;
				mask >>= 1;

				if (mask == 0) {
					j++;
					mask = 0x80;
				}

			}
			r1 = r2; // next gap starts at the end of the run
		}
	}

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
   if(shift < 0)
      pixel_count = -shift;
   else
      pixel_count = shift;

   copy_len = SnbdUtil.size_for_long((snowbnd.dis_dib.header.biWidth - pixel_count),snowbnd.dis_dib.header.biBitCount);
   rast_len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);
   buffer = new byte[rast_len * 2];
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
      index = 0;
      end_index = snowbnd.dis_dib.header.biHeight;
      step = 1;
   }
   while(index != end_index)
   {
      //rast_ptr values are preset to background color
      // to retain the pad
      SnbdUtil.Fmemset(rast_ptr,0xff,rast_len);      // set to white
      if((( index - rowShift) < 0)  || (( index - rowShift) >= snowbnd.dis_dib.header.biHeight))
      {
         snowbnd.put_raster(rast_ptr,index,rast_len);
      }else
      {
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
               while(snowbnd.dis_runs_ptrs[index - rowShift][cnt] + shift < 0)
                  cnt++;            /*ignore the parts shifted off the
                  left side of the bitmap*/
               if((cnt & 1) == 0)
                  runs[dest++] = 0;       /*add a run to account for
                  mid run(starts at left of bitmap) wether it is 0
                  len long or not*/
               while(snowbnd.dis_runs_ptrs[index - rowShift][cnt] < width)
                  runs[dest++] =  snowbnd.dis_runs_ptrs[index - rowShift][cnt++] + shift;
               if((cnt & 1) == 0)
                  runs[dest++] =  snowbnd.dis_runs_ptrs[index - rowShift][cnt++] + shift;
            } else
            {                                    /* if shifting towards the right*/
               while(snowbnd.dis_runs_ptrs[index - rowShift][cnt]+ shift < width)
                  runs[dest++] = snowbnd.dis_runs_ptrs[index - rowShift][cnt++] + shift;
            }
            runs[dest++] = width;    //add enough runs to be in pairs +1
            runs[dest++] = width;
            runs[dest++] = width;
            runs[0] = (dest) * 2;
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

   if((snowbnd.dis_dib.header.biBitCount != 1) && (snowbnd.dis_dib.header.biBitCount != 8) )
      return(-21);

   save_xs = xs;
   save_ys = ys;

   byte[] buffer = null;

   if((ys+height) > snowbnd.dis_dib.header.biHeight)
      height = snowbnd.dis_dib.header.biHeight-ys;
   if((xs+width) > snowbnd.dis_dib.header.biWidth)
      width = snowbnd.dis_dib.header.biWidth-xs;
   rast_len = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth,snowbnd.dis_dib.header.biBitCount);
   buffer = new byte[rast_len+10];
   while(ys< ( save_ys + height))
   {
      snowbnd.get_save_raster(buffer,ys,rast_len);
      sr_ptr = (xs * snowbnd.dis_dib.header.biBitCount) >> 3;    //start index

      dy_ptr = (pat_y * pat_width);
      x = pat_x;
      mask = (128 >> (xs & 0x7));
      while(xs < (save_xs + width))
      {
         if(snowbnd.dis_dib.header.biBitCount == 1){         //1-bit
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
   int fill_color = ((R & 0xff) << 8);
   fill_color = (fill_color | (G & 0xff));
   fill_color = (fill_color << 8);
   fill_color = (fill_color | (B & 0xff));
   int border = (int)(snowbnd.dis_dib.header.biWidth * 0.02);
   erase_rect(snowbnd, border, border,
              snowbnd.dis_dib.header.biWidth - border * 2,
              snowbnd.dis_dib.header.biHeight - border * 2,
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

         value = ((( R * 14) + (G * 75) + (B * 38)) >> 7);
         ptr[temp_index++] = (byte)value;
      }
   }
   //reset display bits
   snowbnd.dis_dib.dib_ptr = ptr;
   snowbnd.dis_dib.header.biBitCount = 8;
   snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biHeight*len;
   snowbnd.setDis_rast_size(len);
   //create a mapping for gray
   num_color = 256;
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
   if(sw == -1 || sh == -1 || sx == -1 || sy == -1){
      xs = 0;
      xe = dib_head.biWidth;
      ys = 0;
      ye = dib_head.biHeight;
   } else{
      xs = sx;
      xe = sw;

      // A given sy counts from the top and is turned into a bottom-up raster. For example, height
      // 100, sy 10 and sh 20 give rows 70 through 89.
      ys = dib_head.biHeight - sy - sh;
      ye = sh;
   }
   int scan_len = SnbdUtil.size_for_long(dib_head.biWidth,dib_head.biBitCount);
   byte[] scan_ptr = snowbnd.dis_dib.dib_ptr;

   int bit_count = dib_head.biBitCount >> 3;
   int start_col = xs * bit_count;
   int end_col = start_col + (xe * bit_count);
   int r_,g_,b_,m_;
   boolean found_region = false;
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

         if( m_ > (b_ + g_)) {
            if(m_ > 128)
            {   // must check for region
               ctrl_eye_rgn=top_region;
               while(!found_region)
               {
                  if(ctrl_eye_rgn == null) break;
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
                  ctrl_eye_rgn = ctrl_eye_rgn.next;
               }
               if(!found_region)
               {
                  last = top_region;

                  while (last.next != null)
                  {
                     last = last.next;
                  }
                  last.next = new RedEyeRegion();
                  last = last.next;

                  last.bounds = new RegionBounds();
                  last.count = 1;
                  last.next = null;
                  if(i > 0) last.bounds.top = i - 1;
                  else      last.bounds.top = i;
                  last.bounds.bottom = i + 1;
                  last.bounds.right = col + 1;
                  if(col > 0) last.bounds.left = col - 1;
                  else        last.bounds.left = col;

               }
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

   while(ctrl_eye_rgn!=null){
      last = top_region.next;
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
         last = last.next;
      }
      ctrl_eye_rgn = ctrl_eye_rgn.next;
   }

   int len_factor = 800;
   int area_factor = 40000;
   int region_limit = (dib_head.biHeight * dib_head.biWidth) / len_factor;
   int leastRegion = (dib_head.biHeight * dib_head.biWidth) / area_factor;
   if(leastRegion < 2) leastRegion = 2;
   while(found_area != null)
   {
      if((found_area.count < region_limit) && (found_area.count >= 4))
      {

         for(del_row = found_area.bounds.top;del_row < found_area.bounds.bottom;del_row++){
            col_len = (found_area.bounds.right - found_area.bounds.left) * bit_count;
            index = (del_row * scan_len) + (found_area.bounds.left * bit_count);
            while(index < (col_len + (del_row * scan_len) + (found_area.bounds.left * bit_count)))
            {
               r_  = scan_ptr[index] & 0xff;
               g_  = scan_ptr[index + 1] & 0xff;
               b_  = scan_ptr[index + 2] & 0xff;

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
      ctrl_eye_rgn = found_area.next;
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
    if (dib_head.biBitCount == 1)
        return(-21);
    rast_len = snowbnd.getDis_rast_size();
    int runs_len;

    runs_len = SnbdUtil.size_for_long(dib_head.biWidth, 1);
    pixel_buffer = new byte[rast_len + 10];
    int ac = (dib_head.biWidth + 4) * 4;
    int[] pixels = new int[ac];
    for(int x=0; x < ac; x++)
        pixels[x] = 0;

    line_buffer = new byte[dib_head.biWidth + 20];
    int runs[] = new int[snowbnd.dis_width * 5 + 100];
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

        SnbdUtil.Fmemset(line_buffer,0,runs_len);
        ditherFloydSteinberg( line_buffer,pixels, stride, y_index);
        System.arraycopy( pixels,stride,pixels,0,(stride<<1));                  //left shift 2 lines by 1 line
        convertRowToGray(snowbnd, pixels,  (stride << 1 ) + 2, pixel_buffer, dib_head, y_index + 3);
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
    snowbnd.dis_dib.dib_ptr = null;
    snowbnd.setDis_rast_size(runs_len);
    snowbnd.setDis_runs_buff(true);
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
        snowbnd.dis_dib.header.biBitCount = (short)wbit_count;

        snowbnd.dis_dib.header.biSizeImage = wRowsize_file *
                                snowbnd.dis_dib.header.biHeight;

        snowbnd.dis_dib.dib_ptr = null;

        snowbnd.setDis_rast_size(wRowsize_file);
        snowbnd.setDis_runs_buff(true) ;

        return(0);
    }
    
    private static int convertRowToGray ( Snowbnd snowbnd, int [] gray_row, int gray_offset, byte [] xfer_row, Dib_Head dib_inf, int y ) {
    	
    	 if ( y >=  dib_inf.biHeight )
    		 return 0 ;

    	 int sy = dib_inf.biHeight-y-1;
            snowbnd.get_dib_raster(snowbnd.dis_dib.dib_ptr, xfer_row, sy,
                            snowbnd.getDis_rast_size());
       /*--- convert 4 or 8 bit to gray  */
            if ( dib_inf.biBitCount == 4 ) {
            	for (int x=0;x!=dib_inf.biWidth;x++) { // for x
                	int yv;
                	if ((x&1) != 0 )
                		yv = xfer_row[x>>1] & 0x0f;
                	else
                		yv = (xfer_row[x>>1]&0xfF) >> 4 & 0x0f;
                    gray_row[gray_offset+x] = ((snowbnd.dis_dib.pRgb[yv].rgbRed & 0xff) * 30 +
											   (snowbnd.dis_dib.pRgb[yv].rgbGreen&0xff)  * 59 +
											   (snowbnd.dis_dib.pRgb[yv].rgbBlue&0xff) * 11 ) / 100;
                } // for x
            }
            else if ( dib_inf.biBitCount == 8 ) {
                for (int x=0;x!=dib_inf.biWidth;x++) {
                    int yv;
                	if ( snowbnd.isWindow_level())
                        yv = snowbnd.getWl_lut8()[(xfer_row[x]&0xff)]&0xff;
                    else
                        yv = xfer_row[x]&0xff ;
                    gray_row[gray_offset+x] = ((snowbnd.dis_dib.pRgb[yv].rgbRed & 0xff) * 30 +
											   (snowbnd.dis_dib.pRgb[yv].rgbGreen&0xff)  * 59 +
											   (snowbnd.dis_dib.pRgb[yv].rgbBlue&0xff) * 11 ) / 100;
                }
            }
            /*    RGB image   */
            else if ( dib_inf.biBitCount == 24 ) {
            for (int x=0; x != dib_inf.biWidth; x++) {
                int blue = xfer_row[x*3]&0xff ;
                int green = xfer_row[x*3+1]&0xff ;
                gray_row[gray_offset+x] = (blue * 11 + green * 59 + ((xfer_row[x*3+2]&0xff)  * 30)) / 100 ;
            }
        }
            else if ( dib_inf.biBitCount == 32 ) {
                            for (int x=0; x != dib_inf.biWidth*4; x+=4) {
                                int blue = xfer_row[x]&0xff;
                                int green = xfer_row[x+1]&0xff ;
                                int gray_val = ((((xfer_row[x+2]&0xff) * 30 ) +  green * 59  + blue * 11) / 100);
          
                                gray_row[gray_offset++] = gray_val;
                            }
           }
       

       return 0;
    }
private static void ditherFloydSteinberg ( byte[] xfer_row, int[] gray_row, int width, int y) {

                                       int bit = 128 ;
                                       int bitindex = 0 ;
                                       int diff;
                                       int thresh = 127 ;
                                       int inner_width = width;
                                       inner_width -= 4;
                                       if ( (y&1) == 0) {
                                           for (int x=2; x != inner_width+2; x++) {
                                                if ( gray_row[x] > thresh ) {
                                                    diff = gray_row[x] - 255 ;
                                                    xfer_row[bitindex] |= bit ;
                                                }
                                                else
                                                    diff = gray_row[x] ;

                                                int diff8_42 = diff*8/42 ;
                                                int diff4_42 = diff*4/42 ;
                                                int diff_21 = diff/21;
                                                int diff_42 = diff/42;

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
                                            bitindex = (inner_width - 1) >> 3;
                                            if ( (inner_width&7) != 0 )
                                                bit = 256 >> (inner_width & 7) ;
                                            else
                                                bit = 1;

                                            // x runs from inner_width+1 down to 2, the same
                                            // padded range as the forward pass.
                                            for (int x=inner_width+1; x >= 2; --x) {
                                                if ( gray_row[x] > thresh ) {
                                                    diff = gray_row[x] - 255 ;
                                                    xfer_row[bitindex] |= bit ;
                                                }
                                                else
                                                    diff = gray_row[x] ;

                                                int diff8_42 = diff*8/42 ;
                                                int diff4_42 = diff*4/42 ;
                                                int diff_21 = diff/21;
                                                int diff_42 = diff/42;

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
        xpos = snowbnd.dis_runs_ptrs[row][1];
        // Skip Empty Lines at top of Image...
       while (true) {
            if (xpos == snowbnd.dis_dib.header.biWidth){
                row++;
                if (row == snowbnd.dis_dib.header.biHeight) break;
                xpos = snowbnd.dis_runs_ptrs[row][1];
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
        row = snowbnd.dis_dib.header.biHeight - 1;
        xpos = snowbnd.dis_runs_ptrs[row][1];
        while (true) {
            if (xpos == snowbnd.dis_dib.header.biWidth){
                row--;
                if (row < 0) break;
                xpos = snowbnd.dis_runs_ptrs[row][1];
            }
            else{
                break;
            }
        }
        // one past the last row with a run, like xmax one past the last black pixel
        ymax = row + 1;
        if (ymax <= 0) {
            return 0;
        }
        /* find the horizontal extent of the remaining rows */
        img_width = snowbnd.dis_dib.header.biWidth ;
        xmax = 0;
        for (row=ymin;row<ymax;row++) {
            if (snowbnd.dis_runs_ptrs[row][1] < img_width) {
                img_width = snowbnd.dis_runs_ptrs[row][1] & 0xffff;
            }
            xpos = 1;
            while (snowbnd.dis_runs_ptrs[row][xpos] < snowbnd.dis_dib.header.biWidth) xpos++;
            if ((xpos & 1) == 0) {
                if (snowbnd.dis_dib.header.biWidth > xmax) xmax = snowbnd.dis_dib.header.biWidth;
            }
            else{
                if (snowbnd.dis_runs_ptrs[row][xpos-1] > xmax) xmax = snowbnd.dis_runs_ptrs[row][xpos-1] & 0xffff;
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
            if (snowbnd.dis_runs_ptrs[source][1] == xmin) {
                snowbnd.dis_runs_ptrs[dest][1] = 0; i=2;dest_p=2;
            }
            while (snowbnd.dis_runs_ptrs[source][i] < xmax) {
                snowbnd.dis_runs_ptrs[dest][dest_p]=snowbnd.dis_runs_ptrs[source][i] - xmin;
                p+=4;i++;dest_p++;
            }
            snowbnd.dis_runs_ptrs[dest][i++]=xSize;
            snowbnd.dis_runs_ptrs[dest][i++]=xSize;
            snowbnd.dis_runs_ptrs[dest][i++]=xSize;
            snowbnd.dis_runs_ptrs[dest][0]=p+12;
        }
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
        int angle_min = -2+90;
        int angle_max = 92+90;
        int rad_len = (int) (Math.pow(Math.pow(snowbnd.dis_dib.header.biWidth - 1, 2.0) + Math.pow(snowbnd.dis_dib.header.biHeight - 1,2.0),0.5));
        Dib_Head dib_inf;

        dib_inf = snowbnd.dis_dib.header;

        if ( dib_inf.biBitCount != 1 ){
            return(-21);
        }

        num_bits = angle_max - angle_min;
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
            maximage = dib_inf.biWidth/10 ;
        } 
        
        for ( y=maximage; y < dib_inf.biHeight-maximage; y++) {
            runptr = snowbnd.dis_runs_ptrs[y];
            count=1;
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
                        	pos = x_vals[x+val] + sinseq[k];
                        	pos /= 2.0;
                            if (pos >= 0) {
                                 histarray[pos+histptrPIndex]++;
                            }
                            else{
                                histarray[(-pos+histptrPIndex)]++;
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
                histarray[(snowbnd.dis_dib.dib_ptr[hptr] & 0xff)]++;
                hptr++;
            }
        }
        lutarray = new int[num_colors+10];
        for (count=0;count<num_colors;count++) {//Initialize flut
            prob = (double)histarray[count] / (double)x;
            prob += last_prob;
            last_prob = prob;

            lutarray[count] = (int)((double)(num_colors-1) * (prob));
        }
        for (y=0;y<dib_inf.biHeight;y++) {
            hptr = y* snowbnd.getDis_rast_size();
            for (i=0;i<dib_inf.biWidth;i++) {
                val = (lutarray[(snowbnd.dis_dib.dib_ptr[hptr] & 0xff)]&0xff);
                snowbnd.dis_dib.dib_ptr[hptr] = (byte) val;
                hptr++;
            }
        }

        histarray = null;
        lutarray = null;

        return 0;
    }

    /**
     * find the most dominant color
     */
    private static int findDominantColor(Snowbnd doc, int[] dom_r_ptr, int[] dom_g_ptr, int[] dom_b_ptr, boolean is_fast, boolean is_coarse) {
        if (null == dom_r_ptr || null == dom_g_ptr || null == dom_b_ptr) {
            return -38;
        }
        if (null == doc || null == doc.dis_dib || null == doc.dis_dib.header || (null == doc.dis_dib.dib_ptr && null == doc.dis_runs_ptrs)) {
            return -13;
        }

        dom_r_ptr[0] = dom_g_ptr[0] = dom_b_ptr[0] = -1;
        byte[] scanline_ptr = null;

        Dib_Head header = doc.dis_dib.header;
        int my_hi;
        int[] my_hei;
        if (is_fast) {
            // sample only a few lines near the top and the bottom
            my_hi = 6;
            my_hei = new int[my_hi];

            my_hei[0] = 5 * header.biHeight / 100;
            my_hei[1] = 7 * header.biHeight / 100;
            my_hei[2] = 9 * header.biHeight / 100;

            my_hei[3] = header.biHeight - my_hei[0];
            my_hei[4] = header.biHeight - my_hei[1];
            my_hei[5] = header.biHeight - my_hei[2];
        }
        else {
            my_hi = header.biHeight;
            my_hei = new int[my_hi];
            for (int i = 0; i < my_hi; i++) {
                my_hei[i] = i;
            }
        }

        int bytes_per_line = SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
        if (1 == header.biBitCount) {
            int[] bi_width_ptr = new int[2];
            for (int i = 0; i < my_hi; ++i) {
                scanline_ptr = new byte[bytes_per_line];
                if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                    return -38;
                }
                int P = header.biWidth;
                for (int x_loc = 0; x_loc < bytes_per_line; x_loc++) {
                    for (int z = 0; z < 8; ++z) {
                        if (0 < P) {
                            if (0x01 == ((scanline_ptr[x_loc] >> z) & 0x01)) {
                                ++bi_width_ptr[0x01];
                            }
                            else {
                                ++bi_width_ptr[0x00];
                            }
                            --P;
                        }
                        else {
                            break;
                        }
                    }
                }
            }
            if (bi_width_ptr[0] > bi_width_ptr[1]) {
                dom_r_ptr[0] = 0x00;
                dom_b_ptr[0] = 0x00;
                dom_g_ptr[0] = 0x00;
            }
            else {
                dom_r_ptr[0] = 0x01;
                dom_b_ptr[0] = 0x00;
                dom_g_ptr[0] = 0x00;
            }
        }
        else if (4 == header.biBitCount) {
            int[] dominant_index = new int[128];
            int counts = header.biWidth / 2;

            for (int i = 0; i < my_hi; ++i) {
                scanline_ptr = new byte[bytes_per_line];
                if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                    return -38;
                }
                int c = 0;
                for (c = 0; c < counts; ++c) {
                    ++dominant_index[scanline_ptr[c] & 0x0f];
                    ++dominant_index[scanline_ptr[c] >> 4 & 0x0f];
                }
            }
            int i = 0;
            for (int c = 0; c < 128; ++c) {
                if (dominant_index[i] < dominant_index[c]) {
                    i = c;
                }
            }
            dom_r_ptr[0] = i;
            dom_g_ptr[0] = 0;
            dom_b_ptr[0] = 0;
        }
        else if (8 == header.biBitCount) {
            int[] dominant_index = new int[256];

            for (int y = 0; y < my_hi; ++y) {
                scanline_ptr = new byte[bytes_per_line];
                if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[y], scanline_ptr)) {
                    return -38;
                }
                for (int x = 0; x < header.biWidth; ++x) {
                    ++dominant_index[scanline_ptr[x] & 0xff];
                }
            }
            int y = 0;
            for (int x = 0; x < 256; ++x) {
                if (dominant_index[y] < dominant_index[x]) {
                    y = x;
                }
            }
            dom_r_ptr[0] = y;
            dom_g_ptr[0] = 0;
            dom_b_ptr[0] = 0;
        }
        else if (24 == header.biBitCount) {
            if (is_coarse) {
                int fi_width = header.biWidth * 3;
                int[][][] components = new int[16][16][16];
                for (int i = 0; i < my_hi; ++i) {
                    scanline_ptr = new byte[bytes_per_line];
                    if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                        return -38;
                    }
                    for (int p_val = 0; fi_width > p_val; p_val += 3) {
                        ++components[(scanline_ptr[p_val + 2] & 0xff) / 16][(scanline_ptr[p_val + 1] & 0xff) / 16][(scanline_ptr[p_val + 0] & 0xff) / 16];
                    }
                }
                int l_val = 0;
                int x_loc = 0;
                int r = 0;
                for (int ptr = 0; ptr < 16; ++ptr) {
                    for (int q = 0; q < 16; ++q) {
                        for (int m_val = 0; m_val < 16; ++m_val) {
                            if (components[ptr][q][m_val] > components[l_val][x_loc][r]) {
                                int temp_num = ptr;
                                int g = q;
                                int h = m_val;
                                l_val = temp_num;
                                x_loc = g;
                                r = h;
                            }
                        }
                    }
                }
                int[][][] components_two = new int[16][16][16];
                int a;
                int b;
                int c;
                for (int i = 0; i < my_hi; ++i) {
                    scanline_ptr = new byte[bytes_per_line];
                    if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                        return -38;
                    }
                    for (int p_val = 0; fi_width > p_val; p_val += 3) {
                        if (l_val == (scanline_ptr[p_val + 2] & 0xff) / 16 && x_loc == (scanline_ptr[p_val + 1] & 0xff) / 16 && r == (scanline_ptr[p_val + 0] & 0xff) / 16) {
                            b = (scanline_ptr[p_val + 2] & 0xff) % 16;
                            c = (scanline_ptr[p_val + 1] & 0xff) % 16;
                            a = (scanline_ptr[p_val + 0] & 0xff) % 16;
                            ++components_two[b][c][a];
                        }
                    }
                }
                int temp_old = 0;
                int j_old = 0;
                int old_old = 0;
                for (int j_new = 0; j_new < 16; ++j_new) {
                    for (int temp_new = 0; temp_new < 16; ++temp_new) {
                        for (int old_new = 0; old_new < 16; ++old_new) {
                            if (components_two[j_new][temp_new][old_new] > components_two[temp_old][j_old][old_old]) {
                                int iterator = j_new;
                                int j = temp_new;
                                int middle = old_new;
                                temp_old = iterator;
                                j_old = j;
                                old_old = middle;
                            }
                        }
                    }
                }
                int temp = 16 * l_val + temp_old;
                int temp_two = 16 * x_loc + j_old;
                int return_val = 16 * r + old_old;

                dom_r_ptr[0] = temp;
                dom_g_ptr[0] = temp_two;
                dom_b_ptr[0] = return_val;
            }
            else {
                int[][][] components = new int[256][256][256];
                int fi_width = header.biWidth * 3;
                for (int i = 0; i < my_hi; ++i) {
                    scanline_ptr = new byte[bytes_per_line];
                    if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                        return -38;
                    }
                    for (int p_val = 0; p_val < fi_width; p_val += 3) {
                        ++components[scanline_ptr[p_val + 2] & 0xff][scanline_ptr[p_val + 1] & 0xff][scanline_ptr[p_val + 0] & 0xff];
                    }
                }
                dom_r_ptr[0] = 0;
                dom_g_ptr[0] = 0;
                dom_b_ptr[0] = 0;
                for (int i = 0; i < 256; ++i) {
                    for (int k = 0; k < 256; ++k) {
                        for (int l_val = 0; l_val < 256; ++l_val) {
                            if (components[i][k][l_val] > components[dom_r_ptr[0]][dom_g_ptr[0]][dom_b_ptr[0]]) {
                                dom_r_ptr[0] = i;
                                dom_g_ptr[0] = k;
                                dom_b_ptr[0] = l_val;
                            }
                        }
                    }
                }
            }
        }
        else {
            return -21;
        }
        return 0;
    }

    private static int findDominantColorSafe(Snowbnd doc, int[] dom_r_ptr, int[] dom_g_ptr, int[] dom_b_ptr, boolean is_fast, boolean is_coarse) {
        int out_val = 0;
        try {
            out_val = findDominantColor(doc, dom_r_ptr, dom_g_ptr, dom_b_ptr, is_fast, is_coarse);
        }
        catch (OutOfMemoryError mem_err) {
            if (!is_fast) {
                // retry using the fast algorithm
                out_val = findDominantColorSafe(doc, dom_r_ptr, dom_g_ptr, dom_b_ptr, true, is_coarse);
            }
            else if (!is_coarse) {
                // retry using the coarse algorithm
                out_val = findDominantColorSafe(doc, dom_r_ptr, dom_g_ptr, dom_b_ptr, true, true);
            }
            else {
                // all retries have failed
                out_val = -1;
            }
        }
        catch (Throwable th_err) {
        	out_val = -38;
        }
        return out_val;
    }

    /**
     * detect a blank page
     */
    public static double detect_blank_page(Snowbnd doc, boolean auto_detect, int r, int g, int b, int difference, boolean is_fast, boolean is_coarse) {
        if (null == doc || null == doc.dis_dib || null == doc.dis_dib.header || (null == doc.dis_dib.dib_ptr && null == doc.dis_runs_ptrs)) {
            return -13;
        }
        // if we will autodetect the dominant color, go for it
        if (auto_detect) {
            int[] r_ptr = new int[1];
            int[] g_ptr = new int[1];
            int[] b_ptr = new int[1];
            // do it
            int out_val = findDominantColorSafe(doc, r_ptr, g_ptr, b_ptr, is_fast, is_coarse);
            r = r_ptr[0];
            g = g_ptr[0];
            b = b_ptr[0];
            if (0 > out_val) {
                return -33;
            }
        }
        if (0 > r || 0 > g || 0 > b) {
            return -13;
        }

        int bytes_per_line;
        int max_pxl; // max number of bytes per scan line
        int chk_val = 0; // target color value (red for 24-bit images)
        int g_chk_val = 0; // target green byte
        int b_chk_val = 0; // target blue byte
        int num_diff = 0;

        Dib_Head header = doc.dis_dib.header;
        if (1 != header.biPlanes) {
            return -7;
        }
        bytes_per_line = SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
        byte[] scanline_ptr = new byte[bytes_per_line];

        // compute max_pxl value and chk_val if needed
        switch (header.biBitCount) {
            case 1:
                // set max/chk_val
                max_pxl = bytes_per_line;
                // set bit target value, 1 vs. 8 pixels is 1 vs 8 bits
                chk_val = (0 == r) ? 0 : 1;
                break;
            case 4:
                // set max/chk_val
                max_pxl = header.biBitCount * header.biWidth / 8;
                // set nybble target value
                chk_val = r & 0x0f;
                break;
            case 24:
                // set max/chk_val
                max_pxl = header.biBitCount * header.biWidth / 8; // in bytes
                // set byte value
                b_chk_val = b & 0xff;
                g_chk_val = g & 0xff;
                chk_val   = r & 0xff;
                break;
            case 8:
                // set max/chk_val
                max_pxl = header.biBitCount * header.biWidth / 8; // in bytes
                // set byte target value
                chk_val = r & 0xff;
                break;
            default:
                return -21;
        }
        // scan the image and count how many "non-match" pixels there are
        for (int i = 0; i < header.biHeight; ++i) {
            // get a scan line
            if (bytes_per_line != doc.IMGLOW_get_raster(i, scanline_ptr)) {
                return -38;
            }
            // test every byte of the scanline
            for (int j = 0; j < max_pxl;) {
                // for 1 bit bitmaps, same as 8 pixels per byte
                switch (header.biBitCount) {
                    case 1:
                        {
                            int local_pxls = header.biWidth;
                            for (int k = 0; 0 < local_pxls && k < bytes_per_line; ++k) {
                                byte l_val = scanline_ptr[k]; // byte to be tested
                                for (int m_val = 0; m_val < 8 && 0 < local_pxls; ++m_val) {
                                    if (chk_val != (l_val & 0x01)) {
                                        ++num_diff;
                                    }
                                    l_val >>>= 1;
                                    --local_pxls;
                                }
                            }
                            j = bytes_per_line;
                        }
                        break;
                    case 4:
                        {
                            int k = header.biWidth - 2 * j;
                            for (int n = 0; n < 2 && n < k; ++n) {
                                int l_val = (scanline_ptr[j] & 0xff);
                                l_val >>>= n * 4;
                                l_val &= 0x0f;
                                if (difference < Math.abs(l_val - chk_val)) {
                                    ++num_diff;
                                }
                            }
                            ++j;
                        }
                        break;
                    case 24:
                        {
                            int blue = (scanline_ptr[j + 0] & 0xff);
                            int green  = (scanline_ptr[j + 1] & 0xff);
                            int red    = (scanline_ptr[j + 2] & 0xff);
                            j += 3;
                            blue  = Math.abs(blue  - b_chk_val);
                            green = Math.abs(green - g_chk_val);
                            red   = Math.abs(red   - chk_val);
                            if (difference < red  || difference < green || difference < blue) {
                                ++num_diff;
                            }
                        }
                        break;
                    case 8:
                        {
                            int local = (scanline_ptr[j++] & 0xff);
                            if (difference < Math.abs(local - chk_val)) {
                                ++num_diff;
                            }
                        }
                        break;
                    default:
                        return -21;
                }
            }
        }
        return (((double) num_diff / header.biWidth) * 100.0) / header.biHeight;
    }

    /**
     * Blurs a block of lines with a weighted 3x3 average, the neighbours
     * being step bytes apart within a line.
     */
    private static void sub_blur_step(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale, int step) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;
        int y_max = nlines - 1;
        int x_max = bytes_per_line - step;
        for (int y = 1; y < y_max; ++y) {
            for (int x = step; x < x_max - step * 2; ++x) {
                int loc = y * bytes_per_line + x;
                int t_val = (src_byte_ptr[loc]& 0xff) * scale;
                // 0 1
                t_val += src_byte_ptr[loc + step] & 0xff;
                // 0 -1
                t_val += src_byte_ptr[loc - step] & 0xff;
                // -1 -1    -1 0    -1 1
                t_val += src_byte_ptr[loc - bytes_per_line - step] & 0xff;
                t_val += src_byte_ptr[loc - bytes_per_line] & 0xff;
                t_val += src_byte_ptr[loc - bytes_per_line + step] & 0xff;
                // 1 -1    1 0    1 1
                t_val += src_byte_ptr[loc + bytes_per_line - step] & 0xff;
                t_val += src_byte_ptr[loc + bytes_per_line] & 0xff;
                t_val += src_byte_ptr[loc + bytes_per_line + step] & 0xff;

                t_val /= (8 + scale);
                dst_byte_ptr[loc] = (byte)(t_val & 0xff);
            }
        }
    }

    /**
     * Blurs an 8-bit block.
     */
    private static void sub_blur(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale) {
        sub_blur_step(src_ptr, dst_ptr, bytes_per_line, nlines, scale, 1);
    }

    /**
     * Applies the sharpen mask: dst = 2 * src - dst, saturated to a byte.
     */
    private static void sub_sharpen(byte[] src_ptr, byte[]dst_ptr, int bytes_per_line, int nlines) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;
        for (int y = 0; y < nlines; ++y) {
            for (int x = 0; x < bytes_per_line; ++x) {
                int loc = y * bytes_per_line + x;
                int mask = 2 * (src_byte_ptr[loc] & 0xff) - (dst_byte_ptr[loc] & 0xff);
                // saturation
                if (mask < 0) {
                    mask = 0;
                }
                else if (0xff < mask) {
                    mask = 0xff;
                }
                // put mask back into the destination
                dst_byte_ptr[loc] = (byte)(mask & 0xff);
            }
        }
    }

    private static void sub_blur_wd(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;

        int y_max = nlines - 1;
        int x_max = (bytes_per_line / 2) - 1;
        for (int y = 1; y < y_max; ++y) {
            for (int x = 1; x < x_max; ++x) {
                int loc = y * bytes_per_line + 2 * x;
                int ptr = SnbdUtil.byte2Short(src_byte_ptr, loc);
                ptr &= 0xffff;
                int t_word = ptr * scale;
                // 0 1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + 2);
                ptr &= 0xffff;
                t_word += ptr;

                // 0 -1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - 2);
                ptr &= 0xffff;
                t_word += ptr;

                // -1 -1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - bytes_per_line - 2);
                ptr &= 0xffff;
                t_word += ptr;
                // -1 0
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - bytes_per_line);
                ptr &= 0xffff;
                t_word += ptr;
                // -1 1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - bytes_per_line + 2);
                ptr &= 0xffff;
                t_word += ptr;

                // 1 -1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + bytes_per_line - 2);
                ptr &= 0xffff;
                t_word += ptr;
                // 1 0
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + bytes_per_line);
                ptr &= 0xffff;
                t_word += ptr;
                // 1 1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + bytes_per_line + 2);
                ptr &= 0xffff;
                t_word += ptr;

                t_word /= (8 + scale);
                t_word &= 0xffff;
                dst_byte_ptr[loc] = (byte)(t_word & 0xff);
                t_word >>>= 8;
                dst_byte_ptr[loc + 1] = (byte)(t_word & 0xff);
            }
        }
    }

    private static void sub_sharpen_wd(byte[] src_ptr, byte[]dst_ptr, int bytes_per_line, int nlines) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;
        int mask;
        for (int y = 0; y < nlines; ++y) {
            for (int x = 0; x < bytes_per_line / 2; ++x) {
                int loc = y * bytes_per_line + 2 * x;
                int ptr = SnbdUtil.byte2Short(src_byte_ptr, loc);
                ptr &= 0xffff;
                mask =  2 * ptr;
                ptr = SnbdUtil.byte2Short(dst_byte_ptr, loc);
                ptr &= 0xffff;
                mask -= ptr;

                if (mask < 0) {
                    mask = 0;
                } else if (0xffff < mask) {
                    mask = 0xffff;
                }

                dst_byte_ptr[loc] = (byte)(mask & 0xff);
                mask >>>= 8;
                dst_byte_ptr[loc + 1] = (byte)(mask & 0xff);
            }
        }
    }

    private static void sub_blur_24(byte[]  src_ptr, byte[]  dst_ptr, int bytes_per_line, int nlines, int scale) {
        sub_blur_step(src_ptr, dst_ptr, bytes_per_line, nlines, scale, 3);
    }

    private static void sub_blur_dw(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale) {
        sub_blur_step(src_ptr, dst_ptr, bytes_per_line, nlines, scale, 4);
    }

    /**
     * sharpen Bitmap
     */
    public static int sharpen_bitmap(Snowbnd snowbnd, int sharpness) {
        if (null == snowbnd || null == snowbnd.dis_dib || null == snowbnd.dis_dib.header || (null == snowbnd.dis_dib.dib_ptr && null == snowbnd.dis_runs_ptrs)) {
            return -13;
        }

        Dib_Head header = snowbnd.dis_dib.header;
        // mono and 4-bit images cannot be sharpened
        if (1 == header.biBitCount || 4 == header.biBitCount) {
            return -21;
        }
        // check for palettized (8-bit grayscale we can sharpen)
        if (8 == header.biBitCount) {
            if (0 != SnbdUtil.is_color(snowbnd.dis_dib)) {
                return -22;
            }
        }

        // Clearing the low four bits rounds sharpness down to a multiple of 16, towards minus
        // infinity for negatives. So 37 becomes 32 and sharp_value is (136 - 32) >>> 3 = 13, while
        // -37 becomes -48 and gives (136 - 48) >>> 3 = 11. Zero takes the else branch and gives
        // 17.
        sharpness &= ~0x0f;
        int sharp_value;
        if (sharpness > 0) {
            sharp_value = (17 * 8) - sharpness;
            sharp_value >>>= 3;
        } else {
            sharp_value = (17 * 8) - sharpness * (-1);
            sharp_value >>>= 3;
        }

        byte[] dib_ptr = new byte[3147728];
        byte[] dib_ptr_src = new byte[3147728];
        int  bytes_per_line = SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
        // Given that many bytes, how many lines can we process?
        int  num_lines = 3145728 / bytes_per_line;
        // leave room for the overlap lines
        num_lines -= 3;

        // make sure we never do more that what we got
        if (num_lines > header.biHeight) {
            num_lines = header.biHeight;
        }

        byte[] line_ptr;
        if (snowbnd.dis_dib.dib_ptr == null) {
            line_ptr = null;
        } else {
            line_ptr = snowbnd.dis_dib.dib_ptr;
        }

        int current_line = 0;

        int out_val;

        snowbnd.get_dib_raster(line_ptr, dib_ptr_src, 0x00, 0x00, bytes_per_line);

        do {
            // fill in the memory block to be filtered
            // which also includes 1 line above and below
            // the actual section to be worked on
            int c_offset = 0;
            for (int j = 0; j < num_lines + 2; ++j) {
                if (current_line + j >= header.biHeight) {
                    break;
                }
                snowbnd.get_dib_raster(line_ptr, dib_ptr_src, c_offset, current_line + j, bytes_per_line);
                c_offset += bytes_per_line;
            }

            // copy original memory block for reference
            System.arraycopy(dib_ptr_src, 0, dib_ptr, 0, bytes_per_line * (num_lines + 2));

            // now that we have a valid block of data, filter it
            if (header.biBitCount == 8) {
                sub_blur(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpness > 0) {
                    sub_sharpen(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            }
            // else it's a 16-bit image
            else if (header.biBitCount == 16) {
                sub_blur_wd(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpness > 0) {
                    sub_sharpen_wd(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            } else if (header.biBitCount == 24) {
                sub_blur_24(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpness > 0) {
                    sub_sharpen(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            } else if (header.biBitCount == 32) {
                sub_blur_dw(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpness > 0) {
                    sub_sharpen(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            } else {
                return -21;
            }

            // finally put the line back out
            c_offset = 0;
            for (int j = 0; j < num_lines; ++j) {
                if (current_line + j + 1 >= header.biHeight) {
                    break;
                }
                out_val = snowbnd.put_dib_raster_mes(dib_ptr, c_offset + bytes_per_line, line_ptr, current_line + j + 1, bytes_per_line, header.biHeight);
                if (out_val < 0) {
                	return out_val;
                }
                c_offset += bytes_per_line;
            }

            current_line += num_lines;
            if ((header.biHeight - current_line) < num_lines) {
                num_lines = (header.biHeight - current_line);
            }
        } while (current_line < header.biHeight);

        // succeed!
        return 0;
    }

    public static int detect_color(Snowbnd snowbnd) {
        Dib_Head header = snowbnd.dis_dib.header;
        if (1 == header.biBitCount) {
            return 1;
        } else if (8 == header.biBitCount) {
            if (0 != SnbdUtil.is_color(snowbnd.dis_dib)) {
                return 24;
            }
            return 8;
        } else {
            int bytes_per_line = SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
            int bytes_per_pixel = (24 == header.biBitCount) ? 3 : 4;
            int total_val = 1;

            byte[] scanline_ptr = new byte[bytes_per_line + 10];
            int r;
            int g;
            int b;
            for (int y = 0; y < header.biHeight; ++y) {
                snowbnd.IMGLOW_get_raster(y, scanline_ptr);
                for (int x = 0; x < header.biWidth * bytes_per_pixel; x += bytes_per_pixel) {
                    r = scanline_ptr[x + 0] & 0xff;
                    g = scanline_ptr[x + 1] & 0xff;
                    b = scanline_ptr[x + 2] & 0xff;
                    if (r == g && r == b && g == b) {
                        if (1 == total_val && (r < 245 || g < 245 || b < 245) && (r > 10 || g > 10 || b > 10)) {
                            total_val = 8;
                        }
                    } else {
                        total_val = 24;
                        y = header.biHeight;
                        break;
                    }
                }
            }
            return total_val;
        }
    }

    /**
     * Inverts the picture when too many of its pixels differ from the given color.
     * @param snowbnd: the handler of picture document
     * @param r
     * @param g
     * @param b: the reference color
     * @param difference: a constant number of how much distance between "match" and "non-match" pixels is ok
     * @param difference_per: percent of allowed "non-match" pixels; a negative value means 75.0
     * @return 1 if the picture was inverted, 0 if not, else an error code
     */
    public static int auto_invert(Snowbnd snowbnd, int r, int g, int b, int difference, double difference_per) {
        if (16 == snowbnd.dis_dib.header.biBitCount) {
            return -21;
        }

        if (0 <= r && 0 <= g && 0 <= b) {
        	double tmp_per = difference_per;
            if (0.0 > difference_per) {
            	tmp_per = 75.0;
            }
            if (tmp_per < detect_blank_page(snowbnd, false, r, g, b, difference, true, true)) {
                int inverted_val = invert_bitmap(snowbnd);
                if (0 <= inverted_val) {
                    return 1;
                } else {
                    return inverted_val;
                }
            } else {
                return 0;
            }
        }
        return -13;
    }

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
        rbuf_lines = 3*1024*1024/line_width-3;
        if (rbuf_lines > phdr.biHeight)
            rbuf_lines = phdr.biHeight;
        dlbuf = document.dis_dib.dib_ptr;  
        ll = 0;
        lread = rbuf_lines;
        lbuf = rbuf;
         document.get_dib_raster(dlbuf, lbuf, 0, line_width);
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
            if(lread + ll + 1 < phdr.biHeight )
                /* If we have a line after this buffer then read it */
            {
                System.arraycopy(dlbuf,(li+ll)*line_width,rbuf,dstptr,line_width);
            }
            /* copy the input buffer to the copy buffer */
            System.arraycopy(rbuf,0,copy_buf,0,line_width*(lread+2));
            /* filter the vertical buffer */
            if (phdr.biBitCount == 8)
                /* handle 8 bit per pixel grayscale data */
                img_proc.convolve8( filter_matrix, rbuf, copy_buf, line_width, lread, div);
            else if (phdr.biBitCount == 16)
                img_proc.convolve16(filter_matrix, rbuf, copy_buf, line_width, lread, div);
            else if (phdr.biBitCount == 24)
                img_proc.convolve24(filter_matrix, rbuf, copy_buf, line_width, lread, div);
            else if (phdr.biBitCount == 32)
                img_proc.convolve32(filter_matrix, rbuf, copy_buf, line_width, lread, div);
            // Copy the filtered data back to the dest
            lptr = 0;
            dlptr = ll*line_width;
            for (li = 0; li < lread; li++, lptr+=line_width, dlptr+=line_width)
            {
                System.arraycopy(copy_buf,lptr,dlbuf,dlptr,line_width);
            }
            if (ll + lread < phdr.biHeight )
                /* shift a line to the start of the next buffer */
            {
                lptr = 0;
                System.arraycopy(rbuf,(lread-2)*line_width,rbuf,lptr,line_width);
            }
            ll += lread;  /* increment the copied lines */
            nlines = phdr.biHeight - ll;
            if (nlines < lread)
            {
                lread = nlines;
            }
        } while (ll < phdr.biHeight);
        return(0);
    }
    static void convolve8(int[] f, byte[] i_buf, byte[] o_buf, 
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
                total += f[k++]*(i_buf[mptr++] & 0xff);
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
     * Neighbours are 4 bytes apart. Each row makes width-8 outputs and then steps 8 bytes.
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
            dst += 8;
            src += 8;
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
                document.IMG_rotate_bitmap(9000);
                status = img_proc.remove_lines(document, 1, 0, max_gap);
                if (status<0)
                	return(status);
                document.IMG_rotate_bitmap(27000);
                if (remove_horz==0)
                	return(0);
            }
            for (i=0; i<phdr.biHeight; i++)
            {
                int[] r = document.dis_runs_ptrs[i];
                int rcount = r[0] / 4;
                int zj;
                zj = 2;
                // drop runs longer than max_gap
                while (r[zj] < phdr.biWidth)
                {
                    if (r[zj]-r[zj-1] > max_gap)
                    {
                        System.arraycopy(r,zj+1,r,zj-1,rcount-zj-1);
                        rcount--;
                    }
                    else
                        // skip this one
                        zj += 2;
                }
                r[0] = rcount*4;
            }  
        }
        return(0);
    }
    public static int remove_holepunch(Snowbnd document, int remove)
    {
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
        texclude.left = (int)((double)phdr.biWidth * corner_ratio);
        texclude.right = (int)((double)phdr.biWidth - ((double)phdr.biWidth * corner_ratio));
        texclude.top = (int)((double)phdr.biHeight * corner_ratio);
        texclude.bottom = (int)((double)phdr.biHeight - ((double)phdr.biHeight * corner_ratio));
        /* compute the maximum hole punch diameter based on the image width */
        int max_diameter = (int)(0.047 * (double)phdr.biWidth);
        int hole_diameter = (int)(0.0176 * (double)phdr.biWidth);
        int[] ypunch = new int[phdr.biHeight];
        int[] xpunch = new int[phdr.biHeight];
        int[] wpunch = new int[phdr.biHeight];
        int pcount = 0;
        int i,j;
        for (i=0; i<phdr.biHeight; i++)
        {
        	int[] r = document.dis_runs_ptrs[i];
        	// start at the first black run
        	if (r[1]==0)
        		j=4;
        	else
        		j=2;
            int lastx = r[j-1];
            // keep going if r[j]<width
            while(r[j] < phdr.biWidth )
            {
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
                    		xpunch[pcount] =  r[j-1];
                    		ypunch[pcount] = i;
                    		wpunch[pcount] = boffset;
                    		pcount++;
                    	}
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
        	while ((i+1+rcount < pcount)&&(ypunch[i+rcount]+1==ypunch[i+1+rcount]))
        	{
        		if ((wpunch[i+rcount]>rheight)&&(wpunch[i+rcount]<max_diameter))
        		{
        			rheight = wpunch[i+rcount];
        			rstart = i+rcount;
        		}
        		rcount++;
        	}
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
        	if ((rcount<hole_diameter/2)||(rcount>=max_diameter+10))
        		continue;
        	// fill with white
        	int ty, tx, thei, twid;
        	tx = xpunch[rstart]-2;
        	twid = rheight + 4;
        	if (rcount > rheight) 
        		thei = rheight*2;
        	else
        		thei = rheight;
        	ty = ypunch[rstart]-thei/2;
        	thei +=4;
        	img_proc.fillRect(document, tx, ty, twid, thei, 0xffffff, 0x0);
        	i+=rcount;
        }
        int ex_left = texclude.left;
        int ex_top = texclude.top;
        int ex_width = texclude.right - ex_left;
        int ex_height = texclude.bottom - ex_top;
        return(0);
    }
}
