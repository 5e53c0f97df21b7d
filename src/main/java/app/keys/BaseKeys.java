package app.keys;

/**
 * Base of the classes that name preference keys (StatsKeys).
 */
public class BaseKeys {
}
