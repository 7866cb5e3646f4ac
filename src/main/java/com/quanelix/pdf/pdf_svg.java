/*
 * Writes SVG markup for a PDF renderer: path outlines, clip paths, linear gradients, single-glyph
 * text elements and base64-embedded raster images, each appended to an SNBD_EXTSTREAM through
 * docext.snbd_update_string or snbd_update_buff. Device coordinates become points by multiplying
 * by 72 and dividing by the stream's X resolution, which is used for both axes. Shared state lives
 * on the stream: itpos supplies element ids, path_id names the current path, the zero-terminated
 * clip_id array lists active clip paths, start_text marks an open text group and begin_path an
 * unfinished path element. Calls must be ordered: beginPath, then moveTo, lineTo and curveTo, then
 * endPath, paintPath or writeGradient to close the element; drawText opens a styled group that
 * closeText or endTextGroups later closes.
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Locale;

/**
 * Holds only static methods, and keeps no state of its own; everything persistent is read from and
 * written back to the SNBD_EXTSTREAM or GraphicsState passed in.
 */
public final class pdf_svg
{
  /**
   * Opens a path definition inside a defs block with id ID<itpos>, leaving the d attribute open so
   * moveTo, lineTo and curveTo can append commands to it. Any open text group is closed first so
   * the defs does not end up nested inside it. endPath, paintPath or writeGradient must later
   * close the attribute, and endPath or paintPath also close the defs.
   */
  static void beginPath(SNBD_EXTSTREAM extstream_local)
  {
    endTextGroups(extstream_local);

    int itpos = extstream_local.getItpos();
    int lineCap = extstream_local.getLineCap();
    int lineJoin = extstream_local.getLineJoin();

    docext.snbd_update_string(extstream_local,"<defs>");


    // paintPath, addClipPath and writeGradient refer back to this path through use elements by
    // this id, so it must be recorded before any of them run.
    extstream_local.setPath_id(itpos);
    String buff;
    // A cap or join value of 0 leaves that attribute out entirely; 1 maps to round and any other
    // nonzero value to square. For example lineCap 0 with lineJoin 2 writes only
    // stroke-linejoin="square", while lineCap 1 with lineJoin 1 writes both attributes as round.
    if ((lineCap == 0) && (lineJoin == 0))
    {
       buff = String.format(Locale.US,"<path id=\"ID%d\" d=\"", itpos);
    }
    else
    {
      if (lineCap == 0)
      {
        String temp_format = "round";
        if (lineJoin != 1) {
          temp_format = "square";
        }
         buff = String.format(Locale.US,"<path id=\"ID%d\" stroke-linejoin=\"%s\" d=\" ", itpos, temp_format);
      }
      else
      {
        if (lineJoin == 0)
        {
          String temp_format = "round";
          if (lineCap != 1) {
            temp_format = "square";
          }
           buff = String.format(Locale.US,"<path id=\"ID%d\" stroke-linecap=\"%s\" d=\" ", itpos, temp_format);
        }
        else {
          buff = String.format(Locale.US,
                  "<path id=\"ID%d\" stroke-linecap=\"%s\" stroke-linejoin=\"%s\" d=\" ",
                  itpos,
                  lineCap == 1 ? "round" : "square", lineJoin == 1 ? "round" : "square");
        }
      }
    }


    docext.snbd_update_string(extstream_local,buff);
  }

  /**
   * Appends an absolute move command in points. For example x=300 at 300 dpi becomes 72.000. A
   * coordinate that is exactly zero is written as a bare 0 rather than 0.000. The y value is not
   * flipped here, so callers must supply y already in SVG's top-down orientation.
   */
  static void moveTo(SNBD_EXTSTREAM extstream_local, double x, double y)
  {
    double newx = x * 72.0D / extstream_local.getXdpi();
    double newy = y * 72.0D / extstream_local.getXdpi();
    // No separator is written before the command letter; the letter itself divides it from the
    // previous command in the d attribute.
    if ((newx == 0.0D) && (newy == 0.0D))
    {
      String temp_str = "M0 0";

      docext.snbd_update_string(extstream_local,temp_str);
      return;
    }
    if (newx == 0.0D)
    {
      String buff = String.format(Locale.US,"M0 %3.3f", newy);
      docext.snbd_update_string(extstream_local,buff);
      return;
    }
    if (newy == 0.0D)
    {
      String buff = String.format(Locale.US,"M%3.3f 0", newx);
      docext.snbd_update_string(extstream_local,buff);
      return;
    }
    String buff = String.format(Locale.US,"M%3.3f %3.3f", newx, newy);
    docext.snbd_update_string(extstream_local,buff);
  }

  /**
   * Appends an absolute line command, converted the same way as moveTo, with the same shortening
   * of exact zeros to a bare 0.
   */
  static void lineTo(SNBD_EXTSTREAM extstream_local, double x, double y)
  {
    double newx = x * 72.0D / extstream_local.getXdpi();
    double newy = y * 72.0D / extstream_local.getXdpi();
    if ((newx == 0.0D) && (newy == 0.0D))
    {
      String buff = "L0 0";
      docext.snbd_update_string(extstream_local,buff);
      return;
    }
    // Only one axis is zero here, since the case where both are zero has already returned.
    if (newx == 0.0D)
    {
      String buff = String.format(Locale.US,"L0 %3.3f", newy);
      docext.snbd_update_string(extstream_local,buff);
    }
    else if (newy == 0.0D)
    {
      String buff = String.format(Locale.US,"L%3.3f 0", newx);
      docext.snbd_update_string(extstream_local,buff);
    }
    else
    {
      String buff = String.format(Locale.US,"L%3.3f %3.3f", newx, newy);

      docext.snbd_update_string(extstream_local,buff);
    }
  }

  /**
   * Appends a cubic Bezier command with two control points and an end point, all six converted
   * from pixels to points. Unlike moveTo and lineTo, zeros are always printed with three decimals.
   */
  static void curveTo(SNBD_EXTSTREAM extstream_local, double x1, double y1, double x2, double y2, double x3, double y3)
  {
    double newx = x1 * 72.0D / extstream_local.getXdpi();
    double newy = y1 * 72.0D / extstream_local.getXdpi();
    double newx2 = x2 * 72.0D / extstream_local.getXdpi();
    double newy2 = y2 * 72.0D / extstream_local.getXdpi();
    double newx3 = x3 * 72.0D / extstream_local.getXdpi();
    double newy3 = y3 * 72.0D / extstream_local.getXdpi();

    String buff = String.format(Locale.US,
            "C%3.3f %3.3f %3.3f %3.3f %3.3f %3.3f", newx, newy, newx2, newy2, newx3, newy3);

    docext.snbd_update_string(extstream_local,buff);
  }

  /**
   * Turns the current path into a new clip path with id ID<itpos>, stored in the first empty slot
   * of clip_id, and returns that slot's index. When no path has been defined yet it writes nothing
   * and returns 0, which is the same value as a clip placed in the first slot.
   */
  static int addClipPath(SNBD_EXTSTREAM extstream_local, int evenodd)
  {
    int i = 0;

    if (extstream_local.getPath_id() == 0) {
      return 0;
    }

    // Finds the first zero entry; the array must contain a zero before its end or this scan runs
    // past it.
    while (extstream_local.getClip_id()[i] != 0) {
      i++;
    }
    extstream_local.getClip_id()[i] = extstream_local.getItpos();

    docext.snbd_update_string(extstream_local,"<defs>");

    String buff = String.format("<clipPath id=\"ID%d\">", extstream_local.getClip_id()[i]);

    docext.snbd_update_string(extstream_local,buff);

    // The mapping is as written: evenodd equal to 0 produces clip-rule evenodd, and any other
    // value produces nonzero.
    if (evenodd == 0) {
      buff = String.format("<use xlink:href=\"#ID%d\" clip-rule=\"evenodd\"/>", extstream_local.getPath_id());
    }
    else {
      buff = String.format("<use xlink:href=\"#ID%d\" clip-rule=\"nonzero\"/>", extstream_local.getPath_id());
    }
    docext.snbd_update_string(extstream_local,buff);

    buff = "</clipPath>";
    docext.snbd_update_string(extstream_local,buff);

    buff = "</defs>";
    docext.snbd_update_string(extstream_local,buff);

    return i;
  }

