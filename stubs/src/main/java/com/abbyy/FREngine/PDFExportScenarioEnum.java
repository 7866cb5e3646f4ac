/*
 * Stand-in for the ABBYY FineReader Engine's PDF export scenarios
 * (com.abbyy.FREngine.PDFExportScenarioEnum), with the members the OCR wrapper uses. The engine is
 * not part of this SDK; nothing of this type is ever made.
 */
package com.abbyy.FREngine;

public enum PDFExportScenarioEnum {
    PES_Balanced
}
