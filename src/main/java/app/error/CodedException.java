/*
 * Checked exception that carries a string code alongside its message, read back through getCode.
 */
package app.error;

public class CodedException extends Exception {

    private String code;

    public CodedException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
