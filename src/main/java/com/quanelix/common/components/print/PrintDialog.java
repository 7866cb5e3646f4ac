/*
 * Builds a print options dialog that gathers a print quality, a page range and, when enabled, a
 * cover page label and a choice of documents, then hands them to a Print object. The constructor
 * creates each sub-panel through overridable factory methods, stacks them left-aligned in a flow
 * panel and wires the OK and Cancel buttons. OK normalises the page range, copies the cover label
 * into the Print setup and starts a background thread that runs printNow while the dialog is
 * disposed at once. printNow reads the range, DPI and document set from the panels and passes them
 * to Print.print with the job settings kept from construction.
 */
package com.quanelix.common.components.print;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.components.base.SnowDialog;
import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.common.utils.AssetManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PrintDialog extends SnowDialog
{
    private static final Dimension DIALOG_SIZE = new Dimension(300, 250);

    protected java.awt.Frame frame;
    protected Component panel;
    protected Print printerSetup;
    /**
     * Always built by the constructor; it is also passed to the document select panel, so both
     * share one range.
     */
    protected PageRangePanel mPageRangePanel;
    /**
     * Stays null unless document selection is enabled and more than one document is printable;
     * printNow then sends a null document set.
     */
    protected DocumentSelectPrintPanel mDocumentSelectPanel;

    protected PrinterOptions po;
    private JFramedPanel coverPagePanel;

    private boolean usePrinterJob;
    private boolean printNatively;

    /**
     * Stays null when no cover page panel is built, which is why doOK checks it before reading.
     */
    private JTextField tfCoverPageLabel;

    private AssetManager mAssets = AssetManager.getInstance();

    private JButton butOK;
    private JButton butCancel;
    protected String printJobName;

    private String[] excludedPrinterNames;
    protected boolean autoDetectLandscape;

    public PrintDialog(java.awt.Frame frame,
                       Component panel,
                       int defaultDPI,
                       int currentPage,
                       int maxPage,
                       boolean modal,
                       boolean coverPageTag,
                       boolean hasDocumentSelect,
                       DocumentInfo currentDocumentName,
                       DocumentInfo[] printableDocuments,
                       boolean usePrinterJob,
                       String printJobName,
                       String[] excludedPrinterNames,
                       boolean autoDetectLandscape,
                       boolean printNatively)
    {

        super(frame, "", modal);

        this.printNatively = printNatively;
        this.printJobName = printJobName;
        this.autoDetectLandscape = autoDetectLandscape;
        this.excludedPrinterNames = excludedPrinterNames;

        butOK = new JButton(mAssets.getString("dialog.ok-button.str", "OK"));
        butOK.setPreferredSize(STANDARD_BUTTON_SIZE);
        butCancel = new JButton(mAssets.getString("dialog.cancel-button.str", "Cancel"));
        butCancel.setPreferredSize(STANDARD_BUTTON_SIZE);

        setTitle(mAssets.getString("print-options.dialog-title.str", "Print"));
        this.frame = frame;
        this.panel = panel;
        this.usePrinterJob = usePrinterJob;

        // Called from the constructor, so an override runs before a subclass's own fields are
        // assigned; it can rely only on panel, frame and autoDetectLandscape, which are set above.
        printerSetup = createPrintSetup();

        // A null list becomes an empty array, so the length test further down needs no null check.
        if (printableDocuments == null) {
            printableDocuments = new DocumentInfo[0];
        }

        JPanel mainPanel = new JPanel();
        FlowLayout mainPanelLayout = new FlowLayout();
        mainPanelLayout.setAlignment(FlowLayout.LEFT);
        mainPanel.setLayout(mainPanelLayout);

        setSize(DIALOG_SIZE);

        BorderLayout borderLayout = new BorderLayout();
        setLayout(borderLayout);
        centerLocation();

        // Must be created before the document select panel, which receives this panel in its
        // constructor.
        mPageRangePanel = createPageRangePanel(currentPage, maxPage);

        po = createPrinterOptions(defaultDPI);

        mainPanel.add(po);
        mainPanel.add(mPageRangePanel);

        if (coverPageTag) {
            createCoverPagePanel();
            mainPanel.add(coverPagePanel);
        }

        // With exactly one document, or none, no chooser is shown and mDocumentSelectPanel stays
        // null.
        if (hasDocumentSelect && printableDocuments.length > 1) {
            createDocumentSelectPanel(currentDocumentName, printableDocuments);
            mainPanel.add(mDocumentSelectPanel);
        }

        JPanel buttonPanel = new JPanel()
        {
            public Insets getInsets()
            {
                return new Insets(3, 3, 3, 6);
            }
        };

        FlowLayout buttonPanelLayout = new FlowLayout();

        buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
        buttonPanel.setLayout(buttonPanelLayout);

        buttonPanel.add(butOK);
        buttonPanel.add(butCancel);

        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        doLayout();
        validate();
        // Listeners are attached last, once both buttons and every panel that doOK reads exist.
        addListeners();
    }

    protected Print createPrintSetup()
    {
        return new Print(panel, frame, autoDetectLandscape);
    }

    public PrinterOptions createPrinterOptions(int defaultDPI)
    {
        return new PrinterOptions(defaultDPI);
    }

    public void createCoverPagePanel()
    {
        // create the cover page panel
        coverPagePanel = new JFramedPanel(mAssets.getString("print-options.cover-page.label.str", "Cover Page Label"));
        coverPagePanel.setPreferredSize(new java.awt.Dimension(285, 50));
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        layout.setHgap(10);
        coverPagePanel.setLayout(layout);

        tfCoverPageLabel = new JTextField();

        tfCoverPageLabel.setPreferredSize(new java.awt.Dimension(255, 20));

        coverPagePanel.add(tfCoverPageLabel);
    }

    public void createDocumentSelectPanel(DocumentInfo currentDocumentName, DocumentInfo[] availableDocuments)
    {
        mDocumentSelectPanel = new DocumentSelectPrintPanel(currentDocumentName, availableDocuments, mPageRangePanel);
    }

    public PageRangePanel createPageRangePanel(int curPage, int maxPage)
    {
        return new PageRangePanel(curPage, maxPage);
    }

    public void setFile(String fileName)
    {
        printerSetup.setFile(fileName);
    }

    public void setFile(byte[] fileBytes)
    {
        printerSetup.setFile(fileBytes);
    }

    public void addListeners()
    {
        // Buttons react to a mouse release or to releasing the space key rather than to an action
        // listener; Cancel only disposes, so nothing is printed.
        butOK.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                doOK();
            }
        });
        butOK.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyChar() == ' ')
                {
                    doOK();
                }
            }
        });
        butCancel.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                dispose();
            }
        });
        butCancel.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyChar() == ' ')
                {
                    dispose();
                }
            }
        });

    }

    public void doOK()
    {
        // The range is normalised first, because printNow later reads start, end and the page set
        // from this panel.
        mPageRangePanel.fixRange();
        if (tfCoverPageLabel != null)
        {
            printerSetup.customCoverPageLabel = tfCoverPageLabel.getText().trim();
        }
        Thread runMe = new Thread()
        {
            public void run()
            {
                printNow();
            }
        };
        // Priority 4 is one below Thread.NORM_PRIORITY, so printing gives way to the event thread;
        // the dialog is disposed without waiting for the job to finish.
        runMe.setPriority(4);
        runMe.start();
        dispose();
    }

    public void printNow()
    {
        DocumentInfo[] documentSet = null;
        if (mDocumentSelectPanel != null)
        {
            documentSet = mDocumentSelectPanel.getDocumentSet();
        }
        // The DPI comes from the quality chosen in po, and usePrinterJob, excludedPrinterNames and
        // printNatively are the values given to the constructor.
        printerSetup.print(mPageRangePanel.getPageStart(), mPageRangePanel.getPageEnd(),
                mPageRangePanel.getComplexPageSet(), documentSet, po.getDpi(), printJobName, usePrinterJob,
                excludedPrinterNames, printNatively, null);
    }

}
