package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.rastermaster.docext;
import java.io.IOException;

public final class rtf extends FormatFilter implements DocumentInputInterface
{	
	private static final int MAX_TO_READ = 1000000;
	
	private static int readChunk(RtfContext ctx, int offset, int length)
	{
		if (null != ctx.buffer)
			ctx.buffer = null;
		ctx.buffer = new byte[length];
		if (null == ctx.buffer)
			return -1;
		ctx.fileio.seek(offset, 0);
		int nread;
		try
		{
			nread = ctx.fileio.readBuffer(ctx.buffer, 0, length);
		}
		catch (IOException e)
		{
			// An I/O failure returns its own negative code, which the caller turns into -12 along
			// with any other negative result.
			return -38;
		}
		// A short read leaves the buffer exactly nread bytes long, so later bounds checks against
		// buffer.length stop at real data.
		if (nread < length)
		{
			/* Shrink the buffer to the bytes actually read. */
			byte[] trimmed = new byte[nread];
			for (int i = 0; i < nread; i++)
				trimmed[i] = ctx.buffer[i];
			ctx.buffer = trimmed;
			if (null == ctx.buffer)
				return -1;
		}
		else if (length == nread)
		{
			/* The buffer was filled; if more data follows, read again
			   with twice the size. */
			byte[] probe = new byte[1];
			// The one-byte probe sits just past the bytes already read; only a successful read
			// there shows that the file is longer than the buffer.
			ctx.fileio.seek(offset + length, 0);
			if (0 < ctx.fileio.readFully(probe, 0, 1))
			{
				ctx.buffer = null;
				if (length > Integer.MAX_VALUE / 2)
					return -1;
				// Each retry doubles the size and rereads from the same offset, so a 1000000-byte
				// first try becomes 2000000, then 4000000, until the probe past the end finds no
				// byte; the guard above stops the doubling before 2 * length can overflow an int.
				return readChunk(ctx, offset, 2 * length);
			}
		}
		return nread;
	}
	
	private static int rtf_obj_parse(RtfContext ctx, int maxpages, int pagenum, boolean read_chunk) 
	{
		int id = 0;
		int err = 0;
		char[] keyword = null;
		int[] arg = null;
		boolean[] has_arg = null;
		if (true == read_chunk) 
		{
		/* Read the input from the given offset into the buffer. */
			err = readChunk(ctx, maxpages, MAX_TO_READ);
			if (0 > err) 
				return -12;
			/* Quit if there is no buffer. */
			if (null == ctx.buffer) 
				return -3;
			/* With a length limit below what was read, replace the buffer
			   with one of that length. */
			if (0 < pagenum && pagenum < err) 
			{
				ctx.buffer = new byte[pagenum];
				if (null == ctx.buffer) 
					return -1;
			}
			/* Loading of the input is complete, so start at the beginning. */
			ctx.pos = 0;
			// Parsing starts just past the first opening brace, so the outer group is open before
			// the loop runs.
			skipUntilChars(ctx, "{");
		}
		int start = ctx.pos;
		// The loop ends when the input is used up, when the outermost group closes, when a handler
		// returns a negative id, or when the byte limit is reached.
		while	((false == ctx.done)		&&
				(0 <= id)	&&
					((0 >= pagenum) || 
					 (pagenum > (ctx.pos - start))))
		{
		/* Dispatch on the next byte: groups, control words, white space
		   and text runs. */
			if (ctx.pos >= ctx.buffer.length) 
				{ctx.done = true;}
			else switch (ctx.buffer[ctx.pos])
				{
				case 123: /* { */
				{
					id = pushState(ctx);
					ctx.pos++;
				}
				break;
				case 125: /* } */
				{
					id = popState(ctx);
					ctx.pos++;
					// A closing brace that leaves no parent group ends the document, and any bytes
					// after it are never parsed.
					if (null == ctx.group.parent) 
					{
						ctx.done = true;
						break;}
					if (ctx.pos >= ctx.buffer.length) 
					{
						ctx.done = true;
						break;
					}
					// A single space right after a closing brace is drawn as text so that words on
					// each side of the group stay apart.
					if (32 == ctx.buffer[ctx.pos]) 
					{
						drawChar(ctx, ' ', true);
						ctx.pos++;
					}
				}
				break;
				case 32: /* space */
					{
						ctx.pos++;//advance past space
						if (ctx.pos >= ctx.buffer.length) 
							{ctx.done = true;break;}
						//double whitespace denotes text run
						if (32 == ctx.buffer[ctx.pos]) 
							id = readTextRun(ctx);
					}
					break;
				case 92: /* backslash */
					{
						arg = new int[1];
						keyword = new char[256];
						has_arg = new boolean[1];
						readControlWord(ctx, keyword, arg, has_arg);
						handleControlWord(ctx, keyword, arg, has_arg);
						// pos - 1 is valid here because readControlWord has moved past at least
						// the backslash.
						if  ((32 == ctx.buffer[ctx.pos])	&&
							 (32 == ctx.buffer[ctx.pos-1]))
							id = readTextRun(ctx);
					}
					break;
				case 10: /* newline */
				case 13: /* carriage return */
					ctx.pos++;
					break;
				default:
					id = readTextRun(ctx);
					break;
				}
			}
		// If the last token ran past the byte limit, the position is pulled back to exactly start
		// + pagenum.
		if ((0 < pagenum) && pagenum < (ctx.pos - start)) 
			ctx.pos = start + pagenum;
		/* When parsing is done and the current line holds content,
		   align and flush it. */
		if ((true == ctx.done) && 
			(0 != ctx.state.cursor.x) && 
			((true == read_chunk) || 
			(2 == ctx.state.passMode))) 
		{
			alignSegment(ctx);
			flushLine(ctx);
		}
	
		/* After a full read outside the decode pass, update the entries
		   once the target page is the current one. */
	
		if ((true == ctx.done) && (true == read_chunk) && (2 != ctx.state.passMode) && (ctx.state.targetPage == ctx.state.currentPage)) 
			updateEntries(ctx);
	
		// 99999 is the page number that rtf_obj_get_pages asks for; an abort on any lower page
		// becomes error -11, while an abort during a page count is not an error.
		if ((true == ctx.done) && (true == ctx.state.aborted) && (99999 >  ctx.state.currentPage)) 
			id = -11;
	
	return id;
	}

