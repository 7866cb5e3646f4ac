/*
 * Draws a red-bordered review stamp onto any AWT Graphics. The stamp holds a company title,
 * project, job, issue and SSW lines, a centred status, a wrapped description, the engineer and
 * today's date, two variable lines, and up to three disclaimer lines. Stamp bytes are decoded by
 * CustomStampData.readFromBytes and laid out by paintStamp. drawStamp picks one of two paths: a
 * rotated stamp on a Graphics2D is painted into a landscape ARGB image, then turned by rotate and
 * scaled into the target box; any other stamp is painted straight onto the Graphics. Every
 * position is given in inches and converted with per-inch pixel units taken from the target size.
 * Font sizes scale against the 150 DPI reference.
 */
package Snow;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every field and method here is static, so callers use the class directly with no instance state.
 */
public class CustomStampRenderer
{
	/**
	 * Values 0 to 5 are indexes into DYNAMIC_STAMP_IDS. getStatusForId returns only those indexes,
	 * so it never returns -1.
	 */
	public static final int STAMP_UNDEFINED = -1;    
	public static final int STAMP_FOR_INFORMATION = 0;
	public static final int STAMP_ACCEPTED = 1;
	public static final int STAMP_ACCEPTED_AS_NOTED = 2;
	public static final int STAMP_ACCEPTED_FOR_CIVIL_AND_PIPING_IFC = 3;
	public static final int STAMP_ACCEPTED_AS_CERTIFIED = 4;
	public static final int REVISE_AND_RESUBMIT = 5;

	/**
	 * formatCurrentDate uses this one shared formatter, which gives a two-digit month, day and
	 * year separated by slashes.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	/**
	 * The order must match the STAMP_ constants, because getStatusForId returns the array index as
	 * the status code.
	 */
	public static final Object[] DYNAMIC_STAMP_IDS =
	{
		"For Info", // STAMP_FOR_INFORMATION
		"Acc", // STAMP_ACCEPTED
		"Acc as Note", // STAMP_ACCEPTED_AS_NOTED
		"Acc Civ", // STAMP_ACCEPTED_FOR_CIVIL_AND_PIPING_IFC
		"Acc Cert", // STAMP_ACCEPTED_AS_CERTIFIED
		"Rev & Res" // REVISE_AND_RESUBMIT
	};

	// Stamp dimensions.
	/**
	 * The width of the stamp in inches.
	 */
	public static final double width_inches = 4.0;

	/**
	 * The height of the stamp in inches.
	 */
	public static final double height_inches = 2.2;

	// Left and right half-cell dimensions. Note that the stamp is divided
	// into two unequal cells.
	/**
	 * The width of the left cell, containing the company title.
	 */
	public static final double title_cell_width_inches = 2.5;

	/**
	 * The width of the left part of the approval row.
	 */
	public static final double approval_cell_width_inches = 2.75;

	// The starting locations of various lines in the stamp.
	public static final double JOB_NO_CELL_START_INCHES = 0.2;
	/**
	 * Vertical offsets of the horizontal divider lines, measured from the stamp top. For example,
	 * a 400-pixel-high stamp gives height_unit (int)(400/2.2)=181, so this divider lands at
	 * (int)(0.4*181)=72.
	 */
	public static final double SSW_CELL_START_INCHES = 0.4;
	public static final double STATUS_CELL_START_INCHES = 0.6;
	public static final double DESCR_CELL_START_INCHES = 0.9;
	public static final double APPRROVAL_CELL_START_INCHES = 1.247;
	public static final double VAR1_CELL_START_INCHES = 1.441;
	public static final double VAR2_CELL_START_INCHES = 1.632;
	public static final double ACCEPTANCE_CELL_START_INCHES = 1.84;

	/**
	 * Point sizes are defined for FONT_DPI and are rescaled for each target size through
	 * scaledFontSize before drawing.
	 */
	public static final Font STATUS_FONT;
	public static final Font DESC_FONT;
	public static final Font APPROVED_FONT;
	public static final Font ACCEPTANCE_FONT;
	public static final Font TITLE_FONT;
	public static final Font PROJECT_FONT;
	
