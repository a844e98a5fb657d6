package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

/**
 * Stand-in for the platform's error: an HTTP status, a message bundle key and the arguments that
 * fill the key's text.
 */
public class MtpRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;

    private final String messageKey;

    private final Object[] arguments;

    public MtpRuntimeException(Throwable cause, HttpStatus status, String messageKey, Object... arguments) {
        super(messageKey, cause);
        this.status = status;
        this.messageKey = messageKey;
        this.arguments = arguments;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
