// Stand-in for androidx.lifecycle:lifecycle-runtime's LifecycleRegistry (served only as an AAR):
// it keeps the state that the last handled event leads to.
package androidx.lifecycle;

public class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.getTargetState();
    }
}
