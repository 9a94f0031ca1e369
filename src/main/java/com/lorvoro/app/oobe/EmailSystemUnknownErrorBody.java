/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lorvoro.app.oobe;

public abstract class EmailSystemUnknownErrorBody {
}
