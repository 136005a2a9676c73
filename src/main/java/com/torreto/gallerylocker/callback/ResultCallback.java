package com.torreto.gallerylocker.callback;

/**
 * onItemLongClick and onItemClick take two arguments; onMoreClick also passes the third type.
 */
public interface ResultCallback<T, P, A> {
    public void onItemLongClick(T t, P p);

    public void onMoreClick(T t, P p, A a);

    public void onItemClick(T t, P p);
}
