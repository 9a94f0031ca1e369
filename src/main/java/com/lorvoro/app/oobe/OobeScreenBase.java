/*
 * Declares an empty abstract base class that adds no members or behavior.
 */
package com.lorvoro.app.oobe;

public abstract class OobeScreenBase {
}
