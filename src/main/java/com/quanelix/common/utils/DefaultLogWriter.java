package com.quanelix.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Simple LogWriter implementation to handle logging. It outputs messages at the level you specify to 
 * System.out.println
 */
public class DefaultLogWriter implements LogWriter {
    /**
     * "kk" is hour of day from 1 to 24, so midnight prints as 24 rather than 00.
     */
    private static final SimpleDateFormat TWENTYFOUR_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy kk:mm:ss");
    /**
     * This is shared by every writer and is public and mutable; SimpleDateFormat is not
     * thread-safe, so formatting from several threads at once can mix up the output.
     */
    public static DateFormat gDateFormat = TWENTYFOUR_DATE_FORMAT;
    private int mLevel = Logger.ALL;

    public static String STR_OFF = "OFF";
    public static String STR_SEVERE = "SEVERE";
    public static String STR_WARNING = "WARNING";
    public static String STR_INFO = "INFO";
    public static String STR_CONFIG = "CONFIG";
    public static String STR_FINE = "FINE";
    public static String STR_FINER = "FINER";
    public static String STR_FINEST = "FINEST";
    public static String STR_ALL = "ALL";

    /** 
     * Called once to allow creation of a logger, anything that needs to be created
     */
    public void init() {}

    /**
     * This will change the level at which messages are logged.  Messages below this level 
     * will be ignored.
     */
    public void setLevel(int pLevel) {
        mLevel = pLevel;
    }
	
	/**
	 * getLevel returns the current level for printing messages 
	 */
	
	public int getLevel() {
		return mLevel;		
	}

    /**
     * This will change the level at which messages are logged.  Messages below this level 
     * will be ignored.
     */
    public void setLevel(String pLevel) {
        // Matching ignores case. Any unknown string leaves mLevel as it was, even though the
        // message says ALL is used.
        if (pLevel.equalsIgnoreCase(STR_SEVERE)) {
            mLevel = Logger.SEVERE;
        } else if (pLevel.equalsIgnoreCase(STR_WARNING)) {
            mLevel = Logger.WARNING;
        } else if (pLevel.equalsIgnoreCase(STR_INFO)) {
            mLevel = Logger.INFO;
        } else if (pLevel.equalsIgnoreCase(STR_CONFIG)) {
            mLevel = Logger.CONFIG;
        } else if (pLevel.equalsIgnoreCase(STR_FINE)) {
            mLevel = Logger.FINE;
        } else if (pLevel.equalsIgnoreCase(STR_FINER)) {
            mLevel = Logger.FINER;
        } else if (pLevel.equalsIgnoreCase(STR_FINEST)) {
            mLevel = Logger.FINEST;
        } else if (pLevel.equalsIgnoreCase(STR_ALL)) {
            mLevel = Logger.ALL;
        } else if (pLevel.equalsIgnoreCase(STR_OFF)) {
            mLevel = Logger.OFF;
        } else {
            // These lines are logged at ALL, so they are dropped whenever the current level is
            // above ALL.
            writeLogMessage(Logger.ALL,"Invalid Level Parameter, " + pLevel + ", using ALL");
            writeLogMessage(Logger.ALL,"Valid levels are as follows:");
            writeLogMessage(Logger.ALL, STR_OFF);
            writeLogMessage(Logger.ALL, STR_SEVERE);
            writeLogMessage(Logger.ALL, STR_WARNING);
            writeLogMessage(Logger.ALL, STR_INFO);
            writeLogMessage(Logger.ALL, STR_CONFIG);
            writeLogMessage(Logger.ALL, STR_FINE);
            writeLogMessage(Logger.ALL, STR_FINER);
            writeLogMessage(Logger.ALL, STR_FINEST);
            writeLogMessage(Logger.ALL, STR_ALL);
        }
    }

    /**
     * This is a basic log message, the first parameter is the level of the log message (as defined by the 
     * static constants), and a string.  If the level of the log message matches or is greater than the 
     * level set using LogWriter.setLevel, then it will be written.
     */
    public void writeLogMessage(int pLevel, String pMessage) {
        // Levels grow with severity, from ALL = 0 up to OFF = 8, so a message is written when its
        // level is at least mLevel; at OFF nothing is ever written.
        if ((pLevel < mLevel) || (mLevel == Logger.OFF)) {
            return;
        }
        String vDate = gDateFormat.format(Calendar.getInstance().getTime());
        System.out.println(vDate + " " + pMessage);
    }

    /**
     * writeStackTrace outputs the stack trace of the given throwable to System.out.
     */
    public void writeStackTrace(Throwable t) {
        t.printStackTrace(System.out);
    }
}
