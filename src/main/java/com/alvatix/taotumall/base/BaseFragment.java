/*
 * An empty subclass of the platform Fragment that adds no behavior.
 */
package com.alvatix.taotumall.base;

import android.app.Fragment;

public class BaseFragment extends Fragment{
}
