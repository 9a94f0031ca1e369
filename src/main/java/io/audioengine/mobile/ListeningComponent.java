package io.audioengine.mobile;

/**
 * Fills a ListeningTracker's database (DaggerListeningComponent builds it from ListeningModule).
 */
interface ListeningComponent {
  void inject(ListeningTracker target);
}
