/*
 * Stand-in for the ABBYY FineReader Engine's PDF text export modes
 * (com.abbyy.FREngine.PDFExportModeEnum), with the members the OCR wrapper uses. The engine is not
 * part of this SDK; nothing of this type is ever made.
 */
package com.abbyy.FREngine;

public enum PDFExportModeEnum {
    PEM_TextOnly
}
