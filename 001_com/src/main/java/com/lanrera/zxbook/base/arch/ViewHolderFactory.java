/*
 * Process-wide registry mapping each ArchItem class to a layout and a BaseViewHolder class, where
 * the view type is the registration index into three parallel lists. getItemType turns an item
 * class into that index. createViewHolder inflates the layout and builds the holder by reflection
 * through its (View) constructor, caching the constructor per holder class.
 */
package com.lanrera.zxbook.base.arch;

import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewHolderFactory {
    private List<Class<? extends ArchItem>> itemClasses = new ArrayList<>();
    private List<Class<? extends BaseViewHolder>> holderClasses = new ArrayList<>();
    private List<Integer> layoutIds = new ArrayList<>();
    private Map<Class<? extends BaseViewHolder>, Constructor<? extends BaseViewHolder>> constructorCache = new HashMap<>();
    private static final ViewHolderFactory instance = new ViewHolderFactory();

    public static ViewHolderFactory getInstance() {
        return instance;
    }

    private ViewHolderFactory() {
        // Registered first, so SpaceData always has view type 0.
        register(SpaceData.class, R.layout.item_empty_view, SpaceViewHolder.class);
    }

    public void register(Class<? extends ArchItem> itemClass, int layoutId, Class<? extends BaseViewHolder> holderClass) {
        // A repeated item class is ignored and keeps its first layout and holder; the three lists
        // stay aligned because all three are appended together.
        if (itemClasses.contains(itemClass)) {
            return;
        }
        itemClasses.add(itemClass);
        layoutIds.add(layoutId);
        holderClasses.add(holderClass);
    }

    private Class<? extends BaseViewHolder> getHolderClass(int type) {
        return holderClasses.get(type);
    }

    private int getLayoutId(int type) {
        return layoutIds.get(type);
    }

    public BaseViewHolder createViewHolder(ViewGroup parent, int type) {
        Class<? extends BaseViewHolder> holderClass = getHolderClass(type);
        int layoutId = getLayoutId(type);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        try {
            Constructor<? extends BaseViewHolder> constructor = constructorCache.get(holderClass);
            if (constructor == null) {
                // getConstructor finds only public constructors, so every holder class needs a
                // public constructor taking a single View.
                constructor = holderClass.getConstructor(View.class);
                constructorCache.put(holderClass, constructor);
            }
            return constructor.newInstance(view);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the holder constructor,
            // surfaces as UnsupportedOperationException.
            throw new UnsupportedOperationException(e);
        }
    }

    public int getItemType(Class clazz) {
        // indexOf compares classes by equals, so a subclass of a registered item does not match
        // and must be registered itself.
        int index = itemClasses.indexOf(clazz);
        if (index == -1) {
            throw new AndroidRuntimeException(clazz.getName() + " need register first!");
        }
        return index;
    }
}
