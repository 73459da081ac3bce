/*
 * Callback for an asynchronous result: Finish must be implemented, and Exception does nothing
 * unless overridden.
 */
package jp.brilavia.core;

public abstract class AsyncCallback<T> {
	public void Exception(Exception x) {};
	abstract public void Finish(T result);
}
