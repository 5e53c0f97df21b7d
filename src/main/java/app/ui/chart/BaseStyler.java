package app.ui.chart;

/**
 * Base of the stylers that give views the app's common look; each styler offers static methods.
 */
public abstract class BaseStyler {
}
