/*
 * Declares a FragmentContainerAct subclass whose body adds or overrides nothing.
 */
package com.fennelin.ps.lockscreen.act;

public class SoftHiddenFragmentContainerAct extends FragmentContainerAct {
}
