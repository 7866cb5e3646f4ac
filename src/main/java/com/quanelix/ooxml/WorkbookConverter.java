/*
 * Wraps an Aspose.Cells Workbook behind the AbstractConverter contract and reports every result as
 * an int: zero or a positive count or format code on success, and a negative code on failure. The
 * negative codes are -2 for missing input or no workbook, -4 for a missing stream, -7 for an
 * unsupported format and -38 for any library failure. load must succeed before getPageCount or
 * save, because both read the workbook field it sets. detectFormat also goes through load and
 * leaves the probed workbook in that field. save converts the caller's format code to a library
 * save format and back again.
 */
package com.quanelix.ooxml;

import com.aspose.cells.License;
import com.aspose.cells.Workbook;
import com.aspose.cells.WorksheetCollection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class WorkbookConverter extends AbstractConverter {
   private Workbook workbook;

   /**
    * Any exception while installing the license is reported as -38 rather than thrown.
    */
   @Override
   protected int applyLicense(InputStream stream) {
      try {
         new License().setLicense(stream);
         return 0;
      } catch (Exception e2) {
         return -38;
      }
   }

   @Override
   protected int load(InputStream is) {
      if (is == null) {
         return -2;
      } else {
         try {
            this.workbook = new Workbook(is);
            return 0;
         } catch (NoClassDefFoundError error) {
            return -38;
         } catch (Exception e) {
            return -38;
         }
      }
   }

   @Override
   protected int getPageCount() {
      if (this.workbook == null) {
         return -2;
      } else {
         try {
            WorksheetCollection worksheets = this.workbook.getWorksheets();
            int visiblePage = 0;
            int size = worksheets.getCount();

            // Hidden sheets are not counted, so a workbook with three sheets, one of them hidden,
            // reports 2.
            for (int i = 0; i < size; ++i) {
               if (worksheets.get(i).isVisible()) {
                  ++visiblePage;
               }
            }

            return visiblePage;
         } catch (Exception e) {
            return -38;
         }
      }
   }

   /**
    * Returns the library format it was given on success so save can map it back. A null stream is
    * checked before a missing workbook.
    */
   private int saveWorkbook(OutputStream os, int format) {
      if (os == null) {
         return -4;
      } else if (this.workbook == null) {
         return -2;
      } else {
         if (format == 40) {
            this.workbook.getSaveOptions();
         }

         try {
            this.workbook.save(os, format);
            return format;
         } catch (Exception e) {
            return -38;
         }
      }
   }

   /**
    * Example: code 82 becomes save format 12, saveWorkbook returns 12, and toFormatCode gives 82
    * back. Code 59 saves as 13, but 13 maps to -7, so the caller gets 0 instead of a code.
    */
   @Override
   protected int save(OutputStream os, int format) {
      int saveFormat = this.toSaveFormat(format);
      if (saveFormat != 255) {
         int savedFormat = this.saveWorkbook(os, saveFormat);
         if (savedFormat < 0) {
            return savedFormat;
         } else {
            int formatCode = this.toFormatCode(savedFormat);
            return formatCode > 0 ? formatCode : 0;
         }
      } else {
         return -7;
      }
   }

   @Override
   protected int detectFormat(byte[] bytes) {
      if (bytes == null) {
         return -2;
      } else {
         // The current workbook is kept so it can be put back when the probe fails. On success the
         // probed workbook stays loaded in its place.
         Workbook originalWorkbook = this.workbook;

         int rv;
         try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            rv = this.load(bais);
            if (rv < 0) {
               this.workbook = originalWorkbook;
               return rv;
            }

            int formatCode = this.workbook.getFileFormat();
            rv = this.toFormatCode(formatCode);
         } catch (Exception e) {
            this.workbook = originalWorkbook;
            rv = -38;
         }

         return rv;
      }
   }

   /**
    * Maps the caller's format code to a library save format. Any code not listed yields 255, which
    * save treats as unsupported.
    */
   private int toSaveFormat(int format) {
      switch (format) {
         case 59 -> format = 13;
         case 79 -> format = 13;
         case 82 -> format = 12;
         case 84 -> format = 5;
         case 88 -> format = 13;
         case 92 -> format = 13;
         case 95 -> format = 6;
         case 97 -> format = 14;
         case 99 -> format = 1;
         default -> format = 255;
      }

      return format;
   }

   /**
    * Maps library formats back to caller codes, with several library formats folding onto one code
    * (6, 7 and 8 all give 95). Anything else yields -7.
    */
   private int toFormatCode(int ext) {
      if (5 == ext || 5 == ext || 22 == ext) {
         ext = 84;
      } else if (12 == ext) {
         ext = 82;
      } else if (6 == ext || 7 == ext || 8 == ext) {
         ext = 95;
      } else if (14 == ext) {
         ext = 97;
      } else if (1 == ext) {
         ext = 99;
      } else if (12 == ext) {
         ext = 82;
      } else {
         ext = -7;
      }

      return ext;
   }
}
