package com.quanelix.common.components;

import Snow.ErrorCodes;

import com.quanelix.common.components.base.ImageIconPanel;
import com.quanelix.common.components.base.SnowDialog;
import com.quanelix.common.utils.AssetManager;
import com.quanelix.common.utils.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that displays an error message with an icon and an OK button.
 */
public class ErrorDialog extends SnowDialog
{
  private JButton butOK;
  private JLabel errLbl;
  private ImageIconPanel imgPanel;
  private String msg;
  private static Image gIconImage = null;

  /**
   * Creates an <code>ErrorDialog</code> with the given parameters.
   *
   * @param frame the parent Frame
   * @param errorCode the error code
   * @param modal
   */
  public ErrorDialog(Frame frame, int errorCode, boolean modal)
  {
    super(frame, "Error!", modal);
    // The "!" added here is added again in init, so messages built from error codes get it twice
    // in the measured text.
    String msg = ErrorCodes.getErrorMessage(errorCode) + "!";
    init(msg);
  }

  /**
   * Creates an <code>ErrorDialog</code> with the given parameters.
   *
   * @param frame the parent Frame
   * @param msg the error message
   * @param modal
   */
  public ErrorDialog(Frame frame, String msg, boolean modal)
  {
    super(frame, "Error!", modal);
    init(msg);
  }

  /**
   * Set the image to be displayed in the <code>ErrorDialog</code>.
   *
   * @param image the <code>Image</code> to display in the ErrorDialog
   */
  public static void setImage(Image image)
  {
    gIconImage = image;
  }

  /**
   * Registers the listeners.
   */
  public void addListeners()
  {
    butOK.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
        dispose();
      }
    });

    // Space and Enter close the dialog on key release. Unlike the click path, this does not call
    // setVisible(false) first.
    butOK.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        if ((e.getKeyCode() == KeyEvent.VK_SPACE) ||
            (e.getKeyCode() == KeyEvent.VK_ENTER))
        {
          dispose();
          e.consume();
        }
      }
    });
  }

  //  This routine will determine the width of the text in pixels
  private int calculateWidth()
  {
    // This needs the parent's Graphics, so getParent() must be non-null and displayable here. -1
    // means the width could not be measured.
    return ImageUtils.getInstance().getStringWidth(getParent().getGraphics(), msg);
  }

  /**
   * Builds the dialog contents for the given message.
   * 
   * @param msg the error message
   */
  private void init(String msg)
  {
    // The stored msg, with "!" added, is what gets measured, while the label below shows the
    // parameter msg without it.
    this.msg = msg + "!";
    // make the dialog non-resizable
    setResizable(false);

    butOK = new JButton(AssetManager.getInstance().getString("dialog.ok-button.str", "OK"));
    butOK.setPreferredSize(STANDARD_BUTTON_SIZE);

    // Resizing the dialog to accommodate long text
    int labelWidth = calculateWidth();
    if (labelWidth == -1)
    {
      // the text width could not be measured, estimate it from the character count
      labelWidth = new Double(msg.length() * 5.5).intValue();
      labelWidth += 10;
    }

    // 90 px is added for the icon panel and the gaps around the text, and the height is fixed at
    // 120.
    setSize(labelWidth + 90, 120);

    imgPanel = new ImageIconPanel(gIconImage);
    errLbl = new JLabel(msg);
    errLbl.setFont(STANDARD_TEXT_FONT);

    imgPanel.setPreferredSize(new Dimension(50, 52));
    errLbl.setPreferredSize(new Dimension(labelWidth + 10, 52));

    JPanel mainPanel = new JPanel();
    FlowLayout mainPanelLayout = new FlowLayout();
    mainPanelLayout.setAlignment(FlowLayout.CENTER);
    mainPanelLayout.setHgap(5);
    mainPanelLayout.setVgap(5);

    mainPanel.setLayout(mainPanelLayout);

    BorderLayout panelLayout = new BorderLayout();

    setLayout(panelLayout);

    mainPanel.add(imgPanel);
    mainPanel.add(errLbl);

    JPanel buttonPanel = new JPanel();
    FlowLayout buttonPanelLayout = new FlowLayout();
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanel.add(butOK);

    add(mainPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);

    centerLocation();
    validate();
    doLayout();
    // Listeners are added once here, so calling addListeners again would register duplicate
    // handlers.
    addListeners();
  }
}
