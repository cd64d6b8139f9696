// Stand-in for an outside download engine's task (stubs/): only the members TaskRunnable.startTask and equals use.
package download;

import message.ErrorResult;

public class RequestTask {
    public int status;
    public Request request;
    public final Object pauseLock = new Object();

    public int getId() {
        return request.getId();
    }

    public ErrorResult prepareError(Throwable error) {
        return new ErrorResult(error);
    }
}
