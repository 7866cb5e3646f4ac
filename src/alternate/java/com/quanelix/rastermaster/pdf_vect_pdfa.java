/*
 * Converts a text-coded page description, a %%SOF to %%EOF block of /Key value lines and drawing
 * keywords, into a deflated PDF content stream, and writes the matching font and image objects.
 * parseStream finds the block, then readPageSize, parseFonts and parseImages load the page size, a
 * font chain and an image chain into the SNBD_PDFA_DOCSTREAM. writePageContent scans the same
 * bytes again, appends PDF operators to a growable staging buffer (initDeflateBuffer, appendBytes)
 * and compresses that buffer into the output file. The object writers (writeType0Font,
 * writeImageObject and their helpers) write numbered objects straight to the file, storing each
 * object's file offset in the xref array at the number the caller passes, so each caller must
 * leave room for the consecutive numbers these methods take. Shared state lives on the docstream:
 * current and last point, colour, selected font, whether a BT text object is open, and the staging
 * buffer, which the font stream writers also reset and reuse.
 */
package com.quanelix.rastermaster;

import Snow.FONT_REMAP_ENTRY;
import Snow.SNBD_PDFA_BITMAP_CHAIN;
import Snow.SNBD_PDFA_FONT_CHAIN;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * The methods keep no state of their own; the docstream argument, plus the font path held by
 * pdf_save_pdfa, carries everything between calls.
 */
final class pdf_vect_pdfa {

	/**
	 * Starts a fresh staging buffer of SNBDDOC_EXTRACT_INIT bytes at position 0, dropping any
	 * earlier bytes, so each stream must be built and compressed before the next call to this
	 * method.
	 */
	static int initDeflateBuffer(SNBD_PDFA_DOCSTREAM docstream)
	{
		docstream.setDeflatePos(0);
	    docstream.setDeflatePtr(new byte[docext.SNBDDOC_EXTRACT_INIT]);
	    if (null==docstream.getDeflatePtr())
	    	return -1;
	    return 0;
	}
	/**
	 * Copies len bytes of s from offset onto the end of the staging buffer, growing it first when
	 * fewer than 128 spare bytes would remain or when len alone exceeds SNBDDOC_EXTRACT_INIT.
	 * Normal growth adds SNBDDOC_EXTRACT_EXTRA bytes; the large case grows by len minus the
	 * current capacity. Example: with a 1000-byte buffer at position 900, a 10-byte append grows
	 * it because 900 > 1000 - 10 - 128 = 862. Always returns 0.
	 */
	static int appendBytes(SNBD_PDFA_DOCSTREAM docstream,byte[] s, int offset, int len)
	{
		byte[] temp=null;
		int size; 

	    size=docext.SNBDDOC_EXTRACT_EXTRA;
	    if (len>docext.SNBDDOC_EXTRACT_INIT)
	    	size = len - docstream.getDeflatePtr().length;
	    if (docstream.getDeflatePos() >  (docstream.getDeflatePtr().length - len - 128) || len > docext.SNBDDOC_EXTRACT_INIT)
	    {
	         //need more memory
	    	temp = new byte[docstream.getDeflatePtr().length + size];
	    	System.arraycopy(docstream.getDeflatePtr(), 0, temp, 0, docstream.getDeflatePos()); //copy existing bytes
	    	docstream.setDeflatePtr(temp);
	      }
	    System.arraycopy(s, offset, docstream.getDeflatePtr(), docstream.getDeflatePos(), len); //append new bytes
	    docstream.setDeflatePos(docstream.getDeflatePos()+ len);
	    return 0;
	}

