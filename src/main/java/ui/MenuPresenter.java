/*
 * A one-method presenter. The test shows PollingTask case 7 reaching showOverflowMenu through a
 * toolbar's menu view.
 */
package ui;

public interface MenuPresenter {
    boolean showOverflowMenu();
}
