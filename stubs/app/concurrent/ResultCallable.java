// Stand-in for an outside background job (stubs/): only the member UrlTitleTask kind 1 uses.
package app.concurrent;

public interface ResultCallable {
    Object call() throws Exception;
}
