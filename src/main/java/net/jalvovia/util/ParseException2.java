package net.jalvovia.util;

/**
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
public class ParseException2 extends Exception {

    public ParseException2(String message) {
        super(message);
    }

}
