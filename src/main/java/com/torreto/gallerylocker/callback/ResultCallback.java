package com.torreto.gallerylocker.callback;

/**
 * onItemLongClick and onItemClick take two arguments; onMoreClick also passes the third type.
 */
public interface ResultCallback<T, P, A> {
    public void onItemLongClick(T items, P position);

    public void onMoreClick(T items, P position, A view);

    public void onItemClick(T items, P position);
}
