/*
 * Runs an external print executable on a file path. It first loads a native library and locates
 * the executable through JarDllLoader. It returns 0 once the process's standard output reaches end
 * of stream, and -38 if any step throws.
 */
package com.quanelix.common.components.print;

import com.quanelix.common.utils.nativeload.JarDllLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;

public class NativePrinting {
	public static String PRINT_EXE_FILE_NAME = "SnowPrint.exe";    
	
	public static int printNatively(String filePath) {
		try
		{
			JarDllLoader.loadLibrary(NativePrinting.class, "snbdcm");
            // A missing executable becomes an exception, which makes the method return -38.
            File exeFile = JarDllLoader.locateExe(NativePrinting.class, PRINT_EXE_FILE_NAME);

            if(exeFile == null)
            {
                throw new Exception("Native printing plugin not available");
            }
            
			Runtime rt = Runtime.getRuntime();
			// pass arguments separately so paths with spaces stay intact
			Process p = rt.exec(new String[] { exeFile.getAbsolutePath(), filePath });
	        
	        // drain the process output until it finishes
	        BufferedReader is = 
	            new BufferedReader(new InputStreamReader(p.getInputStream()));
	        String line;
	        // Reading to end of stream blocks until the process closes its output, so the method
	        // returns only after that point.
	        while ((line = is.readLine()) != null)
	            ;

	        return 0;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -38;
		}
	}
	
	public static void main(String[] args)
	{
		DataInputStream dis = null;

		printNatively("/Users/sampleuser/imgs/this.tif");
	}
}
