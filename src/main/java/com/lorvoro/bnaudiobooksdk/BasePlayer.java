/*
 * Empty abstract base type that declares no fields or methods of its own.
 */
package com.lorvoro.bnaudiobooksdk;

public abstract class BasePlayer {

}
