/*
 * Writes one bilevel page as tagged records wrapped around G4 data that tif_save.saveTiff
 * produces. save_ica_file writes a bare chain of one-byte tags. Each tag is followed by a size
 * byte and that many parameter bytes, and the chain is closed after the image data. save_mca_file
 * first finds or writes a page header at the start of the file. It then writes nested begin,
 * descriptor and end records, each a two-byte length followed by a three-byte identifier. It also
 * stores the page size and resolution in the static fields that writeHeaderBlock reads, so those
 * fields hold whatever the last save_mca_file call put there.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class ica_save {
    /**
     * Copied from the DIB header by save_mca_file and read back by writeHeaderBlock; being static,
     * they keep their last values between calls and start at 0.
     */
    static int xDpi;
    static int yDpi;
    static int pageWidth;
    static int pageHeight;

    /**
     * Writes the opening tag segments, the G4 data and two closing tags at the current file
     * position. Only the write of each size byte is checked; a short count there returns -9 and
     * leaves the bytes already written in the file. A negative result from saveTiff is returned
     * unchanged.
     */
    public static int save_ica_file(SnbdFileio fio, Dib dib, Snowbnd snb) {

        // One tag object is reused for every segment, so its id and size are reset before each
        // write.
        IOCA_TAG tag = new IOCA_TAG();
        IOCA_SIZE size = new IOCA_SIZE();
        int ret;

        // Write the opening tags, each followed by its parameter size
        tag.setId((byte) 0x70);
        tag.setSize((byte) 0);

        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }

        // The size byte counts only the parameter bytes after it: 1 here, for the single 0xff
        // byte.
        tag.setId((byte) 0x91);
        tag.setSize((byte) 1);

        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }
        fio.writeByte((byte) 0xff);

        // Image size: resolution and dimensions
        tag.setId((byte) 0x94);
        // Size 9 counts the base byte and the four shorts written below: 1 + 4 × 2 = 9.
        tag.setSize((byte) 9);
        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }

        size.setBase((byte) 0x00);
        // Resolution is scaled by 10 and cast to short: 200 becomes 2000, while anything above
        // 3276 wraps past 32767; width and height likewise keep only their low 16 bits.
        size.setH_dpi((short) (dib.header.biXPelsPerMeter * 10));
        size.setV_dpi((short) (dib.header.biYPelsPerMeter * 10));
        size.setHsize((short) dib.header.biWidth);
        size.setVsize((short) dib.header.biHeight);

        fio.writeByte(size.getBase());
        fio.writeShort(size.getH_dpi());
        fio.writeShort(size.getV_dpi());
        fio.writeShort(size.getHsize());
        if (fio.writeShort(size.getVsize()) != 2) {
            return -9;
        }

        tag.setId((byte) 0x95);
        // Size 3 matches the three parameter bytes written right after the size byte.
        tag.setSize((byte) 3);
        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }
        fio.writeByte((byte) 0x82);
        fio.writeByte((byte) 0x01);
        fio.writeByte((byte) 0x00);

        tag.setId((byte) 0x96);
        tag.setSize((byte) 1);
        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }
        fio.writeByte((byte) 1);

        //we are done with the headers.
        //lets write out the image data.

        ret = tif_save.saveTiff(fio, dib, snb, 0, tif_save.IOCA_G4);
        // Passed through unchanged, so the caller sees the encoder's own error code rather than
        // -9.
        if (ret < 0) {
            return ret;
        }

        //Now we can close off the open tags
        tag.setId((byte) 0x93);
        tag.setSize((byte) 0);
        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }

        // After this last tag the method returns 0; it does not flush or close fio.
        tag.setId((byte) 0x71);
        tag.setSize((byte) 0);
        fio.writeByte(tag.getId());
        if (fio.writeByte(tag.getSize()) != 1) {
            return -9;
        }
        return (0);

    }

    /**
     * Appends a page to a file that already starts with a page-header record, or writes a fresh
     * header at offset 0 otherwise. It then writes the page's records and G4 data. Every record's
     * two-byte length counts itself and all bytes after it, but not the 0x5A prefix, so each
     * length constant must match the bytes written for it. extraByte is also added to the backward
     * seek as the prefix length, so a value other than 0 or 1 shifts that seek. Returns 0, or -9
     * when a checked write is short or saveTiff fails.
     */
    public static int save_mca_file(SnbdFileio fio, Dib dib, Snowbnd snb, int extraByte) {
        int ret = 0;
        byte headerBuffer[] = new byte[8];
        PageHeader pgHdr = new PageHeader();
        TileHeader tileHdr = new TileHeader();
        RasterBuffers rasBuff = new RasterBuffers();
        ImageHeader imgHdr = new ImageHeader();
        ExtensionBlock extHdr = new ExtensionBlock();
        IntRect2 rectExt = new IntRect2();


        // Saved in the static fields so writeHeaderBlock can rebuild the image size and resolution
        // from them.
        pageWidth = dib.header.biWidth;
        pageHeight = dib.header.biHeight;
        xDpi = dib.header.biXPelsPerMeter;
        yDpi = dib.header.biYPelsPerMeter;

        //create our header structures for our MCA file.
        pgHdr.lengthAndId = 0x51D3A8;
        pgHdr.idAndFlags = 0xA8000000;
        pgHdr.documentName = new byte[8];
        pgHdr.documentName[0] = (byte) 0x40;
        pgHdr.documentName[1] = (byte) 0x40;
        pgHdr.documentName[2] = (byte) 0x40;
        pgHdr.documentName[3] = (byte) 0x40;
        pgHdr.documentName[4] = (byte) 0x40;
        pgHdr.documentName[5] = (byte) 0x40;
        pgHdr.documentName[6] = (byte) 0x40;
        pgHdr.documentName[7] = (byte) 0x40;
        pgHdr.reserved = 0x0000;

        pgHdr.firstTriplet = new byte[6];
        pgHdr.firstTriplet[0] = (byte) 0x06;
        pgHdr.firstTriplet[1] = (byte) 0x01;
        pgHdr.firstTriplet[2] = (byte) 0x02;
        pgHdr.firstTriplet[3] = (byte) -0x47;
        pgHdr.firstTriplet[4] = (byte) 0x01;
        pgHdr.firstTriplet[5] = (byte) -0x0C;

        pgHdr.secondTriplet = new byte[5];
        pgHdr.secondTriplet[0] = (byte) 0x05;
        pgHdr.secondTriplet[1] = (byte) 0x18;
        pgHdr.secondTriplet[2] = (byte) 0x01;
        pgHdr.secondTriplet[3] = (byte) 0x0c;
        pgHdr.secondTriplet[4] = (byte) 0x00;

        // Filled with 0x40 and given a 4-byte prefix; only the first 52 of its 56 bytes are
        // written, which keeps the record at 81 bytes.
        pgHdr.thirdTriplet = new byte[56];
        SnbdUtil.Fmemset(pgHdr.thirdTriplet, 0x40, 56);
        pgHdr.thirdTriplet[0] = 0x34;
        pgHdr.thirdTriplet[1] = 0x02;
        pgHdr.thirdTriplet[2] = 0x01;
        pgHdr.thirdTriplet[3] = 0x00;

        // Length 0x17 = 23 covers the 4 + 4 + 1 + 1 + 2 + 2 + 3 + 3 + 3 bytes written for this
        // record.
        tileHdr.lengthAndId = 0x17D3A6;
        tileHdr.idAndFlags = 0xAF000000;
        tileHdr.xUnitBase = 0x0000;
        tileHdr.yUnitBase = 0x0000;
        tileHdr.xUnitsPerBase = (short) 14400;
        tileHdr.yUnitsPerBase = (short) 14400;
        // The byte sequences 00 2F D0 and 00 3D E0 used for the two extents reappear in the last
        // triplet of the raster record, so changing one means changing both.
        tileHdr.xExtent = new byte[3];
        tileHdr.xExtent[0] = (byte) 0x00;
        tileHdr.xExtent[1] = (byte) 0x2F;
        tileHdr.xExtent[2] = (byte) 0xD0;

        tileHdr.yExtent = new byte[3];
        tileHdr.yExtent[0] = (byte) 0x00;
        tileHdr.yExtent[1] = (byte) 0x3D;
        tileHdr.yExtent[2] = (byte) 0xE0;

        tileHdr.reserved = new byte[3];
        tileHdr.reserved[0] = (byte) 0x00;
        tileHdr.reserved[1] = (byte) 0x00;
        tileHdr.reserved[2] = (byte) 0x00;

        // Length 0x1C = 28 = 4 + 4 + 3 + 8 + 9. The second triplet repeats 0x3840 = 14400, the
        // units-per-base value of the tile header.
        rasBuff.lengthAndId = 0x1CD3A6;
        rasBuff.idAndFlags = 0x6B000000;
        rasBuff.firstTriplet = new byte[3];
        rasBuff.firstTriplet[0] = (byte) 0x03;
        rasBuff.firstTriplet[1] = (byte) 0x43;
        rasBuff.firstTriplet[2] = (byte) 0x01;

        rasBuff.secondTriplet = new byte[8];
        rasBuff.secondTriplet[0] = (byte) 0x08;
        rasBuff.secondTriplet[1] = (byte) 0x4B;
        rasBuff.secondTriplet[2] = (byte) 0x00;
        rasBuff.secondTriplet[3] = (byte) 0x00;
        rasBuff.secondTriplet[4] = (byte) 0x38;
        rasBuff.secondTriplet[5] = (byte) 0x40;
        rasBuff.secondTriplet[6] = (byte) 0x38;
        rasBuff.secondTriplet[7] = (byte) 0x40;

        rasBuff.thirdTriplet = new byte[9];
        rasBuff.thirdTriplet[0] = (byte) 0x09;
        rasBuff.thirdTriplet[1] = (byte) 0x4C;
        rasBuff.thirdTriplet[2] = (byte) 0x02;
        rasBuff.thirdTriplet[3] = (byte) 0x00;
        rasBuff.thirdTriplet[4] = (byte) 0x2F;
        rasBuff.thirdTriplet[5] = (byte) 0xD0;
        rasBuff.thirdTriplet[6] = (byte) 0x00;
        rasBuff.thirdTriplet[7] = (byte) 0x3D;
        rasBuff.thirdTriplet[8] = (byte) 0xE0;

        // Length 0x20 = 32 matches the 4 + 4 + 1 + 1 + 3 + 3 + 2 + 2 + 1 + 3 + 3 + 2 + 2 + 1 bytes
        // written below.
        imgHdr.lengthAndId = 0x20D3AC;
        imgHdr.idAndFlags = 0x6B000000;
        imgHdr.positionId = 0x01;
        imgHdr.parameterLength = 0x17;
        imgHdr.xOrigin = new byte[3];
        imgHdr.xOrigin[0] = 0x00;
        imgHdr.xOrigin[1] = 0x00;
        imgHdr.xOrigin[2] = 0x00;
        imgHdr.yOrigin = new byte[3];
        imgHdr.yOrigin[0] = 0x00;
        imgHdr.yOrigin[1] = 0x00;
        imgHdr.yOrigin[2] = 0x00;
        imgHdr.xRotation = 0x0000;
        imgHdr.yRotation = 0x2D00;
        imgHdr.reserved = 0x00;

        imgHdr.xContentOrigin = new byte[3];
        imgHdr.xContentOrigin[0] = (byte) 0x00;
        imgHdr.xContentOrigin[1] = (byte) 0x00;
        imgHdr.xContentOrigin[2] = (byte) 0x00;
        imgHdr.yContentOrigin = new byte[3];
        imgHdr.yContentOrigin[0] = (byte) 0x00;
        imgHdr.yContentOrigin[1] = (byte) 0x00;
        imgHdr.yContentOrigin[2] = (byte) 0x00;

        imgHdr.xContentRotation = 0x0000;
        imgHdr.yContentRotation = (short) 0x2D00;
        imgHdr.referenceSystem = 0x00;

        // Length 0x15 = 21 = 4 + 4 + 1 unit byte + four shorts + four flag bytes.
        extHdr.lengthAndId = 0x15D3A6;
        extHdr.idAndFlags = 0xFB000000;
        extHdr.unitBase = 0x00;

        //Write the actual resolutions, whether or not both resolutions match
        if (dib.header.biXPelsPerMeter == dib.header.biYPelsPerMeter) {
            // Scaled by 10 into a short as in save_ica_file, so 300 becomes 3000.
            extHdr.xResolution = (short) (dib.header.biXPelsPerMeter * 10);
            extHdr.yResolution = (short) (dib.header.biYPelsPerMeter * 10);
        } else {
            extHdr.xResolution = (short) (dib.header.biXPelsPerMeter * 10);
            extHdr.yResolution = (short) (dib.header.biYPelsPerMeter * 10);
        }

        extHdr.width = (short) dib.header.biWidth;
        extHdr.height = (short) dib.header.biHeight;
        extHdr.sizeFlags = (byte) 0xf7;
        extHdr.encodingId = (byte) 0x02;
        extHdr.recordingId = (byte) 0x01;
        extHdr.encodingFlags = (byte) 0x0b;


        // The end record: length 0x10 = 16 and identifier D3 A9 A8, which read back as an int is
        // the 0xD3A9A800 tag the scan below stops on.
        rectExt.lengthAndId = 0x10D3A9;
        rectExt.idAndFlags = 0xA8000000;
        rectExt.nameHigh = -1;
        rectExt.nameLow = -1;

        headerBuffer[2] = 0x00;
        headerBuffer[3] = 0x00;

//check whether the file already starts with a document header.
//A non-zero extraByte prefixes every record with a 0x5A byte.

        if (extraByte != 0)
            fio.seek(1, 0);
        // Reads the first 6 bytes after any prefix. Bytes 0-1 are the record length and bytes 2-4
        // the identifier, which is D3 A8 A8 for the page header built above.
        fio.readFully(headerBuffer, 0, 6);

        if ((headerBuffer[2] == (byte) 0xD3) && (headerBuffer[3] == (byte) 0xA8) && (headerBuffer[4] == (byte) 0xA8)) {
            //put the file pointer back to the image start, we have already read some
            //so take it  back.
            IOCAREC ioca = new IOCAREC();
            // Rewinds so the scan walks whole records from the first one.
            fio.seek(0, 0);

            do {
                if (extraByte != 0)
                    fio.seek(1, 1);

                // Each pass reads 2 + 4 + 2 = 8 bytes, so skipping the length minus 8 lands on the
                // next record or on its prefix byte.
                ioca.setOffset(fio.readShort());
                ioca.setTag(fio.readInt());
                ioca.setTag_rest(fio.readShort());


                // A zero length would make the skip go back 8 bytes and reread the same record
                // forever, so it is treated as end of file to stop the loop.
                if (ioca.getOffset() == 0) fio.setStat(-1);
                //Skip over this Section of the file
                fio.seek(ioca.getOffset() - 8, 1);

            } while ((ioca.getTag() != 0xD3A9A800) && (fio.getStat() != -1));

            //if the end of the document is found, back up over it so it is overwritten,
            //else write a new document header
            if (ioca.getTag() != 0xD3A9A800) {
                // No end record was found, so the header at offset 0 is rewritten, and the page
                // records that follow overwrite whatever came after it.
                fio.seek(0, 0);
                if (extraByte != 0) fio.writeByte((byte) 90);

                fio.writeInt(pgHdr.lengthAndId);
                fio.writeInt(pgHdr.idAndFlags);
                fio.writeFully(pgHdr.documentName, 0, 8);
                fio.writeShort(pgHdr.reserved);
                fio.writeFully(pgHdr.firstTriplet, 0, 6);
                fio.writeFully(pgHdr.secondTriplet, 0, 5);
                ret = fio.writeFully(pgHdr.thirdTriplet, 0, 52);
                if (ret != 52) {
                    return -9;
                }
            } else {
                // The scan stops just past the end record, so seeking back its length plus the
                // prefix lands on its first byte. For the 16-byte record with a prefix that is 17
                // bytes back, and the new page is written over it.
                fio.seek(-(ioca.getOffset() + extraByte), 1);
            }
        } else {
            // No page header at the start, so one is written at offset 0 whether the file was
            // empty or held other data.
            fio.seek(0, 0);

            if (extraByte != 0) fio.writeByte((byte) 90);
            fio.writeInt(pgHdr.lengthAndId);
            fio.writeInt(pgHdr.idAndFlags);
            fio.writeFully(pgHdr.documentName, 0, 8);
            fio.writeShort(pgHdr.reserved);
            fio.writeFully(pgHdr.firstTriplet, 0, 6);
            fio.writeFully(pgHdr.secondTriplet, 0, 5);
            ret = fio.writeFully(pgHdr.thirdTriplet, 0, 52);
            if (ret != 52) {
                return -9;
            }
        }


        // Each pair of ints here forms an 8-byte record with no parameters: 00 08, then the
        // identifier. A D3 A8 identifier opens a group that a later D3 A9 record with the same
        // third byte closes, so these opens and the closes further on must stay nested.
        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A8);
        fio.writeInt(0xAF000000);


        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A8);
        fio.writeInt(0xC9000000);

        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(tileHdr.lengthAndId);
        fio.writeInt(tileHdr.idAndFlags);
        fio.writeByte(tileHdr.xUnitBase);
        fio.writeByte(tileHdr.yUnitBase);
        fio.writeShort(tileHdr.xUnitsPerBase);
        fio.writeShort(tileHdr.yUnitsPerBase);
        fio.writeFully(tileHdr.xExtent, 0, 3);
        fio.writeFully(tileHdr.yExtent, 0, 3);
        ret = fio.writeFully(tileHdr.reserved, 0, 3);
        if (ret != 3) {
            return -9;
        }


        // Closes the C9 group opened before the tile record.
        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A9);
        fio.writeInt(0xC9000000);


        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A8);
        fio.writeInt(0xFB000000);

        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A8);
        fio.writeInt(0xC7000000);

        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(rasBuff.lengthAndId);
        fio.writeInt(rasBuff.idAndFlags);
        fio.writeFully(rasBuff.firstTriplet, 0, 3);
        fio.writeFully(rasBuff.secondTriplet, 0, 8);
        ret = fio.writeFully(rasBuff.thirdTriplet, 0, 9);
        if (ret != 9) {
            return -9;
        }


        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(imgHdr.lengthAndId);
        fio.writeInt(imgHdr.idAndFlags);
        fio.writeByte(imgHdr.positionId);
        fio.writeByte(imgHdr.parameterLength);
        fio.writeFully(imgHdr.xOrigin, 0, 3);
        fio.writeFully(imgHdr.yOrigin, 0, 3);
        fio.writeShort(imgHdr.xRotation);
        fio.writeShort(imgHdr.yRotation);
        fio.writeByte(imgHdr.reserved);
        fio.writeFully(imgHdr.xContentOrigin, 0, 3);
        fio.writeFully(imgHdr.yContentOrigin, 0, 3);
        fio.writeShort(imgHdr.xContentRotation);
        fio.writeShort(imgHdr.yContentRotation);
        ret = fio.writeByte(imgHdr.referenceSystem);
        if (ret != 1) {
            return -9;
        }


        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(extHdr.lengthAndId);
        fio.writeInt(extHdr.idAndFlags);
        fio.writeByte(extHdr.unitBase);
        fio.writeShort(extHdr.xResolution);
        fio.writeShort(extHdr.yResolution);
        fio.writeShort(extHdr.width);
        fio.writeShort(extHdr.height);
        fio.writeByte(extHdr.sizeFlags);
        fio.writeByte(extHdr.encodingId);
        fio.writeByte(extHdr.recordingId);
        ret = fio.writeByte(extHdr.encodingFlags);
        if (ret != 1) {
            return -9;
        }

        // Closes the C7 group before the image data, leaving the FB and AF groups open around it.
        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A9);
        fio.writeInt(0xC7000000);

