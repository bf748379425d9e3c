/*
 * Abstract class with no members: a subclass gains only a shared type, with no behavior or state.
 */
package app.base;

public abstract class TextBase {
}
