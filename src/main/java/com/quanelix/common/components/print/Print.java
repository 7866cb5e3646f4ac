package com.quanelix.common.components.print;

import Snow.Snowbnd;

import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.common.utils.ClientServerIO;
import com.quanelix.common.utils.Logger;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * The printing engine behind the print dialogs. It prints a range of pages of one or more
 * documents, each page scaled to fit the printable area, after an optional cover page.
 * Subclasses supply the pages (getPage), the cover page and what is painted over each page
 * (postPrintPaint). Page numbers are zero-based.
 */
public class Print implements Printable {

    protected static Logger gLogger = Logger.getInstance();

    /** The label the user typed for the cover page, or null. */
    public String customCoverPageLabel;

    /** The page being printed. */
    protected Snowbnd printSnowImage;

    /** Where the page being printed was drawn, in the printer's dots. */
    protected PrintedPageGeometry printedPageGeometry = new PrintedPageGeometry();

    protected Component panel;
    protected Frame parentFrame;
    protected boolean autoDetectLandscape;

    private String fileName;
    private byte[] fileBytes;

    /**
     * Resolution the page callback scales to; each call of the public print replaces it.
     */
    private int dpi = 72;
    /** One entry a printed page: the document id and the page index, or null for the cover page. */
    private Vector printList = new Vector();

    /**
     * Holds the drawn page's position and size in print-resolution dots, rewritten for every page
     * so postPrintPaint can place its drawing on it.
     */
    public static class PrintedPageGeometry {
        public int annX;
        public int annY;
        public int annWidth;
        public int annHeight;
    }

    public Print(Component c, Frame parentFrame, boolean autoDetectLandscape) {
        this.panel = c;
        this.parentFrame = parentFrame;
        this.autoDetectLandscape = autoDetectLandscape;
    }

    /**
     * Each setter clears the other source, so only the latest call applies.
     */
    public void setFile(String fileName) {
        this.fileName = fileName;
        this.fileBytes = null;
    }

    public void setFile(byte[] fileBytes) {
        this.fileBytes = fileBytes;
        this.fileName = null;
    }

    /**
     * Prints pages startPage to endPage, or the pages of complexPageSet when it is given, of each
     * document of documentSet (of the file set with setFile when documentSet is null).
     */
    public void print(int startPage, int endPage, int[] complexPageSet, DocumentInfo[] documentSet,
            int dpi, String jobName, boolean printUsing2d, String[] excludedPrinterNames,
            boolean nativePrinting, String clientInstanceId) {
        this.dpi = dpi;
        // Native printing is tried first. When it declines or fails, the Java path below prints
        // instead.
        if (nativePrinting && printNatively(startPage, endPage, complexPageSet, documentSet, dpi, jobName, excludedPrinterNames)) {
            showPrintingCompleted();
            return;
        }
        // The list is built before the job starts because the page callback looks up entries by
        // printed-page index.
        buildPrintList(startPage, endPage, complexPageSet, documentSet, clientInstanceId);
        try {
            // Errors from here on are logged and shown rather than thrown to the caller.
            PrintService service = choosePrintService(excludedPrinterNames);
            if (service == null) {
                showError("No printer is available");
                return;
            }
            if (printUsing2d) {
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPrintService(service);
                job.setJobName(jobName == null ? "" : jobName);
                job.setPrintable(this);
                job.print();
            } else {
                // This path sets no job name.
                DocPrintJob job = service.createPrintJob();
                job.print(new SimpleDoc(this, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null), null);
            }
            showPrintingCompleted();
        } catch (Exception e) {
            gLogger.printStackTrace(e);
            showError("Printing failed: " + e.getMessage());
        }
    }

