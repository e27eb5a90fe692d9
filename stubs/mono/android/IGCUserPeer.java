// Stand-in for the Mono for Android runtime: the peer interface through which the runtime's garbage
// collector keeps managed objects reachable from Java.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
