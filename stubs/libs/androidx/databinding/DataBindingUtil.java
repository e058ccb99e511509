// Stand-in for the Android data binding runtime (androidx.databinding): inflates a layout and binds it with the project's binding class.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Inflates a layout and hands its root view to the binding class named after the layout:
 * {@code res/layout/custom_tibo_dialog.xml} -> {@code com.braradex.braradex.webtv.databinding.CustomTiboDialogBinding},
 * through that class's static {@code bind(View)}.
 */
public final class DataBindingUtil {

    /** The package of the app's R class, under which the binding classes live. */
    private static final String R_PACKAGE = "com.braradex.braradex.webtv";

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View inflated = inflater.inflate(layoutId, parent, attachToParent);
        View root = (attachToParent && parent != null) ? parent.getChildAt(parent.getChildCount() - 1) : inflated;
        String entryName = inflater.getContext().getResources().getResourceEntryName(layoutId);
        String className = R_PACKAGE + ".databinding." + bindingSimpleName(entryName);
        try {
            Class<?> bindingClass = Class.forName(className, true, DataBindingUtil.class.getClassLoader());
            Method bind = bindingClass.getMethod("bind", View.class);
            return (T) bind.invoke(null, root);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(className + ".bind failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + className + " with a static bind(View) for layout "
                    + entryName, e);
        }
    }

    /** custom_tibo_dialog -> CustomTiboDialogBinding */
    private static String bindingSimpleName(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.append("Binding").toString();
    }
}
