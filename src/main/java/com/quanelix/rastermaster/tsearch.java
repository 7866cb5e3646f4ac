/*
 * Searches a line-based page description, held as bytes, for text and blanks out what it finds.
 * Each text item is a run of /Xpos, /Ypos, /Xsize and /Ysize values followed by a %%SOT line
 * holding its characters: one byte each, or two bytes each when a U follows the marker. findMarker
 * pulls out each such value and parseNumber turns it into a double. return_search_rect (literal
 * text, optional case folding) and return_pattern_rect (regular expression) both chain the items
 * into ParseState nodes, match against them, and turn each hit into pixel rectangles merged to one
 * per text line. redact_rects consumes those results to rewrite the document, redact_text runs
 * search then redaction, and the public methods report status through the one-element nErr array.
 */
package com.quanelix.rastermaster;

import Snow.IMG_RECT;
import Snow.SNBD_SEARCH_RESULT;
import Snow.Snowbnd;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class tsearch
	{
	/**
	 * Multiplier applied to every pixel coordinate the two search methods produce; at 1 the rects
	 * are in pixels at the page's /Xdpi.
	 */
	static int coordScale = 1;

	/**
	 * Finds regular-expression matches of findText, treating each text item as one character of a
	 * word. A word ends when the next item starts more than twice the current item's /Xsize to the
	 * right, sits at a different Ypos from the word's first item, is absent, or the current item
	 * is empty. Each non-empty match becomes one SNBD_SEARCH_RESULT. Returns null with nErr -42
	 * when /Xdpi is missing or nothing matches.
	 */
	public static SNBD_SEARCH_RESULT[] return_pattern_rect(byte[] bytes, String findText, int nErr[])
		{
		SNBD_SEARCH_RESULT[] pnnSearchRC = null;

		RectList rectList = null;
		RectList rectListHead = null;
		int nrectList = -1;

		int isUnicode[] = new int[1];
		// One-element out-parameters of findMarker: count receives the value's byte length,
		// isUnicode whether the last search found a %-marker followed by U.
		int count[] = new int[1];
		ParseState ps, p, pFirst, pWord, pNext;
		String ss = "";

		int indx_eof, indx_end, k, i, cur, len, ir, tag;
		// An invalid expression throws PatternSyntaxException here, before the document is read.
		Pattern p1 = Pattern.compile(findText);
		Matcher m;
		pFirst = new ParseState();
		ps = new ParseState();
		Double curypos0 = null;

		int MAXSTR = 2000;
		// Scratch buffer receiving each value findMarker extracts, null-terminated so parseNumber
		// can stop on the 0.
		byte[] str = new byte[MAXSTR];
		double dpi_conv, xpos, ypos, xsize, x0, y0, x1, y1, xs, ys;

		boolean fBreakTheWord;
		boolean fSubScriptOrSuperScript;
		int nShap_prev;

		int tot_cnt = 0;

		i = 0;
		// A missing /Xdpi is detected by nErr from the /Xdpi call alone, because findMarker resets
		// nErr at the start of each call.
		indx_eof = findMarker(bytes, "%%EOF", i, str, bytes.length, count, nErr, isUnicode);
		indx_eof -= 2;
		findMarker(bytes, "/Xdpi", i, str, bytes.length, count, nErr, isUnicode);
		dpi_conv = parseNumber(str);

		if(nErr[0] < 0)
			{
			nErr[0] = -42;
			return null;
			}

		// pFirst is a sentinel head: it carries no text, and every real item hangs off its source
		// chain.
		pFirst.tag = 0;
		pFirst.target = null;
		pFirst.source = null;
		pFirst.buffer[0] = 0;
		pFirst.scale = 0.0;
		pFirst.offsetX = 0.0;
		p = pFirst;

		// build a linked list of the text items (position, size and characters)
		while(i < indx_eof)
			{
			// cur keeps the offset where this item's search began; it becomes the node's tag and
			// later bounds the /Xsize and /Ysize sums for the item.
			cur = i;
			// The three value lookups start at i without moving it, so they read the first /Xpos,
			// /Ypos and /Xsize after the previous item; only the %%SOT lookup advances i past the
			// item's text line, and when no %%SOT remains it returns the limit, which ends the
			// loop.
			findMarker(bytes, "/Xpos", i, str, indx_eof, count, nErr, isUnicode);
			xpos = parseNumber(str);

			findMarker(bytes, "/Ypos", i, str, indx_eof, count, nErr, isUnicode);
			ypos = parseNumber(str);

			findMarker(bytes, "/Xsize", i, str, indx_eof, count, nErr, isUnicode);
			xsize = parseNumber(str);

			i = findMarker(bytes, "%%SOT", i, str, indx_eof, count, nErr, isUnicode);
			tot_cnt++;

			if(nErr[0] >= 0)
				{
				// p trails as the tail: the first item is linked to pFirst, and each later round
				// first steps p to the node appended last time.
				if(null != p.source)
					{
					p = (ParseState)p.source;
					}

				// Fields are reused for layout: scale holds Xpos, offsetX Ypos, offsetY Xsize,
				// flipped the two-byte flag, tag the item offset; source links forward and target
				// back.
				ps = new ParseState();
				ps.buffer = new byte[count[0]];
				ps.scale = xpos;
				ps.offsetX = ypos;
				ps.offsetY = xsize;
				ps.flipped = (1 == isUnicode[0]);
				ps.tag = cur;
				ps.source = null;
				ps.target = p;
				System.arraycopy(str, 0, ps.buffer, 0, ps.buffer.length);
				p.source = ps;

				// depth is stored on the earlier node and classifies the new one against it: 0
				// same Ypos and to the right, 1 same Ypos otherwise, 2 when the earlier Ypos is
				// smaller, 3 when larger. The sentinel never gets one.
				if(p != pFirst)
					{
					if(p.offsetX == ps.offsetX)
						{
						if(p.scale < ps.scale)
							{
							p.depth = 0; /* p => ps, p.xpos < ps.xpos */
							}
						else
							{
							p.depth = 1; /* ps => p, p.xpos > ps.xpos */
							}
						}
					else if(p.offsetX < ps.offsetX)
						{
						p.depth = 2; /* p is above ps */
						}
					else
						{
						p.depth = 3; /* p is below ps */
						}

					}
				}

			// Cleared each round so a failed value lookup does not carry over; only i reaching
			// indx_eof stops the loop.
			nErr[0] = 0;
			}

		// Second pass: ss collects one character per item, and pWord marks the item where the
		// current word started.
		ps = (ParseState)pFirst.source;
		pWord = ps;
		rectList = new RectList();
		rectListHead = rectList;

		//Run the parser and search the string
		cur = 1;
		len = 0;

		while(ps != null)
			{
			ir = ps.buffer.length;
			fBreakTheWord = false;
			fSubScriptOrSuperScript = false;

			// curypos0 is the Ypos of the word's first item; it is cleared at each word break so
			// the next item sets it again.
			if(null == curypos0)
				{
				curypos0 = ps.offsetX;
				}

			if(ir > 0)
				{
				// Single-byte items contribute only their first byte; two-byte items go through
				// decodeChar, which yields character 0 for buffers whose length is neither 1 nor
				// 2.
				Character ch = (char)ps.buffer[0];

				if(ps.flipped)
					{
					ch = decodeChar(ps.buffer);
					}

				ss = ss + ch;

				if(ps.source != null)
					{
					pNext = (ParseState)ps.source;

					// Example: an item at x 100 with Xsize 6 and a next item at x 113 gives a gap
					// of 13, more than 12, so the word ends here.
					if(pNext.scale - ps.scale > 2.0 * ps.offsetY || pNext.offsetX != curypos0.doubleValue())
						{
						fBreakTheWord = true;
						curypos0 = null;
						}
					}
				else
					{
					fBreakTheWord = true;
					curypos0 = null;
					}
				}
			else
				{
				fBreakTheWord = true;
				curypos0 = null;
				}

			if(fBreakTheWord)
				{
				// The expression runs only when a word closes, over that word's characters, so a
				// match never spans two words.
				m = p1.matcher(ss);
				ParseState pWordStart = pWord;

				while(m.find())
					{
					// Zero-length matches are skipped; they would give an empty rect array.
					if(m.end() == m.start())
						{
						continue;
						}

					// depth is read from pWord before it is repositioned: for the first match that
					// is the word's first item, for later matches the item after the previous
					// match. Case 3 leaves fSubScriptOrSuperScript as it was.
					switch(pWord.depth)
						{
						case 2:
							fSubScriptOrSuperScript = true;
							nShap_prev = 1;
							break;

						case 3:
							nShap_prev = 1;
							break;

						default:
							fSubScriptOrSuperScript = false;
							nShap_prev = 0;
							break;
						}

					// nrectList counts results from -1, so it ends as the index of the last filled
					// RectList.
					nrectList++;
					int spos = m.start();
					int matchLen = m.end() - spos;
					rectList.rects = new IMG_RECT[matchLen];
					// Each match restarts at the word's first item and steps m.start() nodes,
					// which relies on every item adding exactly one character to ss.
					pWord = pWordStart;

					for(k = 0; k < spos; k++)
						{
						pWord = (ParseState)pWord.source;
						}

					for(k = 0; k < matchLen; k++)
						{
						ir = pWord.buffer.length;
						tag = pWord.tag;
						x0 = pWord.scale;
						y0 = pWord.offsetX;

						//Now find the /Xsize /Ysize. But search between current %%SOT and next %%SOT.
						indx_end = findMarker(bytes, "%%SOT", tag, str, indx_eof, count, nErr, isUnicode);
						nErr[0] = 0;
						i = tag;
						xs = 0.0;

						while(0 <= nErr[0])
							{
							i = findMarker(bytes, "/Xsize", i, str, indx_end, count, nErr, isUnicode);

							if(0 <= nErr[0])
								{
								xs += Double.parseDouble(new String(str, 0, count[0]));
								}
							}

						nErr[0] = 0;
						i = tag;
						ys = 0.0;

						while(0 <= nErr[0])
							{
							i = findMarker(bytes, "/Ysize", i, str, indx_end, count, nErr, isUnicode);

							if(0 <= nErr[0])
								{
								ys += Double.parseDouble(new String(str, 0, count[0]));
								}
							}

						nErr[0] = 0;

						// Box from the item's origin: right is x plus the summed width, bottom
						// lies 0.3 of the height below Ypos, and top one height above bottom; for
						// depth 3 without the flag the box first moves left by its width. Example:
						// x 100, Ypos 200, xs 10, ys 12 give 100..110 across and 191.6..203.6
						// down.
						if(0 != nShap_prev)
							{
							if(fSubScriptOrSuperScript)
								{
								x1 = x0 + xs;
								y1 = y0 + ys * 0.3;
								y0 = y1 - ys;
								}
							else
								{
								x0 = x0 - xs;
								x1 = x0 + xs;
								y1 = y0 + ys * 0.3;
								y0 = y1 - ys;
								}
							}
						else
							{
							x1 = x0 + xs;
							y1 = y0 + ys * 0.3;
							y0 = y1 - ys;
							}

						rectList.rects[k] = new IMG_RECT();
						// Points to pixels: scale by dpi_conv/72, then coordScale, truncated by
						// the int cast; at /Xdpi 144 the box above becomes left 200, top 383,
						// right 220, bottom 407.
						rectList.rects[k].left = (int)(coordScale * (x0 * dpi_conv / 72.0));
						rectList.rects[k].top = (int)(coordScale * (y0 * dpi_conv / 72.0));
						rectList.rects[k].right = (int)(coordScale * (x1 * dpi_conv / 72.0));
						rectList.rects[k].bottom = (int)(coordScale * (y1 * dpi_conv / 72.0));
						pWord = (ParseState)pWord.source;
						}

					// Each finished result appends a fresh RectList through owner, so the chain
					// ends with one empty list that the assembly loop never reaches.
					rectList.owner = new RectList();
					rectList = (RectList)rectList.owner;
					}

				// cur at 0 makes the advance below set pWord to the next item, the start of the
				// next word.
				ss = "";
				cur = 0;
				}

			if(ps.buffer.length > 0)
				{
				ps = (ParseState)ps.source;

				if(cur == 0 && ps != null)
					{
					pWord = ps;
					}

				cur++;
				continue;
				}

			// An empty item always forces a word break, so cur is 0 and len is 0 here; with
			// flipped the test cur == len holds, otherwise cur == len * 2 does, so empty items are
			// stepped past as well.
			if(ps.buffer.length == 0 && ((ps.flipped && (cur == len || len == ir)) || (!ps.flipped && (cur == len * 2 || len == ir))))
				{
				ps = (ParseState)ps.source;
				len = 0;

				if(cur == 0 && ps != null)
					{
					pWord = ps;
					}

				cur++;
				}
			}

		// Assembly: each filled RectList becomes one result whose rc holds one rect per run of
		// equal top values.
		if(nrectList > -1)
			{
			RectList plist;
			plist = rectListHead;
			pnnSearchRC = new SNBD_SEARCH_RESULT[nrectList + 1];

			for(ir = 0; ir <= nrectList; ir++)
				{
				pnnSearchRC[ir] = new SNBD_SEARCH_RESULT();
				pnnSearchRC[ir].setAfter(null);
				pnnSearchRC[ir].setBefore(null);

				// llen counts changes of top between neighbouring rects: tops 383, 383, 400 give
				// 2. A top returning to an earlier value counts again, which matches the merge
				// loop below.
				int llen = 1;
				int top = plist.rects[0].top;
				i = 1;

				while(i < plist.rects.length)
					{
					if(top != plist.rects[i].top)
						{
						top = plist.rects[i].top;
						llen++;
						}

					i++;
					}

				pnnSearchRC[ir].setnCount(llen); /* numb rects on line **/
				pnnSearchRC[ir].rc = new IMG_RECT[pnnSearchRC[ir].getnCount()];
				// top starts at -1 so the first rect always opens a run; later rects on the same
				// top only move the run's right edge, while left, top and bottom stay those of the
				// run's first rect.
				cur = -1;
				top = -1;
				i = 0;

				// one rect per line: characters sharing a top are merged
				while(i < plist.rects.length)
					{
					if(top != plist.rects[i].top)
						{
						top = plist.rects[i].top;
						cur++;
						pnnSearchRC[ir].rc[cur] = new IMG_RECT();
						pnnSearchRC[ir].rc[cur].top = plist.rects[i].top;
						pnnSearchRC[ir].rc[cur].left = plist.rects[i].left;
						pnnSearchRC[ir].rc[cur].bottom = plist.rects[i].bottom;
						pnnSearchRC[ir].rc[cur].right = plist.rects[i].right;
						}
					else
						{
						pnnSearchRC[ir].rc[cur].right = plist.rects[i].right;
						}

					i++;
					}

				plist = (RectList)plist.owner;
				}
			}

		// No match, or no text items at all, leaves nrectList at -1.
		if(nrectList == -1)
			{
			nErr[0] = -42;
			}

		return pnnSearchRC;
		}

	/*= return_search_rect =====================================================
	 *
	 */
	public static SNBD_SEARCH_RESULT[] return_search_rect(byte[] bytes, String findText, int checkFlag, int nErr[])
		{
		SNBD_SEARCH_RESULT[] pnnSearchRC = null;

		RectList rectList = null;
		RectList rectListHead = null;
		int nrectList = -1;

		int isUnicode[] = new int[1];
		int count[] = new int[1];
		int ir, findLen, nChars, epos, sepos = 0, tag;
		ParseState ps, p, pFirst, pWord;

		int indx_eof, indx_end, k, i, len, cur;

		ps = new ParseState();
		pFirst = new ParseState();

		int MAXSTR = 2000;
		byte[] str = new byte[MAXSTR];

		double dpi_conv, xpos, ypos, x0, y0, x1, y1, xs, ys;

		boolean fSubScriptOrSuperScript;
		int nShap_prev;

		// with checkFlag 0 letters are compared with the 0x20 bit set, i.e. ignoring case
		final int caseBit = 32;
		int empty_value = caseBit;
		int tot_cnt = 0;

		if(checkFlag != 0)
			{
			empty_value = 0;
			}

		byte[] findBytes = null;

		try
			{
			// findLen counts UTF-16LE bytes, two per character, and len advances by 2 per matched
			// character in the same units; single-byte items are compared only against the low
			// byte of each pattern character.
			findBytes = findText.getBytes("UTF-16LE");
			findLen = findBytes.length;
			}
		catch(UnsupportedEncodingException ue)
			{
			nErr[0] = -42;
			return null;
			}

		if(0 == findText.length())
			{
			nErr[0] = -42;

			return null;
			}

		i = 0;
		indx_eof = findMarker(bytes, "%%EOF", i, str, bytes.length, count, nErr, isUnicode);
		indx_eof -= 2;
		findMarker(bytes, "/Xdpi", i, str, bytes.length, count, nErr, isUnicode);
		dpi_conv = parseNumber(str);

		if(nErr[0] < 0)
			{
			nErr[0] = -42;

			return null;
			}

		pFirst.tag = 0;
		pFirst.target = null;
		pFirst.source = null;
		pFirst.buffer[0] = 0;
		pFirst.scale = 0.0;
		pFirst.offsetX = 0.0;
		p = pFirst;

		// build a linked list of the text items (position and characters)
		while(i < indx_eof)
			{
			cur = i;
			findMarker(bytes, "/Xpos", i, str, indx_eof, count, nErr, isUnicode);
			xpos = parseNumber(str);

			findMarker(bytes, "/Ypos", i, str, indx_eof, count, nErr, isUnicode);
			ypos = parseNumber(str);

			findMarker(bytes, "/Ysize", i, str, indx_eof, count, nErr, isUnicode);

			i = findMarker(bytes, "%%SOT", i, str, indx_eof, count, nErr, isUnicode);
			tot_cnt++;

			if(nErr[0] >= 0)
				{
				if(null != p.source)
					{
					p = (ParseState)p.source;
					}

				// Same chain as in return_pattern_rect, except offsetY stays unset because no
				// word-gap test is made.
				ps = new ParseState();
				ps.buffer = new byte[count[0]];
				ps.scale = xpos;
				ps.offsetX = ypos;
				ps.flipped = (1 == isUnicode[0]);
				ps.tag = cur;
				ps.source = null;
				ps.target = p;
				System.arraycopy(str, 0, ps.buffer, 0, ps.buffer.length);
				p.source = ps;

				if(p != pFirst)
					{
					if(p.offsetX == ps.offsetX)
						{
						if(p.scale < ps.scale)
							{
							p.depth = 0; /* p => ps, p.xpos < ps.xpos */
							}
						else
							{
							p.depth = 1; /* ps => p, p.xpos > ps.xpos */
							}
						}
					else if(p.offsetX < ps.offsetX)
						{
						p.depth = 2; /* p is above ps */
						}
					else
						{
						p.depth = 3; /* p is below ps */
						}

					}
				}

			nErr[0] = 0;
			}

		ps = (ParseState)pFirst.source;
		pWord = ps;
		rectList = new RectList();
		rectListHead = rectList;

		//Run the parser and search the string
		len = 0;
		epos = 0;

		while(null != ps)
			{
			ir = ps.buffer.length;
			nChars = -1;
			fSubScriptOrSuperScript = false;

			// Scans the current item, and following ones while a match continues, until the whole
			// pattern matched, the item is used up, or the chain ends.
			while(null != ps && 0 < ps.buffer.length && len < findLen && epos < ir)
				{
				// For two-byte items epos moves by two per character, keeping it on character
				// starts.
				if(matchChar(findBytes, len, ps.buffer, epos, ps.flipped, empty_value))
					{
					epos++;

					if(0 == len)
						{
						pWord = ps;
						sepos = epos - 1;
						}

					if(ps.flipped)
						{
						epos++;
						}

					len += 2;

					// item consumed but the search text goes on: continue in the next item
					if(epos == ir && len < findLen)
						{
						nChars++;
						epos = 0;
						ps = (ParseState)ps.source;

						if(null != ps)
							{
							ir = ps.buffer.length;
							}
						}
					}
				else
					{
					// A broken partial match backtracks to its first item and starting offset, and
					// the step below moves one character past that start, so overlapping
					// candidates are still found: pattern ab in an item aab fails at the second a,
					// resumes there and matches.
					if(len > 0)
						{
						ps = pWord;
						ir = ps.buffer.length;
						epos = sepos;
						nChars = -1;
						}

					len = 0;

					if(epos < ir)
						{
						epos++;

						if(ps.flipped)
							{
							epos++;
							}
						}
					}
				}

			// nChars ends as items touched minus one: pattern ab over items a and b steps once
			// into the second item (nChars 0), and this increment makes 1, so two rects are built.
			if(epos <= ir && len == findLen)
				{
				nChars++;
				}

			if(len >= findLen)
				{
				nrectList++;
				rectList.rects = new IMG_RECT[nChars + 1];

				// Unlike return_pattern_rect, the depth is read once, from the item where the
				// match began.
				switch(pWord.depth)
					{
					case 2:
						fSubScriptOrSuperScript = true;
						nShap_prev = 1;
						break;

					case 3:
						nShap_prev = 1;
						break;

					default:
						fSubScriptOrSuperScript = false;
						nShap_prev = 0;
						break;
					}

				for(k = 0; k < nChars + 1; k++)
					{
					ir = pWord.buffer.length;
					tag = pWord.tag;
					x0 = pWord.scale;
					y0 = pWord.offsetX;

					//Now find the /Xsize /Ysize. But search between current %%SOT and next %%SOT.
					indx_end = findMarker(bytes, "%%SOT", tag, str, indx_eof, count, nErr, isUnicode);
					nErr[0] = 0;
					i = tag;
					xs = 0.0;

					while(0 <= nErr[0])
						{
						i = findMarker(bytes, "/Xsize", i, str, indx_end, count, nErr, isUnicode);

						if(0 <= nErr[0])
							{
							xs += Double.parseDouble(new String(str, 0, count[0]));
							}
						}

					nErr[0] = 0;
					i = tag;
					ys = 0.0;

					while(0 <= nErr[0])
						{
						i = findMarker(bytes, "/Ysize", i, str, indx_end, count, nErr, isUnicode);

						if(0 <= nErr[0])
							{
							ys += Double.parseDouble(new String(str, 0, count[0]));
							}
						}

					nErr[0] = 0;

					// Same box as in return_pattern_rect, except the default case puts the bottom
					// 0.15 rather than 0.3 of the height below Ypos.
					if(0 != nShap_prev)
						{
						if(fSubScriptOrSuperScript)
							{
							x1 = x0 + xs;
							y1 = y0 + ys * 0.3;
							y0 = y1 - ys;
							}
						else
							{
							x0 = x0 - xs;
							x1 = x0 + xs;
							y1 = y0 + ys * 0.3;
							y0 = y1 - ys;
							}
						}
					else
						{
						x1 = x0 + xs;
						y1 = y0 + ys * 0.15;
						y0 = y1 - ys;
						}

					rectList.rects[k] = new IMG_RECT();
					rectList.rects[k].left = (int)(coordScale * (x0 * dpi_conv / 72.0));
					rectList.rects[k].top = (int)(coordScale * (y0 * dpi_conv / 72.0));
					rectList.rects[k].right = (int)(coordScale * (x1 * dpi_conv / 72.0));
					rectList.rects[k].bottom = (int)(coordScale * (y1 * dpi_conv / 72.0));
					pWord = (ParseState)pWord.source;
					}

				rectList.owner = new RectList();
				rectList = (RectList)rectList.owner;
				}

			// Moves on once the item is used up, or when matched bytes equal consumed bytes (len
			// == epos for two-byte items, len == epos * 2 for single-byte ones), as after a match
			// inside one item that began at its first byte; otherwise the next round resumes in
			// the same item at epos.
			if(null != ps && ((ps.flipped && (len == epos || epos == ir)) || (!ps.flipped && (len == epos * 2 || epos == ir))))
				{
				ps = (ParseState)ps.source;
				epos = 0;
				}

			len = 0;

			// When the chain ends before any result was recorded, pFirst is walked to the end of
			// the chain and the method reports -42 with null.
			if(null == ps && rectList == rectListHead)
				{
				do
					{
					pFirst = (ParseState)pFirst.source;
					} while(null != pFirst);

				nErr[0] = -42;

				return null;
				}
			}

		if(nrectList > -1)
			{
			RectList plist;
			plist = rectListHead;
			pnnSearchRC = new SNBD_SEARCH_RESULT[nrectList + 1];

			for(ir = 0; ir <= nrectList; ir++)
				{
				pnnSearchRC[ir] = new SNBD_SEARCH_RESULT();
				pnnSearchRC[ir].setAfter(null);
				pnnSearchRC[ir].setBefore(null);

				int llen = 1;
				int top = plist.rects[0].top;
				i = 1;

				while(i < plist.rects.length)
					{
					if(top != plist.rects[i].top)
						{
						top = plist.rects[i].top;
						llen++; /* numb of lines **/
						}

					i++;
					}

				pnnSearchRC[ir].setnCount(llen);
				pnnSearchRC[ir].rc = new IMG_RECT[pnnSearchRC[ir].getnCount()];
				cur = -1;
				top = -1;
				i = 0;

				while(i < plist.rects.length)
					{
					if(top != plist.rects[i].top)
						{
						top = plist.rects[i].top;

						cur++;
						pnnSearchRC[ir].rc[cur] = new IMG_RECT();
						pnnSearchRC[ir].rc[cur].top = plist.rects[i].top;
						pnnSearchRC[ir].rc[cur].left = plist.rects[i].left;
						pnnSearchRC[ir].rc[cur].bottom = plist.rects[i].bottom;
						pnnSearchRC[ir].rc[cur].right = plist.rects[i].right;
						}
					else if(plist.rects[i].right > pnnSearchRC[ir].rc[cur].right)
						{
						pnnSearchRC[ir].rc[cur].right = plist.rects[i].right;
						}
					else
						{
						// text runs right to left: extend the rect to the left
						if(cur == 0 && i == 1)
							{
							// Only for the second rect of the first line: left also moves back by
							// the first rect's width and right becomes the first rect's left,
							// before the current rect's width is subtracted below.
							pnnSearchRC[ir].rc[cur].left -= (plist.rects[0].right - plist.rects[0].left);
							pnnSearchRC[ir].rc[cur].right = plist.rects[0].left;
							}

						pnnSearchRC[ir].rc[cur].left -= (plist.rects[i].right - plist.rects[i].left);
						}

					i++;
					}

				plist = (RectList)plist.owner;
				}
			}

		return pnnSearchRC;
		}

	/*== redact_rects ===================================
	 *
	 */
	public static byte[] redact_rects(byte[] bytes, SNBD_SEARCH_RESULT[] searchRect, int color, int nErr[])
		{
		int i, j, ix, tmp_indx, indx_eof, indx_pos, indx_end;
		int count[] = new int[1];
		int imageWidth, imageHeight, bitsPerPixel;
		int imageMask = 0;
		double dpi_conv;

		byte[] str = new byte[2000];
		int[] isUnicode = new int[1];
		int outLength = 0;
		String styleTag;
		Rectangle2D.Double rc2D_curr = new Rectangle2D.Double();

		byte[] inbuff = bytes;
		byte[] outBuffer_O;
		byte[] imgBuff_O;
		int imgLen_O;

		i = 0;
		j = 0;

		Rectangle2D.Double rc2D = new Rectangle2D.Double();
		boolean bImageIntersected = false;

		//find the scale factor
		indx_eof = findMarker(inbuff, "%%EOF", i, str, inbuff.length, count, nErr, isUnicode);
		findMarker(inbuff, "/Xdpi", i, str, inbuff.length, count, nErr, isUnicode);
		dpi_conv = parseNumber(str);

		// nRects counts results plus all their rects, and each gets 256 bytes of room beyond the
		// input length in the output buffer; every result starts out as redacting text.
		int nRects = searchRect.length;

		for(int mi = 0; mi < searchRect.length; mi++)
			{
			searchRect[mi].setRedactingText(true);
			nRects += searchRect[mi].rc.length;
			}

		if(nErr[0] < 0)
			{
			nErr[0] = -3;
			return null;
			}

		outBuffer_O = new byte[inbuff.length + (nRects * 256)];

		// Each round skips to the next run of / or % and dispatches on the word after it: Xpos
		// starts a text item, Image an embedded image, EOF the end marker; any other token is
		// flushed unchanged.
		while(i < indx_eof)
			{
			//skip all characters until / or % is encountered
			while((inbuff[i] != '/') && (inbuff[i] != '%') && (i < indx_eof))
				{
				i++;
				}

			if(i >= indx_eof) //was not able to find start token
				{
				break;
				}

			//skip any extra delimiters
			while(((inbuff[i] == '/') || (inbuff[i] == '%')) && (i < indx_eof))
				{
				i++;
				}

			if(i >= indx_eof) //was not able to find start token
				{
				break;
				}

			if(inbuff[i] == 'X' && matchBytes(new String("Xpos").getBytes(), inbuff, i, 4) == 0)
				{
				// i steps back onto the slash so the flush stops right before the item and the
				// item's bytes start at j.
				i--;
				boolean fEscThis = false;

				if(j != i)
					{
					System.arraycopy(inbuff, j, outBuffer_O, outLength, i - j);
					outLength += (i - j);
					j = i;
					}

				indx_pos = findMarker(inbuff, "/Xpos", i, str, indx_eof, count, nErr, isUnicode);
				// The box is read in document order, each lookup starting where the previous
				// ended, and converted to pixels to compare with the search rects.
				rc2D.x = parseNumber(str) * dpi_conv / 72.0;
				indx_pos = findMarker(inbuff, "/Ypos", indx_pos, str, indx_eof, count, nErr, isUnicode);
				rc2D.y = parseNumber(str) * dpi_conv / 72.0;
				indx_pos = findMarker(inbuff, "/Xsize", indx_pos, str, indx_eof, count, nErr, isUnicode);
				rc2D.width = parseNumber(str) * dpi_conv / 72.0;
				indx_pos = findMarker(inbuff, "/Ysize", indx_pos, str, indx_eof, count, nErr, isUnicode);
				rc2D.height = parseNumber(str) * dpi_conv / 72.0;

				// %%SOT must begin within 32 bytes of the /Ysize value; otherwise nErr is
				// negative, nothing is copied and j stays at the item start, so its bytes go out
				// with a later flush.
				indx_end = indx_pos + 32;

				if(indx_end > indx_eof)
					{
					indx_end = indx_eof;
					}

				i = findMarker(inbuff, "%%SOT", indx_pos, str, indx_end, count, nErr, isUnicode);

				if(0 <= nErr[0])
					{
					// skip newlines and % characters after the text
					while((inbuff[i] == 0x0A) || (inbuff[i] == '%'))
						{
						i++;
						}

					// skip an %%EOT line that follows
					if(inbuff[i] == 'E' && matchBytes(new String("EOT").getBytes(), inbuff, i, 3) == 0)
						{
						while(inbuff[i] != 0x0A)
							{
							i++;
							}
						}

					fEscThis = false;

					for(int offL = 0; (!fEscThis && (offL < searchRect.length)); offL++)
						{
						for(int offR = 0; (!fEscThis && (offR < searchRect[offL].rc.length)); offR++)
							{
							// Containment: x lies within the rect, x plus 98% of the width
							// (truncated) stays within the right edge, and Ypos lies between top
							// and bottom. Example: rect 100..200, x 150, width 52 gives 150 + 50 =
							// 200, so the item is dropped.
							if(searchRect[offL].rc[offR].left <= rc2D.x && searchRect[offL].rc[offR].right >= rc2D.x && searchRect[offL].rc[offR].left <= (rc2D.x + rc2D.width) && searchRect[offL].rc[offR].right >= rc2D.x + (int)(rc2D.width * 0.98) && searchRect[offL].rc[offR].top <= rc2D.y && searchRect[offL].rc[offR].bottom >= rc2D.y)
								{
								fEscThis = true;
								}
							}
						}

					if(!fEscThis)
						{
						try
							{
							// Kept items are copied whole, header through text line; the buffer
							// grows by 40000 bytes when the copy would not fit.
							if((outLength + i - j) < outBuffer_O.length)
								{
								System.arraycopy(inbuff, j, outBuffer_O, outLength, i - j);
								}
							else
								{
								byte[] outBuffer_tmp = new byte[outBuffer_O.length + 40 * 1000];
								System.arraycopy(outBuffer_O, 0, outBuffer_tmp, 0, outLength);
								System.arraycopy(inbuff, j, outBuffer_tmp, outLength, i - j);
								outBuffer_O = outBuffer_tmp;
								}
							}
						catch(Exception toe)
							{
							}

						outLength += (i - j);
						j = i;
						}
					else
						{
						// text inside a redaction rect is dropped from the output
						j = i;

						// One line-break byte after the dropped item is skipped as well.
						if(inbuff[j] == 0x0a || inbuff[j] == '\r')
							{
							j += 1;
							}
						}
					}

				}
			else if(inbuff[i] == 'I' && matchBytes(new String("Image").getBytes(), inbuff, i, 5) == 0)
				{
				// tmp_indx remembers the slash before Image so an untouched image can be copied
				// whole from there.
				i--;
				tmp_indx = i;

				if(j != i)
					{
					System.arraycopy(inbuff, j, outBuffer_O, outLength, i - j);
					outLength += (i - j);
					j = i;
					}

				i = findMarker(inbuff, "/ImageWidth", i, str, indx_eof, count, nErr, isUnicode);
				imageWidth = (int)parseNumber(str);

				if(0 <= nErr[0])
					{
					indx_pos = findMarker(inbuff, "/ImageHeight", i, str, indx_eof, count, nErr, isUnicode);
					imageHeight = (int)parseNumber(str);

					indx_pos = findMarker(inbuff, "/Bitsperpixel", indx_pos, str, indx_eof, count, nErr, isUnicode);
					bitsPerPixel = (int)parseNumber(str);

					indx_pos = findMarker(inbuff, "/Compression", indx_pos, str, indx_eof, count, nErr, isUnicode);

					int offL = indx_pos;
					indx_pos = findMarker(inbuff, "/Mask", indx_pos, str, indx_eof, count, nErr, isUnicode);

					// /Mask is optional: when absent, the search resumes after /Compression.
					// imageMask is kept across images, so an image without /Mask reuses the last
					// value read.
					if(0 == nErr[0])
						{
						imageMask = (int)parseNumber(str);
						}
					else
						{
						indx_pos = offL;
						}

					indx_pos = findMarker(inbuff, "/Length", indx_pos, str, indx_eof, count, nErr, isUnicode);
					imgLen_O = (int)parseNumber(str);

					// Stops on the second % of %%SOI: at the first the whole marker matches and
					// the scan goes on, at the second it no longer does. The next two loops skip
					// the rest of that line and its line break, leaving ix at the first data byte.
					while(((inbuff[indx_pos] != '%') || (matchBytes(new String("%%SOI").getBytes(), inbuff, indx_pos, 5) == 0)) && (++indx_pos < indx_eof))
						{
						}

					while((inbuff[indx_pos] != 0x0A) && (inbuff[indx_pos] != '\r'))
						{
						indx_pos++;
						}

					while((inbuff[indx_pos] == 0x0A) || (inbuff[indx_pos] == '\r'))
						{
						indx_pos++;
						}

					ix = indx_pos;

					// /Length must fit in the bytes left after ix, otherwise the call fails with
					// -3.
					if(imgLen_O < 0 || imgLen_O > inbuff.length - ix)
						{
						nErr[0] = -3;
						return null;
						}

					imgBuff_O = new byte[imgLen_O];
					int indx_eoi = ix + imgLen_O;
					double dimgCoords[] = new double[8];
					i = findMarker(inbuff, "/DrawImage", indx_eoi, str, indx_eof, count, nErr, isUnicode);

					if(0 <= nErr[0])
						{
						// the four space separated values: Xpos Ypos Xsize Ysize
						byte imgBuff_uniqueVals[] = new byte[count[0]];
						int valIndex = 0;
						int iTmp = 0;

						while(str[iTmp] != 0x20)
							{
							imgBuff_uniqueVals[valIndex] = str[iTmp];
							iTmp++;
							valIndex++;
							}

						imgBuff_uniqueVals[valIndex] = 0x00;
						dimgCoords[0] = parseNumber(imgBuff_uniqueVals);
						rc2D.x = dimgCoords[0] * dpi_conv / 72.0;

						iTmp += 1;
						imgBuff_uniqueVals[0] = 0x00;
						valIndex = 0;

						while(str[iTmp] != 0x20)
							{
							imgBuff_uniqueVals[valIndex] = str[iTmp];
							iTmp++;
							valIndex++;
							}

						imgBuff_uniqueVals[valIndex] = 0x00;
						dimgCoords[1] = parseNumber(imgBuff_uniqueVals);
						rc2D.y = dimgCoords[1] * dpi_conv / 72.0;

						iTmp += 1;
						imgBuff_uniqueVals[0] = 0x00;
						valIndex = 0;

						while(str[iTmp] != 0x20)
							{
							imgBuff_uniqueVals[valIndex] = str[iTmp];
							iTmp++;
							valIndex++;
							}

						imgBuff_uniqueVals[valIndex] = 0x00;
						dimgCoords[2] = parseNumber(imgBuff_uniqueVals);
						rc2D.width = dimgCoords[2] * dpi_conv / 72.0;

						iTmp += 1;
						imgBuff_uniqueVals[0] = 0x00;
						valIndex = 0;

						// Unlike the first three values, the last one may also end at the value's
						// length instead of a space.
						while((str[iTmp] != 0x20) && (iTmp < count[0]))
							{
							imgBuff_uniqueVals[valIndex] = str[iTmp];
							iTmp++;
							valIndex++;
							}

						imgBuff_uniqueVals[valIndex] = 0x00;
						dimgCoords[3] = parseNumber(imgBuff_uniqueVals);
						rc2D.height = dimgCoords[3] * dpi_conv / 72.0;

						// The first search rect that intersects the drawn area marks its result as
						// not redacting text and stops both loops, so rc2D_curr keeps that rect
						// for the erase below.
						bImageIntersected = false;

						for(int iIter = 0; ((!bImageIntersected) && (iIter < searchRect.length)); iIter++)
							{
							for(int iR = 0; ((!bImageIntersected) && (iR < searchRect[iIter].rc.length)); iR++)
								{
								rc2D_curr.x = searchRect[iIter].rc[iR].left;
								rc2D_curr.y = searchRect[iIter].rc[iR].top;
								rc2D_curr.width = searchRect[iIter].rc[iR].right - searchRect[iIter].rc[iR].left;
								rc2D_curr.height = searchRect[iIter].rc[iR].bottom - searchRect[iIter].rc[iR].top;

								if(true == rc2D.intersects(rc2D_curr))
									{
									bImageIntersected = true;
									searchRect[iIter].setRedactingText(false);
									}
								}
							}

						// If any Snowbnd step fails, j still points at the slash before Image, so
						// the original image is copied unchanged by a later flush.
						if(bImageIntersected)
							{
							System.arraycopy(inbuff, ix, imgBuff_O, 0, imgLen_O);

							DataInputStream sub_DataStream1 = new DataInputStream(new ByteArrayInputStream((imgBuff_O)));
							Snowbnd subImage = new Snowbnd();

							// The data is decoded and scaled to the drawn size in pixels, so
							// page-pixel offsets inside the draw area map straight onto image
							// pixels.
							if((0 <= subImage.IMG_decompress_bitmap(sub_DataStream1, 0)) && 0 <= (subImage.IMG_resize_bitmap((int)rc2D.width, (int)rc2D.height)))
								{
								// erase the overlapping part of the image
								double dtx1 = Math.max(rc2D.x, rc2D_curr.x);
								// Overlap of draw area and rect, shifted by the area's origin.
								// Example: area x 100 width 200 and rect x 150 width 300 give an
								// erase at x 50 with width 150.
								double dty1 = Math.max(rc2D.y, rc2D_curr.y);
								double dty2 = Math.min((rc2D.y + rc2D.height), (rc2D_curr.y + rc2D_curr.height));
								double dtx2 = Math.min((rc2D.x + rc2D.width), (rc2D_curr.x + rc2D_curr.width));
								int iErase_Color;

								// Masked images are erased with value 1 instead of the requested
								// color.
								if(0 == imageMask)
									{
									iErase_Color = color;
									}
								else
									{
									iErase_Color = 1;
									}

								if((0 <= subImage.IMG_erase_rect((int)(dtx1 - rc2D.x), (int)(dty1 - rc2D.y), (int)(dtx2 - dtx1), (int)(dty2 - dty1), iErase_Color, 1, 0)))
									{
									// After this call nErr[0] is used as the encoded length, both
									// for the new /Length and for the copy.
									byte[] timgBuff = subImage.IMG_save_bitmap(imgLen_O, 8192, 43, nErr);

									// A new header replaces the original one, keeping width,
									// height, bit depth and mask but giving /Compression IMAGE.
									String chunk = new String("/Image\n");
									chunk += new String("/ImageWidth " + imageWidth + "\n");
									chunk += new String("/ImageHeight " + imageHeight + "\n");
									chunk += new String("/Bitsperpixel " + bitsPerPixel + "\n");
									chunk += new String("/Compression " + "IMAGE" + "\n");
									chunk += new String("/Mask " + imageMask + "\n");
									chunk += new String("/Length " + nErr[0] + "\n");
									chunk += new String("%%%%SOI\n");
									System.arraycopy(chunk.getBytes(), 0, outBuffer_O, outLength, chunk.length());
									outLength += chunk.length();

									// The buffer grows by the image length plus 10 KiB when less
									// than 1024 bytes would remain after the image.
									if(nErr[0] + 1024 > outBuffer_O.length - outLength)
										{
										byte[] outBuffer_tmp = new byte[outBuffer_O.length + nErr[0] + 10 * 1024];
										System.arraycopy(outBuffer_O, 0, outBuffer_tmp, 0, outLength);
										outBuffer_O = outBuffer_tmp;
										}

									System.arraycopy(timgBuff, 0, outBuffer_O, outLength, nErr[0]);
									outLength += nErr[0];
									chunk = new String("\n%%%%EOI\n");
									System.arraycopy(chunk.getBytes(), 0, outBuffer_O, outLength, chunk.length());
									outLength += chunk.length();

									// The /DrawImage line is rewritten with the original point
									// values, and j = i drops the original image bytes through the
									// end of that line.
									chunk = new String("/DrawImage " + dimgCoords[0] + " " + dimgCoords[1] + " " + dimgCoords[2] + " " + dimgCoords[3]);
									System.arraycopy(chunk.getBytes(), 0, outBuffer_O, outLength, chunk.length());
									outLength += chunk.length();
									j = i;
									}
								}
							}
						else
							{
							// Images touching no rect are copied whole, from the slash before
							// Image through the /DrawImage value.
							System.arraycopy(inbuff, tmp_indx, outBuffer_O, outLength, i - tmp_indx);
							outLength += (i - tmp_indx);
							j = i;
							}
						}
					} //Image tag parsing ends here.

				}
			else if(inbuff[i] == 'E' && matchBytes(new String("EOF").getBytes(), inbuff, i, 3) == 0)
				{
				// Fill channels come from the low three bytes of color, lowest byte first.
				int nxCh = color & 0x000000ff;
				int ngCh = (color & 0x0000ff00) >> 8;
				int nbCh = (color & 0x00ff0000) >> 16;

				// copy up to the "%%" of %%EOF; the rest, from j, is copied after the loop
				System.arraycopy(inbuff, j, outBuffer_O, outLength, i - 2 - j);
				outLength += (i - 2 - j);
				j = i - 2;

				// append one rectangle (and optional reason text) per search result
				for(ix = 0; ix < searchRect.length; ix++)
					{
					for(int iR = 0; iR < searchRect[ix].rc.length; iR++)
						{
						// Pixel rects go back to points with three decimals; Locale.ROOT keeps a
						// dot as decimal separator. At /Xdpi 144 a width of 20 pixels becomes
						// 10.000.
						String sWidth = String.format(Locale.ROOT, "%.3f ", (searchRect[ix].rc[iR].right - searchRect[ix].rc[iR].left) / dpi_conv * 72.0);
						String sHeight = String.format(Locale.ROOT, "%.3f", (searchRect[ix].rc[iR].bottom - searchRect[ix].rc[iR].top) / dpi_conv * 72.0);
						String sLeft = String.format(Locale.ROOT, "%.3f ", searchRect[ix].rc[iR].left / dpi_conv * 72.0);
						String sTop = String.format(Locale.ROOT, "%.3f ", searchRect[ix].rc[iR].top / dpi_conv * 72.0);

						// Results still marked as redacting text get /RedactionRectangle; those
						// that hit an image get /FilledRectangle.
						if((searchRect[ix].isRedactingText()))
							{
							styleTag = new String("/FillColor " + nxCh + " " + ngCh + " " + nbCh + "\n" + "/RedactionRectangle " + sLeft + sTop + sWidth + sHeight + "\n");
							}
						else
							{
							styleTag = new String("/FillColor " + nxCh + " " + ngCh + " " + nbCh + "\n" + "/FilledRectangle " + sLeft + sTop + sWidth + sHeight + "\n");
							}

						byte[] NewBytes_ptr = styleTag.getBytes();
						System.arraycopy(NewBytes_ptr, 0, outBuffer_O, outLength, NewBytes_ptr.length);
						outLength += NewBytes_ptr.length;
						}

					// The reason becomes a new text item at the result's xPos and yPos, with
					// ptSize as font height.
					if(searchRect[ix].reason != null)
						{
						String sReason = new String(searchRect[ix].reason);
						int nxText, ngText, nbText;

						// reason text is drawn in a colour contrasting the fill
						if(nxCh == 0x00 && ngCh == 0x00 && nbCh == 0x00)
							{
							nxText = 0xff;
							ngText = 0xff;
							nbText = 0xff;
							}
						else if(nxCh == 0xff && ngCh == 0xff && nbCh == 0xff)
							{
							nxText = 0x00;
							ngText = 0x00;
							nbText = 0x00;
							}
						else
							{
							nxText = 0xff;
							ngText = 0xff;
							nbText = 0xff;
							}

						styleTag = new String("/Color " + nxText + " " + ngText + " " + nbText + "\n" + "/Font" + "\n" + "/FontName " + "Arial" + "\n" + "/FontHeight " + searchRect[ix].ptSize + "\n" + "/FontBold " + 0 + "\n" + "/FontItalic " + 0 + "\n" + "/FontUnderline " + 0 + "\n" + "/Xpos " + searchRect[ix].xPos + "\n" + "/Ypos " + searchRect[ix].yPos + "\n" + "/Xsize " + 24 + "\n" + "/Ysize " + 12 + "\n" + "%%SOT" + "\n" + sReason + "\n" + "%%EOT" + "\n");

						byte[] NewBytes_ptr = styleTag.getBytes();
						System.arraycopy(NewBytes_ptr, 0, outBuffer_O, outLength, NewBytes_ptr.length);
						outLength += NewBytes_ptr.length;
						}
					}

				// %%EOF is written at outLength without advancing it; the final flush from j,
				// which starts at the input's own %%EOF, writes over the same place.
				styleTag = new String("%%EOF");
				System.arraycopy(styleTag.getBytes(), 0, outBuffer_O, outLength, styleTag.length());
				}
			else
				{
				// Unrecognised tokens are copied through and j catches up with i.
				System.arraycopy(inbuff, j, outBuffer_O, outLength, i - j);
				outLength += (i - j);
				j = i;
				}
			}

		// Flushes everything after the last copy point, including the input's %%EOF and what
		// follows it.
		if(j != i)
			{
			System.arraycopy(inbuff, j, outBuffer_O, outLength, i - j);
			outLength += (i - j);
			j = i;
			}

		return outBuffer_O;
		}

	/*== redact_text =========================================
	 *
	 */
	public static byte[] redact_text(byte[] bytes, String findtext, int checkflag, int color, int nErr[])
		{
		SNBD_SEARCH_RESULT[] pnnSearchRC;
		byte[] outbuff = bytes;

		pnnSearchRC = return_search_rect(bytes, findtext, checkflag, nErr);

		if(null != pnnSearchRC)
			{
			outbuff = redact_rects(bytes, pnnSearchRC, color, nErr);
			}

		return outbuff;
		}

	/*== matchBytes =============================================
	 *
	 * Returns 0 if the first count bytes of cmp are found in buffer at offset.
	 */
	private static int matchBytes(byte[] cmp, byte[] buffer, int offset, int count)
		{
		int i;

		if(buffer[offset] == 0)
			{
			return 1;
			}

		for(i = 0; i < count; i++)
			{
			if(cmp[i] == buffer[offset])
				{
				offset++;
				}
			else
				{
				break;
				}
			}

		if(i == count)
			{
			return 0;
			}

		return 1;
		}

	/*== matchChar =============================================
	 *
	 */
	private static boolean matchChar(byte[] pattern, int patternIdx, byte[] buffer, int offset, boolean isUnicode, int caseMask)
		{
		boolean bResult = false;

		if(!isUnicode)
			{
			if((byte)(buffer[offset] | caseMask) == (byte)(pattern[patternIdx] | caseMask))
				{
				bResult = true;
				}
			}
		else
			{
			if(0 == caseMask)
				{
				if(((buffer[offset] & 0x00FF) == (pattern[patternIdx] & 0x00FF)) && ((buffer[offset + 1] & 0x00FF) == (pattern[patternIdx + 1] & 0x00FF)))
					{
					bResult = true;
					}
				}
			else if(buffer[offset + 1] == 0x00 && pattern[patternIdx + 1] == 0x00)
				{
				if(((byte)(buffer[offset] & 0x00FF | caseMask)) == ((byte)(pattern[patternIdx] & 0x00FF | caseMask)))
					{
					bResult = true;
					}
				}
			else if(((buffer[offset] & 0x00FF) == (pattern[patternIdx] & 0x00FF)) && ((buffer[offset + 1] & 0x00FF) == (pattern[patternIdx + 1] & 0x00FF)))
				{
				bResult = true;
				}
			}

		return bResult;
		}

	/*== parseNumber ===========================================
	 *
	 */
	private static double parseNumber(byte[] buffer)
		{
		int i, pval, sign;
		double value, dexp;
		sign = 1;
		pval = 0;
		value = 0.0;
		dexp = 1. / 10.;

		for(i = 0; ((buffer[i] != '.') && (buffer[i] != 0) && (buffer[i] != 0x20) && (buffer[i] != 0x0A)); i++)
			{
			if(buffer[i] == '-')
				{
				sign = -1;
				}
			else
				{
				pval = pval * 10 + (buffer[i] - 0x30);
				}
			}

		value = (double)pval;

		if(buffer[i] == '.')
			{
			i++;

			while((buffer[i] != 0) && (buffer[i] != 0x20))
				{
				value = value + (buffer[i] - 0x30) * dexp;
				dexp = dexp * 0.1;
				i++;
				}

			value *= sign;

			return value;
			}

		value = (double)pval;
		value *= sign;

		return value;
		}

	/*== findMarker ============================================
	 *
	 * Copies the value following Marker into str and returns the offset after it.
	 */
	private static int findMarker(byte[] buffer, String Marker, int offset, byte[] str, int limit, int count[], int nErr[], int isUnicode[])
		{
		int i;
		byte[] xbuff;

		int unicode = 0;
		count[0] = 0;

		int len = Marker.length();
		xbuff = new byte[len + 1];
		xbuff[len] = 0;
		// This String.getBytes form keeps only the low byte of each character, which is enough for
		// these ASCII markers.
		Marker.getBytes(0, len, xbuff, 0);

		nErr[0] = 0;

		while(offset < limit)
			{
			if(buffer[offset] == xbuff[0] && 0 == matchBytes(xbuff, buffer, offset, len))
				{
				if(buffer[offset] == '%')
					{
					offset = offset + len;

					if(buffer[offset] == 'U')
						{
						unicode = 1;
						}

					while(buffer[offset] != '\n')
						{
						offset++;
						}

					offset++;
					}
				else
					{
					for(offset = offset + len; (buffer[offset] != 0x20 && buffer[offset] != '=' && buffer[offset] != '\n'); offset++)
						{
						}

					// advance to first character after advancing spaces, '='
					while(buffer[offset] == 0x20 || buffer[offset] == '=' || buffer[offset] == '\n') //skip spaces
						{
						offset++;
						}
					}

				//now we are at the start of the string
				i = 0;

				if(buffer[offset] != '\n')
					{
					// Two-byte text is copied in pairs, and only the first byte of each pair is
					// checked for a line end.
					if(1 == unicode)
						{
						str[i++] = buffer[offset++];
						str[i++] = buffer[offset++];

						while((buffer[offset] != '\r') && (buffer[offset] != '\n'))
							{
							str[i++] = buffer[offset++];
							str[i++] = buffer[offset++];
							}
						}
					else
						{
						while((buffer[offset] != '\r') && (buffer[offset] != '\n') && (buffer[offset] != 0))
							{
							str[i++] = buffer[offset++];
							}
						}
					}

				str[i] = 0;
				count[0] = i;
				break;
				}

			offset++;
			}

		if(unicode != 0)
			{
			isUnicode[0] = 1;
			}
		else
			{
			isUnicode[0] = 0;
			}

		if(offset >= limit)
			{
			nErr[0] = -1;
			}

		return offset;
		}

	// build a character from one byte or two little-endian bytes
	private static Character decodeChar(byte[] str)
		{
		int ch = 0;

		// Example: bytes 0x41, 0x00 give 0x0041; any other length leaves ch at 0.
		if(str.length == 1)
			{
			ch += str[0] & 0xFF;
			}
		else if(str.length == 2)
			{
			ch += 256 * (str[1] & 0xFF);
			ch += str[0] & 0xFF;
			}

		return (char)ch;
		}
	}
