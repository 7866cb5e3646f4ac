/*
 * Renders one page of a spreadsheet workbook held in an OLE compound file, counts its pages, or
 * builds a text and image extraction stream for one page. readWorkbook and extractText share the
 * same setup: they read the OLE header, locate the workbook stream, and load resolution, bit
 * depth, page size and margins from the Snowbnd object into a ParseState context. They then call
 * paginate, prepareContext and updateDibHeader, load the first 1 MiB of the stream, and run
 * parseRecords, rereading the stream and calling processRecords when it returns -3. The setters at
 * the end store the values that both paths read back from Snowbnd.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.office;
import java.awt.Color;

/**
 * Format filter for the workbook format, reached through the static entry points open_xls and
 * get_xls_pages and through the DocumentInputInterface methods.
 */
public final class excel extends FormatFilter implements DocumentInputInterface
{
         /**
          * Returns the page count on success or a negative status; the low 23 bits of flags carry
          * the page number, and 999999 selects a count-only run.
          */
         private static int readWorkbook(int flags, Snowbnd snb_d, SnbdFileio fio)
        {
                int page_carry=0;
                int numpages=0;
                int dh, status;
                OFFICE_HEADER ohdr;
                int page;

                int pageRequested = flags & 0x7fffff;

                //**********************************************************************
                // Setup for parsing
                //**********************************************************************
                ParseState P = new ParseState();

                P.snowbnd = snb_d;

                // Bits above the low 23 are dropped, so flags 0x800003 requests page 3.
                page = flags & 0x7fffff;
                // Buffers are set up before any parsing, and each return from paginate onward
                // calls releaseBuffers to pair with this.
                allocateBuffers (P);

                // read in the ole header and verify that it is valid
                fio.seek(0, 0);
                ohdr = new OFFICE_HEADER(fio);
                if (null == ohdr)
                    return -3;

                // A negative status from the stream lookup is returned unchanged, and P.fileio is
                // only stored once the lookup succeeds.
                if (0 > (status = locateWorkbookStream(fio, ohdr, P)))
                    return (status);
                P.fileio = fio;

                //**********************************************************************
                // Determine the initial page resolution, bit depth and paper size
                //**********************************************************************
                P.context.resolution = snb_d.getOffice_resolution();
                 P.context.bitsPerPixel = snb_d.getOffice_BitsPerPix();

                // A negative X size means no size was set, so letter width applies; at 200 dpi
                // that gives 1700 x 2200 pixels, and letterSize stays true even when only Y was
                // supplied.
                if (0 > snb_d.getOfficePagesizeX())
                 {
                    P.context.pageSize.x = (int)((8.5 * P.context.resolution));
                    if (0 > snb_d.getOfficePagesizeY())
                        P.context.pageSize.y = (int)((11.0 * P.context.resolution));
                    else
                         P.context.pageSize.y = (int)((snb_d.getOfficePagesizeY()* P.context.resolution));
                    P.context.letterSize = true;
                }
                else
                {
                     P.context.pageSize.x = (int)((snb_d.getOfficePagesizeX() *  P.context.resolution));
                     P.context.pageSize.y = (int)((snb_d.getOfficePagesizeY() *  P.context.resolution));

                    // The comparison is exact on doubles, so only 8.5 and 11.0 exactly mark the
                    // page as letter size.
                    if(snb_d.getOfficePagesizeX() == 8.5 && snb_d.getOfficePagesizeY() == 11.0)
                          P.context.letterSize= true;
                    else
                         P.context.letterSize= false;
                }
                
                // margins default to 1.00 inch at top and bottom, 0.5 inch at left and right
                P.context.margins.top = (int)(1.0* P.context.resolution);
                // At 200 dpi this gives top and bottom margins of 200 pixels and left and right
                // margins of 100 pixels.
                P.context.margins.bottom = (int)(1.0* P.context.resolution);
                P.context.margins.left = (int)(0.5* P.context.resolution);
                P.context.margins.right = (int)(0.5* P.context.resolution);

                P.context.page = page;
                P.context.currentPage = 0;

                P.context.dib = null;
                // The later reread of the stream uses P.readLength, which starts at 1 MiB here and
                // may be changed while the records are parsed.
                P.readLength = 1048576 ;
                P.readOffset = 0;
                P.context.sheet = 0;
                // countPass is 1 while paginate walks the records and is reset to 0 before the
                // drawing pass.
                P.context.countPass = 1;
                P.context.imageFlag = 0;
                P.context.drawState = 0;

                // 999999 asks for the number of pages only
                if (P.context.page == 999999)
                {
                    int numbPage = paginate (P);
                    // A result of 0 or -11 falls back to the counted pageCount, with a minimum of
                    // 1; other negative codes and positive counts are returned as they are.
                    if (0 == numbPage || -11 == numbPage)
                    {
                        numbPage = P.context.pageCount;
                        if (numbPage <= 0)
                            numbPage = 1;
                    }
                    releaseBuffers (P);
                    return (numbPage);
                }

                //**********************************************************************
                // Find the page requested by the user
                //**********************************************************************
                status = paginate (P);

		if (status < 0)
		{
			releaseBuffers (P);
			return (status);
		}

                // The context is prepared and the DIB header sized only after pagination has
                // located the requested page.
                status = prepareContext(P.context);
		if (status < 0)
		{
			releaseBuffers (P);
			return(status);
		}

		dh = updateDibHeader (P);
		if (dh < 0)
		{
			releaseBuffers (P);
			return (dh);
		}

                // Flags and pass counters are cleared so that the record walk below draws instead
                // of counting.
                P.context.flags = 0;
		P.context.countPass = 0;
		P.context.imageFlag = 0;
		P.context.drawState = 0;

		if (0 <= dh)
                {
                    // Update the header with the drawable
                    if (null != P.context.dib)
                    {
                        // The drawable header is handed to snb_d before any records are drawn into
                        // it.
                        status = snb_d.set_header(P.context.dib);
                        if (0 > status)
                        {
                            releaseBuffers (P);
                            return (status);
                        }
                    }

                    // The first 1 MiB of the workbook stream is loaded into P.buffer at offset 0.
                    office.office_read(P.fileio, P.streamEntry, 0, 1048576, P.streamTable, P.buffer, 0);
                    try
                    {
                        dh = parseRecords (P);

                        // -3: reread the stream and process its records
                        if (-3 == dh)
                        {
                            office.office_read(P.fileio, P.streamEntry, 0, P.readLength, P.streamTable, P.buffer, 0);
                            P.pos = 0;
                            P.context.imageFlag = 0;
                            // Image/text processing
                            P.objectFound = false;
                            dh = processRecords (P);
                        }
                    }
                    catch (Error err)
                    {
                        err.printStackTrace();
                        dh = -1;
                    }

                    // finishPages runs only when a drawable exists and parsing succeeded.
                    if (null != P.context.dib && 0 <= dh)
                    {
                        dh = finishPages (snb_d, P.context, P.context.dib);
                        if (dh < 0)
                        {
                            releaseBuffers (P);
                            return (dh);
                        }
                    }
                }

                // On success the result is the page count, not the parse status.
                if (0 <= dh)
                    dh = P.context.pageCount;

                releaseBuffers (P);
                return (dh);
	}


