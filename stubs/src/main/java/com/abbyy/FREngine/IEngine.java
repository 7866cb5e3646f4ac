/*
 * Stand-in for the ABBYY FineReader Engine's engine object (com.abbyy.FREngine.IEngine), with the
 * members the OCR wrapper uses. The engine is not part of this SDK; no object of this type is ever
 * made.
 */
package com.abbyy.FREngine;

public interface IEngine {
    void LoadPredefinedProfile(String profileName);

    IFRDocument CreateFRDocument();

    IPDFExportParams CreatePDFExportParams();
}
