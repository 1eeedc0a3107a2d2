package org.fenrovia;

/**
 * Exception thrown by the library's checks.
 */
public class Ex extends RuntimeException {

    public Ex(String msg) {
        super(msg);
    }

    /**
     * Throws Ex with msg when cond is false.
     */
    public static void MUST(boolean cond, String msg) {
        if (!cond) {
            throw new Ex(msg);
        }
    }
}
