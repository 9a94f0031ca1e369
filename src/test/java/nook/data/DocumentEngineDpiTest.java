package nook.data;

import static org.junit.Assert.assertEquals;

import com.bn.nook.reader.util.ReaderEngineBase;

import org.junit.Test;

/** The reader sets the screen's DPI as an int and the font size as a double: each reaches its own engine call. */
public class DocumentEngineDpiTest {

    @Test
    public void anIntDpiReachesTheEnginesDpiAndADoubleItsFontSize() {
        StringBuilder calls = new StringBuilder();
        DocumentEngine engine = new ReaderEngineBase() {
            @Override
            public void goToPageIndex(int index) {
            }

            @Override
            public int getCurrentPage() {
                return 0;
            }

            @Override
            public void setPageIndex(int dpi) {
                calls.append("dpi ").append(dpi).append(';');
            }

            @Override
            public void setDpi(double size) {
                calls.append("font ").append(size).append(';');
            }
        };

        engine.setDpi(320);
        engine.setDpi(11.0);
        assertEquals("dpi 320;font 11.0;", calls.toString());
    }
}
