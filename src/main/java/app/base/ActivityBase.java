/*
 * Abstract base that declares no members, so subclasses get ChooserState's behaviour unchanged.
 */
package app.base;

import chooser.ChooserState;

public abstract class ActivityBase extends ChooserState {
}
