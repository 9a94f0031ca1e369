/*
 * Declares an empty abstract type with no fields, methods or behavior.
 */
package app.webviewer;

public abstract class WebViewerBase {
}
