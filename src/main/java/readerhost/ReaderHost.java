package readerhost;

/**
 * What a reader screen does when the device turns and when the product it shows is removed.
 */
public interface ReaderHost {
    void onOrientationChanged(int newOrientation);

    void onProductRemoved();
}
