/*
 * Abstract layer over FragmentBase that adds no fields or methods of its own.
 */
package app.base;

public abstract class ViewBase extends FragmentBase {
}
