package kd.bos.algo;

import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's data-set exception, thrown when a value can't be read as
 * asked.
 */
public class AlgoException extends KDException {

    private static final long serialVersionUID = 1L;

    public AlgoException(String message) {
        super(message);
    }
}
