package com.quanelix.rastermaster;

import Snow.SNBD_DOCSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.licensemanager.WatermarkManager;
import com.quanelix.licensing.v4.common.Enums;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

/**
 * Replays a vector opcode stream as an SVG document. All per-document state lives in the
 * SNBD_DOCSTREAM passed to each method.
 */
public final class svg_save
{
	   // define standard text strings for svg header
	   public static String svg_init_0  = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	   public static String svg_init_1  = new String(
	   		"<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
	   public static String svg_init_x  = new String(
	   		"width=\"581.102pt\" height=\"737.008pt\" viewBox=\"0 0 581.102 737.008\" ");
	   public static String svg_init_2  = new String("version=\"1.1\">");

	   /**
	    * 612 × 792 is 8.5 × 11 inches at 72 points per inch.
	    */
	   static int DEFAULT_PAGE_WIDTH=612;
	   static int DEFAULT_PAGE_HEIGHT=792;

	   // Unicode values for the CP1252 characters 0x80 - 0x9F
	   static short[] CP1252_UNICODE = {
		   0x20AC,
		   0x0081,
		   0x201A,
		   0x0192,
		   0x201E,
		   0x2026,
		   0x2020,
		   0x2021,
		   0x02C6,
		   0x2030,
		   0x0160,
		   0x2039,
		   0x0152,
		   0x008D,
		   0x017D,
		   0x008F,
		   0x0090,
		   0x2018,
		   0x2019,
		   0x201C,
		   0x201D,
		   0x2022,
		   0x2013,
		   0x2014,
		   0x02DC,
		   0x2122,
		   0x0161,
		   0x203A,
		   0x0153,
		   0x009D,
		   0x017E,
		   0x0178
	   };
	   /**
	    *
	    *   Function:  save_svg( SnbdFileio fh, byte[] p)
	    *
	    *              This function accepts a stream of opcodes for PDF_VECT,
	    *              and then will replay these one opcode at a time,
	    *              writing the result as an SVG document.
	    *
	    *
	    *   Parameters:   fh = SnbdFileio handle used for output
	    *                 p  = the opcode stream
	    *
	    *   Returns:
	    *                Zero
	    *
	    */

	    public static int save_svg(SnbdFileio fh, byte[] p)
	    {
	        SNBD_DOCSTREAM  ds = null;
	        int   return_code=0;

	        ds = new SNBD_DOCSTREAM();
	        ds.setBuff(J2C.newByteArray(256*1024));
	        ds.setSptr(p);
	        ds.setFh(fh);
	        ds.setStart_text(0);

	        ds.setRed(-1);
	        ds.setGreen(-1);
	        ds.setBlue(-1);
	        ds.setNewline(SnbdUtil.img_byteswap((short)(0xa0d)));

	        // This must run before writeSvgHeader, because it reads the page size the header uses.
	        return_code=locatePdfData(ds);
	        writeSvgHeader(ds);
	        parseContent(ds);
	        // The group must be closed before the watermark and </svg> so neither lands inside it.
	        // SVG paints later elements over earlier ones, so a watermark added here sits above
	        // all page content.
	        closeTextGroup(ds); // in case we have left one open
	        // a stream without its %%Watermark record is marked as the licence state asks
	        if( !ds.isWatermark() && WatermarkManager.addWatermark(Enums.Format.standard) )
	        	pdf_vect.writeStringLine(docext.svg_watermark(WatermarkManager.getWatermark(Enums.Format.standard), ds.getPage_width(), ds.getPage_height()), ds);

	    	// write svg file postamble
	    	pdf_vect.writeStringLine(new String("</svg>"), ds);
	        ds=null;
	        return(0);
	    }


		/*   Function:  int writeSvgHeader(SNBD_DOCSTREAM *ds)
		 *
		 *   Parameters:    SNBD_DOCSTREAM *ds - Working Data Stream Structure
		 *
		 *                   Description: Write the SVG header information
		 *
		 */
		static int writeSvgHeader(SNBD_DOCSTREAM ds)
		{
			StringBuffer cbuf = new StringBuffer();
			cbuf.append(svg_init_0);
			cbuf.append(svg_init_1);
			cbuf.append(" width=\"");
			// Width and height are given in pt and the viewBox uses the same numbers, so one user
			// unit is one point.
			cbuf.append(ds.getPage_width());
			cbuf.append("pt\" height=\"");
			cbuf.append(ds.getPage_height());
		    cbuf.append("pt\"");
			cbuf.append(" viewBox=\"0 0 ");
			cbuf.append(ds.getPage_width());
			cbuf.append(" ");
			cbuf.append(ds.getPage_height());
			cbuf.append("\" ");
			cbuf.append(svg_init_2);
			pdf_vect.writeStringLine(cbuf.toString(), ds);

		    // output an initial background of white

			cbuf = new StringBuffer();
		    // A white rectangle covers the whole page so uncovered areas render white.
		    cbuf.append("<rect x=\"0\" y=\"0\" ");
		    cbuf.append("width=\"");
		    cbuf.append(ds.getPage_width());
		    cbuf.append("\" height=\"");
		    cbuf.append(ds.getPage_height());
		    cbuf.append("\" style=\"fill:white\" />");
		    pdf_vect.writeStringLine(cbuf.toString(), ds);
		    J2C.pdfFree(cbuf);
		    return(0);
		}


		/*   Function:  int locatePdfData( SNBD_DOCSTREAM  *ds)
		 *
		 *   Parameters:   ds - Data Stream structure
		 *
		 *                   Description: Locates the %%SOF tag within the first
		 *                                500 bytes and the %%EOF tag that ends
		 *                                the commands, then reads the page size
		 *
		 */
		 static int locatePdfData(SNBD_DOCSTREAM ds)
		 {
		     int return_code=0;
		     int i;
		 	 for(i=0; i< 500 ; i++)
		 	 {
		 		// %%SOF must begin within the first 500 bytes; otherwise -3 is returned.
		 		if((ds.getSptr()[i] == '%') )
		 		{
		 			if(!pdf_vect.mismatchAt("%%SOF", ds.getSptr(), i, 5))
		 				break;
		 		}
		 	 }
		 	 if( i == 500 )
		 		return(-3);

		 	 for(; ;i++)
		 	 {
		 	    if((ds.getSptr()[i] == '%') )
		 		{
			 		// The end tag counts only when the byte at i+6, after "%%EOF" and one
			 		// separator, is zero. Slength becomes the tag's offset.
			 		if(!pdf_vect.mismatchAt("%%EOF", ds.getSptr(), i, 5))
			 			if( 0 == ds.getSptr()[i+6])
			 				break;
		 		}
		 	 }
		 	 ds.setSlength(i);
			 ds.setFont_angle(0);
		 	 return_code=pdf_vect.parsePageSize(ds);

		     if( return_code < 0 )
		     {
		     	return(return_code);
		     }
		     return(0);
		 }


		/*   Function:  int closeTextGroup( SNBD_DOCSTREAM  *ds)
		 *
		 *   Parameters:   ds -  Data Stream structure
		 *
		 *                    Description: This function handles the closing of a text group
		 *
		 */
		 static void closeTextGroup( SNBD_DOCSTREAM  ds)
		 {

		    // Start_text is 1 while a font <g> group is open. Calling this again after it is
		    // closed writes nothing.
		    if( ds.getStart_text() != 0 )
		    {
			    pdf_vect.writeStringLine(new String("</g>"), ds);
			    ds.setStart_text(0);
			}
			return;
		 }


		   /*   Function:  int drawArc( SNBD_DOCSTREAM * ds)
		    *
		    *   Parameters:   ds - A data stream structure for
		    *                      for the internal return buffer
		    *
		    *                   Description: Draws an arc shape.
		    *   An example is '<path d="M 150 150
		    *                            A 50 75, 0, 1, 0, 100, 175 L 175 150 Z" />
		    *
		    */
		 static int drawArc(SNBD_DOCSTREAM ds)
		 {
		   	String cbuf=null;

		   	// a filled arc is closed with a line and filled with the fill color

		   	if( ds.isFillFlag() )
		   	{
		   		cbuf= new String("<path ");
		   		// begin the path description
		   		cbuf+="d=\"M "+ds.getX1()+","+ds.getY1()+" ";
		   		// draw the arc
		   		cbuf+="A "+ds.getXsize()+","+ds.getYsize()+" 0 ";
		   		// The SVG large-arc flag is 1 unless a short arc is asked for, and the sweep flag
		   		// is 1 for a clockwise arc. The radii are Xsize and Ysize with no axis rotation.
		   		cbuf+=(ds.isShortArc() ? 0 : 1)+" ";
		   		cbuf+=(ds.isClockwiseArc() ? 1 : 0)+" ";
		   		cbuf+=ds.getX2()+","+ds.getY2()+" ";
		   		// Plug the hole by drawing a line to (xpos+xsize, ypos+ysize)
		   		cbuf+="L "+(ds.getXpos()+ds.getXsize())+","+(ds.getYpos()+ds.getYsize())+" ";
		   		// close the path
		   		cbuf+="Z\" ";
		   		// make the path have no line
		   		cbuf+="stroke=\"none\" ";
		   		// start the style flag
		   		cbuf+="style=\"";
		   		// Fill the path with the fill color
		    	cbuf+="fill:rgb("+ds.getFillRed()+","+ds.getFillGreen()+","+ds.getFillBlue()+");";
		    	// end the style flag
		    	cbuf+="\"/>";
		    	pdf_vect.writeStringLine(cbuf,ds); // write out arc
		    	cbuf=null;
		   	}
		   	// handle the edges of the arc
		   	if( ds.getStrokeWidth() > 0 )
		   	{
		   		// The outline is a separate, unclosed path, so the closing line of the filled
		   		// shape is never stroked.
		   		cbuf= new String("<path ");
		   		// begin the path description
		   		cbuf+="d=\"M "+ds.getX1()+","+ds.getY1()+" ";
		   		// draw the arc
		   		cbuf+="A "+ds.getXsize()+","+ds.getYsize()+" 0 ";
		   		cbuf+=(ds.isShortArc() ? 0 : 1)+" ";
		   		cbuf+=(ds.isClockwiseArc() ? 1 : 0)+" ";
		   		cbuf+=ds.getX2()+","+ds.getY2()+"\" ";
		   		// begin the style definiton
		    	cbuf+="style=\"";
		    	// stroke color
		    	cbuf+="stroke:rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+");";
		   		// set the width
		    	cbuf+="stroke-width:"+ds.getStrokeWidth()+";";
		   		// make the arc outline have no fill
		    	cbuf+="fill:none;";
		   		// end the style flag
		    	cbuf+="\"/>";
		    	pdf_vect.writeStringLine(cbuf,ds); // write out arc
		    	cbuf=null;
		    }
		   	return(0);
		}

