package com.quanelix.rastermaster;
import Snow.Snowbnd;

public final class img_proc {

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
		// deglength is the image diagonal. For example, a 100 x 50 image gives sqrt(99^2 + 49^2) =
		// 110 buckets per angle. Each angle owns a slot of deglength counters, and 2000 extra
		// entries follow.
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
		// This table holds one row of biWidth values per angle, each value being x*cos. Row xps
		// starts at xps * biWidth.
		indexes = new int[angle_base * doc.dis_dib.header.biWidth + 1000];

		xps = 0;
		z = 0;
		// Angles low..high-1 are filled, so high itself is never tested.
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
		// The same margin is cut from the top and bottom lines and from run starts near the left
		// and right edges.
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
			// A line holding no run skips the update, and its old yrot values are never read.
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
				// Both reads advance index before the margin test, so a skipped run cannot stall
				// the loop.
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
					// |x*cos + y*sin| never exceeds the diagonal, so the halved value fits in the
					// angle's deglength slot. Negative values are mirrored onto their absolute
					// value.
					if (val >= 0)
						data[c + val]++;
					else
						data[c + val * -1]++;
					// Each angle's buckets start deglength entries after the previous angle's.
					c += deglength;
					i += doc.dis_dib.header.biWidth;
				}
			}
		}

		// find the largest bucket, its angle gives the skew
		mx = 2;
		// Buckets holding 2 or less are ignored. If none is larger, angle_index stays 0 and the
		// result is the angle for low.
		z = 0;
		for (xps = 0; xps < angle_base; xps++) {
			for (x = 0; x < deglength; x++) {
				// The strict > keeps the first, lowest angle when buckets tie.
				if (counter[z++] > mx) {
					angle_index = xps;
					mx = counter[z - 1];
				}
			}

		}
		// The +90 shift is undone here and the sign is flipped. For example, with low=-5, high=5
		// the search runs over 85..94, and angle_index 7 (shifted 92, that is 2 degrees) returns
		// -2.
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
		byte[] fodder; /* Bitonal line built from the grey line */
		int[] buffer; /* Scratch space for run conversion */
		int temp_rotdoc; /* Byte index into fodder */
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
		fodder = new byte[btc_width + 200];

		/* set up array of pointers to first runs for each line */
		p_rec_pts = doc.dis_runs_ptrs;
		for (y = 0; y < doc.dis_dib.header.biHeight; y++) {
			p_rec_pts[y] = doc.dis_runs_ptrs[y];
		}

		/* Allocate a new runs array for the result */
		if (doc.dis_dib.header.biHeight > doc.dis_dib.header.biWidth) {
			// The outer array grows with the larger side. For example, h=1000 and w=800 give 4 *
			// (1000 + 200 + 500) = 6800 entries.
			doc.dis_runs_ptrs = new int[(4 * (doc.dis_dib.header.biHeight + 200 + doc.dis_dib.header.biHeight / 2))][];
		} else {
			doc.dis_runs_ptrs = new int[(4 * (doc.dis_dib.header.biWidth + 200 + (doc.dis_dib.header.biWidth / 2)))][];
		}

		if (percentage >= 0)
			depth = percentage / 10;
		else
			depth = -percentage / 10;
		// Depth is |percentage| / 10 kept in 1..9. For example, 35 gives 3, 5 gives 1 and -120
		// gives 9.
		if (depth == 0)
			depth = 1;
		else if (depth >= 10)
			depth = 9;

		buffer = new int[doc.dis_width * 3];
		// p_rec_pts still points at the old runs array, which the reallocation above does not
		// replace. Every line therefore reads unfiltered neighbours while convert_to_runs writes
		// the new lines.
		for (y = 0; y < doc.dis_dib.header.biHeight; y++) {
			y_index = y;
			// The line index is clamped so that y_index - 1 and y_index + 1 exist. The first and
			// last lines are built from lines 1 and biHeight - 2, which needs at least three
			// lines.
			if (y_index < 1) {
				y_index = 1;
			} else if (y_index > doc.dis_dib.header.biHeight - 2) {
				y_index = doc.dis_dib.header.biHeight - 2;
			}

			/* Clear the grey line */
			SnbdUtil.Fmemset(topline, 0, g_width);

			/* Add the runs of the line and of its neighbours */
			fillRuns(p_rec_pts[y_index], topline, doc.dis_dib.header.biWidth);
			// Interior run pixels score 3 on their own line and 3 from each neighbour, so grey
			// values range over 0..9. With depth 9 the positive test below never fires.
			tintRuns(p_rec_pts[y_index - 1], topline, doc.dis_dib.header.biWidth);
			tintRuns(p_rec_pts[y_index + 1], topline, doc.dis_dib.header.biWidth);

			/* Build the bitonal line from the grey values */
			mask = 128;
			temp_rotdoc = 0;
			// All bits start set, and the XOR below clears the bit of each pixel that passes the
			// threshold.
			SnbdUtil.Fmemset(fodder, 255, btc_width);
			for (width = 0; width < doc.dis_dib.header.biWidth; width++) {
				/* Apply the threshold */
				if (percentage > 0) {
					if ((((int) topline[width]) & 0xff) > depth)
						fodder[temp_rotdoc] ^= mask;
				} else {
					// This branch also takes percentage 0. Depth is then 1, and no nonzero grey
					// value is below 1, so nothing changes.
					if ((((int) topline[width]) & 0xff) < depth && topline[width] != 0)
						fodder[temp_rotdoc] ^= mask;
				}
				mask = mask >> 1;
				if (mask == 0) {
					mask = 128;
					temp_rotdoc++;
				}
			}

			reconversion_width = doc.dis_dib.header.biWidth;

			/* Convert the bitonal line to runs */
			error = SnbdUtil.convert_to_runs(fodder, doc, y, reconversion_width, buffer);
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
		// Non-bitonal lines are stored bottom-up, so y1 becomes the storage line of the rectangle.
		// For example, height 100, y1=10 and y2=20 give 70, so storage lines 70..89 hold top lines
		// 10..29.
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

		// The rectangle is not clipped here. Lines y1..y1+y2-1 and columns x1..x1+x2-1 must lie
		// inside the image.
		for (y = y1; y < y1 + y2; y++) {
			// Bit counts other than 1, 8, 16, 24 and 32 are left unchanged and still return 0.
			if (doc.dis_dib.header.biBitCount == 1) {
				// Bits run from the high bit down. For example, x1=11 gives byte 1 with mask 0x10.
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
				// Color bytes are stored from the highest used byte of color down to its lowest.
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

		// This uses the same run layout: pairs from index 1, ended by a value of at least width.
		while (rec_pnts[index] < width) {
			/* get start and end of run */
			x1 = rec_pnts[index++];
			// For a run 10..15 (end exclusive), pixels 10..14 become 1 and 11..13 become 3, so the
			// run's edges score lower than its inside.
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

		// Only pixels already marked by fillRuns are raised, so a neighbour line can never create
		// a grey pixel.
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

				// When no block is returned, nothing is merged and 0 is returned.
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

			// The line count is clipped so that y + ys stays within the destination height.
			if (ys + y > new_doc.dis_height)
				ys = new_doc.dis_height - y;

			// run BUFFER
			runsEncoded = new int[new_doc.dis_width * 3];

			int i = 0; // source line
			int j = 0; // x offset into the destination line
			// A negative y starts at source line -y in destination line 0. For example, y=-5
			// merges source line 5 into line 0.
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
			if (doc.dis_dib.header.biBitCount == 24)
				bytes_per_pixel = 3;
			else
				bytes_per_pixel = 1;
			// Calculate number of bytes per destination line, rounded up to
			// a multiple of 4
			dst_rect_width = dest_width * bytes_per_pixel;
			// For example, a width of 101 at 24 bits gives 303 bytes, padded to 304.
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
					// Line y from the top is stored at dest_height - y - 1, so each next line lies
					// one stride lower in the array.
					tgt_index = x_bytes + (dest_height - y - 1) * dst_rect_width;
					src_index = src_x_bytes + (doc.dis_dib.header.biHeight - src_y_beg - 1) * np_line_length;
					lines_left = src_height;
					while (lines_left-- > 0) {
						int rect;

						rect = 0;
						switch (merge_flag) {
						// copy
						case 0:
							// The copy runs from the last byte down. When both images share one
							// buffer and the target lies right of the source, each source byte is
							// read before it is overwritten.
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
								// A byte of 0xFF reads as -1 in Java.
								if ((src_pos_arr[src_index + rect]) != -1) {
									// The destination byte is read unsigned and scaled by 0.7. For
									// example, 200 becomes 140.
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
						x_skip = 3 * (x * -1);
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
							// System.arraycopy copies as if through a temporary array, so
							// overlapping source and target ranges are handled.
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

		// Runs start at index 1 as start/end pairs. The list ends with a value of at least width,
		// and a value equal to width ends the loop at the check below.
		while (rec_pnts[index] <= w) {
			/* the gap before the next run is set when merge_flag is 0 */

			cursor = r1;
			r2 = rec_pnts[index]; // start of next run
			// Here + binds tighter than & and >>, so this is (cursor + x_offset) & 7 and (cursor +
			// x_offset) >> 3. For example, offset 5 and cursor 6 give bit 11, which is byte 1 with
			// mask 0x10.
			mask = 0x80 >> (cursor + x_offset & 7);
			int j = cursor + x_offset >> 3;
			int k;
			for (k = cursor; k < r2; k++) {
				// Gap pixels are set only with merge_flag 0. The run pixels below are cleared in
				// every mode, so other flags keep the destination between runs.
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

			// The run end is clamped to width so the clearing stays within the source line.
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

}
