package edu.nornedor.raven.core.exception;

/** Thrown when a data file is not of the expected format version. */
public class DataVersionException extends Exception {
    /** The message tells what was found instead of the expected version. */
    public DataVersionException(String message) {
        super(message);
    }
}
