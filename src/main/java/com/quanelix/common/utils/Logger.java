package com.quanelix.common.utils;

/**
 * This is a basic log function.  This will be used to log messages
 * to some output (console, file, etc).  It will mimic the Java
 * logging mechanisms.
 * 
 */
public class Logger {
	private static Logger gInstance;
	private LogWriter logWriter;

	/**
	 * The ordering matters: writers drop messages whose level is below the threshold, and OFF, the
	 * highest, turns output off.
	 */
	public static int OFF = 8;
	public static int SEVERE = 7;
	public static int WARNING = 6;
	public static int INFO = 5;
	public static int CONFIG = 4;
	public static int FINE = 3;
	public static int FINER = 2;
	public static int FINEST = 1;
	public static int ALL = 0;

	/**
	 * This will change the level at which messages are logged.  Messages below this level will be
	 * ignored.
	 */
    public void setLevel(int pLevel) {
		logWriter.setLevel(pLevel);
	}

    /**
	 * This will change the level at which messages are logged.  Messages below this level will be
	 * ignored.  This allows you to set the level as a string.  Uses static constants in DefaultLogWriter
	 */
	public void setLevel(String pLevel) {
		logWriter.setLevel(pLevel);
	}

    public int getLevel() {
        return logWriter.getLevel();
    }
    
	/**
	 * This is the standard constructor.  This will be used to to construct the Logger object.
	 * It should be used only by the static method to instantiate the first and only singleton
	 * version of Logger.
	 */
	private Logger() {
		AssetManager pAssets = AssetManager.getInstance();
		if (pAssets == null) {
			setLogWriterFromClassName("com.quanelix.common.utils.DefaultLogWriter");
		} else {
			// The logging.logwriter asset chooses the writer class; DefaultLogWriter is used when
			// it is absent.
			String logWriterClassName = pAssets.getString("logging.logwriter", "com.quanelix.common.utils.DefaultLogWriter");
			setLogWriterFromClassName(logWriterClassName);
		}
	}

	/**
	 * This allows you to override the logging output writer.  
	 * <br> This will be called automatically
	 * by the constructor to use the registered writer.
	 */
	public void setLogWriter(LogWriter writer) {
		logWriter = writer;
	}


	/**
	 * This allows you to set the logging output writer's full class name.
	 * This will insure that the class implements the LogWriter interface as well.
	 * <br> This will be called automatically by the constructor to use the 
	 * registered writer.
	 */
	public void setLogWriterFromClassName(String logWriterClassName) {
		try {
			// use reflection to load in the class and test to see that it implements LogWriter
			Class logWriterClass = Class.forName(logWriterClassName);
			// Uses the first public constructor found, which must take no arguments; any failure
			// falls back to DefaultLogWriter.
			setLogWriter((LogWriter)logWriterClass.getConstructors()[0].newInstance());
			logWriter.init();
		} catch (Exception e) {
			setLogWriter(new DefaultLogWriter());
			logWriter.init();
			// These are logged through the fallback writer that was just installed, so they still
			// come out.
			log(WARNING, "Unable to create LogWriter class: " + logWriterClassName);
			log(WARNING, "Using DefaultLogWriter");
		}
	}

	/**
	 * This method returns the singleton instance of the Logger class.  This should be the object
	 * used to get the Logger object.
	 */
	public static Logger getInstance() {
		// Not synchronized, so threads calling this for the first time at once may each build a
		// Logger.
		if (gInstance == null) {
			gInstance = new Logger();
		}
		return gInstance;
	}

	/**
	 * This method is called when you want to print the stack trace.  This is an overload to the
	 * function in java.lang.Exception.
	 */
	public void printStackTrace(Throwable t) {
        logWriter.writeStackTrace(t);
	}

	/**
	 * Logs the message of the throwable at the given level.
	 */
	public void printStackMessage(int aLevel, Throwable t) {
        log(aLevel,t.getMessage());
	}

	/**
	 * Logs the message of the throwable at the FINEST level.
	 */
	public void printStackMessage(Throwable t) {
		log(t.getMessage());
	}

	public void log(Object pMessage) {
		// A message with no level is logged at FINEST, which is shown only when the level is
		// FINEST or ALL.
		log(FINEST, pMessage, 3);
	}

	public void log(int pLevel, Object pMessage) {
		log(pLevel, pMessage, 2);
	}

    /**
     * stackIndex is accepted but not used here.
     */
    private void log(int level, Object pMessage, int stackIndex) {
        // A null message is written as the text "null", so for example a throwable with no message
        // does not cause a NullPointerException.
        if (pMessage == null) {
            pMessage = "null";
        }
        logWriter.writeLogMessage(level, pMessage.toString());
    }
}
