package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.office;
import java.awt.Font;
import java.awt.FontMetrics;

public class doc extends SnowDoc implements DocumentInputInterface
{
    private static  int defaultLimit = 40;

    private  ReaderState context = null;

	static int drawTextRecord(ReaderState state, RenderContext2 ctx) {
		int textwidth, textheight, idx;
		double x, y;
		DoublePoint bounds = null;
		FontMetrics fm = null;
		Font f = null;
		Font oldf = null;
		byte[] buffer = null;
		BlockTable block = null;
		String sTmp = null;
		Buffer n = new Buffer();
		byte[] str = new byte[256];
		byte[] xstr = new byte[256];
		byte f1; // unicode flag
		int f2, len, xlen;
		try {
		byte[] header = new byte[PageSetup.SIZE];
		if (null == header)
		    return (-1);

		office.office_read(state.file, state.origin, ctx.paragraphState.cells[ctx.paragraphState.columnIndex].fileOffset,
                               PageSetup.SIZE, state.buffer, header, 0);

		PageSetup.read(header, 0);

		if ( PageSetup.firstShort != PageSetup.SIZE )
		    return (0);

		if ( PageSetup.firstInt < 512 )
		    buffer = new byte[512];
		else
		    buffer = new byte[PageSetup.firstInt];

		if (null == buffer)
		    return (-1);

		if ( PageSetup.firstInt < 512 ) {
		    office.office_read(state.file, state.origin, 
				    ctx.paragraphState.cells[ctx.paragraphState.columnIndex].fileOffset + PageSetup.SIZE,
		    		512, state.buffer, buffer, 0);
		}
		else {
		    office.office_read(state.file, state.origin, 
				    ctx.paragraphState.cells[ctx.paragraphState.columnIndex].fileOffset + PageSetup.SIZE,
		    		PageSetup.firstInt, state.buffer, buffer, 0);
		}

		int pos = 0;
		block = new BlockTable();
		if (null == block)
		    return (-1);

		block.x = byte2Int(buffer, pos);
		if ( block.x == 0xffffffff )
		    pos += 4;
		block.y = byte2Short(buffer, pos, false);
		idx = (block.y >> 2) & 0x001f;
		if ( idx == 25 ) 
		    idx = 0;

		// a leading 0xffffffff marks the layout with two-byte string lengths
		if ( block.x == 0xffffffff ) {
		    pos += 2;
		    f2 = 1;
		}
		else {
		    pos += 4;
		    f2 = 0;
		}

		block.width = byte2Short(buffer, pos, false);
		pos += 2;
		block.height = byte2Short(buffer, pos, false);
		pos += 2;

		if ( f2 == 0 ) {
		    len = buffer[pos]&0xff;
		    n.size = len;
		    if ( (n.size > 0) && (n.data.length > 0) && (len <= n.data.length) )
		    	System.arraycopy(buffer, pos+1, n.data, 0, len);
		    if ( n.size + 1 < n.data.length )
		    	n.data[n.size+1] = 0;
		    block.top = n.copy();
		    pos += n.size + 2;

		    len = buffer[pos]&0xff;
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len <= n.data.length) )
		            System.arraycopy(buffer, pos+1, n.data, 0, len);
			if ( n.size + 1 < n.data.length )
		            n.data[n.size+1] = 0;
			block.bottom = n.copy();
		    }
		    else {
		    	block.bottom = new Buffer();
		    }
		    pos += n.size + 2;

		    block.depth = byte2Short(buffer, pos, false);
		    pos += 2;

