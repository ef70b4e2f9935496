/*
 * Holds an integer code and a text description of a failure. It is built from explicit values,
 * from a Parse exception's own code and localized message, or from any other throwable's message.
 */
package com.lanvenix.Logic.Entities;

import com.parse.ParseException;

public class Error {
    private int code;
    private String description;

    public int getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public Error(ParseException exception) {
        this.code = exception.getCode();
        this.description = exception.getLocalizedMessage();
    }

    public Error(Throwable exception) {
        // Throwables that are not Parse exceptions have no code of their own, so all of them share
        // -1.
        this.code = -1;
        this.description = exception.getLocalizedMessage();
    }

    public static  Error emptyDataError() {
        return new Error(101, "Collection is empty");
    }
}
