/*
 * Empty class with no fields or methods; it carries no data.
 */
package io.audioengine.mobile;

class PauseRequest {
}
