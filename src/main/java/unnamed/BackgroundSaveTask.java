/*
 * Wraps DocumentManager.savePage(folder) as a Runnable so a page save can be handed to a worker
 * thread; the manager and folder are fixed at construction.
 */
package unnamed;

/**
 * Runs one DocumentManager.savePage on a worker thread.
 */
public class BackgroundSaveTask implements Runnable {

    public final DocumentManager manager;
    public final String folder;

    public BackgroundSaveTask(DocumentManager manager, String folder) {
        this.manager = manager;
        this.folder = folder;
    }

    @Override
    public void run() {
        manager.savePage(folder);
    }
}
