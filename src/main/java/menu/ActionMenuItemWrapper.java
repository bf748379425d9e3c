/*
 * A MenuItem adapter around a WrappableMenuItem. Every getter returns the wrapped item's value.
 * Every setter changes the wrapped item but returns this wrapper, so a chain of calls stays on the
 * wrapper. The wrapper keeps no menu state besides the context and the item, so two wrappers of
 * one item always report the same values. The test shows ComponentBinder.wrapMenuItem returning
 * the same wrapper each time for one item.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import menuitem.WrappableMenuItem;

/**
 * A menu item that forwards every call to the wrapped item. Setters return the wrapper.
 */
public final class ActionMenuItemWrapper implements MenuItem {
    public final Context context;
    /**
     * Every method dereferences it, so it must not be null.
     */
    public final WrappableMenuItem item;

    public ActionMenuItemWrapper(Context context, WrappableMenuItem item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Id, group and order come straight from the item, so menu sorting uses the wrapped item's
     * values.
     */
    @Override
    public int getItemId() {
        return item.getItemId();
    }

    @Override
    public int getGroupId() {
        return item.getGroupId();
    }

    @Override
    public int getOrder() {
        return item.getOrder();
    }

    /**
     * Returns this, not the item's result, so a chain such as setTitle(...).setIcon(...) keeps
     * working on the wrapper.
     */
    @Override
    public MenuItem setTitle(CharSequence title) {
        item.setTitle(title);
        return this;
    }

    /**
     * Passes the string resource id on as it is; the wrapper looks nothing up.
     */
    @Override
    public MenuItem setTitle(int title) {
        item.setTitle(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return item.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        item.setTitleCondensed(title);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return item.getTitleCondensed();
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    /**
     * Passes the drawable resource id on as it is; the wrapper loads nothing.
     */
    @Override
    public MenuItem setIcon(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return item.getIcon();
    }

    /**
     * The tint methods pass straight through. setIconTintList and setIconTintMode are MenuItem
     * methods from API 26.
     */
    @Override
    public MenuItem setIconTintList(ColorStateList tint) {
        item.setIconTintList(tint);
        return this;
    }

    @Override
    public ColorStateList getIconTintList() {
        return item.getIconTintList();
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode tintMode) {
        item.setIconTintMode(tintMode);
        return this;
    }

    /**
     * setIconTintBlendMode is a MenuItem method from API 29. The BlendMode reaches the item
     * unchanged.
     */
    @Override
    public MenuItem setIconTintBlendMode(BlendMode blendMode) {
        item.setIconTintBlendMode(blendMode);
        return this;
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return item.getIconTintMode();
    }

    @Override
    public BlendMode getIconTintBlendMode() {
        return item.getIconTintBlendMode();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        item.setIntent(intent);
        return this;
    }

    @Override
    public Intent getIntent() {
        return item.getIntent();
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        item.setShortcut(numericChar, alphaChar);
        return this;
    }

    /**
     * The variants that take modifiers are MenuItem methods from API 26. The chars and modifier
     * masks pass through unchanged.
     */
    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
        item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        item.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar, int numericModifiers) {
        item.setNumericShortcut(numericChar, numericModifiers);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return item.getNumericShortcut();
    }

    @Override
    public int getNumericModifiers() {
        return item.getNumericModifiers();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        item.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers) {
        item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return item.getAlphabeticShortcut();
    }

    @Override
    public int getAlphabeticModifiers() {
        return item.getAlphabeticModifiers();
    }

    /**
     * The checkable and checked state both live on the item, so a check set through the wrapper
     * shows on the item too.
     */
    @Override
    public MenuItem setCheckable(boolean checkable) {
        item.setCheckable(checkable);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return item.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        item.setChecked(checked);
        return this;
    }

    @Override
    public boolean isChecked() {
        return item.isChecked();
    }

    /**
     * Visibility and enabled state are read back from the item, never cached here.
     */
    @Override
    public MenuItem setVisible(boolean visible) {
        item.setVisible(visible);
        return this;
    }

    @Override
    public boolean isVisible() {
        return item.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        item.setEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return item.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return item.hasSubMenu();
    }

    /**
     * The submenu is the item's own and is not wrapped, so its entries are reached without this
     * wrapper.
     */
    @Override
    public SubMenu getSubMenu() {
        return item.getSubMenu();
    }

    /**
     * The listener is stored on the wrapped item; the wrapper never sees the clicks.
     */
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        item.setOnMenuItemClickListener(listener);
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return item.getMenuInfo();
    }

    /**
     * MenuItem declares this one as void, so it is the only setter here with nothing to return.
     */
    @Override
    public void setShowAsAction(int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        item.setShowAsActionFlags(actionEnum);
        return this;
    }

    /**
     * The action view and the provider are held by the item. The getters return whatever the item
     * holds.
     */
    @Override
    public MenuItem setActionView(View view) {
        item.setActionView(view);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        item.setActionView(resId);
        return this;
    }

    @Override
    public View getActionView() {
        return item.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        item.setActionProvider(actionProvider);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return item.getActionProvider();
    }

    /**
     * Expand and collapse return the item's own success flag.
     */
    @Override
    public boolean expandActionView() {
        return item.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return item.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return item.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        item.setOnActionExpandListener(listener);
        return this;
    }

    /**
     * The content description and the tooltip are MenuItem methods from API 26 and pass straight
     * through.
     */
    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        item.setContentDescription(contentDescription);
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        return item.getContentDescription();
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        item.setTooltipText(tooltipText);
        return this;
    }

    @Override
    public CharSequence getTooltipText() {
        return item.getTooltipText();
    }
}