	/**
	 * Reference resolution for the base font sizes. A 600-pixel-wide stamp gives width_unit 150,
	 * so sizes stay unchanged. At 300 pixels the unit is 75, and the 24-point status font shrinks
	 * to 12.
	 */
	public static final int FONT_DPI = 150;
	
	/**
	 * These reuse the same Font instances as PROJECT_FONT and APPROVED_FONT, so changing one of
	 * those also resizes these items.
	 */
	public static final Font JOBNO_FONT;
	public static final Font SSW_FONT;
	public static final Font ISSUE_FONT;
	public static final Font DATE_FONT;
	public static final Font VARIABLE1_FONT;
	public static final Font VARIABLE2_FONT;

	public static final Color RED_BORDER_COLOR;
	public static final Color RED_TEXT_COLOR;
	public static final Color BLACK_TEXT_COLOR;
	public static final Color BLUE_TEXT_COLOR;
	public static final Color BACKGROUND_COLOR;

	/**
	 * Runs once when the class loads, before any static method can read the fonts or colours.
	 */
	static
	{
		STATUS_FONT = new Font("Arial", Font.PLAIN, 24);
		DESC_FONT = new Font("Arial", Font.BOLD, 14);
		APPROVED_FONT = new Font("Arial", Font.PLAIN, 18);
		ACCEPTANCE_FONT = new Font("Arial", Font.PLAIN, 12);
		TITLE_FONT = new Font("Arial", Font.PLAIN, 28);
		PROJECT_FONT = new Font("Arial", Font.PLAIN, 18);
		
		JOBNO_FONT = PROJECT_FONT;
		SSW_FONT = PROJECT_FONT;
		ISSUE_FONT = PROJECT_FONT;
		DATE_FONT = APPROVED_FONT;
		VARIABLE1_FONT = APPROVED_FONT;
		VARIABLE2_FONT = APPROVED_FONT;

		RED_BORDER_COLOR = new Color(254, 55, 55);
		RED_TEXT_COLOR = RED_BORDER_COLOR;
		BLACK_TEXT_COLOR = Color.black;
		BLUE_TEXT_COLOR = new Color(39, 39, 208);
		BACKGROUND_COLOR = Color.white;
	}

	// The locations of various stamp items.
	/**
	 * The company title position.
	 */
	public static final double TITLE_POINT_X_INCHES = 0.05;
	/**
	 * Y values are text baselines passed to drawString, not the tops of the glyphs.
	 */
	public static final double TITLE_POINT_Y_INCHES = 0.27;

	public static final double PROJECT_LABEL_POINT_X_INCHES = 2.55;
	public static final double PROJECT_LABEL_POINT_Y_INCHES = 0.14;

	public static final double PROJECT_VALUE_POINT_X_INCHES = 1.2;
	public static final double PROJECT_VALUE_POINT_Y_INCHES = 1.2;

	public static final double JOBNO_LABEL_POINT_X_INCHES = 2.55;
	public static final double JOBNO_LABEL_POINT_Y_INCHES = 0.34;

	public static final double JOBNO_VALUE_POINT_X_INCHES = 1.2;
	public static final double JOBNO_VALUE_POINT_Y_INCHES = 1.2;

	public static final double ISSUE_LABEL_POINT_X_INCHES = 2.55;
	public static final double ISSUE_LABEL_POINT_Y_INCHES = 0.54;

	public static final double ISSUE_VALUE_POINT_X_INCHES = 1.2;
	public static final double ISSUE_VALUE_POINT_Y_INCHES = 1.2;

	public static final double SSW_LABEL_POINT_X_INCHES = 0.05;
	public static final double SSW_LABEL_POINT_Y_INCHES = 0.54;

	public static final double SSW_VALUE_POINT_X_INCHES = 1.2;
	public static final double SSW_VALUE_POINT_Y_INCHES = 1.2;

	/**
	 * Only a baseline is stored, because paintStamp computes the x position at draw time to centre
	 * the status text.
	 */
	public static final double STATUS_POINT_Y_INCHES = 0.83;

