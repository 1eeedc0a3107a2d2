package org.fenrovia;

import java.util.ArrayList;

/**
 * Growable list.
 */
public class Arr<T> extends ArrayList<T> {
}
