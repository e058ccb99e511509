// Stand-in for the Android data binding runtime (androidx.databinding): base class of the project's binding classes.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Holds a layout's root view and the lifecycle owner its LiveData bindings follow. A subclass that
 * observes LiveData reads {@link #getLifecycleOwner()} (or overrides {@link #setLifecycleOwner} and
 * calls super).
 */
public abstract class ViewDataBinding {

    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }
}
