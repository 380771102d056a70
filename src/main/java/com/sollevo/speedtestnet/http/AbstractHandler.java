/*
 * Turns progress codes published from a background task into calls on an AbstractHandlerCallBack.
 * A subclass publishes one of the code constants as the first value, optionally followed by
 * payload values. onProgressUpdate then dispatches to the matching callback method. The callback
 * is fixed at construction; if it is null, every update is ignored.
 */
package com.sollevo.speedtestnet.http;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHandler<T> extends AsyncTask<Object, Object, Object> {
	public static final int PROGRESS_UPDATE_START = 1001;
	public static final int PROGRESS_UPDATE_FAILURE = 1002;
	public static final int PROGRESS_UPDATE_SUCCESS = 1003;
	public static final int PROGRESS_UPDATE_CANCEL = 1004;
	public static final int PROGRESS_UPDATE_COMPLETE = 1005;
	public static final int PROGRESS_UPDATE_LOAD = 1006;

	private AbstractHandlerCallBack<T> mHandlerCallBack;

	public AbstractHandler(AbstractHandlerCallBack<T> callBack) {
		this.mHandlerCallBack = callBack;
	}

	public AbstractHandlerCallBack<T> getCallBack() {
		return mHandlerCallBack;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mHandlerCallBack != null) {
			// The code is parsed through its string form, so both Integer and String codes work; a
			// value that is not one of the constants calls no callback.
			int mProgressValue = Integer.valueOf(String.valueOf(values[0]));
			switch (mProgressValue) {
			case PROGRESS_UPDATE_START:
				mHandlerCallBack.onStart();
				break;
			case PROGRESS_UPDATE_FAILURE:
				if (values != null && values.length > 1) {
					mHandlerCallBack.onFailure((Throwable) values[1]);
				} else {
					mHandlerCallBack.onFailure(new Exception());
				}
				break;

			case PROGRESS_UPDATE_SUCCESS:
				mHandlerCallBack.onSuccess((T) values[1]);
				break;

			case PROGRESS_UPDATE_CANCEL:
				mHandlerCallBack.onCancel();
				break;

			case PROGRESS_UPDATE_COMPLETE:
				mHandlerCallBack.onComplete();
				break;

			case PROGRESS_UPDATE_LOAD:
				List<Object> mListObj = new ArrayList<Object>();
				// Starting at 1 drops the code itself, e.g. publishProgress(PROGRESS_UPDATE_LOAD,
				// 12L) ends in onLoad(12L).
				for (int i = 1; i < values.length; i++) {
					mListObj.add(values[i]);
				}
				mHandlerCallBack.onLoad(mListObj.toArray());
				break;
			}
			super.onProgressUpdate(values);
		}
	}
}