	/**
	 * Locates the page block and loads its metadata. Returns -3 when %%SOF isn't found within the
	 * first 500 bytes or no %%EOF follows before the array ends, otherwise the first negative code
	 * from readPageSize, parseFonts or parseImages, or 0.
	 */
	static int parseStream(SNBD_PDFA_DOCSTREAM docstream, BorderEdge[] edges)
	{
		int offset=0, i;
		
		// Here, as throughout this file, matchesAt returning false means the bytes match, so the
		// loop stops at the first %%SOF.
		while (offset < 500){

			if (docstream.content[offset] == '%')
				if (!pdf_vect.matchesAt("%%SOF", docstream.content, offset, 5)){
					break;
				}
			offset++;
		}
		if (offset == 500)
			return -3;
		// The %%EOF search has no bound of its own; running past the content array is caught and
		// reported as -3.
		try{
		for (;;)
		{
			if (docstream.content[offset] == '%')
				if (!pdf_vect.matchesAt("%%EOF", docstream.content, offset, 5))
					break;
			offset++;
		}
		}catch (ArrayIndexOutOfBoundsException e){
			return -3;
		}

		// eofPos is where %%EOF begins; every later scan (findKeyValue, writePageContent,
		// parseImages) treats it as the end of the data.
		i=offset;
		docstream.eofPos=i;
		docstream.rotation=0;
		// Page height must be known before any y coordinate is flipped, and fonts and images must
		// be chained before writePageContent refers to them by index.
		i = readPageSize( docstream);
		if (i<0) return i;
		i=parseFonts(docstream);
		if (i<0) return i;
		i=parseImages(docstream,docstream.pageIndex);
		if (i<0) return i;

		return 0;
	}
	/**
	 * Second pass over the page block: each keyword after a '/' or '%' becomes PDF operators in
	 * the staging buffer, and at the end the whole buffer is deflated and written to the file.
	 * Parameters are read by pdf_vect.readStreamData into v for numbers, or into paramString with
	 * its length in rc[0] for text. Returns the total number of compressed bytes written.
	 */
	static int writePageContent(SNBD_PDFA_DOCSTREAM docstream)
	{
		int i;
		double[] v=new double[8];
		byte[] paramString=new byte[5000];
		// Text state starts closed for each page, so the first text run opens a BT and the closing
		// ET below is written only if a run left it open.
		docstream.textOpen=0;
		byte[] buffer= docstream.content;
		int bufferposition=0;
		int imageIndex=0;
		int[] rc=new int[1];
		 // The page's operators start from an empty staging buffer; the font writers reset the
		 // same buffer for their own streams.
		 initDeflateBuffer(  docstream);
			Deflater compresser = new Deflater();
					compresser.reset();
		
		while (bufferposition<docstream.eofPos){
			// Advances to the next keyword marker; the run of '/' and '%' characters is then
			// passed over so the switch sees the keyword's first letter.
			while (buffer[bufferposition]!='/' && buffer[bufferposition]!='%' && bufferposition<docstream.eofPos){
				bufferposition++;
			}
			if (bufferposition>=docstream.eofPos)
				break;

			while ((buffer[bufferposition]=='/' || buffer[bufferposition]=='%') && bufferposition < docstream.eofPos)
				bufferposition++;
			if (bufferposition<docstream.eofPos){
				// Dispatch on the first letter. Where one keyword is a prefix of another
				// (LineColor and Line, SOTU and SOT), the longer one is tested first, otherwise
				// the shorter test would also catch it.
				switch (buffer[bufferposition]){
					case 'F':
						if (!pdf_vect.matchesAt("Font", buffer, bufferposition, 4)){
						    // a font selection has a number after "Font"; longer keywords are skipped
							if (buffer[bufferposition+4] > 'A'){ 
								bufferposition+=4;
								break;
							}
							// selectFont returns the position reached by readFontMetrics, so
							// scanning resumes after the font block's metric lines instead of
							// reinterpreting them.
							bufferposition=selectFont( docstream, bufferposition);
							break;
						}
						if (!pdf_vect.matchesAt("FilledRectangle", buffer, bufferposition, 15)){
							// v holds x, y, width and height with y measured down from the top of
							// the page; writeFilledRectangle does the flip.
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.curX=v[0];
							docstream.curY=v[1];
							docstream.rectWidth=v[2];
							docstream.rectHeight=v[3];
							writeFilledRectangle( docstream);
							break;
						}
						
						break;
					case 'R':
						if (!pdf_vect.matchesAt("Rotate", buffer, bufferposition, 6)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							// The value is only stored; writeTextRun sets rotation back to 0
							// before using it.
							docstream.rotation=(int)(v[0]);
							break;
						}
						if (!pdf_vect.matchesAt("Rectangle", buffer, bufferposition, 9)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.curX=v[0];
							docstream.curY=v[1];
							docstream.rectWidth=v[2];
							docstream.rectHeight=v[3];
							writeRectangle( docstream);
							break;
						}
						break;
					case 'M':
						if (!pdf_vect.matchesAt("Moveto", buffer, bufferposition, 6)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.curX=v[0];
							docstream.curY=v[1];
							writeMoveTo( docstream);
							break;
						}
						break;
					case 'X':
						// Xpos and Ypos write nothing; they set the anchor that the next SOT or
						// SOTU run copies into curX and curY.
						if (!pdf_vect.matchesAt("Xpos", buffer, bufferposition, 4)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.lastX=v[0];
							break;
						}
						break;
					case 'Y':
						if (!pdf_vect.matchesAt("Ypos", buffer, bufferposition, 4)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.lastY=v[0];
							break;
						}
						break;
					case 'L':
						if (!pdf_vect.matchesAt("LineColor", buffer, bufferposition, 9)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							// An unchanged colour is skipped, so repeated colour keys add no
							// duplicate rg/RG operators.
							if (docstream.colorR == (int)v[0] &&
								docstream.colorG == (int)v[1] &&
								docstream.colorB == (int)v[2])
								break;
							docstream.colorR= (int)v[0];
							docstream.colorG= (int)v[1];
							docstream.colorB= (int)v[2];
							writeColor(docstream);
							break;
						}
						if (!pdf_vect.matchesAt("Line", buffer, bufferposition, 4)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.curX=v[0];
							docstream.curY=v[1];
							writeLine(docstream);
							break;
						}
						
						break;
					case 'C':
						// Color is handled exactly like LineColor: both set the fill and the
						// stroke colour.
						if (!pdf_vect.matchesAt("Color", buffer, bufferposition, 5)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							if (docstream.colorR == (int)v[0] &&
								docstream.colorG == (int)v[1] &&
								docstream.colorB == (int)v[2])
								break;
							docstream.colorR= (int)v[0];
							docstream.colorG= (int)v[1];
							docstream.colorB= (int)v[2];
							writeColor(docstream);
							break;
						}
						if (!pdf_vect.matchesAt("Curve", buffer, bufferposition, 5)){
							// Six numbers: start point, one control point and end point; v[2] and
							// v[3] are also stored as rectWidth and rectHeight.
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.curX=v[0];
							docstream.curY=v[1];
							docstream.rectWidth=v[2];
							docstream.rectHeight=v[3];
							docstream.ctrl1X=v[2];
							docstream.ctrl1Y=v[3];
							docstream.curveEndX=v[4];
							docstream.curveEndY=v[5];
							writeCurve( docstream);
							break;
						}
						break;
					case 'S':
						// SOTU passes true so a two-byte run is read as one character code, while
						// SOT treats each byte as its own code. The run is placed at the last
						// Xpos/Ypos anchor, and an empty string writes nothing.
						if (!pdf_vect.matchesAt("SOTU", buffer, bufferposition, 4)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,paramString,rc,1);
							docstream.curX=docstream.lastX;
							docstream.curY=docstream.lastY;
							docstream.textData=paramString;
							i=rc[0];
							if (i>0){
								docstream.textLength=i;
								writeTextRun( docstream,true );
							}
							break;
						}
						if (!pdf_vect.matchesAt("SOT", buffer, bufferposition, 3)){
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,paramString,rc,1);
							docstream.curX=docstream.lastX;
							docstream.curY=docstream.lastY;
							docstream.textData=paramString;
							i=rc[0];
							if (i>0){
								docstream.textLength=i;
								writeTextRun( docstream,false );
							}
							break;
						}
						break;
					case 'E':
						if (!pdf_vect.matchesAt("EOF", buffer, bufferposition, 3)){
							// Jumping to eofPos ends the outer loop at once.
							bufferposition=docstream.eofPos;
							break;
						}
						break;
					case 'D':
						if (!pdf_vect.matchesAt("DrawImage", buffer, bufferposition, 9)){
							// Images are drawn in the order their DrawImage keys appear: the nth
							// key uses the nth entry of the chain built by parseImages.
							bufferposition=pdf_vect.readStreamData( buffer, bufferposition, v,null,rc,1);
							docstream.curX=v[0];
							docstream.curY=v[1];
							docstream.rectWidth=v[2];
							docstream.rectHeight=v[3];
							drawImage( docstream,imageIndex);
							imageIndex++;
							break;
						}
						break;
			}
				
			}
		}
		// Close text tag, if still open, at end of page
		if ( docstream.textOpen == 1 )
		{
		        String new_line = "ET\n";
		        byte[] s = new String(new_line).getBytes();
				appendBytes( docstream, s, 0, s.length );
				docstream.textOpen = 0;
		}

		// The staging buffer is compressed in one go into outbuffer, sized to the input plus 128
		// bytes; deflate is called until it returns 0 and each chunk goes straight to the file.
		compresser.setInput(docstream.getDeflatePtr(),0,docstream.getDeflatePos());
		compresser.finish(); 	
		byte[] outbuffer=new byte[docstream.getDeflatePos()+128];
		int widthBytes=0;
		do{
			int count=compresser.deflate(outbuffer);
			widthBytes=widthBytes+count;
			docstream.getFh().writeFully(outbuffer,0,count);
			if (0<count)
				continue;
			else
				break;
		}while (true); 

		// widthBytes is the compressed size, not the size of the staged operators.
		return widthBytes;
	}
	/**
	 * Draws a segment from the current point, set by a preceding Moveto, Line or Curve, to
	 * curX,curY and strokes it at once. y is flipped from a top-down origin: with pageHeight 792
	 * and curY 10 the PDF y is 792 - 10 - 1 = 781.
	 */
	static int writeLine(SNBD_PDFA_DOCSTREAM docstream)
	{
		String new_line,s;
		
		double x1 = docstream.curX;
		double y1 = (docstream.pageHeight - docstream.curY) - 1;
		// Path operators may not appear inside a BT/ET text object, so an open one is closed
		// first; the other path and image writers in this file do the same.
		if (docstream.textOpen == 1){
			docstream.textOpen = 0;
	        new_line = "ET\n";
	        byte[] t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}

		s="" + x1 + ' ' + y1 + " l\n";
        byte[] t = new String(s).getBytes();
		appendBytes( docstream, t, 0, t.length );
        new_line = "S\n";
        t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		// The end point becomes the last point, which writeCurve compares against to decide
		// whether a moveto is needed.
		docstream.lastX = docstream.curX;
		docstream.lastY = docstream.curY;
		return 0;
	}
	/**
	 * Outlines a rectangle with re and S. re takes the lower-left corner, so y becomes the
	 * rectangle's bottom edge: pageHeight 792, y 100 and height 50 give 792 - 50 - 100 - 1 = 641.
	 */
	static int writeRectangle(SNBD_PDFA_DOCSTREAM docstream)
	{
		String new_line;

		if (docstream.textOpen == 1)
		{
			docstream.textOpen = 0;
			new_line = "ET\n";
			byte[]  t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}
		
		new_line = "" + docstream.curX + " " + (docstream.pageHeight - docstream.rectHeight - docstream.curY - 1) + ' ' + 
					docstream.rectWidth + ' ' + docstream.rectHeight + " re\n";
		byte[]  t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
        new_line = "S\n";
        t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		
		docstream.lastX = docstream.curX;
		docstream.lastY = docstream.curY;
		return 0;
	}
	/**
	 * Same corner flip as writeRectangle, but the path is filled with F instead of stroked, and
	 * both operators go in one append.
	 */
	static int writeFilledRectangle(SNBD_PDFA_DOCSTREAM docstream)
	{
	
		String new_line;
		
		if (docstream.textOpen == 1)
		{
			docstream.textOpen = 0;
			new_line = "ET\n";
			byte[]  t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}
		
		new_line = "" + docstream.curX + " " +(docstream.pageHeight - docstream.rectHeight - docstream.curY -1) + ' ' + 
					docstream.rectWidth + ' ' + docstream.rectHeight + " re\nF\n";
		byte[]  t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		
		docstream.lastX = docstream.curX;
		docstream.lastY = docstream.curY;
		return 0;
	}
	/**
	 * Draws entry bitmap_num of the image chain inside a q/Q pair so its matrix and opacity don't
	 * carry over to later content. Returns -1 when the chain has fewer than bitmap_num + 1
	 * entries, else 0.
	 */
	static int drawImage(SNBD_PDFA_DOCSTREAM docstream,int bitmap_num)
	{
		SNBD_PDFA_BITMAP_CHAIN bchain;
		String new_line,s=null,bitmap_id;
		int	picNum,picIndex;
		double x1,y1;
		double r;

		x1 = docstream.curX;
		// y1 is the image's bottom edge after the top-down flip, computed as for rectangles.
		y1 = (docstream.pageHeight - docstream.curY - 1) - docstream.rectHeight;
		
		bchain=docstream.imageHead;
		picNum = 0;
		while (picNum < bitmap_num)
		{
			if (bchain.getNext()==null)
				break;
			bchain=bchain.getNext();
			picNum++;
		}
		if (picNum != bitmap_num)
			return -1;
		if (bchain == null)
			return -1;

		if (docstream.textOpen == 1)
		{
			docstream.textOpen = 0;
			new_line = "ET\n";
			byte[] t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}
		
		new_line = "q\n";
		byte[] t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		
		// Opacity below 1 is taken as a fraction and rewritten on the entry as a percentage, so
		// 0.5 becomes 50 and names the graphics state /XPgs50, which the page resources have to
		// define; an opacity of 0 writes no gs.
		if (bchain.getOpacity() < 1) bchain.setOpacity((int)((double)100 * (double)bchain.getOpacity()));
		if (bchain.getOpacity() > 0)
		{
			new_line = "/XPgs" + (int)bchain.getOpacity() + " gs\n";
			t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}
		
		// Negative angles are made positive on the entry, so -90 is drawn like 90.
		if (bchain.getAngle() < 0)
		{
			bchain.setAngle(bchain.getAngle() * (-1));
		}
		
		// The cm matrix maps the unit square, where Do paints an image, onto the target rectangle:
		// at 0 degrees with width 200, height 100 and corner (50, 600) it is 200 0 0 100 50 600.
		// The three right angles use fixed matrices; any other angle uses a general rotation by
		// the angle, translated by width times cos and minus height times sin.
		switch (bchain.getAngle())
		{
		case 0:
			s = new String("" + docstream.rectWidth + " 0 0 " + docstream.rectHeight + ' ' + x1 + ' ' + y1 + " cm\n");
			break;
		case 90:
			s = new String("0 " + docstream.rectWidth + ' ' + (-docstream.rectHeight) + " 0 " + (docstream.rectWidth - docstream.curX) + ' ' + y1 + " cm\n");
			break;
		case 180:
			s = new String("" + docstream.rectWidth + ' ' + (0) + ' ' + (0) + ' ' + (-docstream.rectHeight) + ' ' + x1 + ' ' + y1 + " cm\n");
			break;
		case 270:
			s = new String("0" + ' ' + (-docstream.rectWidth)+ ' ' + docstream.rectHeight + " 0 " + x1 + ' ' + (y1 + docstream.curY) + " cm\n");
			break;
		default:
			r = Math.toRadians(bchain.getAngle());
			double cosRadians = Math.cos(r);
			double sinRadians = Math.sin(r);
		
			s = new String("" + (docstream.rectWidth * cosRadians) + ' ' + 
							(docstream.rectWidth * sinRadians) + ' ' +
							(-docstream.rectHeight * sinRadians) + ' ' + 
							(docstream.rectHeight * cosRadians) + ' ' + 
							(x1 + docstream.rectWidth * cosRadians) + ' ' + 
							(y1 - docstream.rectHeight * sinRadians) + " cm\n");
			break;
		}
		t = new String(s).getBytes();
		appendBytes( docstream, t, 0, t.length );
		
		// The id bytes may be padded with zeros; only those before the first zero form the
		// resource name, such as /IM10003.
		for (picIndex=0;picIndex<bchain.getBitmap_id().length;picIndex++){
			if (bchain.getBitmap_id()[picIndex]==0)
				break;
		}
		bitmap_id = new String(bchain.getBitmap_id(),0,picIndex);
		new_line = bitmap_id + " Do\n";
		t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		
		new_line = "Q\n";
		t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		
		return 0;
	}
	/**
	 * Starts a new subpath at the flipped point and records it as the last point for writeCurve.
	 */
	static int writeMoveTo(SNBD_PDFA_DOCSTREAM docstream)
	{
		String new_line;

		double x1 = docstream.curX;
		double y1 = (docstream.pageHeight - docstream.curY) - 1;
		if (docstream.textOpen == 1){
			docstream.textOpen = 0;
			new_line = "ET\n";
			byte[] t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}

		new_line="" + x1 + ' ' + y1 + " m\n";
		byte[] t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		docstream.lastX = docstream.curX;
		docstream.lastY = docstream.curY;
		return 0;
	}
	/**
	 * Emits a cubic Bezier with c: the start point doubles as the first control point, ctrl1 is
	 * the second and curveEnd the end point. A moveto to the start is added only when it differs
	 * from the last point drawn, so a curve that continues a path stays connected to it.
	 */
	static int writeCurve(SNBD_PDFA_DOCSTREAM docstream)
	{
		String new_line=null;

		if (docstream.curX != docstream.lastX || docstream.curY != docstream.lastY)
		{
			new_line="" + docstream.curX + ' ' +((docstream.pageHeight - docstream.curY) - 1) + " m\n";
			byte[] t = new String(new_line).getBytes();
			appendBytes( docstream, t, 0, t.length );
		}
		new_line = "" + docstream.curX + ' ' + ((docstream.pageHeight - docstream.curY) - 1) + ' ' +
						docstream.ctrl1X + ' ' +((docstream.pageHeight - docstream.ctrl1Y) - 1) + ' ' +
						docstream.curveEndX + ' ' +((docstream.pageHeight - docstream.curveEndY) - 1) + " c\n";
		byte[] t = new String(new_line).getBytes();
		appendBytes( docstream, t, 0, t.length );
		docstream.lastX = docstream.curveEndX;
		docstream.lastY = docstream.curveEndY;

		return 0;
	}
	/**
	 * Sets both fill (rg) and stroke (RG) colour from the 0 to 255 components, each scaled to 0..1
	 * with three decimals: 255, 128, 0 gives 1.000 0.502 0.000.
	 */
	static int writeColor(SNBD_PDFA_DOCSTREAM docstream)
	{
		double r1,g1,b1;

        r1 = (double) docstream.colorR / (double)255;
        g1 = (double) docstream.colorG / (double)255;
        b1 = (double) docstream.colorB / (double)255;

        String buf = String.format("%1.3f %1.3f %1.3f rg\n", r1,g1,b1);
        byte[] t=buf.getBytes();
		appendBytes( docstream, t, 0, t.length );
		buf = String.format("%1.3f %1.3f %1.3f RG\n", r1,g1,b1);
        t=buf.getBytes();
		appendBytes( docstream, t, 0, t.length );

		return 0;
	}
	/**
	 * Fills subsetName with six capital letters derived from the clock, then '+' and a 0 byte, the
	 * prefix form PDF uses for subset fonts; the array needs at least 8 bytes. Each letter is 'Z'
	 * minus now % 26, after which the low five bits of now are moved up to bit 27 and the rest
	 * shifted right, so calls in the same millisecond produce the same tag.
	 */
	static void generateSubsetTag(byte[] subsetName){
		long now=System.currentTimeMillis();
		int i=0;
	    for (i=0;i<6;i++)
	    {
	        long highbits = now & 0x1f;
	        subsetName[i] = (byte)(0x5a- (byte)(int)(now % 26));
	        now = (now>>5) | (highbits<<27);
	    }
	    subsetName[i++] = '+';
	    subsetName[i] = 0;
	}
	/**
	 * Loads the TrueType file for a chain entry by matching its face name and bold/italic style
	 * against the remap table. If no font directory is set yet, c:\Fonts is registered, and codes
	 * 1 to 4 from set_font_path each become an IOException with its own message. When no remap
	 * entry matches, ttfont stays null and the writers that need it return early later.
	 */
	static void loadTrueTypeFont(SNBD_PDFA_FONT_CHAIN fontinfo,SNBD_PDFA_DOCSTREAM docstream) throws IOException{
		byte[]filename=new byte[128];
		TrueTypeFont ttfont=null;
		int j,style=1;
		TTFParser parser = new TTFParser();
		fontinfo.setTtfont(null);
		if (pdf_save_pdfa.fontPath==null){
			int err;
		    err = pdf_save_pdfa.set_font_path("c:\\Fonts",true);
		    if (err > 0){
		    	switch (err){
		    	case 1:
		            throw new IOException("Default font path: c:\\Fonts does not exist.");
		    		
		    	case 2:
		            throw new IOException("Default font path is empty. Add fonts to c:\\Fonts");
		    		
		    	case 3:
		            throw new IOException("Default font path: c:\\Fonts has no truetype fonts (*.ttf)");
		    		
		    	case 4:
		            throw new IOException("Default font path: c:\\Fonts has fewer than 10 Truetype fonts, check installation.");
		    	}
		    }
		}
		String faceName=new String(fontinfo.getFace_name()).trim();
		int facelen = faceName.length();
		// Style codes shared with mapStandardFont and the remap table: 1 regular, 2 bold, 4
		// italic, 8 bold italic.
		if (fontinfo.isFont_bold() && fontinfo.isFont_italic())
		    style = 8;
		else if (fontinfo.isFont_bold())
		    style = 2;
		else if (fontinfo.isFont_italic())
		    style = 4;
		for (j = 0; j < docstream.fontRemapCount; j++){
			// Only the first facelen bytes of the remap font name are compared, so a remap name
			// that merely begins with the face name matches too; the first entry with the same
			// style wins.
			if ( !pdf_vect.matchesAt( faceName,docstream.fontRemap[j].getFontName(),0,facelen) )
		    	if (style==docstream.fontRemap[j].getStyle())
		    		break;
		}
		if (j < docstream.fontRemapCount){
			int drive_length = pdf_save_pdfa.fontPath.length();
			String fileName = new String(docstream.fontRemap[j].getFontFileName()).trim();
			// The path is fontPath followed directly by the file name in a 128-byte buffer, with
			// .ttf appended when the fourth byte from the end of the name isn't a dot, so n021003i
			// becomes fontPath plus n021003i.ttf.
			System.arraycopy(pdf_save_pdfa.fontPath.getBytes(),0, filename, 0, drive_length); //copy font path
			int filename_length = fileName.length();
			System.arraycopy(docstream.fontRemap[j].getFontFileName(),0,filename,drive_length,filename_length);
			if ((docstream.fontRemap[j].getFontFileName()[filename_length-4] != '.'))
				System.arraycopy(".ttf".getBytes(),0,filename,filename_length+drive_length,4);
			 // Only a non-null result from the parser replaces the null set at the start.
			 ttfont = parser.a(new String(filename).trim());
			if (ttfont!=null)
				fontinfo.setTtfont(ttfont);
		}
	}
	/**
	 * Writes the font's CIDSet as object font_root_index: a deflated bitmap with one bit per code
	 * in the font's char list. Returns 3 on success; without a TrueType font it returns -1 after
	 * writing only the object header.
	 */
	static int writeCharSetObject(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fontinfo, BorderEdge[] xref,int font_root_index){
	    int bit,xx=0;
	    int i,byteoffset=0;
	    SnbdFileio fh=docstream.getFh();
	    // (256 + 3) / 8 / 2 * 2 = 32 bytes, room for 256 bits.
	    byte[] bytemap=new byte[(256+3)/8/2*2];
	    for (int g = 0;g< bytemap.length;g++) {  bytemap[g] = 0;  }
	    // The object's file offset is recorded before its header is written, which is the position
	    // the xref entry must hold.
	    xref[font_root_index].position = fh.seek(0,1);
	    docstream.setDeflatePos(0);
	    writeString(font_root_index + " 0 obj",docstream);
	    if (fontinfo.getTtfont()!=null){
	        for (i = 0; i < fontinfo.getNumChars();i++){
	            // Code c sets overall bit c - 1, counting from the low bit of byte 0: 65 sets
	            // value 1 in byte 8, while 64, whose remainder is 0, steps back to byte 7 and sets
	            // 128. When the division gives a negative offset, the code is shifted up by 0xFF
	            // first.
	            bit = fontinfo.getCharList()[i] % 8;
	            byteoffset = fontinfo.getCharList()[i] / 8;
	            if (byteoffset<0){
	            	byteoffset=0X00FF + byteoffset;
	            	byteoffset=byteoffset/8;
	            	bit=(fontinfo.getCharList()[i]+ 0X00FF) % 8;
	            }
	            if (bit == 0){
	            	byteoffset--;
	            	bit=8;
	            }
	            switch (bit - 1){
	            case 0: bytemap[byteoffset] |= 1; break;
	            case 1: bytemap[byteoffset] |= 2; break;
	            case 2: bytemap[byteoffset] |= 4; break;
	            case 3: bytemap[byteoffset] |= 8; break;
	            case 4: bytemap[byteoffset] |= 16; break;
	            case 5: bytemap[byteoffset] |= 32; break;
	            case 6: bytemap[byteoffset] |= 64; break;
	            case 7: bytemap[byteoffset] |= 128; break;
	            default: break;
	            }
	        }
	        // The stream length comes from the byte offset left by the last code in the list,
	        // rounded up to an even byte count.
	        xx = byteoffset+1; 
	        if (xx % 2 == 1)
	            xx++;
	        writeString("<< /Filter /FlateDecode ",docstream);

	        // The bitmap is compressed with a single deflate call; /Length is written only if that
	        // call produced bytes, and those bytes follow the stream keyword directly.
	        if (xx>0){
	        	initDeflateBuffer(docstream);
				appendBytes( docstream, bytemap, 0, xx );
		
			Deflater compresser = new Deflater();
				compresser.reset();
				compresser.setInput(docstream.getDeflatePtr(),0,docstream.getDeflatePos());
				compresser.finish(); 	
				byte[] outbuffer=new byte[docstream.getDeflatePos()+128];

				int doneBytes = compresser.deflate(outbuffer);
				if (doneBytes>0){
					String buf= "/Length " + doneBytes + " >>";
					writeString(buf,docstream);
				}
				writeString("stream",docstream);
				docstream.getFh().writeFully(outbuffer,0,doneBytes);
	        }
	        pdf_save_pdfa.writeEndStream(docstream);
	        pdf_save_pdfa.writeEndObj(docstream);
	        return 3;
	    }
	    return -1;
	}

	/**
	 * Writes the embedded font program as object font_root_index and its compressed length as
	 * object font_root_index + 1. In the subset branch buf is sized by ttf.i() and filled by
	 * ttf.a(buf), whose return value becomes the length. A length of 0, from either branch or an
	 * IOException, returns -1 before anything is written; otherwise the uncompressed length is
	 * returned.
	 */
	static int writeFontFile(SNBD_PDFA_DOCSTREAM docstream,SNBD_PDFA_FONT_CHAIN fnt, byte[] newfontname,BorderEdge[] xref,int font_root_index, boolean is_complete_font)
	{
	    int length=0;
	    long start,endofObject;
	    SnbdFileio fh=docstream.getFh();
	    byte[]buf=null;
	    TrueTypeFont ttf;
	    int retFileLen = 0;
	    if (fnt.getTtfont()==null)	
	    	return -1;
	    ttf=fnt.getTtfont();
	    int[] len=new int[1];
	    

	    try
	    {
	    	if (is_complete_font)
	    	{
					retFileLen = len[0];
	    	}else 
			{
					buf = new byte[ttf.i()];
					retFileLen = ttf.a(buf);
	    	}
	      }
	    catch (IOException e)
	    {
	    	retFileLen = 0;
	     }
	    if (retFileLen != 0) //must write file
	                length=retFileLen;
	    else
	    	return -1;
	    // The font file's object number is kept on the chain entry so writeFontDescriptor can
	    // point /FontFile2 at it.
	    xref[font_root_index].position = fh.seek(0,1);
	    fnt.setFontFileObject(font_root_index);
	    String str = font_root_index + " 0 obj";
	    writeString(str,docstream);
	    str = "<<";
	    writeString(str,docstream);
	    str = "/Filter /FlateDecode ";
	    writeString(str,docstream);
	    if (length>0){
	    	// /Length1 is the uncompressed size; /Length is an indirect reference because the
	    	// compressed size is only known after the stream has been written.
	    	str = "/Length1 "+length+" /Length "+(font_root_index+1)+" 0 R ";
	    	writeString(str,docstream);
	    }
	    str=">>";
	    writeString(str,docstream);
	    
	    str="stream";
	    writeString(str,docstream);
		// start is taken after the stream keyword and what writeString writes after it, so
		// endofObject - start counts only compressed data.
		start= fh.seek(0,1);
	    initDeflateBuffer(docstream);
	        if (length>0) 
	        	if (buf!=null)
	        		appendBytes( docstream,buf, 0, length );

			Deflater compresser = new Deflater();
				compresser.reset();
	
				int count=0,doneBytes;
				byte[] outbuffer=new byte[docstream.getDeflatePos()+128];
			
				compresser.setInput(docstream.getDeflatePtr(),0,docstream.getDeflatePos());
				compresser.finish(); 
		// Same loop as for page content: deflate until it returns 0, writing each chunk as it
		// comes.
		do{
			doneBytes = compresser.deflate(outbuffer);
			count=count+doneBytes;
			docstream.getFh().writeFully(outbuffer,0,doneBytes);
			if (0<doneBytes)
				continue;
			else
				break;
		}while (true); 

			endofObject = fh.seek(0,1);
				
			pdf_save_pdfa.writeEndStream(docstream);
		    pdf_save_pdfa.writeEndObj(docstream);
		    
	        // The length object follows right after endobj, numbered font_root_index + 1, holding
	        // the byte count between start and endofObject.
	        xref[font_root_index + 1].position = fh.seek(0,1);
	        writeLengthObject( docstream, (font_root_index + 1), (int)(endofObject - start));	     
	    return length;
	}
	/**
	 * Writes the font file (two objects), an optional CIDSet and then the FontDescriptor, numbered
	 * upwards from font_root_index, and returns the descriptor's offset from that index. Example:
	 * from 20 with characters listed, the file is 20, its length 21, the CIDSet 22 and the
	 * descriptor 23, returning 3; with no characters the descriptor is 22 and the return 2. -1
	 * means the font file wasn't written.
	 */
	static int writeFontDescriptor(SNBD_PDFA_DOCSTREAM docstream,SNBD_PDFA_FONT_CHAIN fnt,BorderEdge[] xref,byte[] fontname,int font_root_index, boolean is_resident_font)
	{
	    SnbdFileio fh=docstream.getFh();
	    int old_font_root_idx = font_root_index;
	    String str;
	    int[] capheight=new int[1],xheight=new int[1],desc=new int[1],asc=new int[1],italangle=new int[1];
	    int cid=-1;

	    
	    if (writeFontFile(docstream, fnt, fontname, xref,font_root_index, is_resident_font) <= 0)
	        return -1;
	    font_root_index += 2; //skip font file and length objects
	    
	    if (fnt.getNumChars()>0){
	        cid = font_root_index;
	        writeCharSetObject( docstream,fnt,xref,font_root_index);
	        font_root_index++;
	    }
	    
	    xref[font_root_index].position = fh.seek(0,1);
	    fnt.setFontDescriptorObject(font_root_index);
	    // After the TrueType object's a call, element 0 of each one-element array is written below
	    // as XHeight, CapHeight, Descent, Ascent and ItalicAngle, and the array from l() supplies
	    // the four FontBBox values.
	    fnt.getTtfont().a(xheight,capheight,desc,asc,italangle);
	    short[]fontbbox=fnt.getTtfont().l();
	    str = font_root_index + " 0 obj";
	    writeString(str,docstream);
	    str="<< /Type /FontDescriptor";
	    writeString(str,docstream);
	    if (cid>0) writeReference( docstream, "/CIDSet ", cid);
	    writeReference( docstream, "/FontFile2 ",fnt.getFontFileObject());
	    str = "/FontName /" + new String(fontname).trim();
	    writeString(str,docstream);
	    str = "/Ascent " + asc[0];
	    writeString(str,docstream);
	    str = "/CapHeight " + capheight[0];
	    writeString(str,docstream);
	    str = "/Descent " + desc[0];
	    writeString(str,docstream);
	    // Flags 32 sets the Nonsymbolic bit of the PDF font flags; StemV is a fixed 88 rather than
	    // a measured value.
	    str = "/Flags 32";
	    writeString(str,docstream);
	    str = "/FontBBox ["+fontbbox[0]+ " "+fontbbox[1]+" "+fontbbox[2]+" "+fontbbox[3]+"]";
	    writeString(str,docstream);
	    str = "/ItalicAngle " + italangle[0];
	    writeString(str,docstream);
	    str = "/StemV 88";
	    writeString(str,docstream);
	    str = "/XHeight "+xheight[0];
	    writeString(str,docstream);
	    str=">>";
	    writeString(str,docstream);
	    str="endobj";
	    writeString(str,docstream);
	    
	    return (font_root_index - old_font_root_idx);
	}
	
	// Create a ToUnicode CMap
	private static int writeToUnicodeCMap(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fontinfo, BorderEdge[] xref, int rootObject)
	{
		String str;
		int ii = 0;
		SnbdFileio fh = docstream.getFh();
		h[] cmapSubtable = fontinfo.getTtfont().h().a();
		int val, valIdx = 0, loIdx = 0;
		
		// Find the platform 3 subtable
		for (loIdx = 0; loIdx < cmapSubtable.length; loIdx++)
			if (cmapSubtable[loIdx].a() == 3)
				break;
		
		if (rootObject < 0)
			return -1;
		xref[rootObject].position = fh.seek(0,1);
		// Recording the number here is what makes writeType0Font add a /ToUnicode entry.
		fontinfo.setToUnicodeObject( rootObject );
		str = new String(rootObject + " 0 obj");
		writeString(str,docstream);
		str="<<";
		writeString(str,docstream);
		str = "/Filter /FlateDecode ";
		writeString(str,docstream);
		// As with the font file, the length is an indirect reference to the next object number,
		// filled in after compression.
		str = "/Length " + (rootObject + 1) + " 0 R";
		writeString(str,docstream);
		str = ">>";
		writeString(str,docstream);

		int count=0;
		initDeflateBuffer(docstream);
				
		Deflater compresser = new Deflater();
			compresser.reset();

		str = "stream";
		writeString(str,docstream);
		long start = fh.seek(0,1);
		str= "/CIDInit /ProcSet findresource begin\r\n12 dict begin\r\n" +
				"begincmap\r\n";
		byte[] buffer = str.getBytes();
			appendBytes(docstream, buffer, 0, buffer.length);
		ii += buffer.length;

		str = "/CIDSystemInfo\r\n<< /Registry (Adobe)\r\n" +
				"/Ordering (UCS) ";
		buffer = str.getBytes();
		appendBytes(docstream, buffer, 0, buffer.length);
		ii += buffer.length;

		str = "/Supplement 0 >> def\r\n/CMapName /Adobe-Identity-UCS def\r\n" +
				"/CMapType 2 def\r\n";
				buffer = str.getBytes();
		appendBytes(docstream, buffer, 0, buffer.length);
		ii += buffer.length;

		str = "1 begincodespacerange\r\n<0000> <FFFF>\r\nendcodespacerange\r\n";
		buffer = str.getBytes();
		appendBytes(docstream, buffer, 0, buffer.length);
		ii += buffer.length;

		// The entry count is the number of chars in the font's list, one bfchar line each.
		str = fontinfo.getNumChars() + " beginbfchar";
		buffer = str.getBytes();
		appendBytes(docstream, buffer, 0, buffer.length);
		ii += buffer.length;

		
		for ( val = 0; val < fontinfo.getNumChars(); val++ )
		{
			// The glyph is looked up from the code's low byte; the Unicode side is the code
			// itself, or 0 for codes of 31 or less, including negative ones. Example: 'A' (65), if
			// its glyph were 36, gives <0024> <0041>.
			int unicode = (fontinfo.getCharList()[val] & 0xFF);
			valIdx = cmapSubtable[loIdx].a( unicode );

			unicode = (fontinfo.getCharList()[val] > 31 ? fontinfo.getCharList()[val] : 0);
			str = String.format("<%04X> <%04X>\n", valIdx , unicode);
			
			buffer = str.getBytes();
			
			appendBytes(docstream, buffer, 0, buffer.length);
			ii += buffer.length;
		}
		
		str = "endbfchar\nendcmap CMapName currentdict /CMap defineresource pop end end\n";
		buffer = str.getBytes();
		appendBytes(docstream, buffer, 0, buffer.length);
		ii += buffer.length;

		// The whole CMap is compressed once, after every line has been staged.
		compresser.setInput(docstream.getDeflatePtr(),0,docstream.getDeflatePos());
		compresser.finish(); 
		
		byte[] outbuffer=new byte[docstream.getDeflatePos()+128];
		do{
			int doneBytes2 = compresser.deflate(outbuffer);
			count=count+doneBytes2;
			docstream.getFh().writeFully(outbuffer,0,doneBytes2);
			if (0<doneBytes2)
				continue;
			else
				break;
		}while (true); 
		
	long endofObject = fh.seek(0,1);
	pdf_save_pdfa.writeEndStream(docstream);
    pdf_save_pdfa.writeEndObj(docstream);
    xref[rootObject + 1].position = fh.seek(0,1);
    writeLengthObject( docstream, (rootObject + 1), (int)(endofObject - start));

		return rootObject;
	}
		
	/**
	 * Writes the first array_count values as [w1 w2 ... ] straight to the file, without the
	 * trailing value writeString adds after each string.
	 */
	private static void writeIntArray(SNBD_PDFA_DOCSTREAM docstream,int[] widths,int array_count){
		byte[] buf="[".getBytes();
		docstream.getFh().writeFully(buf,0,buf.length);
		for (int j=0; j<array_count;j++){
			String s = new String(widths[j]+" ");
			buf=s.getBytes();
			docstream.getFh().writeFully(buf,0,buf.length);
		}
		buf="]".getBytes();
		docstream.getFh().writeFully(buf,0,buf.length);
	}
	/**
	 * Writes c1 c2 c3 and a space, the first, last, width form of a /W range entry.
	 */
	static void writeTriple(SNBD_PDFA_DOCSTREAM docstream,int c1,int c2,int c3){
		String s = new String(c1+" "+c2+" "+c3+" ");
		byte[] buf=s.getBytes();
		docstream.getFh().writeFully(buf,0,buf.length);
	}

	/**
	 * Writes the CIDFont /W array; numChars starts as k() and is clamped to the length of the
	 * array from j(). Glyphs of width 1000 are left out because /DW 1000 covers them; runs of
	 * equal width become first last width triples, runs of differing widths become start [w ...]
	 * lists. width holds the open run's width, firstchar its start when it is an equal run,
	 * widthdata its start when it is a list, and array_buffer the widths listed so far.
	 */
	private static void writeWidthsArray(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fnt){
		int i, array_count=0;
		int numChars=0,max_array_size=2000;
		int   firstchar=-1,widthdata=-1,width=-1;
		   
		 numChars=fnt.getTtfont().k();
		int[] widths_array=fnt.getTtfont().j();
		if (widths_array.length<numChars)
			numChars=widths_array.length;
		   
		writeString("/W [",docstream);
		width=widths_array[0];
		int[] array_buffer=new int[max_array_size];
		// Example: widths 500, 600, 600, 600, 1000 give 0 [500 ] then 1 3 600: glyph 1 starts a
		// list at 0 holding 500, glyph 2 repeats 600 so the list is flushed and an equal run
		// starts at 1, and the 1000 at glyph 4 flushes that run.
		for (i=1; i < numChars; i++){
		    // A width of 1000 flushes whatever run is open and resets all state.
		    if (1000 == widths_array[i]){
		       if (firstchar != -1) 
		    	   writeTriple( docstream, firstchar,i-1, width);
		       else if (widthdata != -1){
		          if (array_count > 0){
		        	  String s = new String(widthdata+" ");
		        		byte[] buf=s.getBytes();
		        		docstream.getFh().writeFully(buf,0,buf.length);
		              array_buffer[array_count++]=width;
		              writeIntArray( docstream,array_buffer,array_count);
		    	   }else writeString(widthdata+"["+width+"]",docstream);
		       }

		       array_count = 0;
		       firstchar = -1;
		       width = widthdata = -1;
		    }
		    else if (width != widths_array[i]){
		       if (firstchar != -1){
		    	   writeTriple( docstream,firstchar, i-1, width);
		          firstchar = -1;
		          array_count = 0;
		          widthdata = i;
		       }else if (widthdata != -1) array_buffer[array_count++]=width;
		       else  {
		    	   array_count = 0;
		    	   if (width != -1){
		    		   widthdata = i - 1;
		    		   array_buffer[array_count++]=width;
		               if (array_count > (max_array_size - 1)){
			                int new_array_Size=2 * max_array_size; 
							int []nptr2=new int[new_array_Size];
							if (nptr2!=null){
			                   for (;max_array_size>0;max_array_size--) 
			                	   nptr2[max_array_size-1]=array_buffer[max_array_size-1];
			                   max_array_size = new_array_Size;
			                   array_buffer=nptr2;
			                } 
			            }
		          }else widthdata=i;
		       }
		       width=widths_array[i];
		    }
		    else if (widthdata != -1){
		          if (array_count > 0){
		              writeString(widthdata + " ", docstream);
		              if (array_count > 0) writeIntArray( docstream,array_buffer,array_count);
		              array_count = 0;
		              firstchar = i - 1;
		              widthdata = -1;
		          }
		          else {
		       	   firstchar = widthdata;
		       	   widthdata = -1;
		          }
		    }
		}
	      // Flushes the run still open when the table ends; i equals numChars here.
	      if (firstchar != -1)
	           writeTriple(docstream,firstchar, i - 1, width);
	       else if (widthdata != -1 && array_count > 0){
	           writeString(widthdata + " ",docstream);
	           writeIntArray(docstream,array_buffer,array_count);
	       }

	       writeString(" ]\r\n",docstream);
	}
		
	/**
	 * Writes the descriptor chain through writeFontDescriptor, then the CIDFontType2 dictionary
	 * and a one-element array referring to it, and returns how many numbers past font_root_index
	 * the array object sits. Example: from 22 with a CIDSet, 22 to 25 are file, length, CIDSet and
	 * descriptor, 26 the CIDFont and 27 the array, returning 5.
	 */
	private static int writeDescendantFont(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fnt, byte[] newfontname,BorderEdge[] xref,int font_root_index, boolean is_resident_font){
	    int i=font_root_index, sign = font_root_index;
	    SnbdFileio fh=docstream.getFh();
	    String str;
	    int rc = writeFontDescriptor(docstream,fnt,xref, newfontname,i, is_resident_font);
	    if (rc < 0) return -1;
	    i += (rc + 1);
	    xref[i].position = fh.seek(0,1);
	    fnt.setDescendantFontObject(i);
	    str = i + " 0 obj";
	    writeString(str,docstream);
	    str = "<<";
	    writeString(str,docstream);
	    writeReference( docstream, "/FontDescriptor ",fnt.getFontDescriptorObject());
	    str = "/BaseFont/" + new String(newfontname).trim();
	    writeString(str,docstream);
	    str = "/Type /Font";
	    writeString(str,docstream);
	    str = "/Subtype /CIDFontType2 ";
	    writeString(str,docstream);
	    str = "/DW 1000 ";
	    writeString(str,docstream);
	    // Identity CIDToGIDMap makes each CID the glyph index itself, the same glyph numbers
	    // writeTextRun puts in its strings.
	    str = "/CIDToGIDMap /Identity ";
	    writeString(str,docstream);
	    writeWidthsArray( docstream,fnt);
	    // The first font's CIDSystemInfo number is kept on the docstream and every later font
	    // refers to that one object.
	    if (docstream.cidSystemObject==0)
	        docstream.cidSystemObject = fnt.getCidSystemObject();	    
	    writeReference( docstream,  "/CIDSystemInfo ",docstream.cidSystemObject);
	    str=">>";
	    writeString(str,docstream);
	    str="endobj";
	    writeString(str,docstream);	    
	    
	    i++;
	    xref[i].position = fh.seek(0,1);
	    fnt.setDescendantFontArrayObject(i);
	    str = i + " 0 obj";
	    writeString(str,docstream);
	    str = "[ ";
	    writeString(str,docstream);
	    str=fnt.getDescendantFontObject()+" 0 R";
	    writeString(str,docstream);
	    str="] ";
	    writeString(str,docstream);
	    str="endobj";
	    writeString(str,docstream);
	    
	    return (i - sign);
	}
	
	/**
	 * A space would end a PDF name, so spaces in the font name become dashes in place; the zero
	 * padding is left untouched.
	 */
	static void replaceSpacesWithDashes(byte[] sOrig){

		for (int i = 0;i<sOrig.length;i++)
        	if (sOrig[i]== ' ') 
        		sOrig[i] = '-';
		
	}
	/**
	 * Writes the full object set for one TrueType font, returning 0, 1 when no TrueType data is
	 * loaded, or -1 when the descriptor chain fails. Numbers are taken upwards from
	 * font_root_index: ToUnicode and its length (only with listed characters), CIDSystemInfo (only
	 * for the first font), the descendant chain, and last the Type0 font. Example from 20 for a
	 * first font with characters: 20 and 21 ToUnicode, 22 CIDSystemInfo, 23 to 28 the descendant
	 * chain, 29 the Type0 font.
	 */
	static int writeType0Font(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fnt,BorderEdge[] xref,int font_root_index, boolean is_resident_font)
	{
	    SnbdFileio fh=docstream.getFh();
	    String str;
	    byte[] subsetName=new byte[10];
	    byte[] newfontname=new byte[240];

	    if (fnt.getTtfont()==null)
	    	return 1;

	        // With is_resident_font the name gets the six-letter subset tag, such as ABCDEF+Arial,
	        // and the tag is kept in the font's prefix; otherwise the bare face name is used and
	        // the prefix is emptied.
	        if (is_resident_font)
	        {
	            generateSubsetTag(subsetName);
	            System.arraycopy(subsetName,0,newfontname,0,7);
	            String faceName=new String(fnt.getFace_name()).trim();
	            System.arraycopy(fnt.getFace_name(), 0, newfontname, 7, faceName.length());
	            System.arraycopy(subsetName, 0, fnt.getPrefix(),0,7);
	        }
	        else 
	        {
	           String faceName=new String(fnt.getFace_name()).trim();
	           fnt.getPrefix()[0] = 0;
		       System.arraycopy(faceName.getBytes(), 0, newfontname, 0, faceName.length());
	        }            
	    replaceSpacesWithDashes(newfontname);
	    int i=font_root_index;
	    if (fnt.getNumChars()>0){
	        writeToUnicodeCMap( docstream, fnt,xref,font_root_index);
	        i=font_root_index+2;
	    }
	    // Only the first font writes a CIDSystemInfo object; once writeDescendantFont stores its
	    // number on the docstream, later fonts skip this slot.
	    if (docstream.cidSystemObject==0){
	        writeCidSystemInfo( docstream,fnt,fh,xref,i);
	        i++;
	    }
	    int rc = writeDescendantFont( docstream, fnt, newfontname,  xref,i, is_resident_font);
	    if (rc < 0) return -1;
	    i+=rc;
	    i++;
	    xref[i].position = fh.seek(0,1);
	    fnt.setBaseFontObject(i);
	    str = i + " 0 obj";
	    writeString(str,docstream);
	    
	    str="<< /BaseFont/" + new String(newfontname).trim();
	    writeString(str,docstream);
	    str="/Type /Font";
	    writeString(str,docstream);
	    str="/Subtype /Type0";
	    writeString(str,docstream);
	    // Identity-H reads each two-byte string code as a CID, which matches the <%04x> glyph
	    // codes from writeTextRun.
	    str="/Encoding/Identity-H";
	    writeString(str,docstream);
	    writeReference( docstream,"/DescendantFonts ",fnt.getDescendantFontArrayObject());
	    // /ToUnicode is added only when a positive ToUnicode object number has been recorded on
	    // the font.
	    if (fnt.getToUnicodeObject() > 0)
	    	writeReference( docstream,"/ToUnicode ",fnt.getToUnicodeObject());
	    writeString(">>",docstream);
	    writeString("endobj", docstream);
	    return 0;
	}

	/**
	 * Writes chain entry picIndex as an image XObject numbered imageRootObject and records that
	 * number on the entry. The compression code from parseImages picks the filter: 1 JPEG
	 * (DCTDecode), 2 CCITT Group 4 (CCITTFaxDecode with K -1), 0 none, and -1 an embedded image
	 * file that is decoded and re-encoded first. Returns -1 for a missing entry, a failed decode
	 * or encode, or a short write, else 0.
	 */
	static int writeImageObject( SNBD_PDFA_DOCSTREAM docstream,
						int picIndex,BorderEdge[] xref,int imageRootObject )
	{
		SNBD_PDFA_BITMAP_CHAIN bchain;
		Snowbnd	snow=null;
		int	 i;

		bchain=docstream.imageHead;
		int pic=0;
		while (pic<picIndex){
			 if (bchain.getNext()==null)
				 break;
			 bchain=bchain.getNext();
			 pic++;
		}
		if (pic!=picIndex)
			return -1;
		xref[imageRootObject].position = docstream.getFh().seek(0,1);
		bchain.setObjNum( imageRootObject);
		String s=imageRootObject+" 0 obj";
		writeString(s,docstream);
		s="<<";
		writeString(s,docstream);

		// A 1-bit image is re-saved through tif_save with arguments 0 and 4 and marked as code 2;
		// anything else is saved as JPEG and marked as code 1. The encoded bytes then replace the
		// entry's data, and width, height and bit depth come from the decoded image.
		if (bchain.getCompression() == -1){ // decompress the embedded image

			snow = new Snowbnd();
			int rc = snow.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bchain.getData())),0 );
			if (rc < 0)	return -1;

			// Jpeg must have 24-bit color
			SnbdFileio fileio = new SnbdFileio();
			// The in-memory file gets width * height + 20000 bytes to receive the encoded result.
			fileio.OS_open(new byte[snow.getWidth()*snow.getHeight()+20000],0,3);

			if (1 == snow.dis_dib.header.biBitCount)
			{
				rc = tif_save.saveImage( fileio, snow.dis_dib, snow, 0,4);
				bchain.setCompression(2);
			}
			else
			{
                if( 24 > snow.dis_dib.header.biBitCount )
				     snow.IMG_promote_24();

				rc = jpg_save.save_jpg_file( fileio, snow.dis_dib, snow );
				bchain.setCompression(1);
			}

			if ( 0 > rc ) return -1;
			
			bchain.setWidth(snow.getWidth());
			bchain.setHeight(snow.getHeight());
			if (0 == bchain.getBits_pix()){
				bchain.setBits_pix(snow.getBitsPerPixel());
				bchain.setData(new byte[fileio.getFile_pos()]);
				System.arraycopy(fileio.getDos(),0,bchain.getData(),0,fileio.getFile_pos());
				bchain.setData_length(bchain.getData().length);
			}else{
	            bchain.setBits_pix(snow.getBitsPerPixel());
				bchain.setData(new byte[fileio.getFile_pos()]);
				System.arraycopy(fileio.getDos(),0,bchain.getData(),0,fileio.getFile_pos());
				bchain.setData_length(bchain.getData().length);
			}
				
		}

		writeString("/Type /XObject",docstream);
		writeString("/Subtype /Image",docstream);
		writeString("/Width "+ bchain.getWidth(),docstream);
		writeString("/Height "+ bchain.getHeight(),docstream);
		// 24-bit data is written as 8 bits per component; depths above 8 use DeviceRGB and the
		// rest DeviceGray.
		if (bchain.getBits_pix()==24)
			 s=new String("/BitsPerComponent 8");
		else s=new String("/BitsPerComponent "+ bchain.getBits_pix());

		writeString(s,docstream);
		if (bchain.getBits_pix()> 8)
			writeString("/ColorSpace /DeviceRGB",docstream);
		else
			writeString("/ColorSpace /DeviceGray",docstream);
		
		if (bchain.getCompression()==1)
			writeString("/Filter /DCTDecode",docstream);
		else if (bchain.getCompression()==2){
			writeString("/Filter /CCITTFaxDecode",docstream);
			writeString("/DecodeParms << /K -1 /Columns "+ bchain.getWidth()+">>",docstream);
		}
		
		writeString(new String("/Length "+ bchain.getData_length()),docstream);
		writeString(">>",docstream);
		writeString("stream",docstream);
		// Encoded data is copied as it is, and a write shorter than data_length fails the method.
		if (bchain.getCompression() != -1){
			if (docstream.getFh().writeFully(bchain.getData(),0,bchain.getData_length()) != bchain.getData_length())
				return -1;
		}else{
			byte[] buf;
			int rowSize = SnbdUtil.size_for_long( bchain.getWidth(), bchain.getBits_pix() );
			buf = new byte[rowSize];
			for ( i = 0; i < bchain.getHeight(); i++ )
			{
				snow.IMGLOW_get_raster( i, buf );
				while (0!=rowSize%3)
					rowSize--;
			    // swap the first and third byte of each pixel
			    for (int j = 0; j < rowSize; j += 3)
			    {
			        byte tpByte = buf[j];
					buf[j] = buf[j + 2];
					buf[j + 2] = tpByte;
			    }
				docstream.getFh().writeFully(buf,0,(bchain.getWidth() * bchain.getBits_pix() + 7) / 8);
			}
		}
		pdf_save_pdfa.writeEndStream(docstream);
		pdf_save_pdfa.writeEndObj(docstream);
		return 0;
	}

	/**
	 * Writes textLength bytes of textData as one TJ array of two-byte glyph codes, placed by Tm at
	 * curX and the flipped curY and scaled by fontSize, since fonts are selected at size 1. The
	 * font is the chain entry at currentFontIndex, or the last entry if the chain is shorter.
	 * Returns 1 without writing when that font has no TrueType data, -1 when a two-byte code has
	 * no glyph, else 0.
	 */
	static int writeTextRun(SNBD_PDFA_DOCSTREAM docstream, boolean bSingleCode)
	{
		String s;
		int rc = 0;
		h[] cmapSubtable;
		int val,i,tableIdx;

		double x1 = docstream.curX;
		double y1;
		
		docstream.rotation=0;// text is always written unrotated

		SNBD_PDFA_FONT_CHAIN fnt = docstream.fontHead;
		int font_number = 0;
		while (font_number < docstream.currentFontIndex)
		{
			if (fnt.getNext()==null)
				break;
			fnt = fnt.getNext();
			font_number++;
		}
		
		if (fnt.getTtfont()==null)
			return 1;    	// We don't have enough font information to write this
		
		if (docstream.rotation==90)
			y1 = (docstream.pageWidth - docstream.curY) - 1;
		else y1 = (docstream.pageHeight - docstream.curY) - 1;
		// BT is opened only when none is open; it stays open across runs until a path, an image or
		// the end of the page closes it.
		if (docstream.textOpen == 0)
		{
			s=new String("BT\n");
			byte[] t=s.getBytes();
			appendBytes( docstream, t, 0, t.length );
			docstream.textOpen = 1;
		}
		if (0!=docstream.rotation){
			if (docstream.rotation==90)
				s= new String("q"+" "+0+" "+(-1)+" "+1+" "+0+" "+0+" "+docstream.pageHeight+" cm\n");
			else if (docstream.rotation==180)
				s= new String("q"+" "+(-1)+" "+0+" "+0+" "+(-1)+" "+docstream.pageWidth+" "+docstream.pageHeight+" cm\n");
			else if (docstream.rotation==270)
				s= String.format("q 0 1 -1 0 "+docstream.pageWidth+" 0 cm\n");
			else 
				s= String.format("q 1 0 0 1 "+docstream.pageWidth+docstream.pageHeight+" cm\n");
			byte[] t=s.getBytes();
			appendBytes( docstream, t, 0, t.length );
        }
		
        // Tm resets the text matrix for every run, so each run is positioned absolutely rather
        // than after the previous one.
        s= new String(""+docstream.fontSize+" 0 0 "+docstream.fontSize+" "+x1+" "+y1+" Tm\n"); 
        byte[] t=s.getBytes();
		appendBytes( docstream, t, 0, t.length );
        s="[";
        t=s.getBytes();
		appendBytes( docstream, t, 0, t.length );

		// Glyph lookups use the first cmap subtable whose a() is 3, the same choice
		// writeToUnicodeCMap makes.
		cmapSubtable = fnt.getTtfont().h().a();
		for( tableIdx=0;tableIdx<cmapSubtable.length;tableIdx++){
			if (cmapSubtable[tableIdx].a() == 3)
				break;
		}
	        // two-byte character code
	        if( bSingleCode && docstream.textLength == 2  )
	        {
	            int t_num = 0;
	            // The two bytes are combined low byte first, so 0x3A, 0x20 gives 0x203A; a zero
	            // second byte leaves the first byte alone. A missing glyph writes <0003> and makes
	            // the method return -1.
	            if (docstream.textData[1] == 0)
	            	t_num=(docstream.textData[0] & 0x00ff);
	            else
	            	t_num=(docstream.textData[0]&0xFF)+((docstream.textData[1]&0xFF)<<8);
	        	val = cmapSubtable[tableIdx].a( t_num );
	        	if (val > 0)
	        		 s = String.format("<%04x>",val);
	        	else{
	        		rc=1;
	        		s=new String("<0003> ");
	        	}
	    		t=s.getBytes();
	    		appendBytes( docstream, t, 0, t.length );
	        }

	        else
            for (i = 0; i < docstream.textLength; i++){
	        	// Backslashes are skipped, not drawn.
	        	if (docstream.textData[i] == '\\')
	        		continue;
	        	int t_num  = (docstream.textData[i] & 0x00ff);
	            val = cmapSubtable[tableIdx].a( t_num );
	            // In a symbol font, byte 0xB7 is forced to glyph 0x4F.
	            if (fnt.isSymbol()&&  (docstream.textData[i] & 0x00ff) == 0xB7 )
	                val = 0x4F;
	            if (val > 0){
	            	
		            // Every glyph but the last is followed by -0.1, a TJ adjustment in thousandths
		            // of text space that nudges the next glyph slightly right.
		            if (i==docstream.textLength-1)
		                 s = String.format("<%04x> ",val);
		            else s = String.format("<%04x>-0.1 ",val);
	        	
	            }else{
	            	// Bytes 0x91 to 0x94, the Windows-1252 curly quotes, are retried as U+2018,
	            	// U+2019, U+201C and U+201D; glyphs still missing become <0003>, which here
	            	// leaves the return code alone.
	            	switch(docstream.textData[i] & 0x00ff){
	            	case 0x91:
	                    val = cmapSubtable[tableIdx].a( 0x2018 );
	            		break;
	            	case 0x92:
	                    val = cmapSubtable[tableIdx].a( 0x2019 );
	            		break;
	            	case 0x93:
	                    val = cmapSubtable[tableIdx].a( 0x201C );
	            		break;
	            	case 0x94:
	                    val = cmapSubtable[tableIdx].a( 0x201D );
	            		break;
	            	default:
	            		break;
	            	}
	            	
		            if (val>0){
			            if (i==docstream.textLength-1)
			                 s = String.format("<%04x> ",val);
			            else s = String.format("<%04x>-0.1 ",val);
	        	
		            }else{
		        		s=new String("<0003> ");
		            }

	            }
	    		t=s.getBytes();
	    		appendBytes( docstream, t, 0, t.length );
	        }
		
        s= new String("] TJ\n"); 
        t=s.getBytes();
		appendBytes( docstream, t, 0, t.length );
        if (0!=docstream.rotation){
            s="Q\n";
            t=s.getBytes();
    		appendBytes( docstream, t, 0, t.length );
        }
		
		if (rc > 0)
			rc = -1;

		return rc;		
	}
	/**
	 * Zeroes fontname and copies in the remap entry's font name, trimmed; an index at or past
	 * fontRemapCount leaves it all zeros.
	 */
	static void copyFontName(SNBD_PDFA_DOCSTREAM docstream, byte[] fontname, int index){
		int length=0;
		Arrays.fill(fontname,(byte)0);
	    if (index < docstream.fontRemapCount){
	    	length=new String(docstream.fontRemap[index].getFontName()).trim().length();
	    	System.arraycopy(docstream.fontRemap[(index)].getFontName(),0,fontname,0,length);
	    }
	}
	
	/**
	 * Handles a Font keyword: reads the block's /FontName and metrics, maps the name through
	 * mapStandardFont and the remap table, finds the chain entry with that name and the same bold
	 * and italic flags, and sets fontSize and currentFontIndex. Returns the position from
	 * readFontMetrics, or its negative error, which writePageContent resumes scanning from.
	 */
	static int selectFont(SNBD_PDFA_DOCSTREAM docstream, int bufferposition)
	{
		int retval = 0, i, j = 0;
		byte[] fontname=new byte[40];
		int[] rc=new int[1];
		

		// The text object is opened here, before any Tf is written, and stays open for the text
		// run that follows.
		if (docstream.textOpen == 0)
		{
			String s=new String("BT\r\n");
			byte[] t=s.getBytes();
			appendBytes( docstream, t, 0, t.length );
			docstream.textOpen = 1;
		}

		int[] fileEnd=new int[1];
		SNBD_PDFA_FONT_CHAIN fnt = docstream.fontHead;
		SNBD_PDFA_FONT_CHAIN newfnt = new SNBD_PDFA_FONT_CHAIN();

		findKeyValue( docstream,"/FontName", bufferposition, fontname, rc );
		rc[0] = readFontMetrics( docstream, newfnt, bufferposition, fileEnd );
		if (rc[0] < 0)
		{
			retval = rc[0];
			return retval;
		}

		int face_style;
		retval = rc[0];
		if (newfnt.isFont_italic() && newfnt.isFont_bold())
			face_style = 8;
		else if (newfnt.isFont_italic())
			face_style = 4;
		else if (newfnt.isFont_bold())
			face_style = 2;
		else
			face_style = 1;

		// The parsed name is replaced by the remap table's font name so it compares equal to the
		// face names parseFonts stored in the chain.
		i=mapStandardFont( docstream,fontname, face_style );
		copyFontName( docstream ,fontname,i);

		if (fnt!=null){
			do{
				String t=new String(fnt.getFace_name()).trim();
			    if (0==t.compareTo(new String(fontname).trim()) //0 stand for equal
			    	&& fnt.isFont_bold() == newfnt.isFont_bold()  && fnt.isFont_italic() == newfnt.isFont_italic()){
			    		docstream.fontSize = newfnt.getFont_height();
			    		String fontId = new String(fnt.getFont_id()).trim();
			        	// Tf is skipped when this face name equals the last one emitted;
			        	// currentFontIndex is set either way so writeTextRun picks the matching
			        	// chain entry.
			        	if (docstream.currentFontName==null || docstream.currentFontName.compareTo(t)!=0){
			        		docstream.currentFontName=t;
							// Fonts are selected at size 1 because writeTextRun's Tm applies
							// fontSize; 0 Tr sets fill-only text rendering.
							byte[] q= (fontId+" 1 Tf 0 Tr\n").getBytes();
							appendBytes( docstream, q, 0, q.length);
			        	}
						docstream.currentFontIndex = j;
						return retval;
			    }
			    fnt = fnt.getNext();
			    j++;
			}while (fnt!=null);
		}else{
			// With no fonts parsed, a resident font is chosen by name, and currentFontIndex -1
			// makes writeTextRun start from the chain head.
			if (docstream.residentFontCount > 0)
			{
				/*find resident font*/
				i = pdf_save_pdfa.findResidentFont( docstream, fontname );
				docstream.fontSize = newfnt.getFont_height();
				String new_line = new String("/F" + i + " 1 Tf\r\n");
				byte[] t=new_line.getBytes();
				appendBytes( docstream, t, 0, t.length);
				docstream.currentFontIndex = -1;
				return retval;
			}
		}

		return retval;
	}
	
	
	/**
	 * Reads a font block's metric keys into fnt; each search starts at fontStart, except /FontBBox
	 * and /FontWidths, which start after /FontDescent and after /FontBBox. Missing flags default
	 * to false and missing ascent or descent to 0. Returns the line end of the last of /FontBold,
	 * /FontItalic and /FontDescent that was found, or fontStart if none was.
	 */
	static int readFontMetrics(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fnt, int fontStart, int fileEnd[])
	{
		byte[] param=new byte[40];
		byte[] bigparam=new byte[1532];
		int[] found=new int[1];
		int retval = fontStart, filepos = 0;
		int filepos2=0;
		
		findKeyValue( docstream,"/FontHeight", fontStart, param, found );
		fnt.setFont_height((int)(pdf_vect.snbddoc_dtoi(param, 0)));
		filepos=findKeyValue( docstream,"/FontBold", fontStart, param, found );
		// A flag is set only when its value parses as exactly 1.
		if (found[0] >= 0)
			fnt.setFont_bold(pdf_save.atoi(param, 0)==1);
		else fnt.setFont_bold(false);

		if (filepos < docstream.eofPos){
			retval = filepos;
		}

		filepos = findKeyValue( docstream,"/FontItalic", fontStart,param, found );
		if (found[0] >= 0){
			int p=pdf_save.atoi(param, 0);
			fnt.setFont_italic(p==1);
		}else fnt.setFont_italic(false);

	    if (filepos < docstream.eofPos){
		      retval = filepos;
		}
		
		findKeyValue( docstream,"/FontUnderline", fontStart, param, found );
		if (found[0] >= 0){
			int p=pdf_save.atoi(param, 0);
			fnt.setFont_underline(p==1);
		}else fnt.setFont_underline(false);

	    if (filepos < docstream.eofPos){
		      retval = filepos;
		}
		findKeyValue( docstream,"/FontAscent", fontStart, param, found );
		if (found[0] >= 0){
			int p=pdf_save.atoi(param, 0);
			fnt.setAscent(p);
		}else fnt.setAscent(0);

	    if (filepos < docstream.eofPos)
		      retval = filepos;

		filepos = findKeyValue( docstream,"/FontDescent", fontStart, param, found );
		if (found[0] >= 0){
			int p=pdf_save.atoi(param, 0);
			fnt.setDescent(p);
		}else fnt.setDescent(0);

	    if (filepos < docstream.eofPos)
		      retval = filepos;		

	    filepos2=filepos;
		    
	    filepos=findKeyValue( docstream,"/FontBBox", filepos, bigparam, found );
	    if (found[0] >= 0){
			// The array's size is the span between the previous line end and this one minus a
			// fixed 10 (11 for the one-byte-longer /FontWidths), so what gets copied depends on
			// the layout of the lines in between.
			byte[] bytearray=new byte[filepos-filepos2-10];
			fnt.setBbox(bytearray);
			System.arraycopy(bigparam, 0, fnt.getBbox(), 0, fnt.getBbox().length);
	    }

	    filepos2 = filepos;

	    filepos=findKeyValue( docstream,"/FontWidths", filepos, bigparam, found );
	    if (found[0] >= 0){
			byte[] bytearray=new byte[filepos-filepos2-11];
			fnt.setWidths(bytearray);
			System.arraycopy(bigparam, 0, fnt.getWidths(), 0, fnt.getWidths().length);
	    }
		return retval;
	}

	/**
	 * Returns the tail of the font chain; fontHead must be non-null, which both callers check
	 * first.
	 */
	static SNBD_PDFA_FONT_CHAIN findLastFont(SNBD_PDFA_DOCSTREAM docstream){
	    SNBD_PDFA_FONT_CHAIN temp;
	    temp = docstream.fontHead;
	    while (temp.getNext()!=null){
	        temp = temp.getNext();
	    }
	    return temp;
	}
	//---------------------------------------------------------------
	static int readPageSize(SNBD_PDFA_DOCSTREAM docstream)
	{
		// Reads /PageWidth and /PageHeight, both searched from the start of the content, as whole
		// numbers; -1 if either is missing.
		int[] rc=new int[1];
		byte[] param=new byte[30];
		int filepos = 0;

		findKeyValue(docstream,"/PageWidth",filepos,param,rc);
		if (rc[0]<0)
			return -1;
		docstream.pageWidth=(int)pdf_vect.snbddoc_dtoi(param,0);
		findKeyValue(docstream,"/PageHeight",filepos,param,rc);
		if (rc[0]<0)
			return -1;
		docstream.pageHeight=(int)pdf_vect.snbddoc_dtoi(param,0);
		return 0;
	}
	/**
	 * Finds the first '/' at or after content_offset followed by key, comparing only key's length,
	 * so /Image also matches /ImageWidth. It then skips to the first space or '=', past every
	 * following space or '=', and copies the rest of the line up to CR or LF into result with a 0
	 * after it. Returns the index of that CR or LF with value[0] set to 0, or eofPos with value[0]
	 * set to -1 when the key isn't found. Example: /PageWidth = 612 yields 612.
	 */
	static int findKeyValue(SNBD_PDFA_DOCSTREAM docstream,String key,int content_offset,byte[] result,int value[])
	{int k=0,keylen=0,p;
	keylen = (new byte[key.length()]).length;
		value[0] = 0;
		for (k=content_offset;k<docstream.eofPos;k++){
			if (docstream.content[k] == '/')
	        {
				if (false==pdf_vect.matchesAt(key, docstream.content, k, keylen))
	                break;
	        }
		}
		
		if (k < docstream.eofPos)
		{
			while (docstream.content[k] != ' ' && docstream.content[k] != '=')
				k++;
			while (docstream.content[k] == ' ' || docstream.content[k] == '=')
				k++;

			p=0;
			while   (docstream.content[k] != 13 && docstream.content[k] != 10)
				result[p++]=docstream.content[k++];
			result[p]=0;
		
		}
		if (k >= docstream.eofPos)		/* Not found */
		{
			value[0] = -1;
		}
	
		return k;
	
	}
	 
	/**
	 * Rebuilds the image chain from every image block: width, height, bit depth, optional angle
	 * and opacity, compression and data length come from its keys, and its raw bytes follow the
	 * %%SOI line. Images are numbered in order with ids /IM plus docstream.pageIndex * 10000 +
	 * number, so the third image on page 2 is /IM20002. Returns 0 when no further /Image key
	 * remains, or -1 when %%SOI is missing or the length doesn't fit the content.
	 */
	static int parseImages(SNBD_PDFA_DOCSTREAM docstream,int pageIndex)
	{
		int pos, filepos, filepos2, i;
		int []v=new int[1];
		byte[] buffer=new byte[40]; 

		SNBD_PDFA_BITMAP_CHAIN prev_image = new SNBD_PDFA_BITMAP_CHAIN();
		pos = 0;
	    docstream.imageHead = null;
	    docstream.imageCount = 0;

		   do
			{
		        // This search only tests whether another /Image key remains after pos; the values
		        // are read by the searches below.
		        findKeyValue(docstream,"/Image",pos,buffer,v);
				if (v[0] < 0)	/* Not found */
					return 0;

				SNBD_PDFA_BITMAP_CHAIN bitmap;

				bitmap = new SNBD_PDFA_BITMAP_CHAIN();
				if (docstream.imageHead == null)
					docstream.imageHead = bitmap;
				else
					prev_image.setNext(bitmap);

				prev_image = bitmap;				
				filepos = findKeyValue(docstream,"/ImageWidth", pos, buffer,v);
                bitmap.setWidth(pdf_vect.snbddoc_atoi(buffer));
                filepos2 = filepos;

			    filepos = findKeyValue(docstream,"/ImageHeight", filepos2, buffer,v);
                bitmap.setHeight(pdf_vect.snbddoc_atoi(buffer));

                filepos2 = filepos;

                filepos = findKeyValue(docstream,"/Bitsperpixel", filepos2, buffer,v);
                bitmap.setBits_pix(pdf_vect.snbddoc_atoi(buffer));

                filepos2 = filepos;

                // Angle and opacity are both optional, sought from after the /Bitsperpixel line,
                // and default to 0.
                if (findKeyValue(docstream,"/ImageAngle", filepos2, buffer,v) < docstream.eofPos)
                	bitmap.setAngle(pdf_vect.snbddoc_atoi(buffer));
                else
                	bitmap.setAngle(0);
                
                if (findKeyValue(docstream,"/ImageOpacity", filepos2, buffer,v) < docstream.eofPos)
                	bitmap.setOpacity(pdf_vect.snbddoc_dtoi(buffer, 0));
                else
                	bitmap.setOpacity(0.0);

                findKeyValue(docstream,"/Compression", filepos2, buffer,v);
                // CCITT_G4 maps to 2, JPEG to 1, NONE to 0 and IMAGE to -1; NONE is compared over
                // five bytes, so it must be followed by the 0 findKeyValue puts after the value. A
                // value matching none of them leaves the entry's compression unchanged.
                if (false==pdf_vect.matchesAt("CCITT_G4",buffer,0,8)){
                	bitmap.setCompression(2);
                }else if (false==pdf_vect.matchesAt("JPEG",buffer,0,4)){
                    bitmap.setCompression(1);
                }else if (false==pdf_vect.matchesAt("NONE",buffer,0,5)){
                	bitmap.setCompression(0);
                }else if (false==pdf_vect.matchesAt("IMAGE",buffer,0,5)){
                	bitmap.setCompression(-1);
                }

                filepos = findKeyValue(docstream,"/Length", filepos2, buffer,v);
                bitmap.setData_length(pdf_vect.snbddoc_atoi(buffer));

                bitmap.setBitmap_id(new String("/IM"+(docstream.pageIndex*10000+docstream.imageCount)).getBytes());
                bitmap.setBitmap_num(docstream.imageCount);
                docstream.imageCount++;

			    // Moves to the %%SOI marker, then past the rest of its line and the line break;
			    // the image bytes start there.
			    while (docstream.content[filepos]!='%' || pdf_vect.matchesAt("%%SOI", docstream.content, filepos, 5)){
				      filepos++;
				      if (filepos>=docstream.eofPos)
				    	  break;
			    }

			    if (filepos>=docstream.eofPos)
			    	return -1;
			    i=filepos;
			    while (docstream.content[i]!=0x0a && docstream.content[i]!=0x0d){
		               i++;
			    }    
			    while (docstream.content[i]==0x0a || docstream.content[i]==0x0d){
		               i++;
			    }
			    // A negative or oversized length is rejected before copying; the data array gets
			    // 100 spare bytes, and pos moves past the image so the next search starts after
			    // it.
			    if (bitmap.getData_length() < 0 || bitmap.getData_length() > docstream.content.length - i)
			    	return -1;
                bitmap.setData(new byte[bitmap.getData_length()+100]);
	            System.arraycopy(docstream.content, i, bitmap.getData(), 0, bitmap.getData_length());
	            pos = i + bitmap.getData_length();
	            bitmap.setNext(null); 

			} while (pos < docstream.eofPos);
		return 0;
	}

	
	/**
	 * Builds the font chain from every /FontName key. Each name goes through mapStandardFont and
	 * is replaced by the remap table's font name, and only names not yet in the chain, per
	 * fontsMatch, get an entry. When findResidentFont returns 0 or more, the entry loads its
	 * TrueType file and gets the id /F plus that number; otherwise it gets /F plus
	 * residentFontCount + fontNumber and no TrueType data. Returns -1 only when loading a TrueType
	 * file throws, else 0.
	 */
	static int parseFonts(SNBD_PDFA_DOCSTREAM docstream)
	{
		int filepos = 0;
		byte[] buffer=new byte[40];
		int []rc=new int[1];
		int index = -1;
		int fontpos;
		// f1 is only scratch space for the metrics of the font being read; its values are copied
		// into the new chain entry.
		SNBD_PDFA_FONT_CHAIN f1=new SNBD_PDFA_FONT_CHAIN();
		int matched=-1;
		int fnt_type = 0;
		
		docstream.fontNumber=0;
		docstream.fontHead=null;
		docstream.nonResidentFontCount=0;
        int[]rc2=new int[1];

	    f1 = new SNBD_PDFA_FONT_CHAIN();

		do
		{
			Arrays.fill(buffer,(byte)0);
			fontpos = findKeyValue(docstream,"/FontName",filepos,buffer,rc);
			if (rc[0]>=0)
			{
				matched = -1;
			    rc[0]  = readFontMetrics( docstream, f1, fontpos,rc2 );
			    if (rc[0] >= 0)
			    {
					int face_style;
			    	if (f1.isFont_italic() && f1.isFont_bold())
			    	{
			    		face_style = 8;
			    	}
			    	else if (f1.isFont_italic())
			    	{
			    		face_style = 4;
			    	}
			    	else if (f1.isFont_bold())
			    	{
			    		face_style = 2;
			    	}
			    	else
			    	{
			    		face_style = 1;
			    	}
					index = mapStandardFont( docstream,buffer, face_style  );
					copyFontName( docstream,buffer, index );
			    }
			}

			if (rc[0] >= 0 && fontsMatch( docstream,buffer, fontpos ))
			{
				if (docstream.residentFontCount > 0)
				{
					/*find resident font*/
					matched = pdf_save_pdfa.findResidentFont( docstream, buffer );
				}
				SNBD_PDFA_FONT_CHAIN fnt;
				int create_new;

				if (matched >= 0)
				{
					fnt= new SNBD_PDFA_FONT_CHAIN();
					fnt.setNext(null);
		            fnt.getFont_id()[0]=0;
					if (docstream.fontHead==null)
						docstream.fontHead=fnt;
					else findLastFont( docstream).setNext(fnt);
					fnt.setNumChars(0);

					System.arraycopy(buffer, 0, fnt.getFace_name(), 0, buffer.length);

					fnt.setTtfont(null);	
					try {
						loadTrueTypeFont( fnt ,  docstream);
					} catch (IOException e) {
						e.printStackTrace();
						return -1;
					}
					fnt.setFont_bold(f1.isFont_bold());
					fnt.setFont_italic(f1.isFont_italic());
					fnt.setFont_height( f1.getFont_height());
					fnt.setFont_underline(f1.isFont_underline());
					// Remap index 0, the Symbol entry in the default table, marks the font as a
					// symbol font, which writeTextRun checks for byte 0xB7.
					fnt.setSymbol(index == 0);
	            	fnt.setFont_id(new String("/F"+matched).getBytes());
		            docstream.fontNumber++;
		            create_new = 0;
				}
				else
				{
					create_new = 1;
					fnt = new SNBD_PDFA_FONT_CHAIN();
					fnt.setNext(null);
					if (docstream.fontHead==null)
						docstream.fontHead=fnt;
					else  findLastFont( docstream).setNext(fnt); 
					
					fnt.setNumChars(0);

					System.arraycopy(buffer, 0, fnt.getFace_name(), 0, buffer.length);

					fnt.setFont_bold(( f1.isFont_bold() ));
					fnt.setFont_height( ( f1.getFont_height() ));
					fnt.setFont_italic(( f1.isFont_italic() ));
					fnt.setFont_underline( ( f1.isFont_underline() ));
					fnt.setResident( false );
					fnt.setSymbol((index == 0));
				}
				// The next search starts at the end of this /FontName line; the loop ends once a
				// search returns eofPos.
				filepos = fontpos;
				if (create_new != 0)
				{
					fnt.setFont_id(new String("/F" + (docstream.residentFontCount+docstream.fontNumber)).getBytes());
					fnt.setFont_num(docstream.fontNumber);
					docstream.fontNumber++;
					// font_type stays 0 unless the font is bold or italic and its name doesn't
					// begin with Symbo, which makes it 1.
					fnt.setFont_type(fnt_type);
					if ((fnt.isFont_bold() || fnt.isFont_italic()) &&
						!pdf_vect.matchesAt("Symbo",fnt.getFace_name(),0,5))
						fnt.setFont_type(1);
				}
			}
			else
				filepos = fontpos;
		} while (filepos < docstream.eofPos);

		return 0;
	}
	
	/**
	 * Reduces a font name to a remap alias and returns the index of the remap entry with that
	 * alias and style. A subset tag such as ABCDEF+ is skipped; Courier New and names starting
	 * Couri become Courier, ArialMT and Helvetica become Arial, Times New Roman and TimesRoman
	 * become Times, Symbo names become Symbol, other Arial, Courier and Times names are kept, and
	 * anything else becomes Times. With no matching entry the result is 5 plus 1, 2 or 3 for bold,
	 * italic or bold italic, the Times entries of the default table.
	 */
	static int mapStandardFont(SNBD_PDFA_DOCSTREAM docstream, byte[] rawname, int style)
	{
		int index = 5;
	    int offset = 0;
		String fontName=new String(rawname);
		fontName=fontName.trim();
		if (fontName.regionMatches(6,"+",0,1))
			offset=7;
		if (fontName.regionMatches(offset,"Courier New",0,11))
	        fontName = new String("Courier");
	    else if (fontName.regionMatches(0,"TimesRoman",0,10) ||
	    		fontName.regionMatches(0,"Times New Roman",0,15))
   	        fontName = new String("Times");
	    else if (fontName.regionMatches(offset,"ArialMT",0,7))
   	        fontName = new String("Arial");
	    else if (fontName.regionMatches(offset,"Arial",0,5)||
	    		fontName.regionMatches(offset,"Courier",0,7)||
	    		fontName.regionMatches(offset,"Times",0,5)){
	    	if (offset == 0){
		        fontName = new String(fontName);
	        }else fontName = new String(fontName.substring(offset,fontName.length()));
	    }else if (fontName.regionMatches(offset,"Helvetica",0,9))
	        fontName = new String("Arial");
	    else if (fontName.regionMatches(offset,"Couri",0,5))
 	        fontName = new String("Courier");
	    else if (fontName.regionMatches(offset,"Symbo",0,5))
	        fontName = new String("Symbol");
	    else fontName = new String("Times");
	    // Example: Helvetica with style 2 becomes Arial and, with the default table, matches entry
	    // 10.
	    int match = 1;
	    for (int i = 0; i<docstream.fontRemapCount;i++){
	        if ( !pdf_vect.matchesAt( fontName, docstream.fontRemap[i].getAlias(),0,fontName.length()) )
	            if (style == docstream.fontRemap[i].getStyle()){
	               index = i;
	               match = 0;
	               break;
	            }
	    }
		if (match==1){
			switch (style)
			{
			case 2:
				index++;
				break;
			case 4:
				index += 2;
				break;
			case 8:
				index += 3;
				break;
			}
		}
	    return index;
	}
	//--------------------------------------------------------------
	static int parseFontRemapTable(SNBD_PDFA_DOCSTREAM docstream, byte[] data, int length)
	{
		// Parses a table of lines alias, font name, file name, bold, italic and replaces
		// docstream.fontRemap with it, allocating one entry per line feed plus one. Alias bytes
		// skip all spaces and line breaks, while the name and file keep spaces after their first
		// non-space byte. A '1' anywhere in the bold or italic field sets it, giving style 1, 2, 4
		// or 8. Example: Arial,Sans-Bold,sansb,1,0 gives alias Arial, style 2. Returns -1 for null
		// data or fewer than 5 bytes, else 0.
		int count=0,p=0;
		if ((data == null) || (length < 5))
        	return -1;
		for (int i=0;i<length;i++)
			if (data[i] == 0xa)
				count++;
		count++;
		int reccount = 0;
		int i=0;
		docstream.fontRemapCount=count;
		docstream.fontRemap=new FONT_REMAP_ENTRY[count];
		for (int j=0;j<count;j++){
			docstream.fontRemap[j]=new FONT_REMAP_ENTRY();
			docstream.fontRemap[j].setAlias(new byte[20]);
			docstream.fontRemap[j].setFontName(new byte[32]);
			docstream.fontRemap[j].setFontFileName(new byte[32]);
		}

		// Each pass reads one record; the first three fields end at a comma, and the loop stops
		// once the data runs out.
		do
		{
			p=0;
			while (data[i]!= 0x2c){
				if (data[i]!=' ' && data[i]!=0x0a && data[i]!=0x0d)
				docstream.fontRemap[reccount].getAlias()[p++]=data[i];
				i++;
				if (i==length)
		        	break;
			}
			
			p=0;
			i=i+1;
			while (data[i]!= 0x2c){
				if (data[i]!=' ' || p>0)
				docstream.fontRemap[reccount].getFontName()[p++]=data[i];
				i++;
				if (i==length)
		        	break;
			}
			p=0;
			i=i+1;
			while (data[i]!= 0x2c){
				if (data[i]!=' '|| p>0)
				docstream.fontRemap[reccount].getFontFileName()[p++]=data[i];
				i++;
				if (i==length)
		        	break;
			}

			int font_bold = 0;
			int font_italic = 0;
			i=i+1;
			while (data[i]!=0x2c && i<length)
			{
				if (data[i] == '1')
					font_bold = 1;
				i++;
			}
			i=i+1;
			while (i<length && data[i]!=0x0a && data[i]!=0x0d)
			{
				if (data[i] == '1')
					font_italic = 1;
				i++;
			}
		
			if (font_bold == 0 && font_italic == 0)
				docstream.fontRemap[reccount].setStyle(1);
			else if (font_bold == 1 && font_italic == 0)
				docstream.fontRemap[reccount].setStyle(2);
			else if (font_bold == 0 && font_italic == 1)
				docstream.fontRemap[reccount].setStyle(4);
			else if (font_bold == 1 && font_italic == 1)
				docstream.fontRemap[reccount].setStyle(8);
			reccount++;
			
		} while (i<length);

		return 0;
	}

	/**
	 * Installs 13 built-in entries: 0 is the Symbol alias, then Courier at 1 to 4, Times at 5 to 8
	 * and Arial at 9 to 12, each group in style order 1, 2, 4, 8. mapStandardFont's fallback of 5
	 * plus a style step relies on the Times entries sitting at 5 to 8. File names are eight bytes
	 * without extension, so loadTrueTypeFont appends .ttf.
	 */
	static void initDefaultFontRemap(SNBD_PDFA_DOCSTREAM docstream)
	{
	    docstream.fontRemap = new FONT_REMAP_ENTRY[13];   
	    docstream.fontRemapCount = 13;
	    for (int j=0;j<docstream.fontRemapCount;j++){
			docstream.fontRemap[j]=new FONT_REMAP_ENTRY();
			docstream.fontRemap[j].setAlias(new byte[10]);
			docstream.fontRemap[j].setFontName(new byte[32]);
			docstream.fontRemap[j].setFontFileName(new byte[8]);
		}

		docstream.fontRemap[0].setStyle(1);
		System.arraycopy("Symbol".getBytes(),0,docstream.fontRemap[0].getAlias(),0,"Symbol".length());
		System.arraycopy("URW Dingbats".getBytes(),0,docstream.fontRemap[0].getFontName(),0,"URW Dingbats".length());
		System.arraycopy("d050000i".getBytes(),0,docstream.fontRemap[0].getFontFileName(),0,"d050000i".length());

		docstream.fontRemap[1].setStyle(1);
		System.arraycopy("Courier".getBytes(),0,docstream.fontRemap[1].getAlias(),0,"Courier".length());
		System.arraycopy("NimbusMono-Regular".getBytes(),0,docstream.fontRemap[1].getFontName(),0,"NimbusMono-Regular".length());
		System.arraycopy("n022003i".getBytes(),0,docstream.fontRemap[1].getFontFileName(),0,"n022003i".length());

		docstream.fontRemap[2].setStyle(2);
		System.arraycopy("Courier".getBytes(),0,docstream.fontRemap[2].getAlias(),0,"Courier".length());
		System.arraycopy("NimbusMono-Bold".getBytes(),0,docstream.fontRemap[2].getFontName(),0,"NimbusMono-Bold".length());
		System.arraycopy("n022004i".getBytes(),0,docstream.fontRemap[2].getFontFileName(),0,"n022004i".length());

		docstream.fontRemap[3].setStyle(4);
		System.arraycopy("Courier".getBytes(),0,docstream.fontRemap[3].getAlias(),0,"Courier".length());
		System.arraycopy("NimbusMono-Italic".getBytes(),0,docstream.fontRemap[3].getFontName(),0,"NimbusMono-Italic".length());
		System.arraycopy("n022023i".getBytes(),0,docstream.fontRemap[3].getFontFileName(),0,"n022023i".length());

		docstream.fontRemap[4].setStyle(8);
		System.arraycopy("Courier".getBytes(),0,docstream.fontRemap[4].getAlias(),0,"Courier".length());
		System.arraycopy("NimbusMono-BoldItalic".getBytes(),0,docstream.fontRemap[4].getFontName(),0,"NimbusMono-BoldItalic".length());
		System.arraycopy("n022024i".getBytes(),0,docstream.fontRemap[4].getFontFileName(),0,"n022024i".length());

		docstream.fontRemap[5].setStyle(1);
		System.arraycopy("Times".getBytes(),0,docstream.fontRemap[5].getAlias(),0,"Times".length());
		System.arraycopy("NimbusRomanNo9-Regular".getBytes(),0,docstream.fontRemap[5].getFontName(),0,"NimbusRomanNo9-Regular".length());
		System.arraycopy("n021003i".getBytes(),0,docstream.fontRemap[5].getFontFileName(),0,"n021003i".length());

		docstream.fontRemap[6].setStyle(2);
		System.arraycopy("Times".getBytes(),0,docstream.fontRemap[6].getAlias(),0,"Times".length());
		System.arraycopy("NimbusRomanNo9-Bold".getBytes(),0,docstream.fontRemap[6].getFontName(),0,"NimbusRomanNo9-Bold".length());
		System.arraycopy("n021004i".getBytes(),0,docstream.fontRemap[6].getFontFileName(),0,"n021004i".length());

		docstream.fontRemap[7].setStyle(4);
		System.arraycopy("Times".getBytes(),0,docstream.fontRemap[7].getAlias(),0,"Times".length());
		System.arraycopy("NimbusRomanNo9-Italic".getBytes(),0,docstream.fontRemap[7].getFontName(),0,"NimbusRomanNo9-Italic".length());
		System.arraycopy("n021023i".getBytes(),0,docstream.fontRemap[7].getFontFileName(),0,"n021023i".length());

		docstream.fontRemap[8].setStyle(8);
		System.arraycopy("Times".getBytes(),0,docstream.fontRemap[8].getAlias(),0,"Times".length());
		System.arraycopy("NimbusRomanNo9-BoldItalic".getBytes(),0,docstream.fontRemap[8].getFontName(),0,"NimbusRomanNo9-BoldItalic".length());
		System.arraycopy("n021024i".getBytes(),0,docstream.fontRemap[8].getFontFileName(),0,"n021024i".length());

		docstream.fontRemap[9].setStyle(1);
		System.arraycopy("Arial".getBytes(),0,docstream.fontRemap[9].getAlias(),0,"Arial".length());
		System.arraycopy("NimbusSansNo2-Regular".getBytes(),0,docstream.fontRemap[9].getFontName(),0,"NimbusSansNo2-Regular".length());
		System.arraycopy("n019003i".getBytes(),0,docstream.fontRemap[9].getFontFileName(),0,"n019003i".length());

		docstream.fontRemap[10].setStyle(2);
		System.arraycopy("Arial".getBytes(),0,docstream.fontRemap[10].getAlias(),0,"Arial".length());
		System.arraycopy("NimbusSansNo2-Bold".getBytes(),0,docstream.fontRemap[10].getFontName(),0,"NimbusSansNo2-Bold".length());
		System.arraycopy("n019004i".getBytes(),0,docstream.fontRemap[10].getFontFileName(),0,"n019004i".length());

		docstream.fontRemap[11].setStyle(4);
		System.arraycopy("Arial".getBytes(),0,docstream.fontRemap[11].getAlias(),0,"Arial".length());
		System.arraycopy("NimbusSansNo2-Italic".getBytes(),0,docstream.fontRemap[11].getFontName(),0,"NimbusSansNo2-Italic".length());
		System.arraycopy("n019023i".getBytes(),0,docstream.fontRemap[11].getFontFileName(),0,"n019023i".length());

		docstream.fontRemap[12].setStyle(8);
		System.arraycopy("Arial".getBytes(),0,docstream.fontRemap[12].getAlias(),0,"Arial".length());
		System.arraycopy("NimbusSansNo2-BoldItalic".getBytes(),0,docstream.fontRemap[12].getFontName(),0,"NimbusSansNo2-BoldItalic".length());
		System.arraycopy("n019024i".getBytes(),0,docstream.fontRemap[12].getFontFileName(),0,"n019024i".length());
	}
	
	/**
	 * Returns false as soon as a chain entry's face name begins with the trimmed newface, and true
	 * otherwise, including for an empty chain; parseFonts treats true as a font not yet in the
	 * chain.
	 */
	static boolean fontsMatch(SNBD_PDFA_DOCSTREAM docstream, byte[] newface ,int contentoffset)
	{
		   SNBD_PDFA_FONT_CHAIN fontlist = docstream.fontHead;
		   if (fontlist == null)
		       return (true);
		   String t1=new String(newface).trim();  
		   do{
		       if (!pdf_vect.matchesAt( t1,fontlist.getFace_name(),0,t1.length()))
		           return false;
		       fontlist=fontlist.getNext();
		   } while (fontlist!=null);
		   return true;
	}
	/**
	 * Writes object cidinfo_root_index as the Adobe, Identity, 0 CIDSystemInfo dictionary and
	 * records the number on fnt, from where writeDescendantFont copies it to the docstream for
	 * later fonts.
	 */
	static void writeCidSystemInfo(SNBD_PDFA_DOCSTREAM docstream, SNBD_PDFA_FONT_CHAIN fnt,SnbdFileio fh,BorderEdge[] xref,int cidinfo_root_index)
	{
		fnt.setCidSystemObject( cidinfo_root_index);
		xref[cidinfo_root_index].position = fh.seek(0,1);
		String s=(cidinfo_root_index+" 0 obj");
		writeString(s,docstream);     
		s=("<<");
		writeString(s,docstream);
		s=("/Ordering(Identity) /Registry(Adobe) /Supplement 0 >>");
		writeString(s,docstream);
		s=("endobj");
		writeString(s,docstream);

	}
	/**
	 * Writes entry_label followed by an indirect reference of the form n 0 R as one writeString
	 * entry.
	 */
	static void writeReference(SNBD_PDFA_DOCSTREAM docstream,String entry_label,int referenced_root_id)
	{
		String s=new String(entry_label+" "+referenced_root_id+" 0 R");
		writeString(s,docstream);
	}

	/**
	 * Writes a standalone object holding only the integer value, the target of an indirect /Length
	 * reference.
	 */
	static void writeLengthObject(SNBD_PDFA_DOCSTREAM docstream, int length_root_id,int value){
		String s= new String(length_root_id+" 0 obj");
		writeString(s,docstream);
		writeString(value+" ",docstream);
		s="endobj";
		writeString(s,docstream);
	}

	/**
	 * Writes s and then docstream.shortField through writeShort; the returned count is
	 * writeFully's count for s only.
	 */
	static int writeString(String s, SNBD_PDFA_DOCSTREAM docstream){
		int length=s.length();
		byte[] t=s.getBytes();
		length=docstream.getFh().writeFully(t,0,length);
		docstream.getFh().writeShort(docstream.shortField);
	    return length;
	}

	
}
