package common;

import engine.detail.Value;

import java.util.ArrayList;

/**
 * List of engine values (size, get, add).
 */
public class ValueList extends ArrayList<Value>
{
}
