package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Stands in for SmartTabLayout's FragmentPagerItems (com.ogaclejapan.smarttablayout:utils-v4),
 * which is served only for AndroidX: the pages of a FragmentPagerItemAdapter, each a title and
 * the fragment class made for it.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItems.Item> {

    private final Context context;

    public FragmentPagerItems(Context context) {
        this.context = context;
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    /**
     * A new instance of the page's fragment class.
     */
    Fragment instantiate(int position) {
        // No arguments reach the fragment. The library's items can carry a Bundle for it.
        return Fragment.instantiate(context, get(position).fragmentClass.getName());
    }

    static class Item {
        final CharSequence title;
        final Class<? extends Fragment> fragmentClass;

        Item(CharSequence title, Class<? extends Fragment> fragmentClass) {
            this.title = title;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Adds pages in order.
     */
    public static class Creator {
        private final FragmentPagerItems items;

        Creator(Context context) {
            items = new FragmentPagerItems(context);
        }

        public Creator add(CharSequence title, Class<? extends Fragment> fragmentClass) {
            items.add(new Item(title, fragmentClass));
            return this;
        }

        public FragmentPagerItems create() {
            return items;
        }
    }
}