	private static int rtf_decompress(int value, Snowbnd smdd, SnbdFileio snb_io) 
	{
		int err = 0;
		RtfContext ctx = null;
		RtfContext decodeCtx = null;
	
		// Only the low 23 bits select the page; higher bits in the argument are dropped.
		value = value & 0x7fffff;
		ctx = createRtfReader(smdd, snb_io, value);
		if (null == ctx) return -1;
	
		/* First pass: read and scan the whole document to count its pages. */
		ctx.group.renderState = new RenderState(ctx); /* allocate the current position struct */
		ctx.group.selection = new Selection(ctx); /* current text selection */
		ctx.state.passMode = 1;
		err = rtf_obj_parse(ctx, 0, 0, true);
		if (0 > err) return err;
	
		/* If the requested page is past the last page, return the page count. */
		if (value > ctx.state.lastPage) 
		{
			err = ctx.state.lastPage + 1;
			return err;
		}
	
		decodeCtx = createRtfReader(smdd, snb_io, value);
		if (null == decodeCtx) return -1;
	
		/* Second pass: decode the requested page, taking over the tables
		   and the buffer from the first pass. */
		decodeCtx.group.renderState = new RenderState(decodeCtx); /* allocate the current position struct */
		decodeCtx.group.selection = new Selection(decodeCtx); /* allocate the current text selection */
	
		decodeCtx.state.passMode = 2;
		if (null != decodeCtx.state.fontTable)
			decodeCtx.state.fontTable = null;
	
		// The tables and the buffer are moved, not copied, and the first context's references are
		// cleared, so only the decode context uses them from here on.
		decodeCtx.state.fontTable = ctx.state.fontTable;
		ctx.state.fontTable = null;
		if (null != decodeCtx.state.colorTable)
			decodeCtx.state.colorTable = null;
		decodeCtx.state.colorTable = ctx.state.colorTable;
		ctx.state.colorTable = null;
		decodeCtx.state.firstPass = false;
		decodeCtx.buffer = ctx.buffer;
		ctx.buffer = null;
		decodeCtx.pos = 0;
		// The decode pass uses the buffer already loaded, so it calls rtf_obj_parse with
		// read_chunk false and must set the start position itself.
		skipUntilChars(decodeCtx, "{");
	
		err = rtf_obj_parse(decodeCtx, 0, 0, false);
		if (0 > err) return err;
	
		if (true == decodeCtx.state.hasHighlights) 
			drawHighlights(decodeCtx);
	
		decodeCtx.state.targetPage = value;

		drawImage(decodeCtx, findTopBorder(decodeCtx));
		drawImage(decodeCtx, findBottomBorder(decodeCtx));
			
		err = decodeCtx.snowbnd.set_header(decodeCtx.state.dib);
		if (0 > err) 
			return err;
	
		// Image data is fetched only for a pass that was not aborted and has a target bitmap, and
		// only when the display buffer holds pixel data.
		if ((false == decodeCtx.state.aborted) && 
			(null != decodeCtx.state.dib) &&
			((null != decodeCtx.snowbnd.dis_dib.pRgb) || 
			(null != decodeCtx.snowbnd.dis_dib.dib_ptr))) 
		{
			err = decodeCtx.state.renderer.getImageData(decodeCtx.snowbnd,
					        decodeCtx.state.dib.header.biHeight,
					        decodeCtx.state.dib.header.biWidth);
			if (0 > err) {return err;}
		}
	
		/* Return the number of pages. */
		if (0 <= err)
			err = decodeCtx.state.lastPage + 1;
		return err;
	}// rtf_decompress
	
