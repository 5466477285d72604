/*
 * A GregorianCalendar subclass with no members of its own; ChartData.hasSubDay reads date fields
 * through one.
 */
package unnamed;

import java.util.GregorianCalendar;

public final class AxisCalendar extends GregorianCalendar
{
}
