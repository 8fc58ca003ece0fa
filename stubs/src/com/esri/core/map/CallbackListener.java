// Stand-in for the map SDK: receives the result of an operation.
package com.esri.core.map;

public interface CallbackListener<T> {
	void onCallback(T result);

	void onError(Throwable e);
}
