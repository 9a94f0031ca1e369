/*
 * Runs one unit of work on a pool thread and reports its outcome to a Handler. run calls doWork,
 * then notifySuccess if it returns, or notifyFailure if it throws anything. Either notice asks the
 * subclass's createMessage for a Message carrying its payload and falls back to an empty message
 * with just the code. setHandler must be called before run if any notice is to be delivered.
 */
package drp.tasks;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public abstract class BackgroundTask implements Runnable {


    protected Application application;
    protected Handler handler; // handler sends result of task
    /**
     * Subclasses return a Message built for the given result code with their payload, or null to
     * have the bare code sent as an empty message.
     */
    protected abstract Message createMessage(int id);

    // 5000: task completed
    protected void notifySuccess(){
        // With no handler set, the outcome is dropped silently.
        if (handler != null) {
            Message message = createMessage(5000);
            if (message == null){
                handler.sendEmptyMessage(5000);
            }else{
                handler.sendMessage(message);
            }
        }
    }


    // 5001: task failed
    protected void notifyFailure(){
        if (handler != null){
            Message message = createMessage(5001);
            if (message == null){
                handler.sendEmptyMessage(5001);
            }else{
                handler.sendMessage(message);
            }
        }
    }

    // all sub-tasks should implement doWork
    protected abstract void doWork() throws IOException, InterruptedException;


    // set application for specific task
    public void setApplication(Application application){
        this.application = application;
    }

    // set handler for specific task
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    // run task
    @Override
    public void run() {
        // Catching Throwable means errors and exceptions from doWork alike end as a failure notice
        // instead of escaping onto the pool thread.
        try {
            doWork();
            notifySuccess();
        } catch (Throwable e) {
            notifyFailure();
        }
    }
}