		/*   Function:  int parseContent( SNBD_DOCSTREAM * ds)
		 *
		 *   Parameters:   ds       - A data stream structure for
		 *                           for the internal return buffer
		 *
		 *   Description: Parse the data stream and make the call to the PDF_vect opcodes
		 */
		static int parseContent( SNBD_DOCSTREAM ds)
		{
			int i,len=0,rc=0, image_counter=0;
			double[] p=new double[15];
			int[] param_len = new int[2];
			StringBuffer cbuf=null;
			byte[] text = new byte[5000];
			ds.setStart_text(0);// Not currently writing text

			byte[] sp=ds.getSptr();

			for( i=0,len=ds.getSptr().length ; i< len ; )
			{
				/********************************************************************
				* Search through the data stream to find a '/' indicator
				********************************************************************/
				while((sp[i] != '/') && (sp[i] != '%') && (i < len)) // goes to next command
					i++;
				if( i >= len )
					break;
				while(((sp[i] == '/') || (sp[i] == '%')) && (i < len))	// skips slashes
					i++;
				if( i >= len )
					break;
	       		if(sp[i] == 'F' && (!pdf_vect.mismatchAt("Font", sp, i, 4)))
	       		{
	       			// Keys such as /FontHeight and /FontName also start with "Font". Only a
	       			// following space or control byte marks the opcode; the keys are stepped over
	       			// by four bytes.
	       			if( sp[i + 4] <= 0x20 ) // the Font opcode itself, not a longer keyword
	       			{
					i = beginFont(ds, i);
					if( i < 0 )
						break;
	       			}
	       			else
	       				i+=4;
	       		}
	       		else if(sp[i] == 'X' && (!pdf_vect.mismatchAt("Xpos", sp, i, 4)))
	       		{
	       			i = pdf_vect.readOperands(sp, i, p, null, param_len,0);
	       			ds.setCur_xpos(p[0]);
	       		}
	       		else if(sp[i] == 'Y' && (!pdf_vect.mismatchAt("Ypos", sp, i, 4)))
	       		{
	       			i = pdf_vect.readOperands(sp, i, p, null, param_len,0);
	       			ds.setCur_ypos(p[0]);
	       		}
	       		else if(sp[i] == 'S' && (!pdf_vect.mismatchAt("SOTU", sp, i, 4)))  // SOT in UNICODE
	       		{
	       			i = pdf_vect.readOperands(sp, i, p, text, param_len,0);

	       			if( 0 <  param_len[0])
	       			{
		       			// writeText may swap and offset Xpos/Ypos for page rotation. They are set
		       			// again from the current position before every text run, so the change
		       			// never accumulates.
		       			ds.setXpos(ds.getCur_xpos());
		       			ds.setYpos(ds.getCur_ypos());
		       			ds.setData_ptr(text);
		       			ds.setData_length(param_len[0]);
		       			rc=writeText(ds, true);
		       			// Rotate applies to a single text run, so the angle is cleared after it.
		       			ds.setFont_angle(0);
	       			}
	       		}
	       		else if(sp[i] == 'S' && (!pdf_vect.mismatchAt("SOT", sp, i, 3)))
	       		{
	       		    i = pdf_vect.readOperands(sp,i,p, text, param_len,0);
	       		    ds.setXpos(ds.getCur_xpos());
	       		    ds.setYpos(ds.getCur_ypos());

	       		    // A lone byte in 0x80–0x9F is a CP1252 character whose code point differs from
	       		    // the byte value. It is mapped through CP1252_UNICODE and sent as one two-byte
	       		    // character.
	       		    if((1 == param_len[0]) &&  (text[0]&0xff) > 0x7f && (text[0] & 0xff)  <0xa0 )
	       		    {
	       		    	short  unicode= CP1252_UNICODE[(text[0]& 0xff ) -0x80];
	       		    	byte[]  s= new byte[2];
	       		    	// The low byte goes first, the order writeText reads in hex mode. For
	       		    	// example 0x85 maps to 0x2026, is stored as {0x26, 0x20} and comes out as
	       		    	// "&#x2026;".
	       		    	s[0]=(byte)(unicode & 0xff);
	       		    	s[1]=(byte)((unicode >> 8) & 0xff);
	       		    	ds.setData_ptr(s);
	       		    	ds.setData_length(s.length);
	       		    	rc=writeText(ds, true);
	       		    }
	       		    else
	       		    {
	       		    	ds.setData_ptr(text);
	       		    	ds.setData_length(param_len[0]);

	       		    	rc=writeText(ds, false);
	       		    }
	       		    ds.setFont_angle(0);
	       		}
	       		else if(sp[i] == 'S' && (!pdf_vect.mismatchAt("SVGS", sp, i, 4))) // raw SVG, copied through up to %%SVGE
				{
					// Skips "SVGS" and one separator byte.
					int start_svg=i+5;

					// i stops at the %%SVGE tag. "SVGE" matches no opcode, so the next pass
					// resumes after it.
					while(pdf_vect.mismatchAt("%%SVGE", sp, i, 6))
						i++;
					param_len[0]=i-start_svg;
					// A block of 256 KB or more is dropped; that is the size of the buffer
					// save_svg gives ds.
					if(param_len[0] < 256*1024)
						pdf_vect.writeStringLine(new String(sp, start_svg,param_len[0]), ds);
				}
	       		else if(sp[i] == 'W' && (!pdf_vect.mismatchAt("Watermark", sp, i, 9))) // the evaluation mark, drawn as docext draws it on an SVG page
				{
					// Skips "Watermark" and one separator. The mark text runs to the next line
					// feed.
					int start_mark=i+10;

					while(sp[i] != 10)
						i++;
					closeTextGroup(ds);
					pdf_vect.writeStringLine(docext.svg_watermark(new String(sp, start_mark, i-start_mark), ds.getPage_width(), ds.getPage_height()), ds);
					// Tells save_svg the page already carries its mark, so no second one is added.
					ds.setWatermark(true);
				}
	       		else if(sp[i] == 'I' && (!pdf_vect.mismatchAt("Image", sp, i, 5))) // embedded image
				{
	       			// writeImage returns the position after DrawImage, so the image keys and data
	       			// in between are never scanned as opcodes. A negative value means no %%SOI was
	       			// found.
	       			i = writeImage( ds, i);
	       			if( i < 0 )
	       				break;
	       			image_counter++;
				}
				else if(sp[i] == 'M' &&  (!pdf_vect.mismatchAt("Moveto", sp, i, 6)))
				{
					i = pdf_vect.readOperands(sp, i,p, null, param_len,0);
					ds.setCur_xpos(p[0]);
					ds.setCur_ypos(p[1]);

					// Outside a path, Moveto only updates the current position.
					if (ds.path_id !=0 )
						rc=moveTo(ds);
				}
	       		else if(sp[i] == 'L' && (!pdf_vect.mismatchAt("Line", sp, i, 4)))
				{
	        		i = pdf_vect.readOperands(sp,i,p, null, param_len,0);

	        		ds.setXpos(p[0]);
					ds.setYpos(p[1]);

	        		if(p[2] >= 0)
	        			ds.setStrokeWidth((float)p[2]);

	        		// drawLine starts at the current position, which then moves to the end point,
	        		// so successive Line opcodes chain.
	        		rc=drawLine(ds);

		       		ds.setCur_xpos(p[0]);
		       		ds.setCur_ypos(p[1]);
				}
				else if(sp[i] == 'R' && (!pdf_vect.mismatchAt("Rectangle", sp, i, 9)))
				{
	       		    i = pdf_vect.readOperands(sp,i,p, null, param_len,0);

	       		    ds.setXpos(p[0]);
	       		    ds.setYpos(p[1]);
	       		    ds.setXsize(p[2]);
	       		    ds.setYsize(p[3]);

	       		    if( p[4] >= 0 )
	       		    	ds.setStrokeWidth((float)p[4]);
	       		    else
	       		    	ds.setStrokeWidth((float)1.0);

	       			rc=drawRectangle(ds);
				}
				else if(sp[i] == 'R' && (!pdf_vect.mismatchAt("RoundRectangle", sp, i, 14)))
				{
	       		    i = pdf_vect.readOperands(sp,i,p, null, param_len,0);
	       		    ds.setXpos(p[0]);
	       		    ds.setYpos(p[1]);
	       		    ds.setXsize(p[2]);
	       		    ds.setYsize(p[3]);
	       		    ds.setXd(p[4]);
	       		    ds.setStrokeWidth((float)p[6]);
	       		    ds.setFillFlag((p[7] == 1.0));
	       		    drawRoundRectangle(ds);
				}
				else if(sp[i] == 'F' && (!pdf_vect.mismatchAt("FilledRectangle", sp, i, 15)))
				{
	       		    i = pdf_vect.readOperands(sp,i,p, null, param_len,0);

	       		    ds.setXpos(p[0]);
	       		    ds.setYpos(p[1]);
	       		    ds.setXsize(p[2]);
	       		    ds.setYsize(p[3]);

	       		    if( p[4] >= 0 )
	       		    	ds.setStrokeWidth((float)p[4]);
	       		    else
	       		    	ds.setStrokeWidth(1);

	       			rc=drawFilledRectangle(ds);
				}
				else if(sp[i] == 'E' && (!pdf_vect.mismatchAt("Ellipse", sp, i, 7)))
				{
		        	i = pdf_vect.readOperands(sp,i, p, null, param_len,0);

		        	ds.setXpos(p[0]);
		        	ds.setYpos(p[1]);
		        	ds.setXsize(p[2]);
		        	ds.setYsize(p[3]);

		        	ds.setStrokeWidth((float)p[5]);
		        	ds.setFillFlag((p[6] == 1.0));

		       		rc=drawEllipse(ds);
				}
				else if(sp[i] == 'P' && (!pdf_vect.mismatchAt("Polygon", sp, i, 7)))
				{
		        	i = pdf_vect.readOperands(sp,i,p, null, param_len,0);

		        	if( p[1] >= 0 )
		        		ds.setFillFlag(( p[1] == 1.0));
		        	if( p[2] >= 0 )
		        		ds.setStrokeWidth((float)p[2]);
		        	if( p[3] >= 0 )
		        		ds.setLineJoin((int)p[3]);
		        	else
		        		ds.setLineJoin(0);

		        	if( p[0] > 0 )
		        	{
		        		ds.setPolyPoints(new Point[(int)p[0]]);
		        		int start=0,end=0;
		        	    int poly_index;
		        		// one "x y" pair per line, ended by an empty line
		        		for(poly_index=0;;)
		        		{
		        			if(sp[i]==10 && sp[i+1]==10)
		        				break;
		        			start=i+1;
		        			end=i+1;

		        			// The do-while always consumes the first byte, so each number is at
		        			// least one byte long.
		        			do
		        				end++;
		        			while(sp[end]!=' ');

		        			String xconv = new String(Arrays.copyOfRange(sp,start, end));
		        			float x_float = Float.parseFloat(xconv);
		        			start=end+1;
		        			end++;
		        			do
		        				end++;
		        			while(sp[end]!=10);
		        			String yconv = new String(Arrays.copyOfRange(sp,start, end));
		        			float y_float = Float.parseFloat(yconv);
		        			i=end;
		        			ds.getPolyPoints()[poly_index]=new Point();
		        			ds.getPolyPoints()[poly_index].x=Math.round(x_float);
		        			ds.getPolyPoints()[poly_index].y=Math.round(y_float);
		        			poly_index++;
		        		}
		        	}
		        	if( p[0] > 0 )
		       			rc=drawPolygon(ds); // returns zero
				}
				else if(sp[i] == 'P' && (!pdf_vect.mismatchAt("Path", sp, i, 4)))
				{
		        	i = pdf_vect.readOperands(sp, i,p, null, param_len,0);

		        	ds.setFillFlag((p[0] == 1.0));
		        	ds.setStrokeFlag((p[1] == 1.0));
		        	ds.setStrokeWidth((float)p[2]);

		        	// The steps are the rest of the line after the operands. trim removes the
		        	// leading separator and any trailing carriage return.
		        	int start=i++;

		        	while(sp[i] != 10)
		        		i++;
		        	ds.setPathSteps(new String(sp, start, i-start).trim());

	        		writePath(ds);
			   	}
				else if(sp[i] == 'A' && (!pdf_vect.mismatchAt("Arc", sp, i, 3)))
				{
		        	i = pdf_vect.readOperands(sp, i,p, null, param_len,0);
		        	ds.setX1(p[0]);
		        	ds.setY1(p[1]);
		        	ds.setX2(p[2]);
		        	ds.setY2(p[3]);
		        	ds.setXpos(p[4]);
		        	ds.setYpos(p[5]);
		        	ds.setXsize(p[6]);
		        	ds.setYsize(p[7]);
		        	ds.setShortArc((p[8] == 1.0));
		        	ds.setClockwiseArc((p[9] == 1.0));
		        	ds.setStrokeWidth((float)p[10]);
		        	ds.setFillFlag((p[11] == 1.0));

		        	rc=drawArc(ds);
				}
				else if(sp[i] == 'C' && (!pdf_vect.mismatchAt("Curve", sp, i, 5)))
				{
		        	i = pdf_vect.readOperands(sp,i,p, null, param_len,0);
		        	ds.setXpos(p[0]);
		        	ds.setYpos(p[1]);
		        	ds.setXsize(p[2]);
		        	ds.setYsize(p[3]);
		        	rc=drawCurve(ds);
				}
				else if(sp[i] == 'R' && (!pdf_vect.mismatchAt("Rotate", sp, i, 6)))
				{
	        		i = pdf_vect.readOperands(sp, i,p, null, param_len,0);
	        		ds.setFont_angle((int)p[0]);
				}
	       		else if(sp[i] == 'P' && (!pdf_vect.mismatchAt("PageRotate", sp, i, 10)))
				{
	        	   i = pdf_vect.readOperands(sp, i,p, null, param_len,0);
	        	   ds.setFontAngleRelativeToPage((int)p[0]);
				}
				else if(sp[i] == 'C' && (!pdf_vect.mismatchAt("Color", sp, i, 5)))
				{
		    	   i = pdf_vect.readOperands(sp, i,p, null, param_len,0);
		    	   ds.setRed((int)p[0]);
		    	   ds.setGreen((int)p[1]);
		    	   ds.setBlue((int)p[2]);
				}
				else if(sp[i] == 'F' && (!pdf_vect.mismatchAt("FillColor", sp, i, 9)))
				{
		       	   i = pdf_vect.readOperands(sp, i,p, null, param_len,0);
		       	   ds.setFillRed((int)p[0]);
		       	   ds.setFillGreen((int)p[1]);
		       	   ds.setFillBlue((int)p[2]);
				}
				else if(sp[i] == 'E' && (!pdf_vect.mismatchAt("EndPath", sp, i, 7)))
				{
					i+=7;
		        	rc=endPath(ds);
				}
				else if(sp[i] == 'S' && (!pdf_vect.mismatchAt("StartPath", sp, i, 9)))
				{
					i+=9;
		        	rc=startPath(ds, p[0],p[1]);
				}
				else if(sp[i] == 'E' && (!pdf_vect.mismatchAt("EOF", sp, i, 3)))
				{
					break;
				}
				// Every operand slot is reset to -1 after each opcode, so an operand the stream
				// leaves out reads as -1. Checks such as p[2] >= 0 therefore mean "given", and a
				// missing value keeps the earlier setting.
				for( int j = 0; j < p.length ; j++) // get rid of stale data
					p[j]=-1;
			 }
			 cbuf=null;
			 return( rc );
		}

