/*
 * Five shared static markers, each a NamedMarker with its own name and the same second argument,
 * created once when the class initializes.
 */
package app.coroutines;

import app.internal.NamedMarker;

public abstract class StateConstants {
    public static final NamedMarker stateReg = new NamedMarker("STATE_REG", 1);
    public static final NamedMarker stateCompleted = new NamedMarker("STATE_COMPLETED", 1);
    public static final NamedMarker stateCancelled = new NamedMarker("STATE_CANCELLED", 1);
    public static final NamedMarker noResult = new NamedMarker("NO_RESULT", 1);
    public static final NamedMarker paramClause0 = new NamedMarker("PARAM_CLAUSE_0", 1);
}
