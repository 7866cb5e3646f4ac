/*
 * Pairs a StringBuffer with a Font. Both are null until set.
 */
package com.quanelix.office;

import java.awt.Font;

class TextStyle
{
  StringBuffer buffer;
  Font font;
}
