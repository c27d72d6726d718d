package syteto.utils;

/**
 * What a load test plug-in can reach of the load test program that calls it: the program, the
 * number of the simulated user, the socket pool and cookies of the user, and, per URL call or
 * loop, the URL call, its thread step and whether the loop passed.
 */
public class LoadtestPluginContext {

    private String prxVersion;
    private int prxCharEncoding;
    private HttpLoadTest httpLoadTest;
    private int threadNumber = -1;
    private HttpSocketPool socketPool;
    private CookieHandler cookieHandler;
    private HttpTestURL httpTestURL;
    private int threadStep = -1;
    private boolean loopPassed = false;

    /** Global scope: no user. */
    public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest) {
        this.prxVersion = prxVersion;
        this.prxCharEncoding = prxCharEncoding;
        this.httpLoadTest = httpLoadTest;
    }

    /** User scope. */
    public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest, int threadNumber) {
        this(prxVersion, prxCharEncoding, httpLoadTest);
        this.threadNumber = threadNumber;
    }

    /** Loop scope. */
    public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest, int threadNumber,
                                 HttpSocketPool socketPool, CookieHandler cookieHandler) {
        this(prxVersion, prxCharEncoding, httpLoadTest, threadNumber);
        this.socketPool = socketPool;
        this.cookieHandler = cookieHandler;
    }

    /** URL scope. */
    public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest, int threadNumber,
                                 HttpSocketPool socketPool, CookieHandler cookieHandler, HttpTestURL httpTestURL, int threadStep) {
        this(prxVersion, prxCharEncoding, httpLoadTest, threadNumber, socketPool, cookieHandler);
        this.httpTestURL = httpTestURL;
        this.threadStep = threadStep;
    }

    public HttpTestURL getHttpTestURL() {
        return httpTestURL;
    }

    public void setHttpTestURL(HttpTestURL httpTestURL) {
        this.httpTestURL = httpTestURL;
    }

    /** The thread step of the URL call, -1 if none. */
    public int getThreadStep() {
        return threadStep;
    }

    public void setThreadStep(int threadStep) {
        this.threadStep = threadStep;
    }

    public void setLoopPassed(boolean loopPassed) {
        this.loopPassed = loopPassed;
    }
}
