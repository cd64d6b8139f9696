// Stand-in for an outside download engine's request (stubs/): only the members TaskRunnable.startTask uses.
package download;

public class Request {
    public int id;
    public String url;
    public String path;
    public boolean pathAsDirectory;
    public String fileName;
    public int callbackTimes;

    public int getId() {
        return id;
    }
}
