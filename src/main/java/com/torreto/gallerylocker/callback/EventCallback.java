package com.torreto.gallerylocker.callback;

public interface EventCallback<T, P, B, A> {
    public void onItemClick(T items, P position, B isFolder, A view);

    public void onItemLongClick(T items, P position, B isFolder, A view);

    /**
     * Unlike onItemClick and onItemLongClick, this takes the A argument before the B argument.
     */
    public void onMoreClick(T items, P position, A view, B isFolder);
}
