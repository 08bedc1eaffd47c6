package com.cyrotia.audioguide.data.crowds;

/**
 * Holds whether the crowd overlay is active.
 */
public class CrowdsHelper {

    private boolean crowdsActive;

    public static CrowdsHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    static class LazyHolder {
        private static final CrowdsHelper INSTANCE = new CrowdsHelper();
    }

    public void setCrowdsAcive(boolean crowdsActive) {
        this.crowdsActive = crowdsActive;
    }
}