	public static final double DESC_POINT_X_INCHES = 0.05;
	/**
	 * The single-line baseline is the midpoint of the two-line baselines, since (1.025 + 1.175) /
	 * 2 = 1.1.
	 */
	public static final double DESC_POINT_Y_SINGLE_LINE_INCHES = 1.1;
	public static final double DESC_POINT_Y_LINE_ONE_INCHES = 1.025;
	public static final double DESC_POINT_Y_LINE_TWO_INCHES = 1.175;

	public static final double APPROVED_LABEL_POINT_X_INCHES = 0.05;
	public static final double APPROVED_LABEL_POINT_Y_INCHES = 1.4;

	public static final double DATE_LABEL_POINT_X_INCHES = 2.8;
	public static final double DATE_LABEL_POINT_Y_INCHES = 1.4;

	public static final double VARIABLE1_LABEL_POINT_X_INCHES = 0.05;
	public static final double VARIABLE1_LABEL_POINT_Y_INCHES = 1.59;

	public static final double VARIABLE2_LABEL_POINT_X_INCHES = 0.05;
	public static final double VARIABLE2_LABEL_POINT_Y_INCHES = 1.79;

	public static final double ACCEPTANCE_LABEL_POINT_X_INCHES = 0.05;
	/**
	 * A disclaimer that needs only one line is drawn on the middle baseline, ACCEPTANCE2.
	 */
	public static final double ACCEPTANCE1_LABEL_POINT_Y_INCHES = 1.95;
	public static final double ACCEPTANCE2_LABEL_POINT_Y_INCHES = 2.05;
	public static final double ACCEPTANCE3_LABEL_POINT_Y_INCHES = 2.15;

	/**
	 * Retrieve the status code for the given stamp ID.
	 * 
	 * @param id_ptr
	 *        Stamp ID
	 */
	public static int getStatusForId(Object id_ptr)
	{
		// Linear scan using id_ptr.equals, so id_ptr must not be null. If no ID matches, the
		// result is STAMP_FOR_INFORMATION, which is the same as a match on index 0.
		for (int i = 0; i < DYNAMIC_STAMP_IDS.length; ++i)
		{
			if (id_ptr.equals(DYNAMIC_STAMP_IDS[i]))
			{
				return i;
			}
		}
		return STAMP_FOR_INFORMATION;
	}

	/**
	 * Draw stamp expressed as a byte[] on a Graphics object,
	 * at the given position.
	 * 
	 * @param g
	 *        Graphics object to draw on
	 * @param stamp_data
	 *        Stamp data
	 * @param left
	 *        Left edge position where stamp is to be drawn
	 * @param top
	 *        Top edge position where stamp is to be drawn
	 * @param width
	 *        Width of stamp
	 * @param height
	 *        Height of stamp
	 */
	public static void drawStamp(Graphics g, byte[] stamp_data, int left, int top, int width, int height, int rotation)
	{
		// Rotation is in hundredths of a degree. Only a non-zero rotation on a Graphics2D takes
		// the image path. In the direct path the rotation argument is passed along but never used.
		if (g instanceof Graphics2D && rotation != 0)
		{
			paintUsingImage(g, stamp_data, left, top, width, height, rotation);
		}
		else
		{
			drawStampFromBytes(g, stamp_data, left, top, width, height, rotation);
		}
	}

	/**
	 * Paint a stamp using an Image object created from the given byte[].
	 */
	public static void paintUsingImage(Graphics g, byte[] stamp_data, int left, int top, int width, int height, int rotation)
	{
		final Graphics2D g2d = (Graphics2D) g;
		// The stamp is painted landscape, long side by short side, and then rotated. For a
		// 90-degree target of 200x440, the image is created as 440x200.
		Image image = createStampImageFromBytes(stamp_data, Math.max(width, height), Math.min(width, height));

		// fillRect with zero width and height covers no pixels. setPaintMode must follow so that
		// the image drawn next is not XOR-combined with the background.
		g.setXORMode(Color.white);
		g.fillRect(left, top, 0, 0);
		g.setPaintMode();

		// When reached from drawStamp this is always true. The else branch serves callers that
		// pass rotation 0 directly.
		if (rotation != 0)
		{
			// The cast holds because createStampImage builds a BufferedImage. drawImage then
			// scales the rotated result into width x height.
			g.drawImage(rotate((BufferedImage) image, rotation), left, top, width, height, null);
		}
		else
		{
			g.drawImage(image, left, top, width, height, null);
		}
	}

