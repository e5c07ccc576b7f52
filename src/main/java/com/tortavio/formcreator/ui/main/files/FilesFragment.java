package com.tortavio.formcreator.ui.main.files;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.ui.main.RowsAdapter;
import com.tortavio.formcreator.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the PDF files in the app's FormCreator folder, newest first, and passes row actions to the
 * host activity, which must implement FilesListListener. The list is read again on each resume.
 */
public class FilesFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private FilesListListener listener;
    private final RowsAdapter<File> adapter = new RowsAdapter<>(R.menu.menu_pdf_item, new RowsAdapter.Actions<File>() {
        @Override
        public String name(File file) {
            return file.getName();
        }

        @Override
        public long date(File file) {
            return file.lastModified();
        }

        @Override
        public void onClick(File file) {
            if (listener != null) listener.onOpenPdfFile(file);
        }

        @Override
        public boolean onMenuItem(File file, int itemId) {
            if (listener == null) return false;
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
    });

    public static FilesFragment newInstance(int columnCount) {
        FilesFragment fragment = new FilesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilesListListener) {
            listener = (FilesListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FilesListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_file_list, container, false);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(mColumnCount <= 1 ? new LinearLayoutManager(context) : new GridLayoutManager(context, mColumnCount));
        recyclerView.setAdapter(adapter);
        return recyclerView;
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

    public interface FilesListListener {
        void onOpenPdfFile(File file);

        void onSharePdfFile(File file);

        void onPrintPdfFile(File file);

        void onDeletePdfFile(File file);
    }
}
