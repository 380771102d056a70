/*
 * Callback with empty default methods, so a subclass overrides only the progress events it needs
 * from AbstractHandler.
 */
package com.sollevo.speedtestnet.http;

public abstract class AbstractHandlerCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t) {
	}

	public void onCancel() {
	}

	public void onComplete() {
	}

	public void onLoad(Object... obj) {
	}
}
