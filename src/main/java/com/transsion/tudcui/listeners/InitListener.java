/*
 * Single no-argument callback that Listeners.initFinish invokes on each registered listener.
 */
package com.transsion.tudcui.listeners;

public interface InitListener {
    void onfinish();
}
