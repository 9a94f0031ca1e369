package io.audioengine.mobile

import android.content.Context
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.logger.Level
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication
import timber.log.Timber

/**
 * Facade for the AudioEngine.
 */
class AudioEngine : AudioEngineConfig, AEKoinComponent {
  private var session: String
  private var appContext: Context
  private var level: LogLevel

  /**
   * NONE skips locking, so if two threads touch an engine first at the same time, the resolver may
   * run twice.
   */
  private val downloadEngineLazy: Lazy<DownloadEngine> = lazy(NONE) {
    getKoin().get(
      DownloadEngine::class, null
    ) { parametersOf(this) }
  }
  private val playbackEngineLazy: Lazy<PlaybackEngine> = lazy(NONE) {
    getKoin().get(
      PlaybackEngine::class, null
    ) { parametersOf(this) }
  }
  private val persistenceEngineLazy: Lazy<PersistenceEngine> = lazy(NONE) {
    getKoin().get(
      PersistenceEngine::class,
      null
    ) { parametersOf(this) }
  }
  private val storageManagerLazy: Lazy<StorageManager> = lazy(NONE) {
    getKoin().get(
      StorageManager::class, null, null
    )
  }

  /**
   * Engine used to download audiobooks.
   */
  val downloadEngine: DownloadEngine by downloadEngineLazy

  /**
   * Engine used to manage local storage via persistence layer.
   */
  val persistenceEngine: PersistenceEngine by persistenceEngineLazy

  /**
   * Engine used to play streaming or downloaded audiobooks.
   */
  val playbackEngine: PlaybackEngine by playbackEngineLazy

  /**
   * Manager used to get/set downloaded audiobook locations.
   */
  val storageManager: StorageManager by storageManagerLazy

  /**
   * Do not access directly! Instead, use [getInstance]
   */
  private constructor(context: Context, sess: String, lev: LogLevel) : super() {
    appContext = context
    session = sess
    level = lev

    // This must be assigned before any engine property is read, because the lazy resolvers call
    // getKoin(), which reads koinApp.
    AEKoinContext.koinApp = koinApplication {
      androidLogger(Level.ERROR)
      androidContext(appContext)
      modules(commonModule, persistenceModule, getPlaybackModule())
    }

    // This version string repeats the one returned by version(), so the two must change together.
    val config = LoggingConfig("AudioEngineSDK", "8.1.7", this)
    Timber.plant(FindawayDebugTree(config))
  }

  /**
   * The audiobook content service; the system property audioengine.endpoint points it at another
   * machine (this one, where a test serves it).
   */
  override fun endPoint(): String {
    return System.getProperty("audioengine.endpoint", "https://api.audiobooks.example/v4/")
  }

  override fun version(): String {
    return "8.1.7"
  }

  override fun logLevel(): LogLevel {
    return level
  }

  override fun sessionId(): String {
    return session
  }

  override fun context(): Context {
    return appContext
  }

  fun setContext(context: Context) {
    this.appContext = context
  }

  fun setSessionId(sessionId: String) {
    this.session = sessionId
  }

  fun setLogLevel(logLevel: LogLevel) {
    this.level = logLevel
  }

  companion object {

    fun initialized(): Boolean {
      return AudioEngine.singleton != null
    }

    /**
     * Do not access directly! Instead, use [getInstance]
     */
    private var singleton: AudioEngine? = null

    /**
     * Initialize [AudioEngine] as a singleton.
     *
     * @param context  application context
     * @param session  local/user session
     * @param logLevel logging level setting via [LogLevel]
     * @return [AudioEngine] instance
     */
    @Throws(AudioEngineException::class)
    fun init(
      context: Context,
      session: String,
      logLevel: LogLevel
    ): AudioEngine? {
      try {
        // Only the first call builds the instance and runs the startup steps in this order. Later
        // calls just replace the context, session and log level.
        if (AudioEngine.singleton == null) {
          AudioEngine.singleton = AudioEngine(context, session, logLevel)
          // Each of these calls also triggers the first lazy resolution of its engine.
          AudioEngine.singleton!!.persistenceEngine.resetAllDownloadStatus()
          AudioEngine.singleton!!.storageManager.convertOldChapterUrls()
          AudioEngine.singleton!!.storageManager.syncAudioLocations()
          AudioEngine.singleton!!.downloadEngine.verifyDownloads()
        } else {
          AudioEngine.singleton!!.setContext(context)
          AudioEngine.singleton!!.setSessionId(session)
          AudioEngine.singleton!!.setLogLevel(logLevel)
        }
      } catch (e: Exception) {
        throw AudioEngineException(e.message)
      }
      return AudioEngine.singleton
    }

    /**
     * Access method to retrieve the singleton instance of the [AudioEngine].
     *
     * @return [AudioEngine] instance
     */
    val instance: AudioEngine?
      @Throws(AudioEngineException::class)
      get() {
        // This throws rather than returning null before init has run.
        if (!AudioEngine.initialized()) {
          throw AudioEngineException("Audio Engine has not been initialized.")
        }
        return singleton
      }
  }
}