	   /*   Function: int writeText( SNBD_DOCSTREAM  *ds, boolean hex_text)
	    *
	    *   Parameters:   ds - Data Stream structure for
	    *                    internal work space
	    *                 hex_text - data holds two byte characters
	    *
	    *                    Description: Place the actual text on the page
	    *
	    */
		static int writeText( SNBD_DOCSTREAM  ds, boolean hex_text)
		{
			int rc=0;
			String cbuf1;
			int   i,j;
			byte[] buf;

			if(ds.getStart_text() == 0)
			{
				openTextGroup(ds);
			}
			// Black text writes no style and takes the fill:rgb(0,0,0) of the enclosing group.
			if( ds.getRed() == 0 && ds.getGreen() == 0 && ds.getBlue() == 0 )
				cbuf1=new String("<text");
			else
			{
				// Masking with 0xff keeps each component in 0..255.
				cbuf1=new String("<text style=\"fill:rgb("+(ds.getRed() & 0xff)+","+(ds.getGreen()& 0xff)+","+(ds.getBlue()&  0xff)+");\"");
			}

			// Page rotation takes precedence over Rotate. At 90 the point moves to (page_width −
			// y, x), so with width 612, (100, 200) becomes (412, 100). At 270 it moves to (y,
			// page_height − x), so with height 792, (100, 200) becomes (200, 692).
			if(ds.getFontAngleRelativeToPage() == 90)
			{
				double temp=ds.getYpos();
				ds.setYpos(ds.getXpos());
				ds.setXpos(ds.getPage_width()-temp);
			}
			else if(ds.getFontAngleRelativeToPage() == 270)
			{
				double temp=ds.getXpos();
				ds.setXpos(ds.getYpos());
				ds.setYpos(ds.getPage_height()-temp);
			}
			// The text is then turned about its own anchor, so the glyphs start at the moved point
			// and run in the rotated direction.
			if( ds.getFontAngleRelativeToPage() == 270 || ds.getFontAngleRelativeToPage() == 90)
			{
				cbuf1+= new String(" x="+docext.svg_coord_quoted(ds.getXpos())+" y="+docext.svg_coord_quoted(ds.getYpos())
													+ " transform=\"rotate("+docext.svg_coord(ds.getFontAngleRelativeToPage()));
			    cbuf1+= new String(","+docext.svg_coord(ds.getXpos())+","
			        	  			 +docext.svg_coord(ds.getYpos())+") \">");
	        }
			else if( ds.getFont_angle()!=0)
			{
			     cbuf1+= new String(" x="+docext.svg_coord_quoted(ds.getXpos())
			    						  +" y="+docext.svg_coord_quoted(ds.getYpos())+" transform=\"rotate("+docext.svg_coord(ds.getFont_angle()));
			     cbuf1+= new String(","+docext.svg_coord(ds.getXpos())+","
			        	  			 +docext.svg_coord(ds.getYpos())+") \">");
			}
			else
			{
				cbuf1 += new String(" x="+docext.svg_coord_quoted(ds.getXpos())
			 	 +" y="+docext.svg_coord_quoted(ds.getYpos())+">");
			}

			// Six bytes per input byte covers the longest output form, "&#xHH;", in the
			// single-byte branch.
			buf=new byte[ds.getData_length()*6];// Leave room for a bloat 6 times
			if(hex_text)
			{
			    // Characters are byte pairs with the low byte first, so data_length is expected to
			    // be even. Each pair becomes one "&#xHHHH;" reference, and a 0x0000 pair is
			    // written as 0020, a space.
			    for( j=0,i=0 ; i< ds.getData_length() ; i+=2)
			    {
			    	if(ds.getData_ptr()[i] == 0x00 && ds.getData_ptr()[i+1] == 0x00)
			    	{
			    		buf[j++] = '0';
			    		buf[j++] = '0';
			    		buf[j++] = '2';
			    		buf[j++] = '0';

			    	}
			    	else
			    	{
			    		buf[j++] =(byte) SnbdUtil.toHex((char)((ds.getData_ptr()[i+1]>> 0x4)&0x0f));
			    		buf[j++] =(byte) SnbdUtil.toHex((char)( ds.getData_ptr()[i+1]&0x0f));
			    		buf[j++] =(byte) SnbdUtil.toHex((char)((ds.getData_ptr()[i]>> 0x4)&0x0f));
			    		buf[j++] =(byte) SnbdUtil.toHex((char)( ds.getData_ptr()[i]&0x0f));
			    	}
					cbuf1+= new String("&#x");

					String xconv = new String(buf, 0, j);
					cbuf1+= xconv;
	                cbuf1+= new String(";");
			    	// buf only holds the current pair's four digits and is reused for the next
			    	// character.
			    	j=0;
			    }
			}
			else
			{
			     for(j=0,i=0;i< ds.getData_length() ; i++)
			     {
			     	// Bytes above 0x7F are referenced by their value as a Latin-1 code point. '&'
			     	// and '<' are referenced so the element text stays well formed. Control bytes
			     	// and space all become a plain space.
			     	if((ds.getData_ptr()[i]&0x00ff)> 0x7f || ds.getData_ptr()[i] == '&' || ds.getData_ptr()[i] ==  '<')
			     	{
			     		buf[j++]='&';
			     		buf[j++]='#';
			     		buf[j++]='x';
			    		buf[j++] =(byte) SnbdUtil.toHex((char)((ds.getData_ptr()[i]>> 0x4)&0x0f));
			    		buf[j++] =(byte) SnbdUtil.toHex((char)( ds.getData_ptr()[i]&0x0f));
			    		buf[j++]=';';
			     	}
			     	else if((ds.getData_ptr()[i]&0x00ff) < 0x21)
			     		buf[j++]=(byte)' ';
			     	else
			     		buf[j++]=ds.getData_ptr()[i];
			     }
	    	     String xconv = new String(buf, 0, j);
	    	     cbuf1+= xconv;
			}
			cbuf1+= new String("</text>");
			pdf_vect.writeStringLine(cbuf1, ds);
			return( 0 );
		}