	public static Integer open_xls (Integer flags, Snowbnd snb_d, SnbdFileio fio)
	{
		return ( new Integer (readWorkbook (flags.intValue(), snb_d, fio)));
	}

	//**************************************************************************
	// Always reports that text is available
	//**************************************************************************
	@Override
	public boolean hasText (Snowbnd snb_d, SnbdFileio fio, int flags)
	{
		// Returns true for any input without opening the file.
		return (true);
	}

	/**
	 * Returns the extraction stream bytes with their length in nbytes[0], or null on failure with
	 * the status in error[0] where one is known.
	 */
	@Override
	public byte[] extractText (Snowbnd snb_d, SnbdFileio fio, int flags, int[] nbytes, int error[], int tind)
	{
		int page = 0;
		int status;
                OFFICE_HEADER ohdr;
                int minwidth = 0, minheight = 0;
                int rc;

		int dwFlags = flags & 0x7fffff;
		ParseState P = new ParseState();

		P.snowbnd = snb_d;

		// page is used in paginate to represent the page number
		page = dwFlags;

		allocateBuffers (P);

		// read in the ole header and verify that it is valid
		fio.seek(0, 0);
                ohdr = new OFFICE_HEADER(fio);
		// This failure returns null without setting error[0].
		if (null == ohdr)
		{
			return (null);
		}

		if (0 > (status = locateWorkbookStream(fio, ohdr, P)))
		{
			error[0] = status;
			return (null);
		}
		P.fileio = fio;

		//**********************************************************************
		// Determine the initial page resolution, bit depth and paper size
		//**********************************************************************
                P.context.resolution = snb_d.getOffice_resolution();
                 P.context.bitsPerPixel = snb_d.getOffice_BitsPerPix();


                if (0 > snb_d.getOfficePagesizeX())
                 {
                    P.context.pageSize.x = (int)((8.5 * P.context.resolution));
                    if (0 > snb_d.getOfficePagesizeY())
                        P.context.pageSize.y = (int)((11.0 * P.context.resolution));
                    else
                         P.context.pageSize.y = (int)((snb_d.getOfficePagesizeY()* P.context.resolution));
                    P.context.letterSize = true;
                }
                else
                {
                     P.context.pageSize.x = (int)((snb_d.getOfficePagesizeX() *  P.context.resolution));
                     P.context.pageSize.y = (int)((snb_d.getOfficePagesizeY() *  P.context.resolution));

                    if(snb_d.getOfficePagesizeX() == 8.5 && snb_d.getOfficePagesizeY() == 11.0)
                          P.context.letterSize= true;
                    else
                         P.context.letterSize= false;
                }
   
                // margins default to 1.00 inch at top and bottom, 0.5 inch at left and right
                P.context.margins.top = (int)(1.0* P.context.resolution);
                P.context.margins.bottom = (int)(1.0* P.context.resolution);
                P.context.margins.left = (int)(0.5* P.context.resolution);
                P.context.margins.right = (int)(0.5* P.context.resolution);

		P.context.page = page;
		P.context.currentPage = 0;

		P.context.flags = 0;
		P.context.dib = null;
		P.readLength = 1048576;
		P.readOffset = 0;
		P.context.sheet = 0;
		P.itemCount = 0;
		P.context.countPass = 1;
		P.context.textOnly = false;
		P.context.imageFlag = 0;

		// textOnly is set before paginate so that pagination runs in text mode.
		P.context.textOnly = true;
                
		status = paginate (P);
		if (status < 0)
		{
			releaseBuffers (P);
			error[0] = status;
			return (null);
		}

		prepareContext(P.context);

		updateDibHeader (P);

		P.context.flags = 0;
		P.context.countPass = 0;
		P.context.imageFlag = 0;

		P.context.textOnly = true;
		// Clearing extStream makes the block below build a new stream on every call.
		P.context.extStream = null;

		//**********************************************************************
		// Text-only page
		//**********************************************************************
		if (null == P.context.extStream)
		{
                        P.context.extStream = new SNBD_EXTSTREAM();  // create an extraction stream.
                        P.context.extStream.setXdpi(P.context.resolution);
                        P.context.extStream.setYdpi(P.context.resolution);

			if (null == P.context.extStream)
			{
				releaseBuffers (P);
				error[0] = -1;
				return (null);
			}
		}
  

		// The stream buffer and its recorded length both start at SNBDDOC_EXTRACT_INIT bytes.
		P.context.extStream.setPtr (new byte[docext.SNBDDOC_EXTRACT_INIT]);
		P.context.extStream.setLength (docext.SNBDDOC_EXTRACT_INIT);

		int j;
		// The page size before parsing is kept so that growth during parsing can be detected
		// afterwards.
		minwidth=P.context.pageSize.x;
		minheight=P.context.pageSize.y;
	
		  // The page header records the width and height in points, converted from pixels at the
		  // context resolution.
		  docext.snbd_start_page (P.context.extStream, page, doc.toPoints(P.context.pageSize.x, P.context.resolution),doc.toPoints(P.context.pageSize.y, P.context.resolution), P.context.resolution, Enums.Format.office);

		office.office_read(P.fileio, P.streamEntry, 0, 1048576, P.streamTable, P.buffer, 0);

		rc = parseRecords (P);

		if(-3 == rc)
		{
			//**********************************************************************
			// Process records, check for embedded objects, search for images/text
			//**********************************************************************
			office.office_read(P.fileio, P.streamEntry, 0, P.readLength, P.streamTable, P.buffer, 0);
			P.pos = 0;
			P.context.imageFlag = 0;

			// Image/text processing
			P.objectFound = false;
			rc = processRecords (P);
		}

		// Images are emitted only when record processing set imageFlag to 1 and collected at least
		// one entry, with a white fill set first.
		if (1 ==  P.context.imageFlag && !P.images.isEmpty())
		{
                        docext.snbd_add_fillcolor (P.context.extStream, Color.white.hashCode()); 

			int imgpos;
			ImageEntry2 curimg;
			for (imgpos = 0; imgpos < P.images.size(); imgpos++)
			{
				curimg = P.images.get(imgpos);
				// Entries whose picture or anchor index falls outside its list are skipped.
				if (curimg.picture < 0 || curimg.picture >= P.pictures.size()
					|| curimg.anchor < 0 || curimg.anchor >= P.anchors.size())
				{
					continue;
				}
  				
  				docext.snbd_add_image (P.context.extStream,
						P.pictures.get(curimg.picture).data,
						P.pictures.get(curimg.picture).size,
						0,
						0,
						P.context.bitsPerPixel,
						docext.SNBDDOC_IMAGE,
						0,
						1,
						curimg.imageId);

				// Pixel positions become points by multiplying by 72 and dividing by the
				// resolution, with y measured from pageTop; an anchor at y 1200 with pageTop 1000
				// at 200 dpi lands at 72 points.
				docext.snbd_draw_bitmap (P.context.extStream,
					(float)(P.anchors.get(curimg.anchor).origin.x * 72.0/P.context.resolution),
					(float)((P.anchors.get(curimg.anchor).origin.y-P.context.pageTop ) * 72.0/P.context.resolution),
					(float)(curimg.width * 72.0/P.context.resolution),
					(float)(curimg.height * 72.0/P.context.resolution));
			}
                        
		}

		docext.snbd_end_page (P.context.extStream);

		if (0 <= rc)
		{
			rc = P.context.pageCount;
		}

		releaseBuffers (P);

		byte buf2[] = null;
	
		// When the page did not grow, the stream is returned as built, with itpos as its length.
		if (minwidth >= P.context.pageSize.x && minheight >= P.context.pageSize.y)
		{	
			buf2 = P.context.extStream.getPtr();
			nbytes[0] = P.context.extStream.getItpos();
		}
		else
		{
			// The page size changed while parsing: rewrite the PageWidth and
			// PageHeight values in the page header
			int widthStart;
			int pos = 0;
			int pStart = 0;

			// widthStart is found in the first 128 bytes and points past "PageWidth" and one
			// following byte, so the header prefix is copied unchanged.
			widthStart = new String(P.context.extStream.getPtr(), pStart, 128).indexOf("PageWidth")+10;
			// The 32 extra bytes leave room for new numbers longer than the old ones.
			buf2 = new byte[P.context.extStream.getItpos()+32];
			System.arraycopy (P.context.extStream.getPtr(),pStart, buf2, 0, widthStart);
			pos = widthStart;

			String pageString = new String(" " + doc.toPoints(P.context.pageSize.x, P.context.resolution));
			for (j=0; j <(pageString.length()); j++)
			{
				buf2[pos++] = (byte) pageString.charAt(j);
			}
			int pStart2;
			
			// Old width digits are skipped up to the newline, then bytes are copied up to the
			// space before the old height value.
			pStart2 = pStart + widthStart;
			while (10 != P.context.extStream.getPtr()[pStart2])
				pStart2++;
			while (32 != P.context.extStream.getPtr()[pStart2])
			{
				buf2[pos++] = P.context.extStream.getPtr()[pStart2++];
			}

			pageString = new String(" " + doc.toPoints(P.context.pageSize.y, P.context.resolution));
			for (j=0; j <(pageString.length()); j++)
			{
				buf2[pos++] = (byte) pageString.charAt(j);
			}
			
			// Old height digits are skipped up to the newline, and the rest of the stream is then
			// copied after the new height.
			while (10 != P.context.extStream.getPtr()[pStart2])
				pStart2++;

			System.arraycopy (P.context.extStream.getPtr(),pStart2, buf2, pos, P.context.extStream.getItpos()-pStart2);

			// The length is the rewritten prefix plus the tail copied from pStart2 to itpos.
			nbytes[0] = pos + P.context.extStream.getItpos() - pStart2;

		}
        
                // Text mode is cleared and the stream detaches its buffer, while buf2 still refers
                // to the returned bytes.
                P.context.textOnly = false;

		P.context.extStream.setPtr (null);

		P.context.extStream.setItpos(0);
		return (buf2);
	}

