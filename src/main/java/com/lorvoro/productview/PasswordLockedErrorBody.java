/*
 * Declares PasswordLockedErrorBody as an empty abstract class with no members.
 */
package com.lorvoro.productview;

public abstract class PasswordLockedErrorBody {}
