package pool;

import android.os.Message;

import com.bn.nook.reader.activities.ReaderActivity;

import app.adept.epub.TextDirection;
import drptasks.ParsingTask;

/**
 * The page-list task of the reader's DRP engine: it reads the open page-image publication through
 * the magazine reader's ParsingTask, which hands the task's handler the metadata (934), the
 * articles (932), the contents (938) and the pages (936).
 */
public class DeviceInfo extends FetchTask {

    private final ParsingTask parsing;

    public DeviceInfo(String productPath, ReaderActivity activity, TextDirection direction) {
        // ParsingTask reads only the path; the reader activity is no DRPCommonActivity.
        parsing = new ParsingTask(productPath, null, direction);
    }

    @Override
    protected void fetch() {
        parsing.setApplication(application);
        parsing.setHandler(handler);
        parsing.run();
    }

    @Override
    protected Message createMessage(int type) {
        return null;
    }
}
