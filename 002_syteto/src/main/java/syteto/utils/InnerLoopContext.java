package syteto.utils;

/**
 * Flags by which the method of a page, called inside an inner loop of a generated load test
 * program, tells the loop to continue with its next iteration or to break.
 */
public class InnerLoopContext {

    private boolean continueLoopFlag = false;
    private boolean breakLoopFlag = false;

    public boolean getContinueLoopFlag() {
        return continueLoopFlag;
    }

    public void setContinueLoopFlag(boolean continueLoopFlag) {
        this.continueLoopFlag = continueLoopFlag;
    }

    public boolean getBreakLoopFlag() {
        return breakLoopFlag;
    }

    public void setBreakLoopFlag(boolean breakLoopFlag) {
        this.breakLoopFlag = breakLoopFlag;
    }
}
