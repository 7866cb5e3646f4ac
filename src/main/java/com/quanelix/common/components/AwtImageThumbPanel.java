package com.quanelix.common.components;

import Snow.Snowbnd;

import com.quanelix.common.utils.AssetManager;
import com.quanelix.common.utils.ImageUtils;
import com.quanelix.common.utils.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a panel that is displayed in the SnowImageThumbPanel and represents a thumbnail for the displayed document page.
 */
public class AwtImageThumbPanel extends JPanel
{
  /**
   * The three thickness constants are in pixels. The manipulation frame starts at
   * CURRENTLY_VIEWED_THICKNESS - 1, so its innermost ring overlaps the outermost ring of the
   * currently-viewed frame.
   */
  private static final int CURRENTLY_VIEWED_THICKNESS = 3;
  private static final int ZOOM_THICKNESS = 2;
  private static final int SELECTED_FOR_MANIPULATION_THICKNESS = 3;
  private static final Color DEFAULT_MANIPULATED_COLOR = new Color(61, 108, 192);
  private static Color gManipulatedColor = DEFAULT_MANIPULATED_COLOR;
  /**
   * Only gImageBorderColor has a default. The other two stay null until setColors is called, and
   * paintComponent then passes that null to Graphics.setColor.
   */
  private static Color gCurrentlyViewedColor, gImageBorderColor = Color.gray, gZoomBorderColor;
  private static final Color DEFAULT_BACKGROUND_COLOR = new Color(238, 242, 251);
  private static final Color DEFAULT_BORDER_COLOR = Color.black;
  private static Image gLoadingImage = null, gPageNotFoundImage = null;
  private static ImageIcon gLoadingAnimationIcon = null;
  /**
   * When this flag is true, the next paint waits on this object's monitor until unblock() runs
   * notifyAll.
   */
  private boolean block = false;
  private Image mPaintImage;
  private int mPageIndex;
  private boolean mCurrentlyViewed = false;
  private boolean mSelectedForManipulation = false;
  private boolean hasAnnotation = false;
  private static Image gAnnotationMask;
  private int thumbZoomRectX, thumbZoomRectY, thumbZoomRectWidth, thumbZoomRectHeight;
  /**
   * This holds the unclamped fractional zoom rect most recently requested. setPaintImage reapplies
   * it so the frame survives an image swap.
   */
  private DoubleRect mLastZoomRectApplied;

  private final AssetManager gAssets = AssetManager.getInstance();

  private Color backgroundColor = DEFAULT_BACKGROUND_COLOR;
  private Color borderColor = DEFAULT_BORDER_COLOR;

  public boolean isCurrentlyViewed()
  {
    return mCurrentlyViewed;
  }

  public boolean isSelectedForManipulation()
  {
    return mSelectedForManipulation;
  }

  public static void setColors(Color currentlyViewedColor, Color zoomRectColor)
  {
    gCurrentlyViewedColor = currentlyViewedColor;
    gZoomBorderColor = zoomRectColor;
  }

  public void setCurrentlyViewed(boolean currentlyViewed)
  {
    mCurrentlyViewed = currentlyViewed;
    if (!currentlyViewed)
    {
      setZoomRect(0, 0, 0, 0);
    }
    repaint();
  }

  public void setSelectedToManipulate(boolean manipulated)
  {
    mSelectedForManipulation = manipulated;
    repaint();
  }

  /**
   * Obtains the index of the SnowImage represented by this thumbnail.
   * 
   * @return the index of the SnowImage represented by this thumbnail
   */
  public int getPageIndex()
  {
    return mPageIndex;
  }

  /**
   * This will add the annotation mask to indicate that this thumb has Annotation on it.
   * @param flag
   */
  public void setAnnotationFlag(boolean flag)
  {
    hasAnnotation = flag;
    repaint();
  }

  /**
   * Set the annotation mask for each thumbnail.
   * 
   * @param mask  The <code>Image</code> to use as a masking layer when annotation exists on a page.
   */
  public static void setAnnotationMask(Image mask)
  {
    gAnnotationMask = mask;
  }

