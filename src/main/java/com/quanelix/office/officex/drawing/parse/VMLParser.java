/*
 * Maps drawing shape names to renderer shape objects and keeps a numeric table of shape type
 * names. getShapeFromName is static: it lowercases the given name, walks a fixed chain of checks,
 * and builds the matching Shape subclass from the caller's ShapeProperties, without reading the
 * table. The table lives in a lazily created singleton: getInstance builds the single VMLParser,
 * whose constructor fills ids 1 to 202 with names, and getShapeTypes hands out that same
 * Hashtable. The two parts need no call order between them, because the factory method keeps no
 * state.
 */
package com.quanelix.office.officex.drawing.parse;

import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.Arc;
import com.quanelix.office.officex.drawing.render.shapes.BentConnector;
import com.quanelix.office.officex.drawing.render.shapes.Bevel;
import com.quanelix.office.officex.drawing.render.shapes.BlockArc;
import com.quanelix.office.officex.drawing.render.shapes.Brace;
import com.quanelix.office.officex.drawing.render.shapes.Bracket;
import com.quanelix.office.officex.drawing.render.shapes.BracketPair;
import com.quanelix.office.officex.drawing.render.shapes.Can;
import com.quanelix.office.officex.drawing.render.shapes.CloudCallOut;
import com.quanelix.office.officex.drawing.render.shapes.Collate;
import com.quanelix.office.officex.drawing.render.shapes.Cube;
import com.quanelix.office.officex.drawing.render.shapes.CurvedLeftArrow;
import com.quanelix.office.officex.drawing.render.shapes.Delay;
import com.quanelix.office.officex.drawing.render.shapes.Diamond;
import com.quanelix.office.officex.drawing.render.shapes.DirectionalArrow;
import com.quanelix.office.officex.drawing.render.shapes.Display;
import com.quanelix.office.officex.drawing.render.shapes.Document;
import com.quanelix.office.officex.drawing.render.shapes.Donut;
import com.quanelix.office.officex.drawing.render.shapes.Ellipse;
import com.quanelix.office.officex.drawing.render.shapes.Extract;
import com.quanelix.office.officex.drawing.render.shapes.FlowChartOffPageConnector;
import com.quanelix.office.officex.drawing.render.shapes.FlowChartPreparation;
import com.quanelix.office.officex.drawing.render.shapes.FlowChartPunchedCard;
import com.quanelix.office.officex.drawing.render.shapes.FlowChartPunchedTape;
import com.quanelix.office.officex.drawing.render.shapes.FoldedCorner;
import com.quanelix.office.officex.drawing.render.shapes.Heart;
import com.quanelix.office.officex.drawing.render.shapes.Hexagon;
import com.quanelix.office.officex.drawing.render.shapes.HomePlate;
import com.quanelix.office.officex.drawing.render.shapes.InternalStorage;
import com.quanelix.office.officex.drawing.render.shapes.IsocelesTriangle;
import com.quanelix.office.officex.drawing.render.shapes.LightningBolt;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.MagneticDrum;
import com.quanelix.office.officex.drawing.render.shapes.MagneticTape;
import com.quanelix.office.officex.drawing.render.shapes.ManualInput;
import com.quanelix.office.officex.drawing.render.shapes.ManualOperation;
import com.quanelix.office.officex.drawing.render.shapes.Merge;
import com.quanelix.office.officex.drawing.render.shapes.Moon;
import com.quanelix.office.officex.drawing.render.shapes.MultiDocument;
import com.quanelix.office.officex.drawing.render.shapes.NoSmoking;
import com.quanelix.office.officex.drawing.render.shapes.NotchedArrow;
import com.quanelix.office.officex.drawing.render.shapes.Octagon;
import com.quanelix.office.officex.drawing.render.shapes.OnlineStorage;
import com.quanelix.office.officex.drawing.render.shapes.Or;
import com.quanelix.office.officex.drawing.render.shapes.Parallelogram;
import com.quanelix.office.officex.drawing.render.shapes.Pentagon;
import com.quanelix.office.officex.drawing.render.shapes.PictureFrame;
import com.quanelix.office.officex.drawing.render.shapes.Plus;
import com.quanelix.office.officex.drawing.render.shapes.PredefinedProcess;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.drawing.render.shapes.RoundedRectangle;
import com.quanelix.office.officex.drawing.render.shapes.Seal;
import com.quanelix.office.officex.drawing.render.shapes.SmileyFace;
import com.quanelix.office.officex.drawing.render.shapes.Sort;
import com.quanelix.office.officex.drawing.render.shapes.Star;
import com.quanelix.office.officex.drawing.render.shapes.StripedRightArrow;
import com.quanelix.office.officex.drawing.render.shapes.SummingJunction;
import com.quanelix.office.officex.drawing.render.shapes.Sun;
import com.quanelix.office.officex.drawing.render.shapes.Terminator;
import com.quanelix.office.officex.drawing.render.shapes.TextRectangle;
import com.quanelix.office.officex.drawing.render.shapes.Trapezoid;
import com.quanelix.office.officex.drawing.render.shapes.Triangle;
import com.quanelix.office.officex.drawing.render.shapes.WedgeRectCallOut;

