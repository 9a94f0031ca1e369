package io.audioengine.mobile;

/**
 * Error of the engine: thrown by its own checks, or read by ErrorUtils from an error body of the
 * service ({"code": …, "message": …}).
 */
public class AudioEngineException extends Exception {
  private int code;
  private String message;

  public AudioEngineException(String message) {
    super(message);
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  @Override public String getMessage() {
    return message;
  }
}
