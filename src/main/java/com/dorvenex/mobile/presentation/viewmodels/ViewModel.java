package com.dorvenex.mobile.presentation.viewmodels;

/**
 * Each connect should be balanced by a disconnect, because registrations are undone only there.
 */
public interface ViewModel {

    /**
     * The viewModel shall connect to all needed ressources (register to eventbus
     * for exemple).
     */
    public void connectViewModel();

    /**
     * The viewModel shall disconnect from all ressources (unregister from eventbus
     * for exemple).
     */
    public void disconnectViewModel();

}
