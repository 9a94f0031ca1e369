/*
 * Declares an empty abstract class; it holds no fields or methods.
 */
package com.lorvoro.app.oobe.recovery;

public abstract class IntroStubA {}
