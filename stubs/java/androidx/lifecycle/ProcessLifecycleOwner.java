// Stand-in for androidx.lifecycle:lifecycle-process, which is served only as an AAR from Google's
// repository. Holds just the counters, flags and registry that PollingTask case 4 reads.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int mStartedCounter = 0;
    public int mResumedCounter = 0;
    public boolean mPauseSent;
    public boolean mStopSent;
    public final LifecycleRegistry mRegistry = new LifecycleRegistry();
}
