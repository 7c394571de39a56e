package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for a Play services task: work run on a background thread, whose listener is called
 * on the activity's UI thread once it has finished.
 */
public class Task<T> {
	private final Thread worker;
	private boolean successful;

	public Task(final Runnable work) {
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					work.run();
					successful = true;
				} catch (RuntimeException e) {
					successful = false;
				}
			}
		});
		worker.start();
	}

	public boolean isSuccessful() {
		return successful;
	}

	public Task<T> addOnCompleteListener(final Activity activity, final OnCompleteListener<T> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					worker.join();
				} catch (InterruptedException e) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(Task.this);
					}
				});
			}
		}).start();
		return this;
	}
}
