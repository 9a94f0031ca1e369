/*
 * Holds a byte buffer with start, end and marker positions, each -1 until set.
 */
package app.renrevex;

import java.nio.ByteBuffer;

public class BufferState {

    public ByteBuffer buffer;
    public int start = -1;
    public int end = -1;
    public int marker = -1;
}