	/**
	 * Rotates an image by an angle given in hundredths of a degree. The canvas and rotation centre
	 * are set up only for 90, 180 and 270. Any other angle rotates about (0,0) onto a canvas the
	 * same size as the original.
	 */
	public static BufferedImage rotate(BufferedImage image, int angle)
	{
		// The angle is given in hundredths of a degree.
		int degrees = angle / 100;
		// Integer division drops the fraction, so 9050 becomes 90 and 9099 also becomes 90.
		double radians = Math.toRadians(degrees);

		int w = image.getWidth();
		int h = image.getHeight();

		int rotated_height = 0, rotated_width = 0;
		// A quarter turn swaps the sides, so a 440x200 image needs a 200x440 canvas.
		if (degrees == 90 || degrees == 270)
		{
			rotated_width = h;
			rotated_height = w;
		}
		else
		{
			rotated_width = w;
			rotated_height = h;
		}

		int cx = 0, cy = 0;
		// Rotating 90 degrees about (h/2, h/2) maps point (x,y) to (h-y, x). With w=440 and h=200,
		// corner (0,0) goes to (200,0) and corner (440,200) goes to (0,440), which fills the
		// 200x440 canvas exactly. The 270-degree case uses (w/2, w/2) in the same way, mapping
		// (x,y) to (y, w-x).
		if (degrees == 90)
		{
			cx = h / 2;
			cy = h / 2;
		}
		else if (degrees == 180)
		{
			cx = w / 2;
			cy = h / 2;
		}
		else if (degrees == 270)
		{
			cx = w / 2;
			cy = w / 2;
		}

		// ARGB lets any area the rotated image does not cover stay transparent.
		BufferedImage rotated_image = new BufferedImage(rotated_width, rotated_height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = (Graphics2D) rotated_image.getGraphics();
		g2.drawImage(image, AffineTransform.getRotateInstance(Math.toRadians(degrees), cx, cy), null);
		g2.dispose();
		return rotated_image;
	}

	/**
	 * Create an image containing a stamp created from the byte[] given.
	 * 
	 * @param stamp_data
	 *        byte[] containing stamp data
	 * @param width
	 *        Width of image to be created
	 * @param height
	 *        Height of image to be created
	 */
	private static Image createStampImageFromBytes(byte[] stamp_data, int width, int height)
	{
		// Decodes the bytes first, then renders the decoded data.
		return createStampImage(CustomStampData.readFromBytes(stamp_data), width, height);
	}

	/**
	 * Create an image containing a stamp represented by the data given.
	 * 
	 * @param stamp_data
	 *        Stamp data
	 * @param width
	 *        Width of the image to be created
	 * @param height
	 *        Height of the image to be created
	 */
	private static Image createStampImage(CustomStampData stamp_data, int width, int height)
	{
		stamp_data.getDPI();
		// No background is filled, so pixels outside the drawn lines and text stay transparent
		// when the image is composited.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		paintStamp((Graphics2D) image.getGraphics(), 0, 0, width, height, stamp_data);
		return image;
	}

	/**
	 * Draw a stamp expressed as a byte[] on a Graphics object, directly using the
	 * Graphics methods.
	 * 
	 * @param g
	 *        Graphics object to draw on
	 * @param stamp_data
	 *        Stamp data
	 * @param left
	 *        Left edge of where stamp is to be drawn
	 * @param top
	 *        Top edge of where stamp is to be drawn
	 * @param width
	 *        Width of the stamp
	 * @param height
	 *        Height of the stamp
	 */
	private static void drawStampFromBytes(Graphics g, byte[] stamp_data, int left, int top, int width, int height, int rotation)
	{
		// This direct path paints at the caller's position and size and never consults rotation.
		CustomStampData sd = CustomStampData.readFromBytes(stamp_data);
		paintStamp(g, left, top, width, height, sd);
	}

	/**
	 * Lays out the whole stamp inside the box (w_left, w_top, w_width, w_height). Each inch
	 * constant is multiplied by the horizontal or vertical unit, and every position is offset by
	 * w_left or w_top.
	 */
	public static void paintStamp(Graphics g, int w_left, int w_top, int w_width, int w_height, CustomStampData stamp_data)
	{
		// Units are pixels per stamp inch, truncated to int. For a 600x400 box this gives 150 and
		// 181. Because of truncation, the inner layout can fall a few pixels short of the far
		// edges, while the border uses the exact box size.
		final int width_unit = (int) (w_width / width_inches);
		final int height_unit = (int) (w_height / height_inches);

		if (g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			// Shape antialiasing is turned off for Graphics2D targets. Text antialiasing is a
			// separate hint and is left unchanged here.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		g.setColor(RED_BORDER_COLOR);

		// Red rectangle.
		g.drawLine(w_left + 0, w_top + 0, w_left + w_width - 1, w_top + 0);
		// The border is two pixels thick. Each edge is drawn twice one pixel apart, and the last
		// pixel is at w_left+w_width-1, so the border stays inside the box.
		g.drawLine(w_left + 0, w_top + 1, w_left + w_width - 1, w_top + 1);

		g.drawLine(w_left + w_width - 2, w_top + 0, w_left + w_width - 2, w_top + w_height - 1);
		g.drawLine(w_left + w_width - 1, w_top + 0, w_left + w_width - 1, w_top + w_height - 1);

		g.drawLine(w_left + 0, w_top + w_height - 1, w_left + w_width - 1, w_top + w_height - 1);
		g.drawLine(w_left + 0, w_top + w_height - 2, w_left + w_width - 1, w_top + w_height - 2);

		g.drawLine(w_left + 0, w_top + 0, w_left + 0, w_top + w_height - 1);
		g.drawLine(w_left + 1, w_top + 0, w_left + 1, w_top + w_height - 1);

		// Calculate line locations.
		final int SSW_CELL_START_Y = (int) (SSW_CELL_START_INCHES * height_unit);
		// All offsets are relative to w_top. With height_unit 181, status is at (int)(0.6*181)=108
		// and description at (int)(0.9*181)=162.
		final int STATUS_CELL_START_Y = (int) (STATUS_CELL_START_INCHES * height_unit);
		final int DESCRIPTION_CELL_START_Y = (int) (DESCR_CELL_START_INCHES * height_unit);
		final int APPROVAL_CELL_START_Y = (int) (APPRROVAL_CELL_START_INCHES * height_unit);
		final int VAR1_CELL_START_Y = (int) (VAR1_CELL_START_INCHES * height_unit);
		final int VAR2_CELL_START_Y = (int) (VAR2_CELL_START_INCHES * height_unit);
		final int ACCEPT_CELL_START_Y = (int) (ACCEPTANCE_CELL_START_INCHES * height_unit);
		final int JOB_NO_START_Y = (int) (JOB_NO_CELL_START_INCHES * height_unit);

		// With width_unit 150, the title divider sits at 375 and the approval divider at
		// (int)(2.75*150)=412.
		final int TITLE_CELL_WIDTH = (int) (title_cell_width_inches * width_unit);
		final int APPROVAL_CELL_WIDTH = (int) (approval_cell_width_inches * width_unit);

		// Divider lines
		drawDoubleLine(g, w_left + 0, w_top + SSW_CELL_START_Y, w_left + w_width - 1);
		// drawDoubleLine fills rows y-1 and y, so each divider also takes the pixel row just above
		// its offset.
		drawDoubleLine(g, w_left + 0, w_top + STATUS_CELL_START_Y, w_left + w_width - 1);
		drawDoubleLine(g, w_left + 0, w_top + DESCRIPTION_CELL_START_Y, w_left + w_width - 1);
		drawDoubleLine(g, w_left + 0, w_top + APPROVAL_CELL_START_Y, w_left + w_width - 1);
		drawDoubleLine(g, w_left + 0, w_top + VAR1_CELL_START_Y, w_left + w_width - 1);
		drawDoubleLine(g, w_left + 0, w_top + VAR2_CELL_START_Y, w_left + w_width - 1);
		drawDoubleLine(g, w_left + 0, w_top + ACCEPT_CELL_START_Y, w_left + w_width - 1);

		// A vertical divider between the title cell and the right column, running from the top
		// edge down to the status line.
		g.drawLine(w_left + TITLE_CELL_WIDTH, w_top + 0, w_left + TITLE_CELL_WIDTH, w_top + STATUS_CELL_START_Y);
		g.drawLine(w_left + TITLE_CELL_WIDTH + 1, w_top + 0, w_left + TITLE_CELL_WIDTH + 1, w_top + STATUS_CELL_START_Y);

		// The job-number divider spans only the right column, from the title divider to the right
		// edge.
		drawDoubleLine(g, w_left + TITLE_CELL_WIDTH, w_top + JOB_NO_START_Y, w_left + w_width - 1);

		// Splits the approval row between the engineer text and the date, from the approval line
		// down to the VAR1 line.
		g.drawLine(w_left + APPROVAL_CELL_WIDTH, w_top + APPROVAL_CELL_START_Y, w_left + APPROVAL_CELL_WIDTH, w_top + VAR1_CELL_START_Y);
		g.drawLine(w_left + APPROVAL_CELL_WIDTH + 1, w_top + APPROVAL_CELL_START_Y, w_left + APPROVAL_CELL_WIDTH + 1, w_top + VAR1_CELL_START_Y);

		// Company name.
		g.setColor(BLUE_TEXT_COLOR);
		Font cur_font = TITLE_FONT;
		// Each item sets a freshly sized font before drawing. deriveFont(float) changes only the
		// size, keeping the family and style.
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		g.drawString(stamp_data.getString("COMPANY_NAME"), w_left + (int) (TITLE_POINT_X_INCHES * width_unit), w_top + (int) (TITLE_POINT_Y_INCHES * height_unit));
		
		// Project name
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = PROJECT_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		// The label and value are joined with one space and drawn from a single baseline.
		g.drawString(stamp_data.getString("PROJECT_NAME_LABEL") + " " + stamp_data.getString("PROJECT_NAME"), w_left + (int) (PROJECT_LABEL_POINT_X_INCHES * width_unit), w_top + (int) (PROJECT_LABEL_POINT_Y_INCHES * height_unit));
		
		// Job number.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = JOBNO_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		g.drawString(stamp_data.getString("JOB_NO_LABEL") + " " + stamp_data.getString("JOB_NO"), w_left + (int) (JOBNO_LABEL_POINT_X_INCHES * width_unit), w_top + (int) (JOBNO_LABEL_POINT_Y_INCHES * height_unit));
    	
		// Issue number.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = ISSUE_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		g.drawString(stamp_data.getString("ISSUE_LABEL") + " " + stamp_data.getString("ISSUE"), w_left + (int) (ISSUE_LABEL_POINT_X_INCHES * width_unit), w_top + (int) (ISSUE_LABEL_POINT_Y_INCHES * height_unit));

		// SSW number.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = SSW_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		g.drawString(stamp_data.getString("SSW_LABEL") + " " + stamp_data.getString("SSW"), w_left + (int) (SSW_LABEL_POINT_X_INCHES * width_unit), w_top + (int) (SSW_LABEL_POINT_Y_INCHES * height_unit));
		
		// Status.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = STATUS_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		// The width must be measured after the status font is set, because getFontMetrics reflects
		// the current font.
		int txt_width = g.getFontMetrics().stringWidth(stamp_data.status);
		// Centres the text within the box. Text 300 wide in a 600-wide stamp starts at 150. Text
		// wider than the box gives a negative offset and starts left of w_left.
		int txt_x = (w_width - txt_width) / 2;
		int str_y = (int) (STATUS_POINT_Y_INCHES * height_unit);
		g.drawString(stamp_data.status, w_left + txt_x, w_top + str_y);

		// Description. Split into two lines if necessary.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = DESC_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		String desc = stamp_data.getDescription();

		int x = (int) (DESC_POINT_X_INCHES * width_unit);

		// The wrap limit is 95% of the stamp width (570 of 600), measured from the string start
		// without subtracting the x margin.
		if (!fitsInWidth((int) (0.95 * w_width), desc, g))
		{
			desc = wrapText((int) (0.95 * w_width), desc, g);
		}

		if (desc.indexOf("\n") == -1)
		{
			g.drawString(desc, w_left + x, w_top + (int) (DESC_POINT_Y_SINGLE_LINE_INCHES * height_unit));
		}
		else
		{
			// Text that already held a newline was not rewrapped, and StringTokenizer drops empty
			// lines. The second line is drawn only when such text yields one.
			String[] lines = splitString(desc, "\n");
			// Only the first two lines are drawn. Any further lines that wrapping produces are not
			// shown.
			g.drawString(lines[0], w_left + x, w_top + (int) (DESC_POINT_Y_LINE_ONE_INCHES * height_unit));
			if (lines.length > 1)
			{
				g.drawString(lines[1], w_left + x, w_top + (int) (DESC_POINT_Y_LINE_TWO_INCHES * height_unit));
			}
		}

		// Approved.
		g.setColor(RED_TEXT_COLOR);
		cur_font = APPROVED_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
	    
		// Drawn in red, like the date and the disclaimer.
		g.drawString(stamp_data.getString("ENGINEER_LABEL") + " " + stamp_data.getString("ENGINEER"),
				w_left + (int) (APPROVED_LABEL_POINT_X_INCHES * width_unit),
                w_top + (int) (APPROVED_LABEL_POINT_Y_INCHES * height_unit));

		// Date.
		g.setColor(RED_TEXT_COLOR);
		cur_font = DATE_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));

		// The date comes from the current clock at paint time, not from the stamp data.
		g.drawString("Date: " + formatCurrentDate(),
				w_left + (int) (DATE_LABEL_POINT_X_INCHES * width_unit),
                w_top + (int) (DATE_LABEL_POINT_Y_INCHES * height_unit));

		// Variable 1.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = VARIABLE1_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));

		// Both variable lines share APPROVED_FONT through their aliases and differ only in their
		// baselines.
		g.drawString(stamp_data.getString("VARIABLE1_LABEL") + " " + stamp_data.getString("VARIABLE1"),
				w_left + (int) (VARIABLE1_LABEL_POINT_X_INCHES * width_unit),
                w_top + (int) (VARIABLE1_LABEL_POINT_Y_INCHES * height_unit));
		
		// Variable 2.
		g.setColor(BLACK_TEXT_COLOR);
		cur_font = VARIABLE2_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		
		g.drawString(stamp_data.getString("VARIABLE2_LABEL") + " " + stamp_data.getString("VARIABLE2"),
				w_left + (int) (VARIABLE2_LABEL_POINT_X_INCHES * width_unit),
                w_top + (int) (VARIABLE2_LABEL_POINT_Y_INCHES * height_unit));

		// Disclaimer. Up to three lines.
		g.setColor(RED_TEXT_COLOR);
		cur_font = ACCEPTANCE_FONT;
		g.setFont(cur_font.deriveFont(scaledFontSize(cur_font, width_unit)));
		// x is reset because the disclaimer uses its own left margin.
		x = (int) (ACCEPTANCE_LABEL_POINT_X_INCHES * width_unit);
		String disclaimer = stamp_data.getString("DISCLAIMER");

		// Uses the same 95%-of-width limit as the description.
		if (!fitsInWidth((int) (0.95 * w_width), disclaimer, g))
		{
			disclaimer = wrapText((int) (0.95 * w_width), disclaimer, g);
		}

		if (disclaimer.indexOf("\n") == -1)
		{
			g.drawString(disclaimer, w_left + x, w_top + (int) (ACCEPTANCE2_LABEL_POINT_Y_INCHES * height_unit));
		}
		else
		{
			String[] lines = splitString(disclaimer, "\n");
			g.drawString(lines[0], w_left + x, w_top + (int) (ACCEPTANCE1_LABEL_POINT_Y_INCHES * height_unit));
			if (lines.length > 1)
			{
				g.drawString(lines[1], w_left + x, w_top + (int) (ACCEPTANCE2_LABEL_POINT_Y_INCHES * height_unit));
			}

			// At most three disclaimer lines are drawn, on the 1.95, 2.05 and 2.15-inch baselines.
			// Extra lines are dropped.
			if (lines.length > 2)
			{
				g.drawString(lines[2], w_left + x, w_top + (int) (ACCEPTANCE3_LABEL_POINT_Y_INCHES * height_unit));
			}
		}
	}

