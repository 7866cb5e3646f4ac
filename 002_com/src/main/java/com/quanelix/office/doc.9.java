package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.Snowbnd;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.office;
import com.quanelix.rastermaster.pdfflate;
import com.quanelix.rastermaster.wmf;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class doc extends SnowDoc implements DocumentInputInterface
{
	private ReaderState context = null;
	
	private static int defaultLimit	= 40;
	
	static	int renderRecord(ReaderState context, RenderContext2 param)
	{

		ShapeHeader sh = new ShapeHeader();
		int[] sLen = new int[1];
		int dibIdx = 0;
		byte r = 0;
		short endtype;
		int c;
		Rectangle rt = new Rectangle();
		Flags f = new Flags();
		Size pt1 = new Size(), pt2 = new Size();
		int limit;
		int xoff = 0;
		int yoff;
		double dy=0,dx=0;
		int sw= 0;
		int leftMarg;
		int rightMarg;
		int len;
		int index = 0;
		PageSetup ph;
		float cropLeft=0;
		float cropRight=0;
		float cropTop=0;
		float cropBottom=0;
		int cropping=0;

		int rotation=0;
		short typeBit=(short) 'K';
		byte[] pixels = null;
		PointD sz=new PointD();
		int propertyBytes = 0;
		
		int sx=0;
		int sy=0;
		int dx2=0;
		int dy2=0;

		int flowDisable=0;
		byte[] buffer=null;
		
        try
	   	{
        	RenderContext2 state = param;
	        if (state.paragraphState.cells[state.paragraphState.columnIndex].spaceBefore)
	        {
	            return(0);
	        }
	        if (true == state.paragraphState.cells[state.paragraphState.columnIndex].tabPositions) 
	            return(0);
	        buffer = new byte[PageSetup.SIZE];
	        if (null == buffer) return -1;
	        //get the picture header
	        office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap, PageSetup.SIZE, context.buffer, buffer, 0);
	        ph = PageSetup.read(buffer, 0);
	        if (PageSetup.SIZE != PageSetup.firstShort) return(0);
	        //get first record ID
	        if(PageSetup.firstInt>512){
	        	buffer = new byte[PageSetup.firstInt];
	        }else{
		        buffer = new byte[512];
	        }
	        if (null == buffer) return -1;
	        leftMarg= (state.paragraphState.margins.left);
	        rightMarg= (state.paragraphState.margins.right);
	        if(state.paragraphState.bold){
	        	limit = (rightMarg - leftMarg);
	        	dy = (state.margins.left + state.shading.inset);	        	
	        }else{
	        	limit = (rightMarg - leftMarg);
	        }
		
	        yoff=state.footerLayout.pageMargins.top;
	        len = PageSetup.firstInt;
			if (len < 512)
			{
				//get first record data
                office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap+(sw += PageSetup.SIZE), 512, context.buffer, buffer, 0);
           		len=PageSetup.firstInt;
			}else{
                //get first record data
				if (state.paragraphState.cells[state.paragraphState.columnIndex] != null)
				{
					office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap+(sw += PageSetup.SIZE), PageSetup.firstInt, context.buffer, buffer, 0);
				}		
				len=PageSetup.firstInt;
		    }
	        sw=0;      
	        // loop until we find an image record
	        while ((0 == dibIdx) && (sw < len))
	        {
	           short splitBits= byte2Short(buffer, sw, false);
	      	   short verbBits = (short)(splitBits & 0x0F);
	      	   short idBits = (short)((splitBits >> 4) & 0x0FFF);
	      	   sw += 2;
	            c = byte2Short(buffer,sw, false) & 0xFFFF;
	            if ((0xF018 <= c) && (c <= 0xF117))
	            {
	                dibIdx = 1;
	                sw += 6;
	                switch (r)
	                {
		                case 2:
		                case 3:
		                case 4:
		                	sw+=16;
		                	if( 535 == idBits || 981 == idBits || 
		                			1347 == idBits )sw+=16;
		                	sh.parse(buffer, sw);

		                	sw+=17+17;	                
		                	break;
		                default:
		                	sw += 17;
		                    if  (1761 == idBits)sw+=16;
		                    break;
	                }
	            }
	            else if (0xF007 == c)
	            {
	            	sw += 6;
	            	r = buffer[sw];
	            	sw += 36;
	            }
	            else if (0xF004 == c)//property table
	            {
	            	sw += 2;
	            	propertyBytes = byte2Int(buffer, sw);
	            	sw += 4;
	            	int propertyIndex = sw;
	                for (; propertyIndex < (sw + propertyBytes); ) 
	                {
	                    short numElements=0;
	                	splitBits= byte2Short(buffer,propertyIndex, false);
	              	 	verbBits = (short)(splitBits & 0x0F);
	              	 	idBits = (short)((splitBits >> 4) & 0x0FFF);
	                	propertyIndex += 2;           
	                	switch ((byte2Short(buffer,propertyIndex, false) & 0x0000FFFF))
		                {
	                	case 0xF00A:
	                		propertyIndex += 2;
	                		typeBit = idBits;
	                		propertyIndex += 4 + byte2Int(buffer, propertyIndex);
		                    break;
		                case 0xF00B:
		                {
		                	int start = propertyIndex + 2;
		                	numElements = idBits; 
		                	byte[] bytes = new byte[3];
		                	propertyIndex += 6;
                            for (int j = 0; j < numElements; j++)
		                    {
		                        PackedWord packedWord=new PackedWord();
		                        packedWord.flags=byte2Short(buffer,propertyIndex);
		                        packedWord.low=byte2Int(buffer, propertyIndex+2);
		                        bytes[1] = (byte)((packedWord.low >> 8) & 0x000000FF);
		                        bytes[0] = (byte)(packedWord.low & 0x000000FF);                  
		                        if (4 == packedWord.id())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
		                        		rotation = packedWord.low >> 16;
		                        	}
		                        }
		                        
		                        // crop fractions are 16.16 fixed point
		                        if (256 == packedWord.id())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
										cropTop = fixedToFloat(packedWord.low);
										cropping=1;
		                        	}
		                        }

		                        if (257 == packedWord.id())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
										cropBottom = fixedToFloat(packedWord.low);
										cropping=1;
		                        	}
		                        }
		                        
		                        if (258 == packedWord.id())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
			                        	cropLeft = fixedToFloat(packedWord.low);
			                        	cropping=1;
		                        	}
		                        }

		                        if (259 == packedWord.id())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
										cropRight = fixedToFloat(packedWord.low);
										cropping=1;
		                        	}
		                        }
		                        if ((260 == packedWord.id()) && (1 == packedWord.state()))
		                        {
		                        }

		                        propertyIndex += 6;
		                    }
		                	propertyIndex = start + (4 + byte2Int(buffer, start));
		                	break;
		                }
		                case 0xF010:
		                	propertyIndex += 2;
		                	propertyIndex += 4 + byte2Int(buffer, propertyIndex);
		                	break;
		                case 0xF122:
		                {
		                	int start = propertyIndex + 2;
		                	numElements = idBits; 
		                	propertyIndex += 6;
		                	for(int k = 0; k < numElements; k++)
		                	{

		                        PackedWord packedWord = new PackedWord();
		                        packedWord.flags = byte2Short(buffer,propertyIndex);
		                        packedWord.low = byte2Int(buffer, propertyIndex+2);
		                        if ((938 == packedWord.id()) && (0 == packedWord.state()))
		                        {
		                            if ((false != state.hasStroke) || (false != state.hasShadow))
		                            {
		                                flowDisable = (int)(packedWord.low & 0x02000000);
		                            }
		                        }

		                        propertyIndex += 6;
		                	}
		                	propertyIndex = start + (4 + byte2Int(buffer, start));
		                	break;
		                }
		                default:
		                	propertyIndex += 2;
		                	propertyIndex += 4 + byte2Int(buffer, propertyIndex);
		                	break;
			            }
	                }
   	                
					// keep a copy of the property table for drawing the shape later
					if (false == (typeBit < 0) && (false != state.underlineFlag)
							&& (0 <= propertyBytes) && (propertyBytes <= buffer.length - sw))
					{
						pixels = new byte[propertyBytes];
						if ((null != pixels) && (propertyBytes <= pixels.length))
						{
							System.arraycopy(buffer, sw, pixels, 0, propertyBytes);
						}
					}
                    sw += propertyBytes;
	            }
	            else  if (0xF00A == c)
	            {
	            	sw += 6;
	            	byte2Int(buffer,sw);
	            	sw += 8;
	            }
	            else
	            {
	            	if ((0xFFFF == c) && (71 == state.indentD))
	            	{
	            		state.indentD = 0;
	            		//insure fontmetrics are set correctly.
	            		Font fnt = TextLayout.createFont(context, state,false,false);
	                   	Font altfont = TextLayout.applyFont(state.gfxAlt, fnt);
	            	    FontMetrics metrics = state.gfxAlt.getFontMetrics();
	            	    altfont = TextLayout.applyFont(state.gfxAlt, altfont);
	            	    int cx = metrics.getHeight();
	            	    int cy = cx; 
	            	    
	           			
	            		if (true == state.paragraphState.bold)
	            		{
	            			rt.x=(int) (leftMarg + xoff +  state.paragraphState.widthPt + state.paragraphState.cellWidth + state.paragraphState.shadowX);
	            			rt.width=rt.x+cx;
	            			rt.y=(int) (yoff + state.padding.y);
	            			rt.height=rt.y+cy;
	            		}
	            		else
	            		{
	            			if (1 == state.paragraphState.alignment)
	            			{
	            				rt.x=(int) ((limit/2.0) - leftMarg -(cx*2) + xoff +  state.paragraphState.widthPt + state.paragraphState.cellWidth + state.paragraphState.shadowX);
	            				rt.width=rt.x+cx;
	            				rt.y=(int) (yoff + state.padding.y);
	            				rt.height=rt.y+cy;
	            			}
	            			else	//other alignments are placed like left
	            			{
	            				rt.x=(int) (leftMarg + xoff +  state.paragraphState.widthPt + state.paragraphState.cellWidth + state.paragraphState.shadowX);
	            				rt.width=rt.x+cx;
	            				rt.y=(int) (yoff + state.padding.y);
	            				rt.height=rt.y+cy;
	            			}
	            		}
	            		    	
	                	state.paragraphState.cellWidth += (double)cx;
	                	state.glyphBounds[state.tabStop] = new Rectangle();
		            	state.glyphBounds[state.tabStop].x=rt.x;
		            	state.glyphBounds[state.tabStop].y=rt.y;
		            	state.glyphBounds[state.tabStop].width=rt.width;
		            	state.glyphBounds[state.tabStop].height=rt.height;
		            	state.tabStop += 1;
	            		if (true == state.underlineFlag)
	            		{
	            			if(false==state.inHeader){
	            				ShapeRenderer.fillFrame(state.gfxAlt,rt,0xFFFFFF, 0, 2, 2);
	            			}else{
	               	            state.gfxAlt.getFontMetrics();
			            		docext.snbd_add_rectangle(state.extStream,toPoints(rt.x,state.resolution),toPoints(rt.y,state.resolution),
			            				toPoints((rt.width - rt.x), state.resolution), toPoints((rt.height - rt.y), state.resolution));
	            			}
	            			
		            		if (0x65 == buffer[4])
		            		{
		            			endtype = byte2Short(buffer, 10 + (byte2Short(buffer, 10) * 2 + 4));
		            		}
		            		else
		            		{
		            			endtype = 0;
		            		}
		            		
		            		// draw a cross over the box
		            		if ((0x05 == buffer[4]) || (0x0001 == endtype)) 
		            		{
				            	f.first = 1;
				            	f.third = 2;
				            	f.second = 0;
				            	
						       	pt1.width=rt.x;
						       	pt1.height=rt.y;
		            			pt2.width=(rt.width-1);
		            			pt2.height=(rt.height-1);
		         			    TextLayout.drawEdge(context, state, state.gfxAlt, f, new Point(pt1.width, pt1.height), new Point(pt2.width,pt2.height));
				            	pt1.width=(rt.width-1);
		            			pt1.height=(rt.y-1);
		            			pt2.width=(rt.x-1);
		            			pt2.height=(rt.height-1);

		            			TextLayout.drawEdge(context, state, state.gfxAlt, f, new Point(pt1.width, pt1.height), new Point(pt2.width,pt2.height));
		            		}
		            	}
	            		return(0);
	            	}
	            	if (0 >= c)
	            	{
	            		sw = len;
	            	}
	            	else
	            	{
	            		sw += 2;
	            		sw += 4 + byte2Int(buffer,sw);
	            	}
	            }
	            
	            if (sw < 0)
	            {
	                sw = len;
	            }
	        }

	    	//the bitmap is not at the start of the record, go get it
	    	if((dibIdx!=0)&& buffer !=null && (state.paragraphState.cells[state.paragraphState.columnIndex] != null))
	    	{
	    		office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap + sw + PageSetup.SIZE, PageSetup.firstInt, context.buffer, buffer, 0);		
	    	}
	    
	        // picture size in twips scaled by per mille factors
	        int picWidth		= (int) (((int) (ph.width * state.resolution / 1440.0)) * ph.gutter /1000.0);
	        int picHeight		= (int) (((int) (ph.height * state.resolution / 1440.0)) * ph.headerDist /1000.0);
	        if ((true == state.hasStroke) && (picHeight > (0.4 * state.footerLayout.pageSize.limit)))
	        {
	            flowDisable = 1;
	        }

			switch (state.paragraphState.alignment)
			{
				case 0: // left
				{
					dx = state.paragraphState.cellWidth + state.paragraphState.widthPt + state.paragraphState.shadowX;
					if (leftMarg + dx + picWidth > rightMarg && dx >0)
					{
						state.kerning=(int) state.paragraphState.cellWidth;
	                	dx = 0;
	                	state.paragraphState.cellWidth = picWidth;
	                	state.padding.y += state.rotation;
	                	dy =  state.rotation;
	                	
					}
	                else
	                {
	                	state.paragraphState.cellWidth += (double)picWidth;
	                	if ((0 == flowDisable) && (state.rotation < picHeight))
	                	{
	                		state.rotation = picHeight;
	                	}
	                	if (0 == flowDisable)
	                	{
		                	dy = state.rotation - picHeight;
	                	}
	                	else
	                	{
	                		dy = 0;
	                	}
	                }
				}
				break;
				case 1: // center
					{
						double box = state.paragraphState.cellWidth + state.paragraphState.widthPt + state.paragraphState.shadowX;
						if (leftMarg + box + picWidth > state.paragraphState.margins.right && box > 0)
						{
							state.kerning= (int)state.paragraphState.cellWidth;
		                	dx = (limit - picWidth)/2.0;
		                	state.paragraphState.cellWidth = dx + picWidth;
		                	
		                	state.padding.y += (int)state.rotation;
			            	
		                	
		                	state.rotation = picHeight;
		                	dy =  state.rotation;
		                	
						}
		                else
		                {
		                	dx = (limit - picWidth - state.paragraphState.widthPt - state.paragraphState.cellWidth)/2.0 + (state.paragraphState.widthPt + state.paragraphState.cellWidth);
		                	state.paragraphState.cellWidth += (double)picWidth;
		                	if ((0 == flowDisable) && (state.rotation < picHeight))
		                	{
		                		state.rotation = picHeight;
		                	}
		                	picHeight = (int)state.rotation;
		                	if (0 == flowDisable)
		                	{
			                	dy = state.rotation - picHeight;
		                	}
		                	else
		                	{
		                		dy = 0;
		                	}
		                }
					}
					break;
					case 2: // right
					{
						if (state.paragraphState.visible == false)
						{
							dx = limit - picWidth;
						}
						else
						{
							dx = 0;
						}
		                if ((0 == flowDisable) && (state.rotation < picHeight))
		                {
		                	state.rotation = picHeight;
		                }
		                if (0 == flowDisable)
		                {
		                	dy = (state.rotation - picHeight);
		                }
		                else
		                {
		                	dy = 0;
		                }	
					}
					break;
					
					case 3: // justified
					dx = state.paragraphState.cellWidth + state.paragraphState.widthPt + state.paragraphState.shadowX;
					if (leftMarg + dx + picWidth > state.paragraphState.margins.right)
					{
	                	dx = 0;
	                	state.paragraphState.cellWidth = picWidth;
	                	state.padding.y += state.rotation;
	                	dy =  state.rotation;
	                	
					}
	                else
	                {
	                	state.paragraphState.cellWidth += (double)picWidth;
	                	if ((0 == flowDisable) && (state.rotation < picHeight))
	                	{
	                		state.rotation = picHeight;
	                	}
	                	if (0 == flowDisable)
	                	{
		                	dy = state.rotation - picHeight;
	                	}
	                	else
	                	{
	                		dy = 0;
	                	}
	                }
	                break;
	                default:
	                break;
			}
			state.glyphBounds[state.tabStop].x=(int) (leftMarg + dx);
			state.glyphBounds[state.tabStop].y=(int) (state.shadow.y + yoff + dy + state.skew);
			state.glyphBounds[state.tabStop].width= state.glyphBounds[state.tabStop].x+ picWidth;
			state.glyphBounds[state.tabStop].height=state.glyphBounds[state.tabStop].y+ picHeight;
	    	state.tabStop += 1;
			if (false == state.inHeader )
			{ 
	    		if ((true == state.underlineFlag) && (0 != dibIdx))
	    		{
		    		Snowbnd snbd;
		    		snbd = new Snowbnd(state.snowbnd);
	
		    		if ((0x02 != r) && (0x03 != r))
		    		{
		    			state.imageIndex = snbd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(buffer)), 0);
				        if (0 > state.imageIndex)
				        {
				            snbd.IMGLOW_add_warning(1);
				        }
		    		}
	    			else
	    			{
	    				sLen[0] = sh.length;

	    				byte[] uncompDibData;
	    				if (sh.kind != sh.length)
	    				{
	    					uncompDibData =  pdfflate.pdf_decomp_flate_stream(buffer, sLen);
	    				}
	    				else
	    				{
	    					if ((sLen[0] < 0) || (sLen[0] > buffer.length)) return -1;
	    					uncompDibData = new byte[sLen[0] + 2000];
	    					System.arraycopy(buffer, 0, uncompDibData, 0, sLen[0]);
	    				}
						
						byte[] tempDibData = new byte[sLen[0] + 22];
						if (null == tempDibData) return -1;
						
						if( 0x02 == r )
						{
							// EMF signature
							tempDibData[0]=32;
							tempDibData[1]=69;
							tempDibData[2]=77;
							tempDibData[3]=70;
						}
						else
						{
							// placeable WMF key
							tempDibData[0]=-41;            
							tempDibData[1]=-51;            
							tempDibData[2]=-58;        
							tempDibData[3]=-102;      
						}
						
						tempDibData[4]=0;
						tempDibData[5]=0;
						tempDibData[6]=(byte)(sh.bounds.x & 0xFF);
						tempDibData[7]=(byte)(sh.bounds.x>>8 & 0xFF );
						tempDibData[8]=(byte)(sh.bounds.y & 0xFF);
						tempDibData[9]=(byte)(sh.bounds.y>>8 & 0xFF);
						tempDibData[10]=(byte)(sh.bounds.width & 0xFF);
						tempDibData[11]=(byte)(sh.bounds.width>>8 & 0xFF );
						tempDibData[12]=(byte)(sh.bounds.height & 0xFF );
						tempDibData[13]=(byte)(sh.bounds.height>>8 & 0xFF );
						tempDibData[14]=(byte)(sh.offset.x & 0xFF );
						tempDibData[15]=(byte)(sh.offset.x>>8 & 0xFF);
						
						for(int i=16;i<22;i++){
							tempDibData[i]=0;
						}
						System.arraycopy(uncompDibData,0,tempDibData,22,sLen[0]); 

			            if (rotation == 180)
			            {
			            	picWidth *= -1;
			            	picHeight *= -1;
			            }
			                     
			            if ((0.0F == cropLeft) && (0.0F == cropTop))
			            {
			                cropping = 0;
			            }   
			            
			            if (0 != cropping)
			            {   
			                int wx = sh.bounds.width - sh.bounds.x;
			                int hx = sh.bounds.height - sh.bounds.y;
			                sx=(int) (cropLeft * wx); 
			                int ex=(int) (cropRight * wx);
			                sy=(int) (cropTop * hx); 
			                int ey=(int) (cropBottom * hx);
			                dx2=wx-sx-ex;
			                dy2=hx-sy-ey;
			                if (dx2 < 0) dx2 = -dx2;
			                if (dy2 < 0) dy2 = -dy2;		                
		                }
			            
			            wmf.IMG_display_wmf(tempDibData, state.gfxAlt, (int)(leftMarg + dx), (int)(state.shadow.y + yoff + dy), picWidth, picHeight, cropping, sx, sy, dx2, dy2);
			            
		    			state.imageIndex = -1;
		    		}
	
	    			if (0 <= state.imageIndex)
		            {
		                snbd.IMG_resize_bitmap(picWidth, picHeight);
		                if ((state.lineCount == 1) && (1 < snbd.getBitsPerPixel())&&(32 > snbd.getBitsPerPixel()))
		                {
		                    snbd.IMG_diffusion_mono();
		                }
	
		                if (0 != cropping)
		                {
		                    int w = snbd.getWidth();
		                    int h = snbd.getHeight();
		                    int startX=(int) (cropLeft * w); 
		                    int endX=(int) (cropRight * w);
		                    int startY=(int) (cropTop * h); 
		                    int endY=(int) (cropBottom * h);
		                    int cropW=w-startX-endX;
		                    int cropH=h-startY-endY;
		                    if (cropW < 0) cropW = -cropW;
		                    if (cropH < 0) cropH = -cropH;
		                    
			            	snbd.IMG_set_croprect(startX, startY, cropW, cropH);
		                }
			                
		                if (!state.hasFill)
		                	snbd.IMG_display_bitmap(state.gfxAlt, (int) (leftMarg + dx), (int) (state.shadow.y + yoff + dy), picWidth, picHeight);
		                else//draw only when the bitmap fits above the bottom margin
		                {
		                	int adjustWidth = picWidth;
		                	int adjustHeight = picHeight;
		                	
		                	//check width
		                	if (adjustWidth > (int)(state.paragraphState.margins.right - (leftMarg + dx)))
		                	{
		                		adjustWidth = (int)(state.paragraphState.margins.right - (leftMarg + dx));
		                	}
		                	
		                	//check height
		                	if (adjustHeight > (state.footerLayout.pageSize.limit - state.footerLayout.pageMargins.bottom))
		                	{
		                		adjustHeight = (state.footerLayout.pageSize.limit - state.paragraphState.margins.top);  
		                	}
		                	if ((state.footerLayout.pageSize.limit - Math.min(state.footerLayout.pageMargins.bottom, .25*state.resolution)) >= (state.shadow.y + yoff + adjustHeight))
		                	{
		                		snbd.IMG_display_bitmap(state.gfxAlt, (int) (leftMarg + dx), (int) (state.shadow.y + yoff), picWidth, picHeight);
		                	}
		                	
		                }		                
		                state.imageIndex = -1;
		            }
	    			
		        }
		        else
		        {
		        	int ox[]={0},oy[]={0};
		            sz.x = 1.0;
		            sz.y = 1.0;
		            
		            rt.x=(int) (leftMarg + dx);
		            rt.y=(int) (yoff + state.padding.y + dy);
		            rt.width=(rt.x+picWidth);
                	rt.height=(rt.y+picHeight);

		            if (state.paragraphState.bold == true)
		            {
		            	if (rt.x < leftMarg)
		            	{
		            		rt.x = leftMarg; 
		            	}
		            	if (rt.width > rightMarg)
		            	{
		            		rt.width = rightMarg;
		            	}
		            }
		        	
		        	Rectangle test= new Rectangle();
		        	Rectangle test2= new Rectangle();
		        	if(true==state.underlineFlag&&null!=pixels)
		        	drawShapeData(context, state, state.gfxAlt,  rt, test,sz,test2, state.resolution,pixels,propertyBytes, ox, oy,null);
		            
		        }
	    		pixels=null;
	    		return(picHeight);
			}
			else
			{
				if ((true == state.underlineFlag) && (0 != dibIdx))
				{
		    		if ((0x02 == r) || (0x03 == r))
		    		{
		    	    	Snowbnd wnd = new Snowbnd();
						sLen[0] = sh.length;
						byte[] uncompDibData;
						if (sh.kind != sh.length)
						{
							uncompDibData =  pdfflate.pdf_decomp_flate_stream(buffer, sLen);
						}
						else
						{
							if ((sLen[0] < 0) || (sLen[0] > buffer.length)) return -1;
							uncompDibData = new byte[sLen[0] + 2000];
							System.arraycopy(buffer, 0, uncompDibData, 0, sLen[0]);		
						}
						
						byte[] tempDibData = new byte[sLen[0] + 22];
						if (null != tempDibData)
						{
							if( 0x02 == r )
							{
								// EMF signature
								tempDibData[0]=32;
								tempDibData[1]=69;
								tempDibData[2]=77;
								tempDibData[3]=70;
							}
							else
							{
								// placeable WMF key
								tempDibData[0]=-41;            
								tempDibData[1]=-51;            
								tempDibData[2]=-58;        
								tempDibData[3]=-102;      
							}
							tempDibData[4]=0;
							tempDibData[5]=0;
							tempDibData[6]=(byte)(sh.bounds.x & 0xFF);
							tempDibData[7]=(byte)(sh.bounds.x>>8 & 0xFF );
							tempDibData[8]=(byte)(sh.bounds.y & 0xFF);
							tempDibData[9]=(byte)(sh.bounds.y>>8 & 0xFF);
							tempDibData[10]=(byte)(sh.bounds.width & 0xFF);
							tempDibData[11]=(byte)(sh.bounds.width>>8 & 0xFF );
							tempDibData[12]=(byte)(sh.bounds.height & 0xFF );
							tempDibData[13]=(byte)(sh.bounds.height>>8 & 0xFF );
							tempDibData[14]=(byte)(sh.offset.x & 0xFF );
							tempDibData[15]=(byte)(sh.offset.x>>8 & 0xFF);
						
							for(int i=16;i<22;i++){
								tempDibData[i]=0;
							}
							System.arraycopy(uncompDibData,0,tempDibData,22,sLen[0]); 
	
				            if (rotation == 180)
				            {
				            	picWidth *= -1;
				            	picHeight *= -1;
				            }
				            
				            state.imageIndex= wnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(tempDibData)), 0);
					        if ((0 <= state.imageIndex) && ((state.footerLayout.pageSize.limit - Math.min(state.footerLayout.pageMargins.bottom, .25*state.resolution)) >= (state.shadow.y + yoff + dy + picHeight)))
					        {
				        		byte[] dibout=new byte[33554432]; 
				        		int dibOut = wnd.IMG_save_bitmap(dibout, 0x2b);
						       
				        		docext.snbd_add_image(state.extStream, dibout, dibOut, picWidth, picHeight, state.lineCount,docext.SNBDDOC_IMAGE, 0);
				        		docext.snbd_draw_bitmap(state.extStream, toPoints((int)(state.padding.x + leftMarg + dx), state.resolution), toPoints((int)(state.shadow.y + yoff + dy), state.resolution), toPoints(picWidth, state.resolution), toPoints(picHeight, state.resolution));
					        }
					        state.imageIndex = -1;
					        return(picHeight);
		    			}
					    else
					    	return -1;	
		    		}
		    		else
		    		{
		    			if ((state.hasShadow && state.footerLayout.pageSize.limit >= state.shadow.y + yoff + dy + picHeight)
		    					|| (state.footerLayout.pageSize.limit - Math.min(state.footerLayout.pageMargins.bottom, .25*state.resolution)) >= (state.shadow.y + yoff + dy + picHeight))
		    			{
		    				docext.snbd_add_image(state.extStream, buffer, PageSetup.firstInt - index, (int) toPoints(picWidth, state.resolution), (int) toPoints(picHeight, state.resolution), state.lineCount, docext.SNBDDOC_IMAGE, 0);
		    				docext.snbd_draw_bitmap(state.extStream, toPoints((int)(state.padding.x + leftMarg + dx), state.resolution), toPoints((int)(state.shadow.y + yoff + dy), state.resolution), toPoints(picWidth, state.resolution), toPoints(picHeight, state.resolution));
		    			}
		    		}
				}
			}
			return(picHeight);
	   		} 
	   		catch (Exception e) 
	   		{
	   			return(-38);
	   		}
    }
    
}