import java.util.Hashtable;

/**
 * Final with a private constructor, so getInstance is the only way to obtain an object and no
 * subclass can add another.
 */
public final class VMLParser {
	/**
	 * Volatile is what makes the double-checked locking in getInstance work: without it, a thread
	 * could read a non-null reference before the constructor's writes to shapeTypes became visible
	 * to it.
	 */
	private static volatile VMLParser instance;
	/**
	 * Keyed by the contiguous ids 1 through 202, each put exactly once. A get with any other
	 * Integer returns null, and Hashtable throws NullPointerException for a null key.
	 */
	private Hashtable<Integer, String> shapeTypes;

	/**
	 * Returns the table itself, not a copy, so a put or remove by one caller is seen by every
	 * later user of the singleton. Each Hashtable call is synchronized on its own, but a get
	 * followed by a put is not atomic.
	 */
	public Hashtable<Integer, String> getShapeTypes() {
		return shapeTypes;
	}

	/**
	 * Private and called only from the constructor, so nothing outside the class can swap in a
	 * different table.
	 */
	private void setShapeTypes(Hashtable<Integer, String> shapeTypes) {
		this.shapeTypes = shapeTypes;
	}

	/**
	 * The first null check runs without the lock, so calls after creation never synchronize. The
	 * second check, inside the lock, stops a second construction: if threads A and B both see
	 * null, A enters first and creates the instance, then B enters, finds it non-null and returns
	 * A's object.
	 */
	public static VMLParser getInstance() {
		if (instance == null)
			synchronized (VMLParser.class) {
				if (instance == null) {

					// The constructor finishes filling all 202 entries before this write to the
					// volatile field, so any thread that later reads a non-null instance sees the
					// complete table.
					instance = new VMLParser();
				}
			}
		return instance;

	}
	/**
	 * Static and independent of the singleton and its table, so it can be called before
	 * getInstance or without it. props is handed unchanged to whichever shape constructor is
	 * chosen. The checks run in order and the first match wins. Most are exact equals tests, but
	 * one prefix test for "seal" and one substring test for "textplaintext" sit near the end. A
	 * null name throws NullPointerException at the lowercasing step. The result is null only for
	 * the "textplaintext" case, so callers must check for null before drawing.
	 */
	public static Shape getShapeFromName(String name, ShapeProperties props)
	{
		// Names are matched case-insensitively; unknown names fall back to a rectangle.
		Shape out = null;
		// Every literal below is lowercase, so this single conversion lets "DownArrow" and
		// "DOWNARROW" hit the same test. Spaces and punctuation are kept: "Flowchart: Delay"
		// becomes "flowchart: delay" and matches the spaced alias. "flowchart delay" without the
		// colon matches nothing and falls through to the final rectangle.
		String _name = name.toLowerCase();

		// Tested before every other name. Anything containing "arrow" is settled inside this
		// branch and never reaches the later checks, and an arrow name with no exact match becomes
		// a right-pointing DirectionalArrow instead of a rectangle. For example, "LeftRightArrow"
		// lowers to "leftrightarrow", fails all seven tests, and yields DirectionalArrow with
		// "right". "LeftArrowCallout" ends the same way.
		if (_name.contains("arrow"))
		{
			// Each of the four directions accepts the joined form and the form with a space. The
			// direction reaches DirectionalArrow as a lowercase word.
			if (_name.equals("downarrow") || _name.equals("down arrow"))
				out = new DirectionalArrow(props, "down");
			else if (_name.equals("leftarrow") || _name.equals("left arrow"))
				out = new DirectionalArrow(props, "left");
			else if (_name.equals("rightarrow") || _name.equals("right arrow"))
				out = new DirectionalArrow(props, "right");
			else if (_name.equals("uparrow") || _name.equals("up arrow"))
				out = new DirectionalArrow(props, "up");
			else if (_name.equals("curvedleftarrow"))
				out = new CurvedLeftArrow(props);
			else if (_name.equals("notchedrightarrow"))
				out = new NotchedArrow(props);
			else if (_name.equals("stripedrightarrow"))
				out = new StripedRightArrow(props);
			else
				out = new DirectionalArrow(props, "right");

		}
		else if (_name.equals("arc"))
			out = new Arc(props);
		else if (_name.equals("bentconnector3") || _name.equals("bentconnector4") || _name.equals("bentconnector5"))
			out = new BentConnector(props);
		else if (_name.equals("bevel"))
			out = new Bevel(props);
		else if (_name.equals("blockarc"))
			out = new BlockArc(props);
		else if (_name.equals("leftbrace"))
			out = new Brace(props, true);
		else if (_name.equals("rightbrace"))
			out = new Brace(props, false);
		else if (_name.equals("rightbracket"))
			out = new Bracket(props, false);
		else if (_name.equals("leftbracket"))
			out = new Bracket(props, true);
		else if (_name.equals("bracketpair"))
			out = new BracketPair(props);
		else if (_name.equals("can"))
			out = new Can(props);
		else if (_name.equals("cloudcallout") || _name.equals("cloud"))
			out = new CloudCallOut(props);
		else if (_name.equals("flowchartcollate"))
			out = new Collate(props);
		else if (_name.equals("cube"))
			out = new Cube(props);
		else if (_name.equals("flowchartdelay") || _name.equals("flowchart: delay"))
			out = new Delay(props);
		else if (_name.equals("diamond"))
			out = new Diamond(props);
		else if (_name.equals("flowchartdocument") || _name.equals("flowchart: document"))
			out = new Document(props);
		else if (_name.equals("donut"))
			out = new Donut(props);
		else if (_name.equals("ellipse") || _name.equals("oval"))
			out = new Ellipse(props);
		else if (_name.equals("flowchartextract") || _name.equals("flowchart: extract"))
			out = new Extract(props);
		else if (_name.equals("flowchartmanualinput") || _name.equals("flowchart: manual input"))
			out = new ManualInput(props);
		else if (_name.equals("flowchartmanualoperation") || _name.equals("flowchart: manual operation"))
			out = new ManualOperation(props);
		else if (_name.equals("flowchartdisplay") || _name.equals("flowchart: display") || _name.equals("flowchartdilay") || _name.equals("flowchart: dilay"))
			out = new Display(props);
		else if (_name.equals("flowchartoffpageconnector") || _name.equals("flowchart: offpage connector"))
			out = new FlowChartOffPageConnector(props);
		else if (_name.equals("flowchartpreparation") || _name.equals("flowchart: preperation"))
			out = new FlowChartPreparation(props);
		else if (_name.equals("flowchartpunchedcard") || _name.equals("flowchart: punched card"))
			out = new FlowChartPunchedCard(props);
		else if (_name.equals("flowchartpunchedtape") || _name.equals("flowchart: punched tape"))
			out = new FlowChartPunchedTape(props);
		else if (_name.equals("foldedcorner"))
			out = new FoldedCorner(props);
		else if (_name.equals("heart"))
			out = new Heart(props);
		else if (_name.equals("hexagon"))
			out = new Hexagon(props);
		else if (_name.equals("homeplate"))
			out = new HomePlate(props);
		else if (_name.equals("flowchartinternalstorage") || _name.equals("flowchart: internal storage"))
			out = new InternalStorage(props);
		else if (_name.equals("triangle") || _name.equals("isocelestriangle") || _name.equals("isosceles triangle"))
			out = new IsocelesTriangle(props);
		else if (_name.equals("lightningbolt"))
			out = new LightningBolt(props);
		else if (_name.equals("line"))
			out = new Line(props);
		else if (_name.equals("flowchartmagneticdrum") || _name.equals("flowchart: magnetic drum"))
			out = new MagneticDrum(props);
		else if (_name.equals("flowchartmagnetictape") || _name.equals("flowchart: magnetic tape"))
			out = new MagneticTape(props);
		else if (_name.equals("flowchartmerge") || _name.equals("flowchart: chart merge"))
			out = new Merge(props);
		else if (_name.equals("moon"))
			out = new Moon(props);
		else if (_name.equals("flowchartmultidocument") || _name.equals("flowchart: multidocument"))
			out = new MultiDocument(props);
		else if (_name.equals("nosmoking"))
			out = new NoSmoking(props);
		else if (_name.equals("octagon"))
			out = new Octagon(props);
		else if (_name.equals("flowchartonlinestorage") || _name.equals("flowchart: online storage"))
			out = new OnlineStorage(props);
		else if (_name.equals("flowchartor"))
			out = new Or(props);
		else if (_name.equals("parallelogram"))
			out = new Parallelogram(props);
		else if (_name.equals("pentagon") || _name.equals("regular pentagon"))
			out = new Pentagon(props);
		else if (_name.equals("pictureframe"))
			out = new PictureFrame(props);
		else if (_name.equals("plus") || _name.equals("cross"))
			out = new Plus(props);
		else if (_name.equals("flowchartpredefinedprocess") || _name.equals("flowchart: predefined process"))
			out = new PredefinedProcess(props);
		else if (_name.equals("rectangle") || _name.equals("rect"))
			out = new Rectangle(props);
		else if (_name.equals("roundedrectangle") || _name.equals("roundrect"))
			out = new RoundedRectangle(props);
		else if (_name.startsWith("seal"))
			out = new Seal(props, Integer.parseInt(_name.substring(4)));
		else if (_name.equals("smileyface"))
			out = new SmileyFace(props);
		else if (_name.equals("straightconnector1"))
			out = new Line(props);
		else if (_name.equals("flowchartsort"))
			out = new Sort(props);
		else if (_name.equals("star"))
			out = new Star(props);
		else if (_name.equals("flowchartsummingjunction"))
			out = new SummingJunction(props);
		else if (_name.equals("sun"))
			out = new Sun(props);
		else if (_name.equals("flowchartterminator")
			|| _name.equals("flowchart: terminator"))
			out = new Terminator(props);
		else if (_name.equals("text"))
			out = new Trapezoid(props);
		else if (_name.equals("textbox"))
			out = new TextRectangle(props);
		else if (_name.equals("trapezoid"))
			out = new Trapezoid(props);
		else if (_name.equals("righttriangle") || _name.equals("right triangle") || _name.equals("rttriangle"))
			out = new Triangle(props);
		else if (_name.equals("wedgerectcallout"))
			out = new WedgeRectCallOut(props);
		else if (_name.contains("textplaintext"))
			out = null;
		else
			out = new com.quanelix.office.officex.drawing.render.shapes.Rectangle(props);

		// Every path except the "textplaintext" one assigns a newly built shape. The "seal" branch
		// parses whatever follows the first four characters: "Seal24" lowers to "seal24" and
		// builds Seal with 24. A suffix that is empty or not a valid integer makes
		// Integer.parseInt throw NumberFormatException, which propagates before this return.
		return out;
	}

