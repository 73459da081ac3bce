/*
 * Checked exception for failed API calls, built from a cause, a message, or both.
 */
package jp.brilavia.core;

public class ApiException extends Exception {
    public ApiException(Throwable throwable){
        super(throwable);
    }

    public ApiException(String detailMessage){
        super(detailMessage);
    }

    public ApiException(String detailMessage, Throwable throwable){
        super(detailMessage,throwable);
    }
}
