/*
 * Stand-in for the ABBYY FineReader Engine's export formats
 * (com.abbyy.FREngine.FileExportFormatEnum), with the members the OCR wrapper uses. The engine is
 * not part of this SDK; nothing of this type is ever made.
 */
package com.abbyy.FREngine;

public enum FileExportFormatEnum {
    FEF_PDF
}
