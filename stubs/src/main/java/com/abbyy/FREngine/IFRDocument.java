/*
 * Stand-in for the ABBYY FineReader Engine's document (com.abbyy.FREngine.IFRDocument), with the
 * members the OCR wrapper uses. The engine is not part of this SDK; no object of this type is ever
 * made.
 */
package com.abbyy.FREngine;

public interface IFRDocument {
    void AddImageFileFromMemory(byte[] data, Object loadingParams, Object preprocessingParams, Object pageIndices,
            Object fileName);

    void AddImageFile(String imageFile, Object preprocessingParams, Object pageIndices);

    Object getPlainText();

    void Process(Object processingParams);

    void Export(String fileName, FileExportFormatEnum format, IPDFExportParams params);

    void Close();
}
