package com.quanelix.mime;

import Snow.FormatFilter;
import Snow.InputStreamUtil;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.licensing.v4.common.Enums;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Mail filter that reads a MIME message, builds a header block plus one chosen body, and hands the
 * bytes to the Snowbnd decoder for rendering, page counts and text extraction.
 */
public class mime extends FormatFilter
{
	private enum MultipartType {Mixed,Related,Parallel,Alternative,Digest};


	@Override
	public int decompressImage(int pagenum, Snowbnd imgObj, SnbdFileio in, String args) {

		int retval = 0;
		// One-element array that convertMessage uses to report the detected file type.
		int filetype[] = new int[1];

		byte newData[] = convertMessage(imgObj,in,filetype);

		if(null != newData)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(newData);
			DataInputStream dis = new DataInputStream(bais);
			retval = imgObj.IMG_decompress_bitmap(dis, pagenum);					
		}
		else
		{
			retval = -38;
		}
		return retval;
	}

	@Override
	public int getPages(SnbdFileio in, Snowbnd imgObj, String args) {
		
		int retval = 0;
		int filetype[] = new int[1];

		byte newData[] = convertMessage(imgObj,in,filetype);

		if(null != newData)
		{
			//
			// Count the pages of the converted message with a separate Snowbnd instance.
			//
			Snowbnd pageCounter = new Snowbnd();
			ByteArrayInputStream bais = new ByteArrayInputStream(newData);
			DataInputStream dis = new DataInputStream(bais);
			retval = pageCounter.IMGLOW_get_pages(dis);					
		}
		else
		{
			retval = -38;
		}
		return retval;
	}

	@Override
	public boolean hasText(Snowbnd imgObj, SnbdFileio file, int pagenum) {
		// Always reports text, even though extraction can still fail.
		return true;
	}

	@Override
	public byte[] extractText(Snowbnd imgObj, SnbdFileio in, int pagenum,
			int[] txt_len, int[] ret_val, int char_map_style) {

		int filetype[] = new int[1];
		byte[] retVal = null;
		byte newData[] = convertMessage(imgObj,in,filetype);

		if(null != newData)
		{
			//
			// The text of content converted to html comes from the html filter's own layout.
			//
			ByteArrayInputStream bais = new ByteArrayInputStream(newData);
			DataInputStream dis = new DataInputStream(bais);
			retVal = imgObj.IMGLOW_extract_text(dis, txt_len, ret_val, pagenum);
		}
		else
		{
			txt_len[0] = 0;
			ret_val[0] = -7;
		}
		return(retVal);
	}

	@Override
	public byte[] extract_pdf_page(Snowbnd imgObj, SnbdFileio in, int pagenum,
			int[] ret_val) {
		// PDF page extraction is not provided for mail and always reports -7.
		ret_val[0] = -7;
		return(null);
	}

	private String extensionFromContentType(String contentType)
	{
		String ret = null;
		// Takes the subtype after '/' up to the first ';'. For example, "image/png; name=x" gives
		// ".png". A content type without ';' takes the subtype up to the end of the string.
		int start= contentType.indexOf('/') + 1;
		int end=contentType.indexOf(';',start);
		if (end < 0) end = contentType.length();
		ret = "." + contentType.substring(start, end);
		return ret;
	}

	@Override
	public byte[] getAttachmentInfo(byte[] in)
	{
		byte[] ret = null;
		try
		{
			// Part 0 is treated as the message body, so attachments are indexed from 1. The result
			// is null when there are fewer than two parts or when parsing fails.
			Session s = Session.getDefaultInstance(new Properties(),null);
			ByteArrayInputStream bais = new ByteArrayInputStream(in);
			MimeMessage msg = new MimeMessage(s,bais);
			Multipart mpart = (Multipart) msg.getContent();
			int num_parts = mpart.getCount();
			if( 1 < num_parts )
			{
				String name = new String("{\"attachments\":[");
				for(int i=1;i<num_parts;i++)
				{
					boolean filenameInvalid = false;
					BodyPart part = mpart.getBodyPart(i);
					String filename = part.getFileName();
					// A missing name, or one that is still an encoded word starting with "=", is
					// replaced by "Attachment-<index><ext>" and flagged as invalid.
					if((null == filename) || ((null != filename) && filename.startsWith("=")))
					{
						filenameInvalid = true;
						String ext = extensionFromContentType(part.getContentType());
						filename = "Attachment-" + i + ext;
					}
					// Escape the file name so it cannot break the JSON structure.
					filename = filename.replace("\\", "\\\\").replace("\"", "\\\"");
					name += "{\"index\":\"" + i + "\",\"fileName\":\"" + filename + "\",\"filenameInvalid\":\"" + filenameInvalid + "\"}";
					// Commas go between entries only, never after the last one.
					if(i < (num_parts - 1))
					{
						name += ",";
					}
				}
				name += "]}";
				ret = name.getBytes();
			}
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	@Override
	public byte[] getAttachment(byte[] in,int index)
	{
		byte[] ret = null;
		try
		{
			Session s = Session.getDefaultInstance(new Properties(),null);
			ByteArrayInputStream bais = new ByteArrayInputStream(in);
			MimeMessage msg = new MimeMessage(s,bais);
			Multipart mpart = (Multipart) msg.getContent();
			// index uses the same part index as getAttachmentInfo. A bad index or a parse failure
			// returns null.
			BodyPart part = mpart.getBodyPart(index);
			ret = InputStreamUtil.getBytes(part.getInputStream());
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	private String escapeHtml(String text)
	{
		// Escapes the five characters that are special in html text and attributes. All other
		// characters pass through unchanged.
		StringBuilder sb = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++)
		{
			char c = text.charAt(k);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String getEncodedWordCharset(String encodedWord)
	{
		String ret = null;
		try
		{
			// For an encoded word like "=?UTF-8?B?...", returns the text between "=?" and the next
			// '?'. Any other input returns null.
			if (encodedWord.startsWith("=?"))
			{
				int start = 2;
				int end = encodedWord.indexOf('?', start);
				ret = encodedWord.substring(start, end);
			}
		} catch (Exception e) {
			// Not a encodedWord, no charset specified, return null.
		}
		return ret;
	}

	/**
	 * Every decode, page count and text call parses the whole message again through this method.
	 * filetype[0] starts at 38 and becomes 82 only when html output is chosen. Any exception makes
	 * the result null, which callers turn into an error code.
	 */
	private byte[] convertMessage(Snowbnd imgObj, SnbdFileio in, int[] filetype)
	{
		byte[] byteData = null;
		filetype[0] =  38;
		try
		{
			Session s = Session.getDefaultInstance(new Properties(),null);
			// Rewind first, since the input may already have been read by an earlier call on the
			// same file.
			in.seek(0, SnbdFileio.STREAM_SEEK_SET);
			byte[] fileData = new byte[ in.getLength() ];
			in.readFully(fileData, 0, in.getLength() );

			ByteArrayInputStream bais = new ByteArrayInputStream(fileData);
			MimeMessage msg = new MimeMessage(s,bais);
			String dataText = null;
			String [] from =msg.getHeader("From");
			String [] to =msg.getHeader("To");
			String [] date =msg.getHeader("Date");
			String [] subject =msg.getHeader("Subject");
			boolean isProductValid = imgObj.isProductValid(Enums.Format.html);

			//
			//    Get the content and header info.
			Object content = msg.getContent();

			// A single-part message. The header block opens the document with an <html><p> paragraph
			// that the body text follows.
			if(content instanceof String)
			{
				//
				//    If only a text part, add headers to start, then return string of all as text.

				String head = "<html><p>";
				if(null != from)	head+= "From:    "+escapeHtml(from[0])+"<br>";
				if(null != to) head+="To:      "+escapeHtml(to[0])+"<br>";
				if(null != date) 
				{
					// The locale string is split on '-'. For example, "fr-CA" gives
					// Locale("fr","CA"). A value without a region falls back to en-US.
					String locstr = imgObj.getLocale();
					String [] lp = locstr.split("-");
					Locale loc = null;
					if(lp.length > 1)
					{
						loc = new Locale(lp[0],lp[1]);
					}
					else
					{
						loc = new Locale("en", "US");
					}
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,loc);
					// Uses the deprecated Date(String) parser. An unparsable Date header throws,
					// and the whole conversion then returns null.
					String locdate = df.format(new Date(date[0]));
					head+="Date:    "+locdate+"<br>";
				}
				if(null != subject) head+="Subject: "+escapeHtml(subject[0])+"<br>";
				head +="</p>";

				byte[] header = head.getBytes();
				byte[] prefix = ((String)content).getBytes();

				//
				//    Check whether the text content is html.
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(prefix));
				// The body is marked as html only when the detector reports 82 and the html
				// product is valid.
				if( isProductValid && ( 82 == imgObj.IMGLOW_get_filetype(dis)) )
				{
					filetype[0] = 82; // Treat as html.
				}

				//
				//    Create the output stream that is just the concatenation of the header and prefix.
				byteData = new byte[ header.length + prefix.length ];
				System.arraycopy(header, 0, byteData, 0, header.length);
				System.arraycopy(prefix, 0, byteData, header.length, prefix.length);				
			}
			else if(content instanceof Multipart)
			{					
				//
				//    If multipart, get each individual type and determine what to do.
				//
				MultipartType mptype = MultipartType.Related;
				Multipart mpart = (Multipart) content;

				int i=0;
				int partIndex = 0;
				String save_bound = null;
				boolean savedPDF = false;
				// Scan the parts in order and stop at the first text/html part, but only when the
				// html product is valid. If there is no html part, partIndex stays 0, so the first
				// part is rendered. Multipart boundaries are noted along the way.
				do
				{
					BodyPart part = mpart.getBodyPart(i);
					String mpcontent = part.getContentType();
					if(isProductValid && mpcontent.startsWith("text/html"))
					{
						//
						// There is an html part, so stop scanning the parts.
						savedPDF = true;
						partIndex = i;
						filetype[0] = 82;
					}
					else if(mpcontent.startsWith("multipart/alternative"))
					{
						// The boundary parameter, quoted or not, is read from the content type.
						// For example, boundary="abc" gives "--abc". The leading "--"
						// matches the delimiter lines in the body.
						save_bound = "--"+new ContentType(mpcontent).getParameter("boundary");
						mptype = MultipartType.Alternative;
					}
					else if(mpcontent.startsWith("multipart/related"))
					{
						// A boundary containing "_related" is cut from 9 characters past it up to
						// the next quote, and no "--" is added.
						int pos = mpcontent.indexOf("_related");
						if (0 <= pos) {
							int max = pos+9;
							int min = mpcontent.indexOf('"',max);
							save_bound = mpcontent.substring(max, min);
						}
						else {
							int bstart = mpcontent.indexOf("boundary=");
							if (0 <= bstart) {
								save_bound = "--"+new ContentType(mpcontent).getParameter("boundary");
							}
						}
						mptype = MultipartType.Related;
					}
					else if(mpcontent.startsWith("multipart/mixed"))
					{
						mptype = MultipartType.Mixed;
					}
					i++;
				} while (i<mpart.getCount() && ! savedPDF );

				//
				// Now get the data and process
				BodyPart part = mpart.getBodyPart(partIndex);
				byte[] data = InputStreamUtil.getBytes(part.getInputStream());
				String cdata = new String(data);
				// The whole part is scanned for the word, so a quoted-printable marker anywhere in
				// it makes the part decode again from its stream.
				if(cdata.contains("quoted-printable"))
				{
					data = InputStreamUtil.getBytes(MimeUtility.decode(part.getInputStream(),("quoted-printable")));
					cdata = new String(data);
				}

				if (null != save_bound)
				{
					try
					{
						boolean done = false;
						String html = null;
						int start = 0;
						while( ! done )
						{
							// Walk the sections between boundary markers. Each pass moves start to
							// the end of the previous section, so the loop ends when a section
							// yields content or no further marker exists.
							start = cdata.indexOf(save_bound,0+start);
							start += save_bound.length()+1;
							if(start == -1)
							{
								done = true;
								continue;
							}
							int end = cdata.indexOf(save_bound,start);
							if(end == -1)
							{
								done = true;
								end = cdata.length();
							}
							String area = cdata.substring(start, end);
							start = end;
							String charSet = "UTF-8";
							if(area.contains("text/plain"))
							{
								if(area.contains("charset="))
								{
									int charsetStart = area.indexOf("charset=") + 8;
									if ('"' == area.charAt(charsetStart))
									{
										int charsetEnd = area.indexOf('"',charsetStart+1);
										charSet = area.substring(charsetStart+1, charsetEnd);
									}
									else
									{
										int charsetEnd = charsetStart;
										while (charsetEnd < area.length() && ";\r\n \t".indexOf(area.charAt(charsetEnd)) < 0)
										{
											charsetEnd++;
										}
										charSet = area.substring(charsetStart, charsetEnd);
									}
								}
								if(area.contains("quoted-printable"))
								{
									int startOfData = area.indexOf("quoted-printable");
									boolean wasLine= false;
									// Skip to the first line feed after the encoding header, so
									// that only the body is decoded.
									do
									{
										char value = area.charAt(startOfData);
										if( 10 == value)
										{
											wasLine = true;
										}
										startOfData++;
									} while ( !wasLine );
									DataInputStream dis = new DataInputStream(new ByteArrayInputStream(area.substring(startOfData).getBytes()));
									data = InputStreamUtil.getBytes(MimeUtility.decode(dis,("quoted-printable")));
									try {
										area = new String(data,charSet);
									} catch (Exception e) {
										// Bad encoding, just do the best we can.
										area = new String(data);
									}
								}
								// Body text starts at the line feed after "text/plain", or at the
								// first carriage return when there is none. It ends at the next
								// "--_" or "--=_" marker, or at the end of the section.
								int secondLine = area.indexOf(10, area.indexOf("text/plain", 1));
								if ( -1 == secondLine ) {
									secondLine = area.indexOf(13, 1);
								}
								end = area.indexOf("--_",secondLine);
								if(-1 == end) {
									end = area.indexOf("--=_", secondLine);
									if( -1 == end ) {
										end = area.length();
									}
								}
								dataText = area.substring(secondLine, end);
								try {
									// The plain text section is re-encoded as UTF-8, whatever
									// charset it was decoded from.
									data = dataText.getBytes("UTF-8");
								} catch (Exception e) {
									// encoding is not supported use the default.
									data = dataText.getBytes();
								}
								done = true;
							}
							else if(isProductValid && area.contains("text/html"))
							{
								int start2 = area.indexOf('<',1);

								String front = area.substring(start2);						
								String html_text = front;								

								filetype[0] = 82;
								//
								//    Make it look like an html document if it is not one already.
								if(! html_text.contains("<html")) 
								{
									html_text = "<html> "+html_text+" </html>";
								}
								data = html_text.getBytes();
								done = true;
							}
							// For alternative or related messages, the html view replaces any
							// plain text already picked, even in the same pass.
							if((MultipartType.Alternative==mptype || MultipartType.Related==mptype) && isProductValid)												
							{
								//
								// Prefer an html part when one is present.
								if(cdata.contains("text/html"))
								{
									html = cdata.substring(cdata.indexOf("text/html"));

									int start2 = 1;			
									if(html.contains("<htm"))
									{
										start2 = html.indexOf("<htm",1);
										int end2 = html.indexOf("</htm");
										if(-1 == end2)
										{
											end2 = html.indexOf(save_bound);
											if(-1 == end2)
											{
												end2 = html.length();
											}
										}
										else
										{
											// Move past the 7-character "</html>" so the closing
											// tag is kept.
											end2 += 7;
										}
										html = html.substring(start2,end2);
									}
									else
									{
										start2 = html.indexOf('<',1);
										int end2 = html.indexOf(save_bound,start2);
										if(-1 == end2)
										{
											end2 = html.length();
										}
										else
										{
											// Back up to the line feed before the boundary so the
											// boundary line is dropped.
											while( ! (10 == html.charAt(end2)) )
											{
												end2--;
											}
										}

										String front = html.substring(0, start2);						
										String html_text = html.substring(start2, end2);								

										if(front.contains("quoted-printable"))
										{
										DataInputStream dis = new DataInputStream(new ByteArrayInputStream(html_text.getBytes()));
											html_text = new String(InputStreamUtil.getBytes(MimeUtility.decode(dis,("quoted-printable"))));
										}
										//
										//    Wrap the part as an html document.
										html_text = "<html> "+html_text+" </html>";
										html = html_text;
									}

									filetype[0] = 82;
									data = html.getBytes();
									done = true;
								}
							}
						}
					}
					catch (Exception e)
					{
						//
						// Couldn't get alternative, return without the part.
					}							
				}

				//
				//    Now lets look at the header info to write out.
				//
				{
					String newRet = "\n";
					// The header format follows the body type: html line breaks and escaped values
					// for html, a newline otherwise.
					boolean asHtml = (82 == filetype[0]);
					if (asHtml) {
						newRet = "<br>";
					}
					String headerText = "";
					String charset = "US-ASCII";
					if (82 == filetype[0]) {
						charset = "ISO-8859-1";
					}

					if(isProductValid && ( 82 == filetype[0]))
					{
						headerText += "<html>";
					}
					if(null != from)
					{
						// The last encoded-word charset found among From, To and Subject decides
						// how the header bytes are encoded. The default is US-ASCII, or ISO-8859-1
						// for html.
						String encodedWordCharset = getEncodedWordCharset(from[0]);
						if(null != encodedWordCharset) {
							charset = encodedWordCharset;
						}
						String fromText = MimeUtility.decodeText(from[0]);
						if (asHtml) {
							fromText = escapeHtml(fromText);
						}
						headerText=headerText+String.format("From:    %s%s", fromText, newRet);
					}
					if(null != to)
					{
						String encodedWordCharset = getEncodedWordCharset(to[0]);
						if(null != encodedWordCharset) {
							charset = encodedWordCharset;
						}
						String toText = MimeUtility.decodeText(to[0]);
						if (asHtml) {
							toText = escapeHtml(toText);
						}
						headerText=headerText+String.format("To:      %s%s",toText, newRet);
					}
					if(null != date) 
					{
						String locstr = imgObj.getLocale();
						String [] lp = locstr.split("-");
						Locale loc = null;
						if(lp.length > 1)
						{
							loc = new Locale(lp[0],lp[1]);
						}
						else
						{
							loc = new Locale("en", "US");
						}
						DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,loc);
						String locdate = df.format(new Date(date[0]));
						headerText=headerText+String.format( "Date:    %s%s",locdate, newRet);
					}
					if(null != subject)
					{
						String encodedWordCharset = getEncodedWordCharset(subject[0]);
						if(null != encodedWordCharset) {
							charset = encodedWordCharset;
						}
						String subjectText = MimeUtility.decodeText(subject[0]);
						if (asHtml) {
							subjectText = escapeHtml(subjectText);
						}
						headerText=headerText+String.format( "Subject: %s%s", subjectText, newRet);			
					}


					//
					//    Create the output stream that is just the concatenation of the header and prefix.
					byte [] headerArray;
					try {
						// Only an html header uses the derived charset. Every other header is
						// written as UTF-8.
						if ( isProductValid && (82 == filetype[0]) ) {
							headerArray = headerText.getBytes(charset);
						} else {
							headerArray = headerText.getBytes("UTF-8");
						}
					} catch (Exception e) {
						// encoding is not supported use the default.
						headerArray = headerText.getBytes();
					}
					// Output is the header bytes followed by the chosen body bytes.
					byteData = new byte[ headerArray.length + data.length ];
					System.arraycopy(headerArray, 0, byteData, 0, headerArray.length);
					System.arraycopy(data, 0, byteData, headerArray.length, data.length);
				}
			}

		}
		catch (Exception e)
		{
			//
			//    If we have an exception, just return null.
			byteData = null;
		}
		return byteData;
	}
}
