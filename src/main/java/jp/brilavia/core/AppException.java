/*
 * A message-only Throwable; catch (Exception) clauses do not catch it.
 */
package jp.brilavia.core;

public class AppException extends Throwable {

	public AppException(String msg)
	{
		super(msg);
	}
}
