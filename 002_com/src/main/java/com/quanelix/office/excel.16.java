package com.quanelix.office;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.office;

public final class excel extends FormatFilter implements DocumentInputInterface {

   private static int loadWorkbook(int pageFlags, Snowbnd snowbnd, SnbdFileio fileio) {
      // the low 23 bits hold the requested page number
      int page = pageFlags & 8388607;
      BiffContext context = new BiffContext();
      context.rasterImage = snowbnd;
      allocateBuffers(context);
      fileio.seek(0, 0);
      OFFICE_HEADER header = new OFFICE_HEADER(fileio);
      if (header == null) {
         return -3;
      } else {
         int status;
         if (0 > (status = opencontrol(fileio, header, context))) {
            return status;
         } else {
            context.fileIo = fileio;
            context.mainInfo.indexB = (int)snowbnd.getOffice_resolution();
            context.mainInfo.indexC = snowbnd.getOffice_BitsPerPix();
            if (0.0 > snowbnd.getOfficePagesizeX()) {
               context.mainInfo.pointA.x = (int)(8.5 * (double)context.mainInfo.indexB);
               if (0.0 > snowbnd.getOfficePagesizeY()) {
                  context.mainInfo.pointA.y = (int)(11.0 * (double)context.mainInfo.indexB);
               } else {
                  context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               }

               context.mainInfo.enabled = true;
            } else {
               context.mainInfo.pointA.x = (int)(snowbnd.getOfficePagesizeX() * (double)context.mainInfo.indexB);
               context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               if (snowbnd.getOfficePagesizeX() == 8.5 && snowbnd.getOfficePagesizeY() == 11.0) {
                  context.mainInfo.enabled = true;
               } else {
                  context.mainInfo.enabled = false;
               }
            }

            context.mainInfo.boxInfo.x = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.width = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.y = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.height = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.scrollB = page;
            context.mainInfo.zoomB = 0;
            context.mainInfo.image = null;
            context.countR = 1048576;
            context.countT = 0;
            context.mainInfo.styleA = 0;
            context.mainInfo.styleC = 1;
            context.mainInfo.styleB = 0;
            context.mainInfo.zoomA = 0;
            if (context.mainInfo.scrollB == 999999) {
               // page count query: only paginate, report at least one page
               paginateSheet(context);
               int pageCount = context.mainInfo.indexA > 0 ? context.mainInfo.indexA : 1;
               releaseAll(context);
               return pageCount;
            } else if ((status = paginateSheet(context)) < 0) {
               releaseAll(context);
               return status;
            } else {
               int result = createDib(context.mainInfo);
               if (result < 0) {
                  releaseAll(context);
                  return result;
               } else {
                  result = updateDibHeader(context);
                  if (result < 0) {
                     releaseAll(context);
                     return result;
                  } else {
                     context.mainInfo.modeByte = 0;
                     context.mainInfo.styleC = 0;
                     context.mainInfo.styleB = 0;
                     context.mainInfo.zoomA = 0;
                     if (0 <= result) {
                        if (null != context.mainInfo.image) {
                           int headerStatus = snowbnd.set_header(context.mainInfo.image);
                           if (0 > headerStatus) {
                              releaseAll(context);
                              return headerStatus;
                           }
                        }

                        office.office_read(context.fileIo, context.leftMargin, 0, 1048576, context.pageMap, context.tailBytes, 0);

                        try {
                           result = parseRecords2(context);
                           if (-3 == result) {
                              // retry with the full record stream
                              office.office_read(context.fileIo, context.leftMargin, 0, context.countR, context.pageMap, context.tailBytes, 0);
                              context.heightValue = 0;
                              context.mainInfo.styleB = 0;
                              context.debug = false;
                              result = parseRecords(context);
                           }
                        } catch (Error e) {
                           e.printStackTrace();
                           result = -1;
                        }

                        if (null != context.mainInfo.image && 0 <= result) {
                           result = releaseImageBuffers(snowbnd, context.mainInfo, context.mainInfo.image);
                           if (result < 0) {
                              releaseAll(context);
                              return result;
                           }
                        }
                     }

                     if (0 <= result) {
                        result = context.mainInfo.indexA;
                     }

                     releaseAll(context);
                     return result;
                  }
               }
            }
         }
      }
   }

