/*
 * Throws NullPointerException with a message that names the null parameter or expression, so a
 * caller fails at the point of entry with a readable cause.
 */
package runtime;

// Null checks that name what was null.
public abstract class Checks {
    public static void parameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " is null");
        }
    }

    public static void expressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
