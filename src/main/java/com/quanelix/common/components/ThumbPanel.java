package com.quanelix.common.components;

import Snow.Snowbnd;

import com.quanelix.common.utils.ImageUtils;
import com.quanelix.common.utils.Logger;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that draws a scaled thumbnail centred on a tinted background. Over it go a blue zoom
 * rectangle and, when selected, a red border.
 */
public class ThumbPanel extends JPanel
{
    private boolean block = false;
    private Snowbnd mDispImage;
    private static final Color THUMB_BACKGROUND = new Color(238, 242, 251);
    /**
     * -1 until setIndex is called.
     */
    private int index = -1;
    private static Image gLoadingImage;
    private boolean selected = false;

    //   The size and location of the viewing window relative to the image
    private double zoomRectX;
    private double zoomRectY;
    private double zoomRectWidth;
    private double zoomRectHeight;

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setTheZoomRect(double rectX, double rectY, double rectWidth, double rectHeight)
    {
        this.zoomRectX = rectX;
        this.zoomRectY = rectY;
        this.zoomRectWidth = rectWidth;
        this.zoomRectHeight = rectHeight;
    }

    public int getIndex()
    {
        return index;
    }

    public static void setLoadingImage(Image loadingImage)
    {
        gLoadingImage = loadingImage;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Class Constructor.
     */
    public ThumbPanel()
    {
        super();
    }

    /**
     * Method block.
     */
    public void block()
    {
        block = true;
    }

    /**
     * Creates the thumbnail from the given image; the container is not used.
     *
     * @param c
     * @param dispImage
     */
    public synchronized void createThumb(Container c, Snowbnd dispImage)
    {
        createThumb(dispImage);
    }

    /**
     * Scales the given image down to fit the panel and displays it.
     *
     * @param dispImage
     */
    public synchronized void createThumb(Snowbnd dispImage)
    {
		mDispImage = dispImage;
        // The ratio scales the image to fit the preferred size. The thumbnail is made at ratio
        // times each side, truncated to int.
        double ratio = ImageUtils.fitToFrame(dispImage, getPreferredSize());

        // Resets the crop to the whole image so the thumbnail covers all of it.
        dispImage.IMG_set_croprect(0, 0, dispImage.getWidth(), dispImage.getHeight());

        int dispHeight = (int) (ratio * dispImage.getHeight());
        int dispWidth = (int) (ratio * dispImage.getWidth());

        dispImage.IMG_create_thumbnail(dispWidth, dispHeight);
        repaint();
    }

    /**
     * Creates the thumbnail from the first page of the named image.
     *
     * @param name
     */
    public synchronized void createThumb(String name)
    {
        createThumb(name, 0);
    }

    /**
     * Loads the given page of the named image, from a URL or a file,
     * and creates the thumbnail if loading succeeded.
     *
     * @param name
     * @param page
     */
    public synchronized void createThumb(String name, int page)
    {
        Snowbnd pageImage = new Snowbnd();
        int stat = -1;

        // Any name that starts with "http" is read as a stream; everything else is read as a file
        // path.
        if (name.startsWith("http"))
        {
            stat = pageImage.IMG_decompress_bitmap_stream(name, page);
        }
        else
        {
            stat = pageImage.IMG_decompress_bitmap(name, page);
        }

        // A negative status means decoding failed. The current thumbnail then stays as it is.
        if (stat >= 0)
        {
            createThumb(pageImage);
        }
    }

    /**
     * Method getImage.
     *
     * @return Snowbnd
     */
    public synchronized Snowbnd getImage()
    {
        return mDispImage;
    }

    /**
     * Method paintComponent.
     *
     * @param g
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // paintComponent is not synchronized, so wait() here throws IllegalMonitorStateException,
        // which is caught. The block flag never makes painting wait.
        if (block)
        {
            try
            {
                wait();
            }
            catch (IllegalMonitorStateException imse)
            {
                // the monitor is not held here
            }
            catch (Exception e)
            {
                Logger.getInstance().printStackTrace(e);
            }
        }
        block();

        // Checked only after super.paintComponent has already used g.
        if (g == null)
        {
            return;
        }

        g.setColor(THUMB_BACKGROUND);
        g.fillRect(0, 0, getSize().width, getSize().height);
        g.setColor(Color.black);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);

        if (mDispImage != null)
        {
            int imageWidth = mDispImage.getWidth();
            int imageHeight = mDispImage.getHeight();

            // Centres the thumbnail. The 1-pixel inset on each side keeps the drawn image inside
            // the black border.
            int startx = (getSize().width - imageWidth) / 2;
            int starty = (getSize().height - imageHeight) / 2;

            // Turns the library's stack printing off just for this draw call, then restores the
            // previous setting.
            boolean wasPrintStack = mDispImage.PrintStack;
            mDispImage.PrintStack = false;

            synchronized (mDispImage)
            {
                mDispImage.IMG_display_bitmap(g, startx + 1, starty + 1, imageWidth - 2, imageHeight - 2);
            }

            mDispImage.PrintStack = wasPrintStack;

            g.setColor(Color.blue);

            // Maps the fractional zoom rectangle onto the drawn thumbnail, offset by the same
            // centring and inset as the image.
            int zoomX = (int) (startx + 1 + (this.zoomRectX * imageWidth));
            int zoomY = (int) (starty + 1 + (this.zoomRectY * imageHeight));
            int zoomWidth = (int) (this.zoomRectWidth * imageWidth);
            int zoomHeight = (int) (this.zoomRectHeight * imageHeight);
            g.drawRect(zoomX, zoomY, zoomWidth, zoomHeight);
        }

        if (isSelected())
        {
            g.setColor(Color.red);
            g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        }

        unblock();
    }

    /**
     * Method unblock.
     */
    public synchronized void unblock()
    {
        block = false;
        notifyAll();
    }

    /**
     * Method updateThumb.
     *
     * @param dispImage
     * @throws Exception
     */
    public synchronized void updateThumb(Snowbnd dispImage) throws Exception
    {
        mDispImage = dispImage;
        // Resets the zoom rectangle to zero size for the new image.
        setTheZoomRect(0, 0, 0, 0);
        repaint();
    }
}