  /**
   * Closes the d attribute and path element left open by beginPath, and the defs block beginPath
   * opened around them.
   */
  static void endPath(SNBD_EXTSTREAM extstream_local)
  {
    String buff = "\"/>";
    docext.snbd_update_string(extstream_local,buff);

    buff = "</defs>";
    docext.snbd_update_string(extstream_local,buff);
  }

  /**
   * Closes a text run that drawText opened: one </g> per nonzero clip_id entry plus one for the
   * font style group, matching what drawText wrote. Clearing start_text makes a repeated call
   * write nothing, and lets the next drawText open a fresh group.
   */
  static void endTextGroups(SNBD_EXTSTREAM extstream_local)
  {
    if (extstream_local.getStart_text() != 0)
    {
      // The clip groups are counted from the current clip_id array, so the count only matches if
      // no clip was added between drawText and this call.
      String buff;
      if (extstream_local.getClip_id()[0] != 0)
      {
        int i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "</g>";
          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      buff = "</g>";
      docext.snbd_update_string(extstream_local,buff);

      extstream_local.setStart_text(0);
    }
  }

  /**
   * Encodes buf_size bytes of mem_alloc as base64 with no line breaks and no padding characters,
   * and always returns 0. Output is built in chunks of up to 100 lines of 19 three-byte groups,
   * which is 1900 groups or 7600 characters and fits the 7620-byte obuff. Each chunk is flushed
   * with snbd_update_buff before the buffer is reused.
   */
  static int writeBase64(SNBD_EXTSTREAM extstream_local, byte[] mem_alloc, int buf_size)
  {
    int in_count_l = 0;

    int count = 0;
    byte[] b64;
    byte[] obuff = new byte[7620];

    b64 = new byte[96];
    String base64 = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
    // Copies the low byte of each of the 64 alphabet characters into b64[0..63], so each 6-bit
    // value from 0 to 63 indexes its output character directly.
    base64.getBytes(0, 64, b64, 0);
    count = 0;
    while (in_count_l < buf_size)
    {
      int nLine = 0;
      // up to 100 lines of 19 groups per chunk
      while ((nLine < 100) && (in_count_l < buf_size))
      {
        int nGroup = 0;
        while (nGroup < 19)
        {
          // Packs three bytes big-endian into a 24-bit value and writes its four 6-bit slices as
          // characters. For example bytes 0x4D 0x61 0x6E give 0x4D616E, which splits into indices
          // 19, 22, 5 and 46 and is written as TWFu.
          int o = ((mem_alloc[in_count_l] & 0xFF) << 16)
                  + ((mem_alloc[(in_count_l + 1)] & 0xFF) << 8) + (mem_alloc[(in_count_l + 2)] & 0xFF);
          in_count_l += 3;



          obuff[count] = b64[(o >> 18 & 0x3F)];
          count++;

          obuff[count] = b64[(o >> 12 & 0x3F)];
          count++;

          obuff[count] = b64[(o >> 6 & 0x3F)];
          count++;

          obuff[count] = b64[(o & 0x3F)];
          count++;
          // Once three or fewer bytes remain, they are packed left-aligned into o and written as
          // one more four-character group, then the group loop ends. Missing low bytes leave their
          // bits as they are rather than producing padding characters.
          if (in_count_l < buf_size - 3)
          {
            nGroup++;
          } else {
            if (in_count_l < buf_size) {
              o = (mem_alloc[(in_count_l++)] & 0xFF) << 16;
            }
            if (in_count_l < buf_size) {
              o += (mem_alloc[(in_count_l++)] & 0xFF) << 8;
            }
            if (in_count_l < buf_size) {
              o += mem_alloc[(in_count_l++)] & 0xFF;
            }
            obuff[count] = b64[(o >> 18 & 0x3F)];
            count++;

            obuff[count] = b64[(o >> 12 & 0x3F)];
            count++;

            obuff[count] = b64[(o >> 6 & 0x3F)];
            count++;

            obuff[count] = b64[(o & 0x3F)];
            count++;
            break;
          }
        }
        nLine++;
      }
      // Flushes the chunk, whether full or partial, and count is reset so the next chunk starts at
      // the front of obuff.
      docext.snbd_update_buff(extstream_local,obuff, count);


      count = 0;
    }


    J2C.pdfFree(obuff);

    J2C.pdfFree(b64);
    J2C.pdfFree(base64);

    return 0;
  }

  /**
   * Writes a linear gradient with id grad<itpos>, paints it into the current path, or into a
   * rectangle built from clip_x, inside a clip group, and returns the gradient id. paintPath can
   * later pass that id back to fill the path with the gradient.
   */
  static String writeGradient(SNBD_EXTSTREAM extstream_local, PathData path_data, String pattern_id, double[] clip_x)
  {
    int clip = extstream_local.getClip_id()[0];
    int path = extstream_local.getPath_id();

    double x1 = 0.0D;
    double y1 = 100.0D;
    double x2 = 100.0D;
    double y2 = 0.0D;
    String gid = new String("grad" + extstream_local.getItpos());
    String pid = null;

    String buff;
    // If a path element is still open, only its d attribute and element are closed here; the
    // enclosing defs is not.
    if (extstream_local.getBegin_path() != 0)
    {
      buff = "\"/>";
      docext.snbd_update_string(extstream_local,buff);
    }

    // clip_x holds x0, y0, x1, y1. Its corners are traced in order (x0,y0), (x0,y1), (x1,y1),
    // (x1,y0) and closed. For example {10,20,110,70} gives M10.000 20.000 L10.000 70.000 L110.000
    // 70.000 L110.000 20.000 Z under the id ap<itpos>.
    if (clip_x != null)
    {
      pid = new String("ap" + extstream_local.getItpos());

      buff = "<path id=\"%s\" d=\"M%3.3f %3.3f L%3.3f %3.3f L%3.3f %3.3f L%3.3f %3.3f Z\"/> ";
      buff = String.format(Locale.US,
              buff, pid, clip_x[0], clip_x[1], clip_x[0], clip_x[3], clip_x[2], clip_x[3], clip_x[2], clip_x[1]);

      docext.snbd_update_string(extstream_local,buff);
    }

    // xCoords[0..3] are read as start x, start y, end x and end y. The direction is given in
    // percent, starting from x1=0%, y1=100% to x2=100%, y2=0%. x is reversed when the end lies
    // left of the start. y runs 0% to 100% when the start y is greater, and is 0% at both ends
    // when the two are equal. For example {0,5,50,5} gives 0%,0% to 100%,0%.
    if (!path_data.userSpaceUnits) {
      if (path_data.xCoords[2] < path_data.xCoords[0])
      {
        x1 = 100.0D;
        x2 = 0.0D;
      }
      if (path_data.xCoords[1] > path_data.xCoords[3]) {
        y1 = 0.0D;
        y2 = 100.0D;
      }
      else if (path_data.xCoords[1] == path_data.xCoords[3])
        y1 = y2 = 0.0D;
      buff = "<linearGradient id=\"%s\" x1=\"%2.1f%%\" y1=\"%2.1f%%\" x2=\"%2.1f%%\" y2=\"%2.1f%%\">";
      buff = String.format(Locale.US, buff, gid, x1, y1, x2, y2);
    }
    else if (path_data.controlX == null)
    {
      // In user space the y values are flipped against the stream height, and an axis whose two
      // ends are equal is zeroed on both ends. For example height 792 with xCoords
      // {10,100,200,100} gives y1=y2=692, so both become 0 and the gradient is written as 10,0 to
      // 200,0.
      x1 = path_data.xCoords[0];
      x2 = path_data.xCoords[2];
      y1 = extstream_local.getHeight() - path_data.xCoords[1];
      y2 = extstream_local.getHeight() - path_data.xCoords[3];
      if (y1 == y2)
        y1 = y2 = 0.0D;
      if (x1 == x2)
        x2 = x1 = 0.0D;
      buff = "<linearGradient id=\"%s\" x1=\"%2.1f\" y1=\"%2.1f\" x2=\"%2.1f\" y2=\"%2.1f\" gradientUnits=\"userSpaceOnUse\">";
      buff = String.format(Locale.US, buff, gid, x1, y1, x2, y2);
    }
    else
    {
      // controlX is written as the six-entry gradientTransform matrix. The tag is written in two
      // pieces, so the first piece ends without its closing bracket, which the second piece
      // supplies.
      y1 = extstream_local.getHeight() - path_data.xCoords[1];
      y2 = extstream_local.getHeight() - path_data.xCoords[3];
      buff = "<linearGradient id=\"%s\" x1=\"%2.1f\" y1=\"%2.1f\" x2=\"%2.1f\" y2=\"%2.1f\" gradientUnits=\"userSpaceOnUse\"";
      buff = String.format(Locale.US, buff, gid, path_data.xCoords[0], y1, path_data.xCoords[2], y2);
      docext.snbd_update_string(extstream_local,buff);

      buff = " gradientTransform=\"matrix(%3.3f,%3.3f,%3.3f,%3.3f,%3.3f,%3.3f)\">";
      buff = String.format(Locale.US, buff, path_data.controlX[0], path_data.controlX[1], path_data.controlX[2], path_data.controlX[3], path_data.controlX[4], path_data.controlX[5]);
    }


    docext.snbd_update_string(extstream_local,buff);

    // Each indices entry is a packed 0xRRGGBB colour; for example 0xFF8000 becomes rgb(255,128,0).
    // With exactly two entries, the stops are fixed at 0% and 100%.
    if (path_data.indices.length == 2)
    {
      buff = "<stop offset=\"0%%\" style=\"stop-color:rgb(%d,%d,%d);\"/>";
      buff = String.format(buff, (path_data.indices[0] & 0xFF0000) >> 16, (path_data.indices[0] & 0xFF00) >> 8, path_data.indices[0] & 0xFF);


      docext.snbd_update_string(extstream_local,buff);

      buff = "<stop offset=\"100%%\" style=\"stop-color:rgb(%d,%d,%d);\"/>";
      buff = String.format(buff, (path_data.indices[1] & 0xFF0000) >> 16, (path_data.indices[1] & 0xFF00) >> 8, path_data.indices[1] & 0xFF);


      docext.snbd_update_string(extstream_local,buff);
    }
    else
    {
      // For any other count, each stop's offset comes from controlY[k], so controlY needs at least
      // as many entries as indices.
      int len = path_data.indices.length;
      int k = 0;
      while (k < len)
      {
        buff = "<stop offset=\"%2.3f\" style=\"stop-color:rgb(%d,%d,%d);\"/>";
        buff = String.format(Locale.US, buff, path_data.controlY[k], (path_data.indices[k] & 0xFF0000) >> 16, (path_data.indices[k] & 0xFF00) >> 8, path_data.indices[k] & 0xFF);


        docext.snbd_update_string(extstream_local,buff);
        k++;
      }
    }

    buff = "</linearGradient>";
    docext.snbd_update_string(extstream_local,buff);

    // The first clip id is used when it is positive; otherwise the current path id is placed in
    // the clip-path reference.
    buff = "<g clip-path=\"url(#ID%d)\">";
    buff = String.format(buff, clip > 0 ? clip : path);
    docext.snbd_update_string(extstream_local,buff);

    // When a clip_x rectangle was written, the fill goes onto that rectangle by its ap id;
    // otherwise it goes onto the current path by its numeric id.
    if (pid == null)
      buff = "<use xlink:href=\"#ID%d\" fill=\"url(#%s)\"/>";
    else {
      buff = "<use xlink:href=\"#%s\" fill=\"url(#%s)\"/>";
    }
    if (pid == null)
      buff = String.format(buff, path, gid);
    else {
      buff = String.format(buff, pid, gid);
    }
    docext.snbd_update_string(extstream_local,buff);

    buff = "</g>";
    docext.snbd_update_string(extstream_local,buff);

    return gid;
  }

  /**
   * Writes a white-filled rectangle spanning the clip_x corners and returns the id clipBox. Width
   * and height are the differences of the corners; for example {10,20,110,70} gives x 10.00, y
   * 20.00, width 100.00 and height 50.00. Every call writes that same id.
   */
  static String writeClipBox(SNBD_EXTSTREAM extstream_local, double[] clip_x)
  {
    String buff = null;

    buff = "<rect id=\"clipBox\" x=\"%3.2f\" y=\"%3.2f\" width=\"%3.2f\" height=\"%3.2f\" style=\"fill:white\" />";

    buff = String.format(Locale.US,
            buff, clip_x[0], clip_x[1], clip_x[2] - clip_x[0], clip_x[3] - clip_x[1]);

    docext.snbd_update_string(extstream_local,buff);

    return new String("clipBox");
  }

  /**
   * Draws the current path: it closes an open path definition, opens one group per clip id (or one
   * plain group), opens a style group for the paint mode, and writes a use element referencing
   * path_id. It then closes the groups in reverse order and clears begin_path so a later gradient
   * or paint does not close the path again.
   */
  static void paintPath(SNBD_EXTSTREAM extstream_local, String gid, boolean convert_width)
  {
    int i = 0;
    String buff = null;
    int fill = extstream_local.getFill_path();

    // Only a begin_path of exactly 1 closes the path here, while writeGradient closes on any
    // nonzero value.
    if (extstream_local.getBegin_path() == 1)
    {
      buff = "\"/>";
      docext.snbd_update_string(extstream_local,buff);
      buff = "</defs>";
      docext.snbd_update_string(extstream_local,buff);
    }
    double line_width = extstream_local.getCur_line_width();

    if (extstream_local.getClip_id()[0] != 0)
    {
      i = 0;
      while (extstream_local.getClip_id()[i] != 0)
      {
        buff = "<g clip-path=\"url(#ID%d)\">";
        buff = String.format(buff, extstream_local.getClip_id()[i]);
        docext.snbd_update_string(extstream_local,buff);
        i++;
      }

    }
    else
    {
      buff = "<g>";
      docext.snbd_update_string(extstream_local,buff);
    }

    // A width of exactly 1.0 is left unconverted, and so is any width when convert_width is false.
    // Otherwise, for example, a width of 4.0 at 144 dpi becomes 2.0 points.
    if ((line_width != 1.0D) && (convert_width == true)) {
      line_width = line_width * 72.0D / extstream_local.getXdpi();
    }
    // A fill opacity of exactly 2.0 is replaced by 0.3, and the new value is stored back on the
    // stream, so later calls see 0.3.
    if (extstream_local.getOpacity_fill() == 2.0D) {
      extstream_local.setOpacity_fill(0.3D);
    }
    // Paint modes: 2 is stroke only, 1 is even-odd fill, 4 is nonzero fill, 5 is even-odd fill
    // with stroke, and 3 is nonzero fill with stroke. Any other value opens no style group, and
    // the matching close below is skipped for it.
    switch (fill)
    {
      case 2:
        // With blend mode 1 and full stroke opacity, a fixed stroke-opacity of 0.50 is written
        // instead of the stored one.
        if ((extstream_local.getBlendmode() == 1.0D)
                && (extstream_local.getOpacity_stroke() == 1.0D))
        {
          buff =
                  "<g style=\"fill-rule:nonzero;fill: none;stroke:rgb(%d,%d,%d);stroke-opacity:%1.2f;stroke-width:%1.2f\">";

          buff = String.format(Locale.US,
                  buff, extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                  extstream_local.getStroke_blue(), 0.5D, line_width);
        }
        else
        {
          if (extstream_local.getOpacity_stroke() < 1.0D)
          {
            buff =
                    "<g style=\"fill-rule:nonzero;fill: none;stroke:rgb(%d,%d,%d);stroke-opacity:%1.2f;stroke-width:%1.2f\">";

            buff = String.format(Locale.US,
                    buff, extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                    extstream_local.getStroke_blue(), extstream_local.getOpacity_stroke(), line_width);
          }
          else
          {
            buff =
                    "<g style=\"fill-rule:nonzero;fill: none;stroke:rgb(%d,%d,%d); stroke-width:%1.2f\">";

            buff = String.format(Locale.US,
                    buff, extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                    extstream_local.getStroke_blue(), line_width);
          }
        }
        docext.snbd_update_string(extstream_local,buff);
        break;
      case 1:
        if (extstream_local.getOpacity_fill() < 1.0D)
        {
          // %s prints the opacity through Double.toString, so 0.3 appears as 0.3 regardless of
          // locale, while the %1.2f forms elsewhere use Locale.US.
          buff = "<g style=\"fill-rule:evenodd; fill: rgb(%d,%d,%d); fill-opacity:%s;\">";

          buff = String.format(
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue(), extstream_local.getOpacity_fill());
        }
        else
        {
          buff = "<g style=\"fill-rule:evenodd; fill: rgb(%d,%d,%d);\">";

          buff = String.format(
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue());
        }
        docext.snbd_update_string(extstream_local,buff);
        break;
      case 4:
        // As in stroke mode, blend mode 1 with full fill opacity writes a fixed opacity, here
        // printed as 0.5.
        if ((extstream_local.getBlendmode() == 1.0D)
                && (extstream_local.getOpacity_fill() == 1.0D))
        {
          buff = "<g style=\"fill-rule:nonzero; fill: rgb(%d,%d,%d); fill-opacity:%s;\">";

          buff = String.format(
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue(), 0.5F);
        }
        else
        {
          if (extstream_local.getOpacity_fill() < 1.0D)
          {
            buff = "<g style=\"fill-rule:nonzero; fill: rgb(%d,%d,%d); fill-opacity:%s;\">";

            buff = String.format(
                    buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                    extstream_local.getFill_blue(), extstream_local.getOpacity_fill());
          }
          else
          {
            buff = "<g style=\"fill-rule:nonzero; fill: rgb(%d,%d,%d);\">";

            buff = String.format(
                    buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                    extstream_local.getFill_blue());
          }
        }
        docext.snbd_update_string(extstream_local,buff);
        J2C.pdfFree(buff);
        break;
      case 5:
        if (extstream_local.getOpacity_stroke() < 1.0D)
        {
          if (extstream_local.getOpacity_fill() < 1.0D)
          {
            buff =
                    "<g style=\"fill-rule:evenodd;fill:rgb(%d,%d,%d);fill-opacity:%f;stroke:rgb(%d,%d,%d);stroke-opacity:%1.2f;stroke-width:%1.2f\">";

            buff = String.format(Locale.US,
                    buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                    extstream_local.getFill_blue(), extstream_local.getOpacity_fill(),
                    extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                    extstream_local.getStroke_blue(), extstream_local.getOpacity_stroke(), line_width);
          }
          else
          {
            buff =
                    "<g style=\"fill-rule:evenodd;fill:rgb(%d,%d,%d);stroke:rgb(%d,%d,%d);stroke-opacity:%f;stroke-width:%f\">";

            buff = String.format(Locale.US,
                    buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                    extstream_local.getFill_blue(), extstream_local.getStroke_red(),
                    extstream_local.getStroke_green(), extstream_local.getStroke_blue(),
                    extstream_local.getOpacity_stroke(), line_width);
          }
        }
        else if (extstream_local.getOpacity_fill() < 1.0D)
        {
          buff =
                  "<g style=\"fill-rule:evenodd;fill: rgb(%d,%d,%d);fill-opacity:%f;stroke:rgb(%d,%d,%d); stroke-width:%f\">";

          buff = String.format(Locale.US,
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue(), extstream_local.getOpacity_fill(),
                  extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                  extstream_local.getStroke_blue(), line_width);
        }
        else
        {
          buff =
                  "<g style=\"fill-rule:evenodd;fill: rgb(%d,%d,%d);stroke:rgb(%d,%d,%d); stroke-width:%1.2f\">";

          buff = String.format(Locale.US,
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue(), extstream_local.getStroke_red(),
                  extstream_local.getStroke_green(), extstream_local.getStroke_blue(), line_width);
        }
        docext.snbd_update_string(extstream_local,buff);
        break;
      case 3:
        if (extstream_local.getOpacity_stroke() < 1.0D)
        {

          if (extstream_local.getOpacity_fill() < 1.0D)
          {
            buff =
                    "<g style=\"fill-rule:nonzero;fill:rgb(%d,%d,%d);fill-opacity:%1.2f;stroke:rgb(%d,%d,%d);stroke-opacity:%1.2f;stroke-width:%1.2f\">";

            buff = String.format(Locale.US,
                    buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                    extstream_local.getFill_blue(), extstream_local.getOpacity_fill(),
                    extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                    extstream_local.getStroke_blue(), extstream_local.getOpacity_stroke(), line_width);
          }
          else
          {
            buff =
                    "<g style=\"fill-rule:nonzero;fill:rgb(%d,%d,%d);stroke:rgb(%d,%d,%d);stroke-opacity:%1.2f;stroke-width:%1.2f\">";

            buff = String.format(Locale.US,
                    buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                    extstream_local.getFill_blue(), extstream_local.getStroke_red(),
                    extstream_local.getStroke_green(), extstream_local.getStroke_blue(),
                    extstream_local.getOpacity_stroke(), line_width);
          }

        }
        else if (extstream_local.getOpacity_fill() < 1.0D)
        {
          buff =
                  "<g style=\"fill-rule:nonzero;fill: rgb(%d,%d,%d);fill-opacity:%f;stroke:rgb(%d,%d,%d);stroke-width:%1.2f\">";

          buff = String.format(Locale.US,
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue(), extstream_local.getOpacity_fill(),
                  extstream_local.getStroke_red(), extstream_local.getStroke_green(),
                  extstream_local.getStroke_blue(), line_width);
        }
        else
        {
          buff =
                  "<g style=\"fill-rule:nonzero;fill: rgb(%d,%d,%d);stroke:rgb(%d,%d,%d); stroke-width:%f\">";

          buff = String.format(Locale.US,
                  buff, extstream_local.getFill_red(), extstream_local.getFill_green(),
                  extstream_local.getFill_blue(), extstream_local.getStroke_red(),
                  extstream_local.getStroke_green(), extstream_local.getStroke_blue(), line_width);
        }


        docext.snbd_update_string(extstream_local,buff);
    }


    // A gradient id sets fill on the use element itself, which takes precedence over the fill
    // inherited from the style group.
    if (gid != null)
    {
      buff = "<use xlink:href=\"#ID%d\" fill=\"url(#%s)\"/>";
      buff = String.format(buff, extstream_local.getPath_id(), gid);
      docext.snbd_update_string(extstream_local,buff);
    }
    else
    {
      buff = "<use xlink:href=\"#ID%d\"/>";
      buff = String.format(buff, extstream_local.getPath_id());
      docext.snbd_update_string(extstream_local,buff);
    }
    // Closes the style group only for modes 1 to 5, the same modes that opened one above.
    if ((fill >= 1) && (fill <= 5))
    {
      buff = "</g>";
      docext.snbd_update_string(extstream_local,buff);
    }

    extstream_local.setBegin_path(0);
    // The number of closing tags is counted from clip_id again, so it matches the opening count
    // only while clip_id is unchanged during this call.
    if (extstream_local.getClip_id()[0] != 0)
    {
      i = 0;
      while (extstream_local.getClip_id()[i] != 0)
      {
        buff = "</g>";
        docext.snbd_update_string(extstream_local,buff);
        i++;
      }
    }
    else
    {
      buff = "</g>";
      docext.snbd_update_string(extstream_local,buff);
    }
  }

  /**
   * Returns sqrt(|w·a·w·d + |w·b·w·c||) for width w and CTM entries a to d, an estimate of how
   * much the matrix scales a line width. For example w=1.5 with a=d=2 and b=c=0 gives sqrt(9) = 3.
   */
  static double lineWidthScale(GraphicsState stack, double width)
  {
    double sx = Math.abs(width * stack.ctmA * (width * stack.ctmD)
            + Math.abs(width * stack.ctmB * (width * stack.ctmC)));
    sx = Math.sqrt(sx);
    return sx;
  }

  /**
   * Copies colours, opacities, paint mode and path state from the graphics state onto its stream,
   * masking each colour channel to 0..255. It also stores the current line width in points for
   * paintPath to use.
   */
  static void applyGraphicsState(GraphicsState state_v)
  {
    SNBD_EXTSTREAM extstream_local = state_v.extStream;

    extstream_local.setBegin_path(state_v.pathState);
    extstream_local.setFill_path(state_v.paintMode);
    extstream_local.setFill_red(state_v.fillRed & 0xFF);
    extstream_local.setFill_green(state_v.fillGreen & 0xFF);
    extstream_local.setFill_blue(state_v.fillBlue & 0xFF);
    extstream_local.setStroke_red(state_v.strokeRed & 0xFF);
    extstream_local.setStroke_green(state_v.strokeGreen & 0xFF);
    extstream_local.setStroke_blue(state_v.strokeBlue & 0xFF);
    extstream_local.setOpacity_fill(state_v.fillAlpha);
    extstream_local.setOpacity_stroke(state_v.strokeAlpha);

    double line_width = 1.0D;
    // A positive width is scaled by the CTM and scaleX, made non-negative, and replaced by 1 if it
    // comes out zero. A width of zero or less stays at 1.0. Both are then converted to points, so
    // at 144 dpi a zero width is stored as 0.5, and width 1.5 with a=d=2, scaleX 1 at 72 dpi is
    // stored as 3.0.
    if (state_v.lineWidth > 0.0D)
    {
      line_width = lineWidthScale(state_v, state_v.lineWidth) * state_v.scaleX;

      if (line_width < 0.0D) {
        line_width *= -1.0D;
      }
      if (line_width == 0.0D) {
        line_width = 1.0D;
      }
    }
    line_width = line_width * 72.0D / extstream_local.getXdpi();

    extstream_local.setCur_line_width(line_width);
  }

  /**
   * Maps 0 to 15 to an uppercase hex digit; any larger value throws
   * ArrayIndexOutOfBoundsException.
   */
  public static char toHex(char ch)
  {
    return "0123456789ABCDEF".toCharArray()[ch];
  }

  /**
   * Replaces the five XML special characters with entities; drawText applies it to the font family
   * before placing it in a style attribute.
   */
  private static String escapeXml(String s)
  {
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++)
    {
      char c = s.charAt(k);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Chooses the SVG font family for the current font. With an alias set, it returns the raw
   * fontName bytes up to the first zero, or up to 32 bytes, decoded with the default charset. A
   * null fontName gives Arial.
   */
  static final String getFontName(GraphicsState state_v)
  {
    if (state_v.aliasName != null)
    {
      int count = 0;
      while ((count < 32) && (state_v.fontName[count] != 0)) {
        count++;
      }


      String s = new String(state_v.fontName, 0, count);

      return s;
    }

    if (state_v.fontName == null) {
      return "Arial";
    }
    // txt is a copy with every byte masked to seven bits and one byte value replaced by another.
    // It is returned only when no name test below picks a family. Since all 100 bytes are turned
    // into the string, trailing zero characters remain, which drawText's trim removes.
    byte[] txt = new byte[100];
    for (int k = 0; k < 99; k++)
      txt[k] = 0;
    txt[0] = ((byte)(state_v.fontName[0] & 0x7F));
    int i = 1;
    for (int j = 1; j < J2C.pdfGetStringLen(state_v.fontName); j++) {
      if (state_v.fontName[j] == 45) {
        txt[i] = 32;
        i++;
      }
      else {
        txt[i] = ((byte)(state_v.fontName[j] & 0x7F));
        i++;
      }
    }
    txt[i] = 0;
    // Each test below picks a family when matchesAt returns false. The first test only looks at
    // offset 0, while the loop tries every offset in order and stops at the first test that
    // returns false.
    if (!PDFCommon.matchesAt(state_v.fontName, 0, -1, "MetaPlus")) {
      return "Arial Narrow";
    }
    for (i = 0; i < J2C.pdfGetStringLen(state_v.fontName); i++) {
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Times")) {
        return "Times New Roman";
      }
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Free3of9")) {
        // Choosing this family also clears fontFlag on the graphics state as a side effect.
        state_v.fontFlag = 0;
        return "Free 3 of 9";
      }
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Symbol")) {
        return "Lucida";
      }
      // Plain Wingdings is chosen only when its own test is false and both numbered variants test
      // true. For every Wingdings family, symbolMap maps codes 4 to 1023 to code plus 61440; for
      // example 65 maps to 61505.
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Wingdings")
          && PDFCommon.matchesAt(state_v.fontName, i, -1, "Wingdings2")
          && PDFCommon.matchesAt(state_v.fontName, i, -1, "Wingdings3")) {
        String font = "Wingdings";
        for (int k = 4; k < 1024; k++) {
          state_v.symbolMap.put(k, k + 61440);
        }
        return font;
      }

      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Wingdings2")) {
        String font = "Wingdings 2";
        for (int k = 4; k < 1024; k++) {
          state_v.symbolMap.put(k, k + 61440);
        }
        return font;
      }

      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Wingdings3")) {
        String font = "Wingdings 3";
        for (int k = 4; k < 1024; k++) {
          state_v.symbolMap.put(k, k + 61440);
        }
        return font;
      }


      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Helvetica")) {
        return "Arial";
      }
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Myriad")) {
        return "Helvetica";
      }
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Courier")) {
        return "Courier New";
      }
      if (!PDFCommon.matchesAt(state_v.fontName, i, -1, "Arial")) {
        return "Arial";
      }
    }
    return new String(txt);
  }

  /**
   * Writes one glyph as its own text element. On the first glyph of a run it opens clip groups and
   * a font style group and sets start_text, so later glyphs reuse that group until closeText or
   * endTextGroups closes it. Coordinates are converted to points, but y is not flipped here.
   */
  static void drawText(GraphicsState state_v, double currentpointx, double currentpointy, byte[] chars_v, boolean clip, double chw, double tdwh)
  {

    SNBD_EXTSTREAM extstream_local = state_v.extStream;
    String buff = null;

    if (extstream_local.getStart_text() == 0)
    {
      if (state_v.beginPath != 0) {
        FontFactory.applyFont(state_v);
      }

      if (extstream_local.getClip_id()[0] != 0)
      {
        int i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "<g clip-path=\"url(#ID%d)\">";

          buff = String.format(buff, extstream_local.getClip_id()[i]);

          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }

      int len = 0;
      // Cuts fontName at the first zero, space-like or separator byte, or at 32 bytes, by writing
      // a zero into the caller's array. This change persists for later calls.
      while ((state_v.fontName[len] != 0) && (len < 32) && (state_v.fontName[len] != 32) && (state_v.fontName[len] != 45))
      {
        len++;
      }
      state_v.fontName[len] = 0;

      String fontName = escapeXml(getFontName(state_v));
      // The size is taken as three quarters of the font height, converted to points and made
      // positive; for example a height of 40 at 72 dpi gives 30.00pt. Weight 700 or more adds
      // bold, and a nonzero italic flag adds italic.
      double point_size = state_v.fontHeight * 3 / 4 * 72.0D / extstream_local.getXdpi();
      if (point_size < 0.0D) {
        point_size *= -1.0D;
      }

      if (state_v.fillAlpha < 1.0D)
        buff =
                "<g style=\"font-family:%s;font-size:%3.2fpt;%s%s opacity:%1.2f;\" >";
      else {
        buff = "<g style=\"font-family:%s;font-size:%3.2fpt;%s%s\">";
      }
      if (state_v.fillAlpha < 1.0D)
      {
        buff = String.format(Locale.US, buff, fontName.trim(), point_size, state_v.fontWeight >= 700 ? " font-weight: bold;" : "", state_v.fontItalic != 0 ? " font-style: italic;" : "", state_v.fillAlpha);


      }
      else
      {
        buff = String.format(Locale.US, buff, fontName.trim(), point_size, state_v.fontWeight >= 700 ? " font-weight: bold;" : "", state_v.fontItalic != 0 ? " font-style: italic;" : "");
      }



      docext.snbd_update_string(extstream_local,buff);

      extstream_local.setStart_text(1);
    }

    double newX = currentpointx * 72.0D / extstream_local.getXdpi();
    double newY = currentpointy * 72.0D / extstream_local.getXdpi();

    // Render mode 1 strokes the outline with no fill. A black fill writes a bare text tag that
    // inherits the default fill. Any other colour sets the fill explicitly.
    if (state_v.textRenderMode == 1) {
      buff = "<text style=\"fill:none;stroke:rgb(%d,%d,%d);\"";

      buff = String.format(buff, state_v.strokeRed, state_v.strokeGreen, state_v.strokeBlue);
    }
    else if ((state_v.fillRed == 0) && (state_v.fillGreen == 0) && (state_v.fillBlue == 0))
    {
      buff = "<text";
    }
    else {
      buff = "<text style=\"fill:rgb(%d,%d,%d);\"";

      buff = String.format(buff, state_v.fillRed, state_v.fillGreen, state_v.fillBlue);
    }


    // A zero tdwh counts as equal to chw, so no horizontal compression is applied.
    if (tdwh == 0.0D) {
      tdwh = chw;
    }
    int datalen = 0;
    // An hScale between 0 and 100 with no rotation compresses horizontally. Position moves into
    // the matrix translation and x, y are written as 0; for example hScale 80 gives
    // matrix(0.800,0,0,1,x,y).
    if ((state_v.hScale < 100.0D) && (state_v.hScale > 0.0D) && (state_v.textAngle == 0.0D)) {
      buff = String.format(Locale.US,
              "%s x=\"0\" y=\"0\" transform=\"matrix(%3.3f,0,0,1,%3.3f,%3.3f)\">", buff, state_v.hScale / 100.0D, newX, newY);


    }
    else if (tdwh - chw > 0.001D)
    {
      // When tdwh exceeds chw by more than 0.001, the glyph is squeezed by chw/tdwh; for example 9
      // over 10 gives 0.900. With a rotation the ratio is dropped and the text is turned by the
      // negated angle around its own position.
      if (state_v.textAngle == 0.0D) {
        buff = String.format(Locale.US,
                "%s x=\"0\" y=\"0\" transform=\"matrix(%3.3f,0,0,1,%3.3f,%3.3f)\">", buff, chw / tdwh, newX, newY);



      }
      else
      {


        buff =
                String.format(Locale.US, "%s x=\"%3.3f\" y=\"%3.3f\" transform=\"rotate(%3.3f,%3.3f,%3.3f)\">", buff, newX, newY, -state_v.textAngle, newX, newY);
      }
    }
    else if (state_v.textAngle != 0.0D) {
      buff = String.format(Locale.US, "%s x=\"%3.3f\" y=\"%3.3f\" transform=\"rotate(%3.3f,%3.3f,%3.3f)\">", buff, newX, newY, -state_v.textAngle, newX, newY);
    }
    else
    {
      buff = String.format(Locale.US, "%s x=\"%3.3f\" y=\"%3.3f\">", buff, newX, newY);
    }

    // data holds the glyph text, which is at most eight bytes long for a character reference.
    byte[] data = new byte[10];

    // For a two-byte character, four hex digits are written, chars_v[1] as the high byte and then
    // chars_v[0], between fixed prefix and suffix bytes. For example {0x41,0x04} gives 0441. A
    // pair of -1 bytes, or a code below 32 with a zero low byte, is replaced in the caller's array
    // first.
    if (chars_v[1] != 0)
    {


      data[(datalen++)] = 38;
      data[(datalen++)] = 35;
      data[(datalen++)] = 120;

      if ((chars_v[0] == -1) && (chars_v[1] == -1)) {
        chars_v[0] = 0;
        chars_v[1] = 32;
      }
      if ((chars_v[0] == 0) && ((chars_v[1] & 0xFF) < 32)) {
        chars_v[0] = 0;
        chars_v[1] = 32;
      }
      data[(datalen++)] = (byte) SnbdUtil.toHex((char)(chars_v[1] >> 4 & 0xF));
      data[(datalen++)] = (byte) SnbdUtil.toHex((char)(chars_v[1] & 0xF));
      data[(datalen++)] = (byte) SnbdUtil.toHex((char)(chars_v[0] >> 4 & 0xF));
      data[(datalen++)] = (byte) SnbdUtil.toHex((char)(chars_v[0] & 0xF));
      data[(datalen++)] = 59;
      String ch = new String(data, 0, datalen);
      buff += ch;
    }
    else {
      datalen = 0;

      // A single byte below 32 is first raised to 32, in the caller's array. Bytes above 127 and
      // the two other values tested are written as a two-digit hex reference, and all other bytes
      // are copied as they are.
      if ((chars_v[0] & 0xFF) < 32) {
        chars_v[0] = 32;
      }
      if (((chars_v[0] & 0xFF) > 127) || (chars_v[0] == 38) ||
              (chars_v[0] == 60) || ((chars_v[0] & 0xFF) < 32))
      {
        data[(datalen++)] = 38;
        data[(datalen++)] = 35;
        data[(datalen++)] = 120;

        data[(datalen++)] = (byte) SnbdUtil.toHex((char)(chars_v[0] >> 4 & 0xF));
        data[(datalen++)] = (byte) SnbdUtil.toHex((char)(chars_v[0] & 0xF));

        data[(datalen++)] = 59;
      }
      else if (chars_v[0] == 0)
      {
        data[(datalen++)] = 32;
      }
      else {
        data[(datalen++)] = chars_v[0];
      }
      String ch = new String(data, 0, datalen);
      buff += ch;
    }

    // Each glyph's text element is closed right away, while the style group opened earlier stays
    // open for the next glyph.
    buff += "</text>";

    docext.snbd_update_string(extstream_local,buff);

    return;
  }

  /**
   * Embeds a raster image, and optionally a mask, as a base64 data URI image element in points. It
   * returns 0 on success or imsize[0] when a bitmap cannot be saved. When ctmA and ctmB are both
   * nonzero, placement uses a transform matrix with b and c negated. In that case x and y are
   * reset to 0, the width and height are forced to 1, and bitmap flips are skipped.
   */
  static int drawImage(GraphicsState state, PdfImage imageGS, Snowbnd srcBitmap, int x, int y, int xdpi, int ydpi)
  {
    int datalen = 0;

    byte[] data = null;
    byte[] im_data = null;

    int[] imsize = new int[1];

    int i = 0;

    int do_tran = 0;

    double new_mat_a = 0.0D;
    double new_mat_b = 0.0D;
    double new_mat_c = 0.0D;
    double new_mat_d = 0.0D;
    double new_mat_x = 0.0D;
    double new_mat_y = 0.0D;

    String buff = null;

    SNBD_EXTSTREAM extstream_local = state.extStream;
    if ((state.ctmA != 0.0D) && (state.ctmB != 0.0D)) {
      new_mat_a = state.ctmA;
      new_mat_b = -state.ctmB;
      new_mat_c = -state.ctmC;
      new_mat_d = state.ctmD;

      double ulx = x - state.offsetX;
      double uly = y - state.offsetY;
      // flip to SVG's top-down y axis
      double top = extstream_local.getHeight() - uly - 1.0D - ydpi * 72.0D / extstream_local.getXdpi();

      // For example with height 792, a y offset of 100, ydpi 144 and xdpi 72, top is 792 - 100 - 1
      // - 144 = 547. The translation then also gets ctmC added to x and ctmB added to y.
      new_mat_x = ulx;
      new_mat_y = top;

      new_mat_x += state.ctmC;
      new_mat_y += state.ctmB;

      x = 0;
      y = 0;

      do_tran = 1;
    }


    int fr = state.fillRed & 0xFF;
    int fg = state.fillGreen & 0xFF;
    int fb = state.fillBlue & 0xFF;
    endTextGroups(extstream_local);

    // The soft mask is decoded into its own bitmap: format 2 goes through FontFactory, and
    // anything else is decoded from the raw mask bytes. Polarity is decodeReversed, toggled when
    // invert is 1. The bitmap is inverted when the result is 0, and flipped for negative dpi only
    // when no matrix is used.
    if (imageGS.mask != null) {
      Snowbnd raw_bits = null;
      int blackIsOne_v = 0;

      if (imageGS.mask.format == 2) {
        raw_bits = new Snowbnd();
        FontFactory.loadImageInto(imageGS.mask,raw_bits);
      } else {
        raw_bits = new Snowbnd();

        ByteArrayInputStream input_stream = new ByteArrayInputStream(imageGS.mask.data, 0, imageGS.mask.dataLength);

        DataInputStream is = new DataInputStream(input_stream);

        raw_bits.IMG_decompress_bitmap(is, 0);

        J2C.pdfFree(input_stream);
        J2C.pdfFree(is);
      }
      blackIsOne_v = imageGS.mask.decodeReversed;
      if (imageGS.mask.invert == 1) {
        blackIsOne_v ^= 0x1;
      }
      if ((xdpi < 0) && (do_tran == 0)) {
        raw_bits.IMG_flip_bitmapx();
      }
      if ((ydpi < 0) && (do_tran == 0)) {
        raw_bits.IMG_flip_bitmapy();
      }
      if (blackIsOne_v == 0) {
        raw_bits.IMG_invert_bitmap();
      }


      // Quarter turns are applied to the mask bitmap with the angle times 100, so 90 becomes 9000.
      // rotation is then cleared on the image so the turn is not applied twice.
      if ((imageGS.rotation == 90) || (imageGS.rotation == -90) || (imageGS.rotation == 270) || (imageGS.rotation == -270))
      {
        raw_bits.IMG_rotate_bitmap(imageGS.rotation * 100);
        imageGS.rotation = 0;
      }


      // The encoded mask goes into data and datalen. It is embedded later in place of the main
      // image inside the mask definition.
      data = raw_bits.IMG_save_bitmap(-1, -1, 43, imsize);


      raw_bits.finalize();
      J2C.pdfFree(raw_bits);
      raw_bits = null;
      datalen = imsize[0];
      if (data == null) {
        return imsize[0];
      }
    }

    // Without a matrix, a negative size flips the main bitmap and is made positive. With a matrix
    // the sign is left alone, since the size is forced to 1 below.
    if ((xdpi < 0) && (do_tran == 0)) {
      srcBitmap.IMG_flip_bitmapx();
      xdpi = -xdpi;
    }
    if ((ydpi < 0) && (do_tran == 0)) {
      srcBitmap.IMG_flip_bitmapy();
      ydpi = -ydpi;
    }
    if (srcBitmap.getBitsPerPixel() == 32) {
      srcBitmap.IMG_promote_24();
    }

    // Filters 1 and 512 save with format 13, and all others with format 43. The MIME label chosen
    // below depends only on filter 1 and the absence of a mask.
    if ((imageGS.filter == 1) || (imageGS.filter == 512)) {
      im_data = srcBitmap.IMG_save_bitmap(-1, -1, 13, imsize);

    }
    else
    {
      im_data = srcBitmap.IMG_save_bitmap(-1, -1, 43, imsize);
    }

    if (im_data == null) {
      return imsize[0];
    }



    double newx = x * 72.0D / extstream_local.getXdpi();
    double newy = y * 72.0D / extstream_local.getXdpi();

    // xdpi and ydpi serve as the element's width and height here. A converted value from 0 up to 1
    // is raised to 1; for example 300 at 600 dpi gives 36.0, while 5 at 600 dpi gives 0.6, which
    // becomes 1.0.
    double newxdpi = xdpi * 72.0D / extstream_local.getXdpi();
    double newydpi = ydpi * 72.0D / extstream_local.getXdpi();
    if ((newydpi >= 0.0D) && (newydpi < 1.0D))
      newydpi = 1.0D;
    if ((newxdpi >= 0.0D) && (newxdpi < 1.0D)) {
      newxdpi = 1.0D;
    }
    if (do_tran != 0) {
      newxdpi = 1.0D;
      newydpi = 1.0D;
    }
    // sav_id is taken before itpos is changed below, so every mask id written in this call uses
    // the same value.
    int sav_id = extstream_local.getItpos();



    // For an image mask, the image is placed inside a mask definition here, and after it a
    // rectangle is painted with the fill colour through that mask.
    if (imageGS.imageMask != 0) {
      buff = "<defs>";

      docext.snbd_update_string(extstream_local,buff);
      buff =
              "<mask id=\"mask%d\" x=\"0\" y=\"0\" width=\"%3.3f\" height=\"%3.3f\">";

      buff = String.format(Locale.US, buff, sav_id, newxdpi, newydpi);
      imageGS.maskId = sav_id;

      docext.snbd_update_string(extstream_local,buff);
    }


    // For a soft mask, the mask bitmap is placed inside the definition, and the main image is
    // drawn through it in the block at the end.
    if (imageGS.mask != null) {
      buff = "<defs>";

      docext.snbd_update_string(extstream_local,buff);
      buff =
              "<mask id=\"mask%d\" x=\"0\" y=\"0\" width=\"%3.3f\" height=\"%3.3f\">";

      buff = String.format(Locale.US, buff, sav_id, newxdpi, newydpi);
      imageGS.maskId = sav_id;

      docext.snbd_update_string(extstream_local,buff);
    }




    // Only unmasked images get their clip groups here; masked output gets them later around the
    // element that uses the mask.
    if ((imageGS.imageMask == 0) && (imageGS.mask == null))
    {
      if (extstream_local.getClip_id()[0] != 0)
      {

        i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "<g clip-path=\"url(#ID%d)\">";

          buff = String.format(buff, extstream_local.getClip_id()[i]);

          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      else {
        buff = "<g>";

        docext.snbd_update_string(extstream_local,buff);
      }
    }


    if ((do_tran != 0) && (imageGS.imageMask == 0) && (imageGS.mask == null))
    {
      if (extstream_local.getOpacity_fill() != 1.0D)
      {
        buff = "<image x=\"%3.3f\" y=\"%3.3f\" preserveAspectRatio=\"none\" width=\"%3.3f\" height=\"%3.3f\" transform=\"matrix(%3.3f, %3.3f, %3.3f, %3.3f, %3.3f, %3.3f)\" opacity=\"%3.3f\"";

        buff = String.format(Locale.US, buff, newx, newy, newxdpi, newydpi, new_mat_a, new_mat_b, new_mat_c, new_mat_d, new_mat_x, new_mat_y, extstream_local.getOpacity_fill());



      }
      else
      {
        buff = "<image x=\"%3.3f\" y=\"%3.3f\" preserveAspectRatio=\"none\" width=\"%3.3f\" height=\"%3.3f\" transform=\"matrix(%3.3f, %3.3f, %3.3f, %3.3f, %3.3f, %3.3f)\"";

        buff = String.format(Locale.US, buff, newx, newy, newxdpi, newydpi, new_mat_a, new_mat_b, new_mat_c, new_mat_d, new_mat_x, new_mat_y);
      }




    }
    else if (extstream_local.getOpacity_fill() != 1.0D)
    {
      buff = "<image x=\"%3.3f\" y=\"%3.3f\" preserveAspectRatio=\"none\" width=\"%3.3f\" height=\"%3.3f\" opacity=\"%3.3f\"";

      buff = String.format(Locale.US, buff, newx, newy, newxdpi, newydpi, extstream_local.getOpacity_fill());

    }
    else {
      buff = "<image x=\"%3.3f\" y=\"%3.3f\" preserveAspectRatio=\"none\" width=\"%3.3f\" height=\"%3.3f\"";

      buff = String.format(Locale.US, buff, newx, newy, newxdpi, newydpi);
    }


    if ((imageGS.filter == 1) && (imageGS.mask == null)) {
      buff += " xlink:href=\"data:image/jpeg;base64,";
    }
    else {
      buff += " xlink:href=\"data:image/png;base64,";
    }

    docext.snbd_update_string(extstream_local,buff);



    // itpos is lowered by one both before and after the data write, while sav_id was already
    // captured, so mask ids stay as set above.
    extstream_local.setItpos(extstream_local.getItpos() - 1);
    // With a soft mask, this first image holds the mask bitmap data rather than the picture
    // itself.
    if (imageGS.mask != null)
      writeBase64(extstream_local,data, datalen);
    else {
      writeBase64(extstream_local,im_data, imsize[0]);
    }
    extstream_local.setItpos(extstream_local.getItpos() - 1);

    buff = "\"/>";
    docext.snbd_update_string(extstream_local,buff);

    if ((imageGS.imageMask == 0) && (imageGS.mask == null))
    {
      if (extstream_local.getClip_id()[0] != 0)
      {

        i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "</g>";
          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      else {
        buff = "</g>";
        docext.snbd_update_string(extstream_local,buff);
      }
    }

    if (imageGS.imageMask != 0)
    {
      buff = "</mask>";
      docext.snbd_update_string(extstream_local,buff);
      buff = "</defs>";
      docext.snbd_update_string(extstream_local,buff);

      if (extstream_local.getClip_id()[0] != 0)
      {

        i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "<g clip-path=\"url(#ID%d)\">";

          buff = String.format(buff, extstream_local.getClip_id()[i]);

          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      else {
        buff = "<g>";
        docext.snbd_update_string(extstream_local,buff);
      }

      buff =
              "<rect x=\"%3.3f\" y=\"%3.3f\" width=\"%3.3f\" height=\"%3.3f\" mask=\"url(#mask%d)\" ";

      buff = String.format(Locale.US, buff, newx, newy, newxdpi, newydpi, imageGS.maskId);



      // The rectangle gets the same matrix as the image, so the masked fill lines up with it.
      if (do_tran != 0)
      {



        String buff1 = String.format(Locale.US,
                " transform=\"matrix(%3.3f, %3.3f, %3.3f, %3.3f, %3.3f, %3.3f)\" ", new Object[] { Double.valueOf(new_mat_a), Double.valueOf(new_mat_b), Double.valueOf(new_mat_c), Double.valueOf(new_mat_d), Double.valueOf(new_mat_x), Double.valueOf(new_mat_y) });



        buff += buff1;
      }


      // forceBlack overrides the graphics state's fill colour with black for the masked rectangle.
      if (imageGS.forceBlack != 0) {
        fr = 0;
        fg = 0;
        fb = 0;
      }

      buff += String.format("style=\"fill: rgb(%d,%d,%d)\"/>", fr, fg, fb);
      docext.snbd_update_string(extstream_local,buff);

      if (extstream_local.getClip_id()[0] != 0)
      {

        i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "</g>";
          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      else {
        buff = "</g>";
        docext.snbd_update_string(extstream_local,buff);
      }
    }

    // Closes the mask definition, then draws the picture itself inside fresh clip groups, tied to
    // that mask through mask<sav_id>.
    if (imageGS.mask != null)
    {
      buff = "</mask>";
      docext.snbd_update_string(extstream_local,buff);
      buff = "</defs>";
      docext.snbd_update_string(extstream_local,buff);

      if (extstream_local.getClip_id()[0] != 0)
      {

        i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "<g clip-path=\"url(#ID%d)\">";

          buff = String.format(buff, extstream_local.getClip_id()[i]);

          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      else {
        buff = "<g>";
        docext.snbd_update_string(extstream_local,buff);
      }

      buff =
              "<image x=\"%3.3f\" y=\"%3.3f\" preserveAspectRatio=\"none\" width=\"%3.3f\" height=\"%3.3f\"";

      buff = String.format(Locale.US, buff, newx, newy, newxdpi, newydpi);
      docext.snbd_update_string(extstream_local,buff);


      if (do_tran != 0)
      {



        String buff1 = String.format(Locale.US,
                " transform=\"matrix(%3.3f, %3.3f, %3.3f, %3.3f, %3.3f, %3.3f)\"", new Object[] { Double.valueOf(new_mat_a), Double.valueOf(new_mat_b), Double.valueOf(new_mat_c), Double.valueOf(new_mat_d), Double.valueOf(new_mat_x), Double.valueOf(new_mat_y) });



        docext.snbd_update_string(extstream_local,buff1);
      }

      String buff1 = String.format(" mask=\"url(#mask%d)\" xlink:href=\"data:image/png;base64,", new Object[] { Integer.valueOf(sav_id) });

      docext.snbd_update_string(extstream_local,buff1);

      extstream_local.setItpos(extstream_local.getItpos() - 1);
      writeBase64(extstream_local,im_data, imsize[0]);
      extstream_local.setItpos(extstream_local.getItpos() - 1);

      buff = "\"/>";
      docext.snbd_update_string(extstream_local,buff);

      if (extstream_local.getClip_id()[0] != 0)
      {

        i = 0;
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "</g>";
          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }
      else {
        buff = "</g>";
        docext.snbd_update_string(extstream_local,buff);
      }
    }



    return 0;
  }

  /**
   * Closes an open text run exactly as endTextGroups does. The difference is that start_text is
   * cleared here even when no run was open.
   */
  static void closeText(SNBD_EXTSTREAM extstream_local)
  {
    int i = 0;
    if (extstream_local.getStart_text() != 0)
    {
      String buff = null;
      if (extstream_local.getClip_id()[0] != 0)
      {
        while (extstream_local.getClip_id()[i] != 0)
        {
          buff = "</g>";
          docext.snbd_update_string(extstream_local,buff);
          i++;
        }
      }

      buff = "</g>";
      docext.snbd_update_string(extstream_local,buff);
    }

    extstream_local.setStart_text(0);
  }
}
