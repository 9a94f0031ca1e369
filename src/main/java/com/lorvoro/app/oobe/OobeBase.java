/*
 * Empty abstract base type that declares no members or behavior.
 */
package com.lorvoro.app.oobe;

public abstract class OobeBase {
}
