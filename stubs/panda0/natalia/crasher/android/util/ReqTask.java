// Stand-in for the crash-report service's background task helper, which can't be had here: work on a thread, answer on the main thread.
package panda0.natalia.crasher.android.util;

import android.os.Handler;
import android.os.Looper;

public class ReqTask {
	public interface Delegate {
		String doTask();

		void doReplay(String result);
	}

	private final Delegate delegate;

	public ReqTask(Delegate delegate) {
		this.delegate = delegate;
	}

	public void execute() {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			String result = delegate.doTask();
			main.post(() -> delegate.doReplay(result));
		}).start();
	}
}
