package com.quanelix.pdf;

/**
 * Parser work record made by pdfparse.newPdfCurveInfo; no caller reads fields of it yet.
 */
class PdfCurveInfo
{
}
