/*
 * Checked exception built from a message or a wrapped cause, extending Exception directly.
 */
package mda.metadata;

public class MdaDaoException extends Exception {

    private static final long serialVersionUID = -4230401402923290327L;

    public MdaDaoException(String msg) {
        super(msg);
    }

    public MdaDaoException(Throwable t) {
        super(t);
    }
}