	@Override
	public int decompressImage(int startPage, 
                               Snowbnd smdd, 
                               SnbdFileio snb_io, 
                               String fileName) 
	{ 
		return rtf_decompress(startPage, smdd, snb_io);
	}
	
	public static Integer decode_rtf(Integer value, Snowbnd smdd, SnbdFileio snb_io) 
    { 
        return new Integer(rtf_decompress(value.intValue(), smdd, snb_io));
    }// decode_rtf
	
	
	
	/*
	 * Returns the number of pages in the document, or a negative error code.
	 */
	@Override
	public int getPages(SnbdFileio snb_io, Snowbnd smdd, String fileName) 
	{ 
			int err = 0;
			err = rtf_get_pages(smdd, snb_io);
			return err;
	}
	
	public static Integer rtf_get_pages(Snowbnd smdd, SnbdFileio snb_io) 
    { 
            int number_of_pages;
            number_of_pages = rtf_obj_get_pages(smdd, snb_io);
            return new Integer(number_of_pages);
    }
	
	private static int rtf_obj_get_pages(Snowbnd smdd,  SnbdFileio snb_io) 
	{
		int err = 0;
	
		/* Ask for a page far past the end, so the whole document is scanned
		   and the page count is returned. */
		err = rtf_decompress(99999, smdd, snb_io);
		// A zero or negative result, including any error, is reported as a single page.
		if (0 >= err) 
			return 1; /* default to only 1 page */
		else 
			return (err);
	}
	
    @Override
    public int setDocumentInput(int startPageProperty, int outputColorMode,int endPageProperty,Snowbnd smdd) 
    { 
        //Note endPage property is ignored in this filter 
        smdd.setOffice_BitsPerPix(outputColorMode);
        smdd.setOffice_resolution((short)startPageProperty);
        return 0;
    }

    @Override
    public int setDocumentPagesize(double pageSizeX, double pageSizeY, Snowbnd smdd) 
    { 
            smdd.setOfficePagesizeX(pageSizeX); 
            smdd.setOfficePagesizeY(pageSizeY); 
           
            return 0; 
    }

    @Override
    public boolean hasText(Snowbnd smdd, SnbdFileio snb_io, int num_of_pages) 
    { 
            return true;
    }

