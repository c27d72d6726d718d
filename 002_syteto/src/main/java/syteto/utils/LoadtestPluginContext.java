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
    private boolean urlPassed = false;
    private boolean continueInnerLoopFlag = false;
    private boolean breakInnerLoopFlag = false;
    private int specificErrorStatusType = -1;
    private String specificErrorMessage = null;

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

    /** Whether the URL call before a plug-in executed after it passed. */
    public void setUrlPassed(boolean urlPassed) {
        this.urlPassed = urlPassed;
    }

    public boolean isUrlPassed() {
        return urlPassed;
    }

    /** Set by a plug-in: the inner loop around the URL call goes on with its next iteration. */
    public void setContinueInnerLoopFlag(boolean continueInnerLoopFlag) {
        this.continueInnerLoopFlag = continueInnerLoopFlag;
    }

    public boolean getContinueInnerLoopFlag() {
        return continueInnerLoopFlag;
    }

    /** Set by a plug-in: the inner loop around the URL call ends. */
    public void setBreakInnerLoopFlag(boolean breakInnerLoopFlag) {
        this.breakInnerLoopFlag = breakInnerLoopFlag;
    }

    public boolean getBreakInnerLoopFlag() {
        return breakInnerLoopFlag;
    }

    /**
     * Set by a plug-in executed after a URL call: its error number 0..9 fails the URL call with the
     * status type HttpTestURL.STATUS_TYPE_PLUGIN_ERROR_0 + number and the message, and ends the loop.
     */
    public void setSpecificError(int errorNumber, String message) {
        if (errorNumber < 0 || errorNumber > 9) {
            throw new IllegalArgumentException("plug-in error number must be 0..9: " + errorNumber);
        }
        specificErrorStatusType = HttpTestURL.STATUS_TYPE_PLUGIN_ERROR_0 + errorNumber;
        specificErrorMessage = (message != null) ? message : "plug-in error " + errorNumber;
    }

    /** The message of the error the plug-in reported, or null if none. */
    public String getSpecificErrorMessage() {
        return specificErrorMessage;
    }

    public int getSpecificErrorStatusType() {
        return specificErrorStatusType;
    }
}
