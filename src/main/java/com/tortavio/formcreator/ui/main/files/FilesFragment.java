package com.tortavio.formcreator.ui.main.files;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.ui.main.RowsFragment;
import com.tortavio.formcreator.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the PDF files in the app's FormCreator folder, newest first, read again on each resume;
 * tapping one opens it, its menu opens, shares, prints or deletes it.
 */
public class FilesFragment extends RowsFragment<File, FilesFragment.FilesListListener> {

    public FilesFragment() {
        super(FilesListListener.class, R.layout.fragment_file_list, R.menu.menu_pdf_item);
    }

    public static FilesFragment newInstance(int columnCount) {
        return withColumnCount(new FilesFragment(), columnCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        File[] files = new File(FileUtils.getPdfFolderPath(requireContext()))
                .listFiles((dir, name) -> name.endsWith("." + FileUtils.PDF_FILE_EXTENSION));
        List<File> pdfs = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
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
