package callbacks;

/**
 * Told how a FileSaver.deleteFile call ended.
 */
public interface DeleteCallback {
    void onDeleteSuccess();

    void onDeleteError(String message);
}
