package com.belvivio.mima.ui.fragment;

import android.app.Fragment;

/**
 * 承载文件列表 Fragment 的界面
 */
public interface FragmentHost {
    /**
     * Receives the file list fragment the host should now show.
     */
    void setCurrentFragment(Fragment fragment);
}
