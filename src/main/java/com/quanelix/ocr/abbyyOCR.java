/*
 * Runs OCR through the FREngine library and returns the result as PDF bytes. Each public process
 * call gets an engine from the static location and key, loads the static profile, and adds the
 * input (a byte array or a file path) to a new document. It then recognizes the document, exports
 * it as a text-only PDF to a temporary file and reads that file back. The engine lives in one
 * static field that all calls share, and each call's finally block clears it and deinitializes the
 * engine. Failures are stored in errorMessage and rethrown wrapped in Exception.
 */
package com.quanelix.ocr;

import Snow.SnbdFileio;

import com.abbyy.FREngine.Engine;
import com.abbyy.FREngine.EngineException;
import com.abbyy.FREngine.FileExportFormatEnum;
import com.abbyy.FREngine.IEngine;
import com.abbyy.FREngine.IFRDocument;
import com.abbyy.FREngine.IPDFExportParams;
import com.abbyy.FREngine.PDFExportModeEnum;
import com.abbyy.FREngine.PDFExportScenarioEnum;

import java.io.File;

public class abbyyOCR 
{
	/*
     * Profiles from the sdk
     */
    public static final String textExtractionAccuracy = "TextExtraction_Accuracy";
    /**
     * Each of these names can be passed to setProfile; loadProfile hands the chosen one to the
     * engine's LoadPredefinedProfile.
     */
    public static final String textExtractionSpeed = "TextExtraction_Speed";
    public static final String documentConversionAccuracy = "DocumentConversion_Accuracy";
    public static final String documentConversionSpeed = "DocumentConversion_Speed";
    public static final String documentArchivingAccuracy = "DocumentArchiving_Accuracy";
    public static final String documentArchivingSpeed = "DocumentArchiving_Speed";
    public static final String booArchivingAccuracy = "BookArchiving_Accuracy";
    public static final String bookArchivingSpeed = "BookArchiving_Speed";
    public static final String fieldLevelRecognition = "FieldLevelRecognition";
    public static final String barcodeRecognitionAccuracy = "BarcodeRecognition_Accuracy";
    public static final String barcodeRecognitionSpeed = "BarcodeRecognition_Speed";
    public static final String highCompressedImageOnlyPdf = "HighCompressedImageOnlyPdf";
    public static final String businessCardProcessing = "BusinessCardsProcessing";
    public static final String engineeringDrawingProcessing = "EngineeringDrawingsProcessing";
    public static final String version9Compatibility = "Version9Compatibility";
    public static final String defaultProfile = "Default";
    
    /**
     * Set at the start of each process call and cleared in its finally block; the private helpers
     * dereference it, so they only work inside a process call.
     */
    private static IEngine		engine = null;
    /**
     * Folder handed to Engine.GetEngineObject together with the key; setLocation replaces it.
     */
    private static String		location = "C:/Program Files/ABBYY SDK/11/FineReader Engine/Bin64";
    /**
     * License key passed with the location to GetEngineObject; setKey replaces it.
     */
    private static String		key = "YOUR_LICENSE_KEY";
    /**
     * Name of the profile loaded before every recognition; starts as textExtractionAccuracy.
     */
    private static String		profile = textExtractionAccuracy;
    /**
     * Nothing resets this on success, so it keeps the message of the most recent failure.
     */
    private static String		errorMessage = null;

    /**
     * Returns null until some call has failed.
     */
    public static String getErrorMessage()
    {
    	return errorMessage;
    }
    
    public static String getLocation()
    {
    	return location;
    }

    /**
     * A null argument is ignored, keeping the current folder; setKey and setProfile follow the
     * same rule.
     */
    public static void setLocation(String loc)
    {
    	if (null != loc)
            location = loc;
    }
    
    public static String getKey()
    {
    	return key;
    }

    public static void setKey(String k)
    {
    	if (null != k)
            key = k;
    }

    public static void setProfile(String prof)
    {
    	if (null != prof)
    		profile = prof;
    }

    public static String getProfile()
    {
    	return profile;
    }

