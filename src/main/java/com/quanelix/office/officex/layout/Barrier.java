package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;

import java.util.ArrayList;

/**
 * An obstacle on the page that text layout must flow around, such as a margin, graphic, header,
 * footer or table; its cached range must follow its size and position.
 */
public class Barrier extends OnScreen
{

    public enum Type
    {
        RIGHTMARGIN, LEFTMARGIN, TOPMARGIN, BOTTOMMARGIN, GRAPHIC, FOOTER, HEADER, TABLE

    }

    public Type type;

    @Override
    public void setWidth(float width)
    {
        super.setWidth(width);
        // The range is rebuilt only once it exists, so the constructor's early setWidth/setHeight
        // calls don't build it from a not-yet-set position.
        if (range != null)
        {
            // The range is rebuilt from position and size because it is cached and not derived on
            // each getRange call.
            range = new Range(getPosition(), getWidth(), getHeight());
        }
    }

    @Override
    public void setHeight(float height)
    {
        super.setHeight(height);
        if (range != null)
        {
            range = new Range(getPosition(), getWidth(), getHeight());
        }
    }

    Range range;

    /**
     * Constructs a Barrier
     * 
     * @param pos
     *            - position on the page
     * @param width
     *            - width of the barrier
     * @param height
     *            - height of the barrier
     */
    public Barrier(Point pos, float width, float height)
    {
        // Height and width are set before the range exists, so these calls skip the rebuild; the
        // range is built once, at the end of the constructor.
        this.setHeight(height);
        this.setWidth(width);
        this.pos = pos;
        // The range is built from the arguments, which match the fields set above.
        range = new Range(pos, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Range getRange()
    {
        return range;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void move(Point point)
    {
        // The point is an offset added to the current position, not an absolute target.
        float newX = (this.getPosition().getX()) + point.getX();
        float newY = (this.getPosition().getY()) + point.getY();

        // The range is rebuilt along with the position, so getRange reflects the new bounds.
        pos = new Point(newX, newY);
        range = new Range(pos, getWidth(), getHeight());

    }

    @Override
    public void setPosition(Point point) throws InterruptedException
    {
        super.setPosition(point);
        // The range is replaced after the superclass stores the point, so collision checks see the
        // new location.
        range = new Range(point, getWidth(), getHeight());
    }

    /**
     * Determine whether or not the list contains a Barrier of the following
     * Type.
     * 
     * @param list
     *            - list of Barriers
     * @param type
     *            - Type being looked for
     * @return true if the list contains the barrier
     */
    public static boolean containsType(ArrayList<Barrier> list, Type type)
    {
        // This is a linear scan that stops at the first match; an empty list returns false.
        for (Barrier barrier : list)
        {
            if (barrier.type == type)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the right most object
     */
    public static Barrier getRightMostObstacle(ArrayList<Barrier> obstacles)
    {
        // Only TABLE and GRAPHIC barriers count; margins, headers and footers are ignored, and
        // null is returned when none are present.
        Barrier rightMostObstacle = null;
        for (Barrier b : obstacles)
        {
            if (b.type == Type.TABLE || b.type == Type.GRAPHIC)
            {
                if (rightMostObstacle == null)
                {
                    rightMostObstacle = b;
                }
                else if (b.getRange().getxMax() > rightMostObstacle.getRange()
                        .getxMax())
                {
                    rightMostObstacle = b;
                }
            }
        }
        return rightMostObstacle;
    }

    /**
     * Gets the left most object
     */
    public static Barrier getLeftMostObstacle(ArrayList<Barrier> obstacles)
    {
        // Same filter as getRightMostObstacle, picking the smallest xMin; ties keep the earliest
        // barrier, and null is returned when none match.
        Barrier rightMostObstacle = null;
        for (Barrier b : obstacles)
        {
            if (b.type == Type.TABLE || b.type == Type.GRAPHIC)
            {
                if (rightMostObstacle == null)
                {
                    rightMostObstacle = b;
                }
                else if (b.getRange().getxMin() < rightMostObstacle.getRange()
                        .getxMin())
                {
                    rightMostObstacle = b;
                }
            }
        }
        return rightMostObstacle;
    }

    /**
     * Gets the bottom most object
     */
    public static Barrier getBottomMostObstacle(ArrayList<Barrier> obstacles)
    {
        // Picks the TABLE or GRAPHIC barrier with the largest yMax, which is the lowest on the
        // page in screen coordinates; null is returned when none match.
        Barrier rightMostObstacle = null;
        for (Barrier b : obstacles)
        {
            if (b.type == Type.TABLE || b.type == Type.GRAPHIC)
            {
                if (rightMostObstacle == null)
                {
                    rightMostObstacle = b;
                }
                else if (b.getRange().getyMax() > rightMostObstacle.getRange()
                        .getyMax())
                {
                    rightMostObstacle = b;
                }
            }
        }
        return rightMostObstacle;
    }

    @Override
    public String toString()
    {
        // This throws a NullPointerException if type was never assigned.
        return type.toString();
    }
}
