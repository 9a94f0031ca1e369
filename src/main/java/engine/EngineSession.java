package engine;

/** A session of the reading engine; ReaderActivity only declares it. */
public class EngineSession {
}
