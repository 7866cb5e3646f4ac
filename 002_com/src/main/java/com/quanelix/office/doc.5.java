package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.OFFICE_STREAM;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;

public class doc extends SnowDoc implements
	DocumentInputInterface
{
    
    private static int defaultLimit = 0x28;

    private int offset = 0;
    private ReaderState context = null;

    /**
     * Reads the style records; a record may take its settings from an
     * earlier record given by index (0xfff means none).
     */
    static int parseObjectRecords( ReaderState state, RenderContext2 page )
    {
	Descriptor header = null;
	Object tmp = null;
	long limit = 0;
	int pos = 0;
	byte [] data = null;
	int pending = 0;
	int count = 0;
	int status = 0;
	int tmp2 = 0;
	short size = 0;

	if ( 0 < state.reader.primaryLength )
	{
	    limit = state.reader.primaryLength;
	    data = new byte[state.reader.primaryLength];
	    if ( null == data )
		return -1;
	    office.office_read( state.file, state.pair[state.objectCount],
		state.reader.primaryOffset + state.pageCount,
		state.reader.primaryLength, state.buffer, data, 0 );
	  
	    int offset = 0;
	    int temp = byte2Short( data, offset );
	    offset += 2;
	    header = Descriptor.read( data, offset );
	    pos = offset + temp;
	    size = header.kindA;
	}
	else if ( 0 < state.reader.altLength )
	{
	    limit = state.reader.altLength;
	    data = new byte[state.reader.altLength + 200];
	    if ( null == data )
		return -1;
	    office.office_read( state.file, state.pair[state.objectCount],
		state.reader.altOffset + state.pageCount,
		state.reader.altLength, state.buffer, data, 0 );
	  
	    int offset = 0;
	    int temp = byte2Short( data, offset );
	    offset += 2;
	    header = Descriptor.read( data, offset );
	    pos = offset + temp;
	    size = header.kindA;
	}
		
	if ( 0 >= size )
	    return 0;

	state.groups = new Snapshot[size];
	if ( null == state.groups )
	    return -1;
	
	for ( int idx = 0; idx < header.kindA; idx++ )
	{
	    state.groups[idx] = new Snapshot();
	}

	int idx = 0;
	while ( pos + 4 < limit && idx < size )
	{
	    resetCharProps( state.groups[idx].decodeState );
	    resetDecodeState( state.groups[idx].pageState,
			      page.resolution );
	    resetCharProps( state.groups[idx].cellState );
	    state.groups[idx].cellState.asciiFont = header.extras[0];
	    state.groups[idx].cellState.highAnsiFont = header.extras[0];
	    state.groups[idx].cellState.eastAsiaFont = header.extras[1];
	    state.groups[idx].cellState.otherFont = header.extras[2];
	    
	    for ( int core = 0; core < 9; core++ )
	    {
		state.groups[idx].slots[core] = new Chunk();
	    }
	    
	    int start = pos;

	    short len = byte2Short( data, pos );
	    pos += 2;
	    
	    if ( len < 0 || len < header.kindB || pos + len > data.length )
	    {
		pos = (int)limit;
		continue;
	    }
		    
	    DirEntry [] group =
		DirEntry.readEntries( data,
				      pos, 
				      header.kindB );

	    int offset = pos + header.kindB;
	    short val;
	    if ( state.position == 0 )
	    {
		val = byte2Short( data, offset );
		offset += 2;
	    }
	    else
	    {
		val = data[offset];
		offset += 1;
	    }

	    int valLen = ( state.position == 0 ) ? (val + 1) * 2 : val + 1;
	    if ( val < -1 || offset + valLen > data.length )
		break;

	    state.groups[idx].payloadA = new byte[(val + 1) * 2];
      
	    if ( state.position == 0 )
	    {
		if ( state.groups[idx].payloadA != null )
		{
		    System.arraycopy( data, offset,
				      state.groups[idx].payloadA, 0,
				      (val + 1) * 2 );
		}
		offset += (val + 1) * 2;
	    }
	    else
	    {
		if ( null != state.groups[idx].payloadA )
		{
		    System.arraycopy( data, offset,
				      state.groups[idx].payloadA, 0,
				      val + 1 );
		}
		
		offset += val + 1;
		if ( 1 == offset % 2 )
		    ++offset;
	    }
		    
	    state.groups[idx].version = (short)(group[0].prevSibling & 0xfff);
	    state.groups[idx].flagByte = (byte)(group[0].nextSibling & 0x00f);
	    state.groups[idx].countA = (short)((group[0].nextSibling >> 4) & 0xfff);
	    state.groups[idx].countB = (short)((group[0].childId >> 4) & 0xfff);
	    state.groups[idx].countC = 0;
	    state.groups[idx].payloadB = null;
	    int match = -1;
		    
	    for ( int n = 0; n < idx; n++ )
	    {
		if ( state.groups[n].pageState.paraStyle == state.groups[idx].countA &&
		     state.groups[idx].countA != 0xfff )
		{
		    copyState( state.groups[idx].pageState,
			       state.groups[n].pageState );
		    state.groups[idx].pageState.paraStyle = state.groups[n].pageState.paraStyle;
		    copyStyle( page, state.groups[idx].cellState, 
			       state.groups[n].cellState );
		    break;
		}
		else if ( state.groups[idx].countA != 0xfff &&
			  state.groups[n].cellState.styleIndex == state.groups[idx].countA )
		{
		    copyStyle( page, state.groups[idx].cellState, 
			       state.groups[n].cellState );
		    break;
		}
	    }
	    
	    switch ( state.groups[idx].flagByte )
	    {
		case 3:
		    if ( (group[0].childId & 0xf) > 0 )
		    {
			short xsize = byte2Short( data, offset );
			offset += 2;
			if ( xsize < 0 || offset + xsize > data.length )
			    xsize = 0;
		
			parseCharacterRecords( state, page, data, offset, 
					       state.groups[idx].decodeState, 
					       xsize, 1 );
			offset += xsize;
			if ( 1 == (offset - start) % 2 )
			{
			    offset += 1;
			}
		    }
		    pending = 1;
		    // falls through
		case 1:
		    if ( 1 == state.groups[idx].flagByte ||
			 0 != pending )
		    {
			int blockLen = byte2Short( data, offset );
			offset += 2;
			if ( 2 <= blockLen && offset + blockLen <= data.length )
			{
			    blockLen -= 2;
			    int num = byte2Short( data, offset, false ) & 0xffff;
			    offset += 2;
			    
			    state.groups[idx].countC = (short)blockLen;
			    state.groups[idx].payloadB = new byte[blockLen+8];
			    System.arraycopy( data, offset,
					      state.groups[idx].payloadB, 0, 
					      blockLen );
			    
			    parseParagraphRecords( state, page, 
						   state.groups[idx].payloadB,
						   0,
						   state.groups[idx].pageState, 
						   blockLen, 0 );
			    
			    offset += blockLen;

			    state.groups[idx].pageState.paraStyle = num;
			}
			
			if ( 1 == (offset - start) % 2 )
			{
			    offset += 1;
			}
		    }
		    
		    pending = 1;
		    // falls through
		case 2:
		    if ( (2 == state.groups[idx].flagByte ||
			  0 != pending) &&
			 offset < start + len + 2 )
		    {
			int off = byte2Short( data, offset );
			if ( 1 == off % 2 ) off++;
			offset += 2;
			if ( 2 != state.groups[idx].flagByte )
			    state.groups[idx].cellState.styleIndex = (short)state.groups[idx].pageState.paraStyle;
				    
			if ( 0 < off && offset + off <= data.length )
			{
			    state.groups[idx].slots[0].length = off;
			    state.groups[idx].slots[0].payload = 
				new byte[off + 8];

			    if ( null != state.groups[idx].slots[0].payload )
			    {
				System.arraycopy( data, offset, 
						  state.groups[idx].slots[0].payload, 0,
						  off );
			    }
			
			    parseRecordBlock( state.groups[idx] );
			    parseRecords( page, state.groups[idx].slots[0].payload,
					  0, 
					  state.groups[idx].cellState, off, 
					  (byte)0, 1 );
			}
			
			int end = offset + off;
		    }
		    break;
		case 4:
		    if ( 4 == state.groups[idx].flagByte )
		    {
			int blockLen = byte2Short( data, offset );
			offset += 2;
			if ( 2 <= blockLen && offset + blockLen <= data.length )
			{
			    blockLen -= 2;
			    short num = byte2Short( data, offset );
			    offset += 2;

			    for ( int n = 0; n < idx; n++ )
			    {
				if ( state.groups[n].pageState.paraStyle == state.groups[idx].countA &&
				     state.groups[idx].countA != 0xfff )
				{
				    copyState( state.groups[idx].pageState,
					       state.groups[n].pageState );
				    copyStyle( page, state.groups[idx].cellState, 
					       state.groups[n].cellState );
				}
			    }
			    
			    parseParagraphRecords( state, page, data, offset,
						   state.groups[idx].pageState, 
						   blockLen, 0 );
			    offset += blockLen;

			    state.groups[idx].pageState.paraStyle = num;
			}
			
			if ( 1 == (offset - start) % 2 )
			{
			    offset += 1;
			}
		    }
		    
		    pending = 0;
		    break;
		case 0:
		default:
		{
		    int val1 = start + len + 2;
		    break;
		}
	    }
		    
	    pos = start + len + 2;
      
	    while ( (pos < data.length) &&
		    (0 == buff2Byte( data, pos )) )
	    {
		pos++;
	    }
		    
	    if ( 1 == (pos - start) % 2 )
	    {
		pos--;
	    }

	    idx++;
	}

        state.entryCount = idx;
	return status;
    }
    
    /**
     * Finds the table entry whose range holds the given offset and applies
     * its settings to the current layout.
     */
    static int locatePageRange( ReaderState state, int msgOffset, 
				ObjectTable table, 
				RenderContext2  page )
    {
	int i = 0;
	int lastOffset = 0;
	int span = 0;
	int range = 0;
	long first = 0;
	long second = 0;
	int value = 0;

	int oldLevel = page.footerLayout.level;
	
	initPageDefaults( page, page.footerLayout );
	while ( range == 0 && i < table.tableCount )
	{
	    if ( table.paragraphs[i].start <= msgOffset && 
		 msgOffset < table.paragraphs[i].end )
	    {
		range = 1;
		span = i;
		break;
	    }
	    
	    i++;
	}
	
	if ( range == 0 && 0 == table.tableCount )
	{
	    page.footerLayout = page.headerLayout.createLayout( page.resolution );
	}
	else
	{
	    parseTableRecords( page, page.footerLayout,
			       table.paragraphs[span].bytes,
			       table.paragraphs[span].length );
	}

	if ( oldLevel > page.footerLayout.level && 
	     0.0 == page.posY )
	{
	    page.posY = ((page.footerLayout.outer.bottom - 
			  page.footerLayout.inner.top) *
			 (page.footerLayout.rowCount - 1) + page.padding.baseline) /
		page.footerLayout.rowCount;
	}
	
	if ( oldLevel > page.footerLayout.level && 
	     (int)page.posY > page.padding.baseline )
	{
	    page.padding.baseline = page.posY;
	}

	return span;
    }

    
    /**
     * Reads document flags from the info block.
     */
    static int readDocumentFlags( ReaderState state, RenderContext2  page )
    {
	int idx = 0;
	byte [] data = new byte[state.reader.infoLength];
	if ( null == data )
	    return -1;
	office.office_read( state.file, state.pair[state.objectCount],
	    state.reader.infoOffset + state.pageCount,
	    state.reader.infoLength, state.buffer, data, 0 );
      
	state.error = ((1 == (data[0] & 1)) ? true : false);
	int tmp = byte2Short( data, 10);
      
	int lineHeight = (int)(tmp * page.resolution / 1440.0);
	state.mark = lineHeight;
      
	int lvalue = byte2Int( data, 84 );
      
	if ( (lvalue & 0x00080000) != 0 )
	    state.byteA = 1;
	else
	    state.byteA = 0;
      
	state.byteB = 0;
	if ( 85 < data.length )
	    if ( (data[85] & 0x40) != 0 )
		state.byteB = 1;
      
      
	if ( state.reader.infoLength > 512 )
	    lvalue = data[512];
      
	if ( (lvalue & 2) != 0 && 
	     state.reader.infoLength > 512 )
	    state.counter = 1;
	else
	    state.counter = 0;

	return idx;
    }
    

    /**
     * Reads Word page table entries.
     */
    static int readPageTable( ReaderState state )
    {
          int idx = 0;
          int status = 0;
	  byte [] buff = null;
	  
          state.document.numPages = state.reader.listLength / 0x10;
	  if ( 0 == state.document.numPages )
	      return status;
          
	  if ( 512 < state.reader.listLength )
	  {
	      buff = new byte[state.reader.listLength];
	  }
	  else
	  {
	      buff = new byte[0x200];
	  }
	  
	  if ( null == buff )
	      return -1;

          office.office_read( state.file, state.pair[state.objectCount],
                    state.reader.listOffset + state.pageCount,
                    state.reader.listLength, state.buffer, buff, 0 );
          
          state.document.pages = new Block[state.document.numPages];
	  if ( null == state.document.pages )
	      return -1;
	  
          for ( int i = 0; i < state.document.numPages; i++ )
          {
                state.document.pages[i] = 
			new Block();
                state.document.pages[i].type = byte2Int( buff, idx );
                idx = idx + 4;
                
                state.document.pages[i].offset = byte2Int( buff, idx );
	  }
          idx = idx + 4;
          
          for ( int i = 0; i < state.document.numPages; i++ )
          {
                idx = idx + 2;
                            
                state.document.pages[i].length = byte2Int( buff, idx );
                idx = idx + 4;
                idx = idx + 4;
                idx = idx + 2;
	  }
          
          for ( int i = 0; i < state.document.numPages; i++ )
          {
                if ( state.document.pages[i].length != 0xffffffff )
                {
                      office.office_read( state.file, state.extent,
                                state.lineCount + state.document.pages[i].length,
                                0x200, state.buffer, buff, 0 );
                            
                      int pos = 0;
                      state.document.pages[i].flags = byte2Short( buff, pos );
                      if ( state.document.pages[i].flags > 512 )
                      {
                            short limit = state.document.pages[i].flags;
                      }
                            
                      pos += 2;
                            
                      if ( state.document.pages[i].flags > 0 &&
                           pos + state.document.pages[i].flags <= buff.length )
                            state.document.pages[i].data = 
				new byte[state.document.pages[i].flags];
                      
                      if ( null != state.document.pages[i].data )
                      {
                            System.arraycopy( buff, pos, 
					      state.document.pages[i].data, 0,
					      state.document.pages[i].flags );
		      }
		}
	  }
          
          return status;
    }
    
    /**
     * Reads Word section/object table data.
     */
    static int readSectionTable( ReaderState state )
    {
          int start = 0;
          int status = 0;
	  
	  byte [] buff = new byte[state.reader.stringLength];
	  if ( null == buff )
	      return -1;
      
          office.office_read( state.file, state.pair[state.objectCount],
                    state.reader.stringOffset + state.pageCount,
                    state.reader.stringLength, state.buffer, buff, start );

          int idx = 0;
          while ( 0x01 == (buff[idx]) )
          {
                idx++;
                int val = byte2Short( buff, idx );
                idx = idx + 2;
                idx = idx + val;
          }
          
          if ( 0x02 == (buff[idx]) )
          {
                idx++;
                int val = byte2Int( buff, idx );
                idx = idx + 4;
                
                state.document.objCount = (val - 4) / 12;
                if ( (state.document.objCount + 1L) * 4 +
                     (long)state.document.objCount * PointRecord.SIZE > buff.length - idx )
                      state.document.objCount = 0;
                
                if ( 0 < state.document.objCount )
                {
                      state.document.objects = 
			new PointRecord[state.document.objCount];

		      state.document.objRefs = 
			new Pair2[state.document.objCount];

		      if ( null == state.document.objects ||
			   null == state.document.objRefs )
		      {
			  return -1;
		      }
                
                      for ( int i = 0; i < state.document.objCount; i++ )
                      {
                            state.document.objRefs[i] = new Pair2();
                            state.document.objRefs[i].left = byte2Int( buff, idx );
                            idx = idx + 4;
                            state.document.objRefs[i].top = byte2Int( buff, idx );
			}
                      idx += 4;
                      
                      for ( int i = 0; i < state.document.objCount; i++ )
                      {
                            state.document.objects[i] = 
			     PointRecord.read( buff, idx );
                            
                            if ( 0 != (state.document.objects[i].offset & 0x40000000) )
                            {
                                  state.document.objects[i].offset &= 0xbfffffff;
                                  state.document.objects[i].offset /= 2;
                                  state.document.objects[i].type = 0;
                            }
                            else
                            {
                                  state.document.objects[i].type = 1;
			      }
                            idx += PointRecord.SIZE;
			}
		}
	  }
          
          return status;
    }
    
    /**
     * Reads the Word document string table.
     */
    static int readStringTable( ReaderState state )
    {
	int pos = 0;
	int count = 0;
	int length = 0;
	short size = 0;
	int pre = 0;
	byte [] data = null;
	byte [] origin = null;
	int i = 0;
	int src = 0;

	data = new byte[state.reader.tableLength];
	if ( null == data )
	    return -1;

	office.office_read( state.file, state.pair[state.objectCount], 
	    state.reader.tableOffset + state.pageCount,
	    state.reader.tableLength, state.buffer, data, pos );

	origin = data;
	src = pos;
       
	if ( state.position == 0 )
	{
	    state.span = byte2Int( origin, src );
	    src += 4;
	}
	else
	{
	    size = byte2Short( data, src );
	    state.span = size / 10;
	    src += 2;
	    pre = 2;
	}
	
	if ( state.span < 0 || state.span > data.length )
	    return -1;

	state.entries = new DocRecord[state.span];
	if ( null == state.entries )
	    return -1;
	
	for ( i = 0; i < state.span; i++)
	{
	    state.entries[i] = new DocRecord();
	    
	    state.entries[i].kind = buff2Byte( origin, src );
	    ++src;
	    if ( state.position != 0 )
		++pre;
        
	    if ( state.position == 0 )
	    {
		if ( DocRecord.SIZE < state.entries[i].kind )
		    state.entries[i].read( origin, src, 
			DocRecord.SIZE - 0x20, 
			false );
		else
		    state.entries[i].read( origin, src, state.entries[i].kind, 
			false );
	    }
	    else
	    {
		state.entries[i].read(origin, src, 
			state.entries[i].kind - 6, true );
	    }
                
	    src += state.entries[i].kind;
	    if ( state.position != 0 )
		pre += state.entries[i].kind;

	    if ( state.position == 0 )
	    {
		doc.copyZeroTerminated( state.entries[i].text, 0, 
		    state.entries[i].extra, 0 );
		
		if ( 0 != state.entries[i].level &&
		     0 != state.entries[i].text[1] )
		{
		    doc.copyZeroTerminated( state.entries[i].text, 
			state.entries[i].level * 2, 
			state.entries[i].extra, 0 );
		}
	    }
	    else if ( pre >= size )
		break;
	}
	    
	if ( state.position != 0 )
	    state.span = Math.min( i + 1, state.entries.length );

	return length;
    }
  	
    /**
     * Walks the directory tree and records where the Data, table and
     * WordDocument streams start.
     */
    private static void locateStreams( ReaderState s, OFFICE_STREAM[] docs, int i )
    {
          locateStreams( s, docs, i, new boolean[docs.length] );
    }

    private static void locateStreams( ReaderState s, OFFICE_STREAM[] docs, int i,
                                       boolean[] visited )
    {
          if ( i < 0 || i >= docs.length || visited[i] )
                return;
          visited[i] = true;

          int ss = 1 << s.header.getuSectorShift();
          int mss = 1 << s.header.getuMiniSectorShift();
          
          if ( 0 < docs[i].getSidLeftSib() )
                locateStreams( s, docs, docs[i].getSidLeftSib(), visited );
          
          if ( 0 < docs[i].getSidChild() )
                locateStreams( s, docs, docs[i].getSidChild(), visited );

          if ( 0 < docs[i].getSidRightSib() )
                locateStreams( s, docs, docs[i].getSidRightSib(), visited );
          
          //the "Data" stream
          if ( docs[i].getAb()[0] == 0x44 && 
                docs[i].getAb()[2] == 0x61 && 
                docs[i].getAb()[4] == 0x74 && 
                docs[i].getAb()[6] == 0x61 && 
                docs[i].getAb()[8] == 0x00 )
          {
                //if the stream size is less than the mini sector cutoff (passed in the header)
                if ( docs[i].getUlSize() < s.header.ulMiniSectorCutoff )
                {
                      int loc;
                      if ( s.header.getCsectDif() > 1 )
                      {
                            //follow the chain from the entry after the mini FAT start
                            int br = s.buffer[s.header.getSectMiniFatStart() + 1 ];
                            loc = s.buffer[br];
                      }
                      else
                      {
                            loc = docs[0].getSectStart();
                      
			    while ( s.pageCount >= ss )
			    {
				loc = s.buffer[loc];
			    }
                      }
                      
                      s.total = loc;
                }
                else
                {
                      if ( 0 == s.total )
                      {
                            s.total = docs[i].getSectStart();
                            s.pageCount = 0;
			}
		  }

	    }
          //the "0Table" / "1Table" stream
          else if ( (docs[i].getAb()[2] == 0x54) &&
                ( (docs[i].getAb()[4] == 0x61) ||
                        (docs[i].getAb()[4] == 0x41) ) &&
                ( (docs[i].getAb()[6] == 0x62) ||
                        (docs[i].getAb()[6] == 0x42) ) && 
                ( (docs[i].getAb()[8] == 0x6c) ||
                        (docs[i].getAb()[8] == 0x4c) ) )
          {
                if ( docs[i].getUlSize() < s.header.ulMiniSectorCutoff )
                {
                      int loc;
                      if ( s.header.getCsectDif() > 1 )
                      {
                            s.pageCount = mss + (s.header.getCsectDif() - 1 ) *
                                  0x140;
				  
                            int br = s.buffer[s.header.getSectMiniFatStart() + 1];
                            loc = s.buffer[br];
                      }
                      else
                      {
                            loc = docs[0].getSectStart();
			    s.pageCount = docs[i].getSectStart() * mss;
			    
			    while ( s.pageCount >= ss )
			    {
				loc = s.buffer[loc];
				s.pageCount -= ss;
			    }
		      }
                      
                      if ( docs[i].getAb()[0] == 0x30 )
                            s.pair[0] = loc;
                      else
                            s.pair[1] = loc;
		}
                else
                {
                      if ( docs[i].getAb()[0] == 0x30 )
                      {
                            if ( 0 == s.pair[0] ||
                                 docs[i].getUlSize() > s.header.ulMiniSectorCutoff )
                                  s.pair[0] = docs[i].getSectStart();
			}
                      else
                      {
                            if ( 0 == s.pair[1] || 
                                 docs[i].getUlSize() > s.header.ulMiniSectorCutoff )
                                  s.pair[1] = docs[i].getSectStart();
			}
                      s.pageCount = 0;
		}

}
        else if ( docs[i].getAb()[0] == 0x57 && //is this the WordDocument stream?
                docs[i].getAb()[2] == 0x6f &&
                docs[i].getAb()[4] == 0x72 &&
                docs[i].getAb()[6] == 0x64 &&
                docs[i].getAb()[8] == 0x44 &&
                docs[i].getAb()[10] == 0x6f )
        {
                if ( docs[i].getUlSize() < s.header.ulMiniSectorCutoff )
                {
                      int loc;
                      
                      if ( s.header.getCsectDif() > 1 )
                      {
                            s.lineCount = mss + (s.header.getCsectDif() - 1) *
                                  0x140;
                      
                            //follow the chain from the entry after the mini FAT start
                            int br = s.buffer[s.header.getSectMiniFatStart() + 1];
                            loc = s.buffer[br];
                      }
                      else
                      {
                            loc = docs[0].getSectStart();
			    s.lineCount = docs[i].getSectStart() * mss;
			    
			    while ( s.lineCount >= ss )
			    {
				loc = s.buffer[loc];
				s.lineCount = s.lineCount - ss;
                            }

                      }
                      
                      s.extent = loc;
		}
                else
                        s.extent = docs[i].getSectStart();

}
  }

    

}