   public static Integer open_xls(Integer integer, Snowbnd snowbnd, SnbdFileio fileio) {
      return new Integer(loadWorkbook(integer.intValue(), snowbnd, fileio));
   }

   @Override
   public boolean hasText(Snowbnd snowbnd, SnbdFileio fileio, int page) {
      return true;
   }

   @Override
   public byte[] extractText(Snowbnd snowbnd, SnbdFileio fileio, int pageFlags, int[] length, int[] error, int flags) {
      int page = pageFlags & 8388607;
      BiffContext context = new BiffContext();
      context.rasterImage = snowbnd;
      allocateBuffers(context);
      fileio.seek(0, 0);
      OFFICE_HEADER header = new OFFICE_HEADER(fileio);
      if (header == null) {
         return null;
      } else {
         int status;
         if (0 > (status = opencontrol(fileio, header, context))) {
            error[0] = status;
            return null;
         } else {
            context.fileIo = fileio;
            context.mainInfo.indexB = (int)snowbnd.getOffice_resolution();
            context.mainInfo.indexC = snowbnd.getOffice_BitsPerPix();
            if (0.0 > snowbnd.getOfficePagesizeX()) {
               context.mainInfo.pointA.x = (int)(8.5 * (double)context.mainInfo.indexB);
               if (0.0 > snowbnd.getOfficePagesizeY()) {
                  context.mainInfo.pointA.y = (int)(11.0 * (double)context.mainInfo.indexB);
               } else {
                  context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               }

               context.mainInfo.enabled = true;
            } else {
               context.mainInfo.pointA.x = (int)(snowbnd.getOfficePagesizeX() * (double)context.mainInfo.indexB);
               context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               if (snowbnd.getOfficePagesizeX() == 8.5 && snowbnd.getOfficePagesizeY() == 11.0) {
                  context.mainInfo.enabled = true;
               } else {
                  context.mainInfo.enabled = false;
               }
            }

            context.mainInfo.boxInfo.x = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.width = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.y = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.height = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.scrollB = page;
            context.mainInfo.zoomB = 0;
            context.mainInfo.modeByte = 0;
            context.mainInfo.image = null;
            context.countR = 1048576;
            context.countT = 0;
            context.mainInfo.styleA = 0;
            context.rotation = 0;
            context.mainInfo.styleC = 1;
            context.mainInfo.visible = false;
            context.mainInfo.styleB = 0;
            context.mainInfo.visible = true;
            if ((status = paginateSheet(context)) < 0) {
               releaseAll(context);
               error[0] = status;
               return null;
            } else {
               createDib(context.mainInfo);
               updateDibHeader(context);
               context.mainInfo.modeByte = 0;
               context.mainInfo.styleC = 0;
               context.mainInfo.styleB = 0;
               context.mainInfo.visible = true;
               context.mainInfo.stream = null;
               if (context.mainInfo.stream == null) {
                  context.mainInfo.stream = new SNBD_EXTSTREAM();
                  if (context.mainInfo.stream == null) {
                     releaseAll(context);
                     error[0] = -1;
                     return null;
                  }
               }

               byte[] buffer = new byte[docext.SNBDDOC_EXTRACT_INIT];
               context.mainInfo.stream.setPtr(buffer);
               context.mainInfo.stream.setLength(docext.SNBDDOC_EXTRACT_INIT);
               int startWidth = context.mainInfo.pointA.x;
               docext.snbd_start_page(context.mainInfo.stream, page, doc.toPageUnits(context.mainInfo.pointA.x, context.mainInfo.indexB), doc.toPageUnits(context.mainInfo.pointA.y, context.mainInfo.indexB), context.mainInfo.indexB);
               office.office_read(context.fileIo, context.leftMargin, 0, 1048576, context.pageMap, context.tailBytes, 0);
               status = parseRecords2(context);
               if (-3 == status) {
                  office.office_read(context.fileIo, context.leftMargin, 0, context.countR, context.pageMap, context.tailBytes, 0);
                  context.heightValue = 0;
                  context.mainInfo.styleB = 0;
                  context.debug = false;
                  status = parseRecords(context);
               }

               if (1 == context.mainInfo.styleB) {
                  docext.snbd_end_page(context.mainInfo.stream);
               }

               if (0 <= status) {
                  int pageCount = context.mainInfo.indexA;
               }

               releaseAll(context);
               byte[] text;
               if (startWidth != context.mainInfo.pointA.x) {
                  // the page width changed while parsing: rewrite the PageWidth value in the page header
                  int sourceStart = 0;
                  int writePos = 0;
                  text = new byte[context.mainInfo.stream.getItpos() + 16];
                  String headerText = new String(context.mainInfo.stream.getPtr(), 0, 128);
                  int prefixLength = headerText.indexOf("PageWidth");
                  prefixLength += 10;
                  System.arraycopy(context.mainInfo.stream.getPtr(), sourceStart, text, writePos, prefixLength);
                  writePos += prefixLength;
                  String width = " " + doc.toPageUnits(context.mainInfo.pointA.x, context.mainInfo.indexB);

                  for(int i = 0; i < width.length(); ++i) {
                     text[writePos++] = (byte)width.charAt(i);
                  }

                  int readPos;
                  for(readPos = sourceStart + prefixLength; 10 != context.mainInfo.stream.getPtr()[readPos]; ++readPos) {
                  }

                  System.arraycopy(context.mainInfo.stream.getPtr(), readPos, text, writePos, context.mainInfo.stream.getItpos() - readPos);
                  length[0] = text.length;
               } else {
                  text = context.mainInfo.stream.getPtr();
                  length[0] = context.mainInfo.stream.getItpos();
               }

               context.mainInfo.visible = false;
               context.mainInfo.stream.setPtr((byte[])null);
               context.mainInfo.stream.setItpos(0);
               return text;
            }
         }
      }
   }

