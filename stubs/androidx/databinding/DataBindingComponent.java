// Stand-in for the game app's generated DataBindingComponent: the app's layouts use no binding
// adapters that need an instance, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
