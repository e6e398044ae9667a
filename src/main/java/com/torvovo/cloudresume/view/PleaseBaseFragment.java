/*
 * Base fragment whose setKeyEvent returns true for every key code and event; subclasses can
 * override it.
 */
package com.torvovo.cloudresume.view;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.torvovo.cloudresume.util.IKeyInterface;

public abstract class PleaseBaseFragment extends Fragment implements IKeyInterface {
    @Override
    public boolean setKeyEvent(int keyCode, KeyEvent event) {
        return true;
    }
}
