package com.quanelix.common.components.print;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.utils.AssetManager;
import com.quanelix.common.utils.Logger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel that allows user to select either all pages in document, or range of pages
 */
public class PageRangePanel extends JFramedPanel {
	
	private static final Dimension DEFAULT_SIZE = new Dimension( 285, 120 );
	
	private  JRadioButton chkAll;
	private JRadioButton chkRange;
	private JRadioButton chkComplex;
	private JRadioButton chkCurrent;
	private JTextField txtStart;
	private  JTextField txtComplex;
	private JLabel lblTo;
	private  JTextField txtEnd;
	private int minPage = 1;
	private int currentPage;
	private int maxPage;
	private AssetManager mAssets = AssetManager.getInstance();
	private static final Font checkboxFont = new Font( "Arial", Font.PLAIN, 11 );

	/**
	 * Constructor
	 * @param currentPage The current page
	 * @param maxPage The total page count
	 */
	public PageRangePanel( int currentPage, int maxPage ) {
		super("");
		setTitle( mAssets.getString( "print-options.pages.str", "Pages" ) );
		setPreferredSize( DEFAULT_SIZE );
		
		ButtonGroup checkBoxGroup = new ButtonGroup();
		chkAll = new JRadioButton( 
			mAssets.getString( "print-options.pages.all-pages.str", "All pages" ), true );
		checkBoxGroup.add( chkAll );
		chkAll.setPreferredSize( new Dimension( 190, 20 ) );
		chkRange = new JRadioButton( 
			mAssets.getString( "print-options.pages.page-range.str", "Page range" ), false );
		checkBoxGroup.add( chkRange );
		chkRange.setPreferredSize( new Dimension( 110, 20 ) );
		chkComplex = new JRadioButton( 
			mAssets.getString( "print-options.pages.complex-range.str", "Complex Range" ), false );
		chkComplex.setPreferredSize( new Dimension( 110, 20 ) );
		checkBoxGroup.add( chkComplex );
		chkCurrent = new JRadioButton( 
				mAssets.getString( "print-options.pages.current-selection.str", "Current page" ), false );
			chkCurrent.setPreferredSize( new Dimension( 190, 20 ) );
			checkBoxGroup.add( chkCurrent);

		txtStart = new JTextField();
		txtStart.setPreferredSize( new Dimension( 40, 20 ) );
		txtEnd = new JTextField();
		txtEnd.setPreferredSize( new Dimension( 40, 20 ) );
		txtComplex = new JTextField();
		txtComplex.setPreferredSize( new Dimension( 110, 20 ) );
		lblTo = new JLabel( "to" );
		lblTo.setPreferredSize( new Dimension( 20, 15 ) );
		
		// init runs before maxPage is assigned, which is fine because it only lays out components
		// and adds listeners.
		init();
		this.currentPage = currentPage;
		this.maxPage = maxPage;
		txtStart.setText( String.valueOf( 1 ) );
		txtEnd.setText( String.valueOf( maxPage ) );
		// Defaults the complex field to the whole document, e.g. "1-10" for ten pages.
		txtComplex.setText( "1-" + maxPage );
		
		chkAll.setFont( checkboxFont );
		chkRange.setFont( checkboxFont );
		chkComplex.setFont( checkboxFont );
		chkCurrent.setFont( checkboxFont );
	}

	/**
	 * Return the array of page indices as selected by the user.  Depending on which
	 * option was selected, this may be the complex set, all pages, or range of pages.
	 * @return array of page numbers (zero-indexed) to include in processing
	 */
	public int[] getPageIndices() {
		// Complex is tested first; the other branches rely on exactly one button of the group
		// being selected.
		if (chkComplex.isSelected()) {
			return getComplexPageSet();
		} else if (chkAll.isSelected()) {
			// All pages yields indices 0 to maxPage - 1; for maxPage 0 the array is empty.
			int [] retVal = new int[maxPage];
			for(int arrayIndex = 0; arrayIndex < maxPage; arrayIndex++) {
				retVal[arrayIndex] = arrayIndex;
			}
			return retVal;
		} else if (chkCurrent.isSelected()) {
			int [] retVal = new int[1];
			// getPageStart returns currentPage - 1 in this state, so the single entry is
			// zero-based.
			retVal[0] = getPageStart();
			return retVal;
		} else if (chkRange.isSelected()) {
			// Range length is end - start + 1; with start "2" and end "5" this is 4 entries, 1 to
			// 4. Text that is not an integer throws NumberFormatException here, since the fields
			// are only corrected on focus loss.
			int[] retVal = new int[getPageEnd() - getPageStart() + 1];
			for(int arrayIndex = 0; arrayIndex < retVal.length; arrayIndex++) {
				retVal[arrayIndex] = getPageStart() + arrayIndex;
			}
			return retVal;
		} else {
			return null;
		}
	}

	public void forceAllPages() {
		chkAll.setSelected( true );
	}

	/**
	 * Initialize
	 */
	public void init() {
		FlowLayout layout = new FlowLayout();
		layout.setAlignment( FlowLayout.LEFT );
		layout.setHgap( 5 );
		setLayout( layout );
		addListeners();
		add( chkAll );
		add( chkRange );
		add( txtStart );
		add( lblTo );
		add( txtEnd );
		add( chkComplex );
		add( txtComplex );
		add( chkCurrent );
	}

