/*
 * Checks that stamp data survives a round trip through bytes and that
 * CustomStampRenderer.drawStamp paints it onto an image. The label and description table is static
 * state on CustomStampData. Each test therefore sets it with setStampLabels, or through
 * readFromBytes of comma-separated text, before it builds a stamp.
 */
package Snow;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class CustomStampRendererTest {

	@Test
	void stampBytesDrawOntoAnImage() {
		// The two arrays pair by position: the test expects status "Revise and Resubmit", the
		// second label, to give back the second description.
		Hashtable labels = new Hashtable();
		labels.put(CustomStampData.KEY_LABELS, new String[] { "Accepted", "Revise and Resubmit" });
		labels.put(CustomStampData.KEY_DESCRIPTIONS, new String[] { "Work may proceed", "Resubmit with changes" });
		// Must come before the constructor below, since the label table is shared by every test in
		// the class.
		CustomStampData.setStampLabels(labels);
		CustomStampData sd = new CustomStampData("Revise and Resubmit");
		sd.put(CustomStampData.KEY_COMPANY_NAME, "Northwind");
		sd.put(CustomStampData.KEY_DISCLAIMER, "Review does not relieve the contractor of any obligation");

		// readFromBytes rebuilds the stamp from getAsBytes alone, so status, description and
		// company name must all be carried in the bytes.
		CustomStampData back = CustomStampData.readFromBytes(sd.getAsBytes());
		assertEquals("Revise and Resubmit", back.status);
		assertEquals("Resubmit with changes", back.getDescription());
		assertEquals("Northwind", back.getString(CustomStampData.KEY_COMPANY_NAME));

		BufferedImage img = new BufferedImage(600, 330, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 600, 330);
		CustomStampRenderer.drawStamp(g, sd.getAsBytes(), 0, 0, 600, 330, 0);
		g.dispose();
		// red frame on all four sides, white inside a cell
		int red = CustomStampRenderer.RED_BORDER_COLOR.getRGB();
		// The midpoints of the top, left, right and bottom edges of the 600 x 330 image must all
		// be border red.
		assertEquals(red, img.getRGB(300, 0));
		assertEquals(red, img.getRGB(0, 165));
		assertEquals(red, img.getRGB(599, 165));
		assertEquals(red, img.getRGB(300, 329));
		int dark = 0;
		// Inside x 0..369, y 5..54, any pixel that is neither white background nor border red
		// counts as drawn text.
		for (int x = 0; x < 370; x++)
			for (int y = 5; y < 55; y++)
				if (img.getRGB(x, y) != Color.WHITE.getRGB() && img.getRGB(x, y) != red)
					dark++;
		assertTrue(dark > 0, "company name drawn in the title cell");
	}

	/** Red pixels of the first disclaimer row of a stamp drawn with the given disclaimer. */
	private static int disclaimerRowRed(String disclaimer) {
		Hashtable labels = new Hashtable();
		labels.put(CustomStampData.KEY_LABELS, new String[] { "Accepted" });
		labels.put(CustomStampData.KEY_DESCRIPTIONS, new String[] { "Work may proceed" });
		CustomStampData.setStampLabels(labels);
		CustomStampData sd = new CustomStampData("Accepted");
		sd.put(CustomStampData.KEY_DISCLAIMER, disclaimer);
		BufferedImage img = new BufferedImage(600, 330, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 600, 330);
		CustomStampRenderer.drawStamp(g, sd.getAsBytes(), 0, 0, 600, 330, 0);
		g.dispose();
		int red = 0;
		// Counts only exact RED_TEXT_COLOR pixels in rows 270..295, the band the first disclaimer
		// row occupies.
		for (int x = 10; x < 400; x++)
			for (int y = 270; y < 296; y++)
				if (img.getRGB(x, y) == CustomStampRenderer.RED_TEXT_COLOR.getRGB())
					red++;
		return red;
	}

	@Test
	void aDisclaimerEndingInANewLineIsDrawnOnItsFirstRow() {
		// An empty disclaimer gives the baseline, so a trailing newline must not push "Reviewed
		// only" off the first row.
		assertTrue(disclaimerRowRed("Reviewed only\n") > disclaimerRowRed(""));
	}

	@Test
	void commaSeparatedLabelDataIsApplied() {
		// The text is read as alternating key,value fields. The returned stamp is ignored; the
		// call is made only for its side effect on the static label table.
		CustomStampData.readFromBytes("LABELS,Approved,DESCRIPTIONS,Approved as drawn".getBytes());
		assertArrayEquals(new String[] { "Approved" }, CustomStampData.gDynamicStampLabels);
		CustomStampData back = CustomStampData.readFromBytes(new CustomStampData("Approved").getAsBytes());
		assertEquals("Approved as drawn", back.getDescription());
	}
}
