/*
 * Declares no state; one instance is passed to each call of the labeler's paint.
 */
package unnamed;

public final class ChartContext
{
}
