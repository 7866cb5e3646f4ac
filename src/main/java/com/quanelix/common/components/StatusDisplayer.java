package com.quanelix.common.components;

/**
 * Something that can show a line of status text.
 */
public interface StatusDisplayer
{
    /**
     * Display some text, normally on a status line.
     *
     * @param pString  the string to display
     */
    public void displayStatus(String pString);
}
