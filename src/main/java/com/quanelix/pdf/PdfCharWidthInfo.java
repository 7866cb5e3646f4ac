package com.quanelix.pdf;

/**
 * Parser work record made by pdfparse.newPdfCharWidthInfo; no caller reads fields of it yet.
 */
class PdfCharWidthInfo
{
}