    @Override
    public byte[] extractText(Snowbnd smdd,  SnbdFileio snb_io,  int startPage,
                    int[] nbytes, int[] errorCode,
                    int maxchars) 
    {   
                int err = 0;
                byte[] ascii_result;
                ascii_result = new byte[docext.SNBDDOC_EXTRACT_INIT];
                if(ascii_result==null)
                    {
                        errorCode[0] = -1;
                        return null; /* failed alloc */
                    }
        
                RtfContext ctx;
                RtfContext decodeCtx;
            
                // The page is masked the same way as in rtf_decompress, but the unmasked startPage
                // goes to snbd_start_page below.
                int pgnum = startPage & 0x7fffff;
                ctx = createRtfReader(smdd, snb_io, pgnum);
                if (null == ctx) 
                {
                    errorCode[0] = -1;
                    return null; /* failed alloc */
                }
            
            /* First pass: read and scan the whole document to count its pages. */
                ctx.group.renderState = new RenderState(ctx); /* allocate the current position struct */
                ctx.group.selection = new Selection(ctx); /* allocate the current text selection */
            
                ctx.state.passMode = 1;
                err = rtf_obj_parse(ctx, 0, 0, true);
                if (0 > err) 
                {
                    errorCode[0] = err;
                    return null;
                }
            
            if (pgnum > ctx.state.lastPage) 
            {
                /* the requested page is past the end of the document */
                errorCode[0] = ctx.state.lastPage + 1;
                return null;
            }
            
            decodeCtx = createRtfReader(smdd, snb_io, pgnum);
            if (null == decodeCtx) 
            {
                errorCode[0] = -1;
                return null; /* failed alloc */
            }

        /* Second pass: decode the requested page, taking over the tables
           and the buffer from the first pass. */
        decodeCtx.group.renderState = new RenderState(ctx); /* allocate the current position struct */
        decodeCtx.group.selection = new Selection(ctx); /* current text selection */
        decodeCtx.state.passMode = 2;
        if (null != decodeCtx.state.fontTable)
            decodeCtx.state.fontTable = null;
        
        decodeCtx.state.fontTable = ctx.state.fontTable;
        ctx.state.fontTable = null;
        if (null != decodeCtx.state.colorTable)
            decodeCtx.state.colorTable = null;
    decodeCtx.state.colorTable = ctx.state.colorTable;
    ctx.state.colorTable = null;
    decodeCtx.state.firstPass = false;
        decodeCtx.buffer = ctx.buffer;
        ctx.buffer = null;
        decodeCtx.pos = 0;
        /* position after the opening brace */
        skipUntilChars(decodeCtx, "{");
        
        if(decodeCtx.state.textExtract.stream == null)
        {
            decodeCtx.state.textExtract.stream = new SNBD_EXTSTREAM();
            if(decodeCtx.state.textExtract.stream == null) 
            {
                errorCode[0] = -1;
                return null; /* failed alloc */
            }
            decodeCtx.state.textExtract.stream.reset(decodeCtx.state.resolution);
        }

        decodeCtx.state.extractMode = true; /* set text extract mode */
        decodeCtx.state.textExtract.stream.setPtr(ascii_result); /* set the ascii output dest */
        decodeCtx.state.textExtract.stream.setLength(docext.SNBDDOC_EXTRACT_INIT);
            
        /* Start the text page, with the page size converted using the
           resolution. */
        docext.snbd_start_page(decodeCtx.state.textExtract.stream,startPage, 
            doc.toPoints(ctx.state.dib.header.biWidth,decodeCtx.state.resolution),
            doc.toPoints(ctx.state.dib.header.biHeight,decodeCtx.state.resolution),decodeCtx.state.resolution);
            
        int tmp_id = rtf_obj_parse(decodeCtx, 0, 0, false);
        if (0 > tmp_id) 
        {
            errorCode[0] = tmp_id;
            return null;
        }

        /* Finish the page after parsing. */
        drawHighlights(decodeCtx);

        decodeCtx.state.targetPage = pgnum;
        drawImage(decodeCtx, findTopBorder(decodeCtx));
        drawImage(decodeCtx, findBottomBorder(decodeCtx));

        err = decodeCtx.snowbnd.set_header(decodeCtx.state.dib);
        if (0 > err) 
        {
            errorCode[0] = err;
            return null;
        }
        errorCode[0] = err;
        
        /* end the text page if one was started */ 
        if (true == decodeCtx.state.pageStarted)
        docext.snbd_end_page(decodeCtx.state.textExtract.stream); /* ends page */
        // The pointer is read back after parsing because the stream may hold a different array
        // than the one set above.
        ascii_result = decodeCtx.state.textExtract.stream.getPtr();
        decodeCtx.state.extractMode = false; /* leave text extract mode */
        nbytes[0] = decodeCtx.state.textExtract.stream.getItpos();
        return ascii_result;
    }

	
}
