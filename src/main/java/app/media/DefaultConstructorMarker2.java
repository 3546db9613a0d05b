/*
 * Final, empty class with no fields, constructors or methods declared.
 */
package app.media;

public final class DefaultConstructorMarker2 {
}
