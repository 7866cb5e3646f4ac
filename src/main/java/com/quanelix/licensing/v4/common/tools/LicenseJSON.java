package com.quanelix.licensing.v4.common.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanelix.licensing.v4.objects.QuanelixLicense;

public class LicenseJSON {
	private LicenseJSON() {
		throw new IllegalStateException("Utility class");
	}
	/**
	 * Jackson maps JSON fields onto the public fields of QuanelixLicense by name. Malformed input
	 * throws rather than returning null.
	 */
	public static QuanelixLicense Decode(final String licenseFileJSON) throws JsonProcessingException {
		final var objectMapper = new ObjectMapper();
		return objectMapper.readValue(licenseFileJSON, QuanelixLicense.class);
	} // end Decode()
	
	public static String Encode(final QuanelixLicense quanelixLicense) throws JsonProcessingException {
		final var objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(quanelixLicense);
	} // end Encode()
	
	/**
	 * Method to take an input slicense file and pretty print it
	 * 
	 * @param licenseFlatJSON the flat license JSON
	 * @return the pretty printed license JSON, or the input if it cannot be parsed
	 */
    public static String PrettyPrint(final String licenseFlatJSON) {    
        try {
        	final var mapper = new ObjectMapper();
        	// Round-tripping through QuanelixLicense means JSON fields the class lacks make
        	// Jackson throw by default.
        	final var json   = mapper.readValue(licenseFlatJSON, QuanelixLicense.class);
        	
        	final var gson 	 = mapper.writerWithDefaultPrettyPrinter();
    	    return gson.writeValueAsString(json);
        } catch(final Exception e) {
        	e.printStackTrace();
        }
        return licenseFlatJSON; // if the magic has gone wrong, just return the string
    } // end PrettyPrint()
} // end LicenseJSON
