/*
 * Runs as a self-rescheduling loop: start() sets the flag and runs at once, and each run posts
 * itself again on the presenter's Handler. After stop(), a post that is still pending runs once,
 * sees the flag cleared and ends the chain.
 */
package com.telsator.reader.media;

/**
 * Pushes the current playback position to the view every 500 ms while running.
 */
final class ProgressTicker implements Runnable {
    private PlayerPresenter presenter;
    private boolean running;

    ProgressTicker(PlayerPresenter presenter) {
        this.presenter = presenter;
    }

    public final void start() {
        running = true;
        run();
    }

    public final void stop() {
        running = false;
    }

    @Override
    public final void run() {
        if (running) {
            PlayerPresenter current = presenter;
            current.view.setMode(current.player.getCurrentPosition());
            presenter.handler.postDelayed(this, 500);
        }
    }
}
