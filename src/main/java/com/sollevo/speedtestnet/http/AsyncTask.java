/*
 * Runs a task's doInBackground on a worker thread, then posts onPostExecute with its result to the
 * main looper. publishProgress posts onProgressUpdate to the same looper, so both callbacks always
 * run on the main thread. executeOnExecutor takes any executor, for example DUAL_THREAD_EXECUTOR,
 * while execute starts a new thread for each call. No cancel flag or status is kept between calls.
 */
package com.sollevo.speedtestnet.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground on an executor; progress and the result are handed to the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	/**
	 * Two worker threads: at most two tasks run at once, the rest wait in line.
	 */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected final void publishProgress(final Progress... values) {
		// Each call posts its own Runnable from the worker thread, so updates reach
		// onProgressUpdate in the order they were published, after the worker has moved on. The
		// same values array is passed, not a copy.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		// A new non-daemon thread per call, so execute never waits behind tasks queued on
		// DUAL_THREAD_EXECUTOR's two workers.
		return executeOnExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				new Thread(r, "AsyncTask").start();
			}
		}, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, the exception ends this Runnable on the worker and
				// onPostExecute is never posted.
				final Result result = doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		// Returning the task itself lets a caller chain on it.
		return this;
	}
}
