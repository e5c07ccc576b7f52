/*
 * Fills the shared row list with the PDF files of the app's PDF folder and hands each row action
 * to the host's FilesListListener. Each onResume reads the folder and starts a FileObserver on
 * deletions in it, which onPause stops, so the list follows deletions only while the tab is
 * resumed. Files are sorted by last-modified time, newest first, and that same time is the row's
 * date.
 */
package com.tortavio.formcreator.ui.main.files;

import android.os.FileObserver;
import android.view.View;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.ui.main.RowsFragment;
import com.tortavio.formcreator.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the PDF files in the app's FormCreator folder, newest first, read again on each resume
 * and on each delete in the folder;
 * tapping one opens it, its menu opens, shares, prints or deletes it.
 */
public class FilesFragment extends RowsFragment<File, FilesFragment.FilesListListener> {

    /**
     * Replaced on every resume, and watching only between onResume and onPause.
     */
    private FileObserver deletions;

    public FilesFragment() {
        super(FilesListListener.class, R.layout.fragment_file_list, R.menu.menu_pdf_item);
    }

    public static FilesFragment newInstance(int columnCount) {
        return withColumnCount(new FilesFragment(), columnCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        File folder = new File(FileUtils.getPdfFolderPath(requireContext()));
        showFiles(folder);
        // A file deleted while the tab shows, as from a row's menu, leaves the list at once.
        View list = requireView();
        // onEvent runs on the observer's own thread, so the reload is posted to the list view to
        // run on the main thread.
        deletions = new FileObserver(folder.getPath(), FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String path) {
                list.post(() -> showFiles(folder));
            }
        };
        // A folder that does not exist yet is shown as an empty list and is not watched.
        if (folder.isDirectory()) {
            deletions.startWatching();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        deletions.stopWatching();
    }

    private void showFiles(File folder) {
        // Only names ending in a dot and the PDF extension pass, compared case-sensitively.
        File[] files = folder.listFiles((dir, name) -> name.endsWith("." + FileUtils.PDF_FILE_EXTENSION));
        // listFiles gives null for a missing or unreadable folder, which becomes an empty list
        // here.
        List<File> pdfs = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        // Descending order: a file modified at 2000 ms comes before one modified at 1000 ms.
        pdfs.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.setData(pdfs);
    }

    @Override
    protected String name(File file) {
        return file.getName();
    }

    @Override
    protected long date(File file) {
        return file.lastModified();
    }

    @Override
    protected void onClick(File file) {
        listener.onOpenPdfFile(file);
    }

    @Override
    protected boolean onMenuItem(File file, int itemId) {
        // Each known menu id maps to one listener call; any other id returns false, leaving the
        // menu item unhandled.
        if (itemId == R.id.open) {
            listener.onOpenPdfFile(file);
        } else if (itemId == R.id.share) {
            listener.onSharePdfFile(file);
        } else if (itemId == R.id.print) {
            listener.onPrintPdfFile(file);
        } else if (itemId == R.id.delete) {
            listener.onDeletePdfFile(file);
        } else {
            return false;
        }
        return true;
    }

    public interface FilesListListener {
        void onOpenPdfFile(File file);

        void onSharePdfFile(File file);

        void onPrintPdfFile(File file);

        void onDeletePdfFile(File file);
    }
}