    /**
     * Each document adds an optional cover entry holding its page count, then one entry per page.
     * Two documents printing pages 0 to 2 with a cover page give 8 entries.
     */
    private void buildPrintList(int startPage, int endPage, int[] complexPageSet, DocumentInfo[] documentSet,
            String clientInstanceId) {
        printList.removeAllElements();
        String[] documentIds;
        if (documentSet == null) {
            // Without a set, the only document id is the file name, which is null when bytes were
            // set.
            documentIds = new String[] { fileName };
        } else {
            documentIds = new String[documentSet.length];
            for (int i = 0; i < documentSet.length; i++) {
                documentIds[i] = documentSet[i].getDocumentId();
            }
        }
        for (int docIndex = 0; docIndex < documentIds.length; docIndex++) {
            // The complex set is used for every document and is not limited to each one's page
            // count.
            int[] pages = complexPageSet;
            if (pages == null) {
                int last = endPage;
                // With several documents, each one is printed up to its own last page.
                if (documentIds.length > 1) {
                    last = Math.min(endPage, getPageCount(clientInstanceId, documentIds[docIndex]) - 1);
                }
                // Math.max gives an empty array when the last page falls before the start. For
                // example, a document counted as 0 pages gives last -1.
                pages = new int[Math.max(0, last - startPage + 1)];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = startPage + i;
                }
            }
            if (hasCoverPage()) {
                printList.addElement(new Object[] { documentIds[docIndex], null, Integer.valueOf(pages.length) });
            }
            for (int i = 0; i < pages.length; i++) {
                printList.addElement(new Object[] { documentIds[docIndex], Integer.valueOf(pages[i]), null });
            }
        }
    }

    /**
     * Prefers the default printer unless it is excluded, then the first service not excluded in
     * lookup order. Gives null when none qualify.
     */
    private static PrintService choosePrintService(String[] excludedPrinterNames) {
        PrintService preferred = PrintServiceLookup.lookupDefaultPrintService();
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        if (preferred != null && !isExcluded(preferred, excludedPrinterNames)) {
            return preferred;
        }
        for (int i = 0; i < services.length; i++) {
            if (!isExcluded(services[i], excludedPrinterNames)) {
                return services[i];
            }
        }
        return null;
    }

    private static boolean isExcluded(PrintService service, String[] excludedPrinterNames) {
        if (excludedPrinterNames == null) {
            return false;
        }
        for (int i = 0; i < excludedPrinterNames.length; i++) {
            // Names match ignoring case, after trimming the excluded entry.
            if (service.getName().equalsIgnoreCase(excludedPrinterNames[i].trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws printed page pageIndex of the list that print built: the cover page, or the page
     * scaled to fit the printable area at the print resolution, then postPrintPaint over it.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // The print system may ask for the same index more than once, so entries are read and
        // never removed.
        if (pageIndex >= printList.size()) {
            return NO_SUCH_PAGE;
        }
        Object[] entry = (Object[]) printList.elementAt(pageIndex);
        String documentId = (String) entry[0];
        showStatus(pageIndex, printList.size());

        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        if (entry[1] == null) {
            printCoverPage(g2, documentId, ((Integer) entry[2]).intValue());
            return PAGE_EXISTS;
        }

        printSnowImage = getPage(documentId, ((Integer) entry[1]).intValue());
        if (printSnowImage == null) {
            showError("Unable to load page " + (((Integer) entry[1]).intValue() + 1));
            // A page that fails to load is still reported as existing, so it leaves a blank sheet
            // and later pages keep their positions.
            return PAGE_EXISTS;
        }

        // Dots of the print resolution; the graphics is in points (1/72 inch).
        double scale = 72.0 / dpi;
        // Printable area in dots; 468 points at 300 dpi is 468 / 0.24 = 1950.
        int areaWidth = (int) (pf.getImageableWidth() / scale);
        int areaHeight = (int) (pf.getImageableHeight() / scale);

        int width = printSnowImage.getWidth();
        int height = printSnowImage.getHeight();
        // A landscape page on portrait paper is turned so that it fills the sheet.
        boolean autoLandscape = autoDetectLandscape && (width > height) != (areaWidth > areaHeight);
        if (autoLandscape) {
            printSnowImage.IMG_rotate_bitmap(27000);
            // Re-read because the rotation may change the dimensions.
            width = printSnowImage.getWidth();
            height = printSnowImage.getHeight();
        }

        // A single factor keeps the aspect ratio. A 1000 by 2000 page in a 1950 by 2700 area uses
        // min(1.95, 1.35) = 1.35 and is drawn 1350 by 2700.
        double fit = Math.min((double) areaWidth / width, (double) areaHeight / height);
        // The page is drawn at the top-left of the printable area, not centred.
        printedPageGeometry.annX = 0;
        printedPageGeometry.annY = 0;
        printedPageGeometry.annWidth = (int) (width * fit);
        printedPageGeometry.annHeight = (int) (height * fit);

        // Scaling here lets the image and postPrintPaint work in dots of the print resolution.
        g2.scale(scale, scale);
        printSnowImage.IMG_display_bitmap(g2, printedPageGeometry.annX, printedPageGeometry.annY,
                printedPageGeometry.annWidth, printedPageGeometry.annHeight);
        postPrintPaint(g2, ((Integer) entry[1]).intValue(), documentId, autoLandscape);
        return PAGE_EXISTS;
    }

    /**
     * Loads a page of the document into a new image: the file set with setFile when the document
     * is that file. Returns null when it can't be loaded.
     */
    public Snowbnd getPage(String documentKey, int pageIndex) {
        Snowbnd page = new Snowbnd();
        int status;
        if (fileBytes != null) {
            status = page.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(fileBytes)), pageIndex);
        } else {
            status = page.IMG_decompress_bitmap(documentKey, pageIndex);
        }
        // A negative status means the page could not be loaded.
        return status < 0 ? null : page;
    }

    /**
     * Returns the number of pages of the document, or 0 when they can't be counted.
     */
    protected int getPageCount(String clientInstanceId, String documentId) {
        try {
            // When bytes are set, every document is counted from those bytes, whatever its id.
            byte[] data = (fileBytes != null) ? fileBytes : Files.readAllBytes(new File(documentId).toPath());
            return Math.max(0, new Snowbnd().IMGLOW_get_pages(new DataInputStream(new ByteArrayInputStream(data))));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends a PCL print stream to the printer as it is.
     */
    protected void printPclFile(File pclFile) throws Exception {
        // This path does not apply the excluded printer names.
        PrintService service = choosePrintService(null);
        if (service == null) {
            throw new Exception("No printer is available");
        }
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        service.createPrintJob().print(new InputStreamDoc(Files.readAllBytes(pclFile.toPath()), flavor), null);
    }

    /**
     * Hands the whole file to the platform's native printing; returns whether that printed it.
     */
    public boolean printNatively(int pageStart, int pageEnd, int[] complexPageSet, DocumentInfo[] documentSet,
            int resolution, String jobName, String[] excludedPrinterNames) {
        // Native printing only handles one whole document. Page subsets, complex sets and several
        // documents go through the Java path. A count of 0 makes the last-page test -1, so any end
        // passes.
        if ((documentSet != null && documentSet.length > 1) || complexPageSet != null || pageStart > 0
                || pageEnd < getPageCount(null, fileName) - 1) {
            return false;
        }
        try {
            String path = fileName;
            if (fileBytes != null) {
                // The bytes go to a temporary file because native printing takes a path.
                File temp = File.createTempFile("SnowNativePrint", ".tmp");
                ClientServerIO.saveFileBytes(fileBytes, temp);
                path = temp.getAbsolutePath();
            }
            // A negative result counts as not printed.
            return NativePrinting.printNatively(path) >= 0;
        } catch (Exception e) {
            gLogger.printStackTrace(e);
            return false;
        }
    }

    /**
     * Subclasses that return true get one cover entry before each document's pages.
     */
    public boolean hasCoverPage() {
        return false;
    }

    protected void printCoverPage(Graphics pg, String documentName, int numPages) {
    }

    /**
     * Paints over a printed page, after the page itself; nothing in the plain engine.
     */
    public void postPrintPaint(Graphics g, int pageIndex, String printDocumentId, boolean autoLandscape) {
    }

    public void showError(String errorMsg) {
        gLogger.log(Logger.SEVERE, errorMsg);
    }

    protected void showStatus(int rangeIndex, int totalPages) {
    }

    protected void showPrintingCompleted() {
    }
}