	/**
	 * Install the various listeners
	 */
	public void addListeners() {
		txtStart.addFocusListener(
			new FocusAdapter() {
                public void focusLost( FocusEvent e ) {
                    fixStartRange();
                }

				// Typing into either range field selects the range option so the entered values
				// are what getPageIndices uses.
				public void focusGained( FocusEvent e ) {
					chkRange.setSelected(true);
				}

			}
                                          );
		txtEnd.addFocusListener(
			new FocusAdapter() {
                public void focusLost( FocusEvent e ) {
                    fixEndRange();
                }

				public void focusGained( FocusEvent e ) {
					chkRange.setSelected(true);
				}
            }
                                        );
	}

	/**
	 * LIMIT TO AVAILABLE RANGE,
	 */
	public void fixRange() {
		fixStartRange();
		fixEndRange();
	}

	/**
	 * Fix user input to start of range
	 */
	public void fixStartRange() {
		int st = 1;
		try {
			st = Integer.parseInt( txtStart.getText() );
			if (st < minPage) {
				st = 1;
			}
			if (st > maxPage) {
				st = maxPage;
			}
			} catch (Exception ex) {
				st = 1;
			}
		txtStart.setText( st + "" );
	}

	/**
	 * Fix user input to end of range
	 */
	public void fixEndRange() {
		int en = 1;
		try {
			en = Integer.parseInt( txtEnd.getText() );
			if (en < minPage) {
				en = 1;
			}
			// The end is pushed to at least the zero-based start plus one, i.e. the one-based
			// start page, so a range never runs backwards. Example: start "5", end "3" gives 4 + 1
			// = 5.
			if (en < getPageStart() + 1) {
				// This calls getPageStart, which parses txtStart while the range button is
				// selected, so fixStartRange should run first, as fixRange does.
				en = getPageStart() + 1;
			}
			if (en > maxPage) {
				en = maxPage;
			}
		} catch (Exception ex) {
			en = 1;
		}
		txtEnd.setText( en + "" );
	}

	/**
	 * Find out if a complex range was chosen
	 * @return <code>true</code> if a complex range was chosen
	 */
	public boolean isComplex() {
		return chkComplex.isSelected();
	}

	/**
	 * Return the start of the range
	 * @return the start of the range
	 */
	public int getPageStart() {
		if (chkAll.isSelected()) {
			// All getters here return zero-based pages, one less than the one-based text shown.
			return minPage - 1;
		} else if (chkRange.isSelected()) {
			return Integer.parseInt( txtStart.getText() ) - 1;
		} else if (chkCurrent.isSelected()) {
			return currentPage - 1;
		} else {
			// Returned when the complex option is selected, since the complex set has no single
			// start; callers must not treat this as a page index.
			return -99;
		}
	}

	/**
	 * Get the page range from the user input.
	 * @return The array of page numbers
	 */
	public int[] getComplexPageSet() {
       if ( !chkComplex.isSelected() ) {
            return null;
       }
		int[] returnArray = new int[0];
		try {
			String complexString = txtComplex.getText();
			StringTokenizer commaTok = new StringTokenizer( complexString, "," );
			Vector vPages = new Vector();
			//OUTER LOOP: PARSE COMMA-SEPARATED ITEMS (INCLUDING WHOLE NUMBERS AND RANGES)
			while (commaTok.hasMoreTokens()) {
				String commaElement = commaTok.nextToken();
				commaElement = commaElement.trim();
				// An item with no dash is one page; "3" adds zero-based index 2.
				if (commaElement.indexOf( "-" ) == -1) {
					//WHOLE NUMBER
					vPages.addElement( Integer.valueOf( commaElement ) - 1 );
				} else {
					//RANGE
					StringTokenizer dashTok = new StringTokenizer( commaElement, "-" );
					String startRangeStr = dashTok.nextToken();
					String endRangeStr = dashTok.nextToken();
					int frontRange = Integer.parseInt( startRangeStr ) - 1;
					int endRange = Integer.parseInt( endRangeStr ) - 1;
					for (int rangeValue = frontRange; rangeValue <= endRange; rangeValue++) {
						vPages.addElement( new Integer( rangeValue ) );
					}
				} // IF WHOLE NUMBER OR RANGE
			} // WHILE COMMA-SEPARATED ITEMS REMAIN
			//CONVERT PAGES TO ARRAY OF INTS
			returnArray = new int[vPages.size()];
			for (int vIndex = 0; vIndex < vPages.size(); vIndex++) {
				Integer vectorValue = (Integer) vPages.elementAt( vIndex );
				returnArray[vIndex] = vectorValue.intValue();
			}
		} catch (Throwable t) {
			Logger.getInstance().log( Logger.FINEST, "Invalid Complex Range" );
		}
		return returnArray;
	}

	/**
	 * Method for testing the parsing of the complex range set.
	 */
	private void checkComplexString() {
		int[] complexPages = getComplexPageSet();
		for (int arrayIndex = 0; arrayIndex < complexPages.length; arrayIndex++) {
			Logger.getInstance().log( complexPages[arrayIndex] + ", " );
		}
		Logger.getInstance().log( "" );
	}

	/**
	 * Return the end of the range
	 * @return The end of the range
	 */
	public int getPageEnd() {
		if (chkAll.isSelected()) {
			return maxPage - 1;
		} else if (chkRange.isSelected()) {
			return Integer.parseInt( txtEnd.getText() ) - 1;
		} else if (chkCurrent.isSelected()) {
			return currentPage - 1;
		} else {
			return -99;
		}
	}
}