  /**
   * Applies the zoom on this image.
   * 
   * @param zoomRectX 
   * @param zoomRectY
   * @param zoomRectWidth
   * @param zoomRectHeight
   */
  public void setZoomRect(double zoomRectX, double zoomRectY, double zoomRectWidth, double zoomRectHeight)
  {
    // The rect is stored before the null check, so a zoom set while no image is loaded is still
    // applied once setPaintImage supplies one.
    mLastZoomRectApplied = new DoubleRect(zoomRectX, zoomRectY, zoomRectWidth, zoomRectHeight);
    
    Image paintImage = mPaintImage;
    if (paintImage != null)
    {
      // Only the origin is clamped at 0 and only the size is clamped at 1, so x + width can still
      // exceed 1. paintComponent trims the overflow against the panel edges.
      zoomRectX = Math.max(zoomRectX, 0.0);
      zoomRectWidth = Math.min(zoomRectWidth, 1.0);

      zoomRectY = Math.max(zoomRectY, 0.0);
      zoomRectHeight = Math.min(zoomRectHeight, 1.0);

      int imageWidth = paintImage.getWidth(null);
      int imageHeight = paintImage.getHeight(null);
      int startx = (getSize().width - imageWidth) / 2;
      int starty = (getSize().height - imageHeight) / 2;

      // This maps the fraction to panel pixels. The +1 matches the 1-pixel inset where the image
      // is drawn. For example, a 100-wide panel with an 80-wide image gives startx 10, and
      // zoomRectX 0.5 gives 10 + 1 + 40 = 51.
      thumbZoomRectX = (int) (startx + 1 + (zoomRectX * imageWidth));
      thumbZoomRectY = (int) (starty + 1 + (zoomRectY * imageHeight));
      thumbZoomRectWidth = (int) (zoomRectWidth * imageWidth);
      thumbZoomRectHeight = (int) (zoomRectHeight * imageHeight);
      repaint();
    }
  }

  /**
   * This will display the location of the zoom rectangle on the thumbnail.
   */
  public void printZoomLocation()
  {
    Logger.getInstance().log(thumbZoomRectX + " " + thumbZoomRectY + " " + thumbZoomRectWidth + " " + thumbZoomRectHeight);
  }

  /**
   * This will obtain the location of the zoom rectangle for the current image.
   * @return Array containing the location of the zoom rectangle.
   */
  public double[] projectZoomToImage()
  {
    // Only x and y are projected back, and there is no null check, so this throws if no paint
    // image has been set.
    double[] retVal = new double[2];
    int imageWidth = mPaintImage.getWidth(null);
    int imageHeight = mPaintImage.getHeight(null);
    int startx = (getSize().width - imageWidth) / 2;
    int starty = (getSize().height - imageHeight) / 2;

    // This is the inverse of setZoomRect. From the example, (51 - 10 - 1) / 80 = 0.5. The int
    // truncation in setZoomRect can shift the result slightly.
    double zoomRectX = (double)(thumbZoomRectX - startx - 1) / (double)imageWidth;
    double zoomRectY = (double)(thumbZoomRectY - starty - 1) / (double)imageHeight;
         
    retVal[0] = zoomRectX;
    retVal[1] = zoomRectY;
    
    return retVal;
  }
  
  /**
   * This will set the location of the zoom rectangle on the thumbnail.
   * @param rectX New location of the zoom rectangle X
   * @param rectY New location of the zoom rectangle Y
   */
  public void setZoomLocation(int rectX, int rectY)
  {
    // This changes only the pixel position, with no repaint. mLastZoomRectApplied is not updated,
    // so a later setPaintImage restores the old rect.
    thumbZoomRectX = rectX;
    thumbZoomRectY = rectY;
  }

  /**
   * Specify the loading image, which is initially blank, with an image.
   * 
   * @param loadingImage
   */
  public static void setLoadingImage(Image loadingImage)
  {
    gLoadingImage = loadingImage;
  }

  /**
   * Set the <code>Image</code> that will be used to draw missing pages.
   * 
   * <pre>
   * Note that the missing page image will be painted when an <code>Snowbnd</code>
   * can not be creating image thumb panel because the given page number is out of bounds.
   * </pre>
   * 
   * @param pageNotFoundImage  the <code>Image</code> to use for missing pages.
   */
  public static void setPageNotFoundImage(Image pageNotFoundImage)
  {
    gPageNotFoundImage = pageNotFoundImage;
  }

  /**
   * Specify the loading animation, which is initially blank,
   * with an array of bytes.
   * 
   * @param loadingAnimation
   */
  public static void setLoadingAnimation(byte[] loadingAnimation)
  {
    // The byte array is treated as encoded image data by ImageIcon. The icon is shared, so panels
    // built afterwards pick it up.
    gLoadingAnimationIcon = new ImageIcon(loadingAnimation);
  }

  /**
   * Set the page index that this thumbnail represents.
   * 
   * <pre>
   * Note: this method is used by a SnowImageThumbPanel when
   * inserting a new page into the list. This index can then
   * be used to connect the pages in the SnowViewer with the
   * thumbnails.
   * The index of the first SnowImage thumbnail should be equal to 0.
   * 
   * No validation checking is made to ensure that the index
   * is correct.
   * </pre>
   * 
   * @param index the page index
   */
  public void setPageIndex(int index)
  {
    mPageIndex = index;
  }

