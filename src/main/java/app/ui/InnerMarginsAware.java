package app.ui;

/**
 * A panel that lays out its content inside margins set by its container.
 */
public interface InnerMarginsAware {
    void setInnerMargins(int left, int right);
}