    /**
     * Standard method to ocr a document provided as bytes.
     * 
     * @param bytes
     *            - byte array of the document to OCR
     * @return bytes - extracted text returned in PDF byte form.
     * @throws Exception on error.
     */
    public static byte[] process(byte[] bytes) throws Exception 
    {
        byte[] b = null;
        
        try 
        {
            // If GetEngineObject throws, engine stays null, because the previous call's finally
            // cleared it, so the finally block below skips DeinitializeEngine.
            engine = Engine.GetEngineObject(location, key);
            b = recognizeBytes(bytes);
        }
        catch (EngineException e) 
        {
            // Both catch branches do the same thing: they record the message and rethrow it with
            // the original exception as the cause.
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        finally
        {
            // The engine is deinitialized whether or not recognition succeeds.
            if (null != engine)
            {
                // The field is cleared before DeinitializeEngine, so it no longer refers to the
                // torn-down engine even if deinitialization throws.
                engine = null;
                Engine.DeinitializeEngine();
            }
        }
        return b;
    }

    /**
     * Loads the profile, then OCRs the bytes. Because ocrBytes, this method and process each wrap
     * the error, an engine error from ocrBytes reaches the caller inside three Exception layers
     * that all carry the same message.
     */
    private static byte[] recognizeBytes(byte[] bytes) throws Exception 
    {
        byte[] b = null;
        
        try 
        {
            loadProfile();
            b = ocrBytes(bytes);
        } 
        catch (Exception e) 
        {
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        return b;
    }

    /**
     * Same flow as the byte-array overload, except the engine reads the image from fileName
     * itself.
     */
    public static byte[] process(String fileName) throws Exception 
    {
        byte[] bytes = null;

        try 
        {
            // Initialize FRE
            engine = Engine.GetEngineObject(location, key);

            // Recognize the file
            bytes = recognizeFile(fileName);
        }
        catch (EngineException e) 
        {
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        finally
        {
            // Deinitialize FRE
            if (null != engine)
            {
                engine = null;
                Engine.DeinitializeEngine();
            }
        }

        return bytes;
    }

    private static byte[] recognizeFile(String filename) throws Exception {
        byte[] bytes = null;

        // Loading profile
        try 
        {
            loadProfile();
            bytes = ocrFile(filename);
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        return bytes;
    }
    
    /**
     * Must run after GetEngineObject. The profile is reloaded on every call, so a setProfile
     * between calls takes effect on the next one.
     */
    private static void loadProfile() {
        engine.LoadPredefinedProfile(profile);
    }

    /**
     * Creates a document, adds the image from memory, processes it, exports a PDF to a temp file
     * and returns that file's full contents.
     */
    private static byte[] ocrBytes(byte[] bytes) throws Exception {
        byte[] b = null;
        SnbdFileio sfio = new SnbdFileio();
        File newpdf = null;
        IFRDocument document = null;

        try 
        {
            // Created inside the outer try; if CreateFRDocument throws, the inner finally never
            // runs, so Close is not called on a null document.
            document = engine.CreateFRDocument();
            try 
            {
                document.AddImageFileFromMemory(bytes, null, null, null, null);

                document.getPlainText();
                document.Process(null);

                // Saving the document as PDF
                IPDFExportParams pdfParams = engine.CreatePDFExportParams();
                pdfParams.setScenario(PDFExportScenarioEnum.PES_Balanced);
                pdfParams.setTextExportMode(PDFExportModeEnum.PEM_TextOnly);
                // Each call creates a new temporary PDF that is removed once the call finishes.
                newpdf = File.createTempFile("socr", ".pdf");
                String pdffile = newpdf.getAbsolutePath();
                // Export writes the PDF to the path of the empty temp file created just above.
                document.Export(pdffile, FileExportFormatEnum.FEF_PDF, pdfParams);
                
                // The whole PDF is read into memory: a buffer of getLength bytes is allocated and
                // filled. Reassigning the bytes parameter only rebinds the local, so the caller's
                // input array is untouched.
                sfio.OS_open(pdffile, 0);
                bytes = new byte[sfio.getLength()];
                sfio.readFully(bytes, 0, sfio.getLength());
                sfio.OS_close();
                
                b = bytes;
            } 
            finally 
            {
                // Closing the document
                document.Close();
                // newpdf is still null if the failure came before createTempFile, and then there
                // is no file to delete.
                if (null != newpdf)
                    newpdf.delete();
            }
        }
        catch (Exception e)
        {
            // Records the message and wraps the error; the recognizeBytes and process callers wrap
            // it again.
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        return b;
    }

    /**
     * Mirrors ocrBytes, except the image is added by path through AddImageFile; export, read-back
     * and temp-file cleanup are the same.
     */
    private static byte[] ocrFile(String filename) throws Exception {
        SnbdFileio sfio = new SnbdFileio();
        IFRDocument document = null;
        byte[] b = null;
        File newpdf = null;

        try 
        {
            document = engine.CreateFRDocument();
            try 
            {
                document.AddImageFile(filename, null, null);

                document.getPlainText();
                document.Process(null);

                // Saving the document as PDF
                IPDFExportParams pdfParams = engine.CreatePDFExportParams();
                pdfParams.setScenario(PDFExportScenarioEnum.PES_Balanced);
                pdfParams.setTextExportMode(PDFExportModeEnum.PEM_TextOnly);
                // Creates an empty file in the default temp directory with prefix "socr" and
                // suffix ".pdf"; the finally block deletes it.
                newpdf = File.createTempFile("socr", ".pdf");
                String pdffile = newpdf.getAbsolutePath();
                document.Export(pdffile, FileExportFormatEnum.FEF_PDF, pdfParams);
                
                sfio.OS_open(pdffile, 0);
                // The buffer is sized to the exported file's length, so the returned array is
                // exactly the PDF's bytes.
                byte[] bytes = new byte[sfio.getLength()];
                sfio.readFully(bytes, 0, sfio.getLength());
                sfio.OS_close();
                
                b = bytes;
            } 
            finally 
            {
                // Closing the document
                document.Close();
                if (null != newpdf)
                    newpdf.delete();
            }
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
            throw new Exception(errorMessage, e);
        }
        return b;
    }
}