   private static int countPages(SnbdFileio fileio, Snowbnd snowbnd) {
      int pages = 1;
      int result = loadWorkbook(999999, snowbnd, fileio);
      if (0 <= result) {
         pages = result;
         if (0 == pages) {
            pages = 1;
         }
      }

      return pages;
   }

   public static Integer get_xls_pages(SnbdFileio fileio, Snowbnd snowbnd) {
      return new Integer(countPages(fileio, snowbnd));
   }

   private static short readLeShort(byte[] data, int offset) {
      return (short)((data[offset + 1] & 255) << 8 | data[offset] & 255);
   }

   private static int readLeUnsignedShort(byte[] data, int offset) {
      return ((data[offset] & 255) + ((data[offset + 1] & 255) << 8) & '\uffff');
   }

   private static int readLeInt(byte[] data, int offset) {
      return (((data[offset + 3] & 255) << 8 | data[offset + 2] & 255) << 8 | data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   private static double readLeDouble(byte[] data, int offset) {
      long high = (long)(data[offset + 7] << 24 | (data[offset + 6] & 255) << 16 | (data[offset + 5] & 255) << 8 | data[offset + 4] & 255);
      long lowSigned = (long)(data[offset + 3] << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255);
      long low = lowSigned & 4294967295L;
      long bits = high << 32;
      bits |= low;
      return Double.longBitsToDouble(bits);
   }

   @Override
   public int setDocumentInput(int resolution, int bitsPerPixel, int flags, Snowbnd snowbnd) {
      snowbnd.setOffice_BitsPerPix(bitsPerPixel);
      snowbnd.setOffice_resolution((short)resolution);
      return 0;
   }

   @Override
   public int setDocumentPagesize(double width, double height, Snowbnd snowbnd) {
      snowbnd.setOfficePagesizeX(width);
      snowbnd.setOfficePagesizeY(height);
      return 0;
   }
}
