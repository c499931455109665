package common;

import java.util.LinkedList;

/**
 * First-in, first-out queue of objects (size, addLast, removeFirst).
 */
public class ObjectQueue extends LinkedList<Object>
{
}
