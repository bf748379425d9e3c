/*
 * An abstract class with no members, giving only a shared type.
 */
package menu;

public abstract class PanelMenuPresenter {
}
