/*
 * Java peer for a fragment whose logic runs in a Mono-hosted managed type. The static block
 * registers the class and its native method table. The constructor activates the managed instance,
 * and onCreateView and onDestroyView hand their work straight to native methods.
 */
package md50caff6f59c33f86a7bdce8ce9146ffa6;

public class ContactFragment
	extends android.support.v4.app.Fragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry reads native method name, JNI signature, then the handler name; the list ends
		// with an empty string.
		__md_methods = 
			"n_onDestroyView:()V:GetOnDestroyViewHandler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("LayherArApp.Android.Features.Contact.ContactFragment, LayherArApp.Android", ContactFragment.class, __md_methods);
	}


	public ContactFragment ()
	{
		super ();
		// Only the exact class activates here, so a subclass is left to activate its own managed
		// type.
		if (getClass () == ContactFragment.class) {
			mono.android.TypeManager.Activate ("LayherArApp.Android.Features.Contact.ContactFragment, LayherArApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onDestroyView ()
	{
		n_onDestroyView ();
	}

	private native void n_onDestroyView ();


	public android.view.View onCreateView (android.view.LayoutInflater p0, android.view.ViewGroup p1, android.os.Bundle p2)
	{
		return n_onCreateView (p0, p1, p2);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater p0, android.view.ViewGroup p1, android.os.Bundle p2);


	/**
	 * Created on the first monodroidAddReference and holds strong references until
	 * monodroidClearReferences empties it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