	//**************************************************************************
	// Returns the number of pages of the workbook, 1 when none were counted,
	// or the negative error code
	//**************************************************************************
	private static int countPages (SnbdFileio fio, Snowbnd snb_d)
	{
		// A zero count becomes 1, and negative codes pass through.
		int status = 0;
		int tnPages = 1;

		// 999999 is the page value that makes readWorkbook return a count instead of rendering.
		status = readWorkbook (999999, snb_d, (SnbdFileio)fio);

		if (0 <= status)
		{
			tnPages = status;
			if (0 == tnPages)
			   tnPages = 1;
		}
		else {
			tnPages = status;
		}

		return (tnPages);
	}

	public static Integer get_xls_pages(SnbdFileio fio, Snowbnd snb_d)
	{
		int status = 0;
		status = countPages (fio, snb_d);
		return ( new Integer  (status));
	}

	/**
	 * Bytes are read as signed 16-bit little endian, so FE FF gives -2.
	 */
	private static short readShortLE (byte buf[], int ppos)
	{
		short tsh = 0 ;

		tsh =(short) ((buf[ppos+1] & 0xFF )  << 8 |
                (buf[ppos] & 0xFF ));

		return(tsh);
	}

	/**
	 * Reads the same layout unsigned, so FE FF gives 65534.
	 */
	private static int readUnsignedShortLE (byte buf[], int ppos)
	{
		return (0x0FFFF &( (buf[ppos] & 0xFF ) + ((buf[ppos+1] & 0xFF ) << 8)));
	}