		    len = buffer[pos]&0xff;
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len <= n.data.length) )
		            System.arraycopy(buffer, pos+1, n.data, 0, len);
			if ( n.size + 1 < n.data.length )
		            n.data[n.size+1] = 0;
			block.right = n.copy();
		    }
		    else {
		    	block.right = new Buffer();
		    }
		    pos += n.size + 2;

		    len = buffer[pos]&0xff;
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len <= n.data.length) )
		            System.arraycopy(buffer, pos+1, n.data, 0, len);
			if ( n.size + 1 < n.data.length )
		            n.data[n.size+1] = 0;
			block.front = n.copy();
		    }
		    else {
		    	block.front = new Buffer();
		    }
		    pos += n.size + 2;

		    n.size = buffer[pos]&0xff;
		    pos += n.size + 2;

		    n.size = buffer[pos]&0xff;
		    pos += n.size + 2;
		}
		else {
		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.data != null) {
			if ( len * 2 <= n.data.length )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.top = n.copy();
		    }
		    pos += n.size*2 + 4;

		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.size > 0) {
			if ( len * 2 <= n.data.length )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.bottom = n.copy();
		    }
		    else {
		    	block.bottom = new Buffer();
		    }
		    pos += n.size*2 + 4;

		    block.depth = byte2Short(buffer, pos, false);
		    pos += 2;

		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data != null) && (len * 2 <= n.data.length) )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.right = n.copy();
		    }
		    else {
		    	block.right = new Buffer();
		    }
		    pos += n.size*2 + 4;

		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len * 2 <= n.data.length) )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.front = n.copy();
		    }
		    else {
		    	block.front = new Buffer();
		    }
		    pos += n.size*2 + 4;

		    n.size = byte2Short(buffer, pos, false);
		    pos += n.size*2 + 4;

		    n.size = byte2Short(buffer, pos, false);
		    pos += n.size*2 + 4;

		}

		len = byte2Short(buffer, pos, false);
		if ( (short) len == -1 )
		    f1 = 1;
		else
		    f1 = 0;

		pos += 2;
		int num = 0;
		if ( f1 == 1 ) {
		    len = byte2Short(buffer, pos, false);
		    if (len < 0)
		    	len = 0;
		    num = len;
		    pos += 2;
		    len = byte2Short(buffer, pos, false);
		    xlen = len;
		    pos += 2;
		}
		else {
		    len = byte2Short(buffer, pos, false);
		    if (len < 0)
		    	len = 0;
		    num = len;
		    pos += 4;
		    len = byte2Short(buffer, pos, false);
		    xlen = len;
		    pos += 2;
		    pos += 2;
		    pos += byte2Short(buffer, pos, false);
		}

		// walk the string entries, stopping at the one selected by idx
		len = 0;
		for (int item = 0; item < num; item++) {
		    str = new byte[256];
		    if (f1 == 1) {
			int count = byte2Short(buffer, pos, false);
			pos += 2;
			if ((str != null) && (count*2 <= str.length)) {
            	System.arraycopy(buffer, pos, str, 0, count*2);
			}
			pos += count*2;
			len = count*2;
		    }
		    else {
			int count = buffer[pos]&0xff;
			pos += 1;
			if ((str != null) && (count > 0) && (count < str.length)) {
            	System.arraycopy(buffer, pos, str, 0, count);
			}
			pos += count;
			len = count;
		    }
			
		    if ( (xstr != null) &&  (xlen <= xstr.length)) {
				System.arraycopy(buffer, pos, xstr, 0, xlen);
			}
		    pos += xlen;
		    if ( idx == item )
		    	break;
		}

		f = TextLayout.createFont(state, ctx, true, false);
		oldf = TextLayout.restoreFont(ctx.gfxAlt, f);

		if ( 0 == f1 ) {
		    sTmp = new String(str, 0, len);
		    bounds = TextLayout.measureText(f, sTmp, ctx.gfxAlt);
		}
		else {
		    char[] temparr = new char[len];
		    int i, j;
		    for (i = 0, j = 0; i < len; i += 2, j++)
	    		temparr[j] = (char) ((str[i+1]<<8) + (str[i]&0xff));
		    temparr[j] = 0;
		    sTmp = new String(temparr, 0, len/2);
		    bounds = TextLayout.measureText(f, sTmp, ctx.gfxAlt);
		}

		textwidth = (int)bounds.x;
		textheight = (int)bounds.y;

		y = ctx.paragraphState.widthPt + ctx.paragraphState.cellWidth + ctx.paragraphState.shadowX;
		if (ctx.paragraphState.margins.y + y + textwidth > ctx.paragraphState.margins.height) {
		    x = 0;
		    ctx.paragraphState.cellWidth = textwidth;
		    ctx.padding.y += ctx.rotation;
		    y = 0;
		}
		else {
		    x = y;
		    ctx.paragraphState.cellWidth += textwidth;
		    if (ctx.rotation < textheight)
		    	ctx.rotation = textheight;
		    y = ctx.rotation - textheight + ctx.skew;
		}


		if (ctx.underlineFlag) {
		    if (false == ctx.inHeader) {
				ctx.gfxAlt.drawString(sTmp,
				    (int) (x + ctx.paragraphState.margins.y), 
				    (int) (ctx.padding.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y + y + ctx.gfxAlt.getFontMetrics().getMaxAscent()));
		    }
		    else {
				DoublePoint db;
				int advance = 0;
				int i;
				fm = ctx.gfxAlt.getFontMetrics();
		
				for (i = 0; i < len; ) {
				    sTmp = new String(str, i, 1);
				    db = TextLayout.measureText(f, sTmp, ctx.gfxAlt);
				    if (0 == f1) {
						docext.snbd_add_text(ctx.extStream, str, i, 
						    toPoints((int)(ctx.paragraphState.margins.y + x + advance), ctx.resolution), 
						    toPoints((int)(ctx.padding.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y + y + fm.getAscent()), ctx.resolution), 
						    toPoints((int)db.x, ctx.resolution), 
						    toPoints((int)db.y, ctx.resolution), 1);
						i += 1;
				    }
				    else {
						db = TextLayout.measureText(f, new String(str, i, 1), ctx.gfxAlt);
						docext.snbd_add_text_unicode(ctx.extStream, str, i, 
						    toPoints((int)(ctx.paragraphState.margins.y + x + advance), ctx.resolution), 
						    toPoints((int)(ctx.padding.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y + y + fm.getAscent()), ctx.resolution), 
						    toPoints((int)db.x, ctx.resolution), 
						    toPoints((int)db.y, ctx.resolution), 2);
						i += 2;	
				    }
		
				    advance = (int) (advance + db.x);
				}
		    }
		}

		TextLayout.restoreFont(ctx.gfxAlt, oldf);

		ctx.glyphBounds[ctx.tabStop].x = (int) (ctx.paragraphState.margins.y + ctx.padding.x + x);
		ctx.glyphBounds[ctx.tabStop].y = (int) (ctx.shadow.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y);
		ctx.glyphBounds[ctx.tabStop].width = ctx.glyphBounds[ctx.tabStop].x + textwidth;
		ctx.glyphBounds[ctx.tabStop].height = ctx.glyphBounds[ctx.tabStop].y + textheight;
		ctx.tabStop++;
		return (textheight);
		}
		catch (Exception e) {
			return (-38);
		}
	}

}
