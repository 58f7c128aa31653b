package com.solvifen.swiss.provide.listeren;

/**
 * Receives an error code with a string parameter; this interface gives neither value a meaning.
 */
public interface ErrorReportListener {

    /**
     *
     * @param error error code
     * @param param param
     */
    void onErrorReport(int error , String  param);
}
