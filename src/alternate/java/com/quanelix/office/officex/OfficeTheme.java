/*
 * Defines a lookup that maps a name to a theme Color.
 */
package com.quanelix.office.officex;

import com.quanelix.office.officex.helper.Color;

public interface OfficeTheme {
   Color getColor(String name);

}
