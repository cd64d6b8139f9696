package ui;

/**
 * Marks the screen that hosts a camera capture. CaptureHandler reads the host's
 * {@code callbackHelper} field directly, so nothing more is needed here.
 */
public interface CaptureHost {
}