		 /*
		  *   Function:  int drawLine( SNBD_DOCSTREAM *ds)
		  *
		  *   Parameters:   ds -  Data Stream structure
		  *
		  *                    Description: Draws a line based on endpoints
		  *
		  */
		 static int drawLine( SNBD_DOCSTREAM ds)
		 {
			 if(ds.path_id!=0)
			 {
				 pdf_vect.writeStringLine(new String("L "+docext.svg_coord(ds.getXpos())+" "+docext.svg_coord(ds.getYpos())), ds);
			 }
			 else
			 {
				 String cbuf=new String("<line x1="+docext.svg_coord_quoted(ds.getCur_xpos())+" y1="
			    					+docext.svg_coord_quoted(ds.getCur_ypos())+" x2="+docext.svg_coord_quoted(ds.getXpos())
			    					+" y2="+docext.svg_coord_quoted(ds.getYpos()));
			     cbuf+=new String(" style=\"stroke: ");
			     cbuf+=new String("rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+");\"/>");
			     pdf_vect.writeStringLine(cbuf, ds);
			 }
			 return( 0 );
		}

		  /*
		   *   Function:  int startPath( SNBD_DOCSTREAM *ds, double x, double y)
		   *
		   *   Parameters:
		   *
		   *                    Description: Opens a path definition; the path id
		   *                                 is the current output file position
		   *
		   */
		 static int startPath( SNBD_DOCSTREAM ds, double xf, double yf)
		 {

		 	// The path is written as a top-level defs block, so any open font group is closed
		 	// first.
		 	closeTextGroup(ds);
			// The file position is nonzero once the header is written and grows with every write,
			// so each path gets its own id. A path_id of 0 means no path is open; Moveto, Line and
			// Curve then write standalone output instead of path data.
			ds.path_id=ds.getFh().getFile_pos();
			pdf_vect.writeStringLine(new String("<defs>"), ds); // place Polylines in a definitions block
			pdf_vect.writeStringLine(new String("<path id=\"ID"+ds.path_id+"\" d = \""), ds);
			return 0;
		 }

		   /*
		    *   Function:  int endPath( SNBD_DOCSTREAM * ds)
		    *
		    *   Parameters:
		    *
		    *                    Description: completes a Path action
		    *
		    */
		 static int endPath( SNBD_DOCSTREAM ds)
		 {

		    if(ds.path_id!=0)
		    {
		    	pdf_vect.writeStringLine(new String("\"/>"), ds);
		    	pdf_vect.writeStringLine(new String("</defs>"), ds);// Close the Polyline special definition block
		    	pdf_vect.writeStringLine(new String("<g>"), ds);// start a group block
		    	// The defined path is filled even-odd with the Color components, not FillColor.
		    	pdf_vect.writeStringLine(new String("<g style=\"fill-rule:evenodd; fill: rgb")+
									(new String("("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+");\">")), ds);// enclose it to set fill
		       pdf_vect.writeStringLine(new String("<use xlink:href=\"#ID"+ds.path_id+"\"/>"), ds); // reference the defined path
		       pdf_vect.writeStringLine(new String("</g>"), ds); // close this subgroup
		       pdf_vect.writeStringLine(new String("</g>"), ds); // close the group block
		    }
		    // This is reset even when no path was open, so later drawing falls back to standalone
		    // elements.
		    ds.path_id=0;
		    return 0;
		  }


		    /*
		    *   Procedure:  void writePath( SNBD_DOCSTREAM *ds)
		    *
		    *   Parameters:  ds - Data Stream structure
		    *
		    *                    Description: Writes a path element from the path steps
		    *
		    */
		 static void writePath( SNBD_DOCSTREAM ds)
		 {
			 String cbuf=new String("<path d=\""+xmlAttr(ds.getPathSteps())+"\" fill=\"");

			 // See of we have a fill specification
			 if( ds.isFillFlag() )
				 cbuf+="rgb("+ds.getFillRed()+","+ds.getFillGreen()+","+ds.getFillBlue()+")\"";
			 else
				 cbuf+="none\"";
			 // Check the stroke flag
			 if( ds.isStrokeFlag() )
			 {
				 cbuf+=" stroke=\"rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+")\"";
			 }
			 else
				 cbuf+=" stroke =\"none\"";
			 // Now the width
			 cbuf+=" stroke-width=\""+ds.getStrokeWidth()+"\"";
			// Finalize the path
			 cbuf+="/>";
			 pdf_vect.writeStringLine(cbuf, ds);
		 }
		 /*
		   *   Function:  drawRectangle( SNBD_DOCSTREAM *ds)
		    *
		    *   Parameters:   ds       - A data stream structure for
		    *                            for the internal return buffer
		    *
		    *                    Description: Create a rectangle object
		    *
		    */
		 static int drawRectangle( SNBD_DOCSTREAM  ds)
		 {
			 String cbuf = new String("<rect x="+docext.svg_coord_quoted(ds.getXpos())+" y="+docext.svg_coord_quoted(ds.getYpos()));
			 cbuf+=new String(" width="+docext.svg_coord_quoted(ds.getXsize())+" height="+docext.svg_coord_quoted(ds.getYsize()));
			 pdf_vect.writeStringLine(cbuf,ds);
			 cbuf=new String(" style=\"fill:none;");
			 pdf_vect.writeStringLine(cbuf,ds);
			 cbuf=new String(" stroke:");
			 cbuf+=new String("rgb("+ds.getRed()+", "+ds.getGreen()+", "+ds.getBlue()+");\"/>");
			 pdf_vect.writeStringLine(cbuf,ds);
			 return( 0 );
		}


		static int drawFilledRectangle( SNBD_DOCSTREAM ds)
		{
			String cbuf= "<rect x="+docext.svg_coord_quoted(ds.getXpos())+" y="+docext.svg_coord_quoted(ds.getYpos());
			cbuf+=" width="+docext.svg_coord_quoted(ds.getXsize())+" height="+docext.svg_coord_quoted(ds.getYsize());
			cbuf+=" style=\"fill:rgb("+ds.getFillRed()+","+ds.getFillGreen()+","+ds.getFillBlue()+");\"/>";
			pdf_vect.writeStringLine(cbuf, ds);
			return( 0 );
		}

	 /*
		   *   Function:  drawRoundRectangle( SNBD_DOCSTREAM *ds)
		    *
		    *   Parameters:   ds       - A data stream structure for
		    *                            for the internal return buffer
		    *
		    *                    Description: Create a rounded rectangle object
		    *
		    */
		 static void drawRoundRectangle( SNBD_DOCSTREAM  ds)
		 {
			 String cbuf;
			 cbuf =  "<rect ";
			 cbuf += "x=\""+ds.getXpos()+"\" ";
			 cbuf += "y=\""+ds.getYpos()+"\" ";
			 cbuf += "width=\""+ds.getXsize()+"\" ";
			 cbuf += "height=\""+ds.getYsize()+"\" ";
			 // Both corner radii come from Xd, so the corners are circular.
			 cbuf += "rx=\""+ds.getXd()+"\" ";
			 cbuf += "ry=\""+ds.getXd()+"\" ";
			 cbuf += "style=\"";
			 if ( ds.isFillFlag())
				 cbuf +="fill:rgb("+ds.getFillRed()+","+ds.getFillGreen()+","+ds.getFillBlue()+"); ";
			 else
				 cbuf += "fill:none;";
			 if( ds.getStrokeWidth()>0.0 )
			 {
				 cbuf += "stroke-width:"+ds.getStrokeWidth()+"; ";
				 cbuf += "stroke:rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+"); ";
		     }
			 cbuf += "\" ";
			 cbuf += "/>";
			 pdf_vect.writeStringLine(cbuf, ds);
		}

		  /*
		  *   Function:  drawEllipse( SNBD_DOCSTREAM *ds)
		  *
		  *   Parameters: ds - Data Stream Structure
		  *
		  *			    Description: This function handles the conversion of a pdf2 ellipse to svg
		  *
		  */
		 static int drawEllipse( SNBD_DOCSTREAM ds)
		 {
				String cbuf;
				// Xpos/Ypos is the bounding box corner. For example, x 10, y 20 and size 100 × 50
				// give centre (60, 45) and radii 50 and 25.
				float xrad = (float)ds.getXsize()/(float)2.0;
				float yrad = (float)ds.getYsize()/(float)2.0;
				float cx = (float)ds.getXpos() + xrad;
				float cy = (float)ds.getYpos() + yrad;

				cbuf =  "<ellipse ";
				cbuf += "cx=\""+cx+"\" ";
				cbuf += "cy=\""+cy+"\" ";
				cbuf += "rx=\""+xrad+"\" ";
				cbuf += "ry=\""+yrad+"\" ";
				cbuf += "style=\"";
				if ( ds.isFillFlag())
					cbuf +="fill:rgb("+ds.getFillRed()+","+ds.getFillGreen()+","+ds.getFillBlue()+");";
				else
					cbuf += "fill:none;";
				cbuf += "stroke:rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+");";
				cbuf += "stroke-width:"+ds.getStrokeWidth()+";";
				cbuf += "\"/>";
				pdf_vect.writeStringLine(cbuf, ds);
				return 0;
		}

		 /*
		   *   Function:  drawPolygon( SNBD_DOCSTREAM * ds)
		    *
		    *   Parameters:   ds       - A data stream structure for
		    *                            for the internal return buffer
		    *
		    *                    Description: Create a polygon object
		    *
		    */
		 static int drawPolygon( SNBD_DOCSTREAM  ds)
		 {
			 String cbuf="<polygon ";
			 cbuf += "points=\"";
			 int i=0;
			 for(i=0;i<ds.getPolyPoints().length;i++)
			 {
				 cbuf += ds.getPolyPoints()[i].x+","+ds.getPolyPoints()[i].y;
				 if(i!=ds.getPolyPoints().length-1)
					 cbuf += " ";
				 else
					 cbuf += "\" ";
			 }
		 	cbuf += "style=\"";

			if (ds.isFillFlag())
				cbuf +="fill:rgb("+ds.getFillRed()+","+ds.getFillGreen()+","+ds.getFillBlue()+");";
			else
				cbuf += "fill:none;";
			cbuf += "stroke:rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+");";
			cbuf += "stroke-width:"+ds.getStrokeWidth()+";";
			cbuf += "stroke-linejoin:";

			// 0, 1 and 2 select miter, round and bevel; any other value writes the property with
			// no keyword.
			if(ds.getLineJoin() == 0)
				cbuf += "miter";
			else if( ds.getLineJoin() == 1 )
				cbuf += "round";
			else if(ds.getLineJoin() == 2)
				cbuf += "bevel";

			cbuf += ";";
			cbuf += "\"/>";
			pdf_vect.writeStringLine(cbuf, ds);
			return( 0 );
		}

		 /*
		   *   Function:  int writeImage( SNBD_DOCSTREAM *ds, int start_pos)
		   *
		   *   Parameters:   ds - Data Stream structure
		   *                 start_pos - where the Image opcode is found in the stream
		   *
		   *                    Description: reads the image keys and data, converts
		   *                                 the data where needed and writes it
		   *                                 as a base64 encoded image element
		   *
		   *   Returns:      the stream position after the DrawImage opcode,
		   *                 or -1 if no %%SOI tag is found
		   *
		   */
		 static int writeImage(SNBD_DOCSTREAM ds, int start_pos)
		 {
			 int start_image;
			 int jpeg_len=0, mask=0;
			 int[] param_len=new int[1];
			 byte[] temp = new byte[40];
			 byte[] jpeg;
			 byte[] sptr;
			 DataInputStream istream=null;
			 Snowbnd snowbnd;
			 int file_type = 0;
			 double imageAngle, imageOpacity;

			 closeTextGroup(ds);

			 pdf_vect.findKeyValue(ds, "/ImageWidth", start_pos, temp,param_len);
			 int image_width=pdf_vect.snbddoc_atoi(temp);

			 pdf_vect.findKeyValue(ds, "/ImageHeight", start_pos,  temp, param_len);
			 int image_height=pdf_vect.snbddoc_atoi(temp);

			 pdf_vect.findKeyValue(ds, "/Bitsperpixel", start_pos, temp, param_len);
			 int bits_per_pixel=pdf_vect.snbddoc_atoi(temp);
			 temp[0]=0;

			 pdf_vect.findKeyValue(ds, "/Mask", start_pos, temp, param_len);
			 mask=pdf_vect.snbddoc_atoi(temp);
			 temp[0]=0;
			 pdf_vect.findKeyValue(ds, "/ImageAngle", start_pos, temp, param_len);
			 imageAngle=pdf_vect.snbddoc_dtoi(temp,0);
			 temp[0]=0;
			 pdf_vect.findKeyValue(ds, "/ImageOpacity", start_pos, temp, param_len);
			 imageOpacity=pdf_vect.snbddoc_dtoi(temp,0);

			 int compression_type=0;

			 pdf_vect.findKeyValue(ds, "/Compression", start_pos, temp, param_len);
			 // Compression codes are 2 for CCITT G4, 1 for JPEG, 0 for an uncompressed raster and
			 // -1 for an image file passed to Snowbnd. A name matching none of these leaves 0.
			 if( !pdf_vect.mismatchAt("CCITT_G4", temp, 0, 8) )
			 {
			 	compression_type=2;
			 }
			 else if( !pdf_vect.mismatchAt("JPEG", temp,0, 4))
			 {
			 	compression_type=1;
			 }
			 else if( !pdf_vect.mismatchAt("NONE",  temp, 0, 5))
			 {
			 	compression_type=0;
			 }
			 else if(!pdf_vect.mismatchAt("IMAGE",  temp, 0, 5))
				 compression_type=-1;

			 pdf_vect.findKeyValue(ds, "/Length", start_pos, temp, param_len);
			 jpeg_len=pdf_vect.snbddoc_atoi(temp);
			 jpeg=new byte[jpeg_len+100];
			 sptr=ds.getSptr();
			 // The data starts on the line after the %%SOI tag, past any run of CR and LF bytes.
			 while( sptr[start_pos] != '%' || pdf_vect.mismatchAt("%%SOI", sptr, start_pos, 5))
			 {
				start_pos++;
				if(start_pos >= ds.getSptr().length)
					break;
			 }
			 if( start_pos >= ds.getSptr().length )
				return( -1 );
			 while(( sptr[start_pos] != '\n') && (sptr[start_pos] != '\r'))
				start_pos++;
			 while(( sptr[start_pos] ==  '\n') || (sptr[start_pos] == '\r' ))
				 start_pos++;
			 start_image = start_pos;
			 System.arraycopy(sptr, start_image, jpeg, 0,jpeg_len);

			 start_image += jpeg_len;
			 if( ( compression_type != 0 ) && ( compression_type != 2 ))
			 {
				 // JPEG data is written unchanged
				 if(compression_type == -1)
				 {
					 istream=new DataInputStream(new ByteArrayInputStream(jpeg));

					 snowbnd=new Snowbnd();
					 file_type= snowbnd.IMGLOW_get_filetype(istream);
					 // Type -1 data that is already file type 43 is written unchanged. Anything
					 // else is decoded and saved as type 43, the same type the raw and fax
					 // branches produce.
					 if( 43 != file_type )
					 {
						 // For file type 6 the wmf background is taken from the current fill color
						 // before decoding.
						 if(6 == file_type)
						 {
							 wmf.backgroundColor=new Color(ds.getFillRed(), ds.getFillGreen(), ds.getFillBlue());
						 }
						 snowbnd.IMG_decompress_bitmap(istream, 0);
						 jpeg=snowbnd.IMG_save_bitmap( -1,-1,43,param_len);
						 jpeg_len=param_len[0];
					 }
				 }
			 }
			 else if( ( compression_type == 0 ) || ( compression_type == 2 ))
			 {
				 istream=new DataInputStream(new ByteArrayInputStream(jpeg));
					if(compression_type == 0)
					{
						snowbnd=new Snowbnd(image_width, image_height,bits_per_pixel);
						snowbnd.dis_dib.header.biCompression=0;
						int actual_bytes=0;
						int working_bytes=SnbdUtil.size_for_long(image_width, bits_per_pixel);
						byte[] sub_start;

						// Source rows are packed: the stride is (width+7)/8 bytes at 1 bpp and
						// width × bpp/8 otherwise. For example, 100 pixels give 13 bytes at 1 bpp
						// and 300 at 24 bpp. Each row handed to put_raster is working_bytes long.
						if(bits_per_pixel ==1)
						{
							actual_bytes = ((image_width+7)/8);
							sub_start=new byte[working_bytes+10];
						}
						else
						{
							actual_bytes = image_width * (bits_per_pixel/8);
							sub_start = new byte[working_bytes+10];
						}
						for( int j = 0,k=0 ; j <  image_height ;j++,k+=actual_bytes)
						{
							 System.arraycopy(jpeg,k,sub_start, 0,working_bytes);
							 snowbnd.put_raster(sub_start, j, working_bytes);
						 }
					 }
					 else
					 {
						snowbnd=new Snowbnd();
						snowbnd.IMG_decompress_fax(istream,image_width,image_height,-1,2,0);
					 }
					 // 4-bit images are promoted to 8 bits before saving.
					 if ( snowbnd.getBitsPerPixel() == 4 )
					 {
						 snowbnd.IMG_promote_8();
					 }
					 jpeg=snowbnd.IMG_save_bitmap(-1, -1,43,param_len);
					 jpeg_len=param_len[0];
			 }
			 int j=0;
			 double[] dispos_data  = new double[8];
			 int[] dispos_len = new int[2];
			 for (j=start_image; j < ds.getSptr().length ; )
			 {
				if( sptr[j] == 'D' && !pdf_vect.mismatchAt("DrawImage", sptr, j, 9))
				{
					j = pdf_vect.readOperands(sptr, j,dispos_data, null, dispos_len,0);
					ds.setXpos(dispos_data[0]);
					ds.setYpos(dispos_data[1]);
					ds.setXsize(dispos_data[2]);
					ds.setYsize(dispos_data[3]);
					break;
				}
				j++;
			}
			// Without a DrawImage nothing is written; returning the stream length ends
			// parseContent's loop.
			if( j >= ds.getSptr().length )
			{
				return( j );
			}

			if(mask != 0 )
			{
				pdf_vect.writeStringLine("<defs>", ds);
				 // The mask id uses the DrawImage position j, which differs for each image in the
				 // stream, so ids do not collide.
				 String cbuf = new String("<mask id=\"mask"+j);
				 cbuf += "\"";
				 cbuf += new String(" x=\"0\"  y=\"0\" width="+docext.svg_coord_quoted(ds.getXsize())+
						 " height="+docext.svg_coord_quoted(ds.getYsize())+">");
				 pdf_vect.writeStringLine(cbuf, ds);
			}

			//Here, if angle != 0 then, add an transform with rotation to the image
			String cbuf = new String("<image x="+docext.svg_coord_quoted(ds.getXpos())+
											" y="+docext.svg_coord_quoted(ds.getYpos())+
											" width="+docext.svg_coord_quoted(ds.getXsize())+
		 									" height="+docext.svg_coord_quoted(ds.getYsize()));
			if( 0 != imageOpacity )
			{
		 		cbuf += " opacity="+docext.svg_coord_quoted(imageOpacity);
			}
			else
				cbuf +=" opacity=\"1.0\"";
			if( 0 != imageAngle )
			{
		 		// Rotation is about the image centre, truncated to whole units. For example, x 100
		 		// with width 201 gives 200.
		 		cbuf += " transform=\"rotate("+imageAngle+","+((int)(ds.getXpos()+ds.getXsize()/2.0))+","+((int)(ds.getYpos()+ds.getYsize()/2.0))+")\" ";
			}

			cbuf += " xlink:href=\"";
			cbuf += "data:image/";
			// Only JPEG keeps its own MIME type; every other image is labelled png.
			if(compression_type != 1)
			 cbuf += (new String("png;base64,"));
			else
			 cbuf += (new String("jpeg;base64,"));

			 // writeStringLine ends the prefix with the newline value set in save_svg. The -2
			 // below matches that two-byte value, so the base64 text continues the href on the
			 // same line.
			 pdf_vect.writeStringLine(cbuf, ds);
			 // step back over the newline so the data directly follows the prefix
			 ds.getFh().seek(-2,1);
			 // The 200 extra zero bytes let writeBase64 finish a final group when jpeg_len is not
			 // a multiple of three.
			 byte[] data_ptr=new byte[jpeg_len+200];
			 System.arraycopy(jpeg,0, data_ptr,0, jpeg_len);
			 writeBase64(ds.getFh(), data_ptr, jpeg_len);
			 pdf_vect.writeStringLine((new String("\"/>")), ds);
			// The image becomes the mask content and a black rectangle is painted through it.
			// Under SVG luminance masking, light image areas show black and dark areas show
			// nothing.
			if( mask != 0 )
			{
				 pdf_vect.writeStringLine("</mask>", ds);
				 pdf_vect.writeStringLine("</defs>", ds);
				 pdf_vect.writeStringLine("<g>", ds);
				 cbuf = new String("<rect x="+docext.svg_coord_quoted(ds.getXpos())+
				 							" y="+docext.svg_coord_quoted(ds.getYpos())+
											" width="+docext.svg_coord_quoted(ds.getXsize())+
				 							" height="+docext.svg_coord_quoted(ds.getYsize()));
				 cbuf += " ";
				 cbuf += " mask=\"url(#mask"+j+")\"";
				 cbuf += " style=\"fill: rgb(0,0,0)\"/>";
				 pdf_vect.writeStringLine(cbuf, ds);
				 pdf_vect.writeStringLine("</g>", ds);
			}
			return( j );
		}

		/*
	   *   Function:  writeBase64( SnbdFileio ofh, byte[] data_ptr, int compress_index)
	   *
	   *   Parameters:   ofh -  Output file handle
	   *                  data_ptr - The data to encode
	   *                  compress_index - Number of bytes to encode
	   *
	   *                   Description: write base64 format of the data, in blocks
	   *                                of up to 100 x 19 groups, without padding
	   *
	   */
		static int writeBase64(SnbdFileio ofh, byte[] data_ptr, int compress_index)
		{
		    byte[] data_buffer=new byte[96];   // Base64 alphabet
			String converted = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
			// The deprecated getBytes(int,int,byte[],int) keeps only the low byte of each char,
			// which is exact for this ASCII alphabet.
			converted.getBytes(0, 64, data_buffer, 0);
		    byte[] compress_mem = new byte[7620];
		    int ptr_color=0, base=0;

			 // A block holds at most 100 × 19 groups, which is 1900 × 4 = 7600 characters and fits
			 // the 7620 bytes of compress_mem. Each block is written as one run with no line
			 // breaks.
			 while(ptr_color < compress_index)
			 {
				 int i=0;
				 for(int line=0; line < 100; line++)
				 {
					 for(int group=0; group < 19; group++)
					 {
						 // Each group packs three bytes into 24 bits and emits four 6-bit alphabet
						 // indices. For bytes 0x4D 0x61 0x6E, base is 0x4D616E and the indices 19,
						 // 22, 5, 46 give "TWFu".
						 base = ((data_ptr[ptr_color]&0x00ff)<<16) + ((data_ptr[ptr_color+1]&0x00ff)<<8) + (data_ptr[ptr_color+2]&0x00ff);
						 ptr_color += 3;
						 compress_mem[i++] = data_buffer[(base>>18)&0x0000003f];
						 compress_mem[i++] = data_buffer[(base>>12)&0x0000003f];
						 compress_mem[i++] = data_buffer[(base>>6)&0x0000003f];
						 compress_mem[i++] = data_buffer[base&0x0000003f];
						 // The last group may read up to two bytes beyond compress_index, so
						 // data_ptr needs at least two spare bytes after the data. writeImage
						 // reserves 200 zeroed ones.
						 if(ptr_color >= compress_index)
							 break;
					 }
					 if(ptr_color >= compress_index)
						 break;
				 }
				 ofh.writeFully(compress_mem, 0, i);
			 }
			 return( 0 );
		}


		/*   Function:  int moveTo( SNBD_DOCSTREAM *ds)
		 *
		 *   Parameters:    ds    -  Data  stream structure
		 *
		 *                   Description:  Writes a move to the current position
		 *                                 into the open path
		 *
		 */
		static int moveTo( SNBD_DOCSTREAM ds)
		{
			pdf_vect.writeStringLine(new String("M "+docext.svg_coord(ds.getCur_xpos())+" "
						+docext.svg_coord(ds.getCur_ypos())), ds);
			return( 0 );
		}

		/*
		  *   Function:  int drawCurve( SNBD_DOCSTREAM *ds)
		  *
		  *   Parameters:    ds - Data stream structure
		  *
		  *					Description: This function handles the conversion of a pdf2 curve to svg
		  *
		  */
		 static int drawCurve( SNBD_DOCSTREAM ds)
		 {
				if(ds.path_id!=0)
				{
					pdf_vect.writeStringLine(new String("C "+docext.svg_coord(ds.getXpos())+" "+docext.svg_coord(ds.getYpos())+
						" "+docext.svg_coord(ds.getXsize())+" "+docext.svg_coord(ds.getYsize())), ds);
				}
				else
				{
					String cbuf=new String("<curveto x1="+docext.svg_coord_quoted(ds.getXpos())+" y1="
	    					+docext.svg_coord_quoted(ds.getYpos())+" x2="+docext.svg_coord_quoted(ds.getXsize())
	    					+" y2="+docext.svg_coord_quoted(ds.getYsize()));
				    cbuf+=(new String(" style=\"stroke: "));
				    cbuf+=(new String("rgb("+ds.getRed()+","+ds.getGreen()+","+ds.getBlue()+");\"/>"));
				    pdf_vect.writeStringLine(cbuf, ds);
				}
				return( 0 );
		}

		/*
		 *   Function:  int beginFont( SNBD_DOCSTREAM *ds, int  start_counter)
		 *
		 *   Parameters:   ds       - Private data stream structure
		 *                  start_counter - Starting position of the
		 *                             Font tag
		 *
		 *            Description: This routine reads the font keys,
		 *                         opens a text group and writes the
		 *                         font style into the document
		 *
		 */
		 static int beginFont( SNBD_DOCSTREAM ds, int start_counter)
		 {
			 int[] param_len=new int[1];
			 int cCnt=0;

			 byte[]  tbuffer = new byte[40];
			 byte[]  buffer  = new byte[1536];

			 closeTextGroup(ds);

			 // The group is marked open before the keys are read, so an early return still leaves
			 // it for closeTextGroup to close.
			 ds.setStart_text(1);
			 String cbuf = new String("<g"); // open text buffer

    		 pdf_vect.writeStringLine(cbuf, ds);   // write out start of text buffer opcode

			 // get the font height

			 pdf_vect.findKeyValue(ds, "/FontHeight", start_counter, tbuffer, param_len);
			 // A missing /FontHeight or /FontName returns a negative value, which stops
			 // parseContent.
			 if( param_len[0] < 0 )
			 {
				 	return( param_len[0] );
			 }
			 else
			 {
				 ds.setFont_height(pdf_vect.snbddoc_dtoi(tbuffer,0));
			 }
			 // now get the bold attribute

			 pdf_vect.findKeyValue(ds, "/FontBold", start_counter, tbuffer, param_len);
			 if( param_len[0] < 0 )
			 {
				ds.setBold(0);
			 }
			 else
			 {
			 	ds.setBold(pdf_vect.snbddoc_atoi(tbuffer));
			 }

			 // now get the italic attribute

			 pdf_vect.findKeyValue(ds, "/FontItalic", start_counter, tbuffer, param_len);
			 if( param_len[0] < 0 )
			 {
				 ds.setItalic(0);
			 }
			 else
			 {
			 	ds.setItalic(pdf_vect.snbddoc_atoi(tbuffer));
			 }

			 // now get the underline attribute

			 pdf_vect.findKeyValue(ds, "/FontUnderline", start_counter, tbuffer, param_len);
			 if( param_len[0] < 0 )
			 {
				ds.setUnderline(0);
			 }
			 else
			 {
			 	ds.setUnderline(pdf_vect.snbddoc_atoi(tbuffer));
			 }

			 // now get the name of the font
			 pdf_vect.findKeyValue(ds, "/FontName", start_counter, tbuffer, param_len);
			 if( param_len[0] < 0 )
			 {
			 	return( param_len[0] );
			 }
			 else
			 {
				 // The name stops at a NUL, a non-ASCII byte or the end of tbuffer.
				 for( cCnt = 0; tbuffer[cCnt] != '\0' && ((tbuffer[cCnt]) & 0x00ff) < 128  && cCnt < tbuffer.length; cCnt++ );
		    	 tbuffer[cCnt] = '\0';
		    	 cbuf= new String("style=\"font-family:'");
		    	 int k;
				 for( k=0 ; k < cCnt ; k++)
				 {
					 // Control bytes become spaces so the attribute stays on one line.
					 if(tbuffer[k] < 0x20)
						 tbuffer[k]=0x20; // avoid an eol character
				 }
				 ds.setFont_name(new String(tbuffer,0,cCnt));
			     cbuf+=xmlAttr(ds.getFont_name());
				 // A font height of 16 gives 16 × 3 / 4 = 12pt.
				 double temp = (ds.getFont_height()*3)/4;	// pt adjusted height
			      cbuf+=new String("'; font-size:"+docext.svg_coord(temp)+"pt;");
			     cbuf+=new String(" fill:rgb(0,0,0);");
			     if( 0 != ds.getBold() )
			     	 cbuf+=new String(" font-weight:bold;");
			     if( 0 != ds.getItalic() )
			     	 cbuf+=new String(" font-style:italic;");
			     // Underline is written only here; a group reopened by openTextGroup carries bold
			     // and italic only.
			     if( 0 != ds.getUnderline() )
			     	 cbuf+=new String(" text-decoration: underline;");
			     cbuf+=new String("\">" );
			     pdf_vect.writeStringLine(cbuf, ds);
			     // Scanning resumes right after "Font", and the loop steps over the key names that
			     // follow.
			     return( start_counter+4 );
			  }
		}
		/**
		 * Opens a text group with the current font settings.
		 *
		 * @param ds data stream
		 * @return status code 0=SUCCESS
		 */
		static int openTextGroup(SNBD_DOCSTREAM ds)
		{
			// Used when text arrives with no group open, for example after a path or image closed
			// it. It reuses the font settings from the last Font opcode.
			ds.setStart_text(1);
			String cbuf= new String("<g"); // open text buffer

			pdf_vect.writeStringLine(cbuf, ds);   // write out start of text buffer opcode

			cbuf= new String("style=\"font-family:'");

			cbuf+=xmlAttr(ds.getFont_name());
			double temp = (ds.getFont_height()*3)/4;	// pt adjusted height
			cbuf+=(new String("'; font-size:"+docext.svg_coord(temp)+"pt;"));
			cbuf+=(new String(" fill:rgb(0,0,0);"));
			if( 0 != ds.getBold() )
				cbuf+=(new String(" font-weight:bold;"));
			if( 0 != ds.getItalic() )
				cbuf+=(new String(" font-style:italic;"));
			cbuf+=(new String("\">" ));
			pdf_vect.writeStringLine(cbuf, ds);
			return 0;
		}

		/**
		 * Encodes text for use inside a double quoted XML attribute value.
		 */
		private static String xmlAttr(String s)
		{
			if( s == null )
				return "";
			StringBuilder sb = new StringBuilder(s.length());
			for( int k = 0; k < s.length(); k++ )
			{
				char c = s.charAt(k);
				switch( c )
				{
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '"': sb.append("&quot;"); break;
					default: sb.append(c);
				}
			}
			return sb.toString();
		}

}
