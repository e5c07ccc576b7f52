package com.tortavio.formcreator.pdf

import android.graphics.pdf.PdfDocument
import android.view.View
import java.io.OutputStream

/**
 * Writes views as the pages of a PDF document.
 */
class PDFGenerator private constructor() {

    /**
     * One page of width x height per view, in order. Each view is measured and laid out at the page
     * size first, since hidden pages of a flipper have no layout. The caller closes out.
     */
    fun createPDFDocument(out: OutputStream, width: Int, height: Int, vararg views: View) {
        val document = PdfDocument()
        try {
            views.forEachIndexed { index, view ->
                val page = document.startPage(PdfDocument.PageInfo.Builder(width, height, index + 1).create())
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                )
                view.layout(0, 0, width, height)
                view.draw(page.canvas)
                document.finishPage(page)
            }
            document.writeTo(out)
        } finally {
            document.close()
        }
    }

    companion object {
        @JvmStatic
        val instance = PDFGenerator()
    }
}
