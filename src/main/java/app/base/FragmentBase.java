/*
 * Abstract layer over ServiceHolder with no members, passing its behaviour straight through.
 */
package app.base;

public abstract class FragmentBase extends ServiceHolder {
}
