package com.quanelix.pdf;

import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;
import java.io.IOException;
import java.util.ArrayList;

final class writePDF
{
	static int indentWidth = 7;
	static int bufferSize = 4000;

	public static class PDF_ObjectCounter
	{
		int count;
		int[] objnum;

		PDF_ObjectCounter()
		{
			this.count = 0;
			this.objnum = new int[1000];
			for (int i = 0; i < 1000; i++)
			{
				this.objnum[i] = -1;
			}
		}
	} // PDF_ObjectCounter

	public static class PDF_ObjectHolder
	{
		int objectCount;
		int used;
		int base;
		int lastIndex;
		PDF_Object[] objects;

		PDF_ObjectHolder(int objectCount, int used, int base)
		{
			this.objectCount = objectCount;
			this.used = used;
			this.base = base;
			this.lastIndex = -1;

			this.objects = new PDF_Object[objectCount];

			for (int i = 0; i < objectCount; i++)
			{
				this.objects[i] = new PDF_Object(0, 0);
			}
		}
	} // PDF_ObjectHolder


	public static class PDF_ResourceItem
	{
		int objectNumber;
		int generation;
		String name;
		int firstIndex;
		int endOffset;
		int flags;

		PDF_ResourceItem(int objectNumber, int generation, byte [] pName, int flags)
		{
			this.objectNumber = objectNumber;
			this.generation = generation;
			if (pName != null)
			{
				this.name = new String(pName, 0, pName.length).trim();
			}
			this.firstIndex = -1;
			this.endOffset = -1;
			this.flags = flags;
		}
	} // PDF_ResourceItem


	public static class PDF_ResourceItems
	{
		ArrayList<PDF_ResourceItem> extGStates = null;
		ArrayList<PDF_ResourceItem> colorSpaces = null;
		ArrayList<PDF_ResourceItem> patterns = null;
		ArrayList<PDF_ResourceItem> shadings = null;
		ArrayList<PDF_ResourceItem> xObjects = null;
		ArrayList<PDF_ResourceItem> fonts = null;
		ArrayList<PDF_ResourceItem> properties = null;
		int fontCount = 0;
		int colorSpaceCount = 0;
		int bytesWritten = 0;
		int patternCount = 0;
		int annotationCount = 0;
		int extraCount = 0;
		int extGStateDuplicates = 0;

		PDF_ResourceItems()
		{
		}
	} // PDF_ResourceItems


	static class ObjectEntry
	{
		int objectNumber;
		int offset;
		int end;
		int length;
		int endOffset;
		int dataOffset;
		int flags;
		boolean isStream;
		boolean isWritten;

		ObjectEntry(int objectNumber)
		{
			this.objectNumber = objectNumber;
			this.offset = -1;
			this.end = -1;
			this.length = -1;
			this.endOffset = -1;
			this.dataOffset = -1;
			this.isStream = false;
			this.isWritten = false;
		}
	} // ObjectEntry


	static class ObjectTable
	{
		int count;
		int cursor = 0;
		int capacity;
		int freeHead;
		int entryCount;
		ObjectEntry[] entries;

		ObjectTable(int capacity)
		{
			this.entries = new ObjectEntry[capacity];
			for (int i = 0; i < capacity; i++)
			{
				this.entries[i] = new ObjectEntry(0);
			}
		}
	} // ObjectTable


	static class AnnotationInfo
	{
		int pageNumber;
		PDF_RECT mediaBox;
		PDF_RECT cropBox;
		PDF_RECT bleedBox;
		PDF_RECT trimBox;
		PDF_RECT artBox;
		int rotation;
		int pageObjectNumber;
		int parentNumber;
		int contentsNumber;
		int resourcesNumber;
		int contentsOffset;
		int contentsLength;
		int thumbNumber;
		int annotsNumber;
		int groupNumber;
		int metadataNumber;
		int structParents;
		ObjectTable resources;
		int depth;
		Placeholder placeholder;
	} // AnnotationInfo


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

