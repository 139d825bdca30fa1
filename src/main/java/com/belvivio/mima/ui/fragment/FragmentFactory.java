package com.belvivio.mima.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.belvivio.mima.decrypt.CDecryptedFileListFragment;
import com.belvivio.mima.directory.bean.CShowMuluData;

public class FragmentFactory {
    // 显示某个目录内容的文件列表
    public Fragment createFragment(CShowMuluData data) {
        Fragment fragment = new CDecryptedFileListFragment();
        Bundle args = new Bundle();
        // The fragment reads the directory back from its arguments under this key.
        args.putSerializable(CShowMuluData.SHOW_MULU_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }
}
