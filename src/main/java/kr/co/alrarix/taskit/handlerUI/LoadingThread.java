/*
 * Sends one empty message to a LoadingHandler, which then applies the current TaskitApp.bShow on
 * its looper's thread.
 */
package kr.co.alrarix.taskit.handlerUI;

import kr.co.alrarix.taskit.TaskitApp;

public class LoadingThread extends Thread {

    private LoadingHandler loadingHandler;

    public LoadingThread(TaskitApp taskitApp) {
        loadingHandler = new LoadingHandler(taskitApp);
    }

    @Override
    public void run() {
        loadingHandler.sendMessage(loadingHandler.obtainMessage());
    }
}
