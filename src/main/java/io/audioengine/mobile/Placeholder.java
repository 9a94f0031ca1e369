/*
 * Declares an empty class with no fields, methods or behavior.
 */
package io.audioengine.mobile;

class Placeholder {}
