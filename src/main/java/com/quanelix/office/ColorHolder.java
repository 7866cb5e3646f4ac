/*
 * Mutable holder for one AWT Color, which starts out null.
 */
package com.quanelix.office;

import java.awt.Color;

class ColorHolder
{
    Color color;

    public ColorHolder()
    {
        this.color = null;
    }
}
