/*
 * Edits the colors, line width and font of one object inside a SnowAnn, chosen by the index in
 * Sann.graphic_num. updateValues copies that object's info struct into the FontFrame, LineFrame
 * and ColorFrame sub-panels. It then enables only the panels that apply to the object's graphic
 * id. applyValues copies the panel values back into the struct and repaints the image panel. OK
 * runs applyValues and Cancel does not; both then reset graphic_num to -1, close the dialog and
 * return focus to the image panel.
 */
package com.quanelix.common.components.annotationdialog;

import Snow.ANN_GRAPHIC_STRUCT;
import Snow.SnowAnn;

import com.quanelix.common.components.base.SnowDialog;
import com.quanelix.common.utils.AssetManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * An annotation properties dialog.
 */
public class AnnotationPropertiesDialog
    extends SnowDialog
{
    private static final Dimension DIALOG_SIZE = new Dimension(420, 210);

    /**
     * The annotation being edited; its graphic_num picks the object that the dialog reads and
     * writes, and subclasses use it too.
     */
    protected SnowAnn Sann;

    protected Container imagePanel;

    protected FontFrame fontFrame = new FontFrame();
    protected LineFrame lineFrame = new LineFrame();
    protected ColorFrame colorFrame = new ColorFrame();

    private int currentId; // current object id

    private JButton butOK;
    private JButton butCancel;
    private AssetManager mAssets = AssetManager.getInstance();

    public AnnotationPropertiesDialog(Frame parent,
                                      Container panel,
                                      boolean modal,
                                      SnowAnn ourSann)
    {
        super(parent, "Annotation Properties", modal);
        Sann = ourSann;
        imagePanel = panel;
        currentId = Sann.graphic_num;
        setSize(DIALOG_SIZE);
        setResizable(true);
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        // With a null layout, the three sub-panels are placed by absolute bounds: font above line
        // on the left (x 10, width 200) and color on the right (x 215, width 187), which fits the
        // 420-pixel dialog.
        mainPanel.setLayout(null);
        fontFrame.setBounds(new Rectangle(10, 10, 200, 75));
        mainPanel.add(fontFrame);
        lineFrame.setBounds(new Rectangle(10, 90, 200, 50));
        mainPanel.add(lineFrame);
        colorFrame.setBounds(new Rectangle(215, 10, 187, 130));
        mainPanel.add(colorFrame);

        JPanel buttonPanel = new JPanel();

        FlowLayout buttonPanelLayout = new FlowLayout();
        buttonPanelLayout.setAlignment(FlowLayout.CENTER);
        buttonPanel.setLayout(buttonPanelLayout);

        butOK = new JButton(mAssets.getString("dialog.ok-button.str", "OK"));
        butOK.setPreferredSize(STANDARD_BUTTON_SIZE);
        butCancel = new JButton(mAssets.getString("dialog.cancel-button.str", "Cancel"));
        butCancel.setPreferredSize(STANDARD_BUTTON_SIZE);
        buttonPanel.add(butOK);
        buttonPanel.add(butCancel);
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        centerLocation();

        addListeners();
        validate();
        doLayout();

    }

    /**
     * Ids 1, 2, 6, 8 and 11 get only the foreground color. Ids 3, 4, 5, 7, 10 and 12 add the line
     * width. Id 9 gets font plus foreground and background color, 13 gets font and foreground, and
     * 16 gets font, line and foreground. Any other id keeps the enabled states left by the
     * previous call.
     */
    public void selectiveEnable(int graphic_id)
    {
        // Resetting first moves the selection to the foreground radio, which every listed id keeps
        // enabled, so swatch clicks do not target a disabled background.
        colorFrame.resetRadio();

        switch (graphic_id)
        {

        case 1 :
        case 2 :
        case 6 :
        case 8 :
        case 11 :

            fontFrame.setEnabled(false);
            colorFrame.setEnabled(true);
            lineFrame.setEnabled(false);
            colorFrame.setForegroundEnabled(true);
            colorFrame.setBackgroundEnabled(false);

            break;
        case 3 :
        case 4 :
        case 5 :
        case 7 :
        case 10 :
        case 12 :

            fontFrame.setEnabled(false);
            colorFrame.setEnabled(true);
            lineFrame.setEnabled(true);
            colorFrame.setForegroundEnabled(true);
            colorFrame.setBackgroundEnabled(false);

            break;
        case 9 :

            fontFrame.setEnabled(true);
            colorFrame.setEnabled(true);
            lineFrame.setEnabled(false);
            colorFrame.setForegroundEnabled(true);
            colorFrame.setBackgroundEnabled(true);

            break;
        case 13 :

            fontFrame.setEnabled(true);
            colorFrame.setEnabled(true);
            lineFrame.setEnabled(false);
            colorFrame.setForegroundEnabled(true);
            colorFrame.setBackgroundEnabled(false);

            break;
        case 16 :

            fontFrame.setEnabled(true);
            lineFrame.setEnabled(true);
            colorFrame.setEnabled(true);
            colorFrame.setForegroundEnabled(true);
            colorFrame.setBackgroundEnabled(false);

            break;
        default :

            break;
        }
    }

    /**
     * Only swaps the annotation; the controls keep the old values until updateValues is called.
     */
    public void updateAnnotation(SnowAnn Sann)
    {
        this.Sann = Sann;
    }

    public void updateValues()
    {
        // A negative index, such as the -1 left by doOk or doCancel, is read as object 0; e.g.
        // after the dialog closes, the next updateValues loads object 0.
        if (Sann.graphic_num < 0)
        {
            Sann.graphic_num = 0;
        }

        if (colorFrame == null || lineFrame == null || fontFrame == null || Sann == null)
        {
            return;
        }

        ANN_GRAPHIC_STRUCT annInfo = Sann.SANN_get_object_info(Sann.graphic_num);

        // Set the foreground, background colors
        colorFrame.setForeColor(annInfo.fred, annInfo.fgreen, annInfo.fblue);
        colorFrame.setBackColor(annInfo.bred, annInfo.bgreen, annInfo.bblue);

        // set the line width
        lineFrame.setLineSize(annInfo.line_width);

        // set the font options
        fontFrame.setFontFace(annInfo.font_name);

        fontFrame.setFontSize(annInfo.font_height);

        // Enabling is decided from the struct's graphic_id, not from the index, and runs after the
        // values are loaded.
        selectiveEnable(annInfo.graphic_id);
    }

    /**
     * Writes every control's value, including those on disabled panels, into the info struct for
     * graphic_num, then repaints so the change shows.
     */
    public void applyValues()
    {
        if (Sann.graphic_num == 0)
        {
            Sann.graphic_num = 0;
        }

        if (colorFrame == null || lineFrame == null || fontFrame == null || Sann == null)
        {
            return;
        }

        ANN_GRAPHIC_STRUCT annInfo = Sann.SANN_get_object_info(Sann.graphic_num);

        // Get the foreground color
        Color foreColor = colorFrame.getForeColor();

        annInfo.fred = foreColor.getRed();
        annInfo.fgreen = foreColor.getGreen();
        annInfo.fblue = foreColor.getBlue();

        // Get the background color
        Color backColor = colorFrame.getBackColor();

        annInfo.bred = backColor.getRed();
        annInfo.bgreen = backColor.getGreen();
        annInfo.bblue = backColor.getBlue();

        // Gather and set the line weight
        annInfo.line_width = lineFrame.getLineSize();

        // Gather and set the font options
        annInfo.font_name = fontFrame.getFontFace();

        annInfo.font_height = fontFrame.getFontSize();

        // Finally redraw the object
        imagePanel.repaint();
    }

    /**
     * Values are applied before graphic_num is reset, because applyValues uses graphic_num to find
     * the object.
     */
    public void doOk()
    {
        applyValues();

        Sann.graphic_num = -1;
        setVisible(false);
        dispose();

        imagePanel.requestFocus();
    }

    public void doCancel()
    {
        Sann.graphic_num = -1;
        setVisible(false);
        dispose();

        imagePanel.requestFocus();
    }

    public void addListeners()
    {
        butOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doOk();
            }
        });
        butCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doCancel();
            }
        });
    }
}