	/**
	 * Reads four bytes at P.pos, advancing one byte at a time through readAhead, and assembles
	 * them little endian; P.pos ends four bytes further on.
	 */
	private static int readInt32FromStream (ParseState P, int error[])
	{
		byte p1 =  P.buffer[P.pos];
		readAhead (P, 1, error);
                byte p2 =  P.buffer[P.pos];
		readAhead (P, 1,  error);
                byte p3 =  P.buffer[P.pos];
		readAhead (P, 1,  error);
                byte p4 =  P.buffer[P.pos];
		readAhead (P, 1,  error);
		return ( 
			(0xFF&p4) << 24|
			(0xFF&p3) << 16|
			(0xFF&p2) << 8 |
			(0xFF&p1));
	}

	/**
	 * The top byte needs no mask, because shifting left by 24 drops its sign-extension bits.
	 */
	private static int readInt32LE (byte buf[], int ppos)
	{
		return (buf[ppos+3] <<24
			| (buf[ppos+2] & 0xFF ) << 16
			| (buf[ppos+1] & 0xFF ) << 8
			| (buf[ppos] & 0xFF ));
	}

	/**
	 * The high word is built as an int and shifted into the upper 32 bits; the low word is masked
	 * to 32 bits so its sign cannot spill into the high word.
	 */
	private static double readDoubleLE (byte buf[], int ppos)
	{
		return (Double.longBitsToDouble(    (long)( buf[ppos+7] <<24
			| (buf[ppos+6] & 0xFF ) << 16
			| (buf[ppos+5] & 0xFF ) << 8
			| (buf[ppos+4] & 0xFF )) << 32
			|(0xFFFFFFFFL & ( buf[ppos+3] <<24
			| (buf[ppos+2] & 0xFF ) << 16
			| (buf[ppos+1] & 0xFF ) << 8
			| (buf[ppos] & 0xFF ))) ));
	}
 /**
  * Stores bit depth and resolution on snb_ref for the readers to pick up; resolution is narrowed
  * to short, numpages is not used, and 0 is returned.
  */
 @Override
 public int setDocumentInput(int resolution, int bppixel, int numpages,

   Snowbnd snb_ref)

   {

       snb_ref.setOffice_BitsPerPix(bppixel);

       snb_ref.setOffice_resolution((short)resolution);

       return 0;

   }

    /**
     * Stores the page size in inches on snb_ref, where a negative width makes the readers use the
     * letter default; returns 0.
     */
    @Override
    public int setDocumentPagesize(double xInches, double yInches, Snowbnd snb_ref)

   {

       snb_ref.setOfficePagesizeX(xInches);

       snb_ref.setOfficePagesizeY(yInches);

       return 0;

   }
}
