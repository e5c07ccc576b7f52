/*
 * Writes views into a PDF inside the app's private files folder, in a FormCreator subfolder that
 * getPdfFolderPath creates on demand. Before writing, saveAsPdf finds a name no existing file uses
 * by adding or increasing a "(n)" suffix, then streams the document out through PDFGenerator.
 */
package com.tortavio.formcreator.utils;

import android.content.Context;
import android.view.View;

import com.tortavio.formcreator.pdf.PDFGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static final String PDF_FILES_FOLDER = "FormCreator";
    public static final String TEMPLATES_FOLDER = "Templates";
    public static final String PDF_FILE_EXTENSION = "pdf";
    public static final String TEMPLATE_FILE_EXTENSION = "fct";

    /**
     * The name is given without extension, and ".pdf" is added; views are passed on to the
     * generator with the page width and height.
     */
    public static void saveAsPdf(Context context, String fileName, int width, int height, View... views) throws IOException {
        File file = new File(getPdfFolderPath(context) + "/" + fileName + "." + PDF_FILE_EXTENSION);

        // find a free name by appending or incrementing a "(n)" suffix
        while(file.exists()){
            // Example: if "Form" is taken it becomes "Form(1)", then "Form(2)". A non-numeric or
            // unclosed suffix reads as 0, finds no "(0)", and gets "(1)" appended: "Form(a)"
            // becomes "Form(a)(1)" and "Form(a" becomes "Form(a(1)".
            int idx1 = fileName.lastIndexOf('(');
            if (idx1 == -1){
                fileName += "(1)";
            } else {
                int idx2 = fileName.lastIndexOf(')');
                int position;
                try {
                    position = Integer.parseInt(fileName.substring(idx1 + 1, idx2));
                } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
                    position = 0;
                }
                // Replaces every match, so "A(1)B(1)" becomes "A(2)B(2)".
                String newName = fileName.replace("(" + position +")", "(" + (position + 1) +")");
                // When no "(position)" was found, replace changes nothing, and "(1)" is appended
                // instead.
                fileName = newName.equals(fileName) ? fileName + "(1)" : newName;

            }
            file = new File(getPdfFolderPath(context) + "/" + fileName + "." + PDF_FILE_EXTENSION);

        }
        // The loop above ends only when the file does not exist, so this branch always runs: it
        // makes any missing folders, then the empty file.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        // The stream is closed even when generation throws, and an IOException reaches the caller,
        // leaving the file already created on disk.
        try (FileOutputStream out = new FileOutputStream(file)) {
            PDFGenerator.getInstance().createPDFDocument(out, width, height, views);
        }

    }

    public static String getPdfFolderPath(Context context) {
        // The folder is created if absent; the result of mkdirs is not checked.
        File folder = new File(context.getFilesDir(), PDF_FILES_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
