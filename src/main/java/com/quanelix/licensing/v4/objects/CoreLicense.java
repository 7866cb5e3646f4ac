/*
 * Holds the license fields shared by all products and answers three checks on them: whether the
 * license end date has passed, whether a given build date falls after maintenance ended, and
 * whether a product is listed. Both date checks parse MM-dd-yyyy text, and any failure, including
 * a null or malformed date, counts as expired.
 */
package com.quanelix.licensing.v4.objects;

import com.quanelix.licensing.v4.common.Enums;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Class representing license information that applies across all applications / subsystems of all products.  So base licensing information (company, SN, etc) goes here.
 */
public class CoreLicense {
	public String 						 SerialNumber;
	public String 						 Company;
	public String 						 OrderNumber;
	public String 						 License_ExpirationDate;
	public String 						 Maintenance_ExpirationDate;
	public Enums.Product[]  			 Products;
	public Enums.LicenseType 			 LicenseType;
	public String 						 OEM;
	public boolean 						 CanOEM;
	
	public boolean IsExpired()	{
		try {
			final var formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
			final var currentDate = new Date();
			final var expirationDate = formatter.parse(License_ExpirationDate);
			
			// The parsed date is the midnight that starts that day in the default time zone, so
			// the license counts as expired from the first moment of the expiration day.
			if (currentDate.getTime() > expirationDate.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	} // end IsExpired()
	
	public boolean IsMaintainenceExpired(final Date buildDate) {
		try {
			final var formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
			final var expirationDate = formatter.parse(Maintenance_ExpirationDate);
			
			if (buildDate.getTime() > expirationDate.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	} // end IsMaintainenceExpired()
	
	public boolean Product_IsLicensed(final Enums.Product product) {
		// A null Products array makes Arrays.asList throw here rather than return false.
		return Arrays.asList(this.Products).contains(product);
	} // end Product_IsLicensed()
} // end CoreLicense