  /**
   * Creates a new <code>AwtImageThumbPanel</code> of the specified size.
   * 
   * @param size the size of this panel
   */
  public AwtImageThumbPanel(Dimension size)
  {
    setSize(size);
    setPreferredSize(size);

    backgroundColor = gAssets.getColor("thumbnails.thumbnail.background.color", DEFAULT_BACKGROUND_COLOR);
    borderColor = gAssets.getColor("thumbnails.thumbnail.border.color", DEFAULT_BORDER_COLOR);

    setLayout(new BorderLayout());
    // gLoadingAnimationIcon must be set before construction for the animation to show. A null icon
    // just leaves the label empty.
    mAnimatedPanel = new JLabel(gLoadingAnimationIcon);
    mAnimatedPanel.setVisible(true);
    displayAnimation();
    add(mAnimatedPanel, BorderLayout.CENTER);
  }

  public void displayAnimation()
  {
    mAnimatedPanel.setIcon(gLoadingAnimationIcon);
  }

  public void hideAnimation()
  {
    mAnimatedPanel.setIcon(null);
  }

  /**
   * Sets the display image for this <code>AwtImageThumbPanel</code>.
   * 
   * @param paintImage the <code>Image</code> for this <code>AwtImageThumbPanel</code>
   */
  public void setPaintImage(Image paintImage)
  {
    mPaintImage = paintImage;

    if (mPaintImage != null)
    {
      // This reapplies the saved zoom now that the image size is known, because the pixel rect
      // depends on the image dimensions.
      if (mLastZoomRectApplied != null)
        setZoomRect(mLastZoomRectApplied.getX(), mLastZoomRectApplied.getY(), mLastZoomRectApplied.getWidth(), mLastZoomRectApplied.getHeight());
      hideAnimation();
    }
    else
    {
      displayAnimation();
    }

    repaint();
  }

  /**
   * Returns the display image for this <code>AwtImageThumbPanel</code>.
   * 
   * @return the <code>Image</code> for this <code>AwtImageThumbPanel</code>.
   */
  public Image getPaintImage()
  {
    return mPaintImage;
  }

  /**
   * Creates a thumbnail of the <code>SnowImage</code> parameter.
   * 
   * <pre>
   * Note: the SnowImage should have already been made navigable 
   * (either via SnowImage.BMP_load_image or SnowImage.BMP_decompress_bitmap 
   * followed by a call to SnowImage.BMP_set_croprect_to_mask).
   * </pre>
   * 
   * @param simage the image for which to generate a thumbnail
   */
  public synchronized void createThumb(Snowbnd simage)
  {
    createThumb(simage, BufferedImage.TYPE_INT_RGB);
  }

  public void createBlankThumb()
  {
    setPaintImage(null);
  }

  /**
   * Creates a thumbnail of the <code>SnowImage</code> parameter.
   * 
   * <pre>
   * Note: the SnowImage should have already been made navigable 
   * (either via SnowImage.BMP_load_image or SnowImage.BMP_decompress_bitmap 
   * followed by a call to SnowImage.BMP_set_croprect_to_mask).
   * </pre>
   * 
   * @param simage the image for which to generate a thumbnail
   * @param imageType the <code>BufferedImage</code> pixel type
   */
  public synchronized void createThumb(Snowbnd simage, int imageType)
  {
    // A null source gets the shared white placeholder instead of the loading animation.
    if (simage == null)
      {
        setPaintImage(getBlankImage());
        return;
      }
    try
    {
      int imageWidth = simage.getWidth();
      int imageHeight = simage.getHeight();
      int xDPI = simage.getXdpi();
      int yDPI = simage.getYdpi();

      Dimension thumbSize = ImageUtils.getThumbnailSize(getPreferredSize().width, imageWidth, imageHeight, xDPI, yDPI);

      Image newPaintImage = new BufferedImage(thumbSize.width, thumbSize.height, imageType);
      Graphics gImage = newPaintImage.getGraphics();

      // alias mode used when rendering the thumbnail
      simage.alias = 4;
      simage.IMG_set_croprect(0, 0, imageWidth, imageHeight);

      synchronized (simage)
      {
        // The scroll-bar adjustments from ImageUtils are added to the target size, so the bitmap
        // is drawn to fit the thumbnail exactly.
        simage.IMG_display_bitmap(gImage, 0, 0, thumbSize.width + ImageUtils.getVSBAdjustment(simage), thumbSize.height + ImageUtils.getHSBAdjustment(simage));
      }

      setPaintImage(newPaintImage);
    }
    catch (Throwable t)
      {
        Logger.getInstance().printStackTrace(t);
      }
    finally
    {
      // The finally block always runs finalize on the caller's image, even on success. Callers
      // must not use simage afterwards.
      simage.finalize();
    }
  }

