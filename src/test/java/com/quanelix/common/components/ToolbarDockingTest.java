/*
 * Checks where each flex snap toolbar UI offers to dock inside a 400x300 panel. The horizontal UI
 * answers NORTH or SOUTH for points near the top or bottom edge and null near the sides. The
 * vertical UI answers WEST or EAST near the sides and null near the top and bottom.
 */
package com.quanelix.common.components;

import org.junit.jupiter.api.Test;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.Point;

import javax.swing.JToolBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ToolbarDockingTest {

    /**
     * The panel is sized but never shown; only its size enters the docking queries.
     */
    private static Panel frameArea() {
        Panel area = new Panel();
        area.setSize(400, 300);
        return area;
    }

    @Test
    void horizontalToolbarDocksOnlyAtTopAndBottom() {
        JToolBar bar = new JToolBar();
        HorizontalFlexSnapToolbarUI ui = new HorizontalFlexSnapToolbarUI();
        bar.setUI(ui);
        bar.setSize(200, 20);
        Panel area = frameArea();

        // The points lie 5 pixels inside an edge, halfway along it; the point 200,5 is near the
        // top, and 5,150 is near the left.
        assertEquals(BorderLayout.NORTH, ui.getDockingConstraint(area, new Point(200, 5)));
        assertEquals(BorderLayout.SOUTH, ui.getDockingConstraint(area, new Point(200, 295)));
        assertNull(ui.getDockingConstraint(area, new Point(5, 150)));
        assertNull(ui.getDockingConstraint(area, new Point(395, 150)));
    }

    @Test
    void verticalToolbarDocksOnlyAtLeftAndRight() {
        JToolBar bar = new JToolBar(JToolBar.VERTICAL);
        VerticalFlexSnapToolbarUI ui = new VerticalFlexSnapToolbarUI();
        bar.setUI(ui);
        bar.setSize(20, 200);
        Panel area = frameArea();

        // The same four points as above, now expected to match the vertical layout.
        assertEquals(BorderLayout.WEST, ui.getDockingConstraint(area, new Point(5, 150)));
        assertEquals(BorderLayout.EAST, ui.getDockingConstraint(area, new Point(395, 150)));
        assertNull(ui.getDockingConstraint(area, new Point(200, 5)));
        assertNull(ui.getDockingConstraint(area, new Point(200, 295)));
    }
}
