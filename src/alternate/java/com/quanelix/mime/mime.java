package com.quanelix.mime;

import Snow.FormatFilter;
import Snow.InputStreamUtil;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 *
 * Simple utility class to render a MIME encoded message.
 * The rendered document has the following format:
 * 
 * From:    sender@example.com
 * To:      recipient@example.com
 * Date:    Mon, 15 Jan 2018 11:23:45 +0000
 * Subject: Subject of your email
 * followed by the content of the mail
 * 
 *
 */
public class mime extends FormatFilter 
{
    /**
     * Method to return the number of logical pages
     * or slices within a document.
     * 
     * @param in SnbdFileio input file handle of the document
     * @param snowbnd Quanelix SDK object
     * @param pch file name of the document
     * @return number of pages in this document, or -38 on error
     */
	@Override
	public int getPages(SnbdFileio in, Snowbnd snowbnd, String pch) 
	{
		int totalIPages = 0;
		// 999999 is a sentinel page number that makes processMessage count pages instead of
		// rendering one.
		return processMessage(snowbnd, in, 999999);
	}
	
    /**
     * Method to render a page from a Mime encoded document.
     * 
     * @param pageNo The logical page number or slice to decompress.
     * @param snowbnd Quanelix SDK object
     * @param in SnbdFileio input file handle of the document
     * @param pch file name of the document
     * @return The result of the decompression, or -38 on error.
     */
	@Override
	public int decompressImage(int pageNo, Snowbnd snowbnd, SnbdFileio in, String pch) 
	{
		int hDispl = 0;
		// The whole message is parsed again on every page request, so rendering N pages parses it
		// N times.
		return processMessage(snowbnd, in, pageNo);
	}

    /**
     * Text extraction is not supported for MIME documents.
     * 
     * @return always null.
     */
	@Override
	public byte[] extractText(Snowbnd objSnowbnd, SnbdFileio in, int nPage, 
			int pLocX[], int pLocY[], int bBufferLength) 
	{
	  return null;
	}
    
    /**
     * Parses the MIME bytes, prepends sender, recipient, date and subject to the body, and hands
     * the result to Snowbnd. A pageNo of 999999 returns the page count, any other value
     * decompresses that page, and any exception returns -38.
     */
    private static int processMessage(Snowbnd snowbnd, SnbdFileio in, int pageNo)
    {
        int hDispl = 0;

        // Create a javax.mail Session 
        try
        {
            // An empty Properties object is enough here because the session is only used to parse
            // a stream, never to send.
            Session session = Session.getDefaultInstance(new Properties(), null);

            // Copy MIME document from the SnbdFileio handle
            // into a Java byte array. Then attach to a 
            // java.io.InputStream
            byte[] b = new byte[in.getLength()];
            // Reads the entire document into memory, so the memory used grows with the message
            // size.
            in.readFully(b, 0, in.getLength());
            ByteArrayInputStream bais = new ByteArrayInputStream(b);

            // Now create a javax.mail.MIME Message
            MimeMessage message = new MimeMessage(session, bais);

            // Process the Message content into a byte array
            String hdr = null;            
            String[] from = message.getHeader("From");
            String[] to = message.getHeader("To");
            String[] date = message.getHeader("Date");
            String[] subject = message.getHeader("Subject"); 
            
            // Now lets look at the content!
            // We can add the simple header information from
            // above to the rendered image
            Object content = message.getContent();
            // Content that is neither a String nor a Multipart skips both branches and returns 0.
            if (content instanceof String) {
                // If this is simple plain text, add the headers
                hdr = "<html><p>";
                // Missing From, To, Date or Subject headers are rendered empty, and values are
                // escaped so they display as text in the HTML header.
                hdr += "From:    " + htmlHeaderValue(from) + "<br>";
                hdr += "To:      " + htmlHeaderValue(to) + "<br>";
                hdr += "Date:    " + htmlHeaderValue(date) + "<br>";
                hdr += "Subject: " + htmlHeaderValue(subject) + "<br>";
                hdr += "</p></html>";
                
                // Now add the text content and render
                b = new byte[hdr.length()];
                // Lengths are in bytes, not chars; hdr.getBytes() can be longer than hdr.length()
                // for non-ASCII headers, which is why b is replaced rather than filled.
                if (null != hdr)
                    b = hdr.getBytes();
                // Uses the platform default charset, whatever charset the message part declared.
                byte [] bb = ((String)content).getBytes();
                byte [] cc = new byte [b.length + bb.length];
                System.arraycopy(b,  0, cc, 0, b.length);
                System.arraycopy(bb, 0, cc, b.length, bb.length);
                bais = new ByteArrayInputStream(cc);
                
                // The same sentinel as in getPages selects counting over rendering.
                if (999999 == pageNo) 
                    hDispl = snowbnd.IMGLOW_get_pages(new DataInputStream(bais));
                else
                    hDispl = snowbnd.IMG_decompress_bitmap(new DataInputStream(bais), pageNo);
            }
            else if (content instanceof Multipart) {
                // This header is plain text with newlines, while the plain-text branch wraps its
                // header in HTML with <br>.
                hdr = "";
                if (null != from) {
                    hdr = "From:    " + from[0] + "\n";
                }
                if (null != to) {
                    hdr += "To:      " + to[0] + "\n";
                }
                if (null != date) {
                    hdr += "Date:    " + date[0] + "\n";
                }
                if (null != subject) {
                    hdr += "Subject: " + subject[0] + "\n";
                }

                // Handle the text part of the mail content,
                // only the first body part is rendered
                b = new byte[hdr.length()];
                if (null != hdr)
                    b = hdr.getBytes();
                // Only body part 0 is read, so a multipart message with no parts throws and ends
                // with -38.
                byte [] bb = InputStreamUtil.getBytes(((Multipart)content).getBodyPart(0).getInputStream());
                byte [] cc = new byte [b.length + bb.length];
                System.arraycopy(b,  0, cc, 0, b.length);
                System.arraycopy(bb, 0, cc, b.length, bb.length);
                bais = new ByteArrayInputStream(cc);
                
                if (999999 == pageNo) 
                    hDispl = snowbnd.IMGLOW_get_pages(new DataInputStream(bais));
                else
                    hDispl = snowbnd.IMG_decompress_bitmap(new DataInputStream(bais), pageNo);
            }
        }
        catch (Exception e)
        {
            // -38 is the single error code returned for any failure during parsing or rendering.
            hDispl = -38;
        }
        return hDispl;
    }

    /**
     * Returns the first value of a header escaped for HTML, or an empty string if it is absent.
     */
    private static String htmlHeaderValue(String[] values)
    {
        if (null == values)
            return "";
        return values[0].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
