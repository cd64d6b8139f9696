// Stand-in for an outside download engine's error message (stubs/): only what RequestTask.prepareError builds.
package message;

public class ErrorResult {
    public final Throwable error;

    public ErrorResult(Throwable error) {
        this.error = error;
    }
}