//write out the data for the present page
        if (extraByte == 0)
            ret = tif_save.saveTiff(fio, dib, snb, 0, tif_save.MODCA_G4);
        else
            ret = tif_save.saveTiff(fio, dib, snb, 0, tif_save.MODCA_G4_Z);

        // Any negative saveTiff result, from either the MODCA_G4 or the prefixed MODCA_G4_Z mode,
        // is reported as -9 rather than passed through.
        if (ret < 0) {
            return -9;
        }

        // Ends the image segment with tags 0x93 and 0x71, each with zero size, the same closing
        // pair save_ica_file writes. No 0x5A prefix goes before this int.
        fio.writeInt(0x93007100);
        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A9);
        fio.writeInt(0xFB000000);

        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(0x08D3A9);
        fio.writeInt(0xAF000000);
        // Written last so that the next call on this file finds it and places its page over it.
        if (extraByte != 0) fio.writeByte((byte) 90);
        fio.writeInt(rectExt.lengthAndId);
        fio.writeInt(rectExt.idAndFlags);
        fio.writeInt(rectExt.nameHigh);
        fio.writeInt(rectExt.nameLow);


        return (0);
    }

    /**
     * Writes the record header that precedes a chunk of len image bytes. The long form also opens
     * the image segment with the same 0x70, 0x91, 0x94, 0x95 and 0x96 sequence save_ica_file
     * writes, sized from the static fields. The short form carries only the 0xFE92 data tag and
     * its length. Returns 0, or -9 when the final length write is short.
     */
    static int writeHeaderBlock(SnbdFileio fio, int len, int padding, int writePrefix, int write_long_header) {
        ImageHeaderBlock imageHeader = new ImageHeaderBlock();
        ShortHeaderBlock shortHeader = new ShortHeaderBlock();

        if (write_long_header != 0) {
            imageHeader.introducer = 0xD3EEFB00;
            imageHeader.segmentTag = 0x00007000;
            imageHeader.contentTag = (byte) 0x91;
            imageHeader.contentLength = (byte) 0x01;
            imageHeader.contentValue = (byte) 0xff;
            imageHeader.sizeTag = (byte) 0x94;
            imageHeader.sizeLength = (byte) 0x09;
            imageHeader.unitBase = (byte) 0x00;
            // Read from the static fields, so they hold the values from the last save_mca_file
            // call, or 0 before any call.
            imageHeader.xResolution = (short) (xDpi * 10);
            imageHeader.yResolution = (short) (yDpi * 10);
            imageHeader.width = (short) pageWidth;
            imageHeader.height = (short) pageHeight;
            imageHeader.encodingTag = (byte) 0x95;
            imageHeader.encodingLength = (byte) 0x03;
            imageHeader.compressionId = (byte) 0x82;
            imageHeader.recordingId = (byte) 0x01;
            imageHeader.bitOrder = (byte) 0x00;
            imageHeader.idSizeTag = (byte) 0x96;
            imageHeader.idSizeLength = (byte) 0x01;
            imageHeader.idSize = (byte) 0x01;
            imageHeader.dataTag = (short) 0xfe92;
            imageHeader.dataLength = (short) len;
            // 36 is the header size from the length field through dataLength: 2 + 4 + 4 + 3 + 3 +
            // 8 + 5 + 3 + 2 + 2. A len of 1000 gives 1036, or 1040 with padding, and any total
            // above 32767 wraps in the short.
            imageHeader.recordLength = (short) (len + 36);
            if (padding != 0) imageHeader.recordLength += 4;

            if (writePrefix != 0) fio.writeByte((byte) 90);

            fio.writeShort(imageHeader.recordLength);
            fio.writeInt(imageHeader.introducer);
            fio.writeInt(imageHeader.segmentTag);
            fio.writeByte(imageHeader.contentTag);
            fio.writeByte(imageHeader.contentLength);
            fio.writeByte(imageHeader.contentValue);
            fio.writeByte(imageHeader.sizeTag);
            fio.writeByte(imageHeader.sizeLength);
            fio.writeByte(imageHeader.unitBase);
            fio.writeShort(imageHeader.xResolution);
            fio.writeShort(imageHeader.yResolution);
            fio.writeShort(imageHeader.width);
            fio.writeShort(imageHeader.height);
            fio.writeByte(imageHeader.encodingTag);
            fio.writeByte(imageHeader.encodingLength);
            fio.writeByte(imageHeader.compressionId);
            fio.writeByte(imageHeader.recordingId);
            fio.writeByte(imageHeader.bitOrder);
            fio.writeByte(imageHeader.idSizeTag);
            fio.writeByte(imageHeader.idSizeLength);
            fio.writeByte(imageHeader.idSize);
            fio.writeShort(imageHeader.dataTag);
            if (fio.writeShort(imageHeader.dataLength) != 2) {
                return -9;
            }

        } else {
            shortHeader.introducer = 0xD3EEFB00;
            shortHeader.dataTag = 0x0000fe92;
            shortHeader.dataLength = (short) len;
            // 12 = 2 + 4 + 4 + 2 header bytes, so a len of 1000 gives 1012, or 1016 with padding.
            shortHeader.recordLength = (short) (len + 12);
            if (padding != 0) shortHeader.recordLength += 4;

            if (writePrefix != 0) fio.writeByte((byte) 90);
            fio.writeShort(shortHeader.recordLength);
            fio.writeInt(shortHeader.introducer);
            fio.writeInt(shortHeader.dataTag);
            if (fio.writeShort(shortHeader.dataLength) != 2) {
                return -9;
            }
        }

        return 0;
    }


}
