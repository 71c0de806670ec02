/*
 * Unchecked exception that can carry an ErrorCode next to the usual message and cause, so a
 * catcher can branch on the code instead of parsing text.
 */
package com.brirovia.adlayout.ad.bean;

public class MenueException extends RuntimeException {
    private static final long serialVersionUID = 9128676398240800358L;
    /**
     * Remains null for the four constructors that take no ErrorCode, so check it before switching
     * on getErrorCode().
     */
    private ErrorCode errorCode = null;

    public MenueException() {

    }

    public MenueException(String detailMessage) {
        super(detailMessage);
    }

    public MenueException(ErrorCode error, String detailMessage) {
        super(detailMessage);
        this.errorCode = error;
    }

    public MenueException(ErrorCode error, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = error;
    }

    public MenueException(ErrorCode error) {
        this.errorCode = error;
    }

    public MenueException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MenueException(Throwable throwable) {
        super(throwable);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
