package com.quanelix.pdf;

/**
 * Parser work record made by pdfparse.newPDF_COORDS; no caller reads fields of it yet.
 */
class PDF_COORDS
{
}
