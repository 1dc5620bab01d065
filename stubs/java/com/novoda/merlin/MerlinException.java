// Stand-in for novoda's MerlinException (not served).
package com.novoda.merlin;

public class MerlinException extends RuntimeException {
    public MerlinException(String message) {
        super(message);
    }
}
