package tg.mob.dbtask;

/**
 * Shrani vse možne parametre headerje request modela
 * */
public final class HttpRequest {
    public String url;
    public Object body;
    /**
     * Starts at -1, outside the range of HTTP status codes.
     */
    public int status = -1;
    public long startTime = 0;
    public long endTime = 0;
    public String contentType;
    public String followRedirects;
}
