package app.reader.listener;

/** Told when the reader's tip overlay is touched. */
public interface ReaderOobeListener {
    void onTipsTouched();
}
