/*
 * Empty abstract type with no members, state or behavior.
 */
package com.lorvoro.app.oobe;

public abstract class OobeStep {
}
