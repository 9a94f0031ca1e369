/*
 * Base for work run on a pool thread: run calls fetch, then sends 5000 to the handler on success
 * or 5001 on any Throwable. It uses the subclass's createMessage when that returns one, and an
 * empty message otherwise. With no handler set, nothing is sent.
 */
package pool;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public abstract class FetchTask implements Runnable {

	protected Handler handler;
	protected Application application;
	protected abstract void fetch() throws IOException;
	protected abstract Message createMessage(int type);

	public void setApplication(Application application) {
		this.application = application;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void sendSuccessMessage() {
		if (handler != null) {
			Message msg = createMessage(5000);
			if(msg == null){
				handler.sendEmptyMessage(5000);
			}else{
				handler.sendMessage(msg);
			}
		}

	}

	protected void sendFailureMessage() {
		if (handler != null) {
			Message msg = createMessage(5001);
			if(msg == null){
				handler.sendEmptyMessage(5001);
			}else{
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void run() {
		try {
			fetch();
			sendSuccessMessage();
		} catch (Throwable e) {
			sendFailureMessage();
		}

	}

}