	/**
	 * Private and run once, from getInstance under its lock. The keys are all distinct, so no put
	 * overwrites another, and the table ends with exactly 202 entries.
	 */
	private VMLParser()
	{
		// Must come first: until it runs the field is null, and the getShapeTypes().put calls
		// below would throw NullPointerException.
		setShapeTypes(new Hashtable<Integer, String>());
		// Values use mixed case. Passed to getShapeFromName, "Rectangle" lowers to "rectangle" and
		// matches the rectangle branch.
		getShapeTypes().put(1, "Rectangle");
		getShapeTypes().put(2, "RoundRectangle");
		getShapeTypes().put(3, "Ellipse");
		getShapeTypes().put(4, "Diamond");
		getShapeTypes().put(5, "IsocelesTriangle");
		getShapeTypes().put(6, "RightTriangle");
		getShapeTypes().put(7, "Parallelogram");
		getShapeTypes().put(8, "Trapezoid");
		getShapeTypes().put(9, "Hexagon");
		getShapeTypes().put(10, "Octagon");
		getShapeTypes().put(11, "Plus");
		getShapeTypes().put(12, "Star");
		getShapeTypes().put(13, "Arrow");
		getShapeTypes().put(14, "ThickArrow");
		getShapeTypes().put(15, "HomePlate");
		getShapeTypes().put(16, "Cube");
		getShapeTypes().put(17, "Balloon");
		getShapeTypes().put(18, "Seal");
		getShapeTypes().put(19, "Arc");
		getShapeTypes().put(20, "Line");
		getShapeTypes().put(21, "Plaque");
		getShapeTypes().put(22, "Can");
		getShapeTypes().put(23, "Donut");
		getShapeTypes().put(24, "TextSimple");
		getShapeTypes().put(25, "TextOctagon");
		getShapeTypes().put(26, "TextHexagon");
		getShapeTypes().put(27, "TextCurve");
		getShapeTypes().put(28, "TextWave");
		getShapeTypes().put(29, "TextRing");
		getShapeTypes().put(30, "TextOnCurve");
		getShapeTypes().put(31, "TextOnRing");
		// Traced through getShapeFromName, "StraightConnector1" lowers to "straightconnector1" and
		// becomes a Line.
		getShapeTypes().put(32, "StraightConnector1");
		// "BentConnector2" lowers to "bentconnector2", which getShapeFromName does not test for,
		// so it gets the final Rectangle. Ids 34 to 36 below hit the BentConnector branch.
		getShapeTypes().put(33, "BentConnector2");
		getShapeTypes().put(34, "BentConnector3");
		getShapeTypes().put(35, "BentConnector4");
		getShapeTypes().put(36, "BentConnector5");
		getShapeTypes().put(37, "CurvedConnector2");
		getShapeTypes().put(38, "CurvedConnector3");
		getShapeTypes().put(39, "CurvedConnector4");
		getShapeTypes().put(40, "CurvedConnector5");
		getShapeTypes().put(41, "Callout1");
		getShapeTypes().put(42, "Callout2");
		getShapeTypes().put(43, "Callout3");
		getShapeTypes().put(44, "AccentCallout1");
		getShapeTypes().put(45, "AccentCallout2");
		getShapeTypes().put(46, "AccentCallout3");
		getShapeTypes().put(47, "BorderCallout1");
		getShapeTypes().put(48, "BorderCallout2");
		getShapeTypes().put(49, "BorderCallout3");
		getShapeTypes().put(50, "AccentBorderCallout1");
		getShapeTypes().put(51, "AccentBorderCallout2");
		getShapeTypes().put(52, "AccentBorderCallout3");
		getShapeTypes().put(53, "Ribbon");
		getShapeTypes().put(54, "Ribbon2");
		getShapeTypes().put(55, "Chevron");
		getShapeTypes().put(56, "Pentagon");
		getShapeTypes().put(57, "NoSmoking");
		// Ids 58 to 60 carry their point count after the "Seal" prefix. "Seal16" lowers to
		// "seal16", and getShapeFromName parses the trailing 16 into the Seal constructor.
		getShapeTypes().put(58, "Seal8");
		getShapeTypes().put(59, "Seal16");
		getShapeTypes().put(60, "Seal32");
		getShapeTypes().put(61, "WedgeRectCallout");
		getShapeTypes().put(62, "WedgeRRectCallout");
		getShapeTypes().put(63, "WedgeEllipseCallout");
		getShapeTypes().put(64, "Wave");
		getShapeTypes().put(65, "FoldedCorner");
		// Ids 66 to 68 each end in "arrow" and match an exact direction test in getShapeFromName.
		// "LeftArrow" gives DirectionalArrow with "left".
		getShapeTypes().put(66, "LeftArrow");
		getShapeTypes().put(67, "DownArrow");
		getShapeTypes().put(68, "UpArrow");
		getShapeTypes().put(69, "LeftRightArrow");
		// "UpDownArrow" lowers to "updownarrow", which contains "arrow" but matches no exact arrow
		// name, so getShapeFromName returns a right-pointing DirectionalArrow.
		getShapeTypes().put(70, "UpDownArrow");
		getShapeTypes().put(71, "IrregularSeal1");
		getShapeTypes().put(72, "IrregularSeal2");
		getShapeTypes().put(73, "LightningBolt");
		getShapeTypes().put(74, "Heart");
		getShapeTypes().put(75, "PictureFrame");
		// "QuadArrow" also falls into the arrow branch and ends as a right-pointing
		// DirectionalArrow.
		getShapeTypes().put(76, "QuadArrow");
		getShapeTypes().put(77, "LeftArrowCallout");
		getShapeTypes().put(78, "RightArrowCallout");
		getShapeTypes().put(79, "UpArrowCallout");
		getShapeTypes().put(80, "DownArrowCallout");
		getShapeTypes().put(81, "LeftRightCallout");
		getShapeTypes().put(82, "UpDownArrowCallout");
		getShapeTypes().put(83, "QuadArrowCallout");
		getShapeTypes().put(84, "Bevel");
		getShapeTypes().put(85, "LeftBracket");
		getShapeTypes().put(86, "RightBracket");
		getShapeTypes().put(87, "LeftBrace");
		getShapeTypes().put(88, "RightBrace");
		getShapeTypes().put(89, "LeftUpArrow");
		getShapeTypes().put(90, "BentUpArrow");
		getShapeTypes().put(91, "BentArrow");
		getShapeTypes().put(92, "Seal24");
		getShapeTypes().put(93, "StripedRightArrow");
		getShapeTypes().put(94, "NotchedRightArrow");
		getShapeTypes().put(95, "BlockArc");
		getShapeTypes().put(96, "SmileyFace");
		getShapeTypes().put(97, "VerticalScroll");
		getShapeTypes().put(98, "HorizontalScroll");
		getShapeTypes().put(99, "CircularArrow");
		getShapeTypes().put(100, "NotchedCircularArrow");
		getShapeTypes().put(101, "UturnArrow");
		getShapeTypes().put(102, "CurvedRightArrow");
		// "CurvedLeftArrow" lowers to "curvedleftarrow", one of the exact arrow names, and builds
		// a CurvedLeftArrow.
		getShapeTypes().put(103, "CurvedLeftArrow");
		getShapeTypes().put(104, "CurvedUpArrow");
		getShapeTypes().put(105, "CurvedDownArrow");
		// "CloudCallout" lowers to "cloudcallout" and builds a CloudCallOut.
		getShapeTypes().put(106, "CloudCallout");
		getShapeTypes().put(107, "EllipseRibbon");
		getShapeTypes().put(108, "EllipseRibbon2");
		getShapeTypes().put(109, "FlowChartProcess");
		getShapeTypes().put(110, "FlowChartDecision");
		getShapeTypes().put(111, "FlowChartInputOutput");
		// "FlowChartInternalStorage" lowers to "flowchartinternalstorage" and reaches the
		// InternalStorage branch.
		getShapeTypes().put(112, "FlowChartPredefinedProcess");
		getShapeTypes().put(113, "FlowChartInternalStorage");
		getShapeTypes().put(114, "FlowChartDocument");
		getShapeTypes().put(115, "FlowChartMultidocument");
		getShapeTypes().put(116, "FlowChartTerminator");
		getShapeTypes().put(117, "FlowChartPreparation");
		getShapeTypes().put(118, "FlowChartManualInput");
		getShapeTypes().put(119, "FlowChartManualOperation");
		getShapeTypes().put(120, "FlowChartConnector");
		getShapeTypes().put(121, "FlowChartPunchedCard");
		getShapeTypes().put(122, "FlowChartPunchedTape");
		getShapeTypes().put(123, "FlowChartSummingJunction");
		getShapeTypes().put(124, "FlowChartOr");
		getShapeTypes().put(125, "FlowChartCollate");
		getShapeTypes().put(126, "FlowChartSort");
		getShapeTypes().put(127, "FlowChartExtract");
		getShapeTypes().put(128, "FlowChartMerge");
		getShapeTypes().put(129, "FlowChartOfflineStorage");
		getShapeTypes().put(130, "FlowChartOnlineStorage");
		getShapeTypes().put(131, "FlowChartMagneticTape");
		getShapeTypes().put(132, "FlowChartMagneticDisk");
		getShapeTypes().put(133, "FlowChartMagneticDrum");
		// "FlowChartDilay" lowers to "flowchartdilay", which the Display branch lists among its
		// aliases, so this id leads to a Display shape.
		getShapeTypes().put(134, "FlowChartDilay");
		// "FlowChartDelay" lowers to "flowchartdelay" and builds a Delay, distinct from the
		// Display chosen for id 134.
		getShapeTypes().put(135, "FlowChartDelay");
		// "TextPlainText" lowers to "textplaintext" and reaches the substring test, the one case
		// where getShapeFromName returns null.
		getShapeTypes().put(136, "TextPlainText");
		getShapeTypes().put(137, "TextStop");
		getShapeTypes().put(138, "TextTriangle");
		getShapeTypes().put(139, "TextTriangleInverted");
		getShapeTypes().put(140, "TextChevron");
		getShapeTypes().put(141, "TextChevronInverted");
		getShapeTypes().put(142, "TextRingInside");
		getShapeTypes().put(143, "TextRingOutside");
		getShapeTypes().put(144, "TextArchUpCurve");
		getShapeTypes().put(145, "TextArchDownCurve");
		getShapeTypes().put(146, "TextCircleCurve");
		getShapeTypes().put(147, "TextButtonCurve");
		getShapeTypes().put(148, "TextArchUpPour");
		getShapeTypes().put(149, "TextArchDownPour");
		getShapeTypes().put(150, "TextCirclePour");
		getShapeTypes().put(151, "TextButtonPour");
		getShapeTypes().put(152, "TextCurveUp");
		getShapeTypes().put(153, "TextCurveDown");
		getShapeTypes().put(154, "TextCascadeUp");
		getShapeTypes().put(155, "TextCascadeDown");
		getShapeTypes().put(156, "TextWave1");
		getShapeTypes().put(157, "TextWave2");
		getShapeTypes().put(158, "TextWave3");
		getShapeTypes().put(159, "TextWave4");
		getShapeTypes().put(160, "TextInflate");
		getShapeTypes().put(161, "TextDeflate");
		getShapeTypes().put(162, "TextInflateBottom");
		getShapeTypes().put(163, "TextDeflateBottom");
		getShapeTypes().put(164, "TextInflateTop");
		getShapeTypes().put(165, "TextDeflateTop");
		getShapeTypes().put(166, "TextDeflateInflate");
		getShapeTypes().put(167, "TextDeflateInflateDeflate");
		getShapeTypes().put(168, "TextFadeRight");
		getShapeTypes().put(169, "TextFadeLeft");
		getShapeTypes().put(170, "TextFadeUp");
		getShapeTypes().put(171, "TextFadeDown");
		getShapeTypes().put(172, "TextSlantUp");
		getShapeTypes().put(173, "TextSlantDown");
		getShapeTypes().put(174, "TextCanUp");
		getShapeTypes().put(175, "TextCanDown");
		getShapeTypes().put(176, "FlowChartAlternateProcess");
		// "FlowChartOffpageConnector" lowers to "flowchartoffpageconnector" and builds a
		// FlowChartOffPageConnector.
		getShapeTypes().put(177, "FlowChartOffpageConnector");
		getShapeTypes().put(178, "Callout90");
		getShapeTypes().put(179, "AccentCallout90");
		getShapeTypes().put(180, "BorderCallout90");
		getShapeTypes().put(181, "AccentBorderCallout90");
		getShapeTypes().put(182, "LeftRightUpArrow");
		getShapeTypes().put(183, "Sun");
		getShapeTypes().put(184, "Moon");
		// "BracketPair" builds a BracketPair. "BracePair" below matches no branch and gets the
		// final Rectangle.
		getShapeTypes().put(185, "BracketPair");
		getShapeTypes().put(186, "BracePair");
		// "Seal4" lowers to "seal4" and gives a Seal with 4.
		getShapeTypes().put(187, "Seal4");
		getShapeTypes().put(188, "DoubleWave");
		getShapeTypes().put(189, "ActionButtonBlank");
		getShapeTypes().put(190, "ActionButtonHome");
		getShapeTypes().put(191, "ActionButtonHelp");
		getShapeTypes().put(192, "ActionButtonInformation");
		getShapeTypes().put(193, "ActionButtonForwardNext");
		getShapeTypes().put(194, "ActionButtonBackPrevious");
		getShapeTypes().put(195, "ActionButtonEnd");
		getShapeTypes().put(196, "ActionButtonBeginning");
		getShapeTypes().put(197, "ActionButtonReturn");
		getShapeTypes().put(198, "ActionButtonDocument");
		getShapeTypes().put(199, "ActionButtonSound");
		getShapeTypes().put(200, "ActionButtonMovie");
		getShapeTypes().put(201, "HostControl");
		// Highest key, so valid ids run from 1 to 202 with no gaps. "TextBox" lowers to "textbox"
		// and builds a TextRectangle.
		getShapeTypes().put(202, "TextBox");
	}

}
