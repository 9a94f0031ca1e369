package engine;

/** Listens to the reading engine; ReaderActivity only declares it. */
public interface EngineListener {
}
