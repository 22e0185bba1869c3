/*
 * Base for widgets that supply an id; because variant is set to 1 in the constructor, toString()
 * prints "InAppWidgetBase(id=" plus getId() and a closing parenthesis.
 */
package app.support;

public abstract class InAppWidgetBase {
    // Selects the toString() format; always 1 here.
    public final int variant;

    public InAppWidgetBase() {
        variant = 1;
    }

    public abstract int getId();

    @Override
    public String toString() {
        switch (variant) {
            case 1:
                return "InAppWidgetBase(id=" + getId() + ')';
            default:
                return super.toString();
        }
    }
}
