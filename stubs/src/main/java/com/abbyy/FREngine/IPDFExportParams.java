/*
 * Stand-in for the ABBYY FineReader Engine's PDF export settings
 * (com.abbyy.FREngine.IPDFExportParams), with the members the OCR wrapper uses. The engine is not
 * part of this SDK; no object of this type is ever made.
 */
package com.abbyy.FREngine;

public interface IPDFExportParams {
    void setScenario(PDFExportScenarioEnum scenario);

    void setTextExportMode(PDFExportModeEnum mode);
}
