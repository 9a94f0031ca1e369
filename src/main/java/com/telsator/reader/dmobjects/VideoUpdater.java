/*
 * Runnable that returns a Video to its initial view. Once the controller exists, it also cancels
 * the pending hide and stops hideTimer.
 */
package com.telsator.reader.dmobjects;

final class VideoUpdater implements Runnable {
	private Video video;

	VideoUpdater(Video wwVideo) {
		video = wwVideo;
	} // VideoUpdater()

	@Override
	public void run() {
		video.releaseVideoView();
		video.showInitialContainer();
		video.enableInitialView();

        if (video.controllerCreated) {
            video.updateTimer.cancelHide();
            video.hideTimer.stop();
        }
	} // run()

}
