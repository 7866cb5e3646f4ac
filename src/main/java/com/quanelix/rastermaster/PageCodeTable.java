package com.quanelix.rastermaster;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Superclass of specific page code tables.
 */

abstract class PageCodeTable
{

   /**
    * Maps Integer giving PCL code for a symbol to String result.
    */
   protected Map codeToName = new HashMap( );

   /**
    * Maps String giving name of symbol to Integer result.
    */
   protected Map nameToCode = new HashMap( );

   private static final Map sharedCodeToName = new HashMap( );

   private static final Map sharedNameToCode = new HashMap( );

      // records a PCL symbol code and its name in both tables
   protected void register(int PCL_code, String name)
   {
      Integer key = new Integer(PCL_code);
      codeToName.put( key, name );
      nameToCode.put( name, key );
   }

      // returns a String giving the name that goes with
      // a specific PCL symbol code. In the case of an unknown code,
      // returns "space".
   String getName(int PCL_code)
   throws IOException
   {
      Integer key = new Integer(PCL_code);
      String result = (String)(codeToName.get(key));
      if ( result == null )
         result = "space";
      return result;
   }

}
