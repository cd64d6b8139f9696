// Stand-in for an outside result callback (stubs/): UrlTitleTask kind 1 hands it to SwitchTask, whose default branch calls accept.
package app.concurrent;

import app.callback.ValueConsumer;

public interface ResultConsumer extends ValueConsumer {
}
