/*
 * Checked exception that carries only a message describing a parse failure.
 */
package net.jalvovia.util;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

}
