package com.quanelix.common.utils;

/**
 * This is the interface the Logger uses to write its messages, so that the output
 * can be customized.
 * 
 */
public interface LogWriter {

    /** Called once to allow creation of a logger, anything that needs to be created*/
    public void init();
    /**
     * level uses the Logger constants, from ALL = 0 up to OFF = 8.
     */
    public void writeLogMessage(int level, String msg);
    public void writeStackTrace(Throwable t);
    /**
     * This will change the level at which messages are logged.  Messages below this level will be
     * ignored.
     */
    void setLevel(int level);

    /**
     * This will change the level at which messages are logged.  Messages below this level will be
     * ignored.
     */
    void setLevel(String level);
    
    /**
     * Returns the current threshold as one of the Logger level constants.
     */
    int getLevel();
}