		StreamEntry(int objectNumber, int gen, int[] filter, String altName)
		{
			this.objectNumber = objectNumber;
			this.gen = gen;
			this.firstIndex = -1;

			this.filter = filter;

			if (altName != null)
			{
				this.data = altName.getBytes();
			}

			this.flags = -1;
			this.endOffset = -1;
			this.lastChar = -1;
			this.compressed = false;
			this.entryIndex = -1;
			this.count = 0;
		}
	} // StreamEntry


	static class ObjectGroup
	{
		int count;
		StreamEntry[] entries;
	} // ObjectGroup


	static class Placeholder
	{

	} // Placeholder


	static int defaultLimit = 20;

	// Write color spaces to PDF file
	static void writeColorSpaces(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> colorSpaceList) throws IOException
	{
		if (colorSpaceList == null)
		{
			return;
		}

		int[] outcs = new int[1];
		PDF_KEY pdfKey;

		for (PDF_ResourceItem item : colorSpaceList)
		{
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);

			if (item.objectNumber <= 0)
			{
				pdfKey = pdfparse.newPdfKey();
				String colorSpaceName;

				// DeviceRGB, DeviceGray and DeviceCMYK need no object of their own
				if (!(PDFCommon.matchesStringAt("/DeviceRGB".getBytes(), 0, 10, item.name) &&
					PDFCommon.matchesStringAt("/DeviceGray".getBytes(), 0, 11, item.name) &&
					PDFCommon.matchesStringAt("/DeviceCMYK".getBytes(), 0, 11, item.name)))
				{
					continue;
				}

				colorSpaceName = new String(item.name);

				// Find the colorSpace resource
				GlyphState colorSpaceDict = PDFCommon.resolveNamedObject(context, "/ColorSpace", context.resources);
				int result = PDFCommon.parseObject(context, null, 0, colorSpaceDict, colorSpaceName, pdfKey, false, 0);

				int refIndex = PDFCommon.findKeywordAtDepth(pdfKey.buffer, pdfKey.length, 0, " R", false);
				if (refIndex < 0)
				{
					// no indirect reference: write the color space as an object of its own
					if (result == 0)
					{
						PDFCommon.pdfClearPdfKey(pdfKey);
						PDFCommon.parseObject(context, null, 0, colorSpaceDict, colorSpaceName, pdfKey, true, 0);
						if (pdfKey.type == 3)
						{
							PDFCommon.pdfClearPdfKey(pdfKey);
							return;
						}
						objectHolder.objects[objectHolder.used].objectNumber = objectHolder.used + objectHolder.base;
						item.firstIndex = objectHolder.used + objectHolder.base;
						writeRawObject(fh, pdfKey.buffer, pdfKey.length, objectHolder);
						PDFCommon.pdfClearPdfKey(pdfKey);
						return;
					}
					objectHolder.objects[objectHolder.used].objectNumber = objectHolder.used + objectHolder.base;
					item.firstIndex = objectHolder.used + objectHolder.base;
					writeRawObject(fh, pdfKey.buffer, pdfKey.length, objectHolder);
					return;
				}

				int numEnd = refIndex;
				numEnd--;
				while (PDFCommon.isDigit(pdfKey.buffer[numEnd]))
				{
					numEnd--;
				}

				int objectNum = PDFCommon.parseInt(pdfKey.buffer, pdfKey.length, numEnd);
				if (objectNum > 0)
				{
					int[] outcs0 = new int[1];
					// write the referenced object first
					writeObjectByNumber(fh, context, objectNum, objectHolder, outcs0, false, null, -1);

					item.firstIndex = objectHolder.used + objectHolder.base;

					objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
					writeObjectHeader(fh, objectHolder.used + objectHolder.base);

					objectHolder.used++;

					// write the color space up to the reference, the new reference, then the rest
					fh.getFh().writeFully(pdfKey.buffer, 0, numEnd);

					writeReference(fh, (String) null, outcs0[0]);

					fh.getFh().writeFully(pdfKey.buffer, refIndex + 4, pdfKey.length - (refIndex + 4));

					writeEndObject(fh);
				}

				objectHolder.objects[objectHolder.used].objectNumber = objectHolder.used;
				item.firstIndex = objectHolder.used;
				writeRawObject(fh, pdfKey.buffer, pdfKey.length, objectHolder);
				colorSpaceDict.next();
				PDFCommon.pdfFreePdfKey(pdfKey);

				continue;
			}

			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, outcs, true, null, -1);
			item.firstIndex = outcs[0];
		}
	} // writeColorSpaces


	// Write patterns to PDF file
	static void writePatterns(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> patternList) throws IOException
	{
		if (patternList == null)
		{
			return;
		}

		int[] objectOffset = new int[1];

		for (PDF_ResourceItem item : patternList)
		{
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			item.firstIndex = objectOffset[0];
		}
	} // writePatterns


	// Write shadings to PDF file
	static void writeShadings(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> shadingList) throws IOException
	{
		if (shadingList == null)
		{
			return;
		}

		int[] objectOffset = new int[1];

		for (PDF_ResourceItem item : shadingList)
		{
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			item.firstIndex = objectOffset[0];
		}
	} // writeShadings


	// Write XObjects to PDF file
	static void writeXObjects(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> xObjList) throws IOException
	{
		if (xObjList == null)
		{
			return;
		}

		int[] objectOffset = new int[1];

		for (PDF_ResourceItem item : xObjList)
		{
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			item.firstIndex = objectHolder.used + objectHolder.base;
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			item.firstIndex = objectOffset[0];
		}
	} // writeXObjects


	static void writeProperties(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> propList) throws IOException
	{
		// if page has no resources, just return
		if (context.resources == null)
		{
			return;
		}

		if (propList == null)
		{
			// no list: write the /Properties entry of the resources directly
			GlyphState g = PDFCommon.resolveNamedObject(context, "/Properties", context.resources);
			if (g != null)
			{
				if (g.dirty)
				{
					writeDictObject(fh, g.data, g.id, g.other, objectHolder);
				}
				g.next();
			}

			return;
		}

		int[] objectOffset = new int[1];
		int objectNumber;

		for (PDF_ResourceItem item : propList)
		{
			// if a matching objectNumber was previously written, use that one
			objectNumber = findWrittenObject(item.objectNumber, objectHolder);
			
			if (objectNumber > 0)
			{
				item.firstIndex = objectNumber;
				continue;
			}

			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			item.firstIndex     = objectHolder.used + objectHolder.base;

			if (item.objectNumber > 0)
			{
				writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			}
			else
			{
				writePropertyObjects(fh, context, item.name, 7, objectHolder, objectOffset);
			}

			item.firstIndex = objectOffset[0];
		}
	} // writeProperties


	static int writeResources(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, PDF_ResourceItems resourceItems) throws IOException
	{
		// Write ExtGState objects
		writeResourceItems(fh, context, objectHolder, resourceItems.extGStates);

		// Write font objects
		writeResourceItemsWithData(fh, context, objectHolder, resourceItems.fonts);

		// Write color spaces
		writeColorSpaces(fh, context, objectHolder, resourceItems.colorSpaces);

		// Write patterns
		writePatterns(fh, context, objectHolder, resourceItems.patterns);

		// Write shadings
		writeShadings(fh, context, objectHolder, resourceItems.shadings);

		// Write XObjects
		writeXObjects(fh, context, objectHolder, resourceItems.xObjects);

		// Write properties
		writeProperties(fh, context, objectHolder, resourceItems.properties);

		return 1;
	} // writeResources


	static void writeNamedResources(SNBD_PDFA_DOCSTREAM fh, String name, ArrayList<PDF_ResourceItem> resourceList)
	{
		String prefix = "/" + name + " ";
		fh.getFh().writeFully(prefix.getBytes(), 0, prefix.length());
		writeDictOpen(fh);
		for (PDF_ResourceItem item : resourceList)
		{
			if (item.firstIndex > 0)
			{
				writeNamedReference(fh, item.name, item.firstIndex);
			}
			else
			{
				item.firstIndex = 0;
			}
		}
		writeDictClose(fh);
	} // writeNamedResources


	static void writeResourceDict(SNBD_PDFA_DOCSTREAM fh, PDF_ResourceItems resourceItems)
	{
		fh.getFh().writeFully("/Resources<< ".getBytes(), 0, "/Resources<< ".length());

		if ((resourceItems.extGStates != null) && (resourceItems.extGStates.size() > 0))
		{
			writeNamedResources(fh, "ExtGState", resourceItems.extGStates);
		}

		if ((resourceItems.fonts != null) && (resourceItems.fonts.size() > 0))
		{
			writeNamedResources(fh, "Font", resourceItems.fonts);
		}

		if ((resourceItems.patterns != null) && (resourceItems.patterns.size() > 0))
		{
			writeNamedResources(fh, "Pattern", resourceItems.patterns);
		}

		if ((resourceItems.shadings != null) && (resourceItems.shadings.size() > 0))
		{
			writeNamedResources(fh, "Shading", resourceItems.shadings);
		}

		if ((resourceItems.colorSpaces != null) && (resourceItems.colorSpaces.size() > 0))
		{
			writeNamedResources(fh, "ColorSpace", resourceItems.colorSpaces);
		}

		if ((resourceItems.xObjects != null) && (resourceItems.xObjects.size() > 0))
		{
			writeNamedResources(fh, "XObject", resourceItems.xObjects);
		}

		if ((resourceItems.properties != null) && (resourceItems.properties.size() > 0))
		{
			writeNamedResources(fh, "Properties", resourceItems.properties);
		}

		writeDictClose(fh);
	} // writeResourceDict


	// Count the " R" references found from offset up to the end of the value
	static int countReferences(byte[] objBuf, int objIndex, int offset, boolean checkFlag)
	{
		int count = 0;
		int i = findValueEnd(objBuf, objIndex);
		int prevIndex;

		for (int result = offset; result > 0 && result < i; result = PDFCommon.findKeywordAtDepth(objBuf, objIndex, prevIndex + 2, " R", false))
		{
			prevIndex = result;
			result--;
			while (PDFCommon.isDigit(objBuf[result]))
			{
				result--;
			}

			if (checkFlag != false)
			{
				int ix, start, doAdd;
				start = result;

				// back up to the '<', looking at the keys before the reference
				for (doAdd = 0, ix = start; (objBuf[ix] != '<') && (doAdd == 0); ix--)
				{
					if (objBuf[ix] == '/')
					{
						switch (objBuf[ix+1])
						{
							case 'A':
								doAdd = 1;
								break;

							case 'P':
								switch (objBuf[ix+2])
								{
									case ' ':
									case 'a':
									case 'o':
										doAdd = 1;
										break;
								}
								break;

							default:
								doAdd = 1;
								break;
						}
					}
				}
			}

			count++;
		}

		return count;
	} // countReferences


	static int findValueEnd(byte[] buf, int bufLen)
	{
		int i = 1;
		int depth = 0;

		if (buf[0] == '<' && buf[1] == '<')
		{
			// dict object
			while (i < bufLen - 1)
			{
				if (buf[i] == '<' && buf[i + 1] == '<')
				{
					depth++;
					i++;
				}
				else if (buf[i] == '>' && buf[i + 1] == '>')
				{
					i += 2;
					if (depth > 0)
					{
						depth--;
					}
					else
					{
						return i;
					}
				}
				else
				{
					i++;
				}
			}
			return i;
		}
		if (buf[0] == '[')
		{
			int inString = 0;
			int icmp = 0;

			// indexed color space with a string lookup table
			if ((buf[i] == '/') && !PDFCommon.matchesStringAt(buf, i, 8, "/Indexed"))
			{
				i += 8;
				while (PDFCommon.isPdfWhitespace(buf[i]))
				{
					i++;
				}

				if (!PDFCommon.matchesStringAt(buf, i, 10, "/DeviceRGB"))
				{
					icmp = 3;
				}
				else if (!PDFCommon.matchesStringAt(buf, i, 11, "/DeviceGray"))
				{
					icmp = 1;
				}
				else if (!PDFCommon.matchesStringAt(buf, i, 11, "/DeviceCMYK"))
				{
					icmp = 4;
				}

				if (icmp > 0)
				{
					i += 10;
					if ((icmp == 1) || (icmp == 4))
					{
						i++;
					}

					// get hival
					while (PDFCommon.isPdfWhitespace(buf[i]))
					{
						i++;
					}

					int ibpc = PDFCommon.parseInt(buf, bufLen, i);
					if (ibpc <= 0)
					{
						return -1;  // error
					}

					while ((i < bufLen) && !PDFCommon.isPdfWhitespace(buf[i]) && (buf[i] != '('))
					{
						i++;
					}

					if ((i < bufLen) && (buf[i] == '('))
					{
						// skip the lookup table string
						switch (icmp)
						{
							case 1:
								i += ibpc;
								break;
							case 3:
								i += 3*ibpc;
								break;
							case 4:
								i += 4*ibpc;
								break;
							default:
								break;
						}
						if ((i < 0) || (i >= bufLen))
						{
							return -1;  // error
						}
						while ((i < bufLen) && (buf[i] != ']'))
						{
							i++;
						}
						if ((i < bufLen) && (buf[i] == ']'))
						{
							return i + 1;
						}
						return -1;
					}
				}
			}

			while (i < bufLen)
			{
				if (buf[i] == '(')
				{
					inString = 1;
				}
				if ((inString != 0) && (buf[i] == ')'))
				{
					inString = 0;
				}
				if ((inString == 0) && (buf[i] == '['))
				{
					depth++;
					i++;
				}
				else if ((inString == 0) && (buf[i] == ']'))
				{
					i++;
					if (depth > 0)
					{
						depth--;
					}
					else
					{
						return i;
					}
				}
				else
				{
					i++;
				}
			}
			return i;
		}

		if (buf[0] == '/')
		{
			while (i < bufLen)
			{
				if (buf[i] == ' ' || buf[i] == '<' || buf[i] == '[' || buf[i] == '/' || buf[i] == '(')
				{
					break;
				}
				i++;
			}
		}
		else if (PDFCommon.isDigit(buf[0]))
		{
			while (i < bufLen && PDFCommon.isDigit(buf[i]))
			{
				i++;
			}
		}

		return i;
	} // findValueEnd


	static int resolveStreamEnd(PdfContext context, int objnum, PDF_KEY pStm, int[] pDictPos, boolean[] hasStream)
	{
		int ret;
		int streamEnd = 0;

		pDictPos[0] = 0;
		PDF_KEY pLen = pdfparse.newPdfKey();

		try
		{
			int streamStart = PDFCommon.findKeywordAtDepth(pStm.buffer, pStm.length, 0, "stream", false);
			if (streamStart > 0)
			{
				int len;

				ret = PDFCommon.parseObject(context, pStm.buffer, pStm.length, null, "/Length", pLen, false, 0);

				hasStream[0] = true;
				pDictPos[0] = streamStart;
				if (ret == 0)
				{
					len = PDFCommon.parseInt(pLen.buffer, pLen.length, 0);
					if (pLen.type == 9)
					{
						GlyphState g = PdfXrefSection.pdfGetOffset(context, len);
						if (g != null)
						{
							len = PDFCommon.readStreamLength(context, g, 1, pLen);
							g.next();
						}
					}
				}
				else
				{
					len = 0;
				}

				// long stream: read the object again with extra room
				if (len > 2000)
				{
					len += 16000;
					PDFCommon.pdfClearPdfKey(pStm);
					PDFCommon.readObject(context, null, objnum, pStm, len);
				}
			}

			streamEnd = pStm.length;

			if (!pStm.complete)
			{
				streamEnd = PDFCommon.findKeywordSkippingComments(pStm.buffer, pStm.length, 0, "endobj");
				if (streamEnd >= 0)
				{
					pStm.length = streamEnd;
				}
				else
				{
					int lenPos;
					int len = 0;
					lenPos = PDFCommon.findKeywordAtDepth(pStm.buffer, pStm.length, 0, "Length", false);
					if (lenPos > 0)
					{
						len = PDFCommon.parseInt(pStm.buffer, pStm.length, lenPos+7);
					}

					if (len > 0)
					{
						if (pStm.length < (len + streamStart))
						{
							PDFCommon.pdfClearPdfKey(pStm);
							if (PDFCommon.readObject(context, null, objnum, pStm, len) == 0)
							{
								streamEnd = PDFCommon.findKeywordSkippingComments(pStm.buffer, pStm.length, 0, "endobj");
							}
							if (streamEnd < 0)
							{
								PDFCommon.pdfFreePdfKey(pLen);
								PDFCommon.pdfFreePdfKey(pStm);

								return -1;
							}
							pStm.length = streamEnd;
						}
					}
				}
			}

		} // try
		catch (IOException E)
		{
		}

		PDFCommon.pdfFreePdfKey(pLen);

		return streamEnd;
	} // resolveStreamEnd


	// Return true if the annotation in pStm should be included in the output,
	// false otherwise
	static boolean isIncludedAnnotation(PDF_KEY pStm, boolean[] isPopup) throws IOException
	{
		String[] annotTypes =
		{
			"Widget",   // 0
			"FreeText",     // 1
			"Square",   // 2
			"Stamp",    // 3
			"Ink",      // 4
			"StrikeOut",    // 5
			"Line",         // 6
			"Polygon",  // 7
			"Underline",    // 8
			"Text",         // 9
			"Highlight" // 10
		};

		if (!PDFCommon.matchesStringAt(pStm.buffer, 1, -1, "Popup"))
		{
			isPopup[0] = true;

			return true;
		}

		for (int i = 0; i < annotTypes.length; i++)
		{
			if (!PDFCommon.matchesStringAt(pStm.buffer, 1, -1, annotTypes[i]))
			{
				return true;
			}
		}

		return false;
	} // isIncludedAnnotation


	static void addAnnotation(ObjectTable table, int objectNumber, PdfContext context, PDF_KEY pDict, boolean isAnnot) throws IOException
	{
		PDF_KEY pKey = pdfparse.newPdfKey();
		int i = table.count;
		table.entries[i].objectNumber = objectNumber;
		table.entries[i].isStream = isAnnot;

		if (PDFCommon.parseObject(context, pDict.buffer, pDict.length, null, "/Parent", pKey, false, 0) == 0)
		{
			table.entries[i].endOffset = PDFCommon.parseInt(pKey.buffer, pKey.length, 0);
			PDFCommon.pdfClearPdfKey(pKey);
		}

		if (isAnnot)
		{
			table.entries[i].end = -1;

			for (int j = 0; j < table.count; j++)
			{
				if (objectNumber == table.entries[j].end)
				{
					table.entries[i].endOffset = table.entries[j].objectNumber;
					break;
				}
			}
		}
		else
		{
			if (PDFCommon.parseObject(context, pDict.buffer, pDict.length, null, "/Popup", pKey, false, 0) == 0)
			{
				table.entries[i].end = PDFCommon.parseInt(pKey.buffer, pKey.length, 0);
				PDFCommon.pdfClearPdfKey(pKey);
			}
		}

		if (PDFCommon.parseObject(context, pDict.buffer, pDict.length, null, "/P", pKey, false, 0) == 0)
		{
			table.capacity = PDFCommon.parseInt(pKey.buffer, pKey.length, 0);
			PDFCommon.pdfClearPdfKey(pKey);
		}

		table.count++;
	} // addAnnotation


	// write the number of the first entry that has a saved position at that position
	static void writeAnnotationName(SNBD_PDFA_DOCSTREAM fh, ObjectTable table) throws IOException
	{
		int index;

		for (index = 0; index < table.count; index++)
		{
			if (table.entries[index].flags > 0)
			{
				break;
			}
		}

		int resetPos;
		if (index < table.count)
		{
			resetPos = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			pdfparse.img_seek_mem(fh.getFh(), table.entries[index].flags, 0);
			writeString(" " + table.entries[index].dataOffset, fh);
			pdfparse.img_seek_mem(fh.getFh(), resetPos, 0);
		}
	} // writeAnnotationName


	// Write an array object of indirect references to the written annotations
	// and store its object number in pi
	static void writeAnnotationArray(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, AnnotationInfo pi) throws IOException
	{
		pi.annotsNumber = objectHolder.used + objectHolder.base;
		objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
		writeObjectHeader(fh, objectHolder.used + objectHolder.base);
		objectHolder.used++;
		fh.getFh().writeFully("[ ".getBytes(), 0, 2);

		for (int i = 0; i < pi.resources.count; i++)
		{
			if (pi.resources.entries[i].offset > 0)
			{
				writeReference(fh, (String) null, pi.resources.entries[i].offset);
			}
		}
		writeArrayEnd(fh.getFh());
		writeEndObject(fh);
	} // writeAnnotationArray


	// Write out all the annotations, each popup before the annotation it belongs to,
	// then the array that references them.
	static void writeAnnotationGroups(SNBD_PDFA_DOCSTREAM fh, PDF_ObjectHolder objectHolder, PdfContext context, AnnotationInfo pi) throws IOException
	{
		int objectStart;
		int[] objectOffset = new int[1];

		ObjectTable table = pi.resources;

		for (int i = 0; i < table.count; i++)
		{
			if (table.entries[i].end > 0 && !table.entries[i].isWritten)
			{   // This is an annotation with a popup
				for (int j = 0; j < table.count; j++)
				{
					if (table.entries[i].end == table.entries[j].objectNumber && !table.entries[j].isWritten)
					{
						// We have the popup that matches this annotation:
						// write it with the number the annotation will get
						PDF_ObjectCounter pPageCount = new PDF_ObjectCounter();
						objectStart = writeObjectTree(context, objectHolder, null, pPageCount, table.entries[i].objectNumber, false, false, true);
						table.entries[i].length = objectHolder.used + objectHolder.base;
						int saveOffset = table.entries[i].dataOffset;
						table.entryCount = objectHolder.used + objectStart;
						table.entries[i].dataOffset = objectHolder.used + objectStart;
						writeObjectByNumber(fh, context, table.entries[j].objectNumber, objectHolder, objectOffset, true, table, j);
						table.entries[j].offset = objectOffset[0];
						table.entries[j].isWritten = true;
						table.entries[i].dataOffset = saveOffset;
						table.entryCount = 0;
						break;
					}
				}
			}

			if (table.entries[i].objectNumber > 0 && !table.entries[i].isWritten)
			{   // write this entry if it has not been written yet
				if (table.entries[i].end > 0)
				{   // an annotation with a popup uses the number recorded for it above
					table.entryCount = table.entries[i].length;
				}
				writeObjectByNumber(fh, context, table.entries[i].objectNumber, objectHolder, objectOffset, true, table, i);
				table.entries[i].offset = objectOffset[0];
				table.entries[i].isWritten = true;
			}
		}

		writeAnnotationArray(fh, context, objectHolder, pi);
		writeAnnotationName(fh, table);
	} // writeAnnotationGroups

} // writePDF
