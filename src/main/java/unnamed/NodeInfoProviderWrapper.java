/*
 * Accessibility node provider that holds a NodeInfoDelegate but answers every request with an
 * empty result. No node is created or found, no focus is reported, no extra data is added, and
 * every action is refused. Code that looks up virtual views through this provider therefore sees
 * none.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class NodeInfoProviderWrapper extends AccessibilityNodeProvider {
    public final NodeInfoDelegate delegate;
    public NodeInfoProviderWrapper(NodeInfoDelegate delegate){
        this.delegate = delegate;
    }
    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        return null;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        return null;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final AccessibilityNodeInfo findFocus(int focus) {
        return null;
    }

    /**
     * Returning false tells the accessibility framework that the action was not performed.
     */
    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
}
