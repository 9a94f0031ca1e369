/*
 * Abstract class with no members; subclasses inherit only Object behaviour.
 */
package com.google.android.gms.internal.gcm;

abstract class d {
}
