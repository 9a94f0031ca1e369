/*
 * Reads one page buffer from an ImageBufferCache on a pool thread and, on success, sends the
 * resulting BufferState as the message object.
 */
package drp.tasks;

import android.os.Message;

import app.renrevex.BufferState;
import reader.ImageBufferCache;

public class FetchTask extends BackgroundTask {

    private int page;
    private boolean front;
    private ImageBufferCache source;
    private BufferState produced;


    public FetchTask(int page,  boolean front, ImageBufferCache source) {
        this.page = page;
        this.source = source;
        this.front = front;
    }

    @Override
    protected Message createMessage(int id) {
        // Null when getBuffer produced nothing or doWork failed, so only the bare code is sent.
        if (this.produced != null && this.handler != null){
            return this.handler.obtainMessage(id, 910, 0,this.produced);
        }
        return null;
    }

    @Override
    public void doWork() {
        // front is inverted before the call: a task built with front=true asks the cache with
        // false.
        produced = source.getBuffer(this.page, !this.front);
    }
}
