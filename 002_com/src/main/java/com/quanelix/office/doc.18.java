package com.quanelix.office;

import Snow.DocumentInputInterface;
import Snow.SnbdFileio;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;

public class doc extends SnowDoc implements DocumentInputInterface
{

	static private int               defaultLimit = 40;

	/**
	 * Lays out the top and bottom rows of the current column and
	 * updates the row heights and insets of the render state.
	 * 
	 * @param 	pc			(PageContext) The document context
	 * @param	rs			(RenderState) The rendering state space
	 * @return (int) The page range of the current column
	 */
	static int computeRowLayout(PageContext pc, RenderState rs)
	{
		ObjectTable 	pCi = pc.objectTable;
		CharNode 		pni = pc.charNode;
		SnbdFileio 		pri = pc.fileio;
		int 			startX = 0;					// start offset of the row text
		int 			endX = 0;					// end offset of the row text
		int 			rngIndexT = 7;				// index into range array for top row height
		int 			rngIndexB = 9;				// index into range array for bottom row height
		int 			numCols = 0;				// number of columns on page
		Position		ptPenPosOld = new Position();	// old pen position	
		int 			rCnt = 1;
		
        rs.indentA = 0;
        rs.indentB = 0;

		// Nothing to lay out without ranges
		if ( 0 == (pc.rangeCount))
			return 0;
			
	    // Save the paragraph state; restored at the end
	    int savedColumnCount = rs.paragraphState.columnCount;
	    rs.paragraphState.columnCount = 0;
	    BitStream[] savedCells = rs.paragraphState.cells;
	    rs.paragraphState.cells = null;
	    int savedColumnIndex = rs.paragraphState.columnIndex;
	    rs.paragraphState.columnIndex          = 0;

	    //save the iX and iY.  we will restore at end
		ptPenPosOld.x = rs.padding.x;
		ptPenPosOld.y = rs.padding.y;
		int fontSize = rs.fontSize;
        int backPct = rs.shading.percent;
        int drawStyle = rs.footerLayout.drawStyle;

		if(pc.rowMode == 0)
		{	
			if(rngIndexT > pc.rangeCount || rngIndexT < 7)
				rngIndexT = 7;
			
			if(rngIndexB > pc.rangeCount || rngIndexB < 9)
				rngIndexB = 9;
		}	
		else
		{
			if(rngIndexT > pc.rangeCount || rngIndexT < 7)
				rngIndexT = 0;
			
			if(rngIndexB > pc.rangeCount || rngIndexB < 9)
				rngIndexB = 1;
		}

		int pageRange;
		if(0 == rs.column)
			{
				pageRange = locatePageRange(pc, 0, pCi, rs);
				if(1 == rs.footerLayout.mode)
					{
						rngIndexT = 10;
						rngIndexB = 11;
					}
			}
		else
			{
				int startRTCI = locatePageRange(pc, toVisualOffset(pc, pc.xs[rs.column]), pCi, rs);
				if(rs.column  > 0)
			   	{
			   	    if(pc.offsets[rs.column] == pc.offsets[rs.column-1])
			   	    	rCnt = 0;
			   	    else
			   	    	rCnt = 1;
			   	} 
				if( true == pc.mirrored)
					{
						pageRange = rs.tabIndexB;
						int i = pageRange * 6;		// *6 gets offset into table;
						if(  1 == rs.column%2 )
							{
								rngIndexT = i + 6;
								rngIndexB = i + 8;
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexT] && rngIndexT > 7) 
									||(rngIndexT > 0 && rngIndexT > pc.rangeCount-1))
									rngIndexT -= 6;
								
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexB] && rngIndexB > 9) 
									||(rngIndexB >0 && rngIndexB > pc.rangeCount-1 ))
									rngIndexB -= 6;
							}
						else
							{
								rngIndexT = i + 7;
								rngIndexB = i + 9;
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexT] && rngIndexT > 7)
									||(rngIndexT > 0 && rngIndexT > pc.rangeCount-1))
									rngIndexT -= 6;
								
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexB] && rngIndexB > 9) 
									||(rngIndexB >0 && rngIndexB > pc.rangeCount-1 ))
									rngIndexB -= 6;
							}
					}
				else
					{
						if( 1 == startRTCI )
							startRTCI = 0;
						int i = startRTCI * 6;		// *6 gets offset into table;
						pageRange = rs.tabIndexB;
						int j = pageRange * 6;		// *6 gets offset into table;
					    if(rs.column  > 0)
					    {
					      if(pc.offsets[rs.column] == pc.offsets[rs.column-1])
					         rCnt = 0;
					      else
					         rCnt = 1;
					    } 
						if( (1 == rs.footerLayout.mode) && (rCnt != 0)
							&&(pCi.columnsPerPage > 1) && (rs.tabIndexB > 0))
							{
								rngIndexT = j + 10;
								rngIndexB = j + 11;
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexT] && rngIndexT > 10)
									|| rngIndexT > pc.rangeCount - 1)
									rngIndexT -= 6;
								
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexB] && rngIndexB > 11)
									|| rngIndexB > pc.rangeCount - 1)
									rngIndexB -= 6;
								
								if(rngIndexT > pc.rangeCount || rngIndexT < 10)
									rngIndexT = 10;
								
								if(rngIndexB > pc.rangeCount || rngIndexB < 11)
									rngIndexB = 11;
							}
						else
							{
								rngIndexT = j + 7;
								rngIndexB = j + 9;
								// Step back to the last non-empty range
								try{
								    while((0 == pc.lengths[rngIndexT] && rngIndexT > 7)
									    || rngIndexT > pc.rangeCount-1)
									    rngIndexT -= 6;
								
								    while((0 == pc.lengths[rngIndexB] && rngIndexB > 9) 
									    || rngIndexB > pc.rangeCount-1 )
									    rngIndexB -= 6;
								}
								catch(ArrayIndexOutOfBoundsException _ex){}
							}
							
						if(pc.rowMode == 0)
						{	
							if(rngIndexT > pc.rangeCount || rngIndexT < 7)
								rngIndexT=7;
							
							if(rngIndexB > pc.rangeCount || rngIndexB < 9)
								rngIndexB = 9;
						}	
						else
						{
							if(rngIndexT > pc.rangeCount || rngIndexT < 7)
								rngIndexT=0;
							
							if(rngIndexB > pc.rangeCount || rngIndexB < 9)
								rngIndexB = 1;
						}	
					}
			}
							
		/*********		TOP ROW **********/	
		if (rs.underlineFlag == true)
			{
				rs.footerLayout.drawStyle = 1;
				rs.hasStroke = true;
				rs.rangeBase = toExtendedOffset(pc, pni.mainLength + pni.auxLength);
					
				try{
					startX = toExtendedOffset(pc, (pni.mainLength + pni.auxLength) + pc.ranges[rngIndexT].start);
					int endPos = (pni.mainLength + pni.auxLength) + pc.ranges[rngIndexT].end;									
					if(endPos > 0)
						endPos--;
					endX = toExtendedOffset(pc, endPos);	
				}
				catch(ArrayIndexOutOfBoundsException _ex)
                {}
							
				// Set up initial port size				
				rs.footerLayout.topHeight = pc.lengths[rngIndexT];				
				rs.padding.x = 0.0;	
				rs.padding.y = rs.footerLayout.topMargin - rs.footerLayout.insets.top;
				rs.spacing.y = rs.padding.y;
            								
				if (endX > startX)
				{
					int startY = (int) rs.padding.y;
					rs.scaleX = 0.0;
					rs.underlineFlag = false;
					rs.hasStroke = true;
					rs.runHeight = 0;
					rs.runX = rngIndexT;
					// Just Calculate
                    layoutRuns(pc, startX, endX, 1, 0, pc.charNode, pc.objectTable, rs);
										
					// Reset port to default	
					rs.footerLayout.drawStyle = 1;
					rs.padding.y = rs.footerLayout.topMargin - rs.footerLayout.insets.top;					
					rs.spacing.y = rs.padding.y;
							
					// Now layout again and draw
					rs.underlineFlag = true;
					rs.hasStroke = true;
							
					if(pCi.markCount > 0)
						drawOddRuns(pc, rs);
                    layoutRuns(pc, startX, endX, 1, 0, pc.charNode, pc.objectTable, rs);
							
					if(pCi.markCount > 0)
					    drawOddAndFlaggedRuns(pc, rs);

					// The row height is how far the pen has moved
					rs.footerLayout.topHeight = (int) (rs.padding.y - startY);	
					if(rs.footerLayout.topHeight < (int) (rs.spacing.y - startY))
						rs.footerLayout.topHeight = (int) (rs.spacing.y - startY);

					rs.runX = rngIndexT;
					int spillT = maxBodyHeight(pc, rs);
					rs.indentA = rs.footerLayout.topMargin + rs.footerLayout.topHeight;
					if(rs.indentA < spillT)
						rs.indentA = spillT;
						
					// Test for changing the row heights
					if(rs.footerLayout.insets.top < rs.indentA)
						rs.footerLayout.insets.top = rs.indentA;
				}
				else
					{
						rs.footerLayout.topHeight = pc.lengths[rngIndexT];
						rs.indentA = 0;

						// Test for changing the row heights
						if(rs.footerLayout.insets.top < rs.indentA)
							rs.footerLayout.insets.top = rs.indentA;
					}
			}
		else
			{
				rs.footerLayout.topHeight = pc.lengths[rngIndexT];
				rs.indentA = rs.footerLayout.topMargin + rs.footerLayout.topHeight;	
					
				if(rs.footerLayout.topHeight == 0)
					rs.indentA = 0;
				// Find row height ranges		
				rs.runX = rngIndexT; 	

				int spillT = maxBodyHeight(pc, rs);
				if(rs.indentA < spillT)
					rs.indentA = spillT;
									
				// Test for changing the row heights
				if(rs.footerLayout.insets.top < rs.indentA)
					rs.footerLayout.insets.top = rs.indentA;
			}
		
		/*********		BOTTOM ROW **********/	
		rs.hasShadow = true;
		rs.hasStroke = false;
		rs.padding.x = 0.0; 
		try{
			startX = toExtendedOffset(pc, (pni.mainLength + pni.auxLength) + pc.ranges[rngIndexB].start);
			int endPos = (pni.mainLength + pni.auxLength) + pc.ranges[rngIndexB].end;									
			if(endPos > 0)
				endPos--;
			endX = toExtendedOffset(pc, endPos);	
		}
		catch(ArrayIndexOutOfBoundsException _ex)
		{}
			
		rs.footerLayout.bottomHeight = pc.lengths[rngIndexB];	
		rs.indentB = rs.footerLayout.bottomHeight;
		
		// Reset port
		rs.padding.y = rs.footerLayout.frame.height - rs.footerLayout.insets.top;
		rs.padding.y -= (double) (rs.footerLayout.bottomHeight + rs.footerLayout.bottomMargin);
        	
		if (endX > startX && true == rs.underlineFlag)
			{
				rs.padding.y = rs.footerLayout.frame.height - rs.footerLayout.insets.top;
				rs.padding.y -= (double) (rs.footerLayout.bottomHeight + rs.footerLayout.bottomMargin);
				int startY = (int) rs.padding.y;
				rs.spacing.y = rs.padding.y;

				rs.scaleX = 0.0; rs.scaleY = 0.0;
				rs.underlineFlag = false;
						
				// Find row height range	
				rs.runDepth = 0;
				rs.runY = rngIndexB;
															
				// Just Calculate
                layoutRuns(pc, startX, endX, 2, 0, pc.charNode, pc.objectTable, rs);
							
				rs.footerLayout.bottomHeight = (int) (rs.padding.y - startY);
				if(rs.footerLayout.bottomHeight < (int) rs.spacing.y - startY)
					rs.footerLayout.bottomHeight = (int) (rs.spacing.y - startY);
						
				// Reset the pen point
				rs.padding.y = rs.footerLayout.frame.height - rs.footerLayout.insets.top;
				rs.padding.y -= (double) (rs.footerLayout.bottomHeight + rs.footerLayout.bottomMargin);			
				rs.spacing.y = rs.padding.y;

				// Now layout again and draw
				rs.underlineFlag = true;
				if(pCi.markCount > 0)
					drawEvenRuns(pc, rs);
                
                layoutRuns(pc, startX, endX, 2, 0, pc.charNode, pc.objectTable, rs);
					
				if(pCi.markCount > 0)
					drawEvenAndFlaggedRuns(pc, rs);
						
				rs.indentB = rs.footerLayout.bottomMargin + rs.footerLayout.bottomHeight;
					
				// Find row height range		
				rs.runY = rngIndexB; 														

				int spillB = maxFootnoteHeight(pc, rs);
				if(rs.indentB < spillB)
					rs.indentB = spillB;
					
				// Test for changing the row heights
				if(rs.footerLayout.insets.bottom < rs.indentB)
					rs.footerLayout.insets.bottom = rs.indentB;
			}	
		else
			{
				rs.footerLayout.bottomHeight = pc.lengths[rngIndexB];
				rs.indentB = rs.footerLayout.bottomMargin + rs.footerLayout.bottomHeight;
					
				if(rs.footerLayout.bottomHeight == 0)
					rs.indentB = 0;
					
				// Find row height range	
				rs.runY = rngIndexB; 														
                
				int spillB = maxFootnoteHeight(pc, rs);
				if(rs.indentB < spillB)
					rs.indentB = spillB;
					
				// Test for changing the row heights
				if(rs.footerLayout.insets.bottom < rs.indentB)
					rs.footerLayout.insets.bottom = rs.indentB;	
			}
		
		rs.shading.percent = backPct;
        rs.fontSize = fontSize;
	    rs.padding.x = ptPenPosOld.x;
	    rs.padding.y = ptPenPosOld.y;

	    rs.paragraphState.columnCount  = savedColumnCount;
	    rs.paragraphState.cells        = savedCells;
	    rs.paragraphState.columnIndex  = savedColumnIndex;

    	rs.hasShadow     = false;
		rs.hasStroke     = false;
		rs.footerLayout.drawStyle = drawStyle;
	    rs.spacing.y = ptPenPosOld.y;
		
		return pageRange;
	}		

	/**
	 * Lays out every range of the table and every extra range and
	 * records their heights.
	 * 
	 * @param 	pc			(PageContext) The document context
	 * @param	rs			(RenderState) The rendering state space
	 * @return (int) The page range of the first line
	 */
	static int layoutAllRows(PageContext pc, RenderState rs)
	{
		ObjectTable 	pCi = pc.objectTable;
		CharNode 		pni = pc.charNode;
		SnbdFileio		pri= pc.fileio;
		int						numLines=7;
		int 					rngIndexT;			// index into range array
		int 					rngIndexB;			// index into extra range array
		int				startX;				// start offset of the range text
		int				startY;				// end offset of the range text
		Position 		saved = new Position();

		// Nothing to lay out without ranges
		if ( 0 == (pc.rangeCount))
			return 0;
			
	    // Save the paragraph state; restored at the end
	    int savedColumnCount = rs.paragraphState.columnCount;
	    rs.paragraphState.columnCount = 0;
	    BitStream[] savedCells = rs.paragraphState.cells;
	    rs.paragraphState.cells = null;
	    int savedColumnIndex = rs.paragraphState.columnIndex;
	    rs.paragraphState.columnIndex          = 0;

	    //save the iX and iY.  we will restore at end
		saved.x = rs.padding.x;
		saved.y = rs.padding.y;
		int fontSize = rs.fontSize;
        int backPct = rs.shading.percent;
        int drawStyle = rs.footerLayout.drawStyle;
				
		// Layout the First line		    
	    int pageRange = locatePageRange(pc, 0, pCi, rs);
	
	rs.rangeBase = toExtendedOffset(pc,pni.mainLength + pni.auxLength);
	for(rngIndexT = 0; rngIndexT < pc.rangeCount; rngIndexT++)
	{
		rs.hasStroke = true;
		rs.hasShadow = false;
		startX = toExtendedOffset(pc,pni.mainLength + pni.auxLength + pc.ranges[rngIndexT].start);
		startY = (pni.mainLength + pni.auxLength) + (pc.ranges[rngIndexT].end);
		if(startY>0)
			startY -=1;
		startY = toExtendedOffset(pc,startY);
	
	 // Reset port
		rs.padding.x = 0.0;
		rs.padding.y = 0.0;

		if ( rngIndexT  == 8 || rngIndexT == 9 || rngIndexT == 11)
		{
	        // Reset port
			rs.padding.y = rs.footerLayout.frame.height - rs.footerLayout.insets.bottom;
			rs.hasShadow = true;
			rs.hasStroke = false;
		}
		
		rs.paragraphState.columnCount = 0;
		rs.paragraphState.cells = null;
		rs.paragraphState.columnIndex = 0;
									
		if (startY > startX)
		{
			int startRTCI = (int)rs.padding.y;
			rs.spacing.y = rs.padding.y;

			rs.scaleX = 0.0; 
			rs.runHeight = 0;
			rs.runDepth = 0;
			rs.runX = rngIndexT; rs.runY = rngIndexT; 
            layoutRuns(pc, startX, startY, 1, 0, pc.charNode, pc.objectTable, rs);

			// The row height is how far the pen has moved
			rs.footerLayout.topHeight = (int) (rs.padding.y - startRTCI);	
			if(rs.spacing.y < rs.padding.y)
				rs.spacing.y = rs.padding.y;
			if(rs.footerLayout.topHeight < (int) (rs.spacing.y - startRTCI))
				rs.footerLayout.topHeight = (int) (rs.spacing.y - startRTCI);
			pc.lengths[rngIndexT] = rs.footerLayout.topHeight;
					
			if (rs.scale < rs.runHeight)
				rs.scale = rs.runHeight;
			if (rs.pageIndex < rs.runDepth)
				rs.pageIndex = rs.runDepth;
		}
		else
			pc.lengths[rngIndexT] = 0;	
	}
				
    /*********		EXTRA ROWS **********/	

	for(rngIndexB = 0; rngIndexB < pc.extraRangeCount; rngIndexB++){

		startX = toExtendedOffset(pc, (pni.mainLength) + pc.extraRanges[rngIndexB].start);
		startY = (pni.mainLength) + pc.extraRanges[rngIndexB].end;
		if(startY>0)
			startY -=1;
		startY = toExtendedOffset(pc,startY);
		
		rs.padding.x = 0.0;
		rs.padding.y = 0.0;
		// Reset port to default	
		rs.paragraphState.columnCount = 0;
		rs.paragraphState.cells = null;
		rs.paragraphState.columnIndex = 0;
		
		if (startY > startX)
		{
			int startRTCI = (int) rs.padding.y;
			rs.spacing.y = rs.padding.y;
			rs.scaleX = 0.0;
			rs.scaleY = 0.0;					
			rs.runHeight = 0;
			rs.runDepth = 0;
			rs.runX = rngIndexB;
			// Just Calculate
			layoutRuns(pc, startX, startY, 1, 0, pc.charNode, pc.objectTable, rs);
			rs.footerLayout.topHeight = (int) (rs.padding.y -startRTCI);
			if(rs.spacing.y < rs.padding.y)
		    	rs.spacing.y = rs.padding.y;
			if(rs.footerLayout.topHeight < (int) (rs.spacing.y - startRTCI))
				rs.footerLayout.topHeight = (int) (rs.spacing.y - startRTCI);
			rs.glyphCache[rngIndexB] = rs.footerLayout.topHeight;
		}

		else
			rs.glyphCache[rngIndexB] = 0;
	}
	
	rs.shading.percent = backPct;
    rs.fontSize = fontSize;
	rs.padding.x = saved.x;
	rs.padding.y = saved.y;
	// Restore the paragraph state
	rs.paragraphState.columnCount = savedColumnCount;
	rs.paragraphState.cells =  savedCells;
	rs.paragraphState.columnIndex = savedColumnIndex;
		
    rs.hasStroke = false;
	rs.hasShadow = false;
	rs.footerLayout.drawStyle = drawStyle;
		
    for (int i = 0; i < pc.sectionCount; i++) {
       for (int j = 0; j < 9; j++) {
            pc.sections[i].entries[j].cell.storedValue = (short) pc.sections[i].entries[j].cell.value;
        }
    }
    return pageRange;
	}
    
    static int layoutSpanRows(PageContext pc, RenderState rs){
		ObjectTable 	pCi = pc.objectTable;
		CharNode 		pni = pc.charNode;
		SnbdFileio		pri= pc.fileio;
		int 					startX;				// start offset of the range text
		int 					startY;				// end offset of the range text
		int					j;					// range counter
		int					i;					// range counter
        Position         saved = new Position();
		// Nothing to do without extra ranges or spans
		if (( 0 == (pc.extraRangeCount)) || ( 0 == rs.charSet))
			return 0;
											
		int savedColumnCount = rs.paragraphState.columnCount;
		rs.paragraphState.columnCount = 0;
		BitStream[] savedCells = rs.paragraphState.cells;
		rs.paragraphState.cells        = null;
		int savedColumnIndex = rs.paragraphState.columnIndex;
		rs.paragraphState.columnIndex        = 0;

	    //save the iX and iY.  We will restore at end 
		saved.x = rs.padding.x;
		saved.y = rs.padding.y;
		int fontSize = rs.fontSize;
        int backPct = rs.shading.percent;
        int drawStyle = rs.footerLayout.drawStyle;

		rs.hasShadow = false;
		rs.hasStroke = false;								 		
        	
	/*********		SPANNING ROWS **********/	

		rs.padding.x = 0.0;
        
        int totalSpans = 0;
        for(int indexp1 = 0; indexp1 < rs.charSet; indexp1++){
			j = rs.charMap[indexp1];
            totalSpans += rs.glyphCache[j]; // add the total of the spans
        }
       
       rs.padding.y = rs.footerLayout.frame.height - rs.footerLayout.insets.top; 
       
       // back off the bottom inset and the span height
       rs.padding.y -= (double) (rs.footerLayout.insets.bottom + rs.spanHeight);
       
		for(i = 0; i < rs.charSet; i++){
			j = rs.charMap[i];
			startX = toExtendedOffset(pc, (pni.mainLength) + pc.extraRanges[j].start);
			startY = (pni.mainLength) + (pc.extraRanges[j].end);
			if(startY>0)
				startY -=1;
			startY = toExtendedOffset(pc,startY);
			
			if (startY > startX && true == rs.underlineFlag)
			{
				layoutRuns(pc, startX, startY, 2, 0, pc.charNode, pc.objectTable, rs);
			}
		}
		
		rs.shading.percent = backPct;
        rs.fontSize = fontSize;
		rs.padding.x = saved.x;
		rs.padding.y = saved.y;
		// Restore the paragraph state
	    rs.paragraphState.columnCount = savedColumnCount;
		rs.paragraphState.cells        = savedCells;
		rs.paragraphState.columnIndex        = savedColumnIndex;
		rs.hasStroke = false;
		rs.hasShadow = false;
		rs.footerLayout.drawStyle = drawStyle;
	    rs.spacing.y = saved.y;
    	return 0;
    }
	
	static int loadPage(PageContext pc, CharNode pni, ObjectTable pCi, RenderState rs){
		
		int 		i;							// loop index	
        byte[]		buff = new byte[524288];
        int 		buffIdx = 0;

		if ( null == buff){
			return -1;
		}
        
		pc.shortValue = 0;

		for(i = 0; i < 8192; i++){
			pc.xs[i] = 0; 
			pc.ys[i] = 0;
			pc.offsets[0] = 0; 
			pc.heights[i] = 0; 
		}
        			
		try{
			for(i = 0; i < 9; i++)
				pc.table[8192][i] = 0;
		}
		catch(ArrayIndexOutOfBoundsException _ex){}
                    			
		rs.scale = 0;
		rs.pageIndex = 0;

        office.office_read(pc.fileio, pc.docIndex, pni.textStart + pc.baseOffset, 524288, pc.readContext, buff, 0);
        byte[] bbuf = buff;
		// Skip the leading zero bytes
		for(; 0 == buff2Byte(bbuf, buffIdx); buffIdx++);
		int start;
		if (0 == pCi.complexFlag)
			start = pni.textStart + buffIdx;
		else
            {
			start = toLogicalOffset(pc,0);
            }
		pc.xs[0] = start;
		rs.fontSize = start;
		
		rs.indentA = 0;
		rs.indentB = 0;
	
		// Read the run offsets
		if(0 != pni.runOffsetsFlag)
			{
				readRunOffsets(pc);
			}
				
		// Read the small offsets & lay out the rows before the main text
		if(0 != pc.charNode.smallOffsetsFlag)
			{
				readSmallOffsets(pc); 
				layoutAllRows(pc, rs);
				computeRowLayout(pc, rs);
			}
				
		if(0 == pCi.complexFlag)
			i = toExtendedOffset(pc, pni.mainLength);
		else
			i = findPieceEnd(pc, pni.mainLength);
			
		layoutRuns(pc, start, i, 0,0, pni, pCi, rs);

		pc.widths[rs.column] = rs.runWidth;
			
		pc.xs[rs.lastPage + 1] = rs.fontSize;
		pc.shortValue = (short) (rs.lastPage + 1);
			
		// Return the Page Number
		return rs.lastPage + 1;
	}
    
    static void releaseState(PageContext pc){
        pc.linkedData = null;
        pc.charNode = null;
        pc.objectTable = null;
        pc.readContext = null;
        pc.shortValue = 0;
        Object thread = null;
    }
}