  /**
   * updates the thumb image from the image in its parent
   * 
   * @param imagePanelSnowImage
   */
  public void updateThumbImage(Snowbnd imagePanelSnowImage)
  {
    // The work happens on a copy so the viewer's image is not re-cropped. Only that copy is
    // finalized afterwards.
    Snowbnd simage = new Snowbnd(imagePanelSnowImage);
    try
    {

      int imageWidth = simage.getWidth();
      int imageHeight = simage.getHeight();
      double ratio = ImageUtils.fitToFrame(simage, getPreferredSize());
      int dispWidth = (int) (((double) imageWidth) * ratio);
      int dispHeight = (int) (((double) imageHeight) * ratio);

      // ARGB is used here, unlike the RGB default in createThumb. The size comes from fitToFrame's
      // ratio, e.g. ratio 0.1 on 850x1100 gives 85x110.
      Image newPaintImage = new BufferedImage(dispWidth, dispHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics gImage = newPaintImage.getGraphics();
      simage.IMG_set_croprect(0, 0, imageWidth, imageHeight);
      synchronized (simage)
      {
        simage.IMG_display_bitmap(gImage, 0, 0, dispWidth + ImageUtils.getVSBAdjustment(simage), dispHeight + ImageUtils.getHSBAdjustment(simage));
      }

      setPaintImage(newPaintImage);
    }
    catch (Throwable t)
      {
        Logger.getInstance().printStackTrace(t);
      }

    finally
    {
      if (simage != imagePanelSnowImage)
        simage.finalize();
    }
  }

  /**
   * Creates a thumbnail of the document with the given <code>pageNumber</code>.
   * 
   * @param c a generic <code>Container</code>
   * @param inputPage the image file or URL to open
   * @param pageNumber the page number to retrieve
   * @param visibleStartRange the start page of the visible thumbnails
   * @param visibleEndRange the end page of the visible thumbnails
   * @param mode the Mode of the dialog
   */
  public synchronized void createThumb(Container c, String inputPage, int pageNumber, int visibleStartRange, int visibleEndRange, int mode)
  {
    Snowbnd pageImage = new Snowbnd();
    // These three document-input settings are applied before decoding. Their values are passed
    // through as given.
    pageImage.IMGLOW_set_document_input(72, 24, 0x56);
    pageImage.IMGLOW_set_document_input(72, 24, 0x54);
    pageImage.IMGLOW_set_document_input(72, 24, 0x3b);

    try
    {
      int stat = -1;
      // Any path starting with "http" is read as a stream. Everything else is read as a file path.
      if (!inputPage.startsWith("http"))
        stat = pageImage.IMG_decompress_bitmap(inputPage, pageNumber);
      else
        stat = pageImage.IMG_decompress_bitmap_stream(inputPage, pageNumber);

      // A negative status means the page could not be decoded, for example because it is out of
      // range, and the not-found image is shown instead.
      if (stat >= 0)
      {
        // This inner createThumb also finalizes pageImage, so it is finalized twice on the success
        // path.
        createThumb(pageImage);
      }
      else
      {
        setPaintImage(getPageNotFoundImage());
      }
    }
    catch (Throwable t)
      {
        Logger.getInstance().printStackTrace(t);
      }
    finally
    {
      pageImage.finalize();
    }
  }

  /**
   * Paints this Component.
   * 
   * @param g the Graphics
   */
  @Override
  public void paintComponent(Graphics g)
  {
    Dimension size;
    int width;
    int height;

    super.paintComponent(g);

    size = getSize();
    width = size.width;
    height = size.height;

    // wait() is called without holding this object's monitor, which throws
    // IllegalMonitorStateException. The empty catch swallows it, so painting just proceeds.
    if (block)
    {
      try
      {
        wait();
      }
      catch (Exception ex)
      {
      }
    }
    block();

    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);

    g.setColor(borderColor);
    g.drawRect(0, 0, width - 1, height - 1);

    // Needed to calculate the location of the zoom rectangle
    int startx = 0;
    int starty = 0;

    if (mPaintImage != null)
    {
      int imageWidth = mPaintImage.getWidth(null);
      int imageHeight = mPaintImage.getHeight(null);
      startx = (width - imageWidth) / 2;
      starty = (height - imageHeight) / 2;

      // The image is inset 1 pixel inside the panel border. This is the origin that setZoomRect's
      // +1 offset assumes.
      g.drawImage(mPaintImage, startx + 1, starty + 1, imageWidth - 2, imageHeight - 2, null);
      g.setColor(gImageBorderColor);
      g.drawRect(startx + 1, starty + 1, imageWidth - 2, imageHeight - 3);
    }
    else
    {
      int margin = 20;
      g.setColor(Color.white);
      g.fillRect(margin, 1, width - (2 * margin), height - 2);

      //
      // if we're still loading the page, display a loading icon
      //
      if (gLoadingImage != null)
      {
        int loadingWidth = gLoadingImage.getWidth(null);
        int loadingHeight = gLoadingImage.getHeight(null);
        g.drawImage(gLoadingImage, (getWidth() / 2) - (loadingWidth / 2), (getHeight() / 2) - (loadingHeight / 2), null);
      }
    }

    // adds the annotation mask
    if (hasAnnotation)
      g.drawImage(gAnnotationMask, 0, 0, null);

    if (isCurrentlyViewed() && mPaintImage != null)
    {
      g.setColor(gCurrentlyViewedColor);
      for (int i = 0; i < CURRENTLY_VIEWED_THICKNESS; i++)
      {
        g.drawRect(i, i, width - (1 + 2 * i), height - (1 + 2 * i));
      }

      // 
      // Calculation reference rectangle for the zoom rectangle. 
      //
      g.setColor(gZoomBorderColor);
      int paintRectX = thumbZoomRectX;
      int paintRectY = thumbZoomRectY;
      int paintRectWidth = thumbZoomRectWidth;
      int paintRectHeight = thumbZoomRectHeight;

      // The zoom frame is kept inside the image start and clear of the currently-viewed frame. The
      // width and height are then cut so the frame cannot cross the far edges.
      paintRectX = Math.max(paintRectX, startx);
      paintRectY = Math.max(paintRectY, starty);
      paintRectX = Math.max(paintRectX, CURRENTLY_VIEWED_THICKNESS);
      paintRectY = Math.max(paintRectY, CURRENTLY_VIEWED_THICKNESS);

      paintRectWidth = Math.min(paintRectWidth, width - paintRectX - CURRENTLY_VIEWED_THICKNESS);
      paintRectHeight = Math.min(paintRectHeight, height - paintRectY - CURRENTLY_VIEWED_THICKNESS);
      for (int i = 0; i < ZOOM_THICKNESS; i++)
      {
        g.drawRect(paintRectX + i, paintRectY + i, paintRectWidth - (2 * i), paintRectHeight - (2 * i));
      }
    }
    if (isSelectedForManipulation() && mPaintImage != null)
    {
      g.setColor(gManipulatedColor);
      // With thickness 3 on each frame, this loop draws rings at insets 2, 3 and 4.
      for (int i = CURRENTLY_VIEWED_THICKNESS - 1; i < CURRENTLY_VIEWED_THICKNESS - 1 + SELECTED_FOR_MANIPULATION_THICKNESS; i++)
      {
        g.drawRect(i, i, width - (1 + 2 * i), height - (1 + 2 * i));
      }
    }

    // A RuntimeException thrown earlier in paint would skip this line and leave block set to true.
    unblock();
  }

  /**
   * Marks this panel as busy painting.
   */
  public void block()
  {
    block = true;
  }

  /**
   * Clears the busy flag and wakes up waiting threads.
   */
  public synchronized void unblock()
  {
    block = false;
    notifyAll();
  }

  /**
   * Updates this thumbnail panel with the given <code>Image</code>.
   * 
   * @param dispImage the <code>Image</code>
   * @exception Exception if a process is interrupted
   */
  public synchronized void updateThumb(Image dispImage) throws Exception
  {
    // This resets the zoom before the swap, so the new image does not reapply the old zoom rect.
    setZoomRect(0, 0, 0, 0);
    setPaintImage(dispImage);
  }

  private static Image gBlankImage = null;

  protected static Image getPageNotFoundImage()
  {
    return gPageNotFoundImage;
  }

  protected static Image getBlankImage()
  {
    if (gBlankImage == null)
      {
        // This is a lazily created 93x125 white image shared by every panel. The creation is not
        // synchronized.
        gBlankImage = new BufferedImage(93, 125, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics g = gBlankImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, gBlankImage.getWidth(null), gBlankImage.getHeight(null));
      }

    return gBlankImage;
  }

  private JLabel mAnimatedPanel;
}
