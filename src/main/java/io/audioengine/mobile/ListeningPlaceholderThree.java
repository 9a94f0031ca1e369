/*
 * Empty package-private class with no fields, methods or behavior of its own.
 */
package io.audioengine.mobile;

class ListeningPlaceholderThree
{

}
