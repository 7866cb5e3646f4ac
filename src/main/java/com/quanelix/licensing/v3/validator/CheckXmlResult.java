package com.quanelix.licensing.v3.validator;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * All fields are fixed at construction, so isExpired reflects the date when the object was built.
 */
public class CheckXmlResult {

    /**
    * The date of when this license expires
    * */
    public final LocalDate expiration;
    /**
    * The current date when this library was used
    * */
    public final LocalDate currentDate;
    /**
    * The expiration date formatted as MM-dd-yyyy
    * */
    public final String formattedDate;
    /**
    * If the license is currently expired
    * */
    public final boolean isExpired;
    /**
    * The expiration date formatted as MM-dd-yyyy
    * */
    public final String expirationString;
    /**
    * The revision of the license
    * */
    public final String licenseRev;

    /**
    * Create a new object based off of the passed in date and license revision
    * @param dateString - An 8 char date string (yyyyMMdd)
    * @param pluginString - The revision of the license
    * */
    public CheckXmlResult(String dateString, String pluginString) {

        this.licenseRev = pluginString;

        // The pattern needs exactly eight digits, for example "20240131" parses to 31 January
        // 2024; anything else throws DateTimeParseException from the constructor.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ENGLISH);
        this.expiration = LocalDate.parse(dateString, dtf);
        currentDate = LocalDate.now();
        formattedDate = expiration.format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        // A license that expires today is not yet expired, because isBefore is strict.
        isExpired = expiration.isBefore(currentDate);

        DateTimeFormatter DTF2 = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.ENGLISH);
        expirationString = DTF2.format(expiration);
    }
}
