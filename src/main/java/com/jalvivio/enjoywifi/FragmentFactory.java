/*
 * Maps a page index to a new fragment tagged with that index: 0 yields a LinkFragment and any
 * other index null, while the second-level factory returns null for every index.
 */
package com.jalvivio.enjoywifi;

import com.jalvivio.enjoywifi.function.link.LinkFragment;

public class FragmentFactory {
	public static BaseFragment createFragment(int index){
		BaseFragment fragment = null;
		switch (index) {
		case 0://连接wifi的页面
			fragment = new LinkFragment();
			break;
		default:
			break;
		}
		if(fragment!=null){
			fragment.setTagId(index);
		}
		return fragment;
	}

	public static BaseFragment createFragment2ndLevel(int index){
		BaseFragment fragment = null;
		switch (index) {
		default:
			break;
		}
		if(fragment!=null){
			fragment.setTagId(index);
		}
		return fragment;
	}

}
