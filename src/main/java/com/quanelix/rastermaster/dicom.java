/*
 * Reads a DICOM image from a SnbdFileio stream into a Snowbnd DIB. open_dcm compares the groups of
 * the first two element headers to decide whether a file meta group is present. If one is,
 * readMetaInfo parses it and its transfer syntax sets byte order, VR style and encapsulation. The
 * method then walks data elements with readElementHeader, collecting image-pixel attributes until
 * the pixel data element, builds the DIB header and palette, and hands rows to readRaster, or
 * passes JPEG-encapsulated data to jpeg.open_jpg. get_dcm_tag reuses the same detection to scan
 * for a single tag. The static explicitVr and byteOrder fields are shared state: each entry point
 * resets them, and readElementHeader, the swap helpers and readRaster read them, so calls on
 * different streams must not interleave.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class dicom {
  static String	sopClassXa = "1.2.840.10008.5.1.4.1.1.12.1";
  static String	sopClassUltrasound = "1.2.840.10008.5.1.4.1.1.6";
  static String	sopClassUsMultiframe = "1.2.840.10008.5.1.4.1.1.3";
  static String	mediaStorageDirectory = "1.2.840.10008.1.3.10";
  static String	implicitVrLittleEndian = "1.2.840.10008.1.2";
  static String	explicitVrLittleEndian = "1.2.840.10008.1.2.1";
  static String	jpegLosslessSv1 = "1.2.840.10008.1.2.4.70";
  static String	dicomMediaRoot = "1.2.840.10008.1.3";
  static String	explicitVrBigEndian = "1.2.840.10008.1.2.2";
  static String	rleLossless = "1.2.840.10008.1.2.5";
  static String	jpegBaseline = "1.2.840.10008.1.2.4.50";

  /**
   * 0 means a 4-byte length follows each tag outside group 0002; 1 means a two-character VR
   * precedes the length.
   */
  static int explicitVr = 0;
  /* 0x4949 ("II") little endian, 0x4D4D ("MM") big endian */
  static int byteOrder = 0x4949;

  /**
   * Returns 0 on success, -3 for a malformed element or pixel layout, the result of jpeg.open_jpg
   * for JPEG data, or a negative result passed up from set_header or readRaster.
   */
  public static final int open_dcm(int file_pos, Snowbnd snbd, SnbdFileio obj)
  {
    String str = null;
    byte[] photo_metric = null;
    int rows = 0;
    int columns = 0;
    int bits_allocated = 0;
    int bits_stored = 0;
    int high_bit = 0;
    int pixel_representation = 0;
    int planar_configuration = 0;
    int dcm_bitcount = 0;
    boolean encapsulated = false;
    boolean useJpeg = false;
    // Reset before any header is read, so settings from an earlier call cannot change how the
    // first two headers are parsed.
    explicitVr = 0;
    byteOrder = 0x4949;
    Dib myDib = null;
    int[] element = null, group = null;
    DicomMetaInfo metaInfo = null;
    int[] buff_len = null;
    int ret = 0;

    obj.seek(file_pos, 0);

    group = new int[1];
    int[] next_group = new int[1];
    element = new int[1];
    buff_len = new int[1];
    photo_metric = new byte[100];
    metaInfo = new DicomMetaInfo();

    /* check for a DICOM META file */
    obj.seek(0, 0);
    // The first header's value is skipped so that the second header is read from where the next
    // element would start. When both headers share a nonzero group, the stream is treated as a
    // bare dataset with no meta group and rewound to 0.
    ret = readElementHeader(obj, group, element, buff_len);
    obj.seek(buff_len[0], 1);
    ret = readElementHeader(obj, next_group, element, buff_len);

    if ((group[0] == next_group[0]) && (group[0] != 0)) {
      obj.seek(0, 0);
    }

    /* we have a dicom meta file */
    else
    {
      obj.seek(file_pos, 0);
      ret = 0;
      if( (ret=readMetaInfo(obj, metaInfo)) < 0)
        return ret;

      // An unmatched transfer syntax keeps the defaults: little endian, implicit VR, not
      // encapsulated. The JPEG branches leave byteOrder at its reset value of little endian.
      if(metaInfo.transferSyntaxUid.equals(implicitVrLittleEndian)) {
        byteOrder = 0x4949;
        explicitVr = 0;
        if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1))
          encapsulated = true;
        else
          encapsulated = false;
      }else if (metaInfo.transferSyntaxUid.equals(explicitVrLittleEndian)) {
        byteOrder = 0x4949;
        explicitVr = 1;
        if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1))
          encapsulated = true;
        else if ((metaInfo.sourceAeTitle != null) && metaInfo.sourceAeTitle.equals("GEPAC"))
          useJpeg = true;
        else
          encapsulated = false;
      }else if (metaInfo.transferSyntaxUid.equals(explicitVrBigEndian)){
        byteOrder = 0x4D4D;
        explicitVr = 1;
        if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1))
          encapsulated = true;
        else
          encapsulated = false;
      }else if (metaInfo.transferSyntaxUid.equals(rleLossless)) {
        byteOrder = 0x4949;
        explicitVr = 1;
        encapsulated = true;
        useJpeg = false;
      }else if (metaInfo.transferSyntaxUid.equals(jpegBaseline)) {
        explicitVr = 1;
        encapsulated = true;
        useJpeg = true;
      }else if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1)) {
        explicitVr = 1;
        encapsulated = true;
        useJpeg = true;
      }
    }

    myDib = new Dib();
    myDib.header = new Dib_Head();

      /* get the header information */
    while( true )
    {
      // Each element's value is either consumed or skipped, so the next iteration starts on a
      // header. Any read failure ends the scan with -3.
      ret = readElementHeader(obj, group, element, buff_len);
      if (ret < 0)
        return -3;

      /* read past the frame time element (0018,1063) */
      if ((group[0] == 0x0018) && (element[0] == 0x1063)) {
        // Reading into a throwaway buffer has the same effect as seeking past the value.
        byte[] buff = new byte[buff_len[0]];
        obj.readFully(buff, 0, buff_len[0]);
      }
      /* image pixel description group */
      else if ((group[0] == 0x0028 ))
        switch ( element[0] )
        {
          case 0x0010:
            // Each case consumes exactly two bytes, so it relies on the element's value length
            // being 2. The value is masked to an unsigned 16-bit number after the byte-order swap.
            rows = obj.readShort() & 0xFFFF;
            rows = swapShort((short)rows, byteOrder)& 0xFFFF;
            break;
          case 0x0011:
            columns = obj.readShort() & 0xFFFF;
            columns = swapShort((short)columns, byteOrder)& 0xFFFF;
            break;
          case 0x0100:
            bits_allocated = obj.readShort() & 0xFFFF;
            bits_allocated = swapShort((short)bits_allocated, byteOrder) & 0xFFFF;
            break;
          case 0x0101:
            bits_stored = obj.readShort() & 0xFFFF;
            bits_stored = swapShort((short)bits_stored, byteOrder) & 0xFFFF;
            break;
          case 0x0102:
            high_bit = obj.readShort() & 0xFFFF;
            high_bit = swapShort((short)high_bit, byteOrder) & 0xFFFF;
            break;
          case 0x0103:
            pixel_representation = obj.readShort() & 0xFFFF;
            pixel_representation = swapShort((short)pixel_representation, byteOrder) & 0xFFFF;
            break;
          case 0x0006:
            planar_configuration = obj.readShort() & 0xFFFF;
            planar_configuration = swapShort((short)planar_configuration, byteOrder) & 0xFFFF;
            break;
          case 0x0004:
            // The length must be between 1 and 99 so that a terminator fits in the 100-byte
            // buffer. A trailing pad space is overwritten with 0; for example, a 4-byte value
            // ending in a space has its byte 3 zeroed.
            if ((buff_len[0] <= 0) || (buff_len[0] >= photo_metric.length))
              return -3;
            obj.readFully(photo_metric, 0, buff_len[0]);
            if (photo_metric[buff_len[0] - 1] == ' ')
              photo_metric[buff_len[0] - 1] = 0;
            else
              photo_metric[buff_len[0]] = 0;
            break;
          default:
            // Zero lengths and the undefined length of -1 are not seeked past.
            if (buff_len[0] > 0)
              obj.seek(buff_len[0], 1);
            break;
        }
      /* pixel data element (7FE0,0010) */
      else if ((group[0] == 0x7FE0 ) && (element[0] == 0x0010)) {
        // Native pixel data must have a defined length and encapsulated data must have the
        // undefined length of -1; any other combination returns -3.
        if ((encapsulated == false) && (buff_len[0] == -1))
          return -3;
        else if ((encapsulated == true) && (buff_len[0] != -1))
          return -3;
        else {
          if ((encapsulated == true) && (buff_len[0] == -1)) {
            // open_jpg decodes from the current position, and its result is returned without this
            // method setting a header.
            if (useJpeg) {
              file_pos = obj.seek(0, 1);
              ret = jpeg.open_jpg(file_pos, snbd, obj);
              return ret;
            }
          }
          else
            if (useJpeg == true) {
              obj.seek(buff_len[0], 1);
              useJpeg = false;
              group[0] = 0;
              element[0] = 0;
              encapsulated = false;
            }
        }
      }
      else
      {
        if (buff_len[0] > 0)
          obj.seek(buff_len[0], 1);
      }

      // The loop leaves the stream at the start of the pixel data value, or at its first item when
      // the data is encapsulated.
      if ((group[0] == 0x7FE0 ) && (element[0] == 0x0010))
        break;
    }


    // Bits stored map to the DIB bit count: 8 gives 8, any value from 9 through 16 gives 16, and
    // 24 gives 24. Any other value, including 0 when the element was absent, leaves 0.
    switch( bits_stored )
    {
      case 8:
        dcm_bitcount = 8;
        break;
      case 12:
        dcm_bitcount = 16;
        break;
      case 15:
        dcm_bitcount = 16;
        break;
      case 16:
        dcm_bitcount = 16;
        break;
      case 24:
        dcm_bitcount = 24;
        break;
      case 10:
        dcm_bitcount = 16;
          break;
      default:
        if ((bits_stored > 8) && (bits_stored < 16))
          dcm_bitcount = 16;
        break;
    }

    /* handle color separate */
    str = new String(photo_metric, 0, 0, 3);
    if (str.equals("RGB"))
      dcm_bitcount = 24;

    myDib.header.biSize = 40;
    myDib.header.biPlanes = 1;
    myDib.header.biClrUsed = 0;
    myDib.header.biClrImportant = 0;
    myDib.header.biWidth = columns;
    myDib.header.biHeight = rows;
    myDib.header.biXPelsPerMeter = 0;
    myDib.header.biYPelsPerMeter = 0;
    myDib.header.biBitCount = (short)dcm_bitcount;
    // The image size is the row stride from size_for_long times the number of rows; biCompression
    // 0 marks the rows as uncompressed.
    myDib.header.biSizeImage =  SnbdUtil.size_for_long(myDib.header.biWidth, myDib.header.biBitCount) * myDib.header.biHeight;
    myDib.header.biCompression = 0;
    myDib.header.biClrUsed = 0;

    // A 256-entry palette is allocated for 8- and 16-bit images; those not matched below keep
    // blank entries.
    if(myDib.header.biBitCount < (short)24) {
      myDib.pRgb = new Rgbquad[256];
      for (int i=0; i < 256; i++)
        myDib.pRgb[i] = new Rgbquad();
    }

    // MONOCHROME1, MONOCHROME2 and a 12-bit depth all get the same palette.
    str = new String(photo_metric, 0, 0, 11);
    if (str.equals("MONOCHROME2"))
      SnbdUtil.create_dib_palette(myDib, "tiff");
    else if (str.equals("MONOCHROME1"))
      SnbdUtil.create_dib_palette(myDib, "tiff");
    else if (bits_stored == 12)
      SnbdUtil.create_dib_palette(myDib, "tiff");

    // The header must be accepted before readRaster writes any row.
    if (( ret = snbd.set_header(myDib)) < 0)
      return ret;

    // The RLE case lands here, since JPEG data has already returned. The basic offset table item,
    // tag (FFFE,E000), is skipped, then the first fragment's item header is read.
    if (encapsulated) {
      /* skip the basic offset table */
      ret = readElementHeader(obj, group, element, buff_len);
      if ((group[0] != 0xFFFE) || (element[0] != 0xE000))
        return -3;
      else
        obj.seek(buff_len[0], 1);
      ret = readElementHeader(obj, group, element, buff_len);

      /* read the offset to the first fragment */
      buff_len[0] = obj.readInt();
      // The first int is discarded. The second is an offset counted from the start of the
      // fragment's data, so 8 is subtracted for the two ints already consumed; an offset of 64
      // seeks 56 bytes forward.
      buff_len[0] = obj.readInt();
      buff_len[0] = swapInt(buff_len[0], byteOrder);
      
      /* seek to the first fragment */
      obj.seek(buff_len[0] - 8, 1);
    }

    ret = readRaster( myDib, obj, snbd, bits_allocated, bits_stored, high_bit, pixel_representation, encapsulated );
    if( ret < 0 )
      return ret;
    return 0;
  }

  /**
   * Writes biHeight rows to snbd through put_raster, top index 0 first. Encapsulated rows are
   * run-length decoded from the pCodes buffer; native rows are read directly. Each row is then
   * converted by bits allocated and bit count before it is stored.
   */
  private static int	readRaster(Dib myDib, SnbdFileio obj, Snowbnd snbd, int bits_allocated, int bits_stored, int high_bit, int pixel_representation, boolean encapsulated)
  {
    int	ret = 0;
    byte[] pCodes = null, tmpBuff2 = null;
    byte[] tmpBuff = null;
    byte temp = 0;
    int i = 0;
    int p = 0;
    int pos = 0;
    int temp_index = 0;
    int count = 0;
    int total = 0;
    int remaining = 0;
    int leftOver = 0;
    int x_size = 0;

    /* 12 bits will be packed into 16 bits*/
    if(bits_allocated != 12)
      x_size = myDib.header.biWidth * (myDib.header.biBitCount / 8);
    else {
      x_size = myDib.header.biWidth * 12/8;
      tmpBuff2 = new byte[myDib.header.biWidth * 2];
    }

    int y_size = SnbdUtil.size_for_long(myDib.header.biWidth,
                                        myDib.header.biBitCount);

    // fragmentSize is the number of bytes valid in pCodes after each fill.
    int fragmentSize = Defines.IBUFFSZ;

    // The 2000 spare bytes in both buffers leave room for a run that overshoots the row end or the
    // fill point.
    if (encapsulated) {
      pCodes = new byte[Defines.IBUFFSZ + 2000];
      tmpBuff = new byte[x_size + 2000];
      fragmentSize = Defines.IBUFFSZ;

      /*
       *  fill the input buffer
       */
      obj.readFully(pCodes,0, fragmentSize);
    }
    /* ok so we're not encapsulated here, so just do it */
    else {
      /* allocate the scanline */
      tmpBuff = new byte[x_size + 2000];
    }

    // temp_index keeps its place in pCodes from one row to the next.
    temp_index = 0;

    for(i = 0; i < myDib.header.biHeight; i++) {
      /* decode the run length encoded raster */
      if (encapsulated) {

        /* are we within two rows of the end?  */
        if( (temp_index + (x_size * 2)) >= Defines.IBUFFSZ ) {
          leftOver = fragmentSize - temp_index;
          if (leftOver < 0)
            return -3;

          count = 0;

          /* move the left overs to beginning of the buffer */
          System.arraycopy(pCodes, temp_index, pCodes, count, leftOver);

          count += leftOver;

          /* fill the rest of the buffer */
          remaining = fragmentSize - count;

          obj.readFully(pCodes, count, remaining);

          /* we reset the temp_index to the beginning of the buffer*/
          temp_index = 0;
        }

        p = 0;
        total = 0;

        /* fill a scan line */
        while( total < x_size )       {
          if (temp_index >= pCodes.length)
            return -3;
          count = (int)pCodes[temp_index++] & 0x00FF;

          /* literal run */
          if( (count & 0x80 ) == 0) {
            /* get the number of literal bytes */
            count++;
            if ((temp_index + count > pCodes.length) || (p + count > tmpBuff.length))
              return -3;

            total += count;

            /* copy the non encoded byte(s) */
            System.arraycopy(pCodes, temp_index, tmpBuff,
                             p, count);
            temp_index += count;

            /* set index of scan line*/
            p += count;
          }
          /* is this section encoded */
          else {
            /* get the byte that is compressed */
            if (temp_index >= pCodes.length)
              return -3;
            temp = pCodes[temp_index++];

            /* get the number of same bytes */
            count = 0x00FF - count + 2;
            if (p + count > tmpBuff.length)
              return -3;

            /* expand the compressed bytes */
            for (int k = 0; k < count; k++)
              tmpBuff[p + k] = temp;

            p += count;
            total += count;
          }
        }
      }
      else {
        /* zero out the tmpBuff */
        SnbdUtil.Fmemset(tmpBuff, 0, x_size);

        /* read next row at obj */
        ret = obj.readFully(tmpBuff, 0, x_size);
        if (ret < 0)
          return ret;
      }

      /* need to prepare data before it is moved to swBuff */
      if( bits_allocated == 16 ) {
        /* byte swapping */
        if(byteOrder != 0x4D4D) {
          for (int m = 0; m < (myDib.header.biWidth * 2); m+=2) {
            temp = tmpBuff[m];
            tmpBuff[m] = tmpBuff[m + 1];
            tmpBuff[m + 1] = temp;
          }
        }

        // The sample is shifted to fill the top bits, and the mask clears the low 4 bits. With 12
        // bits stored and a high bit of 11, 0x0ABC becomes 0xABC0.
        if( bits_stored < 16 ) {
          /* if high bit is equal to bits stored - 1 , then shift */
          if( high_bit == (bits_stored - 1) ) {
            int n = 0, local = 0;
            pos = 0;
            for( n = 0; n < myDib.header.biWidth; n++ ) {
              local = ((((tmpBuff[pos] & 0x00FF) << 8) | (tmpBuff[pos+1] & 0x00FF)) << (16 - bits_stored)) & 0x0000FFF0;
              tmpBuff[pos] = (byte)((local >> 8) & 0x00FF);
              tmpBuff[pos + 1] = (byte)(local & 0x00FF);
              pos += 2;
            }
          }
        }

        /* if signed correct pixel values for negative values */
        if( pixel_representation == 1 ) {
          int n = 0;
          int local = 0;
          pos = 0;
          for( n = 0; n < myDib.header.biWidth; n++ )
          {
            local = (tmpBuff[pos] & 0x00FF) << 8;
            local = local | (tmpBuff[pos + 1] & 0x00FF);
            local += 32768;
            tmpBuff[pos] = (byte)((local >> 8) & 0x00FF);
            tmpBuff[pos + 1] = (byte)(local & 0x00FF);
            pos += 2;
          }
        }
      }
      else if( bits_allocated == 12 ) {
        /* byte swapping */
        if(byteOrder != 0x4D4D) {
          for (int m = 0; m < (myDib.header.biWidth * 2); m+=2) {
            temp = tmpBuff[m];
            tmpBuff[m] = tmpBuff[m + 1];
            tmpBuff[m + 1] = temp;
          }
        }

        p = 0;
        pos = 0;
        int sample = 0;

        /* each 12 bit value is padded with four zero bits */
        for( int x = 0; x < myDib.header.biWidth; x+=2) {
          /* first value */
          sample = ((((short)(tmpBuff[pos++] & 0x00FF)) << 8) | (tmpBuff[pos] & 0x00FF)) & 0xFFF0;
          tmpBuff2[p++] = (byte)((sample >> 8) & 0x00FF);
          tmpBuff2[p++] = (byte)(sample & 0x00FF);

          /* second value*/
          sample = ((((short)(tmpBuff[pos++] & 0x000F)) << 8) | (tmpBuff[pos++] & 0x00FF)) << 4;
          sample = sample & 0xFFF0;
          tmpBuff2[p++] = (byte)((sample >> 8) & 0x00FF);
          tmpBuff2[p++] = (byte)(sample & 0x00FF);
        } 
      }

      /* put the scanline into the newly rebuilt file */
      /* see if 24 bit color image */
      if( myDib.header.biBitCount == 24 ) {
        /* byte swapping */
        int m = 0;
        for (m = 0; m < (myDib.header.biWidth * 3); m+=3) {
          temp = tmpBuff[m];
          tmpBuff[m] = tmpBuff[m + 2];
          tmpBuff[m + 2] = temp;
        }
      }

      // 12-bit rows are stored from the unpacked buffer; all other depths use tmpBuff as
      // converted.
      if( bits_allocated == 12 )
        ret = snbd.put_raster(tmpBuff2, i, y_size);
      else
        ret = snbd.put_raster(tmpBuff, i, y_size);

      if (ret < 0)  {
        if (encapsulated)
          return ret;
        else
          return ret;
      }
    }
    return 0;
  }

  /**
   * If the first four bytes are not DICM, reading resumes at 132, past a 128-byte preamble and the
   * prefix. Otherwise it continues right after the prefix. Always returns 0.
   */
  private static int readMetaInfo(SnbdFileio obj, DicomMetaInfo metaInfo)
  {
    int tag_info = 9999;
    String str  = null;
    int[] element = null;
    int[] group = null;
    int[] len = null;
    byte[] buff = null;

    group = new int[1];
    element = new int[1];
    len = new int[1];
    buff = new byte[4];

    /* unless the file starts with "DICM", skip the preamble and the prefix */
    obj.readFully(buff, 0, 4);
    if ((buff[0] != 'D') || (buff[1] != 'I') || (buff[2] != 'C') || (buff[3] != 'M'))
      obj.seek(128+4, 0);

    /* read the meta group elements */
    group[0] = 2;
    while ((tag_info > 0) && (group[0] == 0x0002)) {
      /* subtract the size of each element from the remaining length */
      tag_info -= (readElementHeader(obj,group, element, len) + len[0]);

      switch ( element[0] ) {
        case 0x0000:
          // byteOrder is still little endian here, because each caller resets it before calling.
          tag_info = swapInt(obj.readInt(), byteOrder);
          break;
        case 0x0001:
          // Most values drop their last byte as padding; the instance UID keeps its full length.
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          metaInfo.fileMetaVersion = new String(buff, 0, 0, len[0] - 1);
          break;
        case 0x0002:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          metaInfo.mediaStorageSopClassUid = new String(buff, 0, 0, len[0] - 1);
          break;
        case 0x0003:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          metaInfo.mediaStorageSopInstanceUid = new String(buff, 0, 0, len[0]);
          break;
        case 0x0010:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          // Only a trailing 0 is trimmed, so an 18-byte value ending in 0 yields a 17-character
          // string that can match the UID constants.
          if( buff[len[0] - 1] == (byte)0)
            len[0] = len[0] - 1;
          metaInfo.transferSyntaxUid = new String(buff, 0, 0, len[0]);
          break;
        case 0x0012:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          metaInfo.implementationClassUid = new String(buff, 0, 0, len[0] - 1);
          break;
        case 0x0013:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          metaInfo.implementationVersionName = new String(buff, 0, 0, len[0] - 1);
          break;
        case 0x0016:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          metaInfo.sourceAeTitle = new String(buff, 0, 0, len[0] - 1);
          break;
        case 0x0100:
          buff = new byte[len[0] + 1];
          obj.readFully(buff, 0, len[0]);
          str = new String(buff, 0, 0, len[0] - 1);
          metaInfo.privateCreatorUid = str;
          break;
        case 0x0102:
          obj.seek(len[0], 1);
          break;
        default:
          obj.seek(len[0], 1);
          break;
      }
    }

    return 0;
  }

  /**
   * Reads a tag and its value length and returns the header size: 8, or 12 for long-form VRs.
   * Returns -12 when the stream reports a failed read. Implicit lengths apply when explicitVr is 0
   * outside group 0002, and to every FFFE item tag.
   */
  private static int readElementHeader(SnbdFileio obj, int[] group, int[] elem, int[] elem_length)     {
    byte[] vr_bytes = new byte[3];
    int bytes_read = 8;
    short tmpValue = 0;
    vr_bytes[2] = 0;

    tmpValue = obj.readShort();
    if (obj.getStat() == -1)
      return -12;
    group[0] = swapShort(tmpValue, byteOrder) & 0xFFFF;

    tmpValue = obj.readShort();
    if (obj.getStat() == -1)
      return -12;
    elem[0] = swapShort(tmpValue, byteOrder) & 0xFFFF;

    /* implicit vr outside the meta group, or an item / delimiter tag */
    if( (explicitVr == 0) && ( group[0] != 0x0002 ) || group[0] == 0xFFFE) {
      elem_length[0] = obj.readInt();
      elem_length[0] = swapInt(elem_length[0], byteOrder);

     /* get the vr bytes and convert them */
    } else {
      obj.readFully(vr_bytes, 0, 2);
      if (obj.getStat() == -1)
        return -12;
      String vrStr = new String(vr_bytes, 0, 0, 2);
      // These VRs are followed by 2 reserved bytes and a 4-byte length; all others have a 2-byte
      // length.
      if(vrStr.equals("OB") || vrStr.equals("OW") || vrStr.equals("SQ") || vrStr.equals("UN")
         || vrStr.equals("UT") || vrStr.equals("UC") || vrStr.equals("UR") || vrStr.equals("OF")
         || vrStr.equals("OD") || vrStr.equals("OL") || vrStr.equals("OV") || vrStr.equals("SV")
         || vrStr.equals("UV") ) {
        /* read past the double empty byte */
        tmpValue = obj.readShort();
        tmpValue = swapShort(tmpValue, byteOrder);

        /* get the length of the element */
        elem_length[0] = obj.readInt();
        elem_length[0] = swapInt(elem_length[0], byteOrder);
        bytes_read += 4;
      } else {
        /* check for incorrect length in source file */
        if ((vr_bytes[0] != 0) && (vr_bytes[1] != 0)) {
          tmpValue = obj.readShort();
          elem_length[0] = swapShort(tmpValue, byteOrder) & 0xFFFF;
        }else {
          /* here is where we fix the length error.(erroneous length) */
          elem_length[0] = obj.readShort() & 0xFFFF;

          elem_length[0] = elem_length[0] << 16;
          elem_length[0] = elem_length[0] | (vr_bytes[1] & 0x00ff);

          elem_length[0] = elem_length[0] << 8;
          elem_length[0] = elem_length[0] | (vr_bytes[0] & 0x00ff);
        }
      }
    }
    return bytes_read;
  }

  /**
   * Every caller passes the static byteOrder; 0x4D4D returns the value unchanged and any other
   * order uses img_byteswap.
   */
  private static short swapShort(short Value, int byteOrder)
  {
    short SwappedValue = 0;
             
    /* swap unless the byteOrder is big endian */
    if (byteOrder == 0x4D4D)
      return Value;
    else
      SwappedValue = SnbdUtil.img_byteswap(Value);

    return SwappedValue;
  }

  /**
   * Same rule as swapShort, for 4-byte values.
   */
  private static int swapInt(int Value, int byteOrder)
  {
    int SwappedValue = 0;

    /* swap unless the byteOrder is big endian */
    if (byteOrder == 0x4D4D)
      return (Value);
    else
      SwappedValue = SnbdUtil.img_byteswap(Value);

    return SwappedValue;
  }

  /********************************************************************
  Gets a tag from a DICOM file.

  Parameters:
        obj             file to read
        itag            tag to be searched for (group << 16 | element)
        ulong_val       returned value when the element is two bytes long
        pValue          returned bytes otherwise
        pValueLength    maximum number of bytes to read

  Returns 0 for a two byte value, 1 for other values, -31 if the tag
  could not be found.
********************************************************************/
  public static final int get_dcm_tag(SnbdFileio obj, int itag, int[] ulong_val,
    byte[] pValue, int pValueLength)
  {
    int[] element = null;
    int[] group = null;
    int[] len = null;
    byte[] buff = null;
    DicomMetaInfo metaInfo = null;
    boolean encapsulated = false;
    boolean useJpeg = false;
    int ret = 0;

    // Detection mirrors open_dcm, except that the meta path always reads from offset 0.
    explicitVr = 0;
    byteOrder = 0x4949;

    obj.seek(0, 0);

    group = new int[1];
    int[] next_group = new int[1];
    element = new int[1];
    len = new int[1];
    buff = new byte[100];
    metaInfo = new DicomMetaInfo();

    /* check for a DICOM META file */
    obj.seek(0, 0);

    ret = readElementHeader(obj, group, element, len);
    obj.seek(len[0], 1);

    ret = readElementHeader(obj, next_group, element, len);
    if( (group[0] == next_group[0]) && (group[0] != 0) ) {
      obj.seek(0, 0);
    }
    /* we have a dicom meta file */
    else {
      obj.seek(0, 0);
      if( (ret=readMetaInfo(obj, metaInfo)) < 0)
        return ret;

      if(metaInfo.transferSyntaxUid.equals(implicitVrLittleEndian)) {
        byteOrder = 0x4949;
        explicitVr = 0;
        if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1))
          encapsulated = true;
        else
          encapsulated = false;
      }else if (metaInfo.transferSyntaxUid.equals(explicitVrLittleEndian)) {
        byteOrder = 0x4949;
        explicitVr = 1;
        if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1))
          encapsulated = true;
        else if ((metaInfo.sourceAeTitle != null) && metaInfo.sourceAeTitle.equals("GEPAC"))
          encapsulated = true;
        else
          encapsulated = false;
      }else if (metaInfo.transferSyntaxUid.equals(explicitVrBigEndian)) {
        byteOrder = 0x4D4D;
        explicitVr = 1;
        if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1))
          encapsulated = true;
        else
          encapsulated = false;
      }else if (metaInfo.transferSyntaxUid.equals(rleLossless)) {
        byteOrder = 0x4949;
        explicitVr = 1;
        encapsulated = true;
        useJpeg = false;
      }else if (metaInfo.transferSyntaxUid.equals(jpegBaseline)) {
        explicitVr = 1;
        encapsulated = true;
        useJpeg = true;
      }else if (metaInfo.transferSyntaxUid.equals(jpegLosslessSv1)) {
        explicitVr = 1;
        encapsulated = true;
        useJpeg = true;
      }
    }

    // The tag splits into group and element; 0x00280010 gives group 0x0028 and element 0x0010.
    next_group[0] = ((itag >> 16) & 0xFFFF);
    int element_ = ((itag) & 0xFFFF);
      /* get the header information */
    while( true ) {
      // A matching value is clamped to pValueLength. A 2-byte value is not masked after swapShort,
      // so values of 0x8000 or more come back negative.
      ret = readElementHeader(obj, group, element, len);
      if (element_ == element[0] && group[0] == next_group[0]) {
        if(len[0] > pValueLength)
          len[0] = pValueLength;
        if( len[0] == 2  ) {
          ulong_val[0] = obj.readShort();
          ulong_val[0] = swapShort((short)ulong_val[0], byteOrder);
        } else {
          obj.readFully(pValue, 0, len[0]);
          // The 0 terminator is written only when pValue has room after the value.
          if (len[0] < pValue.length)
            pValue[len[0]] = 0;
        }
        break;
      } else {
        if (len[0] > 0)
          obj.seek(len[0], 1);
      }
      // The scan stops on a failed header, or after skipping any group 7FE0 element.
      if( (ret < 0) || (group[0] == 0x7FE0))
        break;
    }

    // -31 is returned only when the last header read failed.
    if( ret < 0 )
      return -31;

    /* return if length is just a word*/
    if( len[0] == 2 ) {
      return 0;
    }
    else {
      return 1;
    }
  }

}
