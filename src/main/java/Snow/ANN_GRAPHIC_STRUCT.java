/*
 * Holds one annotation as a node of a doubly linked list through next and prev. It carries a
 * bounding rectangle, text and font attributes, colours, a bitmap, a line style, freehand points,
 * and lists of tags, notes and history. It is Serializable and is written out whole except for the
 * transient edit window and bitmap image, which must be rebuilt after reading.
 */
package Snow;

import java.awt.Color;
import java.awt.Image;
import java.io.Serializable;
import java.util.Vector;

public class ANN_GRAPHIC_STRUCT implements Serializable {
	/* linked list of annotation objects */
	public ANN_GRAPHIC_STRUCT next;
	public ANN_GRAPHIC_STRUCT prev;

	public int data_size;
	/* bounding rectangle */
	public SANN_RECT rc;

	public int graphic_id;
	public float opacity = 1.0f;

	public transient EdithWindow edit_hwnd;

	public int hmem; /* text handle			*/
	public byte[] text; /* annotation text	*/

	public int thmem; /* text handle			*/
	public int fhmem; /* text font handle		*/

	public int bold; /* text font attributes */
	public int italic; /* 	   "	         */
	public int font_height; /* 	   "			 */
	public int fred, fgreen, fblue; /* 	   "			 */

	public String font_name; /*      "              */
	public int bred, bgreen, bblue; /* background color		*/

	public int imghandle; /* selected bitmap	*/
	public int width, height;
	public int bits_pix;
	public int transp;

	public int line_style; /* line style	*/
	public int line_width;

	/* freehand points */
	public SANN_POINT[] freehnd;

	public int rotation_angle;


	/**
	 * Each vector starts with capacity 1 and grows as entries are added; annNotes and annHistory
	 * hold one String array per entry.
	 */
	public Vector<String> annTags = new Vector<>(1);
	public Vector<String[]> annNotes = new Vector<>(1);
	public Vector<String[]> annHistory = new Vector<>(1);

	public String annCreateUser;
	public String annCreateDate;
	public String annModifyDate;

	public String annClassId;
	public String annId;


	public transient Image bitmap;
	public boolean isModified;
	public Color fillColor;
	public Color lineColor;	

	public boolean isXMLAnnotation = false;
	public boolean isQuanelixAnnotation = false;	
	public int idmStatus = 0;
	
	public int idmCreateTimestamp = 0;
	public int idmLastModifyTimestamp = 0;

	
}
