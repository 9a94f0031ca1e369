/*
 * Declares an empty abstract base type with no state or behavior.
 */
package com.lorvoro.app.oobe;

public abstract class OobeBase2 {
}
