package com.bridatec.datasdk.push.internal;

/**
 * Receives trace output as a tag plus message; traceException also carries the exception.
 */
public interface MqttTraceHandler
{
    public abstract void traceDebug(String tag, String message);

    public abstract void traceError(String tag, String message);

    public abstract void traceException(String tag, String message, Exception exception);
}
