/*
 * Shows a non-resizable dialog that lists an image's file name, color depth, resolution and page
 * count beside a thumbnail, with an OK button. setLocalData can replace the shared static labels
 * and sizes from an AssetManager. The constructor copies the sizes, title and button text into the
 * dialog, so setLocalData must run before construction for those to take effect. generateInfo
 * clears and refills the attribute table and rebuilds the thumbnail. Closing the window, or
 * releasing the mouse or a key on OK, hides the dialog rather than disposing it, so the same
 * instance can be filled and shown again.
 */
package com.quanelix.common.components;

import Snow.Snowbnd;

import com.quanelix.common.components.base.DoubleBufferPanel;
import com.quanelix.common.components.base.SnowDialog;
import com.quanelix.common.utils.AssetManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoDialog extends SnowDialog
{
    /**
     * Built from THUMBNAIL_SIZE during field initialization, before the constructor body runs;
     * setLocalData never changes THUMBNAIL_SIZE.
     */
    private AwtImageThumbPanel thumbNail = new AwtImageThumbPanel(THUMBNAIL_SIZE);
    private AttributesPanel attributes;

    private JButton butOK;

    /**
     * Per-instance copies of the static defaults, which AttributesPanel reads when it lays out and
     * sizes its rows.
     */
    private int[] columnWidths;
    private int tableWidth, rowHeight;

    // strings
    private static String TITLE_STRING = "Info";
    private static String OK_STRING = "OK";

    // Defaults
    private static int[] COLUMN_WIDTHS = {100, 250};
    /**
     * The default column widths of 100 and 250 add up to this table width of 350, so both columns
     * exactly fill the panel.
     */
    private static int TABLE_WIDTH = 350;
    private static int ROW_HEIGHT = 25;
    /**
     * Also the fixed size of the whole dialog, because the constructor makes it non-resizable.
     */
    private static Dimension DEFAULT_SIZE = new Dimension(505, 200);

    private static String FILENAME_STR = "File name";
    private static String COLOR_DEPTH_STR = "Color Depth";
    private static String BPP_STR = "bpp";
    private static String PAGE_HEADER_STR = "Pages";
    private static String FILE_FORMAT_STR = "File Format";
    private static String RESOLUTION_STR = "Resolution";

    private static Dimension THUMBNAIL_SIZE = new Dimension(125, 125);

    /**
     * Creates the image information dialog.
     *
     * @param parent
     * @param modal
     */
    public InfoDialog(Frame parent, boolean modal)
    {
        super(parent, "", modal);

        setTitle(TITLE_STRING);

        butOK = new JButton(OK_STRING);
        butOK.setPreferredSize(STANDARD_BUTTON_SIZE);

        // These assignments must stay before the AttributesPanel is created, because its
        // constructor reads columnWidths for its GridBagLayout.
        columnWidths = COLUMN_WIDTHS;
        tableWidth = TABLE_WIDTH;
        rowHeight = ROW_HEIGHT;

        attributes = new AttributesPanel();

        setSize(DEFAULT_SIZE);

        setResizable(false);
        initPanels();
        addListeners();
    }

    /**
     * Replaces the static strings and sizes with values from assets, using the built-in defaults
     * for missing keys. Existing dialogs keep their title, button text and sizes, while the row
     * labels are read on each generateInfo call.
     */
    public static void setLocalData(AssetManager assets)
    {
        TITLE_STRING = assets.getString("info-dialog.title", "Info");
        OK_STRING = assets.getString("dialog.ok-button.str", "OK");

        // Defaults
        COLUMN_WIDTHS = assets.getIntArray("info-dialog.column-widths", new int[]{100, 250});
        TABLE_WIDTH = assets.getInt("info-dialog.table-width", 350);
        ROW_HEIGHT = assets.getInt("info-dialog.rowheight", 25);
        DEFAULT_SIZE = assets.getDimension("info-dialog.size", new Dimension(505, 200));

        FILENAME_STR = assets.getString("info-dialog.name", "File name");
        COLOR_DEPTH_STR = assets.getString("info-dialog.color-depth", "Color Depth");
        BPP_STR = assets.getString("info-dialog.bpp", "bpp");
        RESOLUTION_STR = assets.getString("info-dialog.resolution", "Resolution");
        PAGE_HEADER_STR = assets.getString("info-dialog.pages-a", "Pages");
        FILE_FORMAT_STR = assets.getString("info-dialog.file-format", "File Format");
    }

    /**
     * Hiding instead of disposing keeps the dialog and its components for reuse. The OK button
     * reacts to the release of any key while it has focus, not only Enter or Space.
     */
    public void addListeners()
    {
        // Closing the window hides the dialog
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }
        });

        // Set up OK operation
        butOK.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                setVisible(false);
            }
        });

        // Keyboard events
        butOK.addKeyListener(new KeyAdapter()
        {

            public void keyReleased(KeyEvent e)
            {
                setVisible(false);
                e.consume();
            }
        });
    }

    /**
     * Rebuilds the rows in a fixed order: file name, color depth such as "24 bpp", resolution as
     * width x height such as "800x600", then the page count. Any exception, for example from a
     * null image, is caught and ignored. The table then keeps whatever rows were added before the
     * failure, and the thumbnail may stay unchanged.
     */
    public void generateInfo(Snowbnd image, String fileName, String fileType, int pages)
    {
        try
        {
            // Clearing first resets the row counter, so rows restart at grid row 0 and the panel
            // height is recomputed from the first row.
            attributes.clear();
            attributes.addModify(FILENAME_STR, fileName);
            attributes.addModify(COLOR_DEPTH_STR, "" + image.getBitsPerPixel() + " " + BPP_STR);
            attributes.addModify(RESOLUTION_STR, "" + image.getWidth() + "x" + image.getHeight());
            attributes.addModify(PAGE_HEADER_STR, "" + pages);
			thumbNail.createThumb(new Snowbnd(image));
            thumbNail.repaint();
        }
        catch (Exception e)
        {
        }
    }

    private void initPanels()
    {
        BorderLayout panelLayout = new BorderLayout(2, 2);
        setLayout(panelLayout);
        JPanel mainPanel = new JPanel();
        BorderLayout mainPanelLayout = new BorderLayout();
        mainPanel.setLayout(mainPanelLayout);

        // BorderLayout.WEST honours this preferred width, so the thumbnail column is 125 pixels
        // wide.
        thumbNail.setPreferredSize(new Dimension(125, 125));

        mainPanel.add(thumbNail, BorderLayout.WEST);

        // Create and set up second panel
        JPanel attributeHolder = new JPanel();
        // With a null layout the attributes panel is placed and sized by hand. AttributesPanel.add
        // calls setSize after each row, because no layout manager here would resize it.
        attributeHolder.setLayout(null);
        attributes.setSize(attributes.getPreferredSize());
        attributes.setLocation(10, 15);
        attributeHolder.add(attributes);

        // Put the panels together
        mainPanel.add(attributeHolder, BorderLayout.CENTER);

        // Put in a FlowLayout and add the buttons
        JPanel buttonPanel = new JPanel();
        FlowLayout buttonPanelLayout = new FlowLayout();
        buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.add(butOK);

        // Set location and add panels
        centerLocation(50, 50);
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Two-column table of name and value labels laid out with GridBagLayout, one row per add call.
     * fieldCache maps each name to its latest value label so that addModify can change the text.
     */
    class AttributesPanel extends DoubleBufferPanel
    {
        private GridBagLayout apLayout = new GridBagLayout();
        private GridBagConstraints attConstraints = new GridBagConstraints();
        /**
         * Number of rows added since the last clear; it sets both the next grid row and the panel
         * height.
         */
        private int cnt = 0;
        private Hashtable fieldCache = new Hashtable(10, 75);

        public AttributesPanel()
        {
            apLayout.columnWidths = columnWidths;
            setLayout(apLayout);
        }

        /**
         * Add an attribute's key/value pair
         *
         * @param name, key
         * @param value
         */
        public void add(String name, String value)
        {
            // Height grows with the row count; with the default row height of 25, the third row
            // makes the panel 350 by 75.
            cnt++;
            setPreferredSize(new Dimension(tableWidth, rowHeight * cnt));
            setSize(getPreferredSize());

            JLabel lblName = new JLabel(name);
            JLabel lblValue = new JLabel(value);

            lblName.setBackground(Color.white);
            lblName.setOpaque(true);
            lblName.setFont(new Font("Arial", Font.PLAIN, 12));

            lblValue.setBackground(Color.white);
            lblValue.setOpaque(true);
            lblValue.setFont(new Font("Arial", Font.PLAIN, 12));

            // fill BOTH stretches each label over its grid cell so the white opaque background
            // fills the cell, and the 1-pixel insets leave gaps between cells.
            attConstraints.fill = GridBagConstraints.BOTH;
            attConstraints.insets = new Insets(1, 1, 1, 1);

            attConstraints.gridx = 0;
            attConstraints.gridy = cnt - 1;
            add(lblName, attConstraints);

            attConstraints.gridx = 1;
            attConstraints.gridy = cnt - 1;
            add(lblValue, attConstraints);
            // A later add with the same name replaces the cached label, and the earlier row stays
            // on screen.
            fieldCache.put(name, lblValue);
            doLayout();
        }

        /**
         * Adds a row, then sets the cached value label for the key,
         * adding another row if no label is cached.
         *
         * @param name, key
         * @param value
         */
        public void addModify(String name, String value)
        {
            // The row is added first, so the lookup below finds the label just cached for name and
            // sets the same text on it again. A null name makes Hashtable throw
            // NullPointerException inside add.
            add(name, value);
            JLabel lblVal = (JLabel) fieldCache.get(name);

            if (lblVal != null)
            {
                lblVal.setText(value);
            }
            else
            {
                add(name, value);
            }

            // Validates and then lays out the new labels so they appear without waiting for the
            // next layout pass.
            validate();
            doLayout();
        }

        /**
         * Removes all labels and resets the row counter. fieldCache keeps its entries, which are
         * replaced as rows with the same names are added again.
         */
        public void clear()
        {
            removeAll();
            cnt = 0;
        }

        /**
         * A fixed 1-pixel inset keeps the labels inside the border drawn in paint.
         */
        public Insets getInsets()
        {
            return new Insets(1, 1, 1, 1);
        }

        public void paint(Graphics g)
        {
            super.paint(g);
            g.setColor(Color.black);
            // Width and height are reduced by one because drawRect covers width+1 by height+1
            // pixels. The border is drawn after super.paint, so it lies over the children.
            g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        }
    }
}
