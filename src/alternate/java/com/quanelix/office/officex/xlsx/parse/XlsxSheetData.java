/*
 * Interface that gives callers a sheet's name and state.
 */
package com.quanelix.office.officex.xlsx.parse;

public interface XlsxSheetData {

    public String    getName();
    public String    getState();
}
