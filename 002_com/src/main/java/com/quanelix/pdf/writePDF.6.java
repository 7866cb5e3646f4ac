package com.quanelix.pdf;

import com.quanelix.j2common.J2C;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class writePDF
{
   static int GROUP_OBJECT_NUMBER_DIGITS = 7;

   /**
    * Size of the buffer used when scanning an object's dictionary
    */
   static int OBJECT_SCAN_BUF_SIZE = 4000;


   static class Placeholder
   {
   }

   static class ObjectEntry
   {
      ObjectEntry(int objectNumber)
      {
         this.objectNumber = objectNumber;
         offset = -1;
         end = -1;
         length = -1;
         endOffset = -1;
         dataOffset = -1;
         isStream = false;
         isWritten = false;
      }
      int objectNumber;
      int offset;
      int end;
      int length;
      int endOffset;
      int dataOffset;
      int flags;
      boolean isStream;
      boolean isWritten;
   }

   static class ObjectTable
   {
      ObjectTable(int objectCount)
      {
         cursor = 0;
         entries = new ObjectEntry[objectCount];
         for (int idx = 0; idx < objectCount; idx ++)
            entries[idx] = new ObjectEntry(0);
      }
      ObjectEntry[] entries;
      int count;
      int capacity;
      int freeHead;
      int entryCount;
      int cursor; 

   }

   static class AnnotationInfo
   {
      int objectNumber;
      PDF_RECT mediaBox=null;
      PDF_RECT cropBox=null;
      PDF_RECT bleedBox=null;
      PDF_RECT trimBox=null;
      PDF_RECT artBox=null;
      int rotation = 0;
      int catalogNumber;
      int lastObjNumber = 0;
      int annotationCount = 0;
      int contentsNumber;
      int annotsEnd = 0;
      int formCount = 0;
      int formCount2 = 0;
      int annotsNumber;
	  int colorSpaceCount = 0;
	  int extGStateCount = 0;
	  int flags = 0;
	  ObjectTable resources = null;
      int depth;
      Placeholder placeholder;
  
   }

   static class StreamEntry
   {
      int objectNumber;
      int gen;    
      int firstIndex;
      int length;
      int[] filter;
      byte[] data;
      byte[] altName;
      int flags;
      int endOffset;
      int lastChar;
      boolean compressed;
	  int entryIndex;
      int count;

      StreamEntry(int objectNumber, int gen, int[] filter, String data)
      {
         this.objectNumber = objectNumber;
         this.gen = gen;
         firstIndex = -1;
         this.filter = filter;
         if (data != null)
            this.data = data.getBytes();
         flags = -1;
         endOffset = -1;
         lastChar = -1;
         compressed = false;
		 entryIndex = -1;
         count = 0;
      }
   }

   static class ObjectGroup
   {

      ObjectGroup()
      {
      }
      StreamEntry[] entries;
      int count;

   }

   static int defaultLimit = 20;
   /**
    * For each entry of the group, records its own object number followed by
    * the XObjects found in a form's resources or the masks of an image.
    */

   static void collectXObjectRefs(PdfContext contxt, 
                                  ObjectGroup group)
      throws IOException
   {
      int isForm;
      int isImage;
      int[] gnum=new int[defaultLimit];
      int i,j,idx;
      PDF_KEY key1 = pdfparse.newPdfKey();
      PDF_KEY key2 = pdfparse.newPdfKey();
      GlyphState pdfObjInput;
      
      isImage = 0;
      isForm = 0;
      for (j= 0; j < group.count; j++)
      {
		 for (idx = 0; idx < defaultLimit; idx++)
			 gnum[idx] = -1;
         idx = 0;
         gnum[idx++]=group.entries[j].gen;
		if ((pdfObjInput = PdfXrefSection.pdfGetOffset(contxt, group.entries[j].gen)) != null)
		{
			// check the subtype to see if it's an image or a form
			if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "Subtype", key1, true, 0) == 0)
			{
				if (PDFCommon.matchesStringAt(key1.data, 0, 5, "/Form") == false)
					isForm = 1;
				else if (PDFCommon.matchesStringAt(key1.data, 0, 6, "/Image") == false)
					isImage = 1;
				PDFCommon.pdfFreePdfKey(key1);

			}
			if (isForm != 0)
			{
				// add the XObjects of the form's resources
				PDF_KEY xobjectKey = pdfparse.newPdfKey();
				if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput,
							"Resources", key2, true, 0) == 0
						&& PDFCommon.parseObject(contxt, key2.data, key2.dataLength, null, "XObject",
								xobjectKey, false, 0) == 0
						&& xobjectKey.type != 4)
				{
					int size = PDFCommon.countDictRefs(xobjectKey.data, xobjectKey.dataLength);
					if (size > 0)
					{
						int[] tmpcon = new int[size];
						PDFCommon.parseRefArray(xobjectKey.data, xobjectKey.dataLength, tmpcon, size, true);
						if (idx + tmpcon.length > gnum.length)
						{
							int[] grown = new int[idx + tmpcon.length];
							System.arraycopy(gnum, 0, grown, 0, idx);
							gnum = grown;
						}
						for (i= 0; i < tmpcon.length;i++)
							gnum[idx++] = tmpcon[i];
					}
				}
			}
			 else if(isImage != 0)
			 {	// check for the mask and the smask
				
				if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "Mask", key2, false, 0) == 0)
				{
					if (key2.type != 4)
						gnum[idx++] = PDFCommon.parseInt(key2.data, key2.dataLength, 0);
				}
				PDFCommon.pdfClearPdfKey(key2);
				if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "SMask", key2, false, 0) == 0)
				{
					if (key2.type != 4)
						gnum[idx++] = PDFCommon.parseInt(key2.data, key2.dataLength, 0);
				}
				PDFCommon.pdfClearPdfKey(key2);
			}
			isImage = 0;
            isForm = 0;

			}
			PDFCommon.pdfClearPdfKey(key2);
	        group.entries[j].length = idx;
            group.entries[j].filter= new int[idx];
	        if (group.entries[j].filter != null)
	        {
			  for (i= 0; i < idx; i++)
					 group.entries[j].filter[i] = gnum[i];
			}

		}
		PDFCommon.pdfFreePdfKey(key2);
   }

   /**
    * Returns the font object numbers of a form XObject, or null if none
    */
   static int[] findFontObjectIds(PdfContext contxt, int dictOfs, int[] objectIds)
	  throws IOException
   {
	  int[] out = null;
	  int sz;
	  PDF_KEY key = pdfparse.newPdfKey();
	  PDF_KEY key1 = pdfparse.newPdfKey();
	  PDF_KEY key2 = pdfparse.newPdfKey();

	  if (PDFCommon.readObject(contxt, (PdfXrefEntry) null, dictOfs, key, 2000) == 0)
	  {
		 if (PDFCommon.parseObject(contxt, key.data, key.dataLength, null, "Subtype", key1, true, 0) == 0
				 && PDFCommon.matchesStringAt(key1.data, 0, 5, "/Form") == false)
		 {
			 PDFCommon.pdfClearPdfKey(key1);
			 if (PDFCommon.parseObject(contxt, key.data, key.dataLength, null, "Resources", key1, true, 0) == 0)
			 {
				 if (PDFCommon.parseObject(contxt, key.data, key.dataLength, null, "Font", key2, true, 0) == 0)
				 {
					 sz = PDFCommon.countDictRefs(key2.data, key2.dataLength);
					 if (sz > 0)
					 {
						 out = new int[sz];
						 PDFCommon.parseRefArray(key2.data, key2.dataLength, out, out.length, true);
						 PDFCommon.pdfClearPdfKey(key2);
					 }
				 }
				 PDFCommon.pdfClearPdfKey(key1);
			 }
		 }
		 PDFCommon.pdfClearPdfKey(key);
	  }
	  return out;
   }

   static int[] mergeUniqueIds(int[] src1, int[] src2)
   {

	  Set objList = new HashSet();
      Integer ineger = null;
	  // add both existing lists
	  if (src1 != null)
	  {
		 for (int idx = 0; idx < src1.length; idx++)
			objList.add(src1[idx]);
	  }
	  if (src2 != null)
	  {
		 for (int idx = 0; idx < src2.length; idx++)
			objList.add(src2[idx]);
	  }
	  objList.remove(0);
	  // The merged array is created here.
	  int[] out = new int[objList.size()];
	  int cnt = 0;
	  for (Iterator it=objList.iterator(); it.hasNext(); )
	  {
		 out[cnt++] = (ineger=(Integer)it.next()).intValue();
	  }
	  return out;
   }
   
   /**
    * Given a byte array and its length, strips out the names used in
    * a dictionary of resources
    * @param src - the source byte array of dictionary definitions
    * @param srcLen - lenth of src
    * @param namelist - a list to receive the names found
    * @param listCount - max number of names to store
    * @param utf8 - true to stop at '>', false to stop at ']'
    * @returns: the number of names (strings) found
    */
   static final int parseNameList(byte[] src, int srcLen,
                                  String[] namelist, int listCount, boolean utf8)
   {
      int result = 0;
      int idx = 0;
      int len = 0;
      int startOfs;
      int region;
      byte chEnd;
	  byte[] data = src;

      if (utf8)
    	  chEnd = (byte) '>';
      else
    	  chEnd = (byte) ']';

      // If there is a valid end angle or bracket, adjust the search box to it
      idx = 0;
      while (idx < srcLen && chEnd != data[idx])
    	  idx++;
      region = idx;

      idx = 0;
      /* Multiple strings of the form /abc ended by a space, newline or '<' */
      while (idx < region && result < listCount && chEnd != data[idx]) {
         if (data[idx] == '/') {
            startOfs = idx;
            idx++;
            len = 0;
            while ((data[idx-1] != ' ') && (data[idx-1] != '\n') &&
                   (data[idx-1] != '<') && (idx <= region)) {
               len++;
               idx++;
            }
            namelist[result++] = new String(data, startOfs, len);
			if (result >= listCount)
				return result;

			if (startOfs > region || startOfs < 0)
				return result;
         }
         idx++;
      }   
      return result;
   }

   /**
    * Reads the XObject names and object numbers of a resource dictionary
    * into the group
    */

    
   static void loadXObjectNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
   {
      int size = 0;
      int strCnt;
      GlyphState xObject;
      int[] gnum=null;
      String[] nameList;
      byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
      try
      {
		 if (resourceObject != null)
			xObject = resourceObject;
		 else
		 {
			 xObject = PDFCommon.resolveNamedObject(contxt, "/XObject", contxt.resources);
		 }
		 /*
		  * Now we have a place holder to the resource's object. Read it
		  * in with many bytes
		  */
		 if (xObject != null)
		 {
			 pdfparse.img_seek_mem(contxt.stream, xObject.id, 0);
			 size = pdfparse.img_read_mem_ofs(contxt.stream, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			 strCnt = PDFCommon.countDictRefs(localSrc, size);
			 gnum = new int[strCnt];
			 nameList = new String[strCnt];
			 PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
			 parseNameList(localSrc, size, nameList, nameList.length, true);

			 // Allocate a new XObject in the entry list
			if (group.entries == null) {
				int idx = 0;
				group.count = gnum.length;
		    	group.entries = new StreamEntry[group.count];
				for (idx = 0; idx < group.count; idx++)
				{
		        	group.entries[idx] = new StreamEntry(6, gnum[idx], null, nameList[idx]);
				}
			}
			else
			{
				int idx = 0;
				int idx2 = 0;
				int count = 0;
				int newcount = gnum.length;
				for(idx = 0; idx < gnum.length; idx++)
				{
					int len = group.count;
					for(idx2 = 0; idx2 < len; idx2++)
					{
						if (new String(group.entries[idx2].data).compareTo(nameList[idx]) == 0)
						{
							newcount--;
						    gnum[idx] = -1;
							break;
						}
					}
				}
				StreamEntry[] StreamEntryTemp=new StreamEntry[newcount+group.count];
				for (count =0; count < group.count; count++)
					 StreamEntryTemp[count] = group.entries[count];
				int curcnt = count;
				for (idx = 0; idx < newcount; idx++) {
					StreamEntryTemp[curcnt] = new StreamEntry(6, gnum[idx], null, nameList[idx]);
		        	for (idx2 = 0; idx2 < 10 && idx2 < gnum.length; idx2++) {
		        		if (gnum[idx2] >= 0)
		        			gnum[idx2] = -1;
		        	}
		        	curcnt++;
		        }
				group.entries=StreamEntryTemp;
		        group.count += newcount;
		    }
		}
			
      } catch(IOException e) {}
   }

   /**
    * Reads the ExtGState names and object numbers of a resource dictionary
    * into the group
    */

	static int loadExtGStateNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
	{
		int[] gnum=null;
		String[] nameList;
		int count = 0;
		int idx = 0;
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
	    GlyphState extGState;
		int size = 0;

	    try {
		    
			 if (resourceObject != null)
			 	extGState = resourceObject;
			 else
			 {
			 	extGState = PDFCommon.resolveNamedObject(contxt, "/ExtGState", contxt.resources);
			 }
	    	if (extGState != null) {
				/*
		    	 * Now we have a place holder to the resource's object. Read it
		    	 * in with many bytes
		    	 */
	    		pdfparse.img_seek_mem(contxt.stream, extGState.id, 0);
	    	    
	    		size = pdfparse.img_read_mem_ofs(contxt.stream, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
	    		if (size > 0) {
					count = PDFCommon.countDictRefs(localSrc, size);
					gnum = new int[count];
					nameList = new String[count];
					int refCount = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
					parseNameList(localSrc, size, nameList, refCount, true);	
					if (group.entries == null && refCount > 0) {
						count = refCount;
						group.count = refCount;
				    	group.entries = new StreamEntry[group.count];
						for (idx = 0; idx < count; idx++)
				        	group.entries[idx] = new StreamEntry(1, gnum[idx], null, nameList[idx]);
			    	}
					else {
						int idx2 = 0;
						int newcount = refCount;
						for(idx = 0; idx < refCount; idx++)
						{
							if (nameList[idx] == null)
								continue;
							for(idx2 = 0; idx2 < group.count; idx2++)
							{
								if (group.entries[idx2] == null)
									continue;
								if (new String(group.entries[idx2].data).compareTo(new String(nameList[idx])) == 0)
								{
									newcount--;
						            gnum[idx] = -1;
									break;
								}
							}
						}
						StreamEntry[] newlist=new StreamEntry[newcount + group.count];
						for (idx = 0; idx < group.count; idx++)
							 newlist[idx] = group.entries[idx];
						group.entries = newlist;
				        group.count += newcount;
					}
	    		}
			}
		} catch(IOException e) {}
		return 0;
	}

	/**
	 * Collects the font object numbers of the form XObjects listed in a
	 * resource dictionary; count[0] receives their number
	 */
	static int[] collectFontIdsFromResources(PdfContext contxt, GlyphState resourceObject, int[] count)
	{
		int[] gnum = null;
		int[] gnum2=new int[1];
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		int size = 0;	    
		try {
			pdfparse.img_seek_mem(contxt.stream, resourceObject.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.stream, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			int refCount = PDFCommon.countDictRefs(localSrc, size);
			int[] objectIds = new int[refCount];
			PDFCommon.parseRefArray(localSrc, size, objectIds, objectIds.length, true);
			for (int idx = 0; idx < objectIds.length; idx++)
			{
				int[] fontIds = findFontObjectIds(contxt, objectIds[idx], gnum2);
				if (fontIds != null)
				{
					gnum = mergeUniqueIds(fontIds, gnum);
					count[0] = gnum.length;
				}
			}					    	
		} catch(IOException e) {}
		return gnum;
	}
    
	static int loadResourceNames(int tagtype, PdfContext contxt, ObjectGroup group,
			GlyphState resourceObject) {
		switch (tagtype) {
			case 1:
				return loadExtGStateNames(contxt, group, resourceObject);
			case 2:
				return loadColorSpaceNames(contxt, group, resourceObject);
			case 4:
				return loadFontNames(contxt, group, resourceObject);
			case 6:
				loadXObjectNames(contxt, group, resourceObject);
				break;
			case 7:
				return loadPropertyNames(contxt, group, resourceObject);
			default:
				break;
		}
		return 0;
	}

    // Optional content dictionary
  
	static int loadPropertyNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
	{
		int size = 0;
		int refCount = 0;
		int[] gnum = new int[20];
		byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		GlyphState properties;

		try {
			properties = PDFCommon.resolveNamedObject(contxt, "/Properties", contxt.resources);
			if (properties == null)
				return 0;
			pdfparse.img_seek_mem(contxt.stream, properties.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.stream, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			if (size > 0)
				refCount = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
			if (refCount == 0)
				return 0;
			String[] nameList = new String[refCount];
			parseNameList(localSrc, size, nameList, refCount, true);
			if (group.entries == null) {
				int idx = 0;
				group.count = refCount;
		    	group.entries = new StreamEntry[group.count];
				for (idx = 0; idx < group.count; idx++)
		        	group.entries[idx] = new StreamEntry(2, gnum[idx], null, nameList[idx]);
			}
				
		} catch (IOException e) {
			return 0;
		}
		return 0;
	}
    
    // ColorSpace
    
	static int loadColorSpaceNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
	{
		int[] gnum;
		int count = 0;
		int size = 0;
		int refCount = 0;
		int idx = 0;
		gnum = new int[20];
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		GlyphState colorSpace;
		try {
			colorSpace = PDFCommon.resolveNamedObject(contxt, "/ColorSpace", contxt.resources);
			if (colorSpace == null)
				return 0;
			pdfparse.img_seek_mem(contxt.stream, colorSpace.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.stream, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			if (size > 0)
				refCount = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
			if (refCount == 0)
				return 0;
			String[] nameList = new String[refCount];
			parseNameList(localSrc, size, nameList, refCount, true);
			if (group.entries == null) {
				count = refCount;
				group.count = refCount;
				group.entries = new StreamEntry[group.count];
		    	for (idx = 0; idx < count; idx++)
		        	group.entries[idx] = new StreamEntry(
		        	       2,
		        	       gnum[idx], null, nameList[idx]);
			}
			else {
				int idx2 = 0;
				int newcount= refCount;
				for(idx = 0; idx < refCount; idx++) {
					int len = group.count;
					for(idx2 = 0; idx2 < len; idx2++) {
						if (new String(group.entries[idx2].data).compareTo(nameList[idx]) == 0) {
							newcount--;
						    gnum[idx] = -1;
							break;
						}
					}
				}
				StreamEntry[] refCons = new StreamEntry[newcount + group.count];
				for (idx = 0; idx < group.count; idx++)
					refCons[idx] = group.entries[idx];

				idx2 = group.count;
				for (idx = 0; idx < newcount; idx++) {
					refCons[idx2] = new StreamEntry(4, gnum[idx], null, nameList[idx]);
					idx2++;
				}
				group.entries = refCons;				
				group.count += newcount;
			}
			colorSpace.next();
				
		} catch(IOException e) {}
		return 0;
	}
    
    /**
     * Reads the fonts of a resource dictionary, together with the fonts of
     * the page's form XObjects, into the group, naming each by its
     * BaseFont or Name
     */
	static int loadFontNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject) {
		int[] gnum;
		int size = 0;
		int idx = 0;
		int[] gnum2 = null;
		gnum = new int[20];
		int[] count2=new int[1];
		count2[0] = 0;
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		GlyphState fontObj;
		try {
			if (resourceObject != null)
				fontObj = resourceObject;
			else {
				fontObj = PDFCommon.resolveNamedObject(contxt, "/Font",	contxt.resources);
				
				GlyphState	xObject = PDFCommon.resolveNamedObject(contxt, "/XObject", contxt.resources);
				if (xObject != null) {
					count2[0] = 0;
					gnum2 = collectFontIdsFromResources(contxt, xObject, count2);
				}
			}
			if (fontObj == null)
				return 0;

			pdfparse.img_seek_mem(contxt.stream, fontObj.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.stream, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			if (size > 0) {
				size = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
				if (size > 0 || count2[0] > 0) {
					if(gnum2 != null)
						gnum = mergeUniqueIds(gnum2, gnum);
				    if (group.entries == null) {							
						group.count = size;
						if (count2[0] > 0)
							group.count = gnum.length;
						group.entries = new StreamEntry[group.count];
						for (idx = 0; idx < group.count; idx++) {
						    group.entries[idx] = new StreamEntry(4, gnum[idx], null, null);
						    GlyphState efo = PdfXrefSection.pdfGetOffset(contxt, group.entries[idx].gen);
						    if (efo != null) {
						    	PDF_KEY key = pdfparse.newPdfKey();
						       	if (PDFCommon.parseObject(contxt, null, 0, efo, "BaseFont", key, true, 0) == 0) {
						    		group.entries[idx].data = new byte[key.dataLength];
						       		J2C.arraycopy(key.data, 0, group.entries[idx].data, 0, key.dataLength);
						       	}
						       	else if (PDFCommon.parseObject(contxt,  null, 0, efo, "Name", key, true, 0) == 0) {
						    		group.entries[idx].data = new byte[key.dataLength];
						       		J2C.arraycopy(key.data, 0, group.entries[idx].data, 0, key.dataLength);
						       	}
						    	efo.next();
						    	PDFCommon.pdfFreePdfKey(key);
						    }
						}
					}
					else {
						int idx2 = 0;
						int newcount = size;

						for(idx = 0; idx < size; idx++) {
							byte[] fontName = readFontName(contxt, gnum[idx]);
							if (fontName == null)
								continue;
							for(idx2 = 0; idx2 < group.count; idx2++) {
								if (group.entries[idx2].data == null)
									continue;
								if (new String(group.entries[idx2].data).compareTo(new String(fontName)) == 0) {
									newcount--;
								    gnum[idx] = -1;
									break;
								}
							}
						}
						StreamEntry[] refCons = new StreamEntry[newcount + group.count];
						for (idx = 0; idx < group.count; idx++)
							refCons[idx] = group.entries[idx];

						idx2 = group.count;
						for (idx = 0; idx < newcount; idx++) {
							refCons[idx2] = new StreamEntry(4, gnum[idx], null, null);
							for (int fontno = 0; fontno < 10; fontno++) {
								if (gnum[fontno] >= 0) {
									GlyphState efo = PdfXrefSection.pdfGetOffset(contxt, gnum[fontno]);
									gnum[fontno] = -1;
									if (efo != null) {
								    	PDF_KEY key = pdfparse.newPdfKey();
								       	if (PDFCommon.parseObject(contxt, null, 0, efo, "BaseFont", key, true, 0) == 0) {
								       		refCons[idx2].data = new byte[key.dataLength];
								           	J2C.arraycopy(key.data, 0, refCons[idx2].data, 0, key.dataLength);
								           	break;         
								       	}
								    	efo.next();
								    	PDFCommon.pdfFreePdfKey(key);
									}
								}
							}
							idx2++;
						}
						group.entries = refCons;				
						group.count += newcount;
					}
				}
			}
			fontObj.next();
		} catch(IOException e) {}
		return 0;
	}

   /**
    * Reads the BaseFont (or else the Name) of the given font object
    */
   static byte[] readFontName(PdfContext contxt, int objNum)
   {
      byte[] result = null;

	 try {
	 	GlyphState pdfObjInput = PdfXrefSection.pdfGetOffset(contxt, objNum);
	 	if (pdfObjInput != null) {
		    PDF_KEY key = pdfparse.newPdfKey();
	       	if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "BaseFont", key, true, 0) == 0) {
	    		result = new byte[Math.max(256, key.dataLength)];
	       		J2C.arraycopy(key.data, 0, result, 0, key.dataLength);
	       	}
	       	else if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "Name", key, true, 0) == 0) {
	    		result = new byte[Math.max(256, key.dataLength)];
	       		J2C.arraycopy(key.data, 0, result, 0, key.dataLength);
	       	}
		    pdfObjInput.next();
		    PDFCommon.pdfFreePdfKey(key);
	 	}
	 } catch (IOException e) {}
      return result;
   }
   /**
    * Returns true if the name is already in the list, false otherwise
    */
   static boolean containsName(byte[] data, ObjectGroup group)
   {
		int i;
		String test = null;
	
		if(data != null)
			test = new String(data);
		for(i = 0; i < group.count; i++)  {
			if (group.entries[i] == null)
				return(false);
			else if(group.entries[i].data == null)
				return(false);
			else if (((String)(new String(group.entries[i].data))).compareTo(test) == 0)
				return(true);
		}
		return(false);
   }
   /**
    * Loads the resources of the given type of each listed object into the
    * group, stopping once every name of exist is found in it
    */
   static int matchResourceNames(int tagtype, PdfContext contxt,
		   ObjectGroup group, ObjectGroup exist, int[] objectIds) {
		int i, j, cnt;
		GlyphState resourceObject = null;
		GlyphState fontObj = null;
		for (i = 0; i < contxt.idCount; i++) {
			try {
				fontObj = PdfXrefSection.pdfGetOffset(contxt, objectIds[i]);
				switch (tagtype) {
					case 1:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/ExtGState", fontObj);
						break;
					case 2:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/ColorSpace", fontObj);
						break;
					case 4:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/Font", fontObj);
						break;
					case 6:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/XObject", fontObj);
						break;
					case 7:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/Properties", fontObj);
						break;
					default:
						break;
				}
				if (resourceObject != null) {
					cnt = 0;
					loadResourceNames(tagtype, contxt, group, resourceObject);
					if (exist.count <= group.count) {
						for (j = 0; j < exist.count; j++) {
							if (exist.entries[j].data == null)
								continue;
							if (containsName(exist.entries[j].data, group))
								cnt++;
						}
						if (cnt == exist.count)
							return (0);
					}
					resourceObject.next();
				}
			} catch (IOException e) {
			}
			fontObj.next();
		}
		return 0;
   }
   
   
}