	/**
	 * Greedy word wrap using the current font. Text that already contains a newline is returned
	 * unchanged. Otherwise, words are split on runs of spaces and packed while the measured line
	 * stays strictly under width.
	 */
	private static String wrapText(int width, String text, Graphics g)
	{
		if (text.indexOf("\n") != -1)
		{
			return text;
		}

		FontMetrics fm = g.getFontMetrics();
		StringBuffer buf = new StringBuffer();
		String[] words = splitString(text, " ");
		int last_good_i = 0;
		Vector lines = new Vector();

		for (int i = 0; i < words.length; i++)
		{
			buf.append(words[i]);

			// As an example, with 10 px per character and width 60, "aa bb cc dd" gives "aa bb"
			// (50 < 60). Adding "cc" reaches 80, so the text before it is emitted. The result is
			// "aa bb\ncc dd " with a trailing space.
			if (fm.stringWidth(buf.toString()) < width)
			{
				last_good_i = buf.length();
				buf.append(" ");
			}
			else
			{
				// last_good_i marks the end of the last fitting text, so this cut removes the
				// overflowing word and the space before it.
				buf.delete(last_good_i, buf.length());
				// The buffer is empty here only when a first word is too wide on its own. That
				// word then starts the next line and is never broken.
				if (buf.length() > 0)
				{
					lines.addElement(buf.toString());
				}
				buf = new StringBuffer();
				// Any word that overflows still keeps its place as the start of the new line, even
				// if it alone exceeds width.
				last_good_i = words[i].length();
				buf.append(words[i]);
				buf.append(" ");
			}
		}

		lines.addElement(buf.toString());

		buf = new StringBuffer();

		// Lines are joined with newlines. The last line has no newline but may keep a trailing
		// space.
		for (int i = 0; i < lines.size() - 1; i++)
		{
			buf.append(((String) lines.elementAt(i)) + "\n");
		}

		buf.append((String) lines.elementAt(lines.size() - 1));

		return buf.toString();
	}

