package syteto.utils;

// implemented by the threads of a load test program, so that the test result can show at which step each thread is
public interface ThreadStepInterface {

	// the step of a thread that executes no page or url call
	public static final int THREAD_NO_STEP = -1;

	// index of the page break or url call that the thread executes, or THREAD_NO_STEP
	public int getExecutionStep();
}
