/*
 * Empty abstract base type with no members or behavior.
 */
package com.lorvoro.usage;

public abstract class UsageBase {

}
