package com.norvalio.system;

/**
 * Object to wrap errors that occur in communicating with the Coda Server.
 */
public class CodaError extends Throwable {
  /**
   * Constructor for an error with it's message
   * @param message textual message describting the error.
   */
  public CodaError(String message) {
    super(message);
  }
}