	/**
	 * A line exactly equal to width counts as fitting here, while wrapText requires it to be
	 * strictly narrower.
	 */
	private static boolean fitsInWidth(int width, String line, Graphics g)
	{
		if (g.getFontMetrics().stringWidth(line) > width)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Every character of s is a delimiter. Adjacent delimiters produce no empty tokens, so
	 * "a\n\nb" gives ["a","b"]. The array is sized with countTokens before filling.
	 */
	public static String[] splitString(String str, String s)
	{
		StringTokenizer tok = new StringTokenizer(str, s);
		String[] tokens = new String[tok.countTokens()];
		int i = 0;

		while (tok.hasMoreTokens())
		{
			tokens[i++] = tok.nextToken();
		}

		return tokens;
	}

	/**
	 * Draws a two-pixel-high horizontal line across rows y-1 and y.
	 */
	private static void drawDoubleLine(Graphics g, int x1, int y, int x2)
	{
		g.drawLine(x1, y - 1, x2, y - 1);
		g.drawLine(x1, y, x2, y);
	}

	private static String formatCurrentDate()
	{
		// Calendar.getInstance uses the default time zone and locale.
		Date d =  Calendar.getInstance().getTime();
		return dateFormat.format(d).toString();
	}

	/**
	 * Scale the given font for the given DPI.
	 * 
	 * @param font
	 *        Font to be scaled
	 * @param target_dpi
	 *        Target DPI desired
	 * @return Font size scaled for use at the given DPI
	 */
	private static float scaledFontSize(Font font, int target_dpi)
	{
		// target_dpi receives width_unit, in pixels per stamp inch. A 28-point title with a unit
		// of 100 becomes 28*100/150, about 18.67. The float cast keeps the fractional result.
		return ((float) font.getSize()) * target_dpi / FONT_DPI;
	}
}
