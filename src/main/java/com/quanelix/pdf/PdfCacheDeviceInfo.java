package com.quanelix.pdf;

/**
 * Parser work record made by pdfparse.newPdfCacheDeviceInfo; no caller reads fields of it yet.
 */
class PdfCacheDeviceInfo
{
}
