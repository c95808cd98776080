package app.listeners;

/**
 * A manual test screen whose result reaches TestController (as an Observer) rather than the
 * host; it names no member of its own.
 */
public interface ResultListener {
}
