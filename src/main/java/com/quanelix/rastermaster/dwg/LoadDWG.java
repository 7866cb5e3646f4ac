/*
 * Loads two native libraries once per JVM, picking 32- or 64-bit file names from the os.arch
 * property. Each library is loaded with System.load either straight from an override directory or,
 * by default, after copying a bundled classpath resource into a fresh temp directory. Static state
 * ties the methods together: _overridePath must be set through SetOverridePath before loadDLLs
 * runs, and _dllsLoaded is set only after both loads succeed. Once set, it makes later loadDLLs
 * calls return at once and makes SetOverridePath throw. Failures are printed and swallowed, so a
 * later call tries again.
 */
package com.quanelix.rastermaster.dwg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LoadDWG
{
    public static Boolean debug = false;
    
    /**
     * Classpath prefix; the leading slash makes it absolute, which LoadLibraryFromJar requires.
     */
    private final static String _resourceBasePath = "/com/quanelix/rastermaster/dwg/jni/";
    
    /**
     * Prepended directly to the file names, so it must end with a separator; it is used only when
     * it exists on disk.
     */
    private static String _overridePath = null;
    
    private static Boolean _dllsLoaded = false;

    
    public static void loadDLLs()
    {

        // Repeat calls after a successful load do nothing, so libraries are not loaded twice.
        if (_dllsLoaded)
        {
            return;
        }

        try
        {
            /**
             * Checks for DWG dll override directory
             */
            String basePath = _resourceBasePath;
            boolean dllOverride = false;
            // A null or missing override directory falls back to the bundled resources without any
            // message.
            if( _overridePath != null && new File(_overridePath).exists())
            {
                dllOverride = true;
                basePath = _overridePath;
                System.out.printf("Using DWG DLL Override Directory '%s'%n", _overridePath);
            }

            /**
             * From the resource path, load all necessary files
             */
            String arch = System.getProperty("os.arch");
            boolean platform32 = false;
            // A missing property or any value without "64" (for example "x86") counts as 32-bit;
            // "amd64" gives the suffix 64.
            if ((arch == null) || (!arch.contains("64")))
            { 
                platform32 = true;
            }

            // Example: on amd64 with no override this is
            // "/com/quanelix/rastermaster/dwg/jni/snbdcm64.dll".
            String dllName = basePath + "snbdcm" + (platform32 ? "32" : "64") + ".dll";
            if (dllOverride)
            {
                System.load(dllName);
            }
            else
            {
                LoadLibraryFromJar(dllName);
            }

            dllName = basePath + "dwgplug" + (platform32 ? "32" : "64") + ".dll";
            if (dllOverride)
            {
                System.load(dllName);
            }
            else
            {
                LoadLibraryFromJar(dllName);
            }
            System.out.println("DWG option present");

            // Reached only if both loads returned normally; an exception leaves the flag false.
            _dllsLoaded = true;
        }
        catch (Exception e)
        {
            // The exception is logged here and not rethrown, so callers get no signal of failure.
            System.out.println("DWG option not present");
             e.printStackTrace();
        }
    }

    /**
     * Copies the resource at path into a new temp directory, loads it from there, then deletes the
     * copy or schedules its deletion.
     */
    private static void LoadLibraryFromJar(String path) throws IOException, NoSuchAlgorithmException {
        if (!path.startsWith("/"))
        {
            throw new IOException("Java resources must be an absolute path!");
        }
        String SNOW_VERSION;
        
        SNOW_VERSION = String.format("%d.%d.%d.%d", BuildInfo.VERSION_MAJOR, BuildInfo.VERSION_MINOR, BuildInfo.VERSION_REVISION, BuildInfo.VERSION_BUILD);
        
        // Keeps the text after the last slash, for example "dwgplug64.dll".
        String resourceFileName = path.substring(path.lastIndexOf("/") + 1);

        File tempDir = Files.createTempDirectory("snbd_" + SNOW_VERSION).toFile();

        // A directory scheduled this way is removed at exit only if it is empty by then.
        tempDir.deleteOnExit();

        File temp = new File(tempDir, resourceFileName);
        // An existing file is checked against the resource by MD5 digest and is loaded only if the
        // two match; it is never overwritten.
        if (temp.exists())
        {
            try
            {
                InputStream resourceIs = LoadDWG.class.getResourceAsStream(path);
                if (resourceIs == null)
                {
                    throw new IOException(String.format("Unable to load DWG resource '%s'", path));
                }
                MessageDigest resourceMd = MessageDigest.getInstance("MD5");
                byte[] resourceMd5 = resourceMd.digest(toByteArray(resourceIs));
                resourceIs.close();

                FileInputStream tempIs = new FileInputStream(temp);
                MessageDigest tempMd = MessageDigest.getInstance("MD5");
                byte[] tempMd5 = tempMd.digest(toByteArray(tempIs));
                tempIs.close();

                if (!Arrays.equals(resourceMd5, tempMd5))
                {
                    throw new IOException(String.format("File '%s' exists in temp but " +
                            "does not match file in resources!", temp.getAbsolutePath()));
                }

            }
            catch (NullPointerException e)
            {
                // The existing temp file is removed and the error is reported as a resource
                // missing from the JAR.
                if (!temp.delete())
                {
                    System.err.println("Unable to delete the temp DWG file");
                }
                throw new FileNotFoundException(String.format("File %s was not found inside JAR.", path));
            }
            catch (NoSuchAlgorithmException e)
            {
                System.err.println("Unable to verify the DWG DLLs that already exist in temp");
                e.printStackTrace();
                throw e;
            }
        }
        else
        {
            // try-with-resources closes the resource stream even when the copy fails.
            try (InputStream is = LoadDWG.class.getResourceAsStream(path))
            {
                if (is == null)
                {
                    throw new IOException(String.format("Unable to load '%s'", path));
                }
                Files.copy(is, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e)
            {
                // Removes a partially copied file before rethrowing, so no truncated library is
                // left behind.
                temp.delete();
                throw e;
            }
            catch (NullPointerException e)
            {
                temp.delete();
                throw new FileNotFoundException(String.format("File %s was not found inside JAR.", path));
            }
        }

        try
        {
            System.load(temp.getAbsolutePath());
        }
        finally
        {
            // Runs whether or not System.load threw, so the extracted copy is always either
            // deleted or scheduled for deletion.
            if (isPosixCompliant())
            {
                // Assume POSIX compliance is the same as support for DLLs
                temp.delete();
            }
            else
            {
                //Avoid the file being locked before the JVM has a chance to delete it.
                temp.deleteOnExit();
            }
        }
    }

    /**
     * True when the default filesystem offers the "posix" attribute view; a lookup failure returns
     * false, which selects deleteOnExit.
     */
    private static boolean isPosixCompliant() {
        try {
            return FileSystems.getDefault().supportedFileAttributeViews()
                    .contains("posix");
        } catch(FileSystemNotFoundException
                | ProviderNotFoundException
                | SecurityException e) {
            return false;
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks; the stream is not closed here, so callers close it.
     */
    private static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }

        return os.toByteArray();
    }

    /** Use to override the location of the dwg base DLLs<br>
     * <br>
     * @throws Exception <i>if overriding the path when the dlls are already loaded</i>
     */
    public static void SetOverridePath(String path) throws Exception
    {
        // Blocks a change only after a successful load; after a failed load the path can still be
        // changed and loadDLLs retried.
        if (_dllsLoaded)
        {
            throw new Exception("DLLs already loaded! Can not change path.");
        }
        _overridePath = path;
    }

}
